/*
 * Runs each account job end to end. A test seeds users in the FunsServer store and drives the real
 * login, register, reset, bind and start screens by typing into their fields and clicking. It then
 * waits with until for the screen to finish or the app to log in. assertLoggedInAs ties the app's
 * state back to the server: the login flag and type, the token in HiFunNet.signID resolving to the
 * same store row, the nickname, and the token saved in "login_info". The third-party SDK classes'
 * signInAs hooks choose which open id comes back.
 */
package com.ralvinia.funs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.db.User;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.ui.AppStartActivity;
import com.ralvinia.funs.ui.BuildPhoneActivity;
import com.ralvinia.funs.ui.ForgetPasswordActivity;
import com.ralvinia.funs.ui.LoginActivity;
import com.ralvinia.funs.ui.RegisterActivity;
import com.ralvinia.funs.ui.UserActivity;
import com.ralvinia.funs.ui.UserAgreementActivity;
import com.ralvinia.funs.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/** The account jobs, each through the real screens and the stand-in server. */
public class AccountJobsTest extends AccountBase {

	@Test
	public void phoneLogin() throws Exception {
		JSONObject user = user("13800000001", "secret1");
		LoginActivity login = phoneLogin("13800000001", "secret1");
		until(login::isFinishing);
		// 1007 is the result code the login screen is expected to set on a successful phone login.
		assertEquals(1007, shadowOf(login).getResultCode());
		// Phone login must record login type 1; the QQ, WeChat and Weibo tests below expect 2, 3
		// and 4.
		assertLoggedInAs(user, 1);
		assertEquals("13800000001", User.account);
		assertEquals("13800000001", User.mobile);
	}

