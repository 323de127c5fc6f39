/*
 * Gives the screen size and density from the activity window passed to initScreen, and from the
 * system display metrics until that has been called.
 */
package com.ralvinia.funs.common.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸: kept from the first screen, with the system metrics as the fallback.
 */
public class ScreenUtil {

	private static int screenW;
	private static int screenH;
	private static float density;

	public static void initScreen(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenW = metrics.widthPixels;
		screenH = metrics.heightPixels;
		density = metrics.density;
	}

	public static int getScreenW() {
		return screenW > 0 ? screenW : Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenH() {
		return screenH > 0 ? screenH : Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public static int dp2px(float dp) {
		float d = density > 0 ? density : Resources.getSystem().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 33 dp at density 1.5 is 49.5, and adding 0.5 makes it 50.
		return (int) (dp * d + 0.5f);
	}
}
