/*
 * Footer that shows a pull-up hint and runs the load callback. PullRefreshLayout calls onPull with
 * the pulled distance while dragging. When the footer is released past its height, it calls
 * startLoad. The user then calls stopLoad, which clears the flag, restores the hint and asks the
 * parent layout to animate back to offset 0.
 */
package com.ralvinia.funs.view.pullrefreshview.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvinia.funs.R;

/**
 * 上拉加载的尾部，须是 PullRefreshLayout 的直接子控件：上拉超过自身高度松手后进入加载状态并回调
 * onLoad，直到 stopLoad()。
 */
public class BaseFooterView extends FrameLayout {

	public interface OnLoadListener {
		void onLoad(BaseFooterView baseFooterView);
	}

	private OnLoadListener onLoadListener;
	private boolean loading;
	private final TextView text;

	public BaseFooterView(Context context) {
		this(context, null);
	}

	public BaseFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setText(R.string.ptr_pull_up);
		addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// The minimum height is 50dp in pixels (150 px at density 3). The view's height, which is
		// at least this, is the release threshold used by onPull and by PullRefreshLayout.
		setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public boolean isLoading() {
		return loading;
	}

	void onPull(int offset) {
		// offset is the positive distance pulled up; at or past the footer's height the text
		// switches to the release hint.
		text.setText(offset >= getHeight() ? R.string.ptr_release_load : R.string.ptr_pull_up);
	}

	void startLoad() {
		// The flag is set before the listener runs, so a stopLoad called synchronously inside
		// onLoad already finds loading true and takes effect.
		loading = true;
		text.setText(R.string.ptr_loading);
		if (onLoadListener != null) {
			onLoadListener.onLoad(this);
		}
	}

	/** 结束加载并回弹；没在加载时什么也不做 */
	public void stopLoad() {
		if (!loading) {
			return;
		}
		loading = false;
		text.setText(R.string.ptr_pull_up);
		ViewParent parent = getParent();
		// Only a PullRefreshLayout parent can animate back; with any other parent the text resets
		// but nothing moves.
		if (parent instanceof PullRefreshLayout) {
			((PullRefreshLayout) parent).animateTo(0);
		}
	}
}
