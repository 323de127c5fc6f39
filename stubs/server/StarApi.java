package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The stand-in server's paths for the star area. The stars, their region (area "1" 内地, "2" 港台,
 * "3" 日韩; "0" or "" asks for all) and their weibo/baidu index figures are data.json "stars"; a
 * ranking orders the stars of a region by the index's record. A star's fan stations are the groups
 * with its starId, the stars a user follows are those of the stations he joined, and an event's
 * prize floor is won by the reply that built that floor.
 */
class StarApi {

	static final String[] INDEXES = { "weibo", "baidu" };

	static void register(final FunsServer s) {
		final Store st = s.store;

		// 排行榜 overview: the top three of each index
		s.route("/cav/index/top3", p -> {
			JSONObject data = new JSONObject();
			for (String index : INDEXES) {
				JSONArray rows = new JSONArray();
				List<JSONObject> ranked = ranked(st, index, "0");
				for (int i = 0; i < ranked.size() && i < 3; i++) {
					rows.put(row(st, ranked.get(i), "0"));
				}
				data.put(index, rows);
			}
			return FunsServer.ok(data);
		});

		// one index's ranking of a region: type "0" 微指数 (weibo), else 百度指数 (baidu)
		s.route("/cav/index/list", p -> {
			String area = p.get("area");
			JSONArray rows = new JSONArray();
			for (JSONObject star : GroupApi.page(p, ranked(st, index(p.get("type")), area))) {
				rows.put(row(st, star, area));
			}
			return rows.length() == 0 && GroupApi.page(p) > 1 ? FunsServer.fail(2010, "没有更多了") : FunsServer.ok(rows);
		});

		// the stars whose stations the user joined, in the order of the index
		s.route("/cav/index/myfocus", p -> {
			JSONObject user = st.user(p.get("uid"));
			if (user == null) {
				return AdminApi.login();
			}
			Set<String> followed = new HashSet<String>();
			for (JSONObject m : st.rows("members")) {
				JSONObject g = st.table("groups").get(m.optString("groupId"));
				if (g != null && m.optString("userId").equals(user.getString("id"))) {
					followed.add(g.optString("starId"));
				}
			}
			JSONArray rows = new JSONArray();
			for (JSONObject star : ranked(st, index(p.get("type")), "0")) {
				if (followed.contains(star.getString("starId"))) {
					rows.put(row(st, star, "0"));
				}
			}
			return FunsServer.ok(rows);
		});

		// 明星列表 of a region, the most popular first
		s.route("/api/star/starFullList", p -> {
			List<JSONObject> stars = inArea(st, p.get("starLoc"));
			if (stars.isEmpty()) {
				return FunsServer.fail(2002, "该地区暂无明星");
			}
			Collections.sort(stars, (a, b) -> Long.compare(b.optLong("popularNum"), a.optLong("popularNum")));
			JSONArray list = new JSONArray();
			for (JSONObject star : GroupApi.page(p, stars)) {
				list.put(new JSONObject().put("starId", star.getString("starId"))
						.put("profileImage", star.optString("profileImage")).put("starName", star.getString("starName"))
						.put("englishName", star.optString("englishName")).put("popularNum", star.optString("popularNum")));
			}
			return GroupApi.page(list, "starFullList", GroupApi.page(p));
		});

		s.route("/api/star/starMainPageHeader", p -> {
			JSONObject star = GroupApi.star(st, p.get("starId"));
			if (star == null) {
				return FunsServer.fail(2004, "明星不存在");
			}
			List<JSONObject> popular = inArea(st, "0");
			Collections.sort(popular, (a, b) -> Long.compare(b.optLong("popularNum"), a.optLong("popularNum")));
			List<JSONObject> groups = groups(st, star.getString("starId"));
			JSONArray three = new JSONArray();
			for (int i = 0; i < groups.size() && i < 3; i++) {
				three.put(new JSONObject().put("groupId", groups.get(i).getString("id"))
						.put("groupLogo", groups.get(i).optString("logo")).put("groupName", groups.get(i).optString("name")));
			}
			JSONObject info = new JSONObject().put("starProfileImage", star.optString("profileImage"))
					.put("starFullName", star.getString("starName")).put("starEnglishName", star.optString("englishName"))
					.put("starPopularNum", star.optString("popularNum")).put("rankIndex", popular.indexOf(star) + 1)
					.put("groupNum", groups.size());
			return FunsServer.ok(new JSONObject().put("starInfo", info).put("starThreeGroupList", three));
		});

		// the posts and votes of all the star's stations, newest first
		s.route("/api/star/starGroupTopicList", p -> {
			List<JSONObject> topics = new ArrayList<JSONObject>();
			for (JSONObject g : groups(st, p.get("starId"))) {
				topics.addAll(GroupApi.topics(st, g.getString("id"), "0", "1", "2"));
			}
			Collections.sort(topics, (a, b) -> b.optString("createdOn").compareTo(a.optString("createdOn")));
			return GroupApi.page(GroupApi.topicBlock(st, GroupApi.page(p, topics), "starGroupTopicList"),
					"starGroupTopicList", GroupApi.page(p));
		});

		// all the star's stations, the most fans first, and whether the user may still join each
		s.route("/api/star/starGroupList", p -> {
			JSONObject user = st.user(p.get("token"));
			JSONArray list = new JSONArray();
			List<JSONObject> groups = groups(st, p.get("starId"));
			for (int i = 0; i < groups.size(); i++) {
				String groupId = groups.get(i).getString("id");
				boolean joined = user != null && GroupApi.isMember(st, groupId, user.getString("id"));
				list.put(new JSONObject().put("groupId", groupId).put("groupLogo", groups.get(i).optString("logo"))
						.put("groupName", groups.get(i).optString("name")).put("groupRank", i + 1)
						.put("groupMemberNum", GroupApi.fans(st, groupId)).put("joinStatus", joined ? "0" : "1"));
			}
			return FunsServer.ok(new JSONObject().put("starGroupList", list));
		});

		// 活动数据: the events the user created or that are in stations he manages, newest first
		s.route("/api/groups/event/getStatisticEventList", p -> {
			JSONObject user = st.user(p.get("token"));
			if (user == null) {
				return AdminApi.login();
			}
			List<JSONObject> events = new ArrayList<JSONObject>();
			for (JSONObject t : st.rows("topics")) {
				if (t.optInt("type") == 3 && !"1".equals(t.optString("deleted")) && organiser(st, t, user)) {
					events.add(t);
				}
			}
			Collections.sort(events, (a, b) -> b.optString("createdOn").compareTo(a.optString("createdOn")));
			JSONArray list = new JSONArray();
			long now = System.currentTimeMillis();
			for (JSONObject e : GroupApi.page(p, events)) {
				Set<String> joined = new HashSet<String>();
				int maxFloor = 0;
				for (JSONObject r : replies(st, e.getString("id"))) {
					joined.add(r.optString("userId"));
					maxFloor = Math.max(maxFloor, r.optInt("floor"));
				}
				long start = e.optLong("startTime"), end = e.optLong("endTime");
				List<String> pics = GroupApi.pictures(e.optString("body"));
				list.put(new JSONObject().put("e_event_id", e.getString("id"))
						.put("e_is_available", now < start ? "2" : now > end ? "0" : "1")
						.put("e_event_title", e.optString("title")).put("e_join_count", joined.size())
						.put("e_group_id", e.getString("groupId")).put("e_short_cut", pics.isEmpty() ? "" : pics.get(0))
						.put("e_max_floor", maxFloor).put("e_start_time", date(start)).put("e_end_time", date(end)));
			}
			return GroupApi.page(list, "statisticEventList", GroupApi.page(p));
		});

		// the event's prize floors, and who built each one that was reached
		s.route("/api/groups/event/getEventFloorDetails", p -> {
			JSONObject event = event(st, p.get("eventId"));
			if (event == null) {
				return FunsServer.fail(2002, "活动不存在");
			}
			JSONObject user = st.user(p.get("token"));
			boolean contacts = user != null && organiser(st, event, user);
			JSONArray list = new JSONArray();
			for (String floor : event.optString("rewardFloor").split(",")) {
				if (floor.trim().isEmpty()) {
					continue;
				}
				JSONObject reply = floor(st, event.getString("id"), floor.trim());
				JSONObject row = new JSONObject().put("floor", floor.trim()).put("finishStatus", reply == null ? "0" : "1");
				if (reply != null) {
					row.put("reply_user", reply.optString("userId")).put("rewardUserInfo", winner(st, reply, contacts));
				}
				list.put(row);
			}
			return FunsServer.ok(new JSONObject().put("eventRewardFloorsDetails", list));
		});

		// who built one floor of the event
		s.route("/api/groups/event/searchEventFloor", p -> {
			JSONObject event = event(st, p.get("eventId"));
			if (event == null) {
				return FunsServer.fail(2002, "活动不存在");
			}
			JSONObject user = st.user(p.get("token"));
			JSONObject reply = floor(st, event.getString("id"), p.get("floorNum"));
			JSONObject data = new JSONObject().put("existStatus", reply == null ? "0" : "1");
			if (reply != null) {
				JSONObject info = winner(st, reply, user != null && organiser(st, event, user));
				info.getJSONObject("role").put("userId", reply.optString("userId"));
				data.put("userInfo", info);
			}
			return FunsServer.ok(data);
		});
	}

