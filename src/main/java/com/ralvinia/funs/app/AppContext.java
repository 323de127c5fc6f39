package com.ralvinia.funs.app;

import android.app.Application;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.db.User;
import com.ralvinia.funs.net.HiFunNet;

/**
 * 全局应用: the login state, kept in SharedPreferences so that a login survives a restart.
 */
public class AppContext extends Application {

	private static final String LOGIN_PREF = "login_info";

	public boolean login = false;
	public int loginType = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public boolean isLogin() {
		return login;
	}

	public void saveLoginInfo() {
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
		HiFunNet.signID = sp.getString("signID", "0");
		HiFunNet.refreshCode = sp.getString("refreshCode", "0");
		login = false;
		if (!StringUtils.isEmpty(HiFunNet.refreshCode) && !HiFunNet.refreshCode.equals("0")) {
			User.nickName = "";
		}
	}
}
