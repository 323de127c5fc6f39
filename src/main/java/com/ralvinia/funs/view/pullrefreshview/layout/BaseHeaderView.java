/*
 * Header that shows a pull-down hint and runs the refresh callback. PullRefreshLayout calls onPull
 * with the pulled distance while dragging. When the header is released past its height, it calls
 * startRefresh. The user then calls stopRefresh, which clears the flag, restores the hint and asks
 * the parent layout to animate back to offset 0.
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
 * 下拉刷新的头部，须是 PullRefreshLayout 的直接子控件：下拉超过自身高度松手后进入刷新状态并回调
 * onRefresh，直到 stopRefresh()。
 */
public class BaseHeaderView extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh(BaseHeaderView baseHeaderView);
	}

	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	private final TextView text;

	public BaseHeaderView(Context context) {
		this(context, null);
	}

	public BaseHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setText(R.string.ptr_pull_down);
		addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// The minimum height is 50dp in pixels (150 px at density 3). The view's height, which is
		// at least this, is the release threshold used by onPull and by PullRefreshLayout.
		setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	void onPull(int offset) {
		// offset is the positive distance pulled down; at or past the header's height the text
		// switches to the release hint.
		text.setText(offset >= getHeight() ? R.string.ptr_release_refresh : R.string.ptr_pull_down);
	}

	void startRefresh() {
		// The flag is set before the listener runs, so a stopRefresh called synchronously inside
		// onRefresh already finds refreshing true and takes effect.
		refreshing = true;
		text.setText(R.string.ptr_refreshing);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}

	/** 结束刷新并回弹；没在刷新时什么也不做 */
	public void stopRefresh() {
		if (!refreshing) {
			return;
		}
		refreshing = false;
		text.setText(R.string.ptr_pull_down);
		ViewParent parent = getParent();
		// Only a PullRefreshLayout parent can animate back; with any other parent the text resets
		// but nothing moves.
		if (parent instanceof PullRefreshLayout) {
			((PullRefreshLayout) parent).animateTo(0);
		}
	}
}
