/*
 * These helpers seed users, stations, members and topics into the server's store and open station
 * screens on them under Robolectric. join and member share the key of station id and user id
 * joined by a hyphen. So a join can be confirmed, or a leave checked, by whether that key is
 * present. The list helpers work on the adapter beneath any header rows, and they wait with until
 * for loads that finish off the main thread.
 */
package com.ralvinia.funs.groups;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.ServerBase;
import com.ralvinia.funs.ui.CreateGroup2Activity;
import com.ralvinia.funs.ui.GroupActivity;
import com.ralvinia.funs.ui.StarListActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** Stations, members and topics in the server's store, and the station screens opened on them. */
abstract class GroupsBase extends ServerBase {

	JSONObject user(String nickName) throws Exception {
		// The user starts with zero gold and zero crystal. The returned row carries the id that
		// the other helpers read.
		return server.store.insert("users", new JSONObject().put("nickName", nickName).put("icon", "").put("sex", "1")
				.put("gold", 0).put("crystal", 0));
	}

	/** A station of star 1, owned by owner, who is its first member. */
	String station(String name, JSONObject owner) throws Exception {
		String groupId = server.store.insert("groups", new JSONObject().put("name", name).put("starId", "1")
				.put("ownerId", owner.getString("id")).put("logo", "http://img.example/logo.png")
				.put("banner", "http://img.example/banner.png").put("data", "").put("createdOn", "2017-06-01 10:00:00"))
				.getString("id");
		// The owner is joined as a member as well, so owner checks and member checks both hold.
		join(groupId, owner);
		return groupId;
	}

	void join(String groupId, JSONObject user) throws Exception {
		// The member's id is the station id and user id joined by a hyphen, and member() looks up
		// this same key.
		server.store.insert("members", new JSONObject().put("id", groupId + "-" + user.getString("id"))
				.put("groupId", groupId).put("userId", user.getString("id")).put("contribution", 0));
	}

	/** A topic of the type (0 情报, 1 话题, 3 event) in the station. */
	JSONObject topic(String groupId, JSONObject owner, int type, String title, String createdOn) throws Exception {
		// The type is stored as a string, such as "1", as the server's rows hold it.
		return server.store.insert("topics", new JSONObject().put("groupId", groupId).put("userId", owner.getString("id"))
				.put("type", String.valueOf(type)).put("title", title).put("body", "<p>" + title + "的内容</p>")
				.put("createdOn", createdOn));
	}

	boolean member(String groupId, JSONObject user) throws Exception {
		return store(() -> server.store.table("members").containsKey(groupId + "-" + user.getString("id")));
	}

	static GroupActivity station(String groupId) {
		return opened(groupId).get();
	}

	/** The station screen, opened from the station list, with its controller (to leave it). */
	static ActivityController<GroupActivity> opened(String groupId) {
		Bundle extras = new Bundle();
		extras.putString("group_id", groupId);
		// "from" tells the screen it was opened from the station list.
		extras.putString("from", "GroupListActivity");
		return Robolectric.buildActivity(GroupActivity.class, new Intent().putExtras(extras)).setup();
	}

	/** The list's own adapter, under any header rows. */
	static ListAdapter rows(AdapterView<?> list) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		// The header rows are stripped, so row positions count only the list's own rows.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static int count(AdapterView<?> list) {
		// Without an adapter this gives -1, so waiting for 0 rows does not pass before the first
		// load has set one.
		return list.getAdapter() == null ? -1 : rows(list).getCount();
	}

	static void count(AdapterView<?> list, int n) throws Exception {
		until(() -> count(list) == n);
	}

	static String text(AdapterView<?> list, int row, int id) {
		// Passing no reusable view builds the row afresh, so its current text is read.
		return ((TextView) rows(list).getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** Taps the row, a while after any tap before it (the screens ignore taps 500 ms apart). */
	static void clickRow(AdapterView<?> list, int row) {
		// Advancing the clock by 600 ms clears the 500 ms window in which a second tap is ignored.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		// performItemClick counts positions including the headers, so the row index is shifted by
		// the header count. For example, row 0 under one header is position 1.
		int at = row + (list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount() : 0);
		list.performItemClick(rows(list).getView(row, null, list), at, at);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}


	/** The item of the menu (FlipShareView) that the screen shows. */
	static View menuItem(Activity screen, String title) {
		ArrayList<View> found = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		// The first view whose text contains the title is returned. With no match this throws
		// IndexOutOfBoundsException.
		return found.get(0);
	}

	static Intent started(Activity from, Class<?> screen) {
		// This takes the next started intent off the queue and fails unless it targets the
		// expected screen.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), it.getComponent().getClassName());
		return it;
	}

	static CreateGroup2Activity create(boolean create, String groupId) {
		Bundle extras = new Bundle();
		extras.putBoolean("bCreate", create);
		// The star can be chosen only when creating, not when editing.
		extras.putBoolean("canSelectStar", create);
		extras.putString("groupId", groupId);
		return Robolectric.buildActivity(CreateGroup2Activity.class, new Intent().putExtras(extras)).setup().get();
	}

	/** Taps the picture and answers the system's pick with a new image, as a gallery would. */
	void pick(Activity screen, int id) throws Exception {
		// The storage permission is granted first so that the tap starts the picker.
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File picture = png();
		screen.findViewById(id).performClick();
		Intent it = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, it.getAction());
		// The picked file's Uri is returned as a gallery would return it.
		shadowOf(screen).receiveResult(it, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	static ListView tab(GroupActivity station, int page) throws Exception {
		((ViewPager) station.findViewById(R.id.pager_invitation_list)).setCurrentItem(page);
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>".
		String tag = "android:switcher:" + R.id.pager_invitation_list + ":" + page;
		// The fragment and its view are created asynchronously after the page switch, so the
		// helper waits for both.
		until(() -> station.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& station.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		return (ListView) station.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.list);
	}

	/** Taps the star and answers as StarListActivity does when a star is picked. */
	static void star(CreateGroup2Activity create, String starId, String name) {
		create.findViewById(R.id.star).performClick();
		// The result comes back under request code 1010 with the extras that the star screen
		// returns.
		shadowOf(create).receiveResult(started(create, StarListActivity.class), 1010, new Intent().putExtra("starId", starId)
				.putExtra("starFullName", name).putExtra("starEnglishName", "").putExtra("icon", ""));
	}
}
