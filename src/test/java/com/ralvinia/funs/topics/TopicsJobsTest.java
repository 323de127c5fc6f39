/*
 * Runs each topic feature end to end. Each test seeds rows in server.store, drives the screens
 * with typed text and taps, waits with until for asynchronous replies, and then checks both the
 * views and the stored rows. Every test starts with station(), and all but the first log a user
 * in. Screens that a tap starts are fetched with next in start order, and results are handed back
 * with receiveResult as the system would deliver them.
 */
package com.ralvinia.funs.topics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.common.image.UpdateImage;
import com.ralvinia.funs.common.image.UploadImageCallback;
import com.ralvinia.funs.dialog.ShowPicDialog;
import com.ralvinia.funs.ui.CreateActivityActivity;
import com.ralvinia.funs.ui.CreateTopicActivity;
import com.ralvinia.funs.ui.CreateVoteTopicActivity;
import com.ralvinia.funs.ui.FloorActivity;
import com.ralvinia.funs.ui.GroupActivity;
import com.ralvinia.funs.ui.ReportActivity;
import com.ralvinia.funs.ui.TopicActivity;
import com.universalvideoview.UniversalVideoView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

/** The topic jobs, each through its screens and the stand-in server. */
public class TopicsJobsTest extends TopicsBase {

	@Test
	public void readsAPostAVoteAndAnEventWithTheirFloors() throws Exception {
		station();
		JSONObject fan = user("小粉", "13700000001", 0);
		String info = topic(owner, 0, "情报一", "第一行\n<img src=\"http://img.example/a.jpg\">");
		// The row is changed in place through its table, so floor 1 has 3 likes and heads the hot
		// list, while the newest list shows floor 2 first.
		server.store.table("replies").get(reply(info, fan, 1)).put("good", 3);
		reply(info, owner, 2);
		TopicActivity a = open(info, 0, "1");
		until(() -> floors(a) == 2 && count(a, R.id.hotInteligenceList) == 2);
		assertTrue(text(a.getWindow().getDecorView(), R.id.body).startsWith("第一行"));
		assertEquals("1楼的话", text(row(a, R.id.hotInteligenceList, 0), R.id.body));
		assertEquals("2楼的话", text(row(a, R.id.inteligenceList, 0), R.id.body));
		// 0 is View.VISIBLE.
		assertEquals(0, row(a, R.id.inteligenceList, 0).findViewById(R.id.post).getVisibility());

		TopicActivity b = open(vote("甲,乙", "", "0", "2099-01-01 00:00"), 2, "1");
		until(() -> count(b, R.id.voteList) == 2);
		assertEquals("乙", text(row(b, R.id.voteList, 1), R.id.text));

		long now = System.currentTimeMillis();
		// The event window began a second ago and ends 100 seconds ahead, so the event is running.
		// "1,5" names two prize floors, which is why the prize list expects two rows.
		String event = topic(owner, 3, "盖楼", "活动内容", "rewardFloor", "1,5", "startTime", now - 1000, "endTime", now + 100000);
		reply(event, fan, 1);
		TopicActivity c = open(event, 3, "1");
		until(() -> count(c, R.id.activityFloorResultList) == 2 && floors(c) == 1);
		// The fan holds floor 1, so the first prize row names them.
		assertEquals("小粉", text(row(c, R.id.activityFloorResultList, 0), R.id.data));
		assertEquals("1楼", text(row(c, R.id.inteligenceList, 0), R.id.floor));
	}

