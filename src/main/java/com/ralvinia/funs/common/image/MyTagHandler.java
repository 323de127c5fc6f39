/*
 * Makes each picture of an HTML body tappable. Html.fromHtml calls handleTag for every tag; when
 * an img tag closes, the handler takes the last ImageSpan in the text, records its source in urls
 * and lays a ClickableSpan over the same range. A tap opens ShowPicDialog with every recorded
 * address and the tapped one.
 */
package com.ralvinia.funs.common.image;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.ralvinia.funs.dialog.ShowPicDialog;

import org.xml.sax.XMLReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 正文图片点击: each <img> of the body becomes tappable and opens ShowPicDialog on all the body's
 * pictures, at the one tapped.
 */
public class MyTagHandler implements Html.TagHandler {

	private final Context context;
	private final List<String> urls = new ArrayList<String>();

	public MyTagHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (opening || !"img".equalsIgnoreCase(tag)) {
			return;
		}
		ImageSpan[] images = output.getSpans(0, output.length(), ImageSpan.class);
		if (images.length == 0) {
			return;
		}
		ImageSpan image = images[images.length - 1];
		final String url = image.getSource();
		urls.add(url);
		output.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(context, ShowPicDialog.class);
				// The list is joined at tap time, so once the body is parsed it also holds the
				// pictures after this one.
				intent.putExtra("picurl", TextUtils.join(",", urls));
				intent.putExtra("pic", url);
				context.startActivity(intent);
			}
		}, output.getSpanStart(image), output.getSpanEnd(image), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
