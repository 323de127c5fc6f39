/*
 * Lays out icon views on a circle whose pivot sits left of the view at half its height, and turns
 * that circle on swipes and taps. onLayout places each child from mStartAngle in steps of
 * mAngleDelay and sizes it by its distance from angle 0. Unless a rotation runs, it marks the item
 * at angle 0 with its open icon and reports it to the central-item callback. Swipes and item
 * clicks post AutoFlingRunnable, which shifts mStartAngle stepwise and requests layouts, sharing
 * isFling with onLayout. setMenuItemIcons must run first to create the children and set
 * mAngleDelay.
 */
package com.ralvinia.funs.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ralvinia.funs.R;

public class SemicircleMenu extends ViewGroup {

	/**
	 * 菜单的个数
	 */

	private int mMenuItemCount;
	/**
	 * 子item尺寸相对半径的比例
	 */
	private static final float DEFAULT_CHILD_DIMENSION = 1 / 5f;

	/**
	 * 布局时的开始角度
	 */
	private float mStartAngle = 0;
	/**
	 * 菜单的图标
	 */
	private int[] mItemIcons;
	
	private int[] mItemOpenIcons;

	/**
	 * 记录上一次的x,y坐标
	 */
	private float mLastX;
	private float mLastY;
	/**
	 * Y of the latest ACTION_MOVE; ACTION_UP compares it with mLastY from ACTION_DOWN, so the up
	 * event's own position is not used.
	 */
	private float mLastMoveY;

	/**
	 * Set to 1 on ACTION_DOWN and to 2 on any ACTION_MOVE; only phase 2 lets ACTION_UP start a
	 * rotation.
	 */
	private int touchPhase;

	/**
	 * True from the moment an AutoFlingRunnable is constructed until its last frame. While set,
	 * onLayout skips the centre selection and draws every item at the small size, and
	 * dispatchTouchEvent swallows ACTION_DOWN.
	 */
	private boolean isFling;

	/**
	 * 自动滚动的任务
	 */
	private class AutoFlingRunnable implements Runnable {
		/**
		 * Types 0 and 1 add or subtract angle over 12 frames, and types 2 and 3 over 24 frames, so
		 * a full run moves mStartAngle by exactly angle; e.g. angle 60 with type 0 gives 12 steps
		 * of +5.
		 */
		private int type = 5;
		private int step = 0;
		private float angle;

		public AutoFlingRunnable(float angle, int type) {
			this.type = type;
			this.angle = angle;
			isFling = true;
		}

		@Override
		public void run() {
			// The check comes before moving, so the final run only clears isFling and lays out
			// once more, which lets onLayout pick the new centre item.
			if (type == 0 || type == 1) {
				if (step == 12) {
					isFling = false;
					requestLayout();
					return;
				}

			} else {
				if (step == 24) {
					isFling = false;
					requestLayout();
					return;
				}
			}
			switch (type) {
			case 0:
				mStartAngle += angle / 12;
				break;
			case 1:
				mStartAngle -= angle / 12;
				break;
			case 2:
				mStartAngle += angle / 24;
				break;
			case 3:
				mStartAngle -= angle / 24;
				break;

			default:
				break;
			}
			step++;
			// Re-posts itself so each step runs as a separate message, then requests a layout to
			// move the items to the new angle.
			postDelayed(this, 1);
			requestLayout();

		}
	}

	/**
	 * 菜单项的点击事件接口
	 */
	public interface OnMenuItemClickListener {
		void itemClick(View view, int pos);
	}

	/**
	 * 中间项选中时的回调接口
	 */
	public interface OnCentralItemCallback {
		void centralItemOperate(int pos);
	}

	/**
	 * 圆形菜单的中心的item
	 */
	private View selectView;
	/**
	 * 菜单项点击事件接口实现回调实例
	 */
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private OnCentralItemCallback mOnCentralItemCallback;

	private int mRadius;
	private float mAngleDelay;

	public SemicircleMenu(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public void setOnMenuItemClickListener(
			OnMenuItemClickListener mOnMenuItemClickListener) {
		this.mOnMenuItemClickListener = mOnMenuItemClickListener;
	}

	public void setOnCentralItemCallback(
			OnCentralItemCallback mOnCentralItemCallback) {
		this.mOnCentralItemCallback = mOnCentralItemCallback;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		/**
		 * 获得半圆菜单的尺寸
		 */
		int resWidth = 0;
		int resHeight = 0;

		/**
		 * 根据传入的width，height获得menu的尺寸
		 */
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
			// Exact specs on both axes give a square of the shorter side; otherwise the suggested
			// minimum is used, falling back to the screen's shorter side when it is zero.
			resWidth = resHeight = Math.min(width, height);
		} else {
			resWidth  = getSuggestedMinimumWidth() ;
			resWidth = resWidth == 0 ? getDefaultWidth() : resWidth;
			resHeight  = getSuggestedMinimumHeight() ;
			resHeight = resHeight == 0 ? getDefaultWidth() : resHeight;
		}

		setMeasuredDimension(resWidth, resHeight);

		// 获得半圆半径
		mRadius = Math.max(getMeasuredWidth(), getMeasuredHeight());

		// menu item数量
		final int count = getChildCount();
		// menu item尺寸
		int childSize = (int) (mRadius / 5f);
		// menu item测量模式
		int childMode = MeasureSpec.EXACTLY;

		// 迭代测量
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);

