package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server's paths for the group area: the station lists, a station's page and tabs,
 * joining, quitting, the daily check-in, creating and editing a station, and the searches of
 * GroupListSearActivity, GroupSearActivity and GroupUsersActivity.
 */
class GroupApi {

	static final int PAGE = 10;
	/** Contribution a check-in credits to the member. */
	static final int SIGN_CONTRIBUTION = 5;
	/** Index of the "edit station" right in a position's premission flags (AdminApi). */
	static final int EDIT = 5;

	static void register(final FunsServer s) {
		final Store st = s.store;

		s.route("/api/groups/getRecomGroups", p -> {
			JSONObject user = st.user(p.get("token"));
			List<JSONObject> groups = new ArrayList<JSONObject>();
			for (JSONObject g : byFans(st)) {
				if (user == null || !isMember(st, g.getString("id"), user.getString("id"))) {
					groups.add(g);
				}
			}
			return page(groupList(st, page(p, groups)), "groups", page(p));
		});

		s.route("/api/groups/getSelfGroups", p -> {
			JSONObject user = st.user(p.get("token"));
			if (user == null) {
				return AdminApi.login();
			}
			List<JSONObject> groups = new ArrayList<JSONObject>();
			for (JSONObject g : st.rows("groups")) {
				if (isMember(st, g.getString("id"), user.getString("id"))) {
					groups.add(g);
				}
			}
			return FunsServer.ok(new JSONObject().put("selfGroups", groupList(st, groups)));
		});

		// GroupListSearActivity: the stations whose name holds the words
		s.route("/api/groups/searchGroups", p -> {
			String name = p.containsKey("name") ? p.get("name").trim().toLowerCase() : "";
			if (name.isEmpty()) {
				return FunsServer.fail(2002, "请输入粉丝站名称");
			}
			List<JSONObject> groups = new ArrayList<JSONObject>();
			for (JSONObject g : byFans(st)) {
				if (g.optString("name").toLowerCase().contains(name)) {
					groups.add(g);
				}
			}
			return FunsServer.ok(new JSONObject().put("groups", groupList(st, groups)));
		});

		s.route("/api/groups/join", p -> {
			JSONObject user = st.user(p.get("token"));
			if (user == null) {
				return AdminApi.login();
			}
			String groupId = p.get("groupId");
			if (!st.table("groups").containsKey(groupId)) {
				return FunsServer.fail(2004, "粉丝站不存在");
			}
			if (isMember(st, groupId, user.getString("id"))) {
				return FunsServer.fail(2005, "你已加入该粉丝站");
			}
			join(st, groupId, user.getString("id"));
			return FunsServer.ok(null);
		});

		s.route("/api/groups/quit", p -> {
			JSONObject user = st.user(p.get("token"));
			if (user == null) {
				return AdminApi.login();
			}
			String groupId = p.get("groupId");
			String userId = user.getString("id");
			JSONObject group = st.table("groups").get(groupId);
			if (group == null || !isMember(st, groupId, userId)) {
				return FunsServer.fail(2006, "你还没有加入该粉丝站");
			}
			if (userId.equals(group.optString("ownerId"))) {
				return FunsServer.fail(2007, "站长不能退出粉丝站");
			}
			st.table("members").remove(groupId + "-" + userId);
			JSONObject manager = AdminApi.manager(st, groupId, userId);
			if (manager != null) {
				st.table("managers").remove(manager.getString("id"));
			}
			return FunsServer.ok(null);
		});

		s.route("/api/groups/groupSign", p -> {
			JSONObject user = st.user(p.get("token"));
			if (user == null) {
				return AdminApi.login();
			}
			String groupId = p.get("groupId");
			String userId = user.getString("id");
			JSONObject member = st.table("members").get(groupId + "-" + userId);
			if (member == null) {
				return FunsServer.fail(2006, "加入粉丝站后才能签到");
			}
			String day = today();
			if (st.table("signs").containsKey(groupId + "-" + userId + "-" + day)) {
				return FunsServer.fail(2008, "今日已签到");
			}
			st.insert("signs", new JSONObject().put("id", groupId + "-" + userId + "-" + day).put("groupId", groupId)
					.put("userId", userId).put("day", day));
			member.put("contribution", member.optLong("contribution") + SIGN_CONTRIBUTION);
			return FunsServer.ok(null);
		});

		s.route("/api/groups/getGroupHeader", p -> {
			String groupId = p.get("groupId");
			JSONObject g = st.table("groups").get(groupId);
			if (g == null) {
				return FunsServer.fail(2004, "粉丝站不存在");
			}
			JSONObject user = st.user(p.get("token"));
			String userId = user == null ? "" : user.getString("id");
			boolean member = isMember(st, groupId, userId);
			boolean manager = user != null && AdminApi.premission(st, groupId, user) != null;
			List<JSONObject> ranked = new ArrayList<JSONObject>(st.rows("groups"));
			Collections.sort(ranked, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Long.compare(contribution(st, b.optString("id")), contribution(st, a.optString("id")));
				}
			});
			JSONObject header = new JSONObject().put("fans_count", String.valueOf(fans(st, groupId)))
					.put("name", g.optString("name")).put("logo", g.optString("logo"))
					.put("rank", String.valueOf(ranked.indexOf(g) + 1)).put("banner_image", g.optString("banner"))
					.put("contri_count", String.valueOf(contribution(st, groupId))).put("star_id", g.optString("starId"))
					.put("type", g.optString("type", "1")).put("cert", g.optString("cert", "0"))
					.put("group_desc", g.optString("data")).put("tags", g.optString("tags"))
					.put("location", g.optString("location"));
			return FunsServer.ok(new JSONObject().put("groupHeader", new JSONArray().put(header))
					.put("join_status", member ? "1" : "0").put("manager_status", manager ? "1" : "0")
					.put("can_sign", st.table("signs").containsKey(groupId + "-" + userId + "-" + today()) ? "0" : "1")
					.put("event_status", member ? "1" : "0").put("can_vote_info", member ? "1" : "0"));
		});

		s.route("/api/groups/getTopTopicList", p -> {
			List<JSONObject> topics = topics(st, p.get("groupId"), "0", "1", "2", "3");
			for (int i = topics.size() - 1; i >= 0; i--) {
				if (!"1".equals(topics.get(i).optString("top"))) {
					topics.remove(i);
				}
			}
			Collections.sort(topics, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return b.optString("topOn").compareTo(a.optString("topOn"));
				}
			});
			return FunsServer.ok(topicBlock(st, topics, "topTopicList"));
		});

		// 站内: 情报 and votes
		s.route("/api/groups/getMainPageTopic", p -> {
			List<JSONObject> topics = page(p, topics(st, p.get("groupId"), "0", "2"));
			return page(topicBlock(st, topics, "topicList"), "topicList", page(p));
		});

		// blabla: 话题
		s.route("/api/groups/getSecondTopic", p -> {
			List<JSONObject> topics = page(p, topics(st, p.get("groupId"), "1"));
			return page(topicBlock(st, topics, "topicList"), "topicList", page(p));
		});

		// 活动 (also ActivitiesActivity's official events, of the station it names)
		s.route("/api/groups/event/getMainPageEventList", p -> {
			JSONArray list = new JSONArray();
			long now = System.currentTimeMillis();
			for (JSONObject e : page(p, topics(st, p.get("groupId"), "3"))) {
				Map<String, Boolean> repliers = new LinkedHashMap<String, Boolean>();
				for (JSONObject r : st.rows("replies")) {
					if (r.optString("topicId").equals(e.getString("id"))) {
						repliers.put(r.optString("userId"), true);
					}
				}
				List<String> pics = pictures(e.optString("body"));
				list.put(new JSONObject().put("eventId", e.getString("id")).put("title", e.optString("title"))
						.put("shortCut", pics.isEmpty() ? "" : pics.get(0)).put("joinCount", String.valueOf(repliers.size()))
						.put("createdOn", e.optString("createdOn"))
						.put("startedFlag", e.optLong("startTime") > now ? "-1" : "1")
						.put("endFlag", e.has("endTime") && e.optLong("endTime") < now ? "1" : "0"));
			}
			return page(new JSONObject().put("eventList", list), "eventList", page(p));
		});

		// GroupSearActivity: the station's topics and events whose title holds the words
		s.route("/api/groups/searchTopic", p -> {
			String title = p.containsKey("title") ? p.get("title").trim().toLowerCase() : "";
			if (title.isEmpty()) {
				return FunsServer.fail(2002, "请输入搜索内容");
			}
			List<JSONObject> topics = topics(st, p.get("groupId"), "0", "1", "2", "3");
			for (int i = topics.size() - 1; i >= 0; i--) {
				if (!topics.get(i).optString("title").toLowerCase().contains(title)) {
					topics.remove(i);
				}
			}
			return FunsServer.ok(HomeApi.topicBlock(st, topics));
		});

		// GroupUsersActivity: the owner and managers, then the other members
		s.route("/api/groups/getGroupMembers", p -> {
			String groupId = p.get("groupId");
			JSONObject g = st.table("groups").get(groupId);
			if (g == null) {
				return FunsServer.fail(2004, "粉丝站不存在");
			}
			List<JSONObject> managers = new ArrayList<JSONObject>();
			JSONArray members = new JSONArray();
			for (JSONObject m : st.rows("members")) {
				String userId = m.optString("userId");
				JSONObject u = st.table("users").get(userId);
				if (!m.optString("groupId").equals(groupId) || u == null) {
					continue;
				}
				JSONObject row = new JSONObject().put("userId", userId).put("nickName", u.optString("nickName"))
						.put("icon", u.optString("icon")).put("sex", u.optString("sex"))
						.put("level", AdminApi.level(st, groupId, userId).getString("level"));
				if (userId.equals(g.optString("ownerId"))) {
					managers.add(0, row.put("owner_status", "1"));
				} else if (AdminApi.manager(st, groupId, userId) != null) {
					managers.add(row.put("owner_status", "0"));
				} else {
					members.put(row);
				}
			}
			return FunsServer.ok(new JSONObject().put("managerList", new JSONArray(managers)).put("memberList", members));
		});

		s.route("/api/groups/getUserCreateGroupCrystal", p -> {
			JSONObject user = st.user(p.get("token"));
			if (user == null) {
				return AdminApi.login();
			}
			return FunsServer.ok(new JSONObject().put("userCreatedGroupsCrystal", String.valueOf(cost(st, user))));
		});

		s.route("/api/groups/addGroups", p -> {
			JSONObject user = st.user(p.get("token"));
			if (user == null) {
				return AdminApi.login();
			}
			String name = p.containsKey("name") ? p.get("name").trim() : "";
			JSONObject refused = badGroup(st, p, name, null);
			if (refused != null) {
				return refused;
			}
			if (star(st, p.get("starId")) == null) {
				return FunsServer.fail(2002, "请关联明星");
			}
			int cost = cost(st, user);
			if (user.optInt("crystal") < cost) {
				return FunsServer.fail(2009, "福袋不足");
			}
			user.put("crystal", user.optInt("crystal") - cost);
			JSONObject g = st.insert("groups", new JSONObject().put("name", name).put("starId", p.get("starId"))
					.put("ownerId", user.getString("id")).put("logo", p.get("logo")).put("banner", p.get("bannerImage"))
					.put("data", opt(p, "desc")).put("createdOn", now()).put("code", opt(p, "code"))
					.put("type", opt(p, "type")).put("cert", opt(p, "cert")).put("tags", opt(p, "tags"))
					.put("location", opt(p, "location")));
			join(st, g.getString("id"), user.getString("id"));
			return FunsServer.ok(null);
		});

		s.route("/api/groups/editGroups", p -> {
			String groupId = p.get("groupId");
			JSONObject g = st.table("groups").get(groupId);
			JSONObject refused = AdminApi.refuse(st, p, groupId, EDIT);
			if (refused != null) {
				return refused;
			}
			String name = p.containsKey("name") ? p.get("name").trim() : "";
			refused = badGroup(st, p, name, name.equals(p.get("oldGroupName")) ? groupId : null);
			if (refused != null) {
				return refused;
			}
			g.put("name", name).put("logo", p.get("logo")).put("banner", p.get("bannerImage")).put("data", opt(p, "desc"));
			return FunsServer.ok(null);
		});

		s.route("/api/star/getStarImages", p -> {
			JSONObject star = star(st, p.get("starId"));
			if (star == null) {
				return FunsServer.fail(2004, "明星不存在");
			}
			return FunsServer.ok(new JSONObject().put("starId", star.getString("starId")).put("starFullName", star.optString("starName"))
					.put("starEnglishName", star.optString("englishName")).put("starLogo", star.optString("logo"))
					.put("starProfileImage", star.optString("profileImage")));
		});
	}

	/**
	 * A TopicListBlock of the topics: their authors (userInfoList), their levels in the station
	 * (userLevelList, one a topic), their rewards (topicMoneyList) and the rows under listKey.
	 */
	static JSONObject topicBlock(Store st, List<JSONObject> topics, String listKey) throws Exception {
		JSONArray rows = new JSONArray();
		JSONArray levels = new JSONArray();
		JSONObject money = new JSONObject();
		Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
		for (JSONObject t : topics) {
			String id = t.getString("id");
			String groupId = t.optString("groupId");
			String owner = t.optString("userId");
			if (!users.containsKey(owner)) {
				users.put(owner, AdminApi.userInfo(st, groupId, owner));
			}
			levels.put(AdminApi.level(st, groupId, owner));
			long totalMoney = 0;
			Map<String, Boolean> rewarders = new LinkedHashMap<String, Boolean>();
			for (JSONObject r : st.rows("rewards")) {
				if (r.optString("topicId").equals(id)) {
					totalMoney += r.optLong("amount");
					rewarders.put(r.optString("userId"), true);
				}
			}
			if (!rewarders.isEmpty()) {
				money.put(id, new JSONObject().put("totalMoney", String.valueOf(totalMoney))
						.put("totalUser", String.valueOf(rewarders.size())));
			}
			JSONObject row = new JSONObject().put("topic_id", id).put("group_id", groupId)
					.put("created_on", t.optString("createdOn")).put("type", t.optString("type")).put("title", t.optString("title"))
					.put("owner", owner).put("short_cut", shortCut(t.optString("body")))
					.put("good_count", String.valueOf(TopicApi.good(st, t))).put("reply_count", String.valueOf(TopicApi.replies(st, t).size()))
					.put("vote_finished_flag", "0");
			if ("2".equals(t.optString("type"))) {
				row.put("image_vote", t.optString("imageVote", "0")).put("image", t.optString("image"))
						.put("item_desc", t.optString("itemDesc")).put("item_count", TopicApi.itemCount(st, t))
						.put("vote_finished_flag", TopicApi.ended(t) ? "1" : "0");
			}
			rows.put(row);
		}
		return new JSONObject().put("userInfoList", new JSONArray(users.values())).put("userLevelList", levels)
				.put("topicMoneyList", money).put(listKey, rows);
	}

	/** "pic1,pic2$text$summary" of a topic's HTML body, "" when it has neither. */
	static String shortCut(String body) {
		String text = body.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim();
		if (text.length() > 50) {
			text = text.substring(0, 50);
		}
		List<String> pics = pictures(body);
		if (pics.isEmpty() && text.isEmpty()) {
			return "";
		}
		StringBuilder s = new StringBuilder();
		for (String pic : pics) {
			s.append(s.length() > 0 ? "," : "").append(pic);
		}
		return s.append("$text$").append(text).toString();
	}

	static List<String> pictures(String body) {
		List<String> pics = new ArrayList<String>();
		Matcher m = Pattern.compile("<img[^>]*src=[\"']([^\"']+)[\"']").matcher(body);
		while (m.find()) {
			pics.add(m.group(1));
		}
		return pics;
	}

	/** The station's topics of these types that aren't deleted, newest first. */
	static List<JSONObject> topics(Store st, String groupId, String... types) {
		List<JSONObject> topics = new ArrayList<JSONObject>();
		for (JSONObject t : st.rows("topics")) {
			if (t.optString("groupId").equals(groupId) && !"1".equals(t.optString("deleted"))
					&& java.util.Arrays.asList(types).contains(t.optString("type"))) {
				topics.add(0, t);
			}
		}
		Collections.sort(topics, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("createdOn").compareTo(a.optString("createdOn"));
			}
		});
		return topics;
	}

	static JSONArray groupList(Store st, List<JSONObject> groups) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject g : groups) {
			list.put(new JSONObject().put("group_id", g.getString("id")).put("name", g.optString("name"))
					.put("logo", g.optString("logo")).put("cert", g.optString("cert", "0")));
		}
		return list;
	}

	/** The stations, most fans first. */
	static List<JSONObject> byFans(final Store st) {
		List<JSONObject> groups = st.rows("groups");
		Collections.sort(groups, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Integer.compare(fans(st, b.optString("id")), fans(st, a.optString("id")));
			}
		});
		return groups;
	}

	static int fans(Store st, String groupId) {
		int n = 0;
		for (JSONObject m : st.rows("members")) {
			if (m.optString("groupId").equals(groupId)) {
				n++;
			}
		}
		return n;
	}

	static long contribution(Store st, String groupId) {
		long n = 0;
		for (JSONObject m : st.rows("members")) {
			if (m.optString("groupId").equals(groupId)) {
				n += m.optLong("contribution");
			}
		}
		return n;
	}

	static boolean isMember(Store st, String groupId, String userId) {
		return st.table("members").containsKey(groupId + "-" + userId);
	}

	static void join(Store st, String groupId, String userId) throws Exception {
		st.insert("members", new JSONObject().put("id", groupId + "-" + userId).put("groupId", groupId)
				.put("userId", userId).put("joinedOn", now()).put("contribution", 0));
	}

	/** Diamonds the user pays for a station: data.json "groupCrystal" for each he owns, and one more. */
	static int cost(Store st, JSONObject user) {
		int owned = 0;
		for (JSONObject g : st.rows("groups")) {
			if (g.optString("ownerId").equals(user.optString("id"))) {
				owned++;
			}
		}
		return st.data.optInt("groupCrystal") * (owned + 1);
	}

	/** The refusal of a station name that is empty or taken (by a station other than self), else null. */
	static JSONObject badGroup(Store st, Map<String, String> p, String name, String self) throws Exception {
		if (name.isEmpty() || name.length() > 20) {
			return FunsServer.fail(2002, "粉丝站名称不合法");
		}
		if (!p.containsKey("logo") || p.get("logo").isEmpty() || !p.containsKey("bannerImage") || p.get("bannerImage").isEmpty()) {
			return FunsServer.fail(2002, "请选择头像和背景图片");
		}
		for (JSONObject g : st.rows("groups")) {
			if (g.optString("name").equals(name) && !g.getString("id").equals(self)) {
				return FunsServer.fail(2003, "名称已存在");
			}
		}
		return null;
	}

	/** The star of data.json's "stars" with this id, or null. */
	static JSONObject star(Store st, String starId) throws Exception {
		JSONArray stars = st.data.optJSONArray("stars");
		for (int i = 0; stars != null && i < stars.length(); i++) {
			if (stars.getJSONObject(i).optString("starId").equals(starId)) {
				return stars.getJSONObject(i);
			}
		}
		return null;
	}

	static int page(Map<String, String> p) {
		String page = p.containsKey("pageNum") ? p.get("pageNum") : p.get("page");
		try {
			return Math.max(1, Integer.parseInt(page));
		} catch (Exception e) {
			return 1;
		}
	}

	static <T> List<T> page(Map<String, String> p, List<T> rows) {
		int from = Math.min(rows.size(), (page(p) - 1) * PAGE);
		return new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + PAGE)));
	}

	/** The page's answer: an empty page past the first is the end of the list. */
	static JSONObject page(JSONObject data, String listKey, int page) throws Exception {
		if (page > 1 && data.getJSONArray(listKey).length() == 0) {
			return FunsServer.fail(2010, "没有更多了");
		}
		return FunsServer.ok(data);
	}

	static JSONObject page(JSONArray list, String listKey, int page) throws Exception {
		return page(new JSONObject().put(listKey, list), listKey, page);
	}

	static String opt(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
