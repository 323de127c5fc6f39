/*
 * Collapsing-header layout driven by its own scrollY, clamped to 0..mMaxY, where mMaxY is the
 * header's measured height. onMeasure gives the children the box height plus the header height.
 * The touch handlers use ownsMove and the helper's top check to decide whether a vertical move
 * scrolls this layout or stays with the page. onScrollChanged reports every new offset to the
 * listener.
 */
package com.ralvinia.funs.view.scrollableLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 头部可收起的纵向布局：第一个子控件是头部，其余的（标签、ViewPager）在它下面并占满整个高度。
 * 上滑先收起头部（自身 scrollY 从 0 到头部高度），头部收起后滑动交给当前页；当前页到顶后下拉再展开头部。
 */
public class ScrollableLayout extends LinearLayout {

	public interface OnScrollListener {
		void onScroll(int currentY, int maxY);
	}

	private final ScrollableHelper mHelper = new ScrollableHelper();
	private OnScrollListener mOnScrollListener;
	private final int mTouchSlop;
	/**
	 * Header height in pixels, set in onMeasure; it is 0 until the first measure, which keeps
	 * scrollTo pinned at 0.
	 */
	private int mMaxY;
	private float mDownX, mDownY, mLastY;
	private boolean mDragging;

	public ScrollableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public ScrollableHelper getHelper() {
		return mHelper;
	}

	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	/** 头部完全展开且当前页在顶部时，外层才可以下拉刷新 */
	public boolean canPtr() {
		return getScrollY() == 0 && mHelper.isTop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View head = getChildAt(0);
		if (head != null) {
			// The header is measured with unspecified height so it takes its natural height
			// whatever space is available.
			measureChildWithMargins(head, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
			mMaxY = head.getMeasuredHeight();
		}
		// 头部以下占满整个高度，头部收起后正好铺满
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + mMaxY, MeasureSpec.EXACTLY));
		// The children were measured in the box height plus mMaxY, but the view reports only the
		// box height, so the extra part is reached by scrolling. For example, a 1000 px box with a
		// 300 px header measures 1300 px of children, and scrollY runs 0..300.
		setMeasuredDimension(getMeasuredWidth(), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	public void scrollTo(int x, int y) {
		// Every scroll, scrollBy included, passes through here and is clamped; with a 300 px
		// header a request for 350 becomes 300.
		super.scrollTo(x, Math.max(0, Math.min(mMaxY, y)));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener != null) {
			// Reports the new top offset together with the maximum, so the listener can tell how
			// far the header has collapsed.
			mOnScrollListener.onScroll(t, mMaxY);
		}
	}

	/** 这一段移动该由自己滚：上滑时头部还没收起，或下拉时当前页已到顶而头部没全展开 */
	private boolean ownsMove(float dy) {
		// Negative dy means the finger moves up. A downward move is taken only when the page
		// reports it is at its top, so the page scrolls back first.
		return (dy < 0 && getScrollY() < mMaxY) || (dy > 0 && getScrollY() > 0 && mHelper.isTop());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = mLastY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			// The gesture is taken only past the touch slop, when it is mostly vertical and
			// ownsMove holds; horizontal moves stay with children such as a ViewPager.
			if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX) && ownsMove(dy)) {
				mDragging = true;
				// mLastY restarts at the take-over point so onTouchEvent scrolls only by the
				// movement after it.
				mLastY = ev.getY();
			}
			break;
		}
		// Once mDragging is set, the rest of this gesture's events go to onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = mLastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The movement is measured since the previous event, not since the down, so each event
			// scrolls by its own step.
			float dy = ev.getY() - mLastY;
			mLastY = ev.getY();
			// ownsMove is checked on every event; the gesture keeps coming here, and moves it
			// rejects leave the scroll unchanged.
			if (ownsMove(dy)) {
				// The scroll is the negated finger step: a 20 px upward move scrolls down by 20
				// and collapses the header further.
				scrollBy(0, (int) -dy);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cleared so that the next gesture must pass the intercept checks again.
			mDragging = false;
			return true;
		}
		return true;
	}
}
