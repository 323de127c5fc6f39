/*
 * Wraps contentView at match-parent width and wrap-content height.
 */
package com.ralvinia.funs.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 从底部弹出的窗口：宽度铺满、高度随内容，显示方式由调用者设置
 */
public class MyPopwindow extends PopupWindow {

	public MyPopwindow(Activity context, View contentView) {
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
