/*
 * Runs a SlidingFragmentActivity with a bare TextView as content and the left menu frame behind
 * it. It opens the menu with showMenu and closes it with a tap near the right edge. The open
 * listener counts opens, and the scroll listener on the above view keeps the last reported
 * scrollX. Both the view's scroll and the reported value must equal minus the menu width when
 * open, and 0 after the tap.
 */
package com.ralvinia.funs.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.view.slidingmenu.lib.CustomViewAbove;
import com.ralvinia.funs.view.slidingmenu.lib.SlidingMenu;
import com.ralvinia.funs.view.slidingmenu.lib.app.SlidingFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** showMenu opens the left menu and calls onOpen once; a tap on the content strip closes it. */
@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

	/**
	 * Public and static so that Robolectric can create it by reflection.
	 */
	public static class MenuActivity extends SlidingFragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(new TextView(this));
			setBehindContentView(R.layout.left_menu_frame);
		}
	}

	private int opens;
	private float lastScrollX;

	@Test
	public void showMenuOpensAndTapOnContentCloses() {
		MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		SlidingMenu menu = activity.getSlidingMenu();
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				opens++;
			}
		});
		CustomViewAbove above = (CustomViewAbove) menu.getTopView();
		above.setOnSChangeListener(new CustomViewAbove.OnSChangeListener() {
			@Override
			public void onScrollChange(float scrollX) {
				lastScrollX = scrollX;
			}
		});
		// Idling lets the first layout pass run, so the width read next is the real one.
		ShadowLooper.idleMainLooper();
		int width = menu.getWidth();
		assertTrue(activity.findViewById(R.id.id_left_menu_frame) != null);

		menu.showMenu();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, opens);
		// The open menu is the full width minus the behind offset. For example, a 480 px menu with
		// a 60 px offset gives 420, so scrollX must be -420.
		int menuWidth = width - activity.getResources().getDimensionPixelSize(R.dimen.slidingmenu_offset);
		assertEquals(-menuWidth, above.getScrollX());
		assertEquals(-menuWidth, lastScrollX, 0);

		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same point, 50 ms apart, form a tap at x = width - 5. That point
		// lies in the strip of content left visible beside the open menu, as long as the offset is
		// wider than 5 px.
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width - 5, 300, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, width - 5, 300, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, above.getScrollX());
		assertEquals(0, lastScrollX, 0);
		// Closing must not call onOpen, so the count stays at 1.
		assertEquals(1, opens);
	}
}
