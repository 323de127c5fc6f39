/*
 * Checks the edge rules of the ranking, star list, star page, station creation and event screens:
 * ordering by index and region, empty and short answers, picking a star for a result, unreached
 * prize floors, and how pulls end when answers fail. server.route replaces one path's answer with
 * a fixed object, an object lacking the fields read, a thrown exception (shown as 服务器错误(500)), or
 * a latch-held answer. offline() and online() cut and restore every request. Most tests wait for a
 * header or footer to stop spinning.
 */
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
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.ui.ActivitiesActivity;
import com.ralvinia.funs.ui.CreateGroup2Activity;
import com.ralvinia.funs.ui.MyFloorActivity;
import com.ralvinia.funs.ui.Ranking2Activity;
import com.ralvinia.funs.ui.RankingActivity;
import com.ralvinia.funs.ui.StarActivity;
import com.ralvinia.funs.ui.StarListActivity;
import com.ralvinia.funs.ui.TopicFloorStatisticsActivity;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseFooterView;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseHeaderView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The rules the star and event jobs rest on. */
public class StarsRulesTest extends StarsBase {

	/**
	 * Type "1" opens the baidu index ranking, titled 百度指数, and "0" opens the weibo one.
	 */
	private static Ranking2Activity ranking(String type) {
		return Robolectric.buildActivity(Ranking2Activity.class, new Intent().putExtra("type", type)).setup().get();
	}

	/**
	 * Page 1 of the pager holds one region's 7 stars ordered by the baidu index, with the leader
	 * at 90210. The top row shows its rank view, while the fourth row shows its rank as the text
	 * 4.
	 */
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

	/**
	 * Removes the stars of area 3 from the data file, walking backwards so that each removal
	 * leaves the indexes still to visit in place.
	 */
	@Test
	public void aRegionWithNoStarsShowsAnEmptyRanking() throws Exception {
		JSONArray stars = server.store.data.getJSONArray("stars");
		for (int i = stars.length() - 1; i >= 0; i--) {
			if ("3".equals(stars.getJSONObject(i).getString("area"))) {
				stars.remove(i);
			}
		}
		// The pager is moved to page 3 so that page's fragment gets created. Its list then stays
		// at 0 rows and the no_more toast appears.
		Ranking2Activity weibo = ranking("0");
		((android.support.v4.view.ViewPager) weibo.findViewById(R.id.rankingList)).setCurrentItem(3);
		ListView korea = page(weibo, R.id.rankingList, 3, R.id.list);
		rows(korea, 0);
		toast(weibo.getString(R.string.no_more));
	}

	/**
	 * canSelectStar makes the star field a pick. The star list opens for a result with request
	 * code 1009, and a grid click finishes it with result code 1010 and the picked star's id.
	 */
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

