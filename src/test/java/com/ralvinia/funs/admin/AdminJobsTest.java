/*
 * Runs each admin job on a seeded station. The logged-in user is made owner or given a position,
 * and rows for topics, replies, reports and mutes are inserted directly. The test then drives the
 * tools grid, the manager hub, and the blacklist, deleted topic, report, team, position and title
 * screens. Each action is followed by a wait for the list's row count to change, then a store read
 * under its lock confirms that the server recorded the change. choose applies a report penalty
 * through its dialog.
 */
package com.ralvinia.funs.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.ui.GroupManagerActivity;
import com.ralvinia.funs.ui.GroupManagerBlackActivity;
import com.ralvinia.funs.ui.GroupManagerDeletedTopicActivity;
import com.ralvinia.funs.ui.GroupManagerReportActivity;
import com.ralvinia.funs.ui.GroupManagerTeamActivity;
import com.ralvinia.funs.ui.GroupManagerTeamDutyDetailsActivity;
import com.ralvinia.funs.ui.GroupManagerTeamUserActivity;
import com.ralvinia.funs.ui.GroupManagerTitleActivity;
import com.ralvinia.funs.ui.MyGroupManagerListActivity;
import com.ralvinia.funs.ui.ToolsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/** The admin jobs, each through its screens and the stand-in server. */
public class AdminJobsTest extends AdminBase {

	@Test
	public void toolsLeadToTheHubOfAManagedStationWhoseTilesFollowTheRights() throws Exception {
		JSONObject me = loggedIn("13800000001", "pwd");
		String groupId = station(user("站长"));
		join(groupId, me);
		// The position grants only the fifth right, which the hub must show as an active report
		// tile and a greyed blacklist tile.
		appoint(groupId, position(groupId, "举报员", "0,0,0,0,1,0,0,0,0,0,0,0,0,0"), me);
		// A second station where the user has no role, so the managed list must still show exactly
		// one row.
		station(user("别人"));

		ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
		clickRow((GridView) tools.findViewById(R.id.toolsList), 0);
		MyGroupManagerListActivity mine = next(tools, MyGroupManagerListActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.list);
		rows(list, 1);
		clickRow(list, 0);
		final GroupManagerActivity hub = next(mine, GroupManagerActivity.class);

		final int grey = hub.getResources().getColor(R.color.editTextColor);
		// The hub greys tiles only after loading the user's rights, so the test waits for the
		// blacklist tile to turn grey before judging the others.
		until(() -> ((TextView) hub.findViewById(R.id.blacklistTextView)).getCurrentTextColor() == grey);
		assertTrue(((TextView) hub.findViewById(R.id.reportTextView)).getCurrentTextColor() != grey);
		hub.findViewById(R.id.blacklistLayout).performClick();
		toast("你没有该功能权限");
		// A denied tile shows the toast and starts no screen.
		assertNull(shadowOf(hub).getNextStartedActivity());
		hub.findViewById(R.id.reportLayout).performClick();
		Intent report = shadowOf(hub).getNextStartedActivity();
		assertEquals(GroupManagerReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(groupId, report.getStringExtra("groupID"));
	}

	@Test
	public void aBlockedMemberIsListedAndUnblocked() throws Exception {
		String groupId = station(loggedIn("13800000001", "pwd"));
		JSONObject fan = user("小粉");
		join(groupId, fan);
		// Muted for one hour (3600000 ms) from now, so the blacklist has one entry to list.
		mute(groupId, fan, 3600000L);

		GroupManagerBlackActivity black = open(GroupManagerBlackActivity.class, groupId);
		ListView list = (ListView) black.findViewById(R.id.list);
		rows(list, 1);
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.data);
		assertEquals("小粉", name.getText().toString());
		clickInRow(list, 0, R.id.go);
		rows(list, 0);
		// Unblocking must delete the mute row, not just shorten it.
		assertTrue(store(() -> server.store.rows("mutes").isEmpty()));
	}

	@Test
	public void aDeletedTopicIsRestoredAndBackInTheStationsList() throws Exception {
		JSONObject me = loggedIn("13800000001", "pwd");
		String groupId = station(me);
		// The topic is marked deleted on the returned row after insert, so only the deleted list
		// should show it.
		String topicId = topic(groupId, me, "1").put("deleted", "1").getString("id");

		GroupManagerDeletedTopicActivity deleted = open(GroupManagerDeletedTopicActivity.class, groupId);
		ListView list = (ListView) deleted.findViewById(R.id.list);
		rows(list, 1);
		clickInRow(list, 0, R.id.recover);
		rows(list, 0);
		assertEquals("0", store(() -> server.store.table("topics").get(topicId).getString("deleted")));
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("groupId", groupId);
		p.put("pageNum", "1");
		p.put("token", HiFunNet.signID);
		// Restoring must also bring the topic back into the station's topic list, checked by
		// posting directly to getSecondTopic with the logged-in token.
		assertTrue(HttpUtil.pustRequest(server.url() + "/api/groups/getSecondTopic", p).contains(topicId));
	}

