/*
 * Builds a SwipeListView with one header view and three data rows. Each row is a FrameLayout
 * holding a back view and a front TextView under R.id.back and R.id.front. The test then dismisses
 * position 1. The listener must receive [1], the data list must keep all three items, and the row
 * showing b must have its front view back at translation 0.
 */
package com.ralvinia.funs.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.view.swipelistview.BaseSwipeListViewListener;
import com.ralvinia.funs.view.swipelistview.SwipeListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** dismiss(position) reports that adapter position, keeps the data and puts the row back. */
@RunWith(RobolectricTestRunner.class)
public class SwipeListViewTest {

	/**
	 * Set only by onDismiss; if it is never called this stays null and assertArrayEquals fails.
	 */
	private int[] dismissed;

	@Test
	public void dismissReportsPositionAndRestoresRow() {
		final Activity context = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> data = new ArrayList<String>(Arrays.asList("a", "b", "c"));
		SwipeListView list = new SwipeListView(context, null);
		list.addHeaderView(new TextView(context));
		// getView builds a new row on every call and ignores convertView, so each row always
		// carries fresh back and front views.
		list.setAdapter(new ArrayAdapter<String>(context, 0, data) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				FrameLayout row = new FrameLayout(context);
				View back = new View(context);
				back.setId(R.id.back);
				row.addView(back, new FrameLayout.LayoutParams(80, 50));
				TextView front = new TextView(context);
				front.setId(R.id.front);
				front.setText(getItem(position));
				row.addView(front, new FrameLayout.LayoutParams(480, 50));
				return row;
			}
		});
		list.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				dismissed = reverseSortedPositions;
			}
		});
		context.setContentView(list);
		// Idling lets the list lay out its children before the dismiss acts on them.
		ShadowLooper.idleMainLooper();

		// Any swiped-open row is closed first, so the dismiss starts from rows at rest.
		list.closeOpenedItems();
		list.dismiss(1);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertArrayEquals(new int[] { 1 }, dismissed);
		assertEquals(3, data.size());
		// The header is child 0 and a is child 1, so child 2 is the row for b.
		View front = list.getChildAt(2).findViewById(R.id.front);
		assertEquals("b", ((TextView) front).getText().toString());
		assertEquals(0, front.getTranslationX(), 0);
	}
}
