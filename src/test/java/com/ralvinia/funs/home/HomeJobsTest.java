package com.ralvinia.funs.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvinia.funs.MainActivity;
import com.ralvinia.funs.R;
import com.ralvinia.funs.ui.ActivitiesActivity;
import com.ralvinia.funs.ui.BuildPhoneActivity;
import com.ralvinia.funs.ui.ContributionActivity;
import com.ralvinia.funs.ui.GroupActivity;
import com.ralvinia.funs.ui.GroupListActivity;
import com.ralvinia.funs.ui.HomeActivity;
import com.ralvinia.funs.ui.MyCollectActivity;
import com.ralvinia.funs.ui.MyGroupListActivity;
import com.ralvinia.funs.ui.MyPublishActivity;
import com.ralvinia.funs.ui.MyTaskActivity;
import com.ralvinia.funs.ui.RankingActivity;
import com.ralvinia.funs.ui.RechargeActivity;
import com.ralvinia.funs.ui.SettingActivity;
import com.ralvinia.funs.ui.StarListActivity;
import com.ralvinia.funs.ui.ToolsActivity;
import com.ralvinia.funs.ui.TopicActivity;
import com.ralvinia.funs.ui.UserActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;

/** The home's jobs through its screens and the stand-in server. */
public class HomeJobsTest extends HomeBase {

