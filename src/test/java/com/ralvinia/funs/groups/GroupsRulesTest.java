/*
 * Checks the rules and failure paths the station screens rest on. These include a login before
 * joining, one check-in a day, the diamond check on creation, paging past the end, and replies
 * that fail or cannot be read. Several tests swap a route with server.route so that it throws,
 * returns an empty JSONObject or returns FunsServer.fail. Where a route throws or fails, the test
 * often records each pageNum it is asked for. It then asserts which pages were requested, which
 * toast was shown, whether a spinner stopped and what the store holds.
 */
package com.ralvinia.funs.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.db.User;
import com.ralvinia.funs.fragment.GroupFragment;
import com.ralvinia.funs.ui.CreateGroup2Activity;
import com.ralvinia.funs.ui.GroupActivity;
import com.ralvinia.funs.ui.GroupListActivity;
import com.ralvinia.funs.ui.LoginActivity;
import com.ralvinia.funs.ui.MyGroupListActivity;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseFooterView;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseHeaderView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.FunsServer;

/** The rules that the station jobs rest on. */
public class GroupsRulesTest extends GroupsBase {

	@Test
	public void joiningNeedsALogin() throws Exception {
		JSONObject owner = user("站长");
		String groupId = station("星河站", owner);

		GroupActivity station = station(groupId);
		// Without a login, tapping the join area must open LoginActivity instead of joining.
		until(() -> station.findViewById(R.id.addLayout).isShown());
		station.findViewById(R.id.addLayout).performClick();
		started(station, LoginActivity.class);

		GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
		ListView recommended = (ListView) list.findViewById(R.id.groupList);
		count(recommended, 1);
		rows(recommended).getView(0, null, recommended).findViewById(R.id.go).performClick();
		toast("请先登录");
		assertEquals(1, count(recommended));
		// The one members row is the owner's. The refused join added nothing.
		assertEquals(1, (int) store(() -> server.store.rows("members").size()));

		// logged in after the screen opened: his own stations were never loaded
		loggedIn("13800000001", "pwd");
		rows(recommended).getView(0, null, recommended).findViewById(R.id.go).performClick();
		toast("加入成功");
		// Once logged in, the join succeeds on the open screen. The nested list gains the station
		// and the recommended list empties.
		count((ListView) recommended.getAdapter().getView(0, null, recommended).findViewById(R.id.myGroupList), 1);
		assertEquals(0, count(recommended));
	}

	@Test
	public void aStationTakesOneCheckInADay() throws Exception {
		JSONObject me = loggedIn("13800000001", "pwd");
		String groupId = station("星河站", user("站长"));
		join(groupId, me);
		GroupActivity first = station(groupId);
		GroupActivity second = station(groupId);
		// Both screens load before any check-in, so both show 签到 and the server is the only place
		// left to catch the second check-in.
		until(() -> "签到".equals(text(first, R.id.signIn)) && "签到".equals(text(second, R.id.signIn)));

		first.findViewById(R.id.signInLayout).performClick();
		until(() -> "已签到".equals(text(first, R.id.signIn)));
		second.findViewById(R.id.signInLayout).performClick();
		toast("今日已签到");
		// The second screen is refused with 今日已签到 and keeps 签到. The store still has one sign row
		// and a contribution of 5, not 10.
		assertEquals("签到", text(second, R.id.signIn));
		assertEquals(1, (int) store(() -> server.store.rows("signs").size()));
		assertEquals(5, (long) store(() -> server.store.table("members").get(groupId + "-" + me.getString("id"))
				.getLong("contribution")));
		GroupActivity again = station(groupId);
		// A screen opened afterwards reads the check-in back from the server.
		until(() -> "已签到".equals(text(again, R.id.signIn)));
	}

	@Test
	public void tooFewDiamondsCreateNoStation() throws Exception {
		JSONObject me = loggedIn("13800000001", "pwd");
		me.put("crystal", 60);
		User.diamond = 60;
		CreateGroup2Activity create = create(true, null);
		until(() -> "发布(消耗100福袋)".equals(text(create, R.id.create)));
		star(create, "1", "林星河");
		pick(create, R.id.icon);
		pick(create, R.id.bgImageView);
		((EditText) create.findViewById(R.id.data)).setText("星河站");
		create.findViewById(R.id.create).performClick();
		// With 60 diamonds against a cost of 100, the app refuses before uploading, so no image
		// rows exist.
		settle();
		assertTrue(store(() -> server.store.rows("images").isEmpty()));

		// with the app's count of diamonds out of date, the server refuses
		User.diamond = 100;
		create.findViewById(R.id.create).performClick();
		toast("福袋不足");
		assertFalse(create.isFinishing());
		assertTrue(store(() -> server.store.rows("groups").isEmpty()));
		assertEquals(60, me.getInt("crystal"));
		// After the refusal the server crystal stays at 60 and User.diamond keeps the 100 set
		// above.
		assertEquals(100, User.diamond);
	}

