/*
 * Every route in register shares the one Store and answers through FunsServer.ok or
 * FunsServer.fail. Most write routes first resolve the caller with Store.user from the token, then
 * the topic through topic(), which treats a row marked deleted as missing. A missing caller
 * answers AdminApi.login before a missing topic answers gone(). Changes are made in place on the
 * JSONObject rows held in the Store tables, so later reads see them at once. edit applies fill to
 * a copy and writes the copy back only when fill accepts it, so a refused edit leaves the stored
 * topic untouched.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's paths for the topic area: a topic of each kind (topics.type 0 情报, 1 话题,
 * 2 vote, 3 event) with its floors (replies), the comments under them, likes, votes, collects,
 * rewards (打赏, gold moved from the user to the author) and reports. The author may edit and
 * delete; the station's owner and managers (AdminApi.premission) may delete and pin. A deleted
 * topic answers "该帖子已被删除"; a muted member may not post or reply. Pages hold 10 rows; an
 * empty page after the first answers "没有更多了". /video/... serves an empty MP4 (no samples).
 */
class TopicApi {

	static void register(final FunsServer s) {
		final Store st = s.store;

		// 帖子内容: 情报/话题, 投票, 活动
		s.route("/api/groups/getTopicContent", p -> {
			JSONObject t = topic(st, p.get("topicId"));
			if (t == null) {
				return gone();
			}
			return FunsServer.ok(flags(st, t, st.user(p.get("token"))).put("content", t.optString("body")));
		});
		s.route("/api/groups/getVoteTopicContent", p -> {
			JSONObject t = topic(st, p.get("topicId"));
			if (t == null) {
				return gone();
			}
			JSONObject user = st.user(p.get("token"));
			JSONObject vc = new JSONObject().put("topic_id", t.getString("id")).put("title", t.optString("title"))
					.put("vote_desc", t.optString("voteDesc")).put("image_vote", t.optString("imageVote", "0"))
					.put("multi_choice", t.optString("multiChoice", "0")).put("useful_time", t.optString("usefulTime"))
					.put("created_on", t.optString("createdOn")).put("image", t.optString("image"))
					.put("item_desc", t.optString("itemDesc")).put("item_count", itemCount(st, t))
					.put("good_count", good(st, t)).put("reply_count", replies(st, t).size());
			boolean voted = user != null && st.table("votes").containsKey(user.getString("id") + "-" + t.getString("id"));
			return FunsServer.ok(flags(st, t, user).put("voteContent", new JSONArray().put(vc)).put("can_vote", voted ? "0" : "1"));
		});
		s.route("/api/groups/event/getNormalEventContent", p -> {
			JSONObject t = topic(st, p.get("eventId"));
			if (t == null) {
				return gone();
			}
			String groupId = t.optString("groupId"), owner = t.optString("userId");
			return FunsServer.ok(flags(st, t, st.user(p.get("token"))).put("content", t.optString("body"))
					.put("start_time", t.optString("startTime")).put("end_time", t.optString("endTime"))
					.put("userLevel", AdminApi.level(st, groupId, owner)).put("reward_floor", t.optString("rewardFloor"))
					.put("location", t.optString("location")).put("userInfo", AdminApi.userInfo(st, groupId, owner)).put("finishedRewardFloors", rewardFloors(st, t)));
		});

		// 发帖与编辑 (CreateTopicActivity, CreateVoteTopicActivity, CreateActivityActivity)
		s.route("/api/groups/addTopic", p -> create(st, p, p.get("type"), p.get("title"), p.get("content"), null));
		s.route("/api/groups/addVoteTopic", p -> create(st, p, "2", p.get("title"), "", vote(p)));
		s.route("/api/groups/event/addEvent", p -> create(st, p, "3", p.get("title"), p.get("content"), event(p)));
		s.route("/api/groups/editTopic", p -> edit(st, p, p.get("topicId"), p.get("title"), p.get("content"), null));
		s.route("/api/groups/editVoteTopic", p -> {
			JSONObject t = topic(st, p.get("topicId"));
			if (t != null && !itemCount(st, t).matches("[0,]*")) {
				return FunsServer.fail(3002, "已有人投票，不能编辑");
			}
			return edit(st, p, p.get("topicId"), p.get("title"), "", vote(p));
		});
		s.route("/api/groups/event/editEvent", p -> edit(st, p, p.get("eventId"), p.get("title"), p.get("content"), event(p)));

		// 收藏
		FunsServer.Route collect = p -> {
			JSONObject user = st.user(p.get("token"));
			JSONObject t = topic(st, p.containsKey("eventId") ? p.get("eventId") : p.get("topicId"));
			if (user == null) {
				return AdminApi.login();
			}
			if (t == null) {
				return gone();
			}
			st.insert("collects", new JSONObject().put("id", user.getString("id") + "-" + t.getString("id"))
					.put("userId", user.getString("id")).put("topicId", t.getString("id")).put("createdOn", GroupApi.now()));
			return FunsServer.ok(null);
		};
		s.route("/api/groups/addTopicCollect", collect);
		s.route("/api/groups/event/collectEvent", collect);

		// 打赏: rewardNum 福心 from the user to the author
		s.route("/api/groups/rewardTopic", p -> {
			JSONObject user = st.user(p.get("token"));
			JSONObject t = topic(st, p.get("topicId"));
			if (user == null) {
				return AdminApi.login();
			}
			if (t == null) {
				return gone();
			}
			String num = p.get("rewardNum");
			if (num == null || !num.matches("[1-9][0-9]{0,8}")) {
				return FunsServer.fail(3002, "打赏数目不对");
			}
			int amount = Integer.parseInt(num);
			if (user.optInt("gold") < amount) {
				return FunsServer.fail(3003, "福心不足");
			}
			user.put("gold", user.optInt("gold") - amount);
			JSONObject author = st.table("users").get(t.optString("userId"));
			if (author != null) {
				author.put("gold", author.optInt("gold") + amount);
			}
			st.insert("rewards", new JSONObject().put("userId", user.getString("id")).put("topicId", t.getString("id"))
					.put("amount", amount).put("createdOn", GroupApi.now()));
			return FunsServer.ok(null);
		});
		s.route("/cav/reward/info", p -> {
			int money = 0;
			Set<String> users = new HashSet<String>();
			for (JSONObject r : st.rows("rewards")) {
				if (r.optString("topicId").equals(p.get("tid"))) {
					money += r.optInt("amount");
					users.add(r.optString("userId"));
				}
			}
			return FunsServer.ok(new JSONObject().put("totalMoney", money).put("totalUser", users.size()));
		});

		// 删除 (author or manager), 置顶/取消置顶 (manager)
		FunsServer.Route delete = p -> {
			JSONObject user = st.user(p.get("token"));
			JSONObject t = topic(st, p.get("topicId"));
			if (user == null) {
				return AdminApi.login();
			}
			if (t == null) {
				return gone();
			}
			if (!owner(t, user) && !manager(st, t, user)) {
				return FunsServer.fail(3004, "没有删除权限");
			}
			t.put("deleted", "1");
			return FunsServer.ok(null);
		};
		s.route("/api/groups/deleteTopic", delete);
		s.route("/api/groups/event/deleteEvent", delete);
		s.route("/api/groups/addTopTopic", p -> top(st, p, "1"));
		s.route("/api/groups/deleteTopTopic", p -> top(st, p, "0"));

		// 举报
		s.route("/api/groups/reportTopicUser", p -> report(st, p, topic(st, p.get("topicId")), ""));
		s.route("/api/groups/reportCommUser", p -> {
			JSONObject r = st.table("replies").get(p.get("replyId"));
			return report(st, p, r == null ? null : topic(st, r.optString("topicId")), p.get("replyId"));
		});

		// 楼层列表
		s.route("/api/groups/getHotInfoReply", p -> infoReplies(st, p, "Hot"));
		s.route("/api/groups/getRecentInfoReply", p -> infoReplies(st, p, "Recent"));
		s.route("/api/groups/getRecentReplyComm", p -> floors(st, p, p.get("topicId"), "recentReplyCommList", false));
		s.route("/api/groups/getHotReplyComm", p -> floors(st, p, p.get("topicId"), "hotReplyCommList", true));
		s.route("/api/groups/getVoteRecentReplyComm", p -> floors(st, p, p.get("topicId"), "recentVoteReplyComm", false));
		s.route("/api/groups/event/getEventReplyComm", p -> floors(st, p, p.get("eventId"), "eventReplyCommList", false));

		// 盖楼: a new floor; on an event it may win one of its prize floors
		s.route("/api/groups/addReply", p -> reply(st, p, p.get("parentId")));
		s.route("/api/groups/addVoteReply", p -> reply(st, p, p.get("parentId")));
		s.route("/api/groups/event/addEventReply", p -> {
			JSONObject refused = reply(st, p, p.get("eventId"));
			if (!refused.getBoolean("result")) {
				return refused;
			}
			return FunsServer.ok(new JSONObject().put("finishedRewardFloors", rewardFloors(st, topic(st, p.get("eventId")))));
		});

		// 评论一层楼, 与一层楼的全部评论
		FunsServer.Route comment = p -> {
			JSONObject user = st.user(p.get("token"));
			JSONObject r = st.table("replies").get(p.get("replyId"));
			JSONObject t = r == null ? null : topic(st, r.optString("topicId"));
			if (user == null) {
				return AdminApi.login();
			}
			if (t == null) {
				return gone();
			}
			if (AdminApi.muted(st, t.optString("groupId"), user.getString("id"))) {
				return FunsServer.fail(3005, "你已被禁言");
			}
			if (p.get("content") == null || p.get("content").trim().isEmpty()) {
				return FunsServer.fail(3002, "请输入回复内容");
			}
			st.insert("comments", new JSONObject().put("replyId", r.getString("id")).put("topicId", t.getString("id"))
					.put("userId", user.getString("id")).put("content", p.get("content")).put("createdOn", GroupApi.now()));
			return FunsServer.ok(null);
		};
		s.route("/api/groups/addComment", comment);
		s.route("/api/groups/addVoteComment", comment);
		s.route("/api/groups/event/addEventComm", comment);
		s.route("/api/groups/getItReplyDetails", p -> details(st, p, p.get("replyId"), "itReplyDetails", "comment_id"));
		s.route("/api/groups/getVoteReplyDetails", p -> details(st, p, p.get("voteReplyId"), "voteReplyDetails", "vote_comment_id"));
		s.route("/api/groups/event/getEventReplyDetails", p -> details(st, p, p.get("eventReplyId"), "eventReplyDetails", "comment_id"));

		// 点赞: once per user and floor
		FunsServer.Route like = p -> {
			JSONObject user = st.user(p.get("token"));
			JSONObject r = st.table("replies").get(p.get("replyId"));
			if (user == null) {
				return AdminApi.login();
			}
			if (r == null || topic(st, r.optString("topicId")) == null) {
				return gone();
			}
			String id = user.getString("id") + "-" + r.getString("id");
			if (st.table("likes").containsKey(id)) {
				return FunsServer.fail(3002, "无法重复点赞");
			}
			st.insert("likes", new JSONObject().put("id", id).put("userId", user.getString("id")).put("replyId", r.getString("id")));
			r.put("good", r.optInt("good") + 1);
			return FunsServer.ok(null);
		};
		s.route("/api/groups/addLike", like);
		s.route("/api/groups/event/likeEvent", like);

		// 投票: chooseItem holds 0-based indexes, "0,2"
		s.route("/api/groups/addVoteItem", p -> {
			JSONObject user = st.user(p.get("token"));
			JSONObject t = topic(st, p.get("topicId"));
			if (user == null) {
				return AdminApi.login();
			}
			if (t == null || !"2".equals(t.optString("type"))) {
				return gone();
			}
			if (ended(t)) {
				return FunsServer.fail(3006, "投票已结束");
			}
			String id = user.getString("id") + "-" + t.getString("id");
			if (st.table("votes").containsKey(id)) {
				return FunsServer.fail(3002, "已投票");
			}
			String choose = p.get("chooseItem") == null ? "" : p.get("chooseItem");
			int options = t.optString("itemDesc").split(",").length;
			Set<String> chosen = new HashSet<String>();
			for (String i : choose.split(",")) {
				if (!i.matches("[0-9]{1,3}") || Integer.parseInt(i) >= options || !chosen.add(i)) {
					return FunsServer.fail(3002, "请选择投票项");
				}
			}
			if (chosen.size() > 1 && "0".equals(t.optString("multiChoice", "0"))) {
				return FunsServer.fail(3002, "只能选一项");
			}
			st.insert("votes", new JSONObject().put("id", id).put("userId", user.getString("id"))
					.put("topicId", t.getString("id")).put("chooseItem", choose));
			return FunsServer.ok(null);
		});

		// 话题视频: the path the app names, an MP4 with its boxes but no samples
		s.http().createContext("/video/", ex -> {
			byte[] mp4 = mp4();
			ex.getResponseHeaders().set("Content-Type", "video/mp4");
			ex.sendResponseHeaders(200, mp4.length);
			OutputStream os = ex.getResponseBody();
			os.write(mp4);
			os.close();
		});
	}

