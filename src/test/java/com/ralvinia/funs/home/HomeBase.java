/*
 * Helpers for the home tests on top of ServerBase. They open HomeActivity with the storage
 * permission granted, reach views of the left-menu fragment and turn the semicircle menu with a
 * drag. They also seed groups, members and topics straight into server.store. Small wrappers wait
 * for list rows, build rows and check which activity a screen started.
 */
package com.ralvinia.funs.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.ServerBase;
import com.ralvinia.funs.ui.HomeActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The home opened as the start opens it, and what a user did before in the stand-in's store. */
public abstract class HomeBase extends ServerBase {

	/** HomeActivity, the storage permission granted as the user would grant it. */
	protected HomeActivity home() {
		// The permission is granted before the activity is built, so it is already held when
		// setup() runs the activity's start-up.
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** A view of the left menu (MenuLeftFragment). */
	protected static View menu(HomeActivity home, int id) {
		// The left menu's views sit under the root view of the fragment hosted in
		// id_left_menu_frame. The home must be set up before this is called.
		return home.getSupportFragmentManager().findFragmentById(R.id.id_left_menu_frame).getView().findViewById(id);
	}

	/** A downward drag turns the menu by one item. */
	protected static void turn(ViewGroup menu) {
		long t = SystemClock.uptimeMillis();
		// The drag starts at (100, 100) and moves 200 px straight down to (100, 300) over 100 ms.
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
		// Idling the main looper for one second runs the work the menu posted during the drag.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
	}

	protected static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * This inserts the group with starId 1 and the member as owner, plus a members row keyed by
	 * the group id, a hyphen and the user id, holding the given contribution. Contributions of 12
	 * and 30 on two groups make the total of 42 that the tests expect.
	 */
	protected String group(String name, JSONObject member, long contribution) throws Exception {
		String id = server.store.insert("groups", new JSONObject().put("name", name).put("starId", "1")
				.put("ownerId", member.getString("id")).put("logo", "").put("banner", "").put("data", "")
				.put("createdOn", "2017-06-01 10:00:00")).getString("id");
		server.store.insert("members", new JSONObject().put("id", id + "-" + member.getString("id")).put("groupId", id)
				.put("userId", member.getString("id")).put("joinedOn", "2017-06-01 10:00:00").put("contribution", contribution));
		return id;
	}

	/**
	 * The topic is saved as type 1, not deleted, with the title wrapped in a p element as its
	 * body. The new topic's id is returned.
	 */
	protected String topic(String groupId, JSONObject owner, String title) throws Exception {
		return server.store.insert("topics", new JSONObject().put("groupId", groupId).put("userId", owner.getString("id"))
				.put("type", "1").put("title", title).put("body", "<p>" + title + "</p>")
				.put("createdOn", "2017-06-02 10:00:00").put("deleted", "0")).getString("id");
	}

	protected static void assertStarted(Activity from, Class<?> screen) {
		Intent it = shadowOf(from).getNextStartedActivity();
		// Both sides map a missing value to null, so passing null as screen asserts that nothing
		// was started.
		assertEquals(screen == null ? null : screen.getName(), it == null ? null : it.getComponent().getClassName());
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	protected static void rows(final ListView list, final int n) throws Exception {
		// This waits until the list has an adapter holding exactly n rows.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
	}

	protected static View row(ListView list, int row) {
		// This builds a fresh row view with no view to reuse, not the one on screen.
		return list.getAdapter().getView(row, null, list);
	}

	protected static void clickRow(AdapterView<?> list, int row) {
		// The row index is passed as both the position and the id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}
}
