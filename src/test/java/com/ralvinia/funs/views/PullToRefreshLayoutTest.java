/*
 * Tests PullToRefreshLayout by sending synthetic drags to a 480x800 layout that wraps a two-row
 * MyListView, with the listener counting calls in refreshes and loads. A short pull does nothing,
 * and a long one fires onRefresh once and holds the header open. Further pulls are ignored until
 * refreshFinish. An upward drag at the end fires onLoadMore until loadmoreFinish is called.
 */
package com.ralvinia.funs.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.ralvinia.funs.pulltorefresh.MyListView;
import com.ralvinia.funs.pulltorefresh.PullToRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Pull down past the head refreshes, pull up at the end loads more, and each finish ends its state. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {

	/**
	 * These are fields because the anonymous listener updates them. JUnit makes a new instance for
	 * each test, so both start at 0.
	 */
	private int refreshes, loads;

	/**
	 * Sends DOWN, ten evenly spaced MOVEs 10 ms apart, then UP, and runs the main looper for a
	 * second so that animations and posted callbacks finish. From 100 to 600, each step moves 50
	 * px: 150, 200 and so on up to 600.
	 */
	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void pullsFireListenerOnceUntilFinished() {
		Context context = RuntimeEnvironment.getApplication();
		PullToRefreshLayout layout = new PullToRefreshLayout(context);
		MyListView list = new MyListView(context, null);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		layout.addView(list);
		layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout l) {
				refreshes++;
			}

			@Override
			public void onLoadMore(PullToRefreshLayout l) {
				loads++;
			}
		});
		// The layout is never attached to a window, so it is measured and placed by hand. Without
		// this the header and content would have no height to compare pulls against.
		layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 480, 800);
		layout.refreshFinish(0); // 首次加载时没有在刷新，也要能调用

		drag(layout, 100, 130); // 没拉够，不刷新
		assertEquals(0, refreshes);
		assertEquals(0, layout.getScrollY());

		// A 500 px pull passes the header's height, so onRefresh fires and the layout stays
		// scrolled by minus the header height.
		drag(layout, 100, 600);
		assertEquals(1, refreshes);
		assertEquals(-layout.getChildAt(0).getHeight(), layout.getScrollY()); // 头部停着
		drag(layout, 100, 600); // 刷新中再拉不再触发
		assertEquals(1, refreshes);
		layout.refreshFinish(0);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, layout.getScrollY());
		drag(layout, 100, 600);
		assertEquals(2, refreshes);
		layout.refreshFinish(0);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		drag(layout, 700, 200); // 两行内容到底了，上拉加载
		assertEquals(1, loads);
		assertEquals(2, refreshes);
		// loadmoreFinish must clear the loading state, as the second upward drag firing onLoadMore
		// again shows.
		layout.loadmoreFinish(0);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, layout.getScrollY());
		drag(layout, 700, 200);
		assertEquals(2, loads);
	}
}