	@Test
	public void createsAPostWithAPictureAndItsAuthorEditsIt() throws Exception {
		station();
		// loggedIn returns the user's row, and joining makes that user a member, which the create
		// buttons on the station screen expect.
		join(loggedIn("13800000001", "pwd"));
		CreateTopicActivity create = create(CreateTopicActivity.class, R.id.create_invitation);
		type(create, R.id.title, "新话题");
		type(create, R.id.content, "第一段");
		click(create, R.id.addText);
		// addPic starts a picture picker for a result, and pick answers it before the post is
		// sent.
		click(create, R.id.addPic);
		pick(create);
		create.getTvCreate().performClick();
		until(create::isFinishing);
		// Creating ends with result code 1006; editing, below, ends with 1007.
		assertEquals(1006, shadowOf(create).getResultCode());
		JSONObject t = store(() -> server.store.rows("topics").get(0));
		assertEquals("0", t.getString("type"));
		// The body should be the text, a newline, then an img tag whose src starts with the upload
		// URL head; the body is the assertion's message so a mismatch shows it.
		assertTrue(t.getString("body"), t.getString("body").matches("第一段\n<img src=\"" + UpdateImage.UpdateImageUrlHead + ".+\">"));

		TopicActivity topic = open(t.getString("id"), 0, "1");
		menu(topic, "编辑");
		CreateTopicActivity edit = next(topic, CreateTopicActivity.class);
		// The edit screen rebuilds the body into two parts, the text and the picture.
		assertEquals(2, count(edit, R.id.list));
		type(edit, R.id.title, "改过的话题");
		edit.getTvCreate().performClick();
		until(edit::isFinishing);
		assertEquals(1007, shadowOf(edit).getResultCode());
		// t is the stored row itself, so the server's update shows up in it without a fresh read.
		assertEquals("改过的话题", t.getString("title"));
		shadowOf(topic).receiveResult(edit.getIntent(), 1007, shadowOf(edit).getResultIntent());
		loaded(topic);
		assertEquals("改过的话题", text(topic.getWindow().getDecorView(), R.id.title));
		// The body does not change, so it cannot contain "改过" and replacing that string leaves the
		// body equal.
		assertEquals(t.getString("body").replace("改过", ""), t.getString("body"));
	}

	@Test
	public void createsAVoteAndAnEventWithPrizeFloorsAndEditsThem() throws Exception {
		station();
		join(loggedIn("13800000001", "pwd"));
		CreateVoteTopicActivity vote = create(CreateVoteTopicActivity.class, R.id.create_vote);
		type(vote, R.id.title, "谁最帅");
		for (String item : new String[] { "甲", "乙" }) {
			type(vote, R.id.item, item);
			click(vote, R.id.addItem);
		}
		((TextView) vote.findViewById(R.id.multiChoice)).performClick();
		vote.getTvCreate().performClick();
		until(vote::isFinishing);
		JSONObject v = store(() -> server.store.rows("topics").get(0));
		// Joined so one assertion shows all four fields: type 2, the two items, multiChoice "1"
		// after the tap, and imageVote "0" with no picture.
		assertEquals("2 甲,乙 1 0", v.get("type") + " " + v.get("itemDesc") + " " + v.get("multiChoice") + " " + v.get("imageVote"));
		TopicActivity topic = open(v.getString("id"), 2, "1");
		until(() -> count(topic, R.id.voteList) == 2);
		menu(topic, "编辑");
		CreateVoteTopicActivity editVote = next(topic, CreateVoteTopicActivity.class);
		type(editVote, R.id.item, "丙");
		click(editVote, R.id.addItem);
		editVote.getTvCreate().performClick();
		until(editVote::isFinishing);
		// The edit keeps the two items and appends the third one.
		assertEquals("甲,乙,丙", v.get("itemDesc"));

		CreateActivityActivity event = create(CreateActivityActivity.class, R.id.create_activity);
		type(event, R.id.title, "盖楼活动");
		type(event, R.id.content, "来盖楼");
		type(event, R.id.location, "线上");
		click(event, R.id.addText);
		ListView floors = (ListView) event.findViewById(R.id.floorList);
		// Tapping the first floor row opens a dialog where the prize floor is typed; 10 is
		// entered.
		floors.performItemClick(floors.getChildAt(0), 0, 0);
		Dialog add = ShadowDialog.getLatestDialog();
		((TextView) add.findViewById(R.id.phone)).setText("10");
		add.findViewById(R.id.OK).performClick();
		event.getTvCreate().performClick();
		until(event::isFinishing);
		// Index 1 because the vote is topic row 0.
		JSONObject e = store(() -> server.store.rows("topics").get(1));
		assertEquals("3 10 来盖楼", e.get("type") + " " + e.get("rewardFloor") + " " + e.get("body"));
		assertTrue(e.getLong("endTime") > e.getLong("startTime"));
		TopicActivity eventTopic = open(e.getString("id"), 3, "1");
		until(() -> count(eventTopic, R.id.activityFloorResultList) == 1);
		menu(eventTopic, "编辑");
		CreateActivityActivity editEvent = next(eventTopic, CreateActivityActivity.class);
		// Closing the only prize row leaves no prize floors, so rewardFloor is saved as an empty
		// string while the location is kept.
		row(editEvent, R.id.floorList, 0).findViewById(R.id.close).performClick();
		editEvent.getTvCreate().performClick();
		until(editEvent::isFinishing);
		assertEquals("", e.get("rewardFloor"));
		assertEquals("线上", e.get("location"));
	}

