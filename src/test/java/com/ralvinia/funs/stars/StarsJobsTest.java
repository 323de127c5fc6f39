/*
 * Follows the event, tools, ranking, star list and star page jobs from screen to screen, checking
 * the rows each screen shows and the extras of the intent it starts. Each test seeds the server
 * store with the StarsBase helpers (user, station, join, event, reply) before building its first
 * screen, because setup() already sends the first requests. Star names, ids and index numbers come
 * from the server's data file. next(...) checks which screen was started and builds it from that
 * intent, so one click leads into the following screen.
 */
package com.ralvinia.funs.stars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.ui.ActivitiesActivity;
import com.ralvinia.funs.ui.MyFloorActivity;
import com.ralvinia.funs.ui.Ranking2Activity;
import com.ralvinia.funs.ui.RankingActivity;
import com.ralvinia.funs.ui.StarActivity;
import com.ralvinia.funs.ui.StarGroupListActivity;
import com.ralvinia.funs.ui.StarListActivity;
import com.ralvinia.funs.ui.ToolsActivity;
import com.ralvinia.funs.ui.TopicActivity;
import com.ralvinia.funs.ui.TopicFloorStatisticsActivity;
import com.ralvinia.funs.ui.TopicStatisticsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The event, star and ranking jobs, each through its screens and the stand-in server. */
public class StarsJobsTest extends StarsBase {

