package com.ralvinia.funs.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ralvinia.funs.app.AppManager;
import com.ralvinia.funs.ui.LoginActivity;

/**
 * 界面帮助: toasts and the way to the login screen.
 */
public class UIHelper {

	public static void ToastMessage(Context ctx, String msg) {
		// A null context or message shows nothing.
		if (ctx == null || msg == null) {
			return;
		}
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context ctx, int resId) {
		if (ctx == null) {
			return;
		}
		ToastMessage(ctx, ctx.getString(resId));
	}

	/** Opens LoginActivity, which answers AppManager.RETURN_LOGIN_ACTIVITY after a login. */
	public static void showLoginDialog(Activity activity) {
		// The answer comes to this activity's onActivityResult under the request code
		// AppManager.GOTO_LOGIN_ACTIVITY.
		activity.startActivityForResult(new Intent(activity, LoginActivity.class),
				AppManager.GOTO_LOGIN_ACTIVITY);
	}
}
