/*
 * Holds one lazily created AppManager that can end the app process, plus shared int codes naming
 * screen moves and their returns. AppExit asks the activity service to restart the package,
 * ignores any failure, then exits.
 */
package com.ralvinia.funs.app;

import android.app.ActivityManager;
import android.content.Context;

public class AppManager {

	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		// The first call creates the instance, and every later call returns that same object.
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 退出应用程序
	 */
	public void AppExit(Context context) {
		// Any exception from getting the service or restarting the package is swallowed, so the
		// exit below still runs when that call fails.
		try {
			ActivityManager activityMgr = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityMgr.restartPackage(context.getPackageName());
		} catch (Exception e) {
		}
		// restartPackage ends only other packages' background processes: the app's own ends here
		System.exit(0);
	}

	/**
	 * Each code below has its own value between 1001 and 1024, so comparing against one constant
	 * never matches another.
	 */
	public static final int GO_TO_GROUP_MANAGER_TEAM_USER_ACTIVITY = 1001;
	public static final int GO_TO_GROUP_MANAGER_TEAM_USER_ACTIVITY_RETURN = 1002;

	public static final int GO_TO_CREATE_ACTIVITY_MODULE_ACTIVITY = 1004;
	public static final int RETURN_CREATE_ACTIVITY_ACTIVITY = 1005;
	public static final int RETURN_CREATE_TOPIC = 1006;
	public static final int RETURN_LOGIN_ACTIVITY = 1007;
	public static final int GOTO_LOGIN_ACTIVITY = 1008;
	public static final int CREATEGROUP_GOTO_STARLIST = 1009;
	public static final int STARLIST_RETURN_CREATEGROUP = 1010;
	public static final int LOGIN_WEIXIN_RETURN = 1011;
	public static final int CREATE_TOPIC_GOTO_EDIT = 1012;
	public static final int EDIT_RETURN_CREATE_TOPIC = 1013;
	public static final int CREATE_TO_EDIT = 1014;
	public static final int EDIT_TO_CREATE = 1015;
	public static final int GOTO_CREATE_TOPIC = 1016;
	public static final int GROUP_TO_TOPIC = 1017;
	public static final int DELECT_TOPIC = 1018;
	public static final int ADD_OR_EDIT_GROUP_TEAM_DUTY = 1019;
	public static final int RETURN_GROUP_TEAM_DUTY = 1020;
	public static final int GOTO_REGISTER = 1021;
	public static final int RETURN_REGISTER = 1022;
	public static final int GOTO_CREATEGROUP = 1023;
	public static final int RETURN_CREATEGROUP = 1024;

}
