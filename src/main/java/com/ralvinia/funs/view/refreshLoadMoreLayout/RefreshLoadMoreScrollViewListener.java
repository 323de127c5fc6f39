package com.ralvinia.funs.view.refreshLoadMoreLayout;

/**
 * RefreshLoadMoreScrollView 的滚动回调；参数依次为新的 left/top、旧的 left/top，与 View.onScrollChanged 相同
 */
public abstract class RefreshLoadMoreScrollViewListener {
	/**
	 * l and oldl are horizontal; for a ScrollView only t and oldt change.
	 */
	public abstract void onScrollChanged(int l, int t, int oldl, int oldt);
}
