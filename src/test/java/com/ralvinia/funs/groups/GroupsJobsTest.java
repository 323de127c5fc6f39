/*
 * Drives each station job through its real screens built with Robolectric. Each test first seeds
 * users, stations, members and topics through the GroupsBase helpers, then opens a screen, clicks
 * its views and checks the list rows, the intents it starts and the rows left in server.store.
 * Screens load over the network, so checks that depend on a reply wait with until or with the
 * two-argument count before they assert. Later reads of the store go through store(...), and
 * membership is checked with member(...).
 */
package com.ralvinia.funs.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.common.image.UpdateImage;
import com.ralvinia.funs.db.User;
import com.ralvinia.funs.ui.CreateGroup2Activity;
import com.ralvinia.funs.ui.GroupActivity;
import com.ralvinia.funs.ui.GroupListActivity;
import com.ralvinia.funs.ui.GroupListSearActivity;
import com.ralvinia.funs.ui.GroupSearActivity;
import com.ralvinia.funs.ui.GroupUsersActivity;
import com.ralvinia.funs.ui.MyGroupListActivity;
import com.ralvinia.funs.ui.TopicActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The station jobs, each through its screens and the stand-in server. */
public class GroupsJobsTest extends GroupsBase {

	@Test
	public void discoverStationsAndJoinOneFromItsRow() throws Exception {
		// 星河站 gets one more member than 晚晴站, because 小粉 joins it. The first assertion on the list
		// expects the station with more members at row 0.
		JSONObject me = loggedIn("13800000001", "pwd");
		JSONObject owner = user("站长");
		String small = station("晚晴站", owner);
		String big = station("星河站", owner);
		join(big, user("小粉"));

		GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
		ListView recommended = (ListView) list.findViewById(R.id.groupList);
		count(recommended, 2);
		assertEquals("星河站", text(recommended, 0, R.id.data));
		// Position 0 of the list's own adapter holds the nested list of the user's stations. It is
		// read from that row's view and starts empty because the user has joined nothing yet.
		ListView mine = (ListView) recommended.getAdapter().getView(0, null, recommended).findViewById(R.id.myGroupList);
		count(mine, 0);

		// Row 1 is 晚晴站, because 星河站 sits at row 0. Joining it should move it from the recommended
		// rows into the nested list, which the store checks below confirm.
		rows(recommended).getView(1, null, recommended).findViewById(R.id.go).performClick();
		count(mine, 1);
		assertEquals("晚晴站", text(mine, 0, R.id.data));
		// With one argument, count returns the current row count instead of waiting for a given
		// one.
		assertEquals(1, count(recommended));
		assertTrue(member(small, me));
		assertFalse(member(big, me));
	}

	@Test
	public void myStationsListTheOnesIJoined() throws Exception {
		JSONObject me = loggedIn("13800000001", "pwd");
		JSONObject owner = user("站长");
		String joined = station("星河站", owner);
		station("晚晴站", owner);
		join(joined, me);

		// Only the station the user joined should be listed. The unjoined 晚晴站 must not appear.
		MyGroupListActivity mine = Robolectric.buildActivity(MyGroupListActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.list);
		count(list, 1);
		assertEquals("星河站", text(list, 0, R.id.data));
		clickRow(list, 0);
		// A tap on the row must start GroupActivity with the station's id in the group_id extra.
		assertEquals(joined, started(mine, GroupActivity.class).getStringExtra("group_id"));
	}

	@Test
	public void searchTheStationsByName() throws Exception {
		JSONObject owner = user("站长");
		station("星河站", owner);
		String second = station("星河二站", owner);
		station("晚晴站", owner);

		GroupListSearActivity search = Robolectric.buildActivity(GroupListSearActivity.class).setup().get();
		((EditText) search.findViewById(R.id.data)).setText("二站");
		search.findViewById(R.id.sear).performClick();
		ListView list = (ListView) search.findViewById(R.id.list);
		// The query 二站 is a substring of 星河二站 only, so the search yields exactly one row.
		count(list, 1);
		assertEquals("星河二站", text(list, 0, R.id.data));
		clickRow(list, 0);
		assertEquals(second, started(search, GroupActivity.class).getStringExtra("group_id"));
	}

