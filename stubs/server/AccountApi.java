package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The stand-in server's paths for the account area. Its refusals (FunsServer.fail) carry the
 * statusCodes that AppContext.showError tells the user: 401 not logged in, 1001 wrong mobile or
 * password, 1002 wrong SMS code, 1003 mobile already used, 1004 mobile not registered. The SMS
 * gateway is a device service and isn't rebuilt: /cav/verify/send keeps the code in the "sms"
 * table and prints it on the console.
 */
class AccountApi {

	private static final Random random = new Random();

	static void register(final FunsServer s) {
		final Store st = s.store;
		s.route("/cav/verify/user", p -> FunsServer.ok(byMobile(st, p.get("mobile")) == null ? 0 : 1));
		s.route("/cav/verify/send", p -> {
			String mobile = p.get("mobile");
			String code = String.valueOf(100000 + random.nextInt(900000));
			st.insert("sms", new JSONObject().put("id", mobile).put("code", code));
			System.out.println("SMS code for " + mobile + ": " + code);
			return FunsServer.ok(null);
		});
		s.route("/cav/login/register", p -> {
			if (byMobile(st, p.get("mobile")) != null) {
				return FunsServer.fail(1003, "手机号已注册");
			}
			if (!useCode(st, p)) {
				return FunsServer.fail(1002, "验证码错误");
			}
			String mobile = p.get("mobile");
			st.insert("users", new JSONObject().put("mobile", mobile).put("pwd", p.get("pass"))
					.put("nickName", "粉丝" + mobile.substring(7)).put("icon", "").put("sex", "0")
					.put("gold", 0).put("crystal", 0));
			return FunsServer.ok(null);
		});
		s.route("/cav/login/mobile", p -> {
			JSONObject user = byMobile(st, p.get("mobile"));
			if (user == null || !user.optString("pwd").equals(p.get("pass"))) {
				return FunsServer.fail(1001, "手机号或密码错误");
			}
			return session(st, user);
		});
		s.route("/cav/login/qq", p -> session(st, byOpenId(st, "qq", p.get("token"), "QQ用户")));
		s.route("/cav/login/wc", p -> session(st, byOpenId(st, "wc", p.get("code"), "微信用户")));
		s.route("/cav/login/weibo", p -> session(st, byOpenId(st, "weibo", p.get("token"), "微博用户")));
		// 换新的登录凭证: the saved token and refresh code for a new pair
		s.route("/cav/login/refresh", p -> {
			JSONObject t = st.table("tokens").get(p.get("uid"));
			if (t == null || !t.optString("code").equals(p.get("code"))) {
				return FunsServer.fail(401, "登录已失效");
			}
			st.table("tokens").remove(t.getString("id"));
			return session(st, st.table("users").get(t.getString("userId")));
		});
		s.route("/cav/base/info", p -> {
			JSONObject user = st.user(p.get("uid"));
			if (user == null) {
				return FunsServer.fail(401, "请先登录");
			}
			JSONObject info = new JSONObject();
			for (String key : new String[] {"address", "birthday", "cityId", "countyId", "educationId", "email",
					"idCard", "incomeId", "mobile", "name", "nationId", "provinceId", "sex"}) {
				info.put(key, user.optString(key));
			}
			return FunsServer.ok(new JSONObject()
					.put("role", new JSONObject().put("icon", user.optString("icon")).put("nickName", user.optString("nickName")))
					.put("user", info)
					.put("wealth", new JSONObject().put("gold", user.optInt("gold")).put("crystal", user.optInt("crystal"))));
		});
		s.route("/cav/login/binding", p -> {
			JSONObject user = st.user(p.get("uid"));
			if (user == null) {
				return FunsServer.fail(401, "请先登录");
			}
			JSONObject owner = byMobile(st, p.get("mobile"));
			if (owner != null && owner != user) {
				return FunsServer.fail(1003, "该手机号已绑定账号");
			}
			if (!useCode(st, p)) {
				return FunsServer.fail(1002, "验证码错误");
			}
			user.put("mobile", p.get("mobile")).put("pwd", p.get("pass"));
			return FunsServer.ok(null);
		});
		// 重置密码 (ForgetPasswordActivity)
		s.route("/cav/login/reset", p -> {
			JSONObject user = byMobile(st, p.get("mobile"));
			if (user == null) {
				return FunsServer.fail(1004, "该手机号未注册");
			}
			if (!useCode(st, p)) {
				return FunsServer.fail(1002, "验证码错误");
			}
			user.put("pwd", p.get("pass"));
			return FunsServer.ok(null);
		});
		// 用户协议: the page that RegisterActivity opens, at its path
		s.http().createContext(st.data.optString("agreementPath"), ex -> page(ex, st.data.optString("agreement")));
	}

	/** The user with this mobile, or null. */
	static JSONObject byMobile(Store st, String mobile) {
		for (JSONObject u : st.rows("users")) {
			if (mobile != null && !mobile.isEmpty() && mobile.equals(u.optString("mobile"))) {
				return u;
			}
		}
		return null;
	}

	/** The user signed in with this QQ/WeChat/Weibo account, made on its first login. */
	private static JSONObject byOpenId(Store st, String service, String openId, String name) throws Exception {
		for (JSONObject u : st.rows("users")) {
			if (openId.equals(u.optString(service))) {
				return u;
			}
		}
		return st.insert("users", new JSONObject().put(service, openId).put("mobile", "").put("pwd", "")
				.put("nickName", name + st.newId()).put("icon", "").put("sex", "0").put("gold", 0).put("crystal", 0));
	}

	/** Checks the mobile's SMS code, which then can't be used again. */
	private static boolean useCode(Store st, Map<String, String> p) {
		JSONObject sms = st.table("sms").get(p.get("mobile"));
		if (sms == null || !sms.optString("code").equals(p.get("code"))) {
			return false;
		}
		st.table("sms").remove(p.get("mobile"));
		return true;
	}

	/** A new token (HiFunNet.signID) and refresh code for the user. */
	private static JSONObject session(Store st, JSONObject user) throws Exception {
		String token = UUID.randomUUID().toString().replace("-", "");
		String code = UUID.randomUUID().toString().replace("-", "");
		st.insert("tokens", new JSONObject().put("id", token).put("userId", user.getString("id")).put("code", code));
		return FunsServer.ok(new JSONObject().put("token", token).put("code", code));
	}

	private static void page(HttpExchange ex, String html) throws IOException {
		byte[] out = html.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}
}
