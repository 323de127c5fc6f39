/*
 * Builds the rows the topic tests share through server.store: users, a group whose new owner is
 * also its first member, topics of each type, votes and numbered replies. open() starts
 * TopicActivity on one of those topics, and the static helpers find, count, read and tap views on
 * the running screens, their menus and popups. station() must run before join(), topic(), vote()
 * and open(), because they read groupId and owner, which only station() sets.
 */
package com.ralvinia.funs.topics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.ServerBase;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.ui.TopicActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A station with its owner, topics of each kind with floors, and the topic screen opened on them. */
public abstract class TopicsBase extends ServerBase {

	/**
	 * Both stay null until station() runs.
	 */
	protected JSONObject owner;
	protected String groupId;

	/**
	 * Returns the row the store inserted, whose "id" the other helpers read, so callers keep it
	 * and pass it as the author of topics and replies.
	 */
	protected JSONObject user(String nickName, String mobile, int gold) throws Exception {
		return server.store.insert("users", new JSONObject().put("nickName", nickName).put("icon", "").put("sex", "1")
				.put("mobile", mobile).put("gold", gold).put("crystal", 0));
	}

	protected void station() throws Exception {
		// The owner starts with 0 gold, so the tipping test can see exactly what the owner
		// receives.
		owner = user("站长", "13900000009", 0);
		groupId = server.store.insert("groups", new JSONObject().put("name", "星河站").put("starId", "1")
				.put("ownerId", owner.getString("id")).put("logo", "").put("banner", "").put("data", "")).getString("id");
		join(owner);
	}

	protected void join(JSONObject user) throws Exception {
		// The member id is the group id and the user id joined by a dash, so each user has one
		// membership id per group.
		server.store.insert("members", new JSONObject().put("id", groupId + "-" + user.getString("id")).put("groupId", groupId)
				.put("userId", user.getString("id")).put("contribution", 0));
	}

	/** A topic of the type (0 情报, 1 话题, 2 vote, 3 event) by the user, with more fields. */
	protected String topic(JSONObject by, int type, String title, String body, Object... more) throws Exception {
		// The type is stored as a string, so 2 becomes "2"; every topic starts undeleted with "0".
		JSONObject t = new JSONObject().put("groupId", groupId).put("userId", by.getString("id")).put("type", type + "")
				.put("title", title).put("body", body).put("createdOn", "2017-06-02 10:00:00").put("deleted", "0");
		// The extra arguments are read as key/value pairs, so ("rewardFloor", "1,5", "startTime",
		// t) makes two puts; an odd count throws at more[i + 1].
		for (int i = 0; i < more.length; i += 2) {
			t.put((String) more[i], more[i + 1]);
		}
		return server.store.insert("topics", t).getString("id");
	}

	protected String vote(String items, String image, String multi, String end) throws Exception {
		// With an empty image the vote is a text vote ("0"); otherwise imageVote is "1". For
		// example, vote("甲,乙", "", "0", end) gives two text items and a single choice.
		return topic(owner, 2, "谁最帅", "", "voteDesc", "选一个", "imageVote", image.isEmpty() ? "0" : "1",
				"multiChoice", multi, "itemDesc", items, "image", image, "usefulTime", end);
	}

	/**
	 * The content follows the floor number, so floor 2 reads "2楼的话"; every reply starts with 0
	 * likes.
	 */
	protected String reply(String topicId, JSONObject by, int floor) throws Exception {
		return server.store.insert("replies", new JSONObject().put("topicId", topicId).put("userId", by.getString("id"))
				.put("content", floor + "楼的话").put("floor", floor).put("location", "成都").put("createdOn", "2017-06-02 11:00:00")
				.put("good", 0)).getString("id");
	}

	/** TopicActivity with the extras that GroupFragment sends for a row. */
	protected TopicActivity open(String topicId, int type, String state) throws Exception {
		// The intent needs a context, so a plain Activity is launched only to serve as the
		// intent's source.
		Intent it = new Intent(Robolectric.setupActivity(Activity.class), TopicActivity.class);
		it.putExtra("group_id", groupId).putExtra("topic_id", topicId).putExtra("topicType", type).putExtra("icon", "")
				.putExtra("name", "站长").putExtra("time", "2017-06-02").putExtra("title", "标题").putExtra("level", "0")
				.putExtra("levelName", "代孵粉").putExtra("totalMoney", "0").putExtra("totalUser", "0")
				.putExtra("created_by", owner.getString("id")).putExtra("state", state);
		// setup() takes the screen through create, start and resume before loaded(a) is called on
		// it.
		TopicActivity a = Robolectric.buildActivity(TopicActivity.class, it).setup().get();
		loaded(a);
		return a;
	}

	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		// getNextStartedActivity removes the intent it returns, so successive calls yield the
		// screens in the order they were started.
		Intent it = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(screen, it).setup().get();
	}

	/** Taps the item of the screen's action-bar menu (FlipShareView) that has this label. */
	protected static void menu(IdeaCodeActivity a, String label) {
		// Opening the menu adds its view to the window, so the newest child of the decor view is
		// taken as the menu. If no item matches the label, find returns null and the click throws.
		a.getIvMenu().performClick();
		ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
		find(decor.getChildAt(decor.getChildCount() - 1), label).performClick();
	}

	/**
	 * This is a depth-first search in child order that returns the first TextView whose text
	 * matches exactly, or null.
	 */
	protected static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The row view of the list, laid out as shown. */
	protected static View row(Activity a, int listId, int row) {
		ListView list = (ListView) a.findViewById(listId);
		// getChildAt counts only attached children, so headers are added and scrolled-away rows
		// are subtracted. For example, with one header and the first visible position at 0, row 0
		// is child 1.
		return list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	protected static int count(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		// -1 means no adapter has been set yet, so waits can tell "not loaded" apart from "empty";
		// the adapter's count includes headers, which are subtracted.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The view of the popup (MyPopwindow) that the screen shows last. */
	protected static View popup(int id) {
		// Reads from whichever popup window the application showed most recently, so call it right
		// after the tap that opens it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}


	/** The topic screen's newest floors. */
	protected static int floors(Activity a) {
		return count(a, R.id.inteligenceList);
	}
}
