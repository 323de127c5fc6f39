/*
 * Holds the current page's container, which the owner swaps with setCurrentScrollableContainer
 * when the page changes. isTop asks that container for its view on each call instead of keeping
 * the view.
 */
package com.ralvinia.funs.view.scrollableLayout;

import android.view.View;

/**
 * 记住 ScrollableLayout 当前页里的可滚动控件，判断它是否在顶部
 */
public class ScrollableHelper {

	public interface ScrollableContainer {
		View getScrollableView();
	}

	private ScrollableContainer mCurrentContainer;

	public void setCurrentScrollableContainer(ScrollableContainer container) {
		mCurrentContainer = container;
	}

	/** 当前页的可滚动控件在顶部（还没建好的也算） */
	public boolean isTop() {
		View view = mCurrentContainer == null ? null : mCurrentContainer.getScrollableView();
		return view == null || !view.canScrollVertically(-1);
	}
}
