package com.ralvinia.funs.stars;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralvinia.funs.ServerBase;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import server.FunsServer;

/** Stations of the data file's stars, events with prize floors, and the star screens opened on them. */
public abstract class StarsBase extends ServerBase {

	/**
	 * The real name is "真名" and the nickname, which the floor statistics later show beside the
	 * phone.
	 */
	protected JSONObject user(String nickName, String mobile) throws Exception {
		return server.store.insert("users", new JSONObject().put("nickName", nickName).put("icon", "").put("sex", "1")
				.put("mobile", mobile).put("name", "真名" + nickName).put("address", "成都"));
	}

	/** A station of the star, owned by owner, who is its first member. */
	protected String station(String starId, String name, JSONObject owner) throws Exception {
		// The owner joins at once, so a new station starts with one member.
		String groupId = server.store.insert("groups", new JSONObject().put("name", name).put("starId", starId)
				.put("ownerId", owner.getString("id")).put("logo", "").put("banner", "").put("data", "")
				.put("createdOn", "2017-06-01 10:00:00")).getString("id");
		join(groupId, owner);
		return groupId;
	}

	protected void join(String groupId, JSONObject user) throws Exception {
		// A member's id is the group's id and the user's id joined by a dash; tests look members
		// up by that key.
		server.store.insert("members", new JSONObject().put("id", groupId + "-" + user.getString("id")).put("groupId", groupId)
				.put("userId", user.getString("id")).put("contribution", 0));
	}

	/** A running event of the station with these prize floors ("2,5"). */
	protected String event(String groupId, JSONObject owner, String title, String rewardFloor) throws Exception {
		// The event runs from an hour before now to an hour after (3600000 ms each way), so it is
		// open while the test runs.
		long now = System.currentTimeMillis();
		return server.store.insert("topics", new JSONObject().put("groupId", groupId).put("userId", owner.getString("id"))
				.put("type", 3).put("title", title).put("body", "<p>盖楼</p>").put("createdOn", "2017-06-02 10:00:00")
				.put("rewardFloor", rewardFloor).put("startTime", now - 3600000).put("endTime", now + 3600000)).getString("id");
	}

	/** The next floor of the topic, built by user. */
	protected void reply(String topicId, JSONObject user, int floor) throws Exception {
		// The floor number also forms the content, e.g. floor 2 reads "2楼".
		server.store.insert("replies", new JSONObject().put("topicId", topicId).put("userId", user.getString("id"))
				.put("content", floor + "楼").put("floor", floor).put("createdOn", "2017-06-02 11:00:00").put("good", 0));
	}

	/** From now on the app's requests meet a network error: funs.server names a server that is gone. */
	protected static void offline() throws Exception {
		FunsServer.start().stop();
	}

	/** The network is back: funs.server names this test's server again. */
	protected void online() {
		System.setProperty("funs.server", server.url());
	}

	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Takes the intent the screen started and builds the target from it, so the extras arrive
		// as the app set them.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(screen, it).setup().get();
	}

	/** The list of the pager's page (a FragmentPagerAdapter's fragment), once it is shown. */
	protected static <T extends View> T page(FragmentActivity a, int pagerId, int page, int viewId) throws Exception {
		// A FragmentPagerAdapter tags each fragment with the pager's id and the page's position.
		String tag = "android:switcher:" + pagerId + ":" + page;
		// Pages are made after layout and their views later still, so both must exist before the
		// list is read.
		until(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		return (T) a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(viewId);
	}

	protected static int rows(AdapterView<?> list) {
		// -1 when there is no adapter yet, so waiting for 0 rows never matches a list that has not
		// been filled.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	protected static void rows(AdapterView<?> list, int n) throws Exception {
		until(() -> rows(list) == n);
	}

	/** The text of the view with this id in the list's row, as the adapter shows it. */
	protected static String text(AdapterView<?> list, int row, int id) {
		// Builds a fresh row without a recycled view, so it shows the adapter's data rather than
		// what is on screen.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	protected static void clickRow(AdapterView<?> list, int row) {
		// The built row stands as the clicked view; the row number is both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

}
