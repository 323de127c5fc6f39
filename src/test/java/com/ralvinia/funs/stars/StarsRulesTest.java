package com.ralvinia.funs.stars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.ui.ActivitiesActivity;
import com.ralvinia.funs.ui.CreateGroup2Activity;
import com.ralvinia.funs.ui.MyFloorActivity;
import com.ralvinia.funs.ui.Ranking2Activity;
import com.ralvinia.funs.ui.StarListActivity;
import com.ralvinia.funs.ui.TopicFloorStatisticsActivity;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseFooterView;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseHeaderView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The rules the star and event jobs rest on. */
public class StarsRulesTest extends StarsBase {

	private static Ranking2Activity ranking(String type) {
		return Robolectric.buildActivity(Ranking2Activity.class, new Intent().putExtra("type", type)).setup().get();
	}

	@Test
	public void aRankingOrdersTheRegionsStarsByTheChosenIndex() throws Exception {
		Ranking2Activity baidu = ranking("1");
		assertEquals("百度指数", baidu.getATitle().getText().toString());
		ListView mainland = page(baidu, R.id.rankingList, 1, R.id.list);
		rows(mainland, 7);
		String[] names = { "苏晚晴", "林星河", "周一诺", "陈子墨", "江雨桐", "许安然", "何思远" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(mainland, i, R.id.name));
		}
		assertEquals("90210", text(mainland, 0, R.id.num));
		assertEquals(View.VISIBLE, mainland.getAdapter().getView(0, null, mainland).findViewById(R.id.rank).getVisibility());
		assertEquals("4", text(mainland, 3, R.id.rankText));
	}

	@Test
	public void aRegionWithNoStarsShowsAnEmptyRanking() throws Exception {
		JSONArray stars = server.store.data.getJSONArray("stars");
		for (int i = stars.length() - 1; i >= 0; i--) {
			if ("3".equals(stars.getJSONObject(i).getString("area"))) {
				stars.remove(i);
			}
		}
		Ranking2Activity weibo = ranking("0");
		((android.support.v4.view.ViewPager) weibo.findViewById(R.id.rankingList)).setCurrentItem(3);
		ListView korea = page(weibo, R.id.rankingList, 3, R.id.list);
		rows(korea, 0);
		toast(weibo.getString(R.string.no_more));
	}

	@Test
	public void aPickedStarReturnsToTheStationBeingCreated() throws Exception {
		loggedIn("13800000001", "pwd");
		CreateGroup2Activity create = Robolectric.buildActivity(CreateGroup2Activity.class,
				new Intent().putExtra("bCreate", true).putExtra("canSelectStar", true)).setup().get();
		create.findViewById(R.id.star).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
		assertEquals(StarListActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(1009, pick.requestCode);

		StarListActivity stars = Robolectric.buildActivity(StarListActivity.class, pick.intent).setup().get();
		GridView grid = page(stars, R.id.starPager, 0, R.id.starList);
		rows(grid, 10);
		clickRow(grid, 1);
		assertTrue(stars.isFinishing());
		assertEquals(1010, shadowOf(stars).getResultCode());
		assertEquals("2", shadowOf(stars).getResultIntent().getStringExtra("starId"));

		shadowOf(create).receiveResult(pick.intent, shadowOf(stars).getResultCode(), shadowOf(stars).getResultIntent());
		assertEquals("苏晚晴", ((TextView) create.findViewById(R.id.starName)).getText().toString());
	}

	@Test
	public void anEventWhosePrizeFloorsNobodyReachedShowsThemAllUnwon() throws Exception {
		JSONObject me = loggedIn("13800000001", "pwd");
		String groupId = station("1", "星河站", me);
		String eventId = event(groupId, me, "百层大楼", "10,100");
		reply(eventId, user("小粉", "13700000001"), 1);

		TopicFloorStatisticsActivity floors = Robolectric.buildActivity(TopicFloorStatisticsActivity.class,
				new Intent().putExtra("group_id", groupId).putExtra("topic_id", eventId)).setup().get();
		ListView list = (ListView) floors.findViewById(R.id.list);
		rows(list, 2);
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(View.VISIBLE, row.findViewById(R.id.notFond).getVisibility());
			assertEquals(View.GONE, row.findViewById(R.id.info).getVisibility());
			assertEquals("神秘人物", text(list, i, R.id.data));
		}
		assertEquals("100楼", text(list, 1, R.id.floor));
	}

	@Test
	public void myEventsLoadMoreBeforeAnyPageAndAFailedPullStopsSpinning() throws Exception {
		JSONObject me = loggedIn("13800000001", "pwd");
		event(station("1", "星河站", me), me, "盖楼抽奖", "5");
		offline();
		MyFloorActivity mine = Robolectric.buildActivity(MyFloorActivity.class).setup().get();
		loaded(mine);
		BaseFooterView footer = (BaseFooterView) mine.findViewById(R.id.footer);
		pull(footer);
		loaded(mine);
		assertFalse(footer.isLoading());
		online();
		pull(footer);
		rows((ListView) mine.findViewById(R.id.list), 1);
		assertFalse(footer.isLoading());
	}

	private ActivitiesActivity events(String groupId) {
		app().getSharedPreferences("innerCode", Context.MODE_PRIVATE).edit().putString("activityGroupId", groupId).commit();
		return Robolectric.buildActivity(ActivitiesActivity.class).setup().get();
	}

	@Test
	public void officialEventsPageOnAfterFailedPullsWithoutSkippingOrRepeatingAPage() throws Exception {
		JSONObject owner = user("官方", "13900000001");
		String groupId = station("1", "官方站", owner);
		for (int i = 0; i < 21; i++) {
			event(groupId, owner, "活动" + i, "5");
		}
		offline();
		ActivitiesActivity events = events(groupId);
		loaded(events);
		ListView list = (ListView) events.findViewById(R.id.activity_list);
		ViewGroup pulls = (ViewGroup) events.findViewById(R.id.pull_down_ac);
		BaseHeaderView header = (BaseHeaderView) pulls.getChildAt(0);
		BaseFooterView footer = (BaseFooterView) pulls.getChildAt(1);
		for (int shown : new int[] { 10, 20 }) {
			pull(footer);
			loaded(events);
			assertFalse(footer.isLoading());
			online();
			pull(footer);
			rows(list, shown);
			offline();
		}
		pull(header);
		loaded(events);
		assertFalse(header.isRefreshing());
		online();
		pull(footer);
		loaded(events);
		assertEquals(20, rows(list));
	}

	@Test
	public void aRefreshThatFindsNoEventsEmptiesTheList() throws Exception {
		JSONObject owner = user("官方", "13900000001");
		String groupId = station("1", "官方站", owner);
		String eventId = event(groupId, owner, "夏日盖楼", "5");
		ActivitiesActivity events = events(groupId);
		ListView list = (ListView) events.findViewById(R.id.activity_list);
		rows(list, 1);
		store(() -> server.store.table("topics").get(eventId).put("deleted", "1"));
		pull(((ViewGroup) events.findViewById(R.id.pull_down_ac)).getChildAt(0));
		rows(list, 0);
	}
}