	/** Turning the semicircle menu and tapping its centred item opens each of the five screens. */
	@Test
	public void menuOpensItsFiveScreens() throws Exception {
		HomeActivity home = home();
		ViewGroup menu = (ViewGroup) home.findViewById(R.id.view);
		Class<?>[] screens = {GroupListActivity.class, RankingActivity.class, ActivitiesActivity.class,
				ToolsActivity.class, StarListActivity.class};
		// the menu finds its centred item where its items stood at the last layout, so only a second
		// pass (a device's, once the window's insets arrive) makes it choose one
		menu.requestLayout();
		ShadowLooper.idleMainLooper();
		// Each tap on pageImage1 opens the centred item's screen, then the menu is turned one item
		// on. The expected order is GroupList, Ranking, Activities, Tools, StarList.
		for (int i = 0; i < screens.length; i++) {
			home.findViewById(R.id.pageImage1).performClick();
			Intent it = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), it.getComponent().getClassName());
			// The fifth screen, StarListActivity, is started with selectStar false.
			if (i == 4) {
				assertFalse(it.getBooleanExtra("selectStar", true));
			}
			turn(menu);
		}
	}

	/** The version check keeps the innerCode, downloads the five menu pictures and names the events' station. */
	@Test
	public void versionCheckFetchesTheHomePictures() throws Exception {
		JSONObject fan = loggedIn("13800000001", "secret1");
		final String groupId = group("星光站", fan, 0);
		final HomeActivity home = home();
		final File dir = new File(Environment.getExternalStorageDirectory(), "IFANIEHomeImage");
		// Files are checked for content, not only existence. Five non-empty pictures are awaited
		// before the stored values are read.
		until(() -> dir.listFiles() != null && dir.listFiles().length == 5
				&& java.util.Arrays.stream(dir.listFiles()).allMatch(f -> f.length() > 0));
		assertTrue(new File(dir, "3.png").exists());
		assertEquals("191", home.getSharedPreferences("innerCode", Context.MODE_PRIVATE).getString("innerCode", null));
		// activityGroupId is the station the logged-in fan belongs to.
		assertEquals(groupId, home.getSharedPreferences("innerCode", Context.MODE_PRIVATE).getString("activityGroupId", null));
		// No dialog is shown.
		assertEquals(null, org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
	}

	/** After a login the side menu shows the user's contribution, gold and diamonds. */
	@Test
	public void menuShowsWealthAfterLogin() throws Exception {
		JSONObject fan = loggedIn("13800000001", "secret1");
		fan.put("gold", 35).put("crystal", 7);
		group("星光站", fan, 12);
		group("月光站", fan, 30);
		final HomeActivity home = home();
		until(() -> text(menu(home, R.id.goldCount)).equals("35"));
		assertEquals("7", text(menu(home, R.id.diamondCount)));
		// The contribution is summed over the user's stations: 12 + 30 = 42.
		assertEquals("42", text(menu(home, R.id.contribution)));
		assertEquals("user0001", text(menu(home, R.id.data)));
	}

	/** Logged in, each side-menu item opens its screen. */
	@Test
	public void menuItemsOpenTheirScreens() throws Exception {
		loggedIn("13800000001", "secret1");
		HomeActivity home = home();
		// This array matches screens index by index. left_m_btn, goldLayout and diamondLayout all
		// open RechargeActivity.
		int[] items = {R.id.collectLayout, R.id.publishLayout, R.id.funLayout, R.id.taskLayout, R.id.headImage,
				R.id.setting, R.id.left_m_btn, R.id.goldLayout, R.id.diamondLayout, R.id.contribution};
		Class<?>[] screens = {MyCollectActivity.class, MyPublishActivity.class, MyGroupListActivity.class,
				MyTaskActivity.class, UserActivity.class, SettingActivity.class, RechargeActivity.class,
				RechargeActivity.class, RechargeActivity.class, ContributionActivity.class};
		for (int i = 0; i < items.length; i++) {
			menu(home, items[i]).performClick();
			assertStarted(home, screens[i]);
		}
	}

	/** 我的收藏 lists the topic the user collected; its row opens the topic. */
	@Test
	public void collectionShowsCollectedTopic() throws Exception {
		JSONObject fan = loggedIn("13800000001", "secret1");
		String groupId = group("星光站", fan, 0);
		String topicId = topic(groupId, fan, "周末应援");
		topic(groupId, fan, "没有收藏的");
		// The collect row's id is "userId-topicId". Only the collected topic is listed, not
		// "没有收藏的".
		server.store.insert("collects", new JSONObject().put("id", fan.getString("id") + "-" + topicId)
				.put("userId", fan.getString("id")).put("topicId", topicId).put("createdOn", "2017-06-03 10:00:00"));
		MyCollectActivity screen = open(MyCollectActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.list);
		rows(list, 1);
		assertEquals("周末应援", text(row(list, 0).findViewById(R.id.text)));
		assertEquals("user0001", text(row(list, 0).findViewById(R.id.data)));
		clickRow(list, 0);
		Intent it = shadowOf(screen).getNextStartedActivity();
		assertEquals(TopicActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(topicId, it.getStringExtra("topic_id"));
		assertEquals(groupId, it.getStringExtra("group_id"));
		// topicType 1 matches the type "1" given to every topic by topic().
		assertEquals(1, it.getIntExtra("topicType", -1));
	}

	/** 我的发布 lists the user's own topics, not another's. */
	@Test
	public void publicationsShowOwnTopics() throws Exception {
		JSONObject fan = loggedIn("13800000001", "secret1");
		// The other user is inserted directly and never logged in. Only the logged-in fan's topic
		// is listed.
		JSONObject other = server.store.insert("users", new JSONObject().put("nickName", "别人").put("icon", ""));
		String groupId = group("星光站", fan, 0);
		topic(groupId, fan, "我的第一帖");
		topic(groupId, other, "别人的帖子");
		MyPublishActivity screen = open(MyPublishActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.list);
		rows(list, 1);
		assertEquals("我的第一帖", text(row(list, 0).findViewById(R.id.text)));
	}

	/** 我的贡献: the total and each station's share; a row opens the station. */
	@Test
	public void contributionShowsEachStation() throws Exception {
		JSONObject fan = loggedIn("13800000001", "secret1");
		String groupId = group("星光站", fan, 12);
		group("月光站", fan, 30);
		ContributionActivity screen = open(ContributionActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.contributionList);
		rows(list, 2);
		// The total is 12 + 30 = 42, and each station has its own row with its share.
		assertEquals("我的总贡献值：42", text(screen.findViewById(R.id.contribution)));
		assertEquals("星光站", text(row(list, 0).findViewById(R.id.data)));
		assertEquals("12", text(row(list, 0).findViewById(R.id.count)));
		clickRow(list, 0);
		Intent it = shadowOf(screen).getNextStartedActivity();
		assertEquals(GroupActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(groupId, it.getStringExtra("group_id"));
	}

	/** 任务 shows the progress counted from what the user did; a done task's reward is taken once, its row turning grey. */
	@Test
	public void tasksShowProgressAndGiveTheReward() throws Exception {
		JSONObject fan = loggedIn("13800000001", "secret1");
		topic(group("星光站", fan, 0), fan, "我的第一帖");
		MyTaskActivity screen = open(MyTaskActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.list);
		// Five tasks are listed. With one topic published, row 3 shows progress 1 and can be
		// claimed, while row 2 stays at 0 and unfinished.
		rows(list, 5);
		assertEquals("发布话题", text(row(list, 3).findViewById(R.id.task_tv_name)));
		assertEquals("1", text(row(list, 3).findViewById(R.id.task_tv_center1)));
		assertEquals("领取", text(row(list, 3).findViewById(R.id.task_btn)));
		assertEquals("0", text(row(list, 2).findViewById(R.id.task_tv_center1)));
		assertEquals("未完成", text(row(list, 2).findViewById(R.id.task_btn)));
		clickRow(list, 3);
		until(() -> text(row(list, 3).findViewById(R.id.task_btn)).equals("已领取"));
		// Claiming gives 1 crystal, and the row then shows 已领取.
		assertEquals(1, fan.getInt("crystal"));
		// the claimed row's grey, scrolled onto an unfinished task, gives way to the white text
		TextView unfinished = (TextView) list.getAdapter().getView(2, row(list, 3), list).findViewById(R.id.task_btn);
		assertEquals("未完成", text(unfinished));
		assertEquals(android.graphics.Color.WHITE, unfinished.getCurrentTextColor());
	}

	/** The profile shows User's data, and an account without a phone goes to bind one. */
	@Test
	public void profileOffersToBindAPhone() throws Exception {
		loggedIn("13800000001", "secret1");
		UserActivity screen = open(UserActivity.class);
		assertEquals("手机：13800000001", text(screen.findViewById(R.id.mobile)));
		// With a phone number on the account, the bind-phone entry is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.bindPhone).getVisibility());
		com.ralvinia.funs.db.User.mobile = "";
		screen = open(UserActivity.class);
		assertEquals("昵称：user0001", text(screen.findViewById(R.id.nickName)));
		screen.findViewById(R.id.bindPhone).performClick();
		assertStarted(screen, BuildPhoneActivity.class);
	}

	/** Logging out in the settings ends the session, also for the next start. */
	@Test
	public void settingsLogOut() throws Exception {
		loggedIn("13800000001", "secret1");
		SettingActivity screen = open(SettingActivity.class);
		screen.findViewById(R.id.logout).performClick();
		// The session is ended at once, and reloading the login info keeps signID at "0", so the
		// next start is logged out too.
		assertFalse(app().isLogin());
		assertEquals("0", com.ralvinia.funs.net.HiFunNet.signID);
		app().initLoginInfo();
		assertEquals("0", com.ralvinia.funs.net.HiFunNet.signID);
		assertTrue(screen.isFinishing());
	}

	/** The old drawer home opens, and its clicks go where its code sends them. */
	@Test
	public void mainActivityOpens() throws Exception {
		MainActivity main = open(MainActivity.class);
		// MainActivity's setting opens SettingActivity. pageImage1 opens GroupListActivity and
		// finishes MainActivity.
		main.findViewById(R.id.setting).performClick();
		assertStarted(main, SettingActivity.class);
		main.findViewById(R.id.pageImage1).performClick();
		assertStarted(main, GroupListActivity.class);
		assertTrue(main.isFinishing());
	}
}
