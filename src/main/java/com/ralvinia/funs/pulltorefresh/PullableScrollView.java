/*
 * A ScrollView that tells the pull-to-refresh container whether its content is at the top or
 * bottom edge. It also forwards every scroll change to one optional listener.
 */
package com.ralvinia.funs.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.ralvinia.funs.listenner.PullableScrollViewListener;

/**
 * 可放进 PullToRefreshLayout 的 ScrollView，滚动时通知 PullableScrollViewListener（只保留最后设的一个）
 */
public class PullableScrollView extends ScrollView implements Pullable {

    private PullableScrollViewListener listener;

    public PullableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(PullableScrollViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean canPullDown() {
        // Pulling down is allowed only at the very top, where scrollY is 0.
        return getScrollY() == 0;
    }

    @Override
    public boolean canPullUp() {
        // Pulling up is allowed once scrollY covers the child's height minus this view's height.
        // For example, a 2000px child in an 800px view allows it from scrollY 1200. With no child,
        // pulling up is always allowed.
        return getChildCount() == 0 || getScrollY() >= getChildAt(0).getHeight() - getMeasuredHeight();
    }
}
