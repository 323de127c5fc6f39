package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's paths for the admin area: a station's owner holds every right, a manager
 * the rights of his position (premission: 14 flags "1"/"0" in the order of GroupManagerActivity's
 * tiles: blacklist, team, deleted topics, titles, reports, edit, and eight not yet open).
 */
class AdminApi {

	static final int BLACK = 0, TEAM = 1, DELETED = 2, TITLE = 3, REPORT = 4;
	static final String ALL = "1,1,1,1,1,1,1,1,1,1,1,1,1,1";

	static void register(final FunsServer s) {
		final Store st = s.store;

		s.route("/api/groups/getUserManageGroupList", p -> {
			JSONObject user = st.user(p.get("token"));
			if (user == null) {
				return login();
			}
			JSONArray list = new JSONArray();
			for (JSONObject g : st.rows("groups")) {
				if (premission(st, g.getString("id"), user) != null) {
					list.put(new JSONObject().put("groupId", g.getString("id")).put("groupName", g.optString("name"))
							.put("groupLogo", g.optString("logo")).put("groupCert", g.optString("cert", "0")));
				}
			}
			return FunsServer.ok(new JSONObject().put("userManageGroupList", list));
		});

		s.route("/api/groups/groupManageMainPage", p -> {
			JSONObject user = st.user(p.get("token"));
			if (user == null) {
				return login();
			}
			String premission = premission(st, p.get("groupId"), user);
			if (premission == null) {
				return FunsServer.fail(2001, "你不是该粉丝站的管理员");
			}
			return FunsServer.ok(new JSONObject().put("premission", premission));
		});

		// 黑名单: the members whose mute is still running
		s.route("/api/groups/getInvalidMember", p -> {
			String groupId = p.get("groupId");
			JSONObject refused = refuse(st, p, groupId, BLACK);
			if (refused != null) {
				return refused;
			}
			JSONArray users = new JSONArray(), blocked = new JSONArray();
			for (JSONObject m : st.rows("mutes")) {
				if (m.optString("groupId").equals(groupId) && muted(st, groupId, m.optString("userId"))) {
					blocked.put(new JSONObject().put("group_id", groupId).put("member_id", m.getString("id"))
							.put("blocked", "1").put("shield_time", time(m.getLong("until"))).put("user_id", m.getString("userId")));
					users.put(userInfo(st, groupId, m.getString("userId")));
				}
			}
			return FunsServer.ok(new JSONObject().put("userInfo", users).put("blockedMemberList", blocked));
		});

		s.route("/api/groups/changeMemberBlockStatus", p -> {
			String memberId = p.get("memberId");
			JSONObject member = st.table("members").get(memberId);
			JSONObject mute = st.table("mutes").get(memberId);
			String groupId = mute != null ? mute.optString("groupId") : member != null ? member.optString("groupId") : "";
			JSONObject refused = refuse(st, p, groupId, BLACK);
			if (refused != null) {
				return refused;
			}
			if ("1".equals(p.get("status"))) {
				if (member == null) {
					return FunsServer.fail(2002, "该用户不是粉丝站成员");
				}
				mute(st, groupId, member.getString("userId"), Long.MAX_VALUE);
			} else {
				if (mute == null || !muted(st, groupId, mute.optString("userId"))) {
					return FunsServer.fail(2002, "该用户不在黑名单中");
				}
				st.table("mutes").remove(memberId);
			}
			return FunsServer.ok(null);
		});

		// 删帖恢复
		s.route("/api/groups/deletedTopicContent", p -> {
			String groupId = p.get("groupId");
			JSONObject refused = refuse(st, p, groupId, DELETED);
			if (refused != null) {
				return refused;
			}
			List<JSONObject> deleted = new ArrayList<JSONObject>();
			for (JSONObject t : st.rows("topics")) {
				if (t.optString("groupId").equals(groupId) && "1".equals(t.optString("deleted"))) {
					deleted.add(0, t);
				}
			}
			List<JSONObject> page = GroupApi.page(p, deleted);
			if (page.isEmpty()) {
				return GroupApi.page(p) == 1 ? FunsServer.ok(new JSONArray()) : FunsServer.fail(2002, "没有更多了");
			}
			JSONArray users = new JSONArray(), topics = new JSONArray(), levels = new JSONArray();
			for (JSONObject t : page) {
				topics.put(new JSONObject().put("topic_id", t.getString("id")).put("created_on", t.optString("createdOn"))
						.put("title", t.optString("title")).put("type", t.optString("type")).put("owner", t.optString("userId")));
				users.put(userInfo(st, groupId, t.optString("userId")));
				levels.put(level(st, groupId, t.optString("userId")));
			}
			return FunsServer.ok(new JSONObject().put("UserInfo", users).put("deletedTopicContent", topics).put("userLevel", levels));
		});

		s.route("/api/groups/topicRecovery", p -> {
			String groupId = p.get("groupId");
			JSONObject refused = refuse(st, p, groupId, DELETED);
			if (refused != null) {
				return refused;
			}
			JSONObject topic = st.table("topics").get(p.get("topicId"));
			if (topic == null || !groupId.equals(topic.optString("groupId")) || !"1".equals(topic.optString("deleted"))) {
				return FunsServer.fail(2002, "该帖子没有被删除");
			}
			topic.put("deleted", "0");
			return FunsServer.ok(null);
		});

		// 举报管理
		s.route("/api/groups/getReportedReply", p -> {
			String groupId = p.get("groupId");
			JSONObject refused = refuse(st, p, groupId, REPORT);
			if (refused != null) {
				return refused;
			}
			JSONArray authors = new JSONArray(), reporters = new JSONArray(), reports = new JSONArray();
			List<JSONObject> rows = st.rows("reports");
			Collections.reverse(rows);
			for (JSONObject r : rows) {
				if (!r.optString("groupId").equals(groupId) || "1".equals(r.optString("handled"))) {
					continue;
				}
				JSONObject topic = st.table("topics").get(r.optString("topicId"));
				JSONObject reply = st.table("replies").get(r.optString("replyId"));
				JSONObject content = reply != null ? reply : topic;
				String author = content == null ? "" : content.optString("userId");
				reports.put(new JSONObject().put("report_id", r.getString("id"))
						.put("type", topic == null ? "0" : topic.optString("type")).put("title", topic == null ? "" : topic.optString("title"))
						.put("reason", r.optString("reason")).put("reason_details", r.optString("reasonDetails"))
						.put("topic_id", r.optString("topicId")).put("created_on", r.optString("createdOn"))
						.put("reply_content", reply == null ? "" : reply.optString("content"))
						.put("reply_flag", reply == null ? "0" : "1").put("reply_id", reply == null ? "" : reply.getString("id"))
						.put("report_user", r.optString("userId")).put("reply_user", author));
				reporters.put(userInfo(st, groupId, r.optString("userId")));
				if (st.table("users").containsKey(author)) {
					authors.put(userInfo(st, groupId, author));
				}
			}
			if (reports.length() == 0) {
				return FunsServer.ok(new JSONArray());
			}
			return FunsServer.ok(new JSONObject().put("userInfoList", authors).put("reportUserInfo", reporters).put("reportedReply", reports));
		});

		// 屏蔽内容: a reported topic is deleted, a reported reply hidden
		s.route("/api/groups/shieldReplyContent", p -> {
			String groupId = p.get("groupId");
			JSONObject refused = refuse(st, p, groupId, REPORT);
			if (refused != null) {
				return refused;
			}
			boolean topic = "1".equals(p.get("isTopic"));
			JSONObject content = topic ? st.table("topics").get(p.get("topicId")) : st.table("replies").get(p.get("replyId"));
			JSONObject inTopic = content == null ? null : st.table("topics").get(topic ? content.getString("id") : content.optString("topicId"));
			if (inTopic == null || !groupId.equals(inTopic.optString("groupId"))) {
				return FunsServer.fail(2002, "该内容不存在");
			}
			content.put(topic ? "deleted" : "hidden", "1");
			for (JSONObject r : st.rows("reports")) {
				if (r.optString("topicId").equals(p.get("topicId")) && r.optString("replyId").equals(topic ? "" : p.get("replyId"))) {
					r.put("handled", "1");
				}
			}
			return FunsServer.ok(null);
		});

		// 禁言: shieldTime hours
		s.route("/api/groups/shieldGroupMember", p -> {
			String groupId = p.get("groupId");
			JSONObject refused = refuse(st, p, groupId, REPORT);
			if (refused != null) {
				return refused;
			}
			JSONObject report = st.table("reports").get(p.get("reportId"));
			if (!st.table("users").containsKey(p.get("userId"))) {
				return FunsServer.fail(2002, "该用户不存在");
			}
			mute(st, groupId, p.get("userId"), System.currentTimeMillis() + Long.parseLong(p.get("shieldTime")) * 3600000L);
			if (report != null && groupId.equals(report.optString("groupId"))) {
				report.put("handled", "1");
			}
			return FunsServer.ok(null);
		});

		// 职位
		s.route("/api/groups/getGroupPosition", p -> {
			String groupId = p.get("groupId");
			JSONObject refused = refuse(st, p, groupId, TEAM);
			if (refused != null) {
				return refused;
			}
			JSONArray list = new JSONArray();
			for (JSONObject pos : st.rows("positions")) {
				if (pos.optString("groupId").equals(groupId)) {
					list.put(new JSONObject().put("position_id", pos.getString("id")).put("name", pos.optString("name"))
							.put("pos_premission", pos.optString("premission")));
				}
			}
			return FunsServer.ok(new JSONObject().put("positionList", list));
		});

		s.route("/api/groups/addGroupPosition", p -> {
			String groupId = p.get("groupId");
			JSONObject refused = refuse(st, p, groupId, TEAM);
			if (refused == null) {
				refused = badPosition(p);
			}
			if (refused != null) {
				return refused;
			}
			st.insert("positions", new JSONObject().put("groupId", groupId).put("name", p.get("name")).put("premission", p.get("premission")));
			return FunsServer.ok(null);
		});

		s.route("/api/groups/editGroupPosition", p -> {
			String groupId = p.get("groupId");
			JSONObject refused = refuse(st, p, groupId, TEAM);
			if (refused == null) {
				refused = badPosition(p);
			}
			if (refused != null) {
				return refused;
			}
			JSONObject pos = position(st, groupId, p.get("positionId"));
			if (pos == null) {
				return FunsServer.fail(2002, "该职位不存在");
			}
			pos.put("name", p.get("name")).put("premission", p.get("premission"));
			return FunsServer.ok(null);
		});

		s.route("/api/groups/deleteGroupPosition", p -> {
			String groupId = p.get("groupId");
			JSONObject refused = refuse(st, p, groupId, TEAM);
			if (refused != null) {
				return refused;
			}
			JSONObject pos = position(st, groupId, p.get("positionId"));
			if (pos == null) {
				return FunsServer.fail(2002, "该职位不存在");
			}
			for (JSONObject m : st.rows("managers")) {
				if (m.optString("positionId").equals(pos.getString("id"))) {
					return FunsServer.fail(2003, "该职位还有管理员，请先撤销任命");
				}
			}
			st.table("positions").remove(pos.getString("id"));
			return FunsServer.ok(null);
		});

		// 管理组
		s.route("/api/groups/getAllGroupManager", p -> {
			String groupId = p.get("groupId");
			JSONObject refused = refuse(st, p, groupId, TEAM);
			if (refused != null) {
				return refused;
			}
			List<JSONObject> managers = new ArrayList<JSONObject>();
			for (JSONObject m : st.rows("managers")) {
				if (m.optString("groupId").equals(groupId)) {
					managers.add(m);
				}
			}
			List<JSONObject> page = GroupApi.page(p, managers);
			if (page.isEmpty() && GroupApi.page(p) > 1) {
				return FunsServer.fail(2002, "没有更多了");
			}
			JSONArray users = new JSONArray(), list = new JSONArray();
			for (JSONObject m : page) {
				JSONObject pos = st.table("positions").get(m.optString("positionId"));
				list.put(new JSONObject().put("group_manager_id", m.getString("id")).put("position_id", m.optString("positionId"))
						.put("name", pos == null ? "" : pos.optString("name")).put("user_id", m.optString("userId")));
				users.put(userInfo(st, groupId, m.optString("userId")));
			}
			return FunsServer.ok(new JSONObject().put("userInfo", users).put("groupManager", list));
		});

		s.route("/api/groups/appointGroupManager", p -> {
			String groupId = p.get("groupId");
			JSONObject refused = refuse(st, p, groupId, TEAM);
			if (refused != null) {
				return refused;
			}
			String userId = p.get("userId");
			JSONObject group = st.table("groups").get(groupId);
			if (position(st, groupId, p.get("positionId")) == null) {
				return FunsServer.fail(2002, "该职位不存在");
			}
			if (!st.table("members").containsKey(groupId + "-" + userId)) {
				return FunsServer.fail(2002, "该用户不是粉丝站成员");
			}
			if (userId.equals(group.optString("ownerId")) || manager(st, groupId, userId) != null) {
				return FunsServer.fail(2003, "该用户已经是管理员");
			}
			st.insert("managers", new JSONObject().put("groupId", groupId).put("positionId", p.get("positionId")).put("userId", userId));
			return FunsServer.ok(null);
		});

		s.route("/api/groups/fireGroupManager", p -> {
			String groupId = p.get("groupId");
			JSONObject refused = refuse(st, p, groupId, TEAM);
			if (refused != null) {
				return refused;
			}
			JSONObject m = st.table("managers").get(p.get("groupManagerId"));
			if (m == null || !groupId.equals(m.optString("groupId"))) {
				return FunsServer.fail(2002, "该管理员不存在");
			}
			st.table("managers").remove(m.getString("id"));
			return FunsServer.ok(null);
		});

		// 头衔: the station's name for each level
		s.route("/api/groups/getGroupLevel", p -> {
			String groupId = p.get("groupId");
			JSONObject refused = refuse(st, p, groupId, TITLE);
			if (refused != null) {
				return refused;
			}
			JSONArray list = new JSONArray();
			JSONArray levels = st.data.getJSONArray("levels");
			for (int i = 0; i < levels.length(); i++) {
				JSONObject l = levels.getJSONObject(i);
				list.put(new JSONObject().put("level", l.getString("level")).put("contribution", l.getString("contribution"))
						.put("levelName", levelName(st, groupId, l)));
			}
			return FunsServer.ok(new JSONObject().put("groupLevelList", list));
		});

		s.route("/api/groups/updateGroupLevel", p -> {
			String groupId = p.get("groupId");
			JSONObject refused = refuse(st, p, groupId, TITLE);
			if (refused != null) {
				return refused;
			}
			String name = p.containsKey("levelName") ? p.get("levelName").trim() : "";
			if (name.isEmpty()) {
				return FunsServer.fail(2002, "头衔不能为空");
			}
			st.insert("titles", new JSONObject().put("id", groupId + "-" + p.get("level")).put("groupId", groupId)
					.put("level", p.get("level")).put("name", name));
			return FunsServer.ok(null);
		});
	}

