package com.ralvinia.funs.common.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ralvinia.funs.R;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.ScreenUtil;
import com.ralvinia.funs.common.util.StringUtils;

/**
 * 图片加载: remote pictures go through the image server's resize request and, like every request,
 * to the funs.server setting's server when it is set. type 1 is an icon, 2 a wide banner, 3 a
 * post picture about a third of the screen wide.
 */
public class ImageUtils {

	/**
	 * An empty or "null" address shows the fail picture without any request. Glide shows that same
	 * picture while loading and on error.
	 */
	public static void downloadImage(Activity activity, String url, int type, ImageView iv) {
		if (StringUtils.isEmpty(url)) {
			iv.setImageResource(R.drawable.fail);
			return;
		}
		Glide.with(activity).load(getImageThumbnailUrl(url, type)).placeholder(R.drawable.fail)
				.error(R.drawable.fail).into(iv);
	}

	/**
	 * This works like downloadImage, but the result is cropped to a circle and the head picture
	 * stands in for empty, loading and failed loads.
	 */
	public static void downloadImageToCircle(Activity activity, String url, int type, ImageView iv) {
		if (StringUtils.isEmpty(url)) {
			iv.setImageResource(R.drawable.head);
			return;
		}
		Glide.with(activity).load(getImageThumbnailUrl(url, type)).bitmapTransform(new CircleTransform(activity))
				.placeholder(R.drawable.head).error(R.drawable.head).into(iv);
	}

	/** 缩略图地址: the upload host takes "@<w>w_50Q", other hosts "?imageView/3/w/<w>". */
	public static String getImageThumbnailUrl(String url, int type) {
		// Local paths and drawable addresses come back unchanged and unsized. Null becomes "", so
		// callers never get null.
		if (StringUtils.isEmpty(url) || !url.startsWith("http")) {
			return url == null ? "" : url;
		}
		// The width is in pixels. Type 1 is 64dp, type 2 is the whole screen, and any other type
		// is a third of it. On a 1080-pixel screen, type 3 asks for w=360.
		int w = type == 1 ? ScreenUtil.dp2px(64) : type == 2 ? ScreenUtil.getScreenW() : ScreenUtil.getScreenW() / 3;
		if (url.indexOf(UpdateImage.UpdateImageUrlHead) != -1) {
			return served(url + "@" + w + "w_50Q");
		}
		return served(url + "?imageView/3/w/" + w);
	}

	public static DisplayImageOptions getDisplayImageOptions() {
		// RGB_565 takes half the memory of ARGB_8888 but has no alpha, so transparent pictures
		// lose their transparency.
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.fail)
				.showImageForEmptyUri(R.drawable.fail).showImageOnFail(R.drawable.fail)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/** 本地图片 (file://, drawable://) as well as remote ones: kept in memory only. */
	public static DisplayImageOptions getDisplayImageOptions2() {
		// The disk cache is off. considerExifParams turns camera photos upright by their EXIF
		// orientation.
		return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.fail)
				.showImageOnFail(R.drawable.fail).cacheInMemory(true).cacheOnDisk(false)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/** An http(s) address as the funs.server setting sends it; others stay as they are. */
	static String served(String url) {
		return url != null && url.startsWith("http") ? HttpUtil.serverUrl(url) : url;
	}

	/** 圆形裁剪 */
	private static class CircleTransform extends BitmapTransformation {

		CircleTransform(Context context) {
			super(context);
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap src, int outWidth, int outHeight) {
			// This crops the centred square of the shorter side. A 300×200 bitmap gives size 200,
			// shifted 50 pixels left.
			int size = Math.min(src.getWidth(), src.getHeight());
			// ARGB_8888 keeps the corners outside the circle transparent. A pooled bitmap of that
			// size is reused when the pool has one.
			Bitmap out = pool.get(size, size, Bitmap.Config.ARGB_8888);
			if (out == null) {
				out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			}
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Matrix m = new Matrix();
			m.setTranslate(-(src.getWidth() - size) / 2f, -(src.getHeight() - size) / 2f);
			shader.setLocalMatrix(m);
			paint.setShader(shader);
			float r = size / 2f;
			new Canvas(out).drawCircle(r, r, r, paint);
			return out;
		}

		/**
		 * Glide keys its cache on this id, so any change to the drawing needs a new id.
		 */
		@Override
		public String getId() {
			return "circle";
		}
	}
}
