/*
 * Checks the start screen's routing under Robolectric. On a first run it sends the user to the
 * guide, and the guide's enter button opens the home screen and clears the first-run flag in
 * "first_pref". Once that flag is false, a start intent carrying "to" and "groupID" extras is
 * forwarded to the named screen. Each test reads the next started activity from the shadow of the
 * screen under test.
 */
package com.ralvinia.funs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.Context;

import com.ralvinia.funs.ui.AppStartActivity;
import com.ralvinia.funs.ui.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void firstStartShowsTheGuideWhichLeadsHome() {
		AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		// The start screen waits on the main looper before moving on, so the clock is moved two
		// seconds; without this no next activity has been started yet when it is read.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		guide.findViewById(R.id.enter).performClick();
		assertEquals("com.ralvinia.funs.ui.HomeActivity",
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		// The read defaults to true, so false here means the guide actually wrote the flag rather
		// than it being absent.
		assertFalse(RuntimeEnvironment.getApplication()
				.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
	}

	@Test
	public void aPushLinkOpensItsStationOnceTheGuideWasSeen() {
		// commit writes synchronously, so the flag is in place before the start screen reads it
		// during setup.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstIn", false).commit();
		Intent link = new Intent(RuntimeEnvironment.getApplication(), AppStartActivity.class)
				.putExtra("to", "GroupActivity").putExtra("groupID", "1001");
		AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class, link).setup().get();
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals("com.ralvinia.funs.ui.GroupActivity", next.getComponent().getClassName());
		// The id changes key on the way through: it comes in as "groupID" and must go out as
		// "group_id".
		assertEquals("1001", next.getStringExtra("group_id"));
	}
}
