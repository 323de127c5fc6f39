package com.ralvinia.funs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvinia.funs.ui.AppStartActivity;
import com.ralvinia.funs.ui.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.FunsServer;

/**
 * The app's start under Robolectric (README: the start command): opens AppStartActivity as the
 * launcher would, lets its handler run, follows the screens that it opens (entering the first-run
 * guide as a user would) and prints the screen that it lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void start() throws Exception {
		FunsServer server = FunsServer.start();
		// the storage that HomeActivity asks for, allowed as a user would allow it
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		Activity screen = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		while (true) {
			// Waits up to 25 rounds, each one second of looper time plus 50 ms of real time, for
			// the screen to start another.
			for (int i = 0; i < 25 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
				Thread.sleep(50);
			}
			// The guide moves on only when tapped, so its enter button is clicked as a user would.
			if (screen instanceof GuideActivity && shadowOf(screen).peekNextStartedActivity() == null) {
				screen.findViewById(R.id.enter).performClick();
			}
			// Unlike peek above, this takes the intent off the queue.
			Intent next = shadowOf(screen).getNextStartedActivity();
			// No new screen was started, so this is where the app lands.
			if (next == null) {
				break;
			}
			Class<? extends Activity> type;
			try {
				type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				System.out.println("(" + next.getComponent().getClassName() + " is not in the build yet)");
				// A target class missing from the classpath ends the walk.
				break;
			}
			screen = Robolectric.buildActivity(type, next).setup().get();
		}
		System.out.println("Screen: " + screen.getClass().getName());
		print(screen.getWindow().getDecorView());
		server.stop();
	}

	private static void print(View v) {
		// Hidden views and their children are skipped, so only visible text is printed.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