	@Test
	public void aReportedReplyIsHiddenAndItsAuthorMuted() throws Exception {
		JSONObject me = loggedIn("13800000001", "pwd");
		String groupId = station(me);
		JSONObject author = user("作者");
		join(groupId, author);
		String topicId = topic(groupId, me, "1").getString("id");
		String hidden = reply(topicId, author, "乱发广告").getString("id");
		String hiddenReport = report(groupId, topicId, hidden, me);
		// Two reports by the same user on two replies, so the screen lists two rows.
		report(groupId, topicId, reply(topicId, author, "又来了").getString("id"), me);

		GroupManagerReportActivity reports = open(GroupManagerReportActivity.class, groupId);
		ListView list = (ListView) reports.findViewById(R.id.list);
		rows(list, 2);
		// Row 1 holds the report on the first reply, the one that will be hidden.
		TextView body = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.body);
		assertEquals("楼层: 乱发广告", body.getText().toString());
		// Choice 0 hides the reply; its report is marked handled and leaves the list, so one row
		// remains.
		choose(list, 1, 0);
		rows(list, 1);
		assertEquals("1", store(() -> server.store.table("replies").get(hidden).getString("hidden")));
		assertEquals("1", store(() -> server.store.table("reports").get(hiddenReport).getString("handled")));

