/*
 * Only sets the context; content, size and showing are left to whoever uses it.
 */
package com.ralvinia.funs.view;

import android.app.Activity;
import android.widget.PopupWindow;

/**
 * 话题页的弹出菜单，建好后不显示
 */
public class MyMenu extends PopupWindow {

	public MyMenu(Activity context) {
		super(context);
	}
}
