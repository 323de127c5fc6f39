/*
 * Immutable value set once in the constructor: one item's label text plus its text color and
 * background color.
 */
package com.ralvinia.funs.view.mmenu;

/**
 * FlipShareView 的一项：文字、文字颜色、背景颜色
 */
public class ShareItem {

	public final String title;
	public final int titleColor;
	public final int bgColor;

	public ShareItem(String title, int titleColor, int bgColor) {
		this.title = title;
		this.titleColor = titleColor;
		this.bgColor = bgColor;
	}
}
