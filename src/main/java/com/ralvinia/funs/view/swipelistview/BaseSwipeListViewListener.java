package com.ralvinia.funs.view.swipelistview;

/**
 * SwipeListView 的回调，按需覆盖
 */
public class BaseSwipeListViewListener {

	/** 点了第 position 行的前景 */
	public void onClickFrontView(int position) {
	}

	/** dismiss 的行滑出后回调，位置从大到小；数据由使用者自己删 */
	public void onDismiss(int[] reverseSortedPositions) {
	}
}