	/** "weibo" for the type "0" (微指数), else "baidu". */
	static String index(String type) {
		return "0".equals(type) ? "weibo" : "baidu";
	}

	/** The stars of the region; "0", "" or none means all of them. */
	static List<JSONObject> inArea(Store st, String area) throws Exception {
		List<JSONObject> stars = new ArrayList<JSONObject>();
		JSONArray all = st.data.getJSONArray("stars");
		for (int i = 0; i < all.length(); i++) {
			JSONObject star = all.getJSONObject(i);
			if (area == null || area.isEmpty() || "0".equals(area) || area.equals(star.optString("area"))) {
				stars.add(star);
			}
		}
		return stars;
	}

	/** The region's stars, the highest record of the index first. */
	static List<JSONObject> ranked(Store st, final String index, String area) throws Exception {
		List<JSONObject> stars = inArea(st, area);
		Collections.sort(stars, (a, b) -> Long.compare(b.optJSONObject(index).optLong("record"),
				a.optJSONObject(index).optLong("record")));
		return stars;
	}

	/** {star, weibo, baidu}: the star with its place in each index's ranking of the region. */
	static JSONObject row(Store st, JSONObject star, String area) throws Exception {
		JSONObject row = new JSONObject().put("star", new JSONObject().put("profileImage", star.optString("profileImage"))
				.put("starName", star.getString("starName")));
		for (String index : INDEXES) {
			JSONObject figures = star.getJSONObject(index);
			row.put(index, new JSONObject().put("area", star.optString("area")).put("day", star.optString("day"))
					.put("id", index + "-" + star.getString("starId")).put("rank", ranked(st, index, area).indexOf(star) + 1)
					.put("record", figures.getLong("record")).put("starId", star.getString("starId"))
					.put("trend", figures.optInt("trend")));
		}
		return row;
	}