	@Test
	public void viewAStationWithItsPinnedTopicAndItsThreeTabs() throws Exception {
		JSONObject owner = user("站长");
		String groupId = station("星河站", owner);
		// The topic types set up here are 0, 1, 1 and 3. The tabs below are checked against them:
		// type 0 is posts, type 1 is talks and type 3 is events.
		JSONObject news = topic(groupId, owner, 0, "演唱会情报", "2017-06-03 10:00:00");
		topic(groupId, owner, 1, "今天聊什么", "2017-06-02 10:00:00");
		// This topic is marked top, with a topOn time. It is expected to be the only row in the
		// pinned list.
		topic(groupId, owner, 1, "站规", "2017-06-01 10:00:00").put("top", "1").put("topOn", "2017-06-01 11:00:00");
		long now = System.currentTimeMillis();
		// The event runs from one second before now until 3,600,000 ms (one hour) after it, so it
		// is live when the screen opens. That is why the intent below carries state "1".
		topic(groupId, owner, 3, "生日应援", "2017-06-04 10:00:00").put("startTime", now - 1000).put("endTime", now + 3600000);

		GroupActivity station = station(groupId);
		// Waiting for the title means the station's header reply has arrived before any view is
		// read.
		until(() -> "星河站".equals(station.getATitle().getText().toString()));
		// Only the owner is a member here, so the fan count is 1.
		assertEquals("1", text(station, R.id.fansNum));
		ListView pinned = (ListView) station.findViewById(R.id.topInvitationList);
		count(pinned, 1);
		assertEquals("站规", text(pinned, 0, R.id.title));

		ListView posts = tab(station, 0);
		// Only the type-0 topic lands in the first tab.
		count(posts, 1);
		assertEquals("演唱会情报", text(posts, 0, R.id.text));
		clickRow(posts, 0);
		Intent open = started(station, TopicActivity.class);
		assertEquals(news.getString("id"), open.getStringExtra("topic_id"));
		assertEquals(0, open.getIntExtra("topicType", -1));

		ListView talks = tab(station, 1);
		// The first talk is dated 06-02 and the pinned 站规 is dated 06-01. Both type-1 topics are
		// listed, newest first.
		count(talks, 2);
		assertEquals("今天聊什么", text(talks, 0, R.id.text));
		ListView events = tab(station, 2);
		count(events, 1);
		assertEquals("生日应援", text(events, 0, R.id.name));
		clickRow(events, 0);
		open = started(station, TopicActivity.class);
		assertEquals(3, open.getIntExtra("topicType", -1));
		// For the live event the extras carry topicType 3 and state "1".
		assertEquals("1", open.getStringExtra("state"));
	}

	@Test
	public void checkInAtAStation() throws Exception {
		JSONObject me = loggedIn("13800000001", "pwd");
		String groupId = station("星河站", user("站长"));
		join(groupId, me);

		GroupActivity station = station(groupId);
		// The button must show 签到 before it is tapped, so the check-in state has loaded.
		until(() -> "签到".equals(text(station, R.id.signIn)));
		station.findViewById(R.id.signInLayout).performClick();
		until(() -> "已签到".equals(text(station, R.id.signIn)));
		assertEquals(1, (int) store(() -> server.store.rows("signs").size()));
		// The member row's key is the group id, a hyphen and the user id. One check-in should
		// leave exactly one sign row and raise the member's contribution to 5.
		assertEquals(5, (long) store(() -> server.store.table("members").get(groupId + "-" + me.getString("id"))
				.getLong("contribution")));
	}

	@Test
	public void quitAStationFromItsMenu() throws Exception {
		JSONObject me = loggedIn("13800000001", "pwd");
		String groupId = station("星河站", user("站长"));
		join(groupId, me);

		GroupActivity station = station(groupId);
		// Two fans are counted: the owner and the joined user.
		until(() -> "2".equals(text(station, R.id.fansNum)));
		station.getIvMenu().performClick();
		// The menu icon opens the menu, and 退群 is found among its items by text.
		menuItem(station, "退群").performClick();
		until(() -> "1".equals(text(station, R.id.fansNum)));
		assertFalse(member(groupId, me));
		// After quitting, the join area addLayout is shown again.
		assertEquals(android.view.View.VISIBLE, station.findViewById(R.id.addLayout).getVisibility());
	}