		// receiveResult matches on the intent that was started, so the picked star 2 comes back as
		// the name 苏晚晴.
		shadowOf(create).receiveResult(pick.intent, shadowOf(stars).getResultCode(), shadowOf(stars).getResultIntent());
		assertEquals("苏晚晴", ((TextView) create.findViewById(R.id.starName)).getText().toString());
	}

	/**
	 * Prize floors 10 and 100 are set against a single built floor, so neither is reached and both
	 * rows show notFond, hide info and name 神秘人物. A pull of 300 on the header starts a refresh,
	 * and once it ends the list again has exactly 2 rows.
	 */
	@Test
	public void anEventWhosePrizeFloorsNobodyReachedShowsThemAllUnwonAndAPullReloadsThem() throws Exception {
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
		BaseHeaderView header = (BaseHeaderView) floors.findViewById(R.id.header);
		pull(header, 300);
		assertTrue(header.isRefreshing());
		until(() -> !header.isRefreshing());
		rows(list, 2);
	}

	/** A board of two stars, drawn into the row of a full board, hides its empty third place. */
	@Test
	public void aShortBoardHidesItsEmptyPlace() throws Exception {
		// Fetches the server's own top3 answer once, drops baidu's third star, and serves that
		// changed copy from then on.
		JSONObject top3 = new JSONObject(HttpUtil.pustRequest("https://user.starboard.example/cav/index/top3",
				new HashMap<String, Object>()));
		top3.getJSONObject("data").getJSONArray("baidu").remove(2);
		server.route("/cav/index/top3", p -> top3);
		ListView list = page(Robolectric.buildActivity(RankingActivity.class).setup().get(), R.id.rankingList, 1, R.id.list);
		rows(list, 2);
		// Row 0's view, filled from a full board, is passed back as the convertView for row 1. The
		// third place must therefore be turned INVISIBLE rather than keep row 0's third star.
		View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals("苏晚晴", ((TextView) recycled.findViewById(R.id.name1)).getText().toString());
		assertEquals(View.INVISIBLE, recycled.findViewById(R.id.rank3).getVisibility());
	}

	/**
	 * myfocus answers with one empty object lacking every field, and the index list throws, and
	 * each failure gives its own toast. A footer pull before any page has loaded asks for the
	 * first page and must stop loading when that fails too. A header pull against an unparsable
	 * list must stop refreshing.
	 */
	@Test
	public void aRankingsFailedAnswersEndItsPullsAndALoadBeforeAnyPageAsksForTheFirst() throws Exception {
		loggedIn("13800000001", "pwd");
		JSONObject unparsable = new JSONObject().put("result", true).put("data", new JSONArray().put(new JSONObject()));
		server.route("/cav/index/myfocus", p -> unparsable);
		server.route("/cav/index/list", p -> {
			throw new IllegalStateException("down");
		});
		Ranking2Activity baidu = ranking("1");
		toast(baidu.getString(R.string.error_group_exit));
		toast("服务器错误(500)");
		BaseHeaderView header = page(baidu, R.id.rankingList, 0, R.id.header);
		BaseFooterView footer = page(baidu, R.id.rankingList, 0, R.id.footer);
		// with no page yet, a load-more asks for the first one
		pull(footer, -300);
		until(() -> !footer.isLoading());
		server.route("/cav/index/list", p -> unparsable);
		pull(header, 300);
		until(() -> !header.isRefreshing());
	}

	@Test
	public void aStarListsFailedAnswersEndItsPullsAndALoadBeforeAnyPageAsksForTheFirst() throws Exception {
		// One-element arrays let the route, a lambda, read the answer mode the test sets and
		// record the pageNum it was asked for. In "unparsable" mode the star lacks starName,
		// "down" throws, and "ok" is complete.
		String[] answer = { "unparsable" }, asked = { "" };
		server.route("/api/star/starFullList", p -> {
			asked[0] = p.get("pageNum");
			if (answer[0].equals("down")) {
				throw new IllegalStateException("down");
			}
			JSONObject star = new JSONObject().put("starId", "1").put("englishName", "").put("popularNum", "9");
			if (answer[0].equals("ok")) {
				star.put("starName", "林星河");
			}
			return new JSONObject().put("result", true).put("data", new JSONObject().put("starFullList", new JSONArray().put(star)));
		});
		StarListActivity stars = Robolectric.buildActivity(StarListActivity.class, new Intent().putExtra("selectStar", false)).setup().get();
		ViewGroup layout = page(stars, R.id.starPager, 0, R.id.refresh_view);
		GridView grid = (GridView) layout.findViewById(R.id.starList);
		BaseHeaderView header = (BaseHeaderView) layout.getChildAt(0);
		BaseFooterView footer = (BaseFooterView) layout.getChildAt(1);
		// The first load is unparsable, so the grid starts empty and the error toast shows.
		toast(stars.getString(R.string.error_get_group));
		loaded(stars);

		// with no page yet, a load-more asks for the first one
		answer[0] = "ok";
		// A load-more with no page shown asks for page 1 and shows its one star.
		pull(footer, -300);
		rows(grid, 1);
		assertEquals("1", store(() -> asked[0]));
		until(() -> !footer.isLoading());

		// A failed refresh and then a failed load-more of page 2 must each stop spinning without
		// moving the page count. The next good load-more asks for page 2 again and adds the second
		// row.
		answer[0] = "unparsable";
		pull(header, 300);
		until(() -> !header.isRefreshing());
		answer[0] = "down";
		pull(footer, -300);
		until(() -> !footer.isLoading());
		// the failed page 2 is asked for again
		answer[0] = "ok";
		pull(footer, -300);
		rows(grid, 2);
		assertEquals("2", store(() -> asked[0]));
	}

	@Test
	public void leavingTheRankingsAndTheStarListBeforeTheirFirstAnswer() throws Exception {
		// Every first answer waits on this latch for at most 10 seconds, so all three screens are
		// destroyed while their requests are still open.
		CountDownLatch left = new CountDownLatch(1);
		// Each route captures its own answer pair from its loop pass. The texts use unquoted keys,
		// which org.json's parser accepts.
		String[][] answers = { { "/cav/index/top3", "{result:true,data:{weibo:[],baidu:[]}}" },
				{ "/cav/index/list", "{result:true,data:[]}" }, { "/api/star/starFullList", "{result:true,data:{starFullList:[]}}" } };
		for (String[] answer : answers) {
			server.route(answer[0], p -> {
				left.await(10, TimeUnit.SECONDS);
				return new JSONObject(answer[1]);
			});
		}
		ActivityController<RankingActivity> overview = Robolectric.buildActivity(RankingActivity.class).setup();
		ActivityController<Ranking2Activity> ranking = Robolectric.buildActivity(Ranking2Activity.class,
				new Intent().putExtra("type", "1")).setup();
		ActivityController<StarListActivity> stars = Robolectric.buildActivity(StarListActivity.class,
				new Intent().putExtra("selectStar", false)).setup();
		ListView top3 = page(overview.get(), R.id.rankingList, 1, R.id.list);
		ListView all = page(ranking.get(), R.id.rankingList, 0, R.id.list);
		GridView grid = page(stars.get(), R.id.starPager, 0, R.id.starList);
		overview.pause().stop().destroy();
		ranking.pause().stop().destroy();
		stars.pause().stop().destroy();
		left.countDown();
		// Once released, the late answers still reach the destroyed screens' lists. The overview
		// shows its two index rows with empty boards, and the other two lists stay at 0 rows.
		until(() -> rows(top3) == 2 && rows(all) == 0 && rows(grid) == 0);
	}

	/**
	 * Both screens first show 10 rows. Then every further page is answered with result false, a
	 * load-more is started on each, and each screen is destroyed before its answer returns. The
	 * footers must still stop loading.
	 */
	@Test
	public void leavingARankingAndTheStarListWhileTheirNextPageFails() throws Exception {
		ActivityController<Ranking2Activity> ranking = Robolectric.buildActivity(Ranking2Activity.class,
				new Intent().putExtra("type", "0")).setup();
		ActivityController<StarListActivity> stars = Robolectric.buildActivity(StarListActivity.class,
				new Intent().putExtra("selectStar", false)).setup();
		rows(page(ranking.get(), R.id.rankingList, 0, R.id.list), 10);
		ViewGroup layout = page(stars.get(), R.id.starPager, 0, R.id.refresh_view);
		rows((GridView) layout.findViewById(R.id.starList), 10);
		BaseFooterView rankingFooter = page(ranking.get(), R.id.rankingList, 0, R.id.footer);
		BaseFooterView starsFooter = (BaseFooterView) layout.getChildAt(1);
		JSONObject noMore = new JSONObject().put("result", false).put("errorMsg", "没有更多了");
		server.route("/cav/index/list", p -> noMore);
		server.route("/api/star/starFullList", p -> noMore);
		pull(rankingFooter, -300);
		pull(starsFooter, -300);
		ranking.pause().stop().destroy();
		stars.pause().stop().destroy();
		until(() -> !rankingFooter.isLoading() && !starsFooter.isLoading());
	}

	/**
	 * The star page's header answer has an empty data object and its topic list throws, which
	 * gives two toasts. A footer pull before any page asks for the first page and must stop
	 * loading. After the topic list turns unparsable, a header pull shows error_get_group_second
	 * and stops refreshing.
	 */
	@Test
	public void aStarsFailedAnswersEndItsPullsAndALoadBeforeAnyPageAsksForTheFirst() throws Exception {
		JSONObject unparsable = new JSONObject().put("result", true).put("data", new JSONObject());
		server.route("/api/star/starMainPageHeader", p -> unparsable);
		server.route("/api/star/starGroupTopicList", p -> {
			throw new IllegalStateException("down");
		});
		StarActivity star = Robolectric.buildActivity(StarActivity.class,
				new Intent().putExtra("starId", "1").putExtra("from", "StarListActivity")).setup().get();
		toast(star.getString(R.string.error_get_group));
		toast("服务器错误(500)");
		BaseHeaderView header = (BaseHeaderView) star.findViewById(R.id.header);
		BaseFooterView footer = (BaseFooterView) star.findViewById(R.id.footer);
		// with no page yet, a load-more asks for the first one
		pull(footer, -300);
		until(() -> !footer.isLoading());
		server.route("/api/star/starGroupTopicList", p -> unparsable);
		pull(header, 300);
		toast(star.getString(R.string.error_get_group_second));
		until(() -> !header.isRefreshing());
	}

	/**
	 * The topic's owner, 77, is absent from userInfoList, yet the topic must still be listed at
	 * row 1 and open topic 9. The answer uses unquoted keys and single quotes, which org.json
	 * reads.
	 */
	@Test
	public void aTopicWhoseAuthorIsNotInTheUserListStillOpensFromTheStarsPage() throws Exception {
		server.route("/api/star/starGroupTopicList", p -> new JSONObject("{result:true,data:{userInfoList:[],userLevelList:[],"
				+ "topicMoneyList:{},starGroupTopicList:[{topic_id:'9',group_id:'1',created_on:'2017-06-03 09:00:00',type:'1',"
				+ "title:'新歌好听',short_cut:'',good_count:'0',reply_count:'0',owner:'77'}]}}"));
		StarActivity star = Robolectric.buildActivity(StarActivity.class,
				new Intent().putExtra("starId", "1").putExtra("from", "StarListActivity")).setup().get();
		ListView topics = (ListView) star.findViewById(R.id.list);
		until(() -> rows(topics) == 2);
		clickRow(topics, 1);
		assertEquals("9", shadowOf(star).getNextStartedActivity().getStringExtra("topic_id"));
	}

	/**
	 * The first load runs offline and fails, and a load-more while still offline must stop
	 * loading. The same pull after online() loads the first page, which holds the one event.
	 */
	@Test
	public void myEventsLoadMoreBeforeAnyPageAndAFailedPullStopsSpinning() throws Exception {
		JSONObject me = loggedIn("13800000001", "pwd");
		event(station("1", "星河站", me), me, "盖楼抽奖", "5");
		offline();
		MyFloorActivity mine = Robolectric.buildActivity(MyFloorActivity.class).setup().get();
		loaded(mine);
		BaseFooterView footer = (BaseFooterView) mine.findViewById(R.id.footer);
		pull(footer, -300);
		loaded(mine);
		assertFalse(footer.isLoading());
		online();
		pull(footer, -300);
		rows((ListView) mine.findViewById(R.id.list), 1);
		assertFalse(footer.isLoading());
	}

	/**
	 * Writes the group id to the innerCode preferences with commit(), which returns only after the
	 * write, before the screen is built.
	 */
	private ActivitiesActivity events(String groupId) {
		app().getSharedPreferences("innerCode", Context.MODE_PRIVATE).edit().putString("activityGroupId", groupId).commit();
		return Robolectric.buildActivity(ActivitiesActivity.class).setup().get();
	}

	/**
	 * 21 events are created. Each round fails a load-more offline, then repeats it online, and the
	 * list grows to 10, then to 20, so a failed page is asked for again and not skipped. After
	 * that, a failed refresh must stop spinning, and the online load-more after it must leave the
	 * count at 20.
	 */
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

	/**
	 * Marking the only event deleted and pulling the header must empty the list rather than keep
	 * the old row when the refresh finds no events.
	 */
	@Test
	public void aRefreshThatFindsNoEventsEmptiesTheList() throws Exception {
		JSONObject owner = user("官方", "13900000001");
		String groupId = station("1", "官方站", owner);
		String eventId = event(groupId, owner, "夏日盖楼", "5");
		ActivitiesActivity events = events(groupId);
		ListView list = (ListView) events.findViewById(R.id.activity_list);
		rows(list, 1);
		store(() -> server.store.table("topics").get(eventId).put("deleted", "1"));
		pull(((ViewGroup) events.findViewById(R.id.pull_down_ac)).getChildAt(0), 300);
		rows(list, 0);
	}
}