	@Test
	public void registerWithTheAgreementThenLogIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_btn_reg).performClick();
		ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
		// The register screen is started for a result with request code 1021, which lets the test
		// later hand the register result back to the login screen under that same intent.
		assertEquals(1021, toRegister.requestCode);
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent).setup().get();

		reg.findViewById(R.id.userAgreement).performClick();
		UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class,
				shadowOf(reg).getNextStartedActivity()).setup().get();
		// The agreement page URL must point at the test server, and fetching it confirms the
		// server actually serves a page containing the expected title text.
		String page = shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(server.url() + "/m/agreement.html", page);
		try (InputStream in = new URL(page).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("粉丝站用户协议"));
		}

		type(reg, R.id.login_account, "13800000002");
		reg.findViewById(R.id.login_get_verification_code).performClick();
		// smsCode polls the store until the server has recorded a code for this number, so the
		// get-code click has to come first.
		type(reg, R.id.login_verification_code, smsCode("13800000002"));
		type(reg, R.id.login_password, "secret2");
		((CheckBox) reg.findViewById(R.id.showUserAgreement)).setChecked(true);
		reg.findViewById(R.id.login_btn_reg).performClick();
		until(reg::isFinishing);
		assertEquals(1022, shadowOf(reg).getResultCode());

		// Separately built activities do not pass results to each other, so the register screen's
		// 1022 is fed into the login screen by hand; the login screen then completes the login on
		// its own.
		shadowOf(login).receiveResult(toRegister.intent, 1022, new Intent());
		until(login::isFinishing);
		// The new account's nickname ends with the mobile's last four digits: 13800000002 gives
		// 0002.
		assertEquals("粉丝0002", User.nickName);
		assertEquals("13800000002", User.mobile);
		assertTrue(app().isLogin());
	}

	@Test
	public void forgottenPasswordReset() throws Exception {
		user("13800000003", "oldpass1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forgetPwd).performClick();
		ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		type(reset, R.id.phone, "13800000003");
		reset.findViewById(R.id.getCode).performClick();
		type(reset, R.id.code, smsCode("13800000003"));
		type(reset, R.id.pwd, "newpass1");
		reset.findViewById(R.id.building).performClick();
		until(reset::isFinishing);
		// mobileLogin posts straight to the mobile login endpoint, so both the new and the old
		// password are judged by the server, not by the app.
		assertTrue(mobileLogin("13800000003", "newpass1"));
		assertTrue(!mobileLogin("13800000003", "oldpass1"));
	}

	@Test
	public void bindPhoneToAQqAccount() throws Exception {
		JSONObject user = loggedIn("13800000004", "");
		// Changed on the returned row, which the test reads again after binding to see the
		// server's change to its mobile.
		user.put("mobile", "").put("qq", "qq-4");
		// The app side also holds no phone, so the profile offers the bind entry that the next
		// step clicks.
		User.mobile = "";
		ActivityController<UserActivity> profile = Robolectric.buildActivity(UserActivity.class).setup();
		profile.get().findViewById(R.id.bindPhone).performClick();
		Intent toBind = shadowOf(profile.get()).getNextStartedActivity();
		BuildPhoneActivity bind = Robolectric.buildActivity(BuildPhoneActivity.class, toBind).setup().get();
		type(bind, R.id.phone, "13800000005");
		bind.findViewById(R.id.getCode).performClick();
		type(bind, R.id.code, smsCode("13800000005"));
		type(bind, R.id.pwd, "secret5");
		bind.findViewById(R.id.building).performClick();
		until(bind::isFinishing);
		assertEquals("13800000005", user.getString("mobile"));
		assertTrue(mobileLogin("13800000005", "secret5"));
		// Cycling the profile through pause, stop, restart, start and resume makes it show the
		// updated state: the new number and a hidden bind entry.
		profile.pause().stop().restart().start().resume();
		assertEquals("手机：13800000005", ((TextView) profile.get().findViewById(R.id.mobile)).getText().toString());
		assertEquals(View.GONE, profile.get().findViewById(R.id.bindPhone).getVisibility());
	}

	@Test
	public void qqLoginFindsItsAccount() throws Exception {
		JSONObject user = user("13800000006", "secret6").put("qq", "qq-6");
		// signInAs chooses the open id the QQ SDK hands back, matching the seeded user's "qq"
		// column, so the login must find this existing row.
		Tencent.signInAs("qq-6");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.qq).performClick();
		until(login::isFinishing);
		assertLoggedInAs(user, 2);
	}

	@Test
	public void weChatLoginThroughWXEntryActivity() throws Exception {
		WXAPIFactory.signInAs("wx-7");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.weixin).performClick();
		// WeChat answers through WXEntryActivity; the test starts it with the intent the login
		// screen sent, and the login screen finishes once that entry screen has run.
		Intent answer = shadowOf(login).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		until(login::isFinishing);
		// No user was seeded, so openIdUser looks up the row the server created with "wc" set to
		// this open id.
		assertLoggedInAs(openIdUser("wc", "wx-7"), 3);
	}

	@Test
	public void weiboLoginMakesAnAccount() throws Exception {
		SsoHandler.signInAs("wb-8");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.weibo).performClick();
		until(login::isFinishing);
		assertLoggedInAs(openIdUser("weibo", "wb-8"), 4);
	}

	@Test
	public void savedLoginSurvivesARestart() throws Exception {
		JSONObject user = user("13800000009", "secret9");
		until(phoneLogin("13800000009", "secret9")::isFinishing);
		String oldToken = HiFunNet.signID;
		// restart clears the static session state as a new process would, and the first-run flag
		// is set false so the start screen skips the guide.
		restart();
		app().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();

		AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		// the saved session is renewed first, without moving the clock that the start screen's wait runs on
		until(app()::isLogin);
		// Each poll moves the looper only 100 ms, so the start screen's wait runs out in small
		// steps while worker-thread answers keep arriving.
		until(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return shadowOf(start).peekNextStartedActivity() != null;
		});
		assertEquals("com.ralvinia.funs.ui.HomeActivity", shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(app().isLogin());
		assertEquals("user0009", User.nickName);
		// Renewal issues a new token, yet that token must still map to the very same store row.
		assertNotEquals(oldToken, HiFunNet.signID);
		assertSame(user, store(() -> server.store.user(HiFunNet.signID)));
	}

	/**
	 * Scans every user row under the store lock for one whose column named by service equals the
	 * open id, failing the test when none exists.
	 */
	private JSONObject openIdUser(String service, String openId) {
		synchronized (server.store) {
			for (JSONObject u : server.store.rows("users")) {
				if (openId.equals(u.optString(service))) {
					return u;
				}
			}
		}
		throw new AssertionError("no " + service + " account " + openId);
	}

	private void assertLoggedInAs(JSONObject user, int loginType) throws Exception {
		assertTrue(app().isLogin());
		assertEquals(loginType, app().loginType);
		assertSame(user, store(() -> server.store.user(HiFunNet.signID)));
		assertEquals(user.getString("nickName"), User.nickName);
		// The saved token must equal the live one, so that a later start can renew it.
		assertEquals(HiFunNet.signID, app().getSharedPreferences("login_info", Context.MODE_PRIVATE).getString("signID", ""));
	}
}