	@Test
	public void repliesToATopicCommentsOnAFloorAndWinsAPrizeFloor() throws Exception {
		station();
		JSONObject me = loggedIn("13800000001", "pwd");
		String topicId = topic(owner, 1, "话题", "说说");
		reply(topicId, owner, 1);
		TopicActivity a = open(topicId, 1, "1");
		until(() -> floors(a) == 1);
		type(a, R.id.et_sendmessage, "我来了");
		click(a, R.id.publish);
		// The new reply becomes floor 2 and sits at the top, so the owner's floor moves to row 1.
		until(() -> floors(a) == 2);
		assertEquals("我来了", text(row(a, R.id.inteligenceList, 0), R.id.body));
		// Tapping reply on a floor turns the next publish into a comment on that floor, stored as
		// "<nick> 回复 站长:<text>".
		row(a, R.id.inteligenceList, 1).findViewById(R.id.reply).performClick();
		type(a, R.id.et_sendmessage, "同意");
		click(a, R.id.publish);
		until(() -> ((ListView) row(a, R.id.inteligenceList, 1).findViewById(R.id.replyList)).getCount() == 1);
		assertEquals(me.getString("nickName") + " 回复 站长:同意", store(() -> server.store.rows("comments").get(0).getString("content")));

		long now = System.currentTimeMillis();
		// Prize floor 2: the owner already holds floor 1, so the next reply, from the logged-in
		// user, lands on floor 2 and wins.
		String event = topic(owner, 3, "盖楼", "活动", "rewardFloor", "2", "startTime", now - 1000, "endTime", now + 100000);
		reply(event, owner, 1);
		TopicActivity b = open(event, 3, "1");
		until(() -> floors(b) == 1);
		type(b, R.id.et_sendmessage, "二楼");
		click(b, R.id.publish);
		until(() -> floors(b) == 2 && text(row(b, R.id.activityFloorResultList, 0), R.id.data).equals(me.getString("nickName")));
	}

	@Test
	public void opensAFloorWithAllItsCommentsThenLikesAndCommentsThere() throws Exception {
		station();
		loggedIn("13800000001", "pwd");
		String topicId = topic(owner, 1, "话题", "说说");
		String floor = reply(topicId, owner, 1);
		// Two comments seeded on the floor, so the floor screen should list 2, and 3 after one
		// more is published.
		for (int i = 0; i < 2; i++) {
			server.store.insert("comments", new JSONObject().put("replyId", floor).put("topicId", topicId)
					.put("userId", owner.getString("id")).put("content", "甲 回复 乙:第" + i + "条"));
		}
		TopicActivity a = open(topicId, 1, "1");
		until(() -> floors(a) == 1);
		row(a, R.id.inteligenceList, 0).findViewById(R.id.more).performClick();
		FloorActivity f = next(a, FloorActivity.class);
		until(() -> count(f, R.id.replyList) == 2);
		click(f, R.id.praise);
		until(() -> "1".equals(text(f.getWindow().getDecorView(), R.id.praiseNum)));
		// Liking on the floor screen raises the reply's good count from 0 to 1.
		assertEquals(1, (int) store(() -> server.store.table("replies").get(floor).getInt("good")));
		type(f, R.id.et_sendmessage, "好");
		click(f, R.id.publish);
		until(() -> count(f, R.id.replyList) == 3);
	}

