package com.ralvinia.funs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralvinia.funs.R;
import com.ralvinia.funs.db.User;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.ui.LoginActivity;
import com.ralvinia.funs.ui.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The rules that the account jobs rest on. */
public class AccountRulesTest extends AccountBase {

	@Test
	public void aWrongSmsCodeRegistersNobody() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.login_account, "13800000011");
		reg.findViewById(R.id.login_get_verification_code).performClick();
		type(reg, R.id.login_verification_code, smsCode("13800000011") + "1");
		type(reg, R.id.login_password, "secret11");
		((CheckBox) reg.findViewById(R.id.showUserAgreement)).setChecked(true);
		reg.findViewById(R.id.login_btn_reg).performClick();
		toast("验证码错误");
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
		assertEquals("0", HiFunNet.signID);
	}

	@Test
	public void aServerThatIsDownGetsTheNetworkMessage() throws Exception {
		user("13800000014", "secret14");
		server.stop();
		LoginActivity login = phoneLogin("13800000014", "secret14");
		toast("网络连接失败，请检查网络");
		assertFalse(login.isFinishing());
		assertFalse(app().isLogin());
	}

	@Test
	public void loginOpensTheLoginScreenOnlyWhenLoggedOut() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		assertFalse(app().login(screen));
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(1008, started.requestCode);
		assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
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
			server.store.table("tokens").clear();
		}
		restart();
		app().initLoginInfo();
		until(() -> "0".equals(HiFunNet.refreshCode));
		settle();
		assertFalse(app().isLogin());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000016", ((EditText) login.findViewById(R.id.login_account)).getText().toString());
		assertEquals("secret16", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
	}
}