	@Test
	public void pagingPastTheEndOfTheRecommendedStations() throws Exception {
		JSONObject owner = user("站长");
		for (int i = 1; i <= 12; i++) {
			station("站" + i, owner);
		}
		GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
		ListView recommended = (ListView) list.findViewById(R.id.groupList);
		// The first page holds 10 of the 12 stations. The footer load adds the last 2, and a third
		// load only shows no_more.
		count(recommended, 10);
		BaseFooterView footer = (BaseFooterView) list.findViewById(R.id.footer);
		list.onLoad(footer);
		count(recommended, 12);
		list.onLoad(footer);
		toast(list.getString(R.string.no_more));
		assertEquals(12, count(recommended));
	}

	@Test
	public void aFailedLoadOfTheStationListsStopsItsSpinnerAndKeepsItsPage() throws Exception {
		JSONObject me = loggedIn("13800000001", "pwd");
		JSONObject owner = user("站长");
		String mine = station("我的站", owner);
		join(mine, me);
		for (int i = 1; i <= 10; i++) {
			station("站" + i, owner);
		}
		MyGroupListActivity my = Robolectric.buildActivity(MyGroupListActivity.class).setup().get();
		ListView myList = (ListView) my.findViewById(R.id.list);
		count(myList, 1);
		BaseHeaderView myHeader = (BaseHeaderView) my.findViewById(R.id.header);
		// he has left his station meanwhile
		store(() -> server.store.table("members").remove(mine + "-" + me.getString("id")));
		// The station was removed from the store, so this refresh no longer returns it.
		pull(myList, 500);
		count(myList, -1);

		GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
		ListView recommended = (ListView) list.findViewById(R.id.groupList);
		count(recommended, 10);
		List<String> pages = new ArrayList<String>();
		server.route("/api/groups/getRecomGroups", p -> {
			pages.add(p.get("pageNum"));
			throw new Exception("down");
		});
		server.route("/api/groups/getSelfGroups", p -> {
			throw new Exception("down");
		});
		pull(myList, 500);
		loaded(my);
		// After the failed refresh, the header spinner must have stopped.
		assertFalse(myHeader.isRefreshing());

		BaseFooterView footer = (BaseFooterView) list.findViewById(R.id.footer);
		list.onLoad(footer);
		loaded(list);
		list.onLoad(footer);
		loaded(list);
		pull(recommended, 500);
		loaded(list);
		// Each failed footer load asks for page 2 again, because a failure does not advance the
		// page. The pull asks for page 1. The list still keeps its 10 rows.
		assertEquals(Arrays.asList("2", "2", "1"), pages);
		assertFalse(((BaseHeaderView) list.findViewById(R.id.header)).isRefreshing());
		assertEquals(10, count(recommended));
	}

	@Test
	public void aStationTabThatFailsKeepsItsPageAndAnswersAfterLeavingAreDropped() throws Exception {
		JSONObject owner = user("站长");
		String groupId = station("星河站", owner);
		topic(groupId, owner, 0, "情报一", "2017-06-02 10:00:00");
		ActivityController<GroupActivity> opened = opened(groupId);
		GroupActivity station = opened.get();
		count(tab(station, 0), 1);
		GroupFragment tab = (GroupFragment) station.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager_invitation_list + ":0");
		List<String> pages = new ArrayList<String>();
		server.route("/api/groups/getMainPageTopic", p -> {
			pages.add(p.get("pageNum"));
			throw new Exception("down");
		});
		// After page 1 loaded with its one topic, both failing load-mores ask for page 2.
		tab.onLoadMore();
		loaded(station);
		tab.onLoadMore();
		loaded(station);
		assertEquals(Arrays.asList("2", "2"), pages);