	@Test
	public void likesAFloorOnce() throws Exception {
		station();
		loggedIn("13800000001", "pwd");
		String info = topic(owner, 0, "情报", "内容");
		reply(info, owner, 1);
		TopicActivity a = open(info, 0, "1");
		until(() -> floors(a) == 1);
		row(a, R.id.inteligenceList, 0).findViewById(R.id.praise).performClick();
		toast("点赞成功");
		until(() -> "1".equals(text(row(a, R.id.inteligenceList, 0), R.id.goodNum)));
		// The second tap is refused with a toast, and the likes table keeps a single row.
		row(a, R.id.inteligenceList, 0).findViewById(R.id.praise).performClick();
		toast("无法重复点赞");
		assertEquals(1, (int) store(() -> server.store.rows("likes").size()));
	}

	@Test
	public void votesOnATextVoteAndOnAPictureVote() throws Exception {
		station();
		JSONObject me = loggedIn("13800000001", "pwd");
		String text = vote("甲,乙", "", "0", "2099-01-01 00:00");
		TopicActivity a = open(text, 2, "1");
		until(() -> count(a, R.id.voteList) == 2);
		ListView list = (ListView) a.findViewById(R.id.voteList);
		// Picks the second item, index 1, so the stored choice is "1"; as the only vote, it shows
		// 100.00%.
		list.performItemClick(list.getChildAt(1), 1, 1);
		click(a, R.id.voteBtn);
		until(() -> "已投票".equals(((TextView) a.findViewById(R.id.voteBtn)).getText().toString()));
		assertEquals("100.00%", text(row(a, R.id.voteList, 1), R.id.proText));
		// Votes are keyed by user id, a dash, then topic id.
		assertEquals("1", store(() -> server.store.table("votes").get(me.getString("id") + "-" + text).getString("chooseItem")));

		// multiChoice "1" allows both pictures, stored as "0,1".
		String pic = vote("甲,乙", "http://img.example/1.jpg,http://img.example/2.jpg", "1", "2099-01-01 00:00");
		TopicActivity b = open(pic, 2, "1");
		until(() -> ((AdapterView<?>) b.findViewById(R.id.votePicList)).getCount() == 2);
		AdapterView<?> grid = (AdapterView<?>) b.findViewById(R.id.votePicList);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		click(b, R.id.votePicBtn);
		until(() -> "已投票".equals(((TextView) b.findViewById(R.id.votePicBtn)).getText().toString()));
		assertEquals("0,1", store(() -> server.store.table("votes").get(me.getString("id") + "-" + pic).getString("chooseItem")));
	}

	@Test
	public void collectsATopicAndAnEvent() throws Exception {
		station();
		JSONObject me = loggedIn("13800000001", "pwd");
		String topicId = topic(owner, 1, "话题", "说说");
		TopicActivity a = open(topicId, 1, "1");
		menu(a, "收藏");
		toast("已收藏");
		String event = topic(owner, 3, "活动", "内容", "startTime", 0, "endTime", 1);
		TopicActivity b = open(event, 3, "1");
		menu(b, "收藏");
		// Collects are keyed by user id and topic id, so both entries can be checked directly.
		until(() -> store(() -> server.store.table("collects").containsKey(me.getString("id") + "-" + event)));
		assertTrue(store(() -> server.store.table("collects").containsKey(me.getString("id") + "-" + topicId)));
		TopicActivity again = open(topicId, 1, "1");
		// Once collected, the menu item reads 已收藏; menu() throws if that label is missing, so this
		// line is itself the check.
		menu(again, "已收藏");
	}

