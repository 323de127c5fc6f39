/*
 * These tests check HttpUtil.pustRequest against the test server. It is called both with a map of
 * fields and with a raw form string. A successful call returns the server's JSON unchanged. A
 * failed call returns JSON with result false, a netWorkCode and an errorMsg.
 */
package com.ralvinia.funs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvinia.funs.ServerBase;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.net.HiFunNet;

import org.json.JSONObject;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

public class HttpUtilTest extends ServerBase {

	/** The host that the code names is left for funs.server's; the path and the fields go there. */
	@Test
	public void postsTheFieldsToTheServerSetting() throws Exception {
		// Logging in first lets the server link the signID sent as uid to this user.
		String userId = loggedIn("13800000001", "secret1").getString("id");
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("uid", HiFunNet.signID);
		fields.put("type", "1");
		JSONObject answer = new JSONObject(HttpUtil.pustRequest("https://user.sample-host.example/cav/verify/aliyun", fields));
		assertTrue(answer.getBoolean("result"));
		// The access key id that comes back is stored in ossKeys under the logged-in user.
		assertEquals(userId, server.store.table("ossKeys").get(answer.getJSONObject("data").getString("accessKeyId"))
				.getString("userId"));

		// An unknown uid gets a server-side result of false, but no netWorkCode, because the HTTP
		// exchange itself succeeded.
		answer = new JSONObject(HttpUtil.pustRequest("https://user.sample-host.example/cav/verify/aliyun", "uid=nobody&type=1"));
		assertFalse(answer.getBoolean("result"));
		assertFalse(answer.has("netWorkCode"));
	}

	/** A failure answers the JSON that every caller checks: netWorkCode and a message to show. */
	@Test
	public void failuresAnswerNetWorkCodeAndAMessage() throws Exception {
		// An unknown path answers with the HTTP status, here 404, as netWorkCode.
		JSONObject answer = new JSONObject(HttpUtil.pustRequest("http://x.example/cav/no/such/path", ""));
		assertFalse(answer.getBoolean("result"));
		assertEquals(404, answer.getInt("netWorkCode"));

		// A free port is taken and closed again, so nothing listens on it and the connection is
		// refused.
		ServerSocket socket = new ServerSocket(0);
		int closed = socket.getLocalPort();
		socket.close();
		System.setProperty("funs.server", "http://127.0.0.1:" + closed);
		try {
			answer = new JSONObject(HttpUtil.pustRequest("http://x.example/cav/verify/aliyun", new HashMap<String, Object>()));
		} finally {
			// The setting is restored in finally so that later tests reach the real test server.
			System.setProperty("funs.server", server.url());
		}
		assertFalse(answer.getBoolean("result"));
		// A failed connection is reported as netWorkCode -1 with a message that is not empty.
		assertEquals(-1, answer.getInt("netWorkCode"));
		assertFalse(answer.getString("errorMsg").isEmpty());
	}
}