			if (child.getVisibility() == GONE) {
				continue;
			}

			// 计算menu item的尺寸；以及和设置好的模式，去对item进行测量
			int makeMeasureSpec = MeasureSpec.makeMeasureSpec(childSize,
					childMode);
			// Each visible child is measured exactly at a fifth of mRadius, the same cWidth that
			// onLayout uses for its bounds.
			child.measure(makeMeasureSpec, makeMeasureSpec);
		}
	}

	/**
	 * 获取默认的width
	 * 
	 * @return
	 */
	private int getDefaultWidth() {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		/**
		 * 绘制内轮
		 */
		int defaultCR = 11;
		int innerRadius = mRadius * defaultCR / 20;

		/**
		 * 子item的尺寸
		 */
		final int cWidth = (int) (mRadius * DEFAULT_CHILD_DIMENSION);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFFFF427A);
		paint.setTextSize(10);

		// The centre (-2*cWidth, mRadius/2) is the pivot onLayout uses, so each item's left-edge
		// midpoint lies on this circle; e.g. mRadius 500 gives centre (-200, 250) and radius 275.
		canvas.drawCircle(0-cWidth*2, mRadius/2, innerRadius, paint);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// 得到布局的半径
		int layoutRadius = mRadius;

		// 得到子item数量
		final int childCount = getChildCount();

		/**
		 * 定义子item的尺寸;多半圆弧的影响；因为从中心点开始布局的子item 其left、top、right、bottom是近似相当的
		 * 
		 */
		final int cWidth = (int) (layoutRadius * DEFAULT_CHILD_DIMENSION);

		// 内圆半径
		int defaultCR = 11;
		float innerRadius = layoutRadius * defaultCR / 20f;

		if (!isFling) {
			// The probe (cWidth, innerRadius) lies inside the item at angle 0. With mRadius 500,
			// cWidth 100 and innerRadius 275, that item spans x 75..175 and y 200..300. It reads
			// child bounds left by the previous layout pass.
			View view = findChildViewUnder(cWidth, innerRadius);

			if (view != null) {
				if (selectView != null) {
					selectView.setBackgroundResource(mItemIcons[(int) selectView.getTag()]);
				}
				if (mOnCentralItemCallback != null) {
					// Fires on every non-fling layout that finds an item, not only when the
					// centred item changes.
					mOnCentralItemCallback.centralItemOperate((Integer) view.getTag());
				}
				// mItemOpenIcons is indexed by the item's tag, so it needs at least as many
				// entries as mItemIcons.
				view.setBackgroundResource(mItemOpenIcons[(int) view.getTag()]);
				selectView = view;
			}
		}else if (selectView != null){
			// Reached while a fling runs; selectView is still null when the fling starts before a
			// layout has found an item under the probe (the first layout finds none).
			selectView.setBackgroundResource(mItemIcons[(int) selectView.getTag()]);
		}

		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);

			if (child.getVisibility() == GONE) {
				continue;
			}

			// 对初始角度取模
			mStartAngle %= 360;

			// 【菜单中心点之移动】在半圆上按照角度布局位置；item的left top
			int left = (int) Math.round(innerRadius
					* Math.cos(Math.toRadians(mStartAngle)))
					- (cWidth * 2);

			// Centred vertically on mRadius/2; screen y grows downward, so positive angles place
			// items below the middle.
			int top = (int) (layoutRadius / 2 + Math.round(innerRadius
					* Math.sin(Math.toRadians(mStartAngle)) - 0.5 * cWidth));

			int restInset = cWidth / 5;
			int neighbourInset = cWidth / 10;

			/**
			 * 当isFling的是true的时候，是布局时正好对应子item，否则【当前的选择点】为中心选中item
			 */
			if (!isFling) {
				// The item at angle 0 gets full size, its two neighbours shrink by cWidth/10 per
				// side, the rest by cWidth/5. The angle is compared in whole steps of mAngleDelay,
				// so a delay that is no whole number of degrees (seven items) still matches.
				int step = Math.round(mStartAngle / mAngleDelay) % getChildCount();
				// With six items at start angle 0, the children get angles 0, -60 ... -300 and
				// steps 0, -1 ... -5. Child 0 is full size, and children 1 and 5 get the neighbour
				// inset.
				if (step == 0) {
					child.layout(left, top, left + cWidth, top + cWidth);
				} else if (step == -1 || step == -(getChildCount() - 1)) {
					child.layout(left + neighbourInset, top + neighbourInset, left + cWidth - neighbourInset, top + cWidth - neighbourInset);
				} else {
					child.layout(left + restInset, top + restInset, left + cWidth - restInset, top + cWidth - restInset);
				}

			} else {
				child.layout(left + restInset, top + restInset, left + cWidth - restInset, top + cWidth - restInset);
			}
			// 用该变量去累加每次子Menu的角度
			mStartAngle -= mAngleDelay;
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = true;
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchPhase = 1;
			mLastY = y;
			mLastX = x;
			// An ACTION_DOWN during a rotation is consumed here and never reaches the children.
			if (isFling) {
				return ret;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			touchPhase = 2;
			mLastMoveY = y;
			break;
		case MotionEvent.ACTION_UP:
			if (touchPhase == 2) {
				// Only vertical travel over 120 px counts. A downward swipe (type 0) raises
				// mStartAngle and turns the items down one position, and an upward swipe lowers
				// it; e.g. down at y 100 with the last move at y 300 gives +200, type 0.
				if (Math.abs(mLastMoveY - mLastY) > 120) {
					if (mLastMoveY - mLastY > 0) {
						post(new AutoFlingRunnable(mAngleDelay, 0));
					} else {
						post(new AutoFlingRunnable(mAngleDelay, 1));
					}
					requestLayout();
				}
			}
			break;
		}
		ret = super.dispatchTouchEvent(ev);
		return ret;

	}

	/**
	 * 根据触摸的位置，计算角度
	 * 
	 * @param xTouch
	 * @param yTouch
	 * @return
	 */
	private float getAngle(float xTouch, float yTouch) {
		// Angle of the touch around the pivot (-2*mRadius/5, mRadius/2), from -90 to 90 degrees
		// and positive below the middle; e.g. mRadius 500 with a touch at (200, 350) gives
		// asin(100/412.3), about 14 degrees.
		double y = yTouch - (mRadius / 2);
		return (float) (Math.asin(y / Math.hypot(xTouch + mRadius*2 / 5, y)) * 180 / Math.PI);
	}
	
	/**
	 * 根据x,y，确定点击的是哪个元素
	 * 
	 * @param x
	 * @param y
	 * @return 返回点击的view
	 */
	private View findChildViewUnder(float x, float y) {
		final int count = getChildCount();
		// Scans from the last child, so where bounds overlap the child drawn on top wins; edges
		// count as inside.
		for (int i = count - 1; i >= 0; i--) {
			final View child = getChildAt(i);

			if ((x >= child.getLeft() && x <= child.getRight())
					&& (y >= child.getTop() && y <= child.getBottom())) {
				return child;
			}
		}
		return null;
	}

	// 菜单图标的setter
	public void setMenuItemIcons(int[] resIds, int[] openIds) {

		mItemIcons = resIds;
		mItemOpenIcons = openIds;

		if (resIds != null) {
			mMenuItemCount = resIds.length;
		}

		// Float division, so that the items' steps cover the whole 360 degrees (with 7 items
		// 51.43 each). Empty or null icons leave the count at 0 and the menu empty.
		mAngleDelay = 360f / (mMenuItemCount);
		// 添加菜单项
		addMenuItems();
	}

	/**
	 * 添加菜单项
	 */
	private void addMenuItems() {
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		/**
		 * 根据用户设置的参数，初始化view
		 */
		for (int i = 0; i < mMenuItemCount; i++) {
			// Copied into a final local so the click listener reports this item's index.
			final int itemIndex = i;
			View view = mInflater.inflate(R.layout.circle_menu_item, this, false);
			view.setTag(i);
			view.setBackgroundResource(mItemIcons[i]);

			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 对点击动作进行调度,判断点击的是最上方的，还是最下方的
					float angle = getAngle(mLastX, mLastY);
					if (mOnMenuItemClickListener != null) {
						mOnMenuItemClickListener.itemClick(v, itemIndex);
						// Taps 10 to 30 degrees off centre rotate by one position, and 30 or more
						// by two over 24 frames; within 10 degrees nothing rotates. An item tapped
						// below the middle moves up into the centre, because lowering mStartAngle
						// lifts every item.
						if (angle > 10 && angle < 30) {
							post(new AutoFlingRunnable(mAngleDelay, 1));
						} else if (angle > -30 && angle < -10) {
							post(new AutoFlingRunnable(mAngleDelay, 0));
						} else if (angle >= 30) {
							post(new AutoFlingRunnable(mAngleDelay * 2, 3));
						} else if (angle <= -30) {
							post(new AutoFlingRunnable(mAngleDelay * 2, 2));
						}
					}
				}
			});

			addView(view);
		}
	}

}
