/*
 * Shrinks a picture file into the compressed folder of the app cache. It reads the bounds first,
 * cuts the decode with a power-of-two sample size, then scales exactly so the longer side is at
 * most 1280. The bitmap is written at quality 80 under the same file name. There is one instance
 * per process, and it holds the cache directory of the application context.
 */
package com.ralvinia.funs.common.image.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Observable;
import rx.functions.Func0;

/**
 * 图片压缩: writes a copy of a picture, at most MAX_SIDE pixels on its longer side, re-encoded in
 * its own format, into the app's cache and gives that file.
 */
public class Compressor {

	private static final int MAX_SIDE = 1280;
	private static final int QUALITY = 80;
	private static volatile Compressor instance;

	private final File dir;

	private Compressor(Context context) {
		dir = new File(context.getCacheDir(), "compressed");
	}

	public static Compressor getDefault(Context context) {
		if (instance == null) {
			synchronized (Compressor.class) {
				if (instance == null) {
					// The application context is taken so the singleton keeps no activity alive.
					instance = new Compressor(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/** Compresses when subscribed; an unreadable picture ends in onError. */
	public Observable<File> compressToFileAsObservable(final File file) {
		// defer runs the compression on each subscription, on whatever scheduler the subscriber
		// uses, so nothing happens before that.
		return Observable.defer(new Func0<Observable<File>>() {
			@Override
			public Observable<File> call() {
				try {
					return Observable.just(compressToFile(file));
				} catch (IOException e) {
					return Observable.error(e);
				}
			}
		});
	}

	private File compressToFile(File file) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("not a picture: " + file);
		}
		int sample = 1;
		// Doubles while half the sampled side is still at least 1280. A 4000-pixel side stops at
		// sample 2 and decodes to about 2000, which the scale below brings to 1280 with a factor
		// of 0.64.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null) {
			throw new IOException("not a picture: " + file);
		}
		float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		String name = file.getName().toLowerCase();
		Bitmap.CompressFormat format = name.endsWith(".png") ? Bitmap.CompressFormat.PNG
				: name.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
		dir.mkdirs();
		// The name is the source's own, so a second file with that name overwrites the first.
		File out = new File(dir, file.getName());
		FileOutputStream os = new FileOutputStream(out);
		try {
			if (!bitmap.compress(format, QUALITY, os)) {
				throw new IOException("can't write " + out);
			}
		} finally {
			os.close();
		}
		return out;
	}
}
