/*
 * Extends PullRefreshLayout with its own header and footer. The constructor adds both as children
 * and routes their refresh and load callbacks to a single OnRefreshListener, passing this layout.
 * The listener reloads its data, then calls refreshFinish or loadmoreFinish, which only stop the
 * header or the footer.
 */
package com.ralvinia.funs.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvinia.funs.view.pullrefreshview.layout.BaseFooterView;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseHeaderView;
import com.ralvinia.funs.view.pullrefreshview.layout.PullRefreshLayout;

/**
 * 自带刷新头和加载尾的下拉刷新、上拉加载布局：在 XML 里只放内容（最好实现 Pullable，如 MyListView、
 * PullableScrollView）。刷新或加载结束后调用 refreshFinish / loadmoreFinish，没在刷新时调用也无妨。
 */
public class PullToRefreshLayout extends PullRefreshLayout {

    public interface OnRefreshListener {
        /** 刷新操作 */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        /** 加载操作 */
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private final BaseHeaderView headView;
    private final BaseFooterView loadmoreView;
    private OnRefreshListener mListener;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headView = new BaseHeaderView(context);
        loadmoreView = new BaseFooterView(context);
        // Because they are added in the constructor, the header and footer come before any content
        // child inflated from XML.
        addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(loadmoreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headView.setOnRefreshListener(new BaseHeaderView.OnRefreshListener() {
            @Override
            public void onRefresh(BaseHeaderView baseHeaderView) {
                // With no listener set, the pull is simply not reported.
                if (mListener != null) {
                    mListener.onRefresh(PullToRefreshLayout.this);
                }
            }
        });
        loadmoreView.setOnLoadListener(new BaseFooterView.OnLoadListener() {
            @Override
            public void onLoad(BaseFooterView baseFooterView) {
                if (mListener != null) {
                    mListener.onLoadMore(PullToRefreshLayout.this);
                }
            }
        });
    }

    /**
     * The stored listener is read at each callback, so it takes effect from the next pull and can
     * be swapped at any time.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** 刷新结束，refreshResult 为 0 表示成功 */
    public void refreshFinish(int refreshResult) {
        headView.stopRefresh();
    }

    /** 加载结束，refreshResult 为 0 表示成功 */
    public void loadmoreFinish(int refreshResult) {
        loadmoreView.stopLoad();
    }
}
