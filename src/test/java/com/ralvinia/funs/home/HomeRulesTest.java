package com.ralvinia.funs.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.ui.HomeActivity;
import com.ralvinia.funs.ui.LoginActivity;
import com.ralvinia.funs.ui.MyCollectActivity;
import com.ralvinia.funs.ui.MyTaskActivity;
import com.ralvinia.funs.ui.RankingActivity;
import com.ralvinia.funs.ui.SettingActivity;
import com.ralvinia.funs.ui.UserActivity;
import com.ralvinia.funs.view.SemicircleMenu;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;

import server.FunsServer;

/** The branches that the home's jobs rest on. */
public class HomeRulesTest extends HomeBase {

	/** Logged out, the menu shows no wealth and the user's own screens ask for the login first. */
	@Test
	public void userScreensAskForLoginFirst() throws Exception {
		// Logged out, the menu's data field shows the text below and the wealth row is hidden.
		HomeActivity home = home();
		assertEquals("未登录", text(menu(home, R.id.data)));
		assertEquals(View.GONE, menu(home, R.id.resLayout).getVisibility());
		// Each of these entries, tapped without a login, must start LoginActivity instead of its
		// own screen.
		for (int id : new int[]{R.id.collectLayout, R.id.publishLayout, R.id.funLayout, R.id.taskLayout, R.id.headImage}) {
			menu(home, id).performClick();
			assertStarted(home, LoginActivity.class);
		}
		// Setting is outside the login gate, so it is checked apart from the loop and opens its
		// own screen.
		menu(home, R.id.setting).performClick();
		assertStarted(home, SettingActivity.class);
	}