	/** The user's rights in the station (14 flags), or null when he is neither its owner nor a manager. */
	static String premission(Store st, String groupId, JSONObject user) throws Exception {
		JSONObject group = st.table("groups").get(groupId);
		if (group == null) {
			return null;
		}
		if (user.getString("id").equals(group.optString("ownerId"))) {
			return ALL;
		}
		JSONObject m = manager(st, groupId, user.getString("id"));
		JSONObject pos = m == null ? null : st.table("positions").get(m.optString("positionId"));
		return pos == null ? null : pos.optString("premission");
	}

	/** The server's refusal when the token's user lacks the right in the station, else null. */
	static JSONObject refuse(Store st, Map<String, String> p, String groupId, int right) throws Exception {
		JSONObject user = st.user(p.get("token"));
		if (user == null) {
			return login();
		}
		String premission = premission(st, groupId, user);
		if (premission == null || !"1".equals(premission.split(",")[right])) {
			return FunsServer.fail(2001, "你没有该功能权限");
		}
		return null;
	}

	static JSONObject login() throws Exception {
		return FunsServer.fail(401, "请先登录").put("netWorkCode", 401);
	}

	static JSONObject badPosition(Map<String, String> p) throws Exception {
		if (!p.containsKey("name") || p.get("name").trim().isEmpty()) {
			return FunsServer.fail(2002, "职位名称不能为空");
		}
		if (!p.containsKey("premission") || !p.get("premission").matches("[01](,[01]){13}")) {
			return FunsServer.fail(2002, "职位权限错误");
		}
		return null;
	}

