package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the Weibo SDK's sign-in (Weibo sign-in is a service that is not rebuilt here):
 * authorize answers at once that the user cancelled, unless a test's own call to signInAs gave
 * it the Weibo account to answer with; that account then comes back once as the access token.
 */
public class SsoHandler {

	private static String account;

	/** For tests: the next authorisation is answered by this Weibo account instead of a cancel. */
	public static synchronized void signInAs(String weiboAccount) {
		account = weiboAccount;
	}

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(WeiboAuthListener listener) {
		String answer;
		synchronized (SsoHandler.class) {
			answer = account;
			account = null;
		}
		if (answer == null) {
			listener.onCancel();
			return;
		}
		Bundle values = new Bundle();
		values.putString("uid", answer);
		values.putString("access_token", answer);
		values.putString("expires_in", "2592000");
		listener.onComplete(values);
	}

	/** Authorisation answers at once, so no activity result is left to hand on. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
