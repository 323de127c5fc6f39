/*
 * A focusable popup holding reply and report buttons; the row position given to setTag reaches the
 * list's listener as the clicked view's tag.
 */
package com.ralvinia.funs.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralvinia.funs.R;
import com.ralvinia.funs.listenner.MyListViewClickListener;

/**
 * 评论的操作弹窗（回复、举报），显示在"更多"按钮左边；点一项时把行号交给列表的监听器，再关闭
 */
public class SnsPopupWindow extends PopupWindow implements View.OnClickListener {

	private int position;
	private MyListViewClickListener mItemClickListener;

	public SnsPopupWindow(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.popup_sns, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		setOutsideTouchable(true);
		// A background drawable is set so touches outside the popup dismiss it.
		setBackgroundDrawable(new ColorDrawable(0));
		getContentView().findViewById(R.id.reply).setOnClickListener(this);
		getContentView().findViewById(R.id.reportBtn).setOnClickListener(this);
	}

	public void setTag(int position) {
		this.position = position;
	}

	public void setmItemClickListener(MyListViewClickListener listener) {
		mItemClickListener = listener;
	}

	public void showPopupWindow(View anchor) {
		// Calling again while showing only closes it, so the more button toggles the popup.
		if (isShowing()) {
			dismiss();
			return;
		}
		getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// Measuring first gives the width; offsetting by minus that width and minus the anchor's
		// height places the popup left of the anchor, level with its top.
		showAsDropDown(anchor, -getContentView().getMeasuredWidth(), -anchor.getHeight());
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (mItemClickListener != null) {
			v.setTag(position);
			mItemClickListener.onClick(v);
		}
	}
}
