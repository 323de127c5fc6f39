package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The stand-in server's paths for the home area: the version check with the home menu's images
 * (data.json "version"; the images are served under /home/), the featured station, the user's
 * wealth and contribution, his collected and published topics, and his tasks (data.json "tasks",
 * progress counted from the store; table taskRewards holds the claimed rewards).
 */
class HomeApi {

	static void register(final FunsServer s) {
		final Store st = s.store;

		// HomeActivity: the latest version; the menu's images when the app's innerCode is another
		s.route("/cav/verify/version", p -> {
			JSONObject v = st.data.getJSONObject("version");
			JSONObject data = new JSONObject().put("innerCode", v.getString("innerCode"))
					.put("upgradeForce", v.getBoolean("upgradeForce"))
					.put("upgradeUrl", s.url() + v.getString("upgradeUrl")).put("versionCode", v.getString("versionCode"));
			if (!v.getString("innerCode").equals(p.get("inn"))) {
				JSONArray home = new JSONArray();
				JSONArray items = v.getJSONArray("home");
				for (int i = 0; i < items.length(); i++) {
					String type = items.getJSONObject(i).getString("type");
					// the iFanie item names the station whose events are the official ones
					home.put(new JSONObject().put("type", type).put("imageUrl", s.url() + items.getJSONObject(i).getString("image"))
							.put("targetValue", type.equals("iFanie") ? featured(st) : ""));
				}
				data.put("innerData", new JSONObject().put("home", home));
			}
			return FunsServer.ok(data);
		});
		s.http().createContext("/home/", HomeApi::image);

		// The recommended station: the one with the most fans
		s.route("/cav/home/feature", p -> {
			String id = featured(st);
			return id.isEmpty() ? FunsServer.fail(3001, "暂无推荐的粉丝站") : FunsServer.ok(new JSONObject().put("myid", id));
		});

		s.route("/cav/user/wealth", p -> {
			JSONObject user = st.user(p.get("uid"));
			if (user == null) {
				return AdminApi.login();
			}
			long contribution = 0;
			for (JSONObject m : memberships(st, user)) {
				contribution += m.optLong("contribution");
			}
			return FunsServer.ok(new JSONObject().put("role", new JSONObject().put("contribution", contribution))
					.put("wealth", new JSONObject().put("crystal", user.optInt("crystal")).put("gold", user.optInt("gold"))));
		});

		// 我的贡献: the user's contribution in each station he joined
		s.route("/api/groups/getSelfContri", p -> {
			JSONObject user = st.user(p.get("token"));
			if (user == null) {
				return AdminApi.login();
			}
			long total = 0;
			JSONArray list = new JSONArray();
			for (JSONObject m : memberships(st, user)) {
				JSONObject g = st.table("groups").get(m.optString("groupId"));
				total += m.optLong("contribution");
				list.put(new JSONObject().put("group_id", m.optString("groupId")).put("name", g == null ? "" : g.optString("name"))
						.put("contri", String.valueOf(m.optLong("contribution"))));
			}
			return FunsServer.ok(new JSONObject().put("totalContri", String.valueOf(total)).put("userContriList", list));
		});

		// 我的收藏 (beside addTopicCollect): the topics and events he collected, last collected first
		s.route("/api/groups/getTopicCollect", p -> {
			JSONObject user = st.user(p.get("token"));
			if (user == null) {
				return AdminApi.login();
			}
			List<JSONObject> topics = new ArrayList<JSONObject>();
			for (JSONObject c : st.rows("collects")) {
				JSONObject t = st.table("topics").get(c.optString("topicId"));
				if (c.optString("userId").equals(user.getString("id")) && t != null && !"1".equals(t.optString("deleted"))) {
					topics.add(0, t);
				}
			}
			return FunsServer.ok(topicBlock(st, topics));
		});

		s.route("/api/groups/delTopicCollect", p -> {
			JSONObject user = st.user(p.get("token"));
			if (user == null) {
				return AdminApi.login();
			}
			if (st.table("collects").remove(user.getString("id") + "-" + p.get("topicId")) == null) {
				return FunsServer.fail(3002, "你还没有收藏该话题");
			}
			return FunsServer.ok(null);
		});

		// 我的发布 (beside getSelfGroups): his topics and events, newest first
		s.route("/api/groups/getSelfTopic", p -> {
			JSONObject user = st.user(p.get("token"));
			if (user == null) {
				return AdminApi.login();
			}
			List<JSONObject> topics = new ArrayList<JSONObject>();
			for (JSONObject t : st.rows("topics")) {
				if (t.optString("userId").equals(user.getString("id")) && !"1".equals(t.optString("deleted"))) {
					topics.add(t);
				}
			}
			Collections.sort(topics, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return b.optString("createdOn").compareTo(a.optString("createdOn"));
				}
			});
			return FunsServer.ok(topicBlock(st, topics));
		});

		// 任务 (beside wealth): the tasks and his progress
		s.route("/cav/user/task", p -> {
			JSONObject user = st.user(p.get("uid"));
			return user == null ? AdminApi.login() : FunsServer.ok(new JSONObject().put("taskList", tasks(st, user)));
		});

		// A done task's reward, once: its gold or crystal go to the user
		s.route("/cav/user/taskReward", p -> {
			JSONObject user = st.user(p.get("uid"));
			if (user == null) {
				return AdminApi.login();
			}
			JSONArray tasks = tasks(st, user);
			for (int i = 0; i < tasks.length(); i++) {
				JSONObject task = tasks.getJSONObject(i);
				if (!task.getString("type").equals(p.get("type"))) {
					continue;
				}
				if (task.getString("finishedFlag").equals("1")) {
					return FunsServer.fail(3003, "奖励已领取");
				}
				if (!task.getString("currentNum").equals(task.getString("totalNum"))) {
					return FunsServer.fail(3004, "任务还没有完成");
				}
				String wealth = task.getString("rewardType");
				user.put(wealth, user.optInt(wealth) + task.getInt("rewardNum"));
				st.insert("taskRewards", new JSONObject().put("id", user.getString("id") + "-" + task.getString("type"))
						.put("userId", user.getString("id")).put("type", task.getString("type")).put("createdOn", GroupApi.now()));
				return FunsServer.ok(new JSONObject().put("taskList", tasks(st, user)));
			}
			return FunsServer.fail(3005, "没有这个任务");
		});
	}

	/** The station with the most fans, "" when there is none. */
	static String featured(Store st) {
		List<JSONObject> groups = GroupApi.byFans(st);
		return groups.isEmpty() ? "" : groups.get(0).optString("id");
	}

	static List<JSONObject> memberships(Store st, JSONObject user) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : st.rows("members")) {
			if (m.optString("userId").equals(user.optString("id"))) {
				list.add(m);
			}
		}
		return list;
	}

	/** GroupApi's topic list block, events with their started/ended flags as in the event lists. */
	static JSONObject topicBlock(Store st, List<JSONObject> topics) throws Exception {
		JSONObject block = GroupApi.topicBlock(st, topics, "topicList");
		JSONArray rows = block.getJSONArray("topicList");
		long now = System.currentTimeMillis();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject t = topics.get(i);
			if ("3".equals(t.optString("type"))) {
				rows.getJSONObject(i).put("startedFlag", t.optLong("startTime") > now ? "-1" : "1")
						.put("endFlag", t.has("endTime") && t.optLong("endTime") < now ? "1" : "0");
			}
		}
		return block;
	}

	/** data.json "tasks" with the user's progress (capped at the goal) and whether he took the reward. */
	static JSONArray tasks(Store st, JSONObject user) throws Exception {
		String userId = user.getString("id");
		JSONArray list = new JSONArray();
		JSONArray tasks = st.data.getJSONArray("tasks");
		for (int i = 0; i < tasks.length(); i++) {
			JSONObject t = tasks.getJSONObject(i);
			String type = t.getString("type");
			int done = 0;
			if (type.equals("mobile")) {
				done = user.optString("mobile").isEmpty() ? 0 : 1;
			} else {
				// join: members, publish: topics, collect: collects, sign: signs; each his rows
				String table = type.equals("join") ? "members" : type.equals("publish") ? "topics" : type.equals("collect") ? "collects" : "signs";
				for (JSONObject row : st.rows(table)) {
					if (row.optString("userId").equals(userId) && !"1".equals(row.optString("deleted"))) {
						done++;
					}
				}
			}
			list.put(new JSONObject().put("type", type).put("typeName", t.getString("typeName"))
					.put("currentNum", String.valueOf(Math.min(done, t.getInt("totalNum")))).put("totalNum", t.getString("totalNum"))
					.put("rewardNum", t.getString("rewardNum")).put("rewardType", t.getString("rewardType"))
					.put("finishedFlag", st.table("taskRewards").containsKey(userId + "-" + type) ? "1" : "0"));
		}
		return list;
	}

	/** GET /home/N.png: the home menu's pictures, kept beside this class. */
	private static void image(HttpExchange ex) throws IOException {
		InputStream in = HomeApi.class.getResourceAsStream("/server" + ex.getRequestURI().getPath());
		byte[] bytes = in == null ? null : FunsServer.readAll(in);
		if (in != null) {
			in.close();
		}
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
		OutputStream os = ex.getResponseBody();
		if (bytes != null) {
			os.write(bytes);
		}
		os.close();
	}
}