	/** The topic unless missing or deleted. */
	static JSONObject topic(Store st, String id) {
		JSONObject t = id == null ? null : st.table("topics").get(id);
		return t == null || "1".equals(t.optString("deleted")) ? null : t;
	}

	static JSONObject gone() throws Exception {
		return FunsServer.fail(3001, "该帖子已被删除");
	}

	static boolean owner(JSONObject t, JSONObject user) throws Exception {
		return user != null && user.getString("id").equals(t.optString("userId"));
	}

	static boolean manager(Store st, JSONObject t, JSONObject user) throws Exception {
		return user != null && AdminApi.premission(st, t.optString("groupId"), user) != null;
	}

	/** The caller's rights on the topic, as the detail paths answer them ("1" yes). */
	static JSONObject flags(Store st, JSONObject t, JSONObject user) throws Exception {
		boolean collected = user != null && st.table("collects").containsKey(user.getString("id") + "-" + t.getString("id"));
		String manager = manager(st, t, user) ? "1" : "0";
		return new JSONObject().put("owner_status", owner(t, user) ? "1" : "0").put("can_delete", manager)
				.put("can_top", manager).put("topic_top_status", t.optString("top", "0")).put("collectStatus", collected ? "0" : "1");
	}

	/** Whether the vote's end time (usefulTime, "yyyy-MM-dd HH:mm") has passed. */
	static boolean ended(JSONObject t) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(t.optString("usefulTime")).getTime() < System.currentTimeMillis();
		} catch (java.text.ParseException e) {
			return false;
		}
	}

	/** Votes per option, "3,0,1". */
	static String itemCount(Store st, JSONObject t) {
		int[] counts = new int[t.optString("itemDesc").split(",").length];
		for (JSONObject v : st.rows("votes")) {
			if (v.optString("topicId").equals(t.optString("id"))) {
				for (String i : v.optString("chooseItem").split(",")) {
					counts[Integer.parseInt(i)]++;
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		for (int c : counts) {
			sb.append(sb.length() == 0 ? "" : ",").append(c);
		}
		return sb.toString();
	}

	static int good(Store st, JSONObject t) {
		int good = 0;
		for (JSONObject r : replies(st, t)) {
			good += r.optInt("good");
		}
		return good;
	}

	/** The topic's floors that no manager hid, first floor first. */
	static List<JSONObject> replies(Store st, JSONObject t) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject r : st.rows("replies")) {
			if (r.optString("topicId").equals(t.optString("id")) && !"1".equals(r.optString("hidden"))) {
				list.add(r);
			}
		}
		return list;
	}

	/** The rows of the page asked (page or pageNum, from 1), or null past the last. */
	static <T> List<T> page(List<T> all, Map<String, String> p) {
		List<T> rows = GroupApi.page(p, all);
		return rows.isEmpty() && GroupApi.page(p) > 1 ? null : rows;
	}

	static JSONObject noMore() throws Exception {
		return FunsServer.fail(3002, "没有更多了");
	}

	/** The event's prize floors, each with its winner once a floor of that number exists. */
	static JSONArray rewardFloors(Store st, JSONObject t) throws Exception {
		JSONArray list = new JSONArray();
		for (String floor : t.optString("rewardFloor").split(",")) {
			if (floor.trim().isEmpty()) {
				continue;
			}
			JSONObject row = new JSONObject().put("floor", floor.trim()).put("finishStatus", "0");
			for (JSONObject r : st.rows("replies")) {
				if (r.optString("topicId").equals(t.getString("id")) && r.optString("floor").equals(floor.trim())) {
					JSONObject u = st.table("users").get(r.optString("userId"));
					row.put("finishStatus", "1").put("rewardUserInfo", new JSONObject()
							.put("nickName", u == null ? "" : u.optString("nickName")).put("icon", u == null ? "" : u.optString("icon")));
				}
			}
			list.put(row);
		}
		return list;
	}

	static JSONObject vote(Map<String, String> p) throws Exception {
		return new JSONObject().put("voteDesc", p.get("voteDesc")).put("imageVote", p.get("imageVote"))
				.put("multiChoice", p.get("multiChoice")).put("itemDesc", p.get("itemDesc"))
				.put("image", p.get("image")).put("usefulTime", p.get("usefulTime"));
	}

	static JSONObject event(Map<String, String> p) throws Exception {
		JSONObject e = new JSONObject().put("rewardFloor", p.get("rewardFloor")).put("location", p.get("location"));
		if (p.containsKey("startTime")) {
			e.put("startTime", p.get("startTime")).put("endTime", p.get("endTime"));
		}
		return e;
	}

	/** A new topic of the type in the station, by one of its members. */
	static JSONObject create(Store st, Map<String, String> p, String type, String title, String body, JSONObject more) throws Exception {
		JSONObject user = st.user(p.get("token"));
		String groupId = p.get("groupId");
		if (user == null) {
			return AdminApi.login();
		}
		if (!st.table("members").containsKey(groupId + "-" + user.getString("id"))) {
			return FunsServer.fail(3004, "加入粉丝站后才能发帖");
		}
		if (AdminApi.muted(st, groupId, user.getString("id"))) {
			return FunsServer.fail(3005, "你已被禁言");
		}
		if (type == null || !type.matches(more == null ? "[01]" : "[23]")) {
			return FunsServer.fail(3002, "帖子类型不对");
		}
		JSONObject t = new JSONObject().put("groupId", groupId).put("userId", user.getString("id")).put("type", type)
				.put("createdOn", GroupApi.now()).put("deleted", "0").put("top", "0");
		JSONObject refused = fill(t, title, body, more);
		return refused != null ? refused : FunsServer.ok(new JSONObject().put("topicId", st.insert("topics", t).getString("id")));
	}

	/** The author's change of his topic. */
	static JSONObject edit(Store st, Map<String, String> p, String topicId, String title, String body, JSONObject more) throws Exception {
		JSONObject user = st.user(p.get("token"));
		JSONObject t = topic(st, topicId);
		if (user == null) {
			return AdminApi.login();
		}
		if (t == null) {
			return gone();
		}
		if (!owner(t, user)) {
			return FunsServer.fail(3004, "只有作者可以编辑");
		}
		JSONObject copy = new JSONObject(t.toString());
		JSONObject refused = fill(copy, title, body, more);
		if (refused != null) {
			return refused;
		}
		for (java.util.Iterator<String> i = copy.keys(); i.hasNext();) {
			String key = i.next();
			t.put(key, copy.get(key));
		}
		return FunsServer.ok(null);
	}

	static JSONObject fill(JSONObject t, String title, String body, JSONObject more) throws Exception {
		if (title == null || title.trim().isEmpty()) {
			return FunsServer.fail(3002, "请输入标题");
		}
		t.put("title", title).put("body", body == null ? "" : body);
		if (more != null) {
			for (java.util.Iterator<String> i = more.keys(); i.hasNext();) {
				String key = i.next();
				t.put(key, more.get(key));
			}
		}
		if ("2".equals(t.optString("type"))) {
			String[] items = t.optString("itemDesc").split(",", -1);
			if (items.length < 2 || t.optString("itemDesc").matches(".*(^|,)\\s*(,|$).*")) {
				return FunsServer.fail(3002, "至少要有两个选项");
			}
			if ("1".equals(t.optString("imageVote")) && t.optString("image").split(",", -1).length != items.length) {
				return FunsServer.fail(3002, "每个选项都要有图片");
			}
			try {
				new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(t.optString("usefulTime"));
			} catch (java.text.ParseException e) {
				return FunsServer.fail(3002, "请选择结束时间");
			}
		}
		return null;
	}

	static JSONObject top(Store st, Map<String, String> p, String top) throws Exception {
		JSONObject user = st.user(p.get("token"));
		JSONObject t = topic(st, p.get("topicId"));
		if (user == null) {
			return AdminApi.login();
		}
		if (t == null) {
			return gone();
		}
		if (!manager(st, t, user)) {
			return FunsServer.fail(3004, "没有置顶权限");
		}
		t.put("top", top).put("topOn", GroupApi.now());
		return FunsServer.ok(null);
	}

	static JSONObject report(Store st, Map<String, String> p, JSONObject t, String replyId) throws Exception {
		JSONObject user = st.user(p.get("token"));
		if (user == null) {
			return AdminApi.login();
		}
		if (t == null) {
			return gone();
		}
		st.insert("reports", new JSONObject().put("groupId", t.optString("groupId")).put("topicId", t.getString("id"))
				.put("replyId", replyId).put("userId", user.getString("id")).put("reason", p.containsKey("reason") ? p.get("reason") : "")
				.put("reasonDetails", p.containsKey("reasonDetails") ? p.get("reasonDetails") : "").put("createdOn", GroupApi.now()));
		return FunsServer.ok(null);
	}

	/** A new floor on the topic, numbered after the last. */
	static JSONObject reply(Store st, Map<String, String> p, String topicId) throws Exception {
		JSONObject user = st.user(p.get("token"));
		JSONObject t = topic(st, topicId);
		if (user == null) {
			return AdminApi.login();
		}
		if (t == null) {
			return gone();
		}
		if (AdminApi.muted(st, t.optString("groupId"), user.getString("id"))) {
			return FunsServer.fail(3005, "你已被禁言");
		}
		String content = p.get("replyContent");
		if (content == null || content.trim().isEmpty()) {
			return FunsServer.fail(3002, "请输入回复内容");
		}
		int floor = 0;
		for (JSONObject r : st.rows("replies")) {
			if (r.optString("topicId").equals(topicId)) {
				floor = Math.max(floor, r.optInt("floor"));
			}
		}
		st.insert("replies", new JSONObject().put("topicId", topicId).put("userId", user.getString("id"))
				.put("content", content).put("floor", floor + 1).put("location", p.containsKey("location") ? p.get("location") : "")
				.put("createdOn", GroupApi.now()).put("good", 0));
		return FunsServer.ok(null);
	}

	static String likeStatus(Store st, JSONObject user, JSONObject r) throws Exception {
		return user != null && st.table("likes").containsKey(user.getString("id") + "-" + r.getString("id")) ? "1" : "0";
	}

	/** 情报 replies: Hot is the five most liked, Recent the newest first, paged. */
	static JSONObject infoReplies(Store st, Map<String, String> p, String kind) throws Exception {
		JSONObject t = topic(st, p.get("topicId"));
		if (t == null) {
			return gone();
		}
		List<JSONObject> all = replies(st, t);
		Collections.reverse(all);
		if (kind.equals("Hot")) {
			Collections.sort(all, (a, b) -> b.optInt("good") - a.optInt("good"));
			all = all.subList(0, Math.min(5, all.size()));
		} else if ((all = page(all, p)) == null) {
			return noMore();
		}
		JSONObject user = st.user(p.get("token"));
		JSONArray users = new JSONArray(), rows = new JSONArray();
		Set<String> seen = new HashSet<String>();
		for (JSONObject r : all) {
			rows.put(new JSONObject().put("reply_id", r.getString("id")).put("reply_content", r.optString("content"))
					.put("created_on", r.optString("createdOn")).put("good_count", r.optInt("good"))
					.put("like_status", likeStatus(st, user, r)).put("reply_user", r.optString("userId")));
			if (seen.add(r.optString("userId"))) {
				users.put(AdminApi.userInfo(st, t.optString("groupId"), r.optString("userId")));
			}
		}
		return FunsServer.ok(new JSONObject().put("info" + kind + "ReplyUser", users).put("info" + kind + "Reply", rows));
	}

	/**
	 * Floors with the first three comments of each: P rows (话题, 情报), V rows (votes) or E rows
	 * (events), newest first, or the most liked first for the hot list.
	 */
	static JSONObject floors(Store st, Map<String, String> p, String topicId, String key, boolean hot) throws Exception {
		JSONObject t = topic(st, topicId);
		if (t == null) {
			return gone();
		}
		List<JSONObject> all = replies(st, t);
		Collections.reverse(all);
		if (hot) {
			Collections.sort(all, (a, b) -> b.optInt("good") - a.optInt("good"));
		}
		if ((all = page(all, p)) == null) {
			return noMore();
		}
		String type = t.optString("type"), groupId = t.optString("groupId");
		String pre = type.equals("2") ? "vote_" : "p_";
		JSONObject user = st.user(p.get("token"));
		JSONArray users = new JSONArray(), rows = new JSONArray();
		Set<String> seen = new HashSet<String>();
		for (JSONObject r : all) {
			JSONObject author = AdminApi.userInfo(st, groupId, r.optString("userId"));
			JSONArray comments = new JSONArray();
			List<JSONObject> cs = comments(st, r.getString("id"));
			for (JSONObject c : cs.subList(0, Math.min(3, cs.size()))) {
				if (type.equals("3")) {
					comments.put(new JSONObject().put("commentId", c.getString("id")).put("commUser", c.optString("userId"))
							.put("commContent", c.optString("content")));
				} else {
					comments.put(new JSONObject().put(pre + "comment_id", c.getString("id"))
							.put(pre + "comment_user", c.optString("userId")).put(pre + "comment_content", c.optString("content")));
				}
			}
			JSONObject row = new JSONObject().put("like_status", likeStatus(st, user, r));
			if (type.equals("3")) {
				row.put("replyId", r.getString("id")).put("replyContent", r.optString("content")).put("createdOn", r.optString("createdOn"))
						.put("replyGoodCount", r.optInt("good")).put("replyFloor", r.optInt("floor")).put("replyUser", r.optString("userId"))
						.put("jsonRole", author).put("jsonCommList", comments);
			} else {
				row.put(pre + "reply_id", r.getString("id")).put(pre + "reply_content", r.optString("content"))
						.put(pre + "reply_created_on", r.optString("createdOn")).put(pre + "reply_good", r.optInt("good"))
						.put(pre + "reply_location", r.optString("location")).put(pre + "floor", r.optInt("floor"))
						.put(pre + "reply_user", r.optString("userId")).put(type.equals("2") ? "voteReplyComm" : "replyComm", comments);
			}
			rows.put(row);
			if (seen.add(r.optString("userId"))) {
				users.put(author);
			}
		}
		return FunsServer.ok(new JSONObject().put(key, rows).put("recentReplyCommUser", users).put("userInfo", users));
	}

	/** The floor's comments, oldest first. */
	static List<JSONObject> comments(Store st, String replyId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : st.rows("comments")) {
			if (c.optString("replyId").equals(replyId)) {
				list.add(c);
			}
		}
		return list;
	}

	static JSONObject details(Store st, Map<String, String> p, String replyId, String key, String idKey) throws Exception {
		JSONObject r = replyId == null ? null : st.table("replies").get(replyId);
		if (r == null || topic(st, r.optString("topicId")) == null) {
			return gone();
		}
		List<JSONObject> page = page(comments(st, replyId), p);
		if (page == null) {
			return noMore();
		}
		JSONArray rows = new JSONArray();
		for (JSONObject c : page) {
			rows.put(new JSONObject().put("content", c.optString("content")).put(idKey, c.getString("id")));
		}
		return FunsServer.ok(new JSONObject().put(key, rows));
	}

	/** An MP4 file with its ftyp, moov (mvhd of duration 0) and an empty mdat. */
	static byte[] mp4() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(20);
		out.writeBytes("ftypisom");
		out.writeInt(512);
		out.writeBytes("isom");
		out.writeInt(8 + 108);
		out.writeBytes("moov");
		out.writeInt(108);
		out.writeBytes("mvhd");
		out.writeInt(0); // version, flags
		out.writeInt(0); // created
		out.writeInt(0); // modified
		out.writeInt(1000); // time scale
		out.writeInt(0); // duration
		out.writeInt(0x00010000); // rate 1.0
		out.writeShort(0x0100); // volume 1.0
		out.write(new byte[10]);
		int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
		for (int m : matrix) {
			out.writeInt(m);
		}
		out.write(new byte[24]);
		out.writeInt(1); // next track id
		out.writeInt(8);
		out.writeBytes("mdat");
		return bytes.toByteArray();
	}
}
