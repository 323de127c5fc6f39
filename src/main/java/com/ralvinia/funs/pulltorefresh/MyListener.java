/*
 * Default pull-to-refresh listener that loads nothing. Each pull down or pull up only waits one
 * second and then tells the layout it finished, always with code 0.
 */
package com.ralvinia.funs.pulltorefresh;

import android.os.Handler;
import android.os.Message;

/**
 * 默认的刷新监听，延时1秒后通知控件刷新或加载完毕
 * */
public class MyListener implements PullToRefreshLayout.OnRefreshListener {

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // The no-argument Handler binds to the calling thread's Looper, so refreshFinish runs on
        // that thread 1000 ms later.
        new Handler() {
            public void handleMessage(Message msg) {
                // 千万别忘了告诉控件刷新完毕了哦！
                pullToRefreshLayout.refreshFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 1000);

    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        new Handler() {
            public void handleMessage(Message msg) {

                // 千万别忘了告诉控件加载完毕了哦！
                pullToRefreshLayout.loadmoreFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

}