	@Test
	public void tipsATopicWithGoldFromTheBalance() throws Exception {
		station();
		JSONObject me = loggedIn("13800000001", "pwd");
		// me is the stored row, so setting gold here gives the user a balance of 50.
		me.put("gold", 50);
		TopicActivity a = open(topic(owner, 1, "话题", "说说"), 1, "1");
		click(a, R.id.imageView3);
		popup(R.id.reward_rb2).performClick();
		popup(R.id.reward_btn_1).performClick();
		// The second option followed by the button tips 10, so the balance goes from 50 to 40 and
		// the owner's from 0 to 10.
		until(() -> text(a.getWindow().getDecorView(), R.id.reward_count).equals("1人共打赏10福心"));
		assertEquals(40, me.getInt("gold"));
		assertEquals(10, owner.getInt("gold"));
	}

	@Test
	public void managersPinUnpinAndDeleteWhileAFanMayNot() throws Exception {
		station();
		JSONObject fan = user("小粉", "13700000001", 0);
		String topicId = topic(fan, 1, "话题", "说说");
		loggedIn("13800000001", "pwd");
		TopicActivity asFan = open(topicId, 1, "1");
		asFan.getIvMenu().performClick();
		// With the menu open as a fan, no view anywhere in the window carries the delete or pin
		// label.
		assertNull(find(asFan.getWindow().getDecorView(), "删除"));
		assertNull(find(asFan.getWindow().getDecorView(), "置顶"));

		// A token row tied to the owner, with signID set to it, lets the screens opened next act
		// as the owner.
		store(() -> server.store.insert("tokens", new JSONObject().put("id", "ownerToken").put("userId", owner.getString("id"))));
		com.ralvinia.funs.net.HiFunNet.signID = "ownerToken";
		TopicActivity a = open(topicId, 1, "1");
		menu(a, "置顶");
		toast("置顶成功");
		assertEquals("1", store(() -> server.store.table("topics").get(topicId).getString("top")));
		menu(a, "取消置顶");
		toast("取消置顶成功");
		assertEquals("0", store(() -> server.store.table("topics").get(topicId).getString("top")));
		menu(a, "删除");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(a::isFinishing);
		// Deleting ends with result code 1018 and marks the row deleted "1" rather than removing
		// it.
		assertEquals(1018, shadowOf(a).getResultCode());
		assertEquals("1", store(() -> server.store.table("topics").get(topicId).getString("deleted")));
	}

