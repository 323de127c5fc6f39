/*
 * Robolectric tests that check the rules of the topic screens against a fake server that
 * TopicsBase provides. Each test seeds the server's store with users, topics, replies or comments,
 * or replaces one of its routes. It then opens a TopicActivity or FloorActivity and drives its
 * views with clicks, typing and pulls. The checks are on toasts, dialogs, started activities, view
 * states and row counts in server.store. The tests share the inherited owner and server, and one
 * of them sets the static HiFunNet.signID.
 */
package com.ralvinia.funs.topics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.ui.FloorActivity;
import com.ralvinia.funs.ui.LoginActivity;
import com.ralvinia.funs.ui.RechargeActivity;
import com.ralvinia.funs.ui.TopicActivity;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseFooterView;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseHeaderView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.FunsServer;

/** The rules that the topic jobs rest on: deleted topics, vote ends and repeats, logins, balances, pages. */
public class TopicsRulesTest extends TopicsBase {

	/**
	 * The topic is seeded with the extra pair deleted, 1, so opening it must raise an alert with
	 * the deletion message. Pressing the alert's positive button must finish the activity, and
	 * until waits for that finish instead of asserting at once.
	 */
	@Test
	public void aDeletedTopicTellsSoAndCloses() throws Exception {
		station();
		String topicId = topic(owner, 1, "话题", "说说", "deleted", "1");
		TopicActivity a = open(topicId, 1, "1");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("此贴已被删除", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(a::isFinishing);
	}

	/**
	 * The vote's end time lies in the past. Picking the first option and pressing vote must
	 * therefore be refused three ways: the ended toast, the button switching to the ended label,
	 * and an empty votes table, which together show that nothing was stored.
	 */
	@Test
	public void aVoteWhoseEndTimeHasPassedRefusesAndShowsEnded() throws Exception {
		station();
		loggedIn("13800000001", "pwd");
		TopicActivity a = open(vote("甲,乙", "", "0", "2017-01-01 00:00"), 2, "1");
		// The list must hold both options before row 0 is clicked; an earlier click would find no
		// child at index 0.
		until(() -> count(a, R.id.voteList) == 2);
		ListView list = (ListView) a.findViewById(R.id.voteList);
		list.performItemClick(list.getChildAt(0), 0, 0);
		click(a, R.id.voteBtn);
		toast("投票已结束");
		until(() -> "已结束".equals(((TextView) a.findViewById(R.id.voteBtn)).getText().toString()));
		assertEquals(0, (int) store(() -> server.store.rows("votes").size()));
	}

	/**
	 * Two activities on the same vote each pick the first option and press vote, so the server
	 * sees two votes from one user. Only one votes row may result. A third opening must show the
	 * button already in the voted state.
	 */
	@Test
	public void aSecondVoteGetsTheServersRefusal() throws Exception {
		station();
		loggedIn("13800000001", "pwd");
		String vote = vote("甲,乙", "", "0", "2099-01-01 00:00");
		TopicActivity first = open(vote, 2, "1"), second = open(vote, 2, "1");
		for (TopicActivity a : new TopicActivity[] { first, second }) {
			until(() -> count(a, R.id.voteList) == 2);
			ListView list = (ListView) a.findViewById(R.id.voteList);
			list.performItemClick(list.getChildAt(0), 0, 0);
			click(a, R.id.voteBtn);
		}
		toast("已投票");
		assertEquals(1, (int) store(() -> server.store.rows("votes").size()));
		TopicActivity again = open(vote, 2, "1");
		until(() -> "已投票".equals(((TextView) again.findViewById(R.id.voteBtn)).getText().toString()));
	}

	/**
	 * Publishing with no login must start LoginActivity instead of sending anything. After logging
	 * in, signID is replaced with a session id that the server refuses, so the second publish must
	 * give the please-log-in toast and leave replies empty.
	 */
	@Test
	public void aReplyWhileLoggedOutAsksToLogInAndTheServerRefusesAnEndedSession() throws Exception {
		station();
		String topicId = topic(owner, 1, "话题", "说说");
		TopicActivity a = open(topicId, 1, "1");
		type(a, R.id.et_sendmessage, "你好");
		click(a, R.id.publish);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		loggedIn("13800000001", "pwd");
		// signID is a static field, so this value stays for any later code in the same process
		// unless something resets it.
		HiFunNet.signID = "ended";
		click(a, R.id.publish);
		toast("请先登录");
		assertEquals(0, (int) store(() -> server.store.rows("replies").size()));
	}

	@Test
	public void aLoginFromATopicKeepsItsTitle() throws Exception {
		station();
		// The user is created with a password but not logged in, so the praise click meets no
		// session and leads to the login screen.
		user("小粉", "13800000001", 0).put("pwd", "pwd");
		String info = topic(owner, 0, "演唱会情报", "门票周五开售");
		reply(info, owner, 1);
		TopicActivity a = open(info, 0, "1");
		until(() -> floors(a) == 1);
		// The title is read before the login so that a reload which changed it would fail the last
		// assert.
		String header = text(a.getWindow().getDecorView(), R.id.title);
		row(a, R.id.inteligenceList, 0).findViewById(R.id.praise).performClick();
		LoginActivity login = next(a, LoginActivity.class);
		type(login, R.id.login_account, "13800000001");
		type(login, R.id.login_password, "pwd");
		click(login, R.id.login_btn_login);
		until(login::isFinishing);
		// Robolectric does not pass a finished activity's result back by itself, so the login's
		// result code and intent are handed to the topic activity by hand.
		shadowOf(a).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		loaded(a);
		assertEquals(header, text(a.getWindow().getDecorView(), R.id.title));
	}

	@Test
	public void aTipLargerThanTheBalanceIsRefusedAndLeadsToRecharge() throws Exception {
		station();
		JSONObject me = loggedIn("13800000001", "pwd");
		// me is the same object the fake server charges: test 134 sees its gold fall after tips.
		// Setting gold to 5 here therefore sets the balance the server checks.
		me.put("gold", 5);
		TopicActivity a = open(topic(owner, 1, "话题", "说说"), 1, "1");
		click(a, R.id.imageView3);
		// The second reward option must cost more than the 5 gold set above, so confirming it is
		// refused and neither gold nor rewards change.
		popup(R.id.reward_rb2).performClick();
		popup(R.id.reward_btn_1).performClick();
		toast("福心不足");
		assertEquals(5, me.getInt("gold"));
		assertEquals(0, (int) store(() -> server.store.rows("rewards").size()));
		click(a, R.id.imageView3);
		popup(R.id.reward_btn).performClick();
		assertEquals(RechargeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A tip with the first option is taken on a vote (type 2) and on an event (type 3). Each must
	 * succeed with normalBody hidden and the activity still open. Starting from 35 gold, two tips
	 * leave 33 and the owner gains 2, so each tip moves 1 gold.
	 */
	@Test
	public void aTipOnAVoteOrAnEventIsTakenWithoutTheNormalBody() throws Exception {
		station();
		JSONObject me = loggedIn("13800000001", "pwd");
		me.put("gold", 35);
		long now = System.currentTimeMillis();
		String vote = vote("甲,乙", "", "0", "2099-01-01 00:00");
		// The event started 1 s ago and ends 100000 ms, that is 100 s, from now, so it is running
		// when opened.
		String event = topic(owner, 3, "盖楼", "活动内容", "rewardFloor", "1", "startTime", now - 1000, "endTime", now + 100000);
		for (TopicActivity a : new TopicActivity[] { open(vote, 2, "1"), open(event, 3, "1") }) {
			click(a, R.id.imageView3);
			popup(R.id.reward_rb1).performClick();
			popup(R.id.reward_btn_1).performClick();
			toast("打赏成功");
			// The recorded toasts are cleared so that the second pass must produce its own success
			// toast.
			ShadowToast.reset();
			assertEquals(View.GONE, a.findViewById(R.id.normalBody).getVisibility());
			assertEquals(false, a.isFinishing());
		}
		assertEquals(33, me.getInt("gold"));
		assertEquals(2, owner.getInt("gold"));
	}

	/**
	 * Twenty replies become floors 1 to 20. The first page shows ten, newest first, so row 0 is
	 * floor 20. One load brings the rows to 20, with floor 1 at index 19. A further load adds
	 * nothing and shows no_more. A refresh drops back to the first ten.
	 */
	@Test
	public void floorsComeTenAPageUntilNoneAreLeft() throws Exception {
		station();
		String topicId = topic(owner, 1, "话题", "说说");
		for (int floor = 1; floor <= 20; floor++) {
			reply(topicId, owner, floor);
		}
		TopicActivity a = open(topicId, 1, "1");
		until(() -> floors(a) == 10);
		assertEquals("20楼", text(row(a, R.id.inteligenceList, 0), R.id.floor));
		// onLoad and onRefresh are called directly with a null layout; the activity must still
		// load the next page.
		a.onLoad(null);
		until(() -> floors(a) == 20);
		assertEquals("1楼", text(row(a, R.id.inteligenceList, 19), R.id.floor));
		a.onLoad(null);
		toast(a.getString(R.string.no_more));
		assertEquals(20, floors(a));
		a.onRefresh(null);
		until(() -> floors(a) == 10);
	}

	/**
	 * Every recent-reply request throws on the server, so each pull must still end its spinner.
	 * The opening load, the header pull and the footer pull each ask for page 1, which gives three
	 * recorded 1s. After a failed first page, the footer asks for page 1 again rather than page 2.
	 */
	@Test
	public void floorsThatFailToLoadLetThePullsGoAndAPullUpAsksForTheFirstPageAgain() throws Exception {
		station();
		String topicId = topic(owner, 1, "话题", "说说");
		// The list is written by the route handler and read by the test, which may run on
		// different threads.
		List<String> pages = new CopyOnWriteArrayList<>();
		server.route("/api/groups/getRecentReplyComm", p -> {
			pages.add(p.get("page"));
			throw new IllegalStateException("down");
		});
		TopicActivity a = open(topicId, 1, "1");
		BaseHeaderView header = (BaseHeaderView) a.findViewById(R.id.header);
		pull(header, 300);
		assertTrue(header.isRefreshing());
		until(() -> !header.isRefreshing());
		// Scrolling far down puts the content at its end, so the upward pull is taken by the
		// footer.
		a.findViewById(R.id.refreshScrollView).scrollTo(0, 100000);
		BaseFooterView footer = (BaseFooterView) a.findViewById(R.id.footer);
		pull(footer, -300);
		assertTrue(footer.isLoading());
		until(() -> !footer.isLoading());
		assertEquals(Arrays.asList("1", "1", "1"), pages);
		// the first page asked for again from the footer says there are no floors
		server.route("/api/groups/getRecentReplyComm", p -> FunsServer.fail(2010, "没有更多了"));
		// An error answer with code 2010 must also end the footer's loading.
		pull(footer, -300);
		assertTrue(footer.isLoading());
		until(() -> !footer.isLoading());
	}

	/**
	 * The three intelligence endpoints answer only result true with no payload. Reading the topic
	 * therefore fails, and the activity must toast error_group_exit.
	 */
	@Test
	public void anIntelligenceWhoseAnswersCannotBeReadShowsTheParseError() throws Exception {
		station();
		String info = topic(owner, 0, "演唱会情报", "门票周五开售");
		for (String path : new String[] { "getTopicContent", "getHotInfoReply", "getRecentInfoReply" }) {
			server.route("/api/groups/" + path, p -> new JSONObject().put("result", true));
		}
		TopicActivity a = open(info, 0, "1");
		toast(a.getString(R.string.error_group_exit));
	}

	/**
	 * Ten comments are seeded on one floor. After they show, a footer pull finds no more and must
	 * stop loading. Publishing with empty input is refused, and the comments table keeps its 10
	 * rows. The second half stops the server before a new FloorActivity loads, so both its first
	 * load and a footer pull fail, and the footer must still end up not loading.
	 */
	@Test
	public void aFloorsCommentsEndEachPullAndAnEmptyCommentIsRefused() throws Exception {
		station();
		loggedIn("13800000001", "pwd");
		String topicId = topic(owner, 1, "话题", "说说");
		String floor = reply(topicId, owner, 1);
		for (int i = 0; i < 10; i++) {
			server.store.insert("comments", new JSONObject().put("replyId", floor).put("topicId", topicId)
					.put("userId", owner.getString("id")).put("content", "甲 回复 乙:第" + i + "条"));
		}
		TopicActivity a = open(topicId, 1, "1");
		until(() -> floors(a) == 1);
		row(a, R.id.inteligenceList, 0).findViewById(R.id.more).performClick();
		FloorActivity f = next(a, FloorActivity.class);
		until(() -> count(f, R.id.replyList) == 10);
		BaseFooterView footer = (BaseFooterView) f.findViewById(R.id.footer);
		pull(footer);
		toast("没有更多了");
		assertFalse(footer.isLoading());
		click(f, R.id.publish);
		toast("请输入回复内容");
		assertEquals(10, (int) store(() -> server.store.rows("comments").size()));

		row(a, R.id.inteligenceList, 0).findViewById(R.id.more).performClick();
		// The server is stopped before the floor screen is taken, so even its first request fails.
		server.stop();
		FloorActivity failed = next(a, FloorActivity.class);
		loaded(failed);
		footer = (BaseFooterView) failed.findViewById(R.id.footer);
		pull(footer);
		loaded(failed);
		assertFalse(footer.isLoading());
	}

	/**
	 * Pressing reply on a floor and publishing with nothing typed must be refused on the device,
	 * and the comments table stays empty.
	 */
	@Test
	public void anEmptyCommentOnAFloorIsRefused() throws Exception {
		station();
		loggedIn("13800000001", "pwd");
		String topicId = topic(owner, 1, "话题", "说说");
		reply(topicId, owner, 1);
		TopicActivity a = open(topicId, 1, "1");
		until(() -> floors(a) == 1);
		row(a, R.id.inteligenceList, 0).findViewById(R.id.reply).performClick();
		click(a, R.id.publish);
		toast("请输入回复内容");
		assertEquals(0, (int) store(() -> server.store.rows("comments").size()));
	}
}
