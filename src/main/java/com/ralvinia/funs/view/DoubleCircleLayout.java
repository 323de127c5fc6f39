/*
 * A plain FrameLayout offering only the constructor used when the view is inflated from XML.
 */
package com.ralvinia.funs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 首页圆形菜单的容器
 */
public class DoubleCircleLayout extends FrameLayout {

	public DoubleCircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
