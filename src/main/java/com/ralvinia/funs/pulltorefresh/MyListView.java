/*
 * A ListView that tells the pull layout when it may be pulled: down only when scrolled to the very
 * top, up only when the last row is fully shown, and both ways when the list is empty.
 */
package com.ralvinia.funs.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可放进 PullToRefreshLayout 的 ListView：到顶可下拉，到底可上拉，空列表两样都可以
 */
public class MyListView extends ListView implements Pullable {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        if (getCount() == 0 || getChildCount() == 0) {
            return true;
        }
        // Besides being visible, the first row must sit at or below the top padding.
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
    }

    @Override
    public boolean canPullUp() {
        if (getCount() == 0 || getChildCount() == 0) {
            return true;
        }
        return getLastVisiblePosition() == getCount() - 1
                && getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom();
    }
}
