package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for umeng's push service (not served on Maven Central): a push service is not
 * rebuilt here, so the app's start call is accepted and nothing is pushed.
 */
public class PushAgent {

	private static PushAgent instance;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void onAppStart() {
	}
}
