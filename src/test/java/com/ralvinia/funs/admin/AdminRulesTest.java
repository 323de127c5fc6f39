/*
 * These tests check the rules behind the station admin screens. Each one seeds the server's store
 * through AdminBase's helpers, drives a screen under Robolectric, and then checks the message it
 * shows and what the list or the store holds afterwards. They cover missing rights, actions the
 * server refuses, and a station whose rights failed to load. They also check how pull-to-refresh
 * and paging recover when a request fails: spinners stop, and the page that failed is asked for
 * again.
 */
package com.ralvinia.funs.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.ui.GroupManagerActivity;
import com.ralvinia.funs.ui.GroupManagerBlackActivity;
import com.ralvinia.funs.ui.GroupManagerDeletedTopicActivity;
import com.ralvinia.funs.ui.GroupManagerReportActivity;
import com.ralvinia.funs.ui.GroupManagerTeamActivity;
import com.ralvinia.funs.ui.MyGroupManagerListActivity;
import com.ralvinia.funs.ui.TopicActivity;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseFooterView;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseHeaderView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import server.FunsServer;

/** The rules the admin jobs rest on, as the server enforces them. */
public class AdminRulesTest extends AdminBase {

	@Test
	public void whoLacksTheRightGetsTheServersRefusal() throws Exception {
		// The logged-in user joins a station that someone else owns and holds no position there,
		// so the hub refuses them as a non-admin.
		JSONObject me = loggedIn("13800000001", "pwd");
		String groupId = station(user("站长"));
		join(groupId, me);
		Robolectric.buildActivity(GroupManagerActivity.class, new Intent().putExtra("groupID", groupId)
				.putExtra("name", "星光站").putExtra("icon", "")).setup();
		toast("你不是该粉丝站的管理员");

		// The rights string holds fourteen comma-separated flags with only the fifth set, so this
		// position still lacks the blacklist right.
		appoint(groupId, position(groupId, "举报员", "0,0,0,0,1,0,0,0,0,0,0,0,0,0"), me);
		GroupManagerBlackActivity black = open(GroupManagerBlackActivity.class, groupId);
		toast("你没有该功能权限");
		// After the refusal the list never gets an adapter, so no members were loaded.
		assertNull(((ListView) black.findViewById(R.id.list)).getAdapter());
	}

	@Test
	public void unblockingAMemberWhoIsNotBlockedIsRefused() throws Exception {
		String groupId = station(loggedIn("13800000001", "pwd"));
		JSONObject fan = user("小粉");
		join(groupId, fan);
		// A mute of 3600000 ms (one hour) puts the fan on the black list, which then shows one
		// row.
		mute(groupId, fan, 3600000L);
		GroupManagerBlackActivity black = open(GroupManagerBlackActivity.class, groupId);
		ListView list = (ListView) black.findViewById(R.id.list);
		rows(list, 1);

		// Mutes are keyed by station id and user id joined with a hyphen. Moving "until" into the
		// past lapses the mute on the server while the screen still shows the row.
		store(() -> server.store.table("mutes").get(groupId + "-" + fan.getString("id")).put("until", System.currentTimeMillis() - 1));
		// Tapping the row's button asks the server to unblock, and it answers that the user is not
		// on the black list.
		clickInRow(list, 0, R.id.go);
		toast("该用户不在黑名单中");
		// The refused unblock leaves the row in place.
		assertEquals(1, rows(list));
	}