	static JSONObject manager(Store st, String groupId, String userId) {
		for (JSONObject m : st.rows("managers")) {
			if (m.optString("groupId").equals(groupId) && m.optString("userId").equals(userId)) {
				return m;
			}
		}
		return null;
	}

	static JSONObject position(Store st, String groupId, String positionId) {
		JSONObject pos = positionId == null ? null : st.table("positions").get(positionId);
		return pos != null && pos.optString("groupId").equals(groupId) ? pos : null;
	}

	static void mute(Store st, String groupId, String userId, long until) throws Exception {
		st.insert("mutes", new JSONObject().put("id", groupId + "-" + userId).put("groupId", groupId)
				.put("userId", userId).put("until", until));
	}

	/** Whether the member is muted in the station now: the topics paths refuse his replies. */
	static boolean muted(Store st, String groupId, String userId) {
		JSONObject m = st.table("mutes").get(groupId + "-" + userId);
		return m != null && m.optLong("until") > System.currentTimeMillis();
	}

	static String time(long ms) {
		return ms == Long.MAX_VALUE ? "永久" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}

	static JSONObject userInfo(Store st, String groupId, String userId) throws Exception {
		JSONObject u = st.table("users").get(userId);
		JSONObject m = st.table("members").get(groupId + "-" + userId);
		return new JSONObject().put("userId", userId).put("nickName", u == null ? "" : u.optString("nickName"))
				.put("icon", u == null ? "" : u.optString("icon")).put("sex", u == null ? "" : u.optString("sex"))
				.put("contribution", m == null ? "0" : m.optString("contribution", "0"));
	}

	/** {level, levelName} of the member: the highest level (data.json "levels") his contribution reaches. */
	static JSONObject level(Store st, String groupId, String userId) throws Exception {
		JSONObject m = st.table("members").get(groupId + "-" + userId);
		long contribution = m == null ? 0 : m.optLong("contribution");
		JSONArray levels = st.data.getJSONArray("levels");
		JSONObject reached = levels.getJSONObject(0);
		for (int i = 0; i < levels.length(); i++) {
			if (contribution >= levels.getJSONObject(i).getLong("contribution")) {
				reached = levels.getJSONObject(i);
			}
		}
		return new JSONObject().put("level", reached.getString("level")).put("levelName", levelName(st, groupId, reached));
	}

	/** The station's own title for the level (table titles), else the default one. */
	static String levelName(Store st, String groupId, JSONObject level) throws Exception {
		JSONObject title = st.table("titles").get(groupId + "-" + level.getString("level"));
		return title != null ? title.getString("name") : level.getString("levelName");
	}
}