	@Test
	public void reportsFromThePopupReportActivityAndReportDialog() throws Exception {
		station();
		loggedIn("13800000001", "pwd");
		String topicId = topic(owner, 1, "话题", "说说");
		String floor = reply(topicId, owner, 1);
		server.store.insert("comments", new JSONObject().put("replyId", floor).put("topicId", topicId)
				.put("userId", owner.getString("id")).put("content", "甲 回复 乙:评论"));
		TopicActivity a = open(topicId, 1, "1");
		until(() -> floors(a) == 1);
		// Four reports follow: the topic through the menu popup, the floor through its row button
		// with typed text, the floor screen's dialog, and a comment through long press and
		// ReportActivity.
		menu(a, "举报");
		popup(R.id.report_rb1).performClick();
		popup(R.id.report_btn_1).performClick();
		toast("举报成功");
		row(a, R.id.inteligenceList, 0).findViewById(R.id.reportBtn).performClick();
		((TextView) popup(R.id.report_et)).setText("刷屏");
		popup(R.id.report_btn_1).performClick();
		until(() -> store(() -> server.store.rows("reports").size()) == 2);

		row(a, R.id.inteligenceList, 0).findViewById(R.id.more).performClick();
		FloorActivity f = next(a, FloorActivity.class);
		click(f, R.id.reportBtn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.title)).setText("骂人");
		dialog.findViewById(R.id.ok).performClick();
		until(() -> store(() -> server.store.rows("reports").size()) == 3);
		until(() -> count(f, R.id.replyList) == 1);
		ListView comments = (ListView) f.findViewById(R.id.replyList);
		// The listener is called directly with the first comment's row view.
		comments.getOnItemLongClickListener().onItemLongClick(comments, row(f, R.id.replyList, 0), 1, 0);
		ReportActivity report = next(f, ReportActivity.class);
		AdapterView<?> reasons = (AdapterView<?>) report.findViewById(R.id.reportList);
		// Chooses the third reason in the list.
		reasons.performItemClick(reasons.getChildAt(2), 2, 2);
		click(report, R.id.ok);
		until(report::isFinishing);
		String[] seen = new String[4];
		java.util.List<JSONObject> reports = store(() -> server.store.rows("reports"));
		for (int i = 0; i < 4; i++) {
			JSONObject r = reports.get(i);
			// Reports with an empty replyId are topic reports and give "topic " plus the reason;
			// the others give the reason followed by its details.
			seen[i] = r.getString("replyId").isEmpty() ? "topic " + r.getString("reason") : r.getString("reason") + r.getString("reasonDetails");
		}
		assertEquals("topic 色情|刷屏|骂人|广告", String.join("|", seen));
	}

	@Test
	public void playsTheTopicVideoAndShowsABodyPictureFull() throws Exception {
		station();
		loggedIn("13800000001", "pwd");
		String[] uploaded = new String[1];
		// A PNG is uploaded first so the body can point at a real picture URL.
		UpdateImage.CompressAndUpdate(app(), png().getPath(), new UploadImageCallback() {
			public void sucess(String url) {
				uploaded[0] = url;
			}

			public void fail(String url) {
			}
		});
		until(() -> uploaded[0] != null);
		TopicActivity a = open(topic(owner, 0, "情报", "看图<img src=\"" + uploaded[0] + "\">"), 0, "1");
		String path = shadowOf((UniversalVideoView) a.findViewById(R.id.videoView)).getVideoPath();
		assertEquals(server.url() + "/video/i4k625vZTyWFLyvR9nrKzC.mp4", path);
		InputStream video = new URL(path).openStream();
		// In an MP4 file, bytes 4 to 7 hold the "ftyp" box type, so this checks that the server
		// returns a real video stream.
		byte[] head = new byte[8];
		assertEquals(8, video.read(head));
		assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
		video.close();

		Spanned body = (Spanned) ((TextView) a.findViewById(R.id.body)).getText();
		// Each img in the body becomes a ClickableSpan; tapping the first one opens ShowPicDialog
		// with that picture in the "pic" extra.
		ClickableSpan[] pictures = body.getSpans(0, body.length(), ClickableSpan.class);
		pictures[0].onClick(a.findViewById(R.id.body));
		ShowPicDialog show = next(a, ShowPicDialog.class);
		assertEquals(uploaded[0], show.getIntent().getStringExtra("pic"));
		android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) show.findViewById(R.id.my_vp);
		// The pager opens on page 0, the one picture.
		assertEquals(0, pages.getCurrentItem());
		until(() -> ((ImageView) pages.getChildAt(0)).getDrawable() != null);
	}

	/** The create screen that the station's button opens (GroupActivity, for a member). */
	private <T extends Activity> T create(Class<T> screen, int button) throws Exception {
		GroupActivity station = Robolectric.buildActivity(GroupActivity.class, new Intent().putExtra("group_id", groupId)).setup().get();
		// The tap is repeated on each poll until an activity start is recorded; peek leaves the
		// intent in place for next to take.
		until(() -> {
			click(station, button);
			return shadowOf(station).peekNextStartedActivity() != null;
		});
		return next(station, screen);
	}

	/** Answers the screen's picture pick with a PNG file, as the system's picker would. */
	private void pick(Activity a) throws Exception {
		// Takes the pending picker request and answers it with RESULT_OK and a file URI to png().
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
	}
}
