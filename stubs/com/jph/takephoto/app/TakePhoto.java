package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;

/**
 * Stand-in for TakePhoto (com.jph.takephoto, not served by Maven Central), with only the members
 * this app calls: picks an image through the system's pick intent, crops it to the asked aspect,
 * compresses it when asked, and hands back the file's path in a TResult.
 */
public interface TakePhoto {

	/** Picks an image and writes it, cropped to the options' aspect, to outPutUri (a file Uri). */
	void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions options);

	/** Compresses the images that follow to the config's size and pixels. */
	void onEnableCompress(CompressConfig config, boolean showCompressDialog);

	void onCreate(Bundle savedInstanceState);

	void onSaveInstanceState(Bundle outState);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	interface TakeResultListener {
		void takeSuccess(TResult result);

		void takeFail(TResult result, String msg);

		void takeCancel();
	}
}
