package com.ralvinia.funs.listenner;

import android.view.View;

/**
 * Click on a view in a list row; the adapter keeps the row's position in the view's tag.
 */
public abstract class MyListViewClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		// Views without an Integer tag are ignored, so every row must set it.
		if (v.getTag() instanceof Integer) {
			myOnClick((Integer) v.getTag(), v);
		}
	}

	public abstract void myOnClick(int position, View v);
}
