package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ open SDK (QQ sign-in is a service that is not rebuilt here): login answers
 * at once that the user cancelled, unless a test's own call to signInAs gave it the QQ account to
 * answer with; that account then comes back once as the access token.
 */
public class Tencent {

	private static String account;

	/** For tests: the next login is answered by this QQ account instead of a cancel. */
	public static synchronized void signInAs(String qqAccount) {
		account = qqAccount;
	}

	/**
	 * The app id is ignored here, while the QQ SDK keeps it for login.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		String answer;
		synchronized (Tencent.class) {
			answer = account;
			account = null;
		}
		if (answer == null) {
			listener.onCancel();
			return 0;
		}
		try {
			listener.onComplete(new JSONObject().put("openid", answer).put("access_token", answer));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return 0;
	}

	/** Login answers at once, so no activity result is left for the SDK to handle. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
