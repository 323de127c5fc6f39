/*
 * Makes a small blurred copy of a picture off the UI thread. doInBackground decodes a drawable or
 * loads an address through Glide, scales it to 100 pixels wide and runs the GaussianBlurFilter.
 * onPostExecute hands the bitmap, or null, to the CallBack on the UI thread, so setCallBack must
 * come before the task finishes.
 */
package com.ralvinia.funs.common.image.blurimg;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.ralvinia.funs.common.image.ImageUtils;
import com.ralvinia.funs.common.util.StringUtils;

/**
 * 模糊背景: loads a picture (an address or a drawable), shrinks it and blurs it off the UI
 * thread, then hands it to the CallBack; null when there is no picture.
 */
public class processImageTask extends AsyncTask<Void, Void, Bitmap> {

	public interface CallBack {
		void complete(Bitmap bitmap);
	}

	private static final int SIZE = 100;

	private final Activity activity;
	private final String imageUrl;
	private final int drawableId;
	private final GaussianBlurFilter filter;
	private CallBack callBack;

	public processImageTask(Activity activity, String imageUrl, GaussianBlurFilter filter) {
		this.activity = activity;
		this.imageUrl = imageUrl;
		this.drawableId = 0;
		this.filter = filter;
	}

	public processImageTask(Activity activity, int drawableId, GaussianBlurFilter filter) {
		this.activity = activity;
		this.imageUrl = null;
		this.drawableId = drawableId;
		this.filter = filter;
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			Bitmap src;
			// A non-zero drawableId wins; the address constructor sets it to 0.
			if (drawableId != 0) {
				src = BitmapFactory.decodeResource(activity.getResources(), drawableId);
			} else if (!StringUtils.isEmpty(imageUrl)) {
				// Glide's get() blocks until the picture arrives, which is why it runs here; it
				// asks for the icon-size thumbnail address (type 1) at 100 by 100.
				src = Glide.with(activity.getApplicationContext()).load(ImageUtils.getImageThumbnailUrl(imageUrl, 1))
						.asBitmap().into(SIZE, SIZE).get();
			} else {
				return null;
			}
			if (src == null) {
				return null;
			}
			// The height follows the width ratio: a 400 by 300 picture becomes 100 by 75.
			return filter.process(Bitmap.createScaledBitmap(src, SIZE, SIZE * src.getHeight() / src.getWidth(), true));
		} catch (Exception e) {
			// A network or decoding failure gives null, just as a missing picture does.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (callBack != null) {
			callBack.complete(bitmap);
		}
	}
}
