package com.ralvinia.funs.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像，由 de.hdodenhof 的 CircleImageView 完成（XML 里不要设 scaleType 和 adjustViewBounds）
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

	/**
	 * Both constructors only pass through; all drawing is the library's.
	 */
	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
