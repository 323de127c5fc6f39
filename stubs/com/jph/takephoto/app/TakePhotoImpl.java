package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for TakePhoto's implementation (see TakePhoto): the pick goes out through
 * ACTION_GET_CONTENT; the answer is decoded, centre-cropped to the aspect asked, scaled and
 * re-encoded as JPEG within the compress config's limits, and written to the output Uri.
 */
public class TakePhotoImpl implements TakePhoto {

	/** Request code of the pick intent. */
	public static final int PICK_FROM_DOCUMENTS = 0x1F01;

	private final Activity activity;
	private final TakeResultListener listener;
	private Uri outPutUri;
	private CropOptions cropOptions;
	private CompressConfig compressConfig;

	public TakePhotoImpl(Activity activity, TakeResultListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions options) {
		this.outPutUri = outPutUri;
		this.cropOptions = options;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		activity.startActivityForResult(intent, PICK_FROM_DOCUMENTS);
	}

	/**
	 * showCompressDialog is ignored in this stub, whereas the TakePhoto library shows a progress
	 * dialog while compressing when it is true.
	 */
	@Override
	public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
		this.compressConfig = config;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			outPutUri = savedInstanceState.getParcelable("outPutUri");
			cropOptions = (CropOptions) savedInstanceState.getSerializable("cropOptions");
			compressConfig = (CompressConfig) savedInstanceState.getSerializable("compressConfig");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("outPutUri", outPutUri);
		outState.putSerializable("cropOptions", cropOptions);
		outState.putSerializable("compressConfig", compressConfig);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PICK_FROM_DOCUMENTS) {
			return;
		}
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			listener.takeCancel();
			return;
		}
		TResult result = TResult.of(TImage.of(outPutUri.getPath()));
		try {
			write(crop(decode(data.getData())), new File(outPutUri.getPath()));
			listener.takeSuccess(result);
		} catch (IOException e) {
			listener.takeFail(result, e.getMessage());
		}
	}

	private Bitmap decode(Uri uri) throws IOException {
		InputStream in = activity.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("no image at " + uri);
		}
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				throw new IOException("not an image: " + uri);
			}
			return bitmap;
		} finally {
			in.close();
		}
	}

	/** The largest centred part of the bitmap with the options' aspect, scaled to maxPixel. */
	private Bitmap crop(Bitmap src) {
		int w = src.getWidth();
		int h = src.getHeight();
		if (cropOptions != null && cropOptions.getAspectX() > 0 && cropOptions.getAspectY() > 0) {
			int ax = cropOptions.getAspectX();
			int ay = cropOptions.getAspectY();
			if ((long) w * ay > (long) h * ax) {
				w = (int) ((long) h * ax / ay);
			} else {
				h = (int) ((long) w * ay / ax);
			}
			src = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2,
					Math.max(1, w), Math.max(1, h));
		}
		int maxPixel = compressConfig == null ? 0 : compressConfig.getMaxPixel();
		if (maxPixel > 0 && Math.max(w, h) > maxPixel) {
			float scale = (float) maxPixel / Math.max(w, h);
			src = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(w * scale)),
					Math.max(1, Math.round(h * scale)), true);
		}
		return src;
	}

	/** JPEG at falling quality until it fits the compress config's maxSize (bytes). */
	private void write(Bitmap bitmap, File file) throws IOException {
		int maxSize = compressConfig == null ? 0 : compressConfig.getMaxSize();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		while (maxSize > 0 && bytes.size() > maxSize && quality > 10) {
			quality -= 10;
			bytes.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		}
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			bytes.writeTo(out);
		} finally {
			out.close();
		}
	}
}