	@Test
	public void searchTheTopicsOfAStation() throws Exception {
		JSONObject owner = user("站长");
		String groupId = station("星河站", owner);
		JSONObject news = topic(groupId, owner, 0, "演唱会情报", "2017-06-03 10:00:00");
		topic(groupId, owner, 1, "演唱会聊聊", "2017-06-02 10:00:00");
		topic(groupId, owner, 1, "今天聊什么", "2017-06-01 10:00:00");
		// A matching topic on another station is seeded so that the search can be shown to stay
		// within group_id.
		topic(station("晚晴站", owner), owner, 0, "演唱会门票", "2017-06-04 10:00:00");

		Bundle extras = new Bundle();
		extras.putString("group_id", groupId);
		// GroupSearActivity reads the station to search from the group_id extra.
		GroupSearActivity search = Robolectric.buildActivity(GroupSearActivity.class, new Intent().putExtras(extras)).setup().get();
		((EditText) search.findViewById(R.id.data)).setText("演唱会");
		search.findViewById(R.id.sear).performClick();
		ListView list = (ListView) search.findViewById(R.id.list);
		// Two topics of this station contain 演唱会. The 06-03 情报 comes first, and its type-0 badge
		// reads 情报 while the type-1 badge reads 话题.
		count(list, 2);
		assertEquals("演唱会情报", text(list, 0, R.id.title));
		assertEquals("情报", text(list, 0, R.id.topicIcon));
		assertEquals("站长", text(list, 0, R.id.name));
		assertEquals("话题", text(list, 1, R.id.topicIcon));
		clickRow(list, 0);
		assertEquals(news.getString("id"), started(search, TopicActivity.class).getStringExtra("topic_id"));
	}

	@Test
	public void listTheMembersOfAStation() throws Exception {
		JSONObject owner = user("站长");
		String groupId = station("星河站", owner);
		JSONObject manager = user("管理");
		join(groupId, manager);
		// This inserts a managers row with an empty positionId, making 管理 a manager alongside the
		// owner.
		server.store.insert("managers", new JSONObject().put("groupId", groupId).put("positionId", "")
				.put("userId", manager.getString("id")));
		join(groupId, user("小粉"));

		Bundle extras = new Bundle();
		extras.putString("group_id", groupId);
		GroupUsersActivity users = Robolectric.buildActivity(GroupUsersActivity.class, new Intent().putExtras(extras)).setup().get();
		ListView managers = (ListView) users.findViewById(R.id.managerList);
		// The owner is listed with post 站长 and the manager with post 管理员. Both are left out of the
		// member list, so only 小粉 remains there, at Lv.0.
		count(managers, 2);
		assertEquals("站长", text(managers, 0, R.id.data));
		assertEquals("站长", text(managers, 0, R.id.post));
		assertEquals("管理员", text(managers, 1, R.id.post));
		ListView members = (ListView) users.findViewById(R.id.memberList);
		count(members, 1);
		assertEquals("小粉", text(members, 0, R.id.data));
		assertEquals("Lv.0", text(members, 0, R.id.level));
	}

	@Test
	public void createAStationForAStar() throws Exception {
		JSONObject me = loggedIn("13800000001", "pwd");
		me.put("crystal", 150);
		// The server's crystal and the app's User.diamond are both set to 150. Creating a station
		// costs 100, as the button label shows, so both should end at 50.
		User.diamond = 150;
		CreateGroup2Activity create = create(true, null);
		// The cost label appears only once the creation cost has been read from the server.
		until(() -> "发布(消耗100福袋)".equals(text(create, R.id.create)));

		star(create, "2", "苏晚晴");
		assertEquals("苏晚晴", text(create, R.id.starName));
		pick(create, R.id.icon);
		// The two picks fill the icon and the background image. Both uploads are later counted as
		// two rows in images.
		pick(create, R.id.bgImageView);
		((EditText) create.findViewById(R.id.data)).setText("晚晴站");
		create.findViewById(R.id.create).performClick();

		until(create::isFinishing);
		// The screen finishes with result code 1024.
		assertEquals(1024, shadowOf(create).getResultCode());
		JSONObject group = store(() -> server.store.rows("groups").get(0));
		assertEquals("晚晴站", group.getString("name"));
		assertEquals("2", group.getString("starId"));
		assertEquals(me.getString("id"), group.getString("ownerId"));
		assertTrue(group.getString("logo").startsWith(UpdateImage.UpdateImageUrlHead));
		assertEquals(2, (int) store(() -> server.store.rows("images").size()));
		assertEquals(50, me.getInt("crystal"));
		assertEquals(50, User.diamond);
		// The creator becomes owner and member of the new station. Its logo carries the
		// UpdateImage.UpdateImageUrlHead prefix.
		assertTrue(member(group.getString("id"), me));
	}

	@Test
	public void editAStationIOwn() throws Exception {
		JSONObject me = loggedIn("13800000001", "pwd");
		String groupId = station("星河站", me);

		// Passing false with a group id opens the same screen in edit mode. The test waits until
		// the current name has loaded before typing the new one.
		CreateGroup2Activity edit = create(false, groupId);
		until(() -> "星河站".equals(text(edit, R.id.data)));
		((EditText) edit.findViewById(R.id.data)).setText("星河后援站");
		edit.findViewById(R.id.create).performClick();
		until(edit::isFinishing);
		assertEquals("星河后援站", store(() -> server.store.table("groups").get(groupId).getString("name")));
	}
}
