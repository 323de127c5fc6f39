/*
 * Forwards each scroll change to the single stored listener after ScrollView's own onScrollChanged
 * has run. Setting a new listener replaces the old one, and null turns forwarding off.
 */
package com.ralvinia.funs.view.refreshLoadMoreLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时通知 RefreshLoadMoreScrollViewListener（只保留最后设的一个）的 ScrollView
 */
public class RefreshLoadMoreScrollView extends ScrollView {

	private RefreshLoadMoreScrollViewListener listener;

	public RefreshLoadMoreScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(RefreshLoadMoreScrollViewListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			listener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