	/** The star's stations, the most fans first. */
	static List<JSONObject> groups(Store st, String starId) {
		List<JSONObject> groups = GroupApi.byFans(st);
		for (int i = groups.size() - 1; i >= 0; i--) {
			if (!groups.get(i).optString("starId").equals(starId)) {
				groups.remove(i);
			}
		}
		return groups;
	}

	static List<JSONObject> replies(Store st, String topicId) {
		List<JSONObject> replies = new ArrayList<JSONObject>();
		for (JSONObject r : st.rows("replies")) {
			if (r.optString("topicId").equals(topicId)) {
				replies.add(r);
			}
		}
		return replies;
	}

	static JSONObject event(Store st, String eventId) {
		JSONObject t = eventId == null ? null : st.table("topics").get(eventId);
		return t != null && t.optInt("type") == 3 && !"1".equals(t.optString("deleted")) ? t : null;
	}

	/** The reply that built the floor of the topic, or null while nobody reached it. */
	static JSONObject floor(Store st, String topicId, String floor) {
		for (JSONObject r : replies(st, topicId)) {
			if (r.optString("floor").equals(floor)) {
				return r;
			}
		}
		return null;
	}

	/** The event's creator, or the owner or a manager of its station. */
	static boolean organiser(Store st, JSONObject event, JSONObject user) throws Exception {
		return user.getString("id").equals(event.optString("userId"))
				|| AdminApi.premission(st, event.optString("groupId"), user) != null;
	}

	/** {role{nickName, icon}, user{name, mobile, address}}; the contact details for organisers only. */
	static JSONObject winner(Store st, JSONObject reply, boolean contacts) throws Exception {
		JSONObject u = st.table("users").get(reply.optString("userId"));
		if (u == null) {
			u = new JSONObject();
		}
		return new JSONObject().put("role", new JSONObject().put("nickName", u.optString("nickName")).put("icon", u.optString("icon")))
				.put("user", new JSONObject().put("name", contacts ? u.optString("name") : "")
						.put("mobile", contacts ? u.optString("mobile") : "").put("address", contacts ? u.optString("address") : ""));
	}

	static String date(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}
}
