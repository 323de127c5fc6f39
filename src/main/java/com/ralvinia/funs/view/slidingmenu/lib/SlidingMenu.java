/*
 * Two layers fill this view: a FrameLayout holding the menu behind and a CustomViewAbove holding
 * the content in front. The above layer's scrollX drives everything. Each change reaches
 * onAboveScrolled, which shows or hides the menu and sets its alpha. A finished opening animation
 * calls onOpened, which goes on to the listener. The setters either replace the single child of a
 * layer or write fields straight into the above layer.
 */
package com.ralvinia.funs.view.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：下层是菜单（左侧，宽度为本控件宽度减去 behindOffset），上层 CustomViewAbove 放内容。
 * 内容右移露出菜单；菜单没完全打开时按 fadeDegree 变暗。
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	private final FrameLayout mViewBehind;
	private final CustomViewAbove mViewAbove;
	private OnOpenListener mOpenListener;
	private float mFadeDegree;

	public SlidingMenu(Context context) {
		super(context);
		mViewBehind = new FrameLayout(context);
		// The menu stays hidden until the content moves, so it is not drawn beneath a closed
		// content layer.
		mViewBehind.setVisibility(INVISIBLE);
		mViewAbove = new CustomViewAbove(context, this);
		addView(mViewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Added second, so the content layer is drawn above the menu and gets touches first.
		addView(mViewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 内容 */
	public void setContent(View view) {
		mViewAbove.removeAllViews();
		mViewAbove.addView(view);
	}

	/** 菜单 */
	public void setMenu(View view) {
		mViewBehind.removeAllViews();
		mViewBehind.addView(view);
	}

	/** 只有 LEFT：菜单在左侧 */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
		mViewAbove.mTouchMode = mode;
	}

	public void setShadowWidthRes(int resId) {
		mViewAbove.mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mViewAbove.mShadow = getResources().getDrawable(resId);
	}

	/** 右侧菜单的阴影；只有左侧菜单，用不到 */
	public void setSecondaryShadowDrawable(int resId) {
	}

	/** 菜单打开时内容露出的宽度 */
	public void setBehindOffsetRes(int resId) {
		((LayoutParams) mViewBehind.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(resId);
		// The right margin narrows the menu, so getBehindWidth, which is also the open distance,
		// becomes this view's width minus the margin.
		mViewBehind.requestLayout();
	}

	public void setFadeDegree(float fadeDegree) {
		mFadeDegree = fadeDegree;
		// The new degree is applied at once to the current offset instead of waiting for the next
		// scroll.
		onAboveScrolled(mViewAbove.getScrollX());
	}

	public View getTopView() {
		return mViewAbove;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void showMenu() {
		mViewAbove.smoothTo(true);
	}

	int getBehindWidth() {
		// Returns 0 before the first layout; onAboveScrolled checks for that before dividing.
		return mViewBehind.getWidth();
	}

	void onAboveScrolled(int scrollX) {
		// The menu is hidden whenever the content is back at 0.
		mViewBehind.setVisibility(scrollX == 0 ? INVISIBLE : VISIBLE);
		// open runs from 0 when closed to 1 when fully open, and alpha is 1 - fadeDegree * (1 -
		// open). For example, with fadeDegree 0.35 and the menu half open, alpha is 1 - 0.35 * 0.5
		// = 0.825.
		float open = getBehindWidth() == 0 ? 0 : -scrollX / (float) getBehindWidth();
		mViewBehind.setAlpha(1 - mFadeDegree * (1 - open));
	}

	void onOpened() {
		if (mOpenListener != null) {
			mOpenListener.onOpen();
		}
	}
}
