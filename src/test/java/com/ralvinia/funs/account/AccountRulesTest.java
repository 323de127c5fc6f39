/*
 * Checks the failure paths and edge rules behind the account jobs. A wrong code, a taken number, a
 * bad password or a stopped server must each end with a specific toast and no login. The other
 * tests cover the login gate, a saved session the server no longer knows, the code countdown, the
 * loading dialog's timeout, and session renewal on return to the foreground. Waits go through
 * toast, until and settle, and store reads go through the store's lock.
 */
package com.ralvinia.funs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.db.User;
import com.ralvinia.funs.dialog.LoadingDialog;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.ui.BuildPhoneActivity;
import com.ralvinia.funs.ui.LoginActivity;
import com.ralvinia.funs.ui.RegisterActivity;
import com.ralvinia.funs.ui.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.TimeUnit;
import java.util.Collections;

/** The rules that the account jobs rest on. */
public class AccountRulesTest extends AccountBase {

	@Test
	public void aWrongSmsCodeRegistersNobody() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.login_account, "13800000011");
		reg.findViewById(R.id.login_get_verification_code).performClick();
		// Appending a digit guarantees that the typed code differs from the one the server sent.
		type(reg, R.id.login_verification_code, smsCode("13800000011") + "1");
		type(reg, R.id.login_password, "secret11");
		((CheckBox) reg.findViewById(R.id.showUserAgreement)).setChecked(true);
		reg.findViewById(R.id.login_btn_reg).performClick();
		toast("验证码错误");
		// The screen staying open and the direct login failing together show that no account was
		// created.
		assertFalse(reg.isFinishing());
		assertFalse(mobileLogin("13800000011", "secret11"));
	}

	@Test
	public void aTakenPhoneNumberGetsNoCode() throws Exception {
		user("13800000012", "secret12");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.login_account, "13800000012");
		reg.findViewById(R.id.login_get_verification_code).performClick();
		toast("手机号已注册");
		// settle gives any late request time to reach the server before checking that no code row
		// was written for the taken number.
		settle();
		assertNull(store(() -> server.store.table("sms").get("13800000012")));
	}

	@Test
	public void aBadPasswordLogsNobodyIn() throws Exception {
		user("13800000013", "secret13");
		LoginActivity login = phoneLogin("13800000013", "wrong13");
		toast("手机号或密码错误");
		assertFalse(login.isFinishing());
		assertFalse(app().isLogin());
		// "0" is the logged-out token startServer puts in HiFunNet.signID, so the failed login
		// must leave it untouched.
		assertEquals("0", HiFunNet.signID);
	}

	@Test
	public void aServerThatIsDownGetsTheNetworkMessage() throws Exception {
		user("13800000014", "secret14");
		// Stopping the server before the click makes the login request fail to connect, which must
		// yield the network toast rather than the wrong-password one.
		server.stop();
		LoginActivity login = phoneLogin("13800000014", "secret14");
		toast("网络连接失败，请检查网络");
		assertFalse(login.isFinishing());
		assertFalse(app().isLogin());
	}

	@Test
	public void loginOpensTheLoginScreenOnlyWhenLoggedOut() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// Logged out, login returns false and starts the login screen for a result with request
		// code 1008; logged in, it returns true and starts nothing.
		assertFalse(app().login(screen));
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(1008, started.requestCode);
		assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
		// Cleared so that the later null check sees only what the second call starts.
		shadowOf(screen).clearNextStartedActivities();

		loggedIn("13800000015", "secret15");
		assertTrue(app().login(screen));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void aSavedLoginTheServerNoLongerKnowsEndsLoggedOutWithTheFormFilled() throws Exception {
		user("13800000016", "secret16");
		until(phoneLogin("13800000016", "secret16")::isFinishing);
		synchronized (server.store) {
			// Emptying the tokens table under the lock makes the saved token unknown to the
			// server.
			server.store.table("tokens").clear();
		}
		restart();
		app().initLoginInfo();
		until(() -> "0".equals(HiFunNet.refreshCode));
		settle();
		assertFalse(app().isLogin());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The saved account and password still prefill the form even though the session was
		// dropped.
		assertEquals("13800000016", ((EditText) login.findViewById(R.id.login_account)).getText().toString());
		assertEquals("secret16", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
	}

	/** A second tap on 获取验证码 while the countdown runs starts no second countdown. */
	@Test
	public void aTapDuringTheCountdownDoesNothing() throws Exception {
		BuildPhoneActivity bind = Robolectric.buildActivity(BuildPhoneActivity.class).setup().get();
		type(bind, R.id.phone, "13800000017");
		bind.findViewById(R.id.getCode).performClick();
		bind.findViewById(R.id.getCode).performClick();
		// After one second of looper time the label must read 59, the value a single running
		// countdown shows.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("获取验证码\n(59)", ((TextView) bind.findViewById(R.id.getCode)).getText().toString());
	}

	/** The timeout of a request that ended hides no later request's loading. */
	@Test
	public void anEndedRequestsTimeoutKeepsTheNextLoadingShown() throws Exception {
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		screen.showLoading();
		screen.hideLoading();
		// The clock moves between the two shows, so a timeout still pending from the first show
		// comes due while the second loading is visible; the dialog must still be showing
		// afterward.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		screen.showLoading();
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	/** Back from the background (the home key), a screen renews the session. */
	@Test
	public void aReturnFromTheBackgroundRenewsTheSession() throws Exception {
		user("13800000018", "secret18");
		until(phoneLogin("13800000018", "secret18")::isFinishing);
		final String token = HiFunNet.signID;
		ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = app().getPackageName();
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		// The shadow reports this single process, and its importance is flipped around pause and
		// stop so the screen sees the app go to the background and come back before restart.
		shadowOf(am).setProcesses(Collections.singletonList(process));
		screen.pause();
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		screen.stop();
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		screen.restart().start().resume();
		// The session counts as renewed once signID differs from the token issued at login.
		until(() -> !token.equals(HiFunNet.signID));
	}
}
