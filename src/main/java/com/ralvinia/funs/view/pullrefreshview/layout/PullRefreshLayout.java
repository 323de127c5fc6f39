/*
 * Moves the content by scrolling itself: scrollY is negative while the header shows and positive
 * while the footer shows. findParts re-detects the child roles on each layout and at each gesture
 * start. The two touch handlers share the down position, the last position and the direction. A
 * direction is fixed once a move passes the touch slop. On release, the header or footer either
 * starts its refresh or load after animateTo, or everything springs back to 0.
 */
package com.ralvinia.funs.view.pullrefreshview.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.ralvinia.funs.pulltorefresh.Pullable;

/**
 * 下拉刷新、上拉加载的容器。直接子控件中的 BaseHeaderView 摆在内容上方、BaseFooterView 摆在内容下方，
 * 其余子控件是内容（第一个没有隐藏的为准）。内容到顶后下拉超过头部高度松手即刷新，到底后上拉超过尾部高度松手即加载；
 * 内容实现了 Pullable 就按它判断，否则按 canScrollVertically 判断。头部、尾部都可以没有。
 */
public class PullRefreshLayout extends FrameLayout {

	private BaseHeaderView mHeader;
	private BaseFooterView mFooter;
	private View mContent;
	private final int mTouchSlop;
	private float mDownY, mLastY;
	/** 1 正在下拉，-1 正在上拉，0 没有拖动 */
	private int mDirection;
	private ValueAnimator mAnimator;

	public PullRefreshLayout(Context context) {
		this(context, null);
	}

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * The last header child and the last footer child win. Content is the first other child,
	 * replaced by the next such child while the kept one is GONE. The fields are cleared first so
	 * removed children are not remembered.
	 */
	private void findParts() {
		mHeader = null;
		mFooter = null;
		mContent = null;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof BaseHeaderView) {
				mHeader = (BaseHeaderView) child;
			} else if (child instanceof BaseFooterView) {
				mFooter = (BaseFooterView) child;
			} else if (mContent == null || mContent.getVisibility() == GONE) {
				mContent = child;
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// super lays the children out as a FrameLayout; the header and footer are then moved
		// outside the visible area, where the scroll offset brings them into view.
		super.onLayout(changed, left, top, right, bottom);
		findParts();
		int height = bottom - top;
		if (mHeader != null) {
			// The header spans from minus its height to 0, just above the top edge, so a negative
			// scrollY reveals it.
			mHeader.layout(getPaddingLeft(), -mHeader.getMeasuredHeight(), getPaddingLeft() + mHeader.getMeasuredWidth(), 0);
		}
		if (mFooter != null) {
			// The footer starts at this layout's height, just below the bottom edge, and a
			// positive scrollY reveals it.
			mFooter.layout(getPaddingLeft(), height, getPaddingLeft() + mFooter.getMeasuredWidth(), height + mFooter.getMeasuredHeight());
		}
	}

	/** 内容能否继续往上/往下滚，供外层（如 ScrollableHelper）判断是否到顶 */
	@Override
	public boolean canScrollVertically(int direction) {
		// Children are re-detected here too, so the answer reflects the current children even
		// before a layout pass.
		findParts();
		return mContent != null && mContent.canScrollVertically(direction);
	}

	private boolean canPullDown() {
		if (mContent instanceof Pullable) {
			return ((Pullable) mContent).canPullDown();
		}
		// With no content view pulling is allowed; otherwise pulling down needs content that
		// cannot scroll further up (direction -1).
		return mContent == null || !mContent.canScrollVertically(-1);
	}

	private boolean canPullUp() {
		if (mContent instanceof Pullable) {
			return ((Pullable) mContent).canPullUp();
		}
		return mContent == null || !mContent.canScrollVertically(1);
	}

	/**
	 * Returns 1 to start pulling down, -1 to pull up and 0 for neither, and no pull starts while a
	 * refresh or load is running. dy is measured from the down point: with an 8 px slop, a 10 px
	 * move down starts a pull-down only if a header exists and the content is at its top.
	 */
	private int startDirection(float dy) {
		findParts();
		if ((mHeader != null && mHeader.isRefreshing()) || (mFooter != null && mFooter.isLoading())) {
			return 0;
		}
		if (dy > mTouchSlop && mHeader != null && canPullDown()) {
			return 1;
		}
		if (dy < -mTouchSlop && mFooter != null && canPullUp()) {
			return -1;
		}
		return 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture resets the direction so that a previous drag is not continued.
			mDownY = mLastY = ev.getY();
			mDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDirection == 0) {
				mDirection = startDirection(ev.getY() - mDownY);
				// mLastY restarts where the drag begins, so the slop distance itself does not jump
				// the content.
				mLastY = ev.getY();
			}
			break;
		}
		// The gesture is intercepted only once a direction is set; from then on children get
		// ACTION_CANCEL and the moves arrive in onTouchEvent.
		return mDirection != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getY();
			mDirection = 0;
			// Returning true on down keeps the gesture coming here when no child consumed it.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDirection == 0) {
				mDirection = startDirection(ev.getY() - mDownY);
				mLastY = ev.getY();
				return true;
			}
			// 阻尼：手指移动的一半
			int offset = (int) (-getScrollY() + (ev.getY() - mLastY) / 2);
			mLastY = ev.getY();
			// Clamped so that a pull-down never crosses 0 into the footer side and a pull-up never
			// into the header side.
			offset = mDirection > 0 ? Math.max(0, offset) : Math.min(0, offset);
			scrollTo(0, -offset);
			if (mDirection > 0) {
				// Direction 1 is only chosen with a header present and -1 only with a footer, so
				// these calls always have a view.
				mHeader.onPull(offset);
			} else {
				mFooter.onPull(-offset);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Released at or past the full height: the header stays open at exactly its height and
			// the refresh starts; stopRefresh later brings it back with animateTo(0).
			if (mDirection > 0 && -getScrollY() >= mHeader.getHeight()) {
				animateTo(mHeader.getHeight());
				mHeader.startRefresh();
			} else if (mDirection < 0 && getScrollY() >= mFooter.getHeight()) {
				animateTo(-mFooter.getHeight());
				mFooter.startLoad();
			} else {
				// Otherwise the content springs back and both hints return to the pull text.
				animateTo(0);
				if (mHeader != null) {
					mHeader.onPull(0);
				}
				if (mFooter != null) {
					mFooter.onPull(0);
				}
			}
			// Cleared so that the next gesture starts fresh.
			mDirection = 0;
			return true;
		}
		return true;
	}

	/** 把内容移到偏移 offset 处（正数露出头部，负数露出尾部），0 为回弹 */
	void animateTo(int offset) {
		// A running animation is cancelled first so that two animators never write scrollY at
		// once.
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// Animates over 200 ms from the current revealed offset (minus scrollY) to the target,
		// writing the negated value to scrollY. For example, from scrollY -120 to 0 the value runs
		// from 120 down to 0.
		mAnimator = ValueAnimator.ofInt(-getScrollY(), offset);
		mAnimator.setDuration(200);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, -(Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}
}
