/*
 * Fans out the children of a menu ViewGroup with ViewPropertyAnimator and folds them back.
 * initOffset must run first, since offset starts at 0 and the buttons would not move.
 * getRotateAnimation gives a turn about the view's centre that keeps its end angle.
 */
package com.ralvinia.funs.anim;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 创建菜单动画: the menu's buttons rest at the show/hide button; opening moves each shown one up,
 * one step further than the one before, and closing brings them back and hides them. Buttons set
 * GONE stay out of it.
 */
public class PureComposerAnimations {

	private static int offset;// 每个按钮移动的距离 (px)

	public static void initOffset(Context context) {
		// This is 60 dp in pixels, rounded: at density 2.0 it gives 120.5, which truncates to 120.
		offset = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void startAnimationsIn(ViewGroup group, int durationMillis) {
		int step = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			step++;
			child.setVisibility(View.VISIBLE);
			child.animate().cancel();
			// With offset 120 and a 300 ms duration, the third shown child moves to -360 after a
			// 90 ms delay.
			child.animate().translationY(-offset * step).setDuration(durationMillis)
					.setStartDelay(step * durationMillis / 10).setInterpolator(new OvershootInterpolator()).start();
		}
	}

	public static void startAnimationsOut(ViewGroup group, int durationMillis) {
		for (int i = 0; i < group.getChildCount(); i++) {
			final View child = group.getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			child.animate().cancel();
			// The start delay must be reset to 0, since the animator keeps the stagger set when
			// the menu opened.
			child.animate().translationY(0).setDuration(durationMillis).setStartDelay(0)
					.setInterpolator(new AnticipateInterpolator()).withEndAction(new Runnable() {
						@Override
						public void run() {
							if (child.getVisibility() != View.GONE) {
								child.setVisibility(View.INVISIBLE);
							}
						}
					}).start();
		}
	}

	public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int durationMillis) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		rotate.setFillAfter(true);
		return rotate;
	}
}
