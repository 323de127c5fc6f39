package com.ralvinia.funs.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralvinia.funs.R;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.db.User;
import com.ralvinia.funs.net.HiFunNet;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局应用: the login state, kept in SharedPreferences so that a login survives a restart.
 */
public class AppContext extends Application {

	private static final String LOGIN_PREF = "login_info";
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";

	/**
	 * After a restart this is set only by a successful refreshToken(true).
	 */
	public boolean login = false;
	/** 1 手机, 2 QQ, 3 微信, 4 微博 */
	public int loginType = 0;
	public IWXAPI api_Wx;

	@Override
	public void onCreate() {
		super.onCreate();
		// Initialises ImageLoader once here, since Application.onCreate runs before any activity.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public boolean isLogin() {
		return login;
	}

	/** True when logged in; otherwise opens LoginActivity (which answers AppManager.RETURN_LOGIN_ACTIVITY). */
	public boolean login(Activity activity) {
		if (login) {
			return true;
		}
		UIHelper.showLoginDialog(activity);
		return false;
	}

	public void saveLoginInfo() {
		// commit writes synchronously. It is called on the main thread, from the runnable posted
		// in refreshToken.
		getSharedPreferences(LOGIN_PREF, MODE_PRIVATE).edit()
				.putBoolean("login", login)
				.putInt("loginType", loginType)
				.putString("account", User.account)
				.putString("pwd", User.pwd)
				.putString("signID", HiFunNet.signID)
				.putString("refreshCode", HiFunNet.refreshCode)
				.commit();
	}

	/** Restores what saveLoginInfo wrote; the session itself is renewed through refreshToken. */
	public void initLoginInfo() {
		SharedPreferences sp = getSharedPreferences(LOGIN_PREF, MODE_PRIVATE);
		User.account = sp.getString("account", "");
		User.pwd = sp.getString("pwd", "");
		loginType = sp.getInt("loginType", 0);
		// "0" is the default when nothing is stored. initLoginInfo and refreshToken treat "0" or
		// empty as no session.
		HiFunNet.signID = sp.getString("signID", "0");
		HiFunNet.refreshCode = sp.getString("refreshCode", "0");
		// Starts logged out. Only a successful refreshToken(true) sets login.
		login = false;
		if (!StringUtils.isEmpty(HiFunNet.refreshCode) && !HiFunNet.refreshCode.equals("0")) {
			User.nickName = "";
			refreshToken(true);
		}
	}

	/**
	 * Renews the session with the saved refresh code, in the background. At the start (atStart true)
	 * it also loads the user and only then sets login; if that fails, refreshCode becomes "0" so
	 * that the start screen stops waiting.
	 */
	public void refreshToken(final boolean atStart) {
		// Outside the start, it runs only while logged in. An empty or "0" refresh code never
		// reaches the network.
		if ((!atStart && !login) || StringUtils.isEmpty(HiFunNet.refreshCode) || HiFunNet.refreshCode.equals("0")) {
			return;
		}
		// Results are applied on the main thread, where login and the preferences are otherwise
		// changed.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("uid", HiFunNet.signID);
					pustData.put("code", HiFunNet.refreshCode);
					JSONObject jsonParser = new JSONObject(HttpUtil.pustRequest(HiFunNet.LOGIN_URL + "login/refresh", pustData));
					if (jsonParser.getBoolean("result")) {
						HiFunNet.signID = jsonParser.getJSONObject("data").getString("token");
						HiFunNet.refreshCode = jsonParser.getJSONObject("data").getString("code");
						// At the start, success also needs the user to load. Otherwise the new
						// token and code are enough.
						ok = !atStart || readUserInfo();
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				// A final copy, so the posted runnable can read it.
				final boolean done = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (done) {
							if (atStart) {
								login = true;
							}
							// Saved after each success, so a restart begins from the newest token
							// and code.
							saveLoginInfo();
						} else if (atStart) {
							// "0" marks that there is no session. Nothing is saved, so the stored
							// code is left as it was.
							HiFunNet.refreshCode = "0";
						}
					}
				});
			}
		}.start();
	}

	/** Reloads the user's profile and wealth (User.*) in the background. */
	public void getUserInfo() {
		// Runs off the main thread and writes User fields from there. Nothing tells the caller
		// when it has finished.
		new Thread() {
			@Override
			public void run() {
				readUserInfo();
			}
		}.start();
	}

	/** /cav/base/info into User, as LoginActivity reads it; false when it can't. */
	private boolean readUserInfo() {
		try {
			Map<String, Object> pustData = new HashMap<String, Object>();
			pustData.put("uid", HiFunNet.signID);
			JSONObject jsonParser = new JSONObject(HttpUtil.pustRequest(HiFunNet.LOGIN_URL + "base/info", pustData));
			// When result is false, User is left unchanged.
			if (!jsonParser.getBoolean("result")) {
				return false;
			}
			jsonParser = jsonParser.getJSONObject("data");
			JSONObject role = jsonParser.getJSONObject("role");
			JSONObject user = jsonParser.getJSONObject("user");
			// Fields are written one at a time. A JSONException partway leaves User partly updated
			// and returns false.
			User.icon = role.getString("icon");
			User.nickName = role.getString("nickName");
			User.address = user.getString("address");
			User.birthday = user.getString("birthday");
			User.cityId = user.getString("cityId");
			User.countyId = user.getString("countyId");
			User.educationId = user.getString("educationId");
			User.email = user.getString("email");
			User.idCard = user.getString("idCard");
			User.incomeId = user.getString("incomeId");
			User.mobile = user.getString("mobile");
			User.name = user.getString("name");
			User.nationId = user.getString("nationId");
			User.provinceId = user.getString("provinceId");
			User.sex = user.getString("sex");
			User.gold = jsonParser.getJSONObject("wealth").getInt("gold");
			// The diamond count comes from "crystal".
			User.diamond = jsonParser.getJSONObject("wealth").getInt("crystal");
			return true;
		} catch (JSONException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/** Shows the text for a server's statusCode; 401 (not logged in) also ends the login. */
	public void showError(int statusCode) {
		String msg;
		switch (statusCode) {
		case 401:
			// 401 ends the login in memory only. The saved login info isn't rewritten here.
			login = false;
			msg = getString(R.string.error_login_expired);
			break;
		case 1001:
			msg = getString(R.string.error_login_pwd);
			break;
		case 1002:
			msg = getString(R.string.error_verify_code);
			break;
		case 1003:
			msg = getString(R.string.error_mobile_taken);
			break;
		case 1004:
			msg = getString(R.string.error_mobile_unknown);
			break;
		default:
			// Any other code fills the error_request format with the code.
			msg = getString(R.string.error_request, statusCode);
		}
		UIHelper.ToastMessage(this, msg);
	}

	/** Makes api_Wx, the handle on WeChat (login and pay). */
	public void regToWx(Context context) {
		// registerApp must follow createWXAPI before api_Wx is used for login or pay.
		api_Wx = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
		api_Wx.registerApp(WX_APP_ID);
	}
}