		choose(list, 0, 1);
		// Choice 1 opens a popup of mute lengths; group_time_tv2 is the one the check below
		// expects to give 24 hours.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.group_time_tv2).performClick();
		rows(list, 0);
		long until = store(() -> server.store.table("mutes").get(groupId + "-" + author.getString("id")).getLong("until"));
		// The stored until must be now plus 24 hours, within a minute to allow for the test's own
		// run time.
		assertTrue(Math.abs(until - System.currentTimeMillis() - 24 * 3600000L) < 60000);
	}

	@Test
	public void aPositionIsListedAndDeleted() throws Exception {
		String groupId = station(loggedIn("13800000001", "pwd"));
		String held = position(groupId, "副站长", NONE);
		appoint(groupId, held, user("阿管"));
		String empty = position(groupId, "空缺", NONE);

		GroupManagerTeamActivity team = open(GroupManagerTeamActivity.class, groupId);
		ListView duties = tab(team, 1, R.id.dutyList, 2);
		// Closes the second duty row, the position nobody holds; the held one must survive.
		clickInRow(duties, 1, R.id.close);
		rows(duties, 1);
		assertNull(store(() -> server.store.table("positions").get(empty)));
		assertFalse(store(() -> server.store.table("positions").get(held)) == null);
	}

	@Test
	public void aMemberIsAppointedToAPositionAndFired() throws Exception {
		String groupId = station(loggedIn("13800000001", "pwd"));
		String positionId = position(groupId, "副站长", NONE);
		JSONObject fan = user("小粉");
		join(groupId, fan);

		GroupManagerTeamActivity team = open(GroupManagerTeamActivity.class, groupId);
		ListView admins = (ListView) team.findViewById(R.id.teamList);
		// Before any appointment the team list is loaded and empty.
		rows(admins, 0);
		// Tab 2 is the appoint form; the wait targets the tab list itself, which already has three
		// rows.
		tab(team, 2, R.id.tabList, 3);
		team.findViewById(R.id.selectUserLayout).performClick();
		Intent pick = shadowOf(team).getNextStartedActivityForResult().intent;
		assertEquals(GroupManagerTeamUserActivity.class.getName(), pick.getComponent().getClassName());
		// The picker's answer is fed in by hand with result code 1002 and the "name" and "userID"
		// extras, the shape theUserPickerReturnsTheChosenMember checks the picker sends.
		shadowOf(team).receiveResult(pick, 1002, new Intent().putExtra("name", "小粉").putExtra("userID", fan.getString("id")));
		team.findViewById(R.id.selectDutyLayout).performClick();
		ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dutyList);
		// Picks the station's only position from the duty popup.
		clickRow(popup, 0);
		team.findViewById(R.id.appoint).performClick();
		toast("任命成功");
		// The manager row just inserted by the appoint request is read back as index 0, the first
		// row of managers.
		JSONObject manager = store(() -> server.store.rows("managers").get(0));
		assertEquals(fan.getString("id"), manager.getString("userId"));
		assertEquals(positionId, manager.getString("positionId"));

		tab(team, 0, R.id.teamList, 1);
		clickInRow(admins, 0, R.id.go);
		// Firing asks for confirmation first; only the positive button sends the request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		rows(admins, 0);
		assertTrue(store(() -> server.store.rows("managers").isEmpty()));
	}

	@Test
	public void aPositionIsAddedWithItsRights() throws Exception {
		String groupId = station(loggedIn("13800000001", "pwd"));
		GroupManagerTeamDutyDetailsActivity details = Robolectric.buildActivity(GroupManagerTeamDutyDetailsActivity.class,
				new Intent().putExtra("groupID", groupId).putExtra("bAdd", true)).setup().get();
		((EditText) details.findViewById(R.id.name)).setText("举报员");
		ListView rights = (ListView) details.findViewById(R.id.premissionList);
		// Rights are toggled by row index: rows 0 and 4 give "1,0,0,0,1" followed by nine more
		// zeros.
		clickRow(rights, 0);
		clickRow(rights, 4);
		details.findViewById(R.id.save).performClick();
		until(details::isFinishing);
		// 1020 is the result code the details screen is expected to set after saving.
		assertEquals(1020, shadowOf(details).getResultCode());
		JSONObject position = store(() -> server.store.rows("positions").get(0));
		assertEquals("举报员", position.getString("name"));
		assertEquals("1,0,0,0,1,0,0,0,0,0,0,0,0,0", position.getString("premission"));
	}

	@Test
	public void theUserPickerReturnsTheChosenMember() throws Exception {
		String groupId = station(loggedIn("13800000001", "pwd"));
		JSONObject fan = user("小粉");
		join(groupId, fan);
		GroupManagerTeamUserActivity picker = open(GroupManagerTeamUserActivity.class, groupId);
		ListView list = (ListView) picker.findViewById(R.id.list);
		rows(list, 1);
		clickRow(list, 0);
		assertTrue(picker.isFinishing());
		assertEquals(1002, shadowOf(picker).getResultCode());
		assertEquals("小粉", shadowOf(picker).getResultIntent().getStringExtra("name"));
		assertEquals(fan.getString("id"), shadowOf(picker).getResultIntent().getStringExtra("userID"));
	}

	@Test
	public void aLevelsTitleIsRenamed() throws Exception {
		String groupId = station(loggedIn("13800000001", "pwd"));
		final GroupManagerTitleActivity titles = open(GroupManagerTitleActivity.class, groupId);
		final ListView list = (ListView) titles.findViewById(R.id.list);
		// Waits for more than one title row because row 1 is the one renamed.
		until(() -> rows(list) > 1);
		clickRow(list, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("小太阳");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> "小太阳".equals(((Map<?, ?>) list.getAdapter().getItem(1)).get("levelName")));
		// The title row's id is the station id and the level joined by a hyphen, level 1 here.
		assertEquals("小太阳", store(() -> server.store.table("titles").get(groupId + "-1").getString("name")));
	}

	/** Picks a penalty for the report in the row: 0 hides the content, 1 mutes its author. */
	private static void choose(ListView list, int row, int which) {
		clickInRow(list, row, R.id.go);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(which);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper once so that work posted from the button click runs before the
		// caller starts waiting on rows.
		ShadowLooper.idleMainLooper();
	}

	JSONObject topic(String groupId, JSONObject owner, String type) throws Exception {
		return server.store.insert("topics", new JSONObject().put("groupId", groupId).put("userId", owner.getString("id"))
				.put("type", type).put("title", "今天的舞台").put("body", "好看").put("createdOn", "2024-05-01 10:00:00")
				.put("deleted", "0"));
	}

	JSONObject reply(String topicId, JSONObject author, String content) throws Exception {
		return server.store.insert("replies", new JSONObject().put("topicId", topicId).put("userId", author.getString("id"))
				.put("content", content).put("floor", 1).put("createdOn", "2024-05-01 11:00:00").put("good", 0));
	}

	String report(String groupId, String topicId, String replyId, JSONObject reporter) throws Exception {
		return server.store.insert("reports", new JSONObject().put("groupId", groupId).put("topicId", topicId)
				.put("replyId", replyId).put("userId", reporter.getString("id")).put("reason", "广告")
				.put("reasonDetails", "").put("createdOn", "2024-05-01 12:00:00")).getString("id");
	}
}