	/**
	 * The events screen reads its group id from the innerCode preferences, so the id is written
	 * with commit() before the screen is built. An event posted by someone other than the station
	 * owner is still listed.
	 */
	@Test
	public void officialEventsOpenAsEventTopics() throws Exception {
		String groupId = station("1", "官方站", user("官方", "13900000001"));
		String eventId = event(groupId, user("官方2", "13900000002"), "夏日盖楼", "5");
		app().getSharedPreferences("innerCode", Context.MODE_PRIVATE).edit().putString("activityGroupId", groupId).commit();

		ActivitiesActivity events = Robolectric.buildActivity(ActivitiesActivity.class).setup().get();
		ListView list = (ListView) events.findViewById(R.id.activity_list);
		rows(list, 1);
		assertEquals("夏日盖楼", text(list, 0, R.id.activity_tv1));
		clickRow(list, 0);
		Intent it = shadowOf(events).getNextStartedActivity();
		assertEquals(TopicActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(eventId, it.getStringExtra("topic_id"));
		// 3 is the type event() gives every event, and it is passed on so the topic screen opens
		// as an event.
		assertEquals(3, it.getIntExtra("topicType", 0));
	}

	@Test
	public void toolsListMyEventsWhoseStatisticsShowTheWinnersOfThePrizeFloors() throws Exception {
		JSONObject me = loggedIn("13800000001", "pwd");
		String groupId = station("1", "星河站", me);
		JSONObject fan = user("小粉", "13700000001");
		String eventId = event(groupId, me, "盖楼抽奖", "2,5");
		reply(eventId, me, 1);
		reply(eventId, fan, 2);
		reply(eventId, fan, 3);

		ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
		// Position 1 of the tools grid is the entry that opens my events.
		clickRow((GridView) tools.findViewById(R.id.toolsList), 1);
		MyFloorActivity mine = next(tools, MyFloorActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.list);
		rows(list, 1);
		assertEquals("盖楼抽奖", text(list, 0, R.id.name));
		assertEquals("参与人数：2", text(list, 0, R.id.data));
		assertEquals("盖楼层数：3", text(list, 0, R.id.floor));

		list.getAdapter().getView(0, null, list).findViewById(R.id.go).performClick();
		TopicStatisticsActivity statistics = next(mine, TopicStatisticsActivity.class);
		statistics.findViewById(R.id.floorLayout).performClick();
		TopicFloorStatisticsActivity floors = next(statistics, TopicFloorStatisticsActivity.class);
		ListView won = (ListView) floors.findViewById(R.id.list);
		rows(won, 2);
		assertEquals("2楼", text(won, 0, R.id.floor));
		assertEquals("小粉", text(won, 0, R.id.data));
		assertEquals("13700000001", text(won, 0, R.id.phone));
		assertEquals("真名小粉", text(won, 0, R.id.name));
		assertEquals("5楼", text(won, 1, R.id.floor));
		assertEquals("神秘人物", text(won, 1, R.id.data));
	}

	/**
	 * Page 1 of the overview pager lists one row per index with its top three. The first row leads
	 * to the 微指数 ranking, whose list fills 10 rows led by 林星河 at 95120.
	 */
	@Test
	public void theOverviewShowsEachIndexsTopThreeAndOpensItsRanking() throws Exception {
		RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
		ListView list = page(ranking, R.id.rankingList, 1, R.id.list);
		rows(list, 2);
		assertEquals("林星河", text(list, 0, R.id.name1));
		assertEquals("梁嘉欣", text(list, 0, R.id.name2));
		assertEquals("苏晚晴", text(list, 0, R.id.name3));
		assertEquals("苏晚晴", text(list, 1, R.id.name1));

		clickRow(list, 0);
		Ranking2Activity weibo = next(ranking, Ranking2Activity.class);
		assertEquals("微指数", weibo.getATitle().getText().toString());
		ListView all = page(weibo, R.id.rankingList, 0, R.id.list);
		rows(all, 10);
		assertEquals("林星河", text(all, 0, R.id.name));
		assertEquals("95120", text(all, 0, R.id.num));
		// The fourth row reads 4, so the rank shown is the position plus one. Clicking the first
		// row passes that star's id, 1.
		assertEquals("4", text(all, 3, R.id.rankText));
		clickRow(all, 0);
		assertEquals("1", shadowOf(weibo).getNextStartedActivity().getStringExtra("starId"));
	}

	@Test
	public void theRankingDrawerShowsTheStarsOfMyStations() throws Exception {
		JSONObject me = loggedIn("13800000001", "pwd");
		station("8", "嘉欣站", me);
		join(station("2", "晚晴站", user("站长", "13900000001")), me);
		station("1", "别人的站", user("站长2", "13900000002"));

		Ranking2Activity baidu = Robolectric.buildActivity(Ranking2Activity.class,
				new Intent().putExtra("type", "1")).setup().get();
		assertEquals(View.VISIBLE, baidu.findViewById(R.id.drawer4).getVisibility());
		ListView mine = (ListView) baidu.findViewById(R.id.myList);
		rows(mine, 2);
		assertEquals("苏晚晴", text(mine, 0, R.id.name));
		assertEquals("排名：3", text(mine, 1, R.id.rank));
		assertEquals("77610", text(mine, 1, R.id.num));
		clickRow(mine, 1);
		assertEquals("8", next(baidu, StarActivity.class).getIntent().getStringExtra("starId"));
	}

	/**
	 * With selectStar false, a star click opens the star's page instead of returning a pick. The
	 * grid's third entry, position 2, is star 8.
	 */
	@Test
	public void theStarListShowsTheMostPopularFirstAndOpensAStar() throws Exception {
		StarListActivity stars = Robolectric.buildActivity(StarListActivity.class,
				new Intent().putExtra("selectStar", false)).setup().get();
		GridView grid = page(stars, R.id.starPager, 0, R.id.starList);
		rows(grid, 10);
		assertEquals("林星河", text(grid, 0, R.id.name));
		assertEquals("98200", text(grid, 0, R.id.num));
		clickRow(grid, 2);
		Intent it = shadowOf(stars).getNextStartedActivity();
		assertEquals(StarActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("8", it.getStringExtra("starId"));
	}

	/**
	 * The big station has two members (its owner and a fan) and the small one only its owner, so
	 * the big one takes the first slot. The third slot is hidden because the star has only two
	 * stations. The one topic sits at row 1 of the list.
	 */
	@Test
	public void aStarsPageShowsItsStationsAndTopicsAndItsMoreStationsCanBeJoined() throws Exception {
		JSONObject me = loggedIn("13800000001", "pwd");
		JSONObject owner = user("站长", "13900000001");
		String big = station("1", "星河大站", owner);
		join(big, user("粉丝", "13900000002"));
		String small = station("1", "星河小站", user("站长2", "13900000003"));
		server.store.insert("topics", new JSONObject().put("groupId", small).put("userId", owner.getString("id"))
				.put("type", 1).put("title", "新歌好听").put("body", "<p>循环一整天</p>").put("createdOn", "2017-06-03 09:00:00"));

		StarActivity star = Robolectric.buildActivity(StarActivity.class,
				new Intent().putExtra("starId", "1").putExtra("from", "StarListActivity")).setup().get();
		until(() -> "林星河".equals(((TextView) star.findViewById(R.id.name)).getText().toString()));
		assertEquals("（2）", ((TextView) star.findViewById(R.id.groupNum)).getText().toString());
		assertEquals("星河大站", ((TextView) star.findViewById(R.id.groupIcon1).findViewById(R.id.group_name)).getText().toString());
		assertEquals(View.GONE, star.findViewById(R.id.groupIcon3).getVisibility());
		ListView topics = (ListView) star.findViewById(R.id.list);
		until(() -> rows(topics) == 2);
		assertEquals("新歌好听", text(topics, 1, R.id.text));

		star.findViewById(R.id.more).performClick();
		StarGroupListActivity stations = next(star, StarGroupListActivity.class);
		ListView list = (ListView) stations.findViewById(R.id.list);
		rows(list, 2);
		assertEquals("星河大站", text(list, 0, R.id.data));
		assertEquals("2", text(list, 0, R.id.count));
		// Joining from row 1 turns its button to 已加入 and adds a members key in the groupId-userId
		// form that join() uses.
		list.getAdapter().getView(1, null, list).findViewById(R.id.go).performClick();
		until(() -> "已加入".equals(text(list, 1, R.id.go)));
		assertTrue(store(() -> server.store.table("members").containsKey(small + "-" + me.getString("id"))));
	}
}
