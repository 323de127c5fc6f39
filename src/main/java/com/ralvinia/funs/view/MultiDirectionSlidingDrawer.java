/*
 * Lays out the handle centred at mHandleTop, with the content directly below it filling the rest
 * of the height, so changing that one value slides both. Touches that start on the handle are
 * intercepted and tracked. A tap toggles the drawer, and a drag follows the finger until animateTo
 * settles it open or closed. mExpanded changes only when an animation ends, and onLayout rebuilds
 * mHandleTop from it unless an animation is running.
 */
package com.ralvinia.funs.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 从下往上拉开的抽屉：第一个子控件是把手，第二个是内容。关着时只有把手贴在底部，
 * 点把手或拖动把手打开/关上，完成时回调 OnDrawerOpenListener / OnDrawerCloseListener。
 * 抽屉通常铺满所在区域，把手和打开的内容以外的触摸交给下面的控件。
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	private OnDrawerOpenListener mOpenListener;
	private OnDrawerCloseListener mCloseListener;
	private boolean mExpanded;
	/** 把手顶边的位置：0 为全开，closedTop() 为关上 */
	private int mHandleTop = -1;
	/**
	 * Set on each down that lands on the handle and kept until up or cancel; while false the
	 * drawer claims no touches.
	 */
	private boolean mTracking;
	private boolean mMoved;
	private float mDownY;
	private int mDownTop;
	private final int mTouchSlop;
	private ValueAnimator mAnimator;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener l) {
		mOpenListener = l;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener l) {
		mCloseListener = l;
	}

	private View handle() {
		return getChildAt(0);
	}

	private View content() {
		return getChildAt(1);
	}

	/**
	 * With height 800 and a 60 px handle this is 740; the content, measured to 740 as well, then
	 * sits wholly below the visible area.
	 */
	private int closedTop() {
		return getHeight() - handle().getMeasuredHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		measureChild(handle(), widthMeasureSpec, heightMeasureSpec);
		content().measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Math.max(0, height - handle().getMeasuredHeight()), MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mAnimator == null || !mAnimator.isRunning()) {
			// Skipped during an animation so a relayout does not snap the handle to its old state
			// before the animation ends.
			mHandleTop = mExpanded ? 0 : b - t - handle().getMeasuredHeight();
		}
		placeChildren();
	}

	private void placeChildren() {
		View handle = handle();
		int left = (getWidth() - handle.getMeasuredWidth()) / 2;
		handle.layout(left, mHandleTop, left + handle.getMeasuredWidth(), mHandleTop + handle.getMeasuredHeight());
		int contentTop = mHandleTop + handle.getMeasuredHeight();
		content().layout(0, contentTop, content().getMeasuredWidth(), contentTop + content().getMeasuredHeight());
	}

	private void moveTo(int top) {
		// Clamps to 0..closedTop(): with closedTop 740, a drag to -20 stops at 0 and one to 900
		// stops at 740.
		mHandleTop = Math.max(0, Math.min(closedTop(), top));
		placeChildren();
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			Rect frame = new Rect();
			handle().getHitRect(frame);
			// Returning true intercepts the whole gesture from the children, so views inside the
			// handle get no touches.
			mTracking = frame.contains((int) ev.getX(), (int) ev.getY());
			mMoved = false;
			mDownY = ev.getY();
			mDownTop = mHandleTop;
		}
		return mTracking;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mTracking) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Once past the touch slop the gesture counts as a drag to its end, even if the finger
			// comes back.
			if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mMoved = true;
			}
			if (mMoved) {
				moveTo(mDownTop + (int) (ev.getY() - mDownY));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			if (!mMoved) {
				animateTo(!mExpanded);
			} else {
				// A drag opens when released above half the closed position: with closedTop 740, a
				// release at 300 opens and one at 500 closes.
				animateTo(mHandleTop < closedTop() / 2);
			}
			break;
		}
		return true;
	}

	/** 带动画打开或关上，结束时状态有变就通知监听 */
	private void animateTo(final boolean open) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofInt(mHandleTop, open ? 0 : closedTop());
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				moveTo((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			// Kept per animation, so an animation cancelled in favour of a new one cannot change
			// mExpanded.
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (cancelled || open == mExpanded) {
					return;
				}
				mExpanded = open;
				if (open && mOpenListener != null) {
					mOpenListener.onDrawerOpened();
				} else if (!open && mCloseListener != null) {
					mCloseListener.onDrawerClosed();
				}
			}
		});
		mAnimator.start();
	}
}
