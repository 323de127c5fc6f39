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
 *   tokens  id (the token, HiFunNet.signID), userId
 *   groups  id, name, starId, ownerId, logo, banner, data (description), createdOn
 *   members id (groupId + "-" + userId), groupId, userId, joinedOn
 *   topics  id, groupId, userId, type (0 post, 1 vote, 2 event), title, body, createdOn, deleted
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
