/*
 * Abstract callback that subclasses implement to receive each scroll change, given new and old
 * coordinates.
 */
package com.ralvinia.funs.listenner;

public abstract class PullableScrollViewListener {
	public abstract void onScrollChanged(int l, int t, int oldl, int oldt);
}