		// the next page and a refresh come back after he has left the station
		server.route("/api/groups/getMainPageTopic", p -> FunsServer.fail(2010, "没有更多了"));
		// server.store's monitor is held while the load-more and the refresh are sent and the
		// screen is destroyed. The replies are therefore expected only after it is gone. settle()
		// then lets them arrive, and the test passes if nothing fails.
		synchronized (server.store) {
			tab.onLoadMore();
			station.onRefresh();
			station.finish();
			opened.pause().stop().destroy();
		}
		settle();
	}

	@Test
	public void aFooterLoadOnAStationTabWhoseFirstPageFailedAsksForTheFirstPage() throws Exception {
		String groupId = station("星河站", user("站长"));
		List<String> pages = new ArrayList<String>();
		server.route("/api/groups/getMainPageTopic", p -> {
			pages.add(p.get("pageNum"));
			throw new Exception("down");
		});
		GroupActivity station = station(groupId);
		tab(station, 0);
		loaded(station);
		((GroupFragment) station.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager_invitation_list + ":0")).onLoadMore();
		loaded(station);
		// The first page failed. The load-more must then ask for page 1 again, not page 2.
		assertEquals(Arrays.asList("1", "1"), pages);
	}

	@Test
	public void aReplyThatCannotBeReadShowsTheErrorOnTheStationLists() throws Exception {
		loggedIn("13800000001", "pwd");
		JSONObject owner = user("站长");
		String groupId = station("星河站", owner);
		GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
		ListView recommended = (ListView) list.findViewById(R.id.groupList);
		count(recommended, 1);
		// An empty JSONObject as the join reply must show error_group_join.
		server.route("/api/groups/join", p -> new JSONObject());
		rows(recommended).getView(0, null, recommended).findViewById(R.id.go).performClick();
		toast(list.getString(R.string.error_group_join));
		server.route("/api/groups/getRecomGroups", p -> new JSONObject());
		server.route("/api/groups/getSelfGroups", p -> new JSONObject());
		list.onRefresh((BaseHeaderView) list.findViewById(R.id.header));
		loaded(list);
		// Empty replies to both list routes show error_get_group, both on refresh and on a fresh
		// MyGroupListActivity.
		toast(list.getString(R.string.error_get_group));
		MyGroupListActivity my = Robolectric.buildActivity(MyGroupListActivity.class).setup().get();
		loaded(my);
		assertEquals(list.getString(R.string.error_get_group), ShadowToast.getTextOfLatestToast());

		// a topic whose author the reply leaves out
		server.route("/api/groups/getMainPageTopic", p -> FunsServer.ok(new JSONObject()
				.put("userInfoList", new JSONArray()).put("userLevelList", new JSONArray()).put("topicMoneyList", new JSONObject())
				.put("topicList", new JSONArray().put(new JSONObject().put("topic_id", "1").put("created_on", "2017-06-02 10:00:00")
						.put("type", "0").put("short_cut", "").put("title", "情报").put("good_count", "0").put("reply_count", "0")
						.put("owner", "9")))));
		// The reply lists a topic whose owner, 9, has no entry in userInfoList. The station screen
		// then shows error_get_group_one.
		GroupActivity station = station(groupId);
		toast(station.getString(R.string.error_get_group_one));
		loaded(station);
	}

	@Test
	public void aReplyThatCannotBeReadShowsTheErrorWhenCreatingOrEditingAStation() throws Exception {
		JSONObject me = loggedIn("13800000001", "pwd");
		me.put("crystal", 1000);
		User.diamond = 1000;
		String groupId = station("星河站", me);
		// An empty reply for the creation cost shows error_get_group_head.
		server.route("/api/groups/getUserCreateGroupCrystal", p -> new JSONObject());
		CreateGroup2Activity create = create(true, null);
		loaded(create);
		assertEquals(create.getString(R.string.error_get_group_head), ShadowToast.getTextOfLatestToast());
		star(create, "1", "林星河");
		pick(create, R.id.icon);
		pick(create, R.id.bgImageView);
		((EditText) create.findViewById(R.id.data)).setText("晚晴站");
		// With 1000 diamonds the local check passes. The empty addGroups reply then shows
		// error_group_exit and the screen stays open.
		server.route("/api/groups/addGroups", p -> new JSONObject());
		create.findViewById(R.id.create).performClick();
		toast(create.getString(R.string.error_group_exit));
		loaded(create);
		assertFalse(create.isFinishing());

		// from a star's page, the star fixed
		server.route("/api/star/getStarImages", p -> new JSONObject());
		Bundle extras = new Bundle();
		extras.putBoolean("bCreate", true);
		extras.putString("starId", "1");
		// bCreate with a fixed starId loads that star's images. An empty reply there shows
		// error_get_group.
		CreateGroup2Activity forStar = Robolectric.buildActivity(CreateGroup2Activity.class, new Intent().putExtras(extras)).setup().get();
		toast(forStar.getString(R.string.error_get_group));
		loaded(forStar);

		CreateGroup2Activity edit = create(false, groupId);
		loaded(edit);
		// In edit mode, an empty editGroups reply shows error_group_exit and keeps the screen
		// open. An empty getGroupHeader reply shows error_get_group_head.
		server.route("/api/groups/editGroups", p -> new JSONObject());
		edit.findViewById(R.id.create).performClick();
		loaded(edit);
		assertEquals(edit.getString(R.string.error_group_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		server.route("/api/groups/getGroupHeader", p -> new JSONObject());
		CreateGroup2Activity unread = create(false, groupId);
		loaded(unread);
		assertEquals(edit.getString(R.string.error_get_group_head), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLoadOfMoreStationsWhoseFirstPageFailedAsksForTheFirstPage() throws Exception {
		List<String> pages = new ArrayList<String>();
		server.route("/api/groups/getRecomGroups", p -> {
			pages.add(p.get("pageNum"));
			throw new Exception("down");
		});
		GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
		loaded(list);
		list.onLoad((BaseFooterView) list.findViewById(R.id.footer));
		loaded(list);
		// The first page failed, so a load of more stations asks for page 1 again.
		assertEquals(Arrays.asList("1", "1"), pages);
	}
}
