/*
 * Creates the SlidingMenu in onCreate and routes setContentView into its content layer; the first
 * call also makes the menu itself the window's content. setBehindContentView fills the menu layer.
 * onCreate must run before any of these methods, since all of them use mSlidingMenu.
 */
package com.ralvinia.funs.view.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralvinia.funs.view.slidingmenu.lib.SlidingMenu;

/**
 * 带左侧滑菜单的 FragmentActivity：setContentView 的内容放在菜单上层，setBehindContentView 的是菜单
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated with the menu as parent to get layout params, but not attached, because
		// setContent adds it.
		setContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		mSlidingMenu.setContent(view);
		// Later calls only swap the content, since the menu has a parent once it is the window's
		// content.
		if (mSlidingMenu.getParent() == null) {
			super.setContentView(mSlidingMenu);
		}
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}
}
