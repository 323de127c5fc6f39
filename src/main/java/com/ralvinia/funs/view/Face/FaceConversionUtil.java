package com.ralvinia.funs.view.Face;

import android.content.Context;
import android.text.SpannableString;

/**
 * 表情转换: turns face tokens in a text into pictures. The tree holds no face table and no face
 * pictures (the chooser ll_facechoose is never filled), so no token is known and every text is
 * given back with its own spans as it came.
 */
public class FaceConversionUtil {

	private static final FaceConversionUtil instance = new FaceConversionUtil();

	public static FaceConversionUtil getInstace() {
		return instance;
	}

	public SpannableString getExpressionString(Context context, String text) {
		// A null text gives an empty string instead of failing.
		return new SpannableString(text == null ? "" : text);
	}

	public SpannableString getExpressionString(Context context, SpannableString text) {
		// Returns the same object, not a copy, so the caller keeps its spans.
		return text;
	}
}
