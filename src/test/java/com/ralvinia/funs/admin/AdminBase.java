/*
 * Helpers for the admin tests. They write rows straight into the server store's users, groups,
 * members, positions, managers and mutes tables. They open a screen with the station id in the
 * "groupID" extra, or follow the next started activity. They drive ListView and GridView rows
 * through their adapters. The row-count helpers poll with until, so they also wait for the
 * screen's requests to be answered.
 */
package com.ralvinia.funs.admin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.ServerBase;
import com.ralvinia.funs.ui.GroupManagerTeamActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** A station in the stand-in server's store, its people, and the admin screens opened on it. */
public abstract class AdminBase extends ServerBase {

	/**
	 * A rights string of fourteen comma-separated zeros; a 1 at a position grants that right, as
	 * the tests show with the fifth position for reports.
	 */
	protected static final String NONE = "0,0,0,0,0,0,0,0,0,0,0,0,0,0";

	protected JSONObject user(String nickName) throws Exception {
		return server.store.insert("users", new JSONObject().put("nickName", nickName).put("icon", "").put("sex", "1"));
	}

	/** A station owned by owner, who is its first member. */
	protected String station(JSONObject owner) throws Exception {
		String groupId = server.store.insert("groups", new JSONObject().put("name", "星光站").put("ownerId", owner.getString("id"))
				.put("logo", "").put("banner", "").put("data", "")).getString("id");
		// The owner is also written to members, so a new station starts with one member.
		join(groupId, owner);
		return groupId;
	}

	protected void join(String groupId, JSONObject user) throws Exception {
		// The member row's id is the station id and user id joined by a hyphen: station 5 and user
		// 7 give "5-7".
		server.store.insert("members", new JSONObject().put("id", groupId + "-" + user.getString("id")).put("groupId", groupId)
				.put("userId", user.getString("id")).put("contribution", 0));
	}

	protected String position(String groupId, String name, String premission) throws Exception {
		return server.store.insert("positions", new JSONObject().put("groupId", groupId).put("name", name)
				.put("premission", premission)).getString("id");
	}

	protected String appoint(String groupId, String positionId, JSONObject user) throws Exception {
		return server.store.insert("managers", new JSONObject().put("groupId", groupId).put("positionId", positionId)
				.put("userId", user.getString("id"))).getString("id");
	}

	protected <T extends Activity> T open(Class<T> screen, String groupId) {
		return Robolectric.buildActivity(screen, new Intent().putExtra("groupID", groupId)).setup().get();
	}

	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent it = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(screen.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(screen, it).setup().get();
	}

	protected static int rows(final ListView list) {
		// -1 tells a list with no adapter yet apart from an empty one, so waiting for 0 rows
		// cannot pass before the screen has loaded anything.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** Waits until the list shows n rows. */
	protected static void rows(final ListView list, final int n) throws Exception {
		until(() -> rows(list) == n);
	}

	/** Clicks the view with this id in the list's row (as the adapter binds it). */
	protected static void clickInRow(ListView list, int row, int id) {
		// Binds a fresh row view from the adapter instead of finding one on screen, so the click
		// reaches the listener the adapter attached even if the list has not been laid out.
		list.getAdapter().getView(row, null, list).findViewById(id).performClick();
	}

	protected static void clickRow(AdapterView<?> list, int row) {
		// Runs the list's item click listener with the row index passed as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}


	/** Picks the team screen's tab and waits for the list with this id to show n rows. */
	protected static ListView tab(GroupManagerTeamActivity team, int tab, int listId, int n) throws Exception {
		ListView tabs = (ListView) team.findViewById(R.id.tabList);
		// The tab list must show its three tabs before one can be clicked.
		rows(tabs, 3);
		clickRow(tabs, tab);
		ListView list = (ListView) team.findViewById(listId);
		rows(list, n);
		return list;
	}

	protected void mute(String groupId, JSONObject user, long ms) throws Exception {
		// until is an absolute time in milliseconds, now plus ms, and the id has the same
		// station-user form as a member row.
		server.store.insert("mutes", new JSONObject().put("id", groupId + "-" + user.getString("id")).put("groupId", groupId)
				.put("userId", user.getString("id")).put("until", System.currentTimeMillis() + ms));
	}
}
