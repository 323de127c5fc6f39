package com.ralvinia.funs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralvinia.funs.app.AppContext;
import com.ralvinia.funs.common.image.UpdateImage;
import com.ralvinia.funs.db.User;
import com.ralvinia.funs.dialog.LoadingDialog;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseHeaderView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import server.FunsServer;

/**
 * Tests that go through the real screens and the stand-in server: a fresh server and a fresh
 * logged-out state for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerBase {

	protected FunsServer server;

	@Before
	public void startServer() throws Exception {
		// Static fields carry over from one test to the next. Each test therefore starts from the
		// logged-out values: "0" as the token and no balance.
		HiFunNet.signID = "0";
		HiFunNet.refreshCode = "0";
		User.gold = 0;
		User.diamond = 0;
		User.account = "";
		User.pwd = "";
		User.mobile = "";
		server = FunsServer.start();
		// the OSS client is kept per process, pointed at the server of the test that made it
		Field oss = UpdateImage.class.getDeclaredField("oss");
		oss.setAccessible(true);
		// Nulling the static drops the client made for an earlier test's server.
		oss.set(null, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/** A user in the server's store, logged in on the app's side as a login would leave it. */
	protected JSONObject loggedIn(String mobile, String pwd) throws Exception {
		// substring(7) takes the last four digits of an 11-digit number, so "13800000001" gives
		// the nickName "user0001".
		JSONObject user = server.store.insert("users", new JSONObject().put("mobile", mobile).put("pwd", pwd)
				.put("nickName", "user" + mobile.substring(7)).put("icon", "").put("sex", "0")
				.put("gold", 0).put("crystal", 0));
		String token = server.store.newId() + "t";
		server.store.insert("tokens", new JSONObject().put("id", token).put("userId", user.getString("id")));
		HiFunNet.signID = token;
		User.nickName = user.getString("nickName");
		User.mobile = mobile;
		// Only the flag and the token are set here. No loginType is set, and nothing is written to
		// the saved preferences.
		app().login = true;
		return user;
	}

	/** Runs the main looper, letting the app's worker threads answer, until the condition holds. */
	protected static void until(Callable<Boolean> condition) throws Exception {
		// 400 rounds of 25 ms give up after about 10 seconds of sleep. The sleep lets worker
		// threads answer, and the idle runs what they post back.
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Waits until the app has shown this toast. */
	protected static void toast(String text) throws Exception {
		until(() -> ShadowToast.showedToast(text));
	}

	/** Waits until the screen's loading dialog is gone: every request that the screen started is answered. */
	protected static void loaded(Activity screen) throws Exception {
		// Only dialogs still showing on this screen count, so a loading dialog left open on
		// another screen does not block the wait.
		until(() -> ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d instanceof LoadingDialog && d.isShowing() && shownOn(d, screen)));
	}

	private static boolean shownOn(Dialog dialog, Activity screen) {
		Context c = dialog.getContext();
		// A dialog's context can be a wrapper around the activity. Unwrapping stops at the screen
		// or at the first context that wraps nothing.
		while (c != screen && c instanceof ContextWrapper) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c == screen;
	}

	/** Reads (or changes) the server's store as its thread does, under the store's lock. */
	protected <T> T store(Callable<T> read) throws Exception {
		// This holds the same lock as the server's thread, so a read never sees a change half
		// made.
		synchronized (server.store) {
			return read.call();
		}
	}

	/** A new PNG picture in the app's cache, as a gallery or camera would hand it over. */
	protected File png() throws Exception {
		File png = File.createTempFile("pic", ".png", app().getCacheDir());
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(png);
		// PNG ignores the quality value. The picture is a 40 by 30 solid fill.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return png;
	}

	/** Drags a finger down (dy > 0, to refresh) or up (dy < 0, to load more) over the pull layout that holds this header or footer, and lets go. */
	protected static void pull(View headerOrFooter, int dy) {
		View layout = (View) headerOrFooter.getParent();
		long t = SystemClock.uptimeMillis();
		// The drag starts at mid-height and x 10, with the same down time t for every event.
		float y = layout.getHeight() / 2f;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			// The finger makes ten moves of dy/10 each, 10 ms apart. For dy 300 it is at y+30,
			// y+60 and so on up to y+300, then lifts at t+120.
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, y + dy * i / 10f, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}

	/** Pulls a list's header (BaseHeaderView) or footer (BaseFooterView) as far as a user does to refresh or to load more, wherever the list is scrolled. */
	protected static void pull(View end) throws Exception {
		// getDeclaredMethod looks only at the view's own class, so the method must be declared
		// there, not inherited. Anything that is not a BaseHeaderView is taken as a footer.
		Method start = end.getClass().getDeclaredMethod(end instanceof BaseHeaderView ? "startRefresh" : "startLoad");
		start.setAccessible(true);
		start.invoke(end);
	}

	/** Lets the app's worker threads and the main looper run for a while. */
	protected static void settle() throws Exception {
		// This runs for about half a second. It is for checks that something did not happen, where
		// there is no condition to wait for.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
	}
}
