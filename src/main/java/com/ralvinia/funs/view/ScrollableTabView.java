/*
 * A HorizontalScrollView with no added behaviour, offering only its XML-inflation constructor.
 */
package com.ralvinia.funs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 可横向滚动的标签栏，标签宽度由 TabsAdapter 按本控件的左右内边距计算
 */
public class ScrollableTabView extends HorizontalScrollView {

	public ScrollableTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
