/*
 * Content layer that slides right, with scrollX going negative, to reveal the SlidingMenu's menu
 * beneath. A drag starts only on a mostly horizontal move past the slop; it moves scrollX within
 * -menuWidth..0, and on release smoothTo animates fully open or closed. Each scroll change goes to
 * the owning SlidingMenu, which updates the menu's visibility and fade, and to the optional
 * listener. The menu's open callback fires at the end of an uncancelled opening animation.
 */
package com.ralvinia.funs.view.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 侧滑菜单上层放内容的控件：向右滑动（自身 scrollX 从 0 变到负的菜单宽度）露出下层的菜单。
 * 菜单打开时，点或拖露出的那条内容会把菜单收回。
 */
public class CustomViewAbove extends FrameLayout {

	public interface OnSChangeListener {
		/** scrollX：0 为关闭，打开时为负的菜单宽度 */
		void onScrollChange(float scrollX);
	}

	private final SlidingMenu mMenu;
	private final int mTouchSlop;
	private OnSChangeListener mSChangeListener;
	/**
	 * Set by SlidingMenu.setTouchModeAbove. With TOUCHMODE_FULLSCREEN a drag may start anywhere
	 * while closed; otherwise a drag can start only while the menu is open.
	 */
	int mTouchMode;
	/**
	 * SlidingMenu sets the shadow drawable and its pixel width; dispatchDraw uses both.
	 */
	Drawable mShadow;
	int mShadowWidth;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;
	/**
	 * Open state at the end of the last finished animation, used so that onOpened fires only on a
	 * closed-to-open change.
	 */
	private boolean mOpened;
	private ValueAnimator mAnimator;

	CustomViewAbove(Context context, SlidingMenu menu) {
		super(context);
		mMenu = menu;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSChangeListener(OnSChangeListener l) {
		mSChangeListener = l;
	}

	private boolean isOpen() {
		// Any nonzero offset counts as open, a partial drag included.
		return getScrollX() != 0;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The menu is told first so its visibility and alpha follow every offset, including those
		// set by animation.
		mMenu.onAboveScrolled(l);
		if (mSChangeListener != null) {
			mSChangeListener.onScrollChange(l);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 菜单露出的部分交给下层菜单
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() < -getScrollX()) {
			// Returning false on down lets the parent send the gesture to the menu below. The
			// strip with x less than -scrollX is where the content has moved away, so at scrollX
			// -600 any down at x < 600 goes to the menu.
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean startsDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// While the menu is closed and the mode is not full-screen, no drag can start. A drag
		// needs horizontal distance past the slop and greater than the vertical distance.
		return (mTouchMode == SlidingMenu.TOUCHMODE_FULLSCREEN || isOpen())
				&& Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// While the menu is open the down itself is intercepted. Taps on the visible content
			// strip therefore come here and close the menu instead of reaching the content's
			// children.
			return isOpen();
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && startsDrag(ev)) {
				mDragging = true;
				// mLastX restarts at the take-over point so the content does not jump by the slop.
				mLastX = ev.getX();
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				// When no child consumed the down, the drag is detected here instead of in
				// onInterceptTouchEvent.
				mDragging = startsDrag(ev);
				mLastX = ev.getX();
				break;
			}
			// A finger moving right by dx lowers scrollX by dx, clamped to -behindWidth..0. For
			// example, with behindWidth 600 at scrollX -100, a 50 px move right gives -150.
			int x = (int) (getScrollX() - (ev.getX() - mLastX));
			mLastX = ev.getX();
			scrollTo(Math.max(-mMenu.getBehindWidth(), Math.min(0, x)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// More than half the menu width revealed opens the menu, otherwise it closes; for
				// a 600 px menu that means more than 300 px.
				smoothTo(-getScrollX() > mMenu.getBehindWidth() / 2);
			} else if (isOpen()) {
				// A tap without a drag while the menu is open closes it.
				smoothTo(false);
			}
			mDragging = false;
			break;
		}
		return true;
	}

	/** 带动画地打开或收回菜单，打开完成时通知 OnOpenListener */
	void smoothTo(final boolean open) {
		// A still-running animation is cancelled so it cannot overwrite this one; its end listener
		// sees the cancel and skips the open callback.
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// Animates scrollX over 250 ms from its current value to -behindWidth or to 0.
		mAnimator = ValueAnimator.ofInt(getScrollX(), open ? -mMenu.getBehindWidth() : 0);
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (cancelled) {
					return;
				}
				// Only a closed-to-open change notifies, so calling showMenu while the menu is
				// already open does not fire again.
				if (open && !mOpened) {
					mMenu.onOpened();
				}
				mOpened = open;
			}
		});
		mAnimator.start();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 内容左边的阴影
		if (mShadow != null && isOpen()) {
			// The shadow spans mShadowWidth pixels just left of x 0. With a negative scrollX that
			// strip is on screen along the content's left edge.
			mShadow.setBounds(-mShadowWidth, 0, 0, getHeight());
			mShadow.draw(canvas);
		}
	}
}