	/** A forced update that the user cancels closes the home. */
	@Test
	public void cancelledForcedUpdateClosesTheHome() throws Exception {
		// The version entry is changed before the home starts, so the home's first version check
		// sees a newer code marked forced.
		server.store.data.getJSONObject("version").put("versionCode", "2.0").put("upgradeForce", true);
		final HomeActivity home = home();
		// The dialog shows only once the version answer has come back, so the test waits for it.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// In a forced update the positive button carries the cancel text, so pressing it is the
		// cancel.
		assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertFalse(home.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The home may close after the click's own work has run, so the test waits for it.
		until(home::isFinishing);
	}

	/** 取消收藏 removes the row and the collection. */
	@Test
	public void uncollectRemovesTheTopic() throws Exception {
		JSONObject fan = loggedIn("13800000001", "secret1");
		String topicId = topic(group("星光站", fan, 0), fan, "周末应援");
		// A collect's id is the user's id and the topic's id joined by a dash, the same key shape
		// the members table uses.
		server.store.insert("collects", new JSONObject().put("id", fan.getString("id") + "-" + topicId)
				.put("userId", fan.getString("id")).put("topicId", topicId).put("createdOn", "2017-06-03 10:00:00"));
		MyCollectActivity screen = open(MyCollectActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.list);
		rows(list, 1);
		row(list, 0).findViewById(R.id.delCollect).performClick();
		rows(list, 0);
		// The row leaving the list is not enough: the collection must also be gone from the
		// server's table.
		assertTrue(store(() -> server.store.rows("collects").isEmpty()));
	}

	/** An unfinished first task (the phone) opens the profile; an unfinished other task does nothing. */
	@Test
	public void unfinishedFirstTaskOpensTheProfile() throws Exception {
		JSONObject fan = loggedIn("13800000001", "secret1");
		// An empty mobile leaves the first task, the phone, unfinished.
		fan.put("mobile", "");
		MyTaskActivity screen = open(MyTaskActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.list);
		rows(list, 5);
		assertEquals("去完善", text(row(list, 0).findViewById(R.id.task_btn)));
		// Row 1 is an unfinished task other than the phone; tapping it must start nothing.
		clickRow(list, 1);
		// Lets any work posted by the click run before checking that no screen started.
		settle();
		assertStarted(screen, null);
		clickRow(list, 0);
		assertStarted(screen, UserActivity.class);
	}

	/** A home menu with a sixth entry still gets its five pictures. */
	@Test
	public void aSixthHomeEntryKeepsTheFivePictures() throws Exception {
		JSONArray items = server.store.data.getJSONObject("version").getJSONArray("home");
		// A sixth entry is added to the home list of the version answer.
		items.put(new JSONObject().put("type", "News").put("image", "/home/1.png"));
		home();
		final File dir = new File(Environment.getExternalStorageDirectory(), "IFANIEHomeImage");
		// The wait ends only when exactly five pictures are saved, so the sixth entry must not add
		// a file.
		until(() -> dir.listFiles() != null && dir.listFiles().length == 5);
	}

	/** A version answer that lacks its fields shows the error. */
	@Test
	public void anUnreadableVersionAnswerShowsTheError() throws Exception {
		// An empty object has none of the fields the home reads from the version answer.
		server.route("/cav/verify/version", p -> FunsServer.ok(new JSONObject()));
		home();
		toast(app().getString(R.string.error_get_group));
	}

	/** A drag before the menu's first choice of a centred item turns it, and the item then opens its screen. */
	@Test
	public void menuTurnsBeforeItsFirstChoice() throws Exception {
		HomeActivity home = home();
		// The drag comes before any item has been chosen, the case where the menu has no first
		// choice yet.
		turn((ViewGroup) home.findViewById(R.id.view));
		home.findViewById(R.id.pageImage1).performClick();
		assertStarted(home, RankingActivity.class);
	}

	/** With seven items (no whole number of degrees apart) the centred item stays full size, layout after layout. */
	@Test
	public void sevenItemMenuKeepsItsCentredItemFull() throws Exception {
		Activity screen = open(Activity.class);
		// Built in code with no attribute set, so only the icons set below shape it.
		SemicircleMenu menu = new SemicircleMenu(screen, null);
		int[] icons = {R.drawable.fanie, R.drawable.ranking, R.drawable.huodong, R.drawable.tools,
				R.drawable.mingxing, R.drawable.fanie, R.drawable.ranking};
		menu.setMenuItemIcons(icons, icons);
		screen.setContentView(menu);
		// Each pass asks for a new layout and runs the main looper to carry it out, so a size that
		// drifts between layouts shows by the third.
		for (int i = 0; i < 3; i++) {
			menu.requestLayout();
			ShadowLooper.idleMainLooper();
		}
		// A centred item at full size is laid out exactly as wide as it was measured.
		assertEquals(menu.getChildAt(0).getMeasuredWidth(), menu.getChildAt(0).getWidth());
	}

	/** A collected vote whose counts come empty (no vote yet) shows its options. */
	@Test
	public void collectedVoteWithEmptyCountsShows() throws Exception {
		JSONObject fan = loggedIn("13800000001", "secret1");
		String topicId = topic(group("星光站", fan, 0), fan, "谁最帅");
		server.store.table("topics").get(topicId).put("type", "2").put("itemDesc", "甲,乙");
		server.store.insert("collects", new JSONObject().put("id", fan.getString("id") + "-" + topicId)
				.put("userId", fan.getString("id")).put("topicId", topicId).put("createdOn", "2017-06-03 10:00:00"));
		// The real answer is fetched first and only its first topic's counts are blanked, so
		// nothing else differs from a normal answer.
		JSONObject answer = new JSONObject(HttpUtil.pustRequest("https://api.groupservice.example/api/groups/getTopicCollect",
				Collections.<String, Object>singletonMap("token", HiFunNet.signID)));
		answer.getJSONObject("data").getJSONArray("topicList").getJSONObject(0).put("item_count", "");
		// From here the screen gets the altered copy instead of the server's own answer.
		server.route("/api/groups/getTopicCollect", p -> answer);
		ListView list = (ListView) open(MyCollectActivity.class).findViewById(R.id.list);
		rows(list, 1);
		// "甲,乙" splits into two options, so two vote items are counted even with no counts sent.
		assertEquals("共2个投票项", text(row(list, 0).findViewById(R.id.info)));
	}
}
