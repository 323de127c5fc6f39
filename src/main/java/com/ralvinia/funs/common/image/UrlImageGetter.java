/*
 * Supplies images for Html-parsed text in a TextView: each image first shows a fallback sized to
 * the content width, then Glide loads a resized copy and swaps it in.
 */
package com.ralvinia.funs.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ralvinia.funs.R;
import com.ralvinia.funs.common.util.ScreenUtil;

public class UrlImageGetter implements Html.ImageGetter {
	Context context;
	TextView container;
	int width;

	public UrlImageGetter(TextView container, Context context) {
		this.context = context;
		this.container = container;
		width = context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public Drawable getDrawable(String source) {
		// Level 0 holds the fallback; the loaded bitmap later becomes level 1 of this same object,
		// which the text already holds.
		LevelListDrawable d = new LevelListDrawable();
		Drawable empty = context.getResources().getDrawable(R.drawable.fail);
		d.addLevel(0, 0, empty);
		// If the screen is 1080 px and dp2px(26) gives 78, width is 1002, and a 200×100 fallback
		// gets height 1002 × 100 / 200 = 501.
		int width = ScreenUtil.getScreenW() - ScreenUtil.dp2px(26);
		d.setBounds(0, 0, width, width * empty.getIntrinsicHeight()
				/ empty.getIntrinsicWidth());
		String url = "";
		if (source.indexOf(UpdateImage.UpdateImageUrlHead) != -1) {
			url = source + "@" + width + "w_50Q";
		} else {
			url = source + "?imageView/3/w/" + width;
		}
		final LevelListDrawable mDrawable = d;
		Glide.with(context).load(ImageUtils.served(url)).asBitmap().into(new SimpleTarget<Bitmap>() {

			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				BitmapDrawable d = new BitmapDrawable(resource);
				mDrawable.addLevel(1, 1, d);
				int width = ScreenUtil.getScreenW() - ScreenUtil.dp2px(26);
				mDrawable.setBounds(0, 0, width, width * resource.getHeight() / resource.getWidth());
				mDrawable.setLevel(1);
				// Setting the same text again makes the TextView lay out anew, so bounds such as
				// 1002 × 751 for an 800×600 bitmap take effect.
				container.setText(container.getText());
			}
		});

		return d;
	}
};
