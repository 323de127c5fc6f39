package server;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's memory: tables of JSON rows keyed by id, plus data.json, which holds
 * what no call creates (stars and their index rankings, the shop's price list, the app's version,
 * the home images, the user agreement).
 *
 * Tables that several paths share, and the fields that their rows always have:
 *   users   id, mobile, pwd, nickName, icon, sex, gold, crystal (diamonds), and openIds such as qq/wc/weibo
 *   tokens  id (the token, HiFunNet.signID), userId, code (its refresh code, HiFunNet.refreshCode)
 *   sms     id (the mobile), code: the SMS code last sent to it (used once)
 *   groups  id, name, starId, ownerId, logo, banner, data (description), createdOn, code, type,
 *           cert, tags, location
 *   members id (groupId + "-" + userId), groupId, userId, joinedOn, contribution (to this station:
 *           check-ins credit it; the station's total is its members' sum)
 *   signs   id (groupId + "-" + userId + "-" + day), groupId, userId, day ("yyyy-MM-dd"): check-ins
 *   topics  id, groupId, userId, type (the app's topicType: 0 情报 and 1 话题 are posts, 2 vote,
 *           3 event), title, body (HTML, <img src> inline), createdOn ("yyyy-MM-dd HH:mm:ss"),
 *           deleted ("1" once deleted), top ("1" pinned), topOn, location;
 *           votes also voteDesc, imageVote ("1" pictures), multiChoice ("1" several), itemDesc
 *           and image (comma-joined option texts and picture URLs), usefulTime (end, "yyyy-MM-dd HH:mm");
 *           events also rewardFloor (comma-joined prize floors), startTime, endTime (epoch ms)
 *   replies id, topicId, userId, content, floor (1, 2... per topic), location, createdOn, good (likes)
 *   comments id, replyId, topicId, userId, content, createdOn
 *   likes   id (userId + "-" + replyId), userId, replyId
 *   votes   id (userId + "-" + topicId), userId, topicId, chooseItem (0-based indexes, comma-joined)
 *   collects id (userId + "-" + topicId), userId, topicId, createdOn
 *   rewards id, userId, topicId, amount (gold moved from the user), createdOn
 *   orders  id (out_trade_no), userId, by (alipay/tencent), productId, money, targetValue (diamonds),
 *           subject, beginTime, endTime ("" until credited), paid (true once the payment service notified)
 *   reports id, groupId, topicId, replyId ("" when the topic itself is reported), userId (the
 *           reporter), reason, reasonDetails, createdOn, handled ("1" once a manager dealt with it)
 *   (replies also hidden: "1" once a manager hid it; the reply lists leave it out)
 *   positions id, groupId, name, premission (14 flags "1"/"0", comma-joined, in GroupManagerActivity's
 *           tile order: blacklist, team, deleted topics, titles, reports, edit, then 8 not yet open)
 *   managers id, groupId, positionId, userId (the owner holds every right without a row)
 *   mutes   id (groupId + "-" + userId, = the member's id), groupId, userId, until (epoch ms): a
 *           member muted (禁言, listed in the blacklist) until then may not post or reply there
 *           (AdminApi.muted(store, groupId, userId))
 *   titles  id (groupId + "-" + level), groupId, level, name: the station's own name for a level;
 *           levels themselves are data.json "levels" [{level, contribution (the least), levelName}],
 *           a member's level comes from members' contribution (AdminApi.level(store, groupId, userId))
 *   taskRewards id (userId + "-" + task type), userId, type, createdOn: a task's reward taken (the
 *           tasks are data.json "tasks"; HomeApi counts their progress from the tables above)
 */
public class Store {

	public final JSONObject data;
	private final Map<String, LinkedHashMap<String, JSONObject>> tables = new HashMap<String, LinkedHashMap<String, JSONObject>>();
	private long lastId = 1000;

	public Store() throws IOException {
		InputStream in = Store.class.getResourceAsStream("/server/data.json");
		try {
			data = new JSONObject(new String(FunsServer.readAll(in), "UTF-8"));
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	public LinkedHashMap<String, JSONObject> table(String name) {
		LinkedHashMap<String, JSONObject> t = tables.get(name);
		if (t == null) {
			t = new LinkedHashMap<String, JSONObject>();
			tables.put(name, t);
		}
		return t;
	}

	public String newId() {
		return String.valueOf(++lastId);
	}

	/** Adds a row under a new id (or its own "id") and returns it. */
	public JSONObject insert(String table, JSONObject row) throws Exception {
		if (!row.has("id")) {
			row.put("id", newId());
		}
		table(table).put(row.getString("id"), row);
		return row;
	}

	public List<JSONObject> rows(String table) {
		return new ArrayList<JSONObject>(table(table).values());
	}

	/** The user whose token (HiFunNet.signID, sent as token or uid) this is, or null. */
	public JSONObject user(String token) {
		JSONObject t = token == null ? null : table("tokens").get(token);
		return t == null ? null : table("users").get(t.optString("userId"));
	}
}