	@Test
	public void aMutedMemberCannotReply() throws Exception {
		JSONObject me = loggedIn("13800000001", "pwd");
		String groupId = station(user("站长"));
		join(groupId, me);
		// The topic is written straight into the store, undeleted, so the reply screen has
		// something to answer.
		String topicId = server.store.insert("topics", new JSONObject().put("groupId", groupId).put("userId", me.getString("id"))
				.put("type", "1").put("title", "今天的舞台").put("body", "好看").put("createdOn", "2024-05-01 10:00:00")
				.put("deleted", "0")).getString("id");
		mute(groupId, me, 3600000L);

		// These extras are what the topic screen reads to show its header; created_by is the muted
		// user.
		TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, new Intent().putExtra("group_id", groupId)
				.putExtra("topic_id", topicId).putExtra("topicType", 1).putExtra("icon", "").putExtra("name", "我")
				.putExtra("time", "2024-05-01 10:00:00").putExtra("title", "今天的舞台").putExtra("level", "0")
				.putExtra("levelName", "代孵粉").putExtra("totalMoney", "0").putExtra("totalUser", "0")
				.putExtra("created_by", me.getString("id")).putExtra("state", 1)).setup().get();
		loaded(topic);
		((EditText) topic.findViewById(R.id.et_sendmessage)).setText("我来说两句");
		topic.findViewById(R.id.publish).performClick();
		toast("你已被禁言");
		// The replies table stays empty, so the server turned the muted reply away without storing
		// it.
		assertEquals(0, (int) store(() -> server.store.rows("replies").size()));
	}

	@Test
	public void aPositionThatIsHeldCannotBeDeleted() throws Exception {
		String groupId = station(loggedIn("13800000001", "pwd"));
		// The position has no rights; it only has to be held to block deletion.
		String held = position(groupId, "副站长", NONE);
		appoint(groupId, held, user("阿管"));

		GroupManagerTeamActivity team = open(GroupManagerTeamActivity.class, groupId);
		// The second tab lists the positions, with one row here.
		ListView duties = tab(team, 1, R.id.dutyList, 1);
		clickInRow(duties, 0, R.id.close);
		toast("该职位还有管理员，请先撤销任命");
		assertEquals(1, rows(duties));
		// The position row still exists in the store, so the refusal came from the server and not
		// just from the screen.
		assertNotNull(store(() -> server.store.table("positions").get(held)));
	}

	@Test
	public void aTileTappedWhenTheRightsFailedToLoadIsRefused() throws Exception {
		String groupId = station(loggedIn("13800000001", "pwd"));
		// The main-page route answers result true but carries no rights data, so the hub reports a
		// load error.
		server.route("/api/groups/groupManageMainPage", p -> new JSONObject().put("result", true));
		GroupManagerActivity hub = Robolectric.buildActivity(GroupManagerActivity.class, new Intent().putExtra("groupID", groupId)
				.putExtra("name", "星光站").putExtra("icon", "")).setup().get();
		toast(hub.getString(R.string.error_group_exit));
		// With no rights loaded, tapping a tile gives the no-permission refusal instead of opening
		// the screen.
		hub.findViewById(R.id.blacklistLayout).performClick();
		toast("你没有该功能权限");
	}

	@Test
	public void aRefreshThatFailsStopsSpinning() throws Exception {
		String groupId = station(loggedIn("13800000001", "pwd"));
		// Three screens that each have a pull-to-refresh header are opened and left to load while
		// the server is still up.
		List<Activity> screens = Arrays.asList(Robolectric.buildActivity(MyGroupManagerListActivity.class).setup().get(),
				open(GroupManagerBlackActivity.class, groupId), open(GroupManagerReportActivity.class, groupId));
		for (Activity screen : screens) {
			loaded(screen);
		}
		// With the server stopped, every later refresh request fails.
		server.stop();
		for (Activity screen : screens) {
			BaseHeaderView header = (BaseHeaderView) screen.findViewById(R.id.header);
			// A positive drag of 400 pulls the header down to start a refresh.
			pull(header, 400);
			assertTrue(header.isRefreshing());
			// The spinner has to stop on its own after the failure. Otherwise the wait never ends.
			until(() -> !header.isRefreshing());
		}
	}

	@Test
	public void aDeletedTopicsLoadThatFailsEndsAndAsksForTheFirstPageAgain() throws Exception {
		String groupId = station(loggedIn("13800000001", "pwd"));
		// A Vector keeps the appends safe, since the route runs on the server's thread while the
		// test reads the list.
		List<String> pages = new Vector<String>();
		server.route("/api/groups/deletedTopicContent", p -> {
			// Each call records the page it asked for and then fails.
			pages.add(p.get("pageNum"));
			throw new IllegalStateException("down");
		});
		GroupManagerDeletedTopicActivity deleted = open(GroupManagerDeletedTopicActivity.class, groupId);
		loaded(deleted);
		BaseFooterView footer = (BaseFooterView) deleted.findViewById(R.id.footer);
		// A negative drag on the footer asks for more.
		pull(footer, -400);
		until(() -> pages.size() == 2 && !footer.isLoading());
		// Because the first page never loaded, asking for more requests page "1" again rather than
		// "2".
		assertEquals(Arrays.asList("1", "1"), pages);
	}

	@Test
	public void aLoadOfMoreManagersThatFailsAsksForTheSamePageAgain() throws Exception {
		String groupId = station(loggedIn("13800000001", "pwd"));
		GroupManagerTeamActivity team = open(GroupManagerTeamActivity.class, groupId);
		// The team list first loads successfully with zero rows, so the next load asks for page 2.
		rows((ListView) team.findViewById(R.id.teamList), 0);
		List<String> pages = new Vector<String>();
		server.route("/api/groups/getAllGroupManager", p -> {
			pages.add(p.get("pageNum"));
			// From here on every page request fails.
			throw new IllegalStateException("down");
		});
		View list = team.findViewById(R.id.teamList);
		// The first load-more asks for page 2 and fails.
		pull(list, -400);
		until(() -> pages.size() == 1);
		loaded(team);
		// A second load-more after the failure asks for page 2 again, so the page counter did not
		// advance on the failure.
		pull(list, -400);
		until(() -> pages.size() == 2);
		assertEquals(Arrays.asList("2", "2"), pages);
	}

	@Test
	public void aReportWhoseReporterIsNotListedShowsAnUnknownUser() throws Exception {
		String groupId = station(loggedIn("13800000001", "pwd"));
		// The reporter's id "4" is missing from the empty reportUserInfo, so the row has no
		// reporter to name.
		server.route("/api/groups/getReportedReply", p -> FunsServer.ok(new JSONObject().put("userInfoList", new JSONArray())
				.put("reportUserInfo", new JSONArray()).put("reportedReply", new JSONArray().put(new JSONObject()
				.put("report_id", "1").put("type", "1").put("title", "今天的舞台").put("reason", "广告").put("reason_details", "")
				.put("topic_id", "2").put("created_on", "2024-05-01 12:00:00").put("reply_content", "乱发广告")
				.put("reply_flag", "1").put("reply_id", "3").put("report_user", "4").put("reply_user", "5")))));
		GroupManagerReportActivity reports = open(GroupManagerReportActivity.class, groupId);
		ListView list = (ListView) reports.findViewById(R.id.list);
		rows(list, 1);
		// The row is rendered fresh from the adapter so its text can be read.
		TextView reporter = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.reportName);
		// A reporter who cannot be found is shown as the unknown-user string.
		assertEquals(reports.getString(R.string.unKnown_user), reporter.getText().toString());
	}

	@Test
	public void aLoadOfMoreManagersWhoseFirstPageFailedAsksForTheFirstPage() throws Exception {
		String groupId = station(loggedIn("13800000001", "pwd"));
		List<String> pages = new Vector<String>();
		server.route("/api/groups/getAllGroupManager", p -> {
			pages.add(p.get("pageNum"));
			throw new IllegalStateException("down");
		});
		GroupManagerTeamActivity team = open(GroupManagerTeamActivity.class, groupId);
		// The opening request for page 1 fails before anything is shown.
		until(() -> pages.size() == 1);
		loaded(team);
		// Load-more after a failed first page asks for page 1 once more.
		pull(team.findViewById(R.id.teamList), -400);
		until(() -> pages.size() == 2);
		assertEquals(Arrays.asList("1", "1"), pages);
	}
}
