package com.ralvinia.funs.account;

import android.app.Activity;
import android.widget.EditText;

import com.ralvinia.funs.R;
import com.ralvinia.funs.ServerBase;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.db.User;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.ui.LoginActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** What the account tests share: users in the server, the login form, the SMS code, a restart. */
abstract class AccountBase extends ServerBase {

	/** A registered user in the server's store, not logged in. */
	JSONObject user(String mobile, String pwd) throws Exception {
		// No token is stored, so this user still has to log in. The nickName is "user" plus the
		// last four digits of the mobile.
		return server.store.insert("users", new JSONObject().put("mobile", mobile).put("pwd", pwd)
				.put("nickName", "user" + mobile.substring(7)).put("icon", "").put("sex", "0")
				.put("gold", 0).put("crystal", 0));
	}

	static LoginActivity phoneLogin(String mobile, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_account, mobile);
		type(login, R.id.login_password, pwd);
		// This returns at once, while the login request is still running.
		login.findViewById(R.id.login_btn_login).performClick();
		return login;
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The SMS code that the server sent to the mobile (the stand-in keeps it). */
	String smsCode(String mobile) throws Exception {
		// The code exists only after the app's request reaches the server, so it is polled.
		until(() -> code(mobile) != null);
		return code(mobile);
	}

	private String code(String mobile) {
		synchronized (server.store) {
			JSONObject sms = server.store.table("sms").get(mobile);
			// optString turns a row without a code into "".
			return sms == null ? null : sms.optString("code");
		}
	}

	/** Whether /cav/login/mobile takes the mobile and password, as LoginActivity posts them. */
	static boolean mobileLogin(String mobile, String pwd) throws Exception {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("mobile", mobile);
		// The password goes under "pass". The call is made straight to the server, with no screen
		// and no token.
		p.put("pass", pwd);
		return new JSONObject(HttpUtil.pustRequest("https://user.example/cav/login/mobile", p)).getBoolean("result");
	}

	/** What a new process holds before AppStartActivity runs. */
	void restart() {
		// Shared preferences are left as they are, so a saved login outlives this reset, as it
		// would outlive a process restart.
		HiFunNet.signID = "0";
		HiFunNet.refreshCode = "0";
		User.account = "";
		User.pwd = "";
		User.mobile = "";
		User.nickName = "哈哈我最帅";
		app().login = false;
	}
}
