/*
 * Builds a full-window mask with a vertical menu of text items under an anchor view, and adds it
 * to the activity's decor view. The Builder gathers items and colours. create() constructs the
 * view, which reads the anchor's position and the window width at that moment, so the anchor must
 * already be laid out. close() removes the view and calls the listener's dismiss before any item
 * callback.
 */
package com.ralvinia.funs.view.mmenu;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 翻转弹出的菜单：create() 时铺满窗口（背景色遮罩），各项在锚点下方右对齐，按 itemDuration 依次翻出。
 * 点某项或点遮罩都会关闭，并回调 onItemClick(加入顺序) / dismiss()。
 */
public class FlipShareView extends FrameLayout {

	public interface OnFlipClickListener {
		void onItemClick(int position);

		void dismiss();
	}

	private OnFlipClickListener mListener;

	private FlipShareView(Builder builder) {
		super(builder.activity);
		setBackgroundColor(builder.backgroundColor);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		LinearLayout menu = new LinearLayout(builder.activity);
		menu.setOrientation(LinearLayout.VERTICAL);
		int[] anchor = new int[2];
		// Window coordinates match the decor view this menu is added to, so the anchor's position
		// serves directly as margins.
		builder.anchor.getLocationInWindow(anchor);
		int windowWidth = builder.activity.getWindow().getDecorView().getWidth();
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		lp.topMargin = anchor[1] + builder.anchor.getHeight();
		// Aligns the menu's right edge with the anchor's: a window 1080 wide and an anchor at x
		// 900 that is 120 wide give 60, and an anchor past the edge gives 0.
		lp.rightMargin = Math.max(0, windowWidth - anchor[0] - builder.anchor.getWidth());
		addView(menu, lp);

		int padV = dp(12), padH = dp(28);
		for (int i = 0; i < builder.items.size(); i++) {
			// Separators go only between items, one pixel high.
			if (i > 0) {
				View line = new View(builder.activity);
				line.setBackgroundColor(builder.separateLineColor);
				menu.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
			}
			ShareItem item = builder.items.get(i);
			TextView text = new TextView(builder.activity);
			text.setText(item.title);
			text.setTextColor(item.titleColor);
			text.setBackgroundColor(item.bgColor);
			text.setGravity(Gravity.CENTER);
			text.setPadding(padH, padV, padH, padV);
			final int position = i;
			text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// close() runs first, so the listener hears dismiss() before onItemClick with
					// the item's index in adding order.
					close();
					if (mListener != null) {
						mListener.onItemClick(position);
					}
				}
			});
			menu.addView(text, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// 依次翻出
			if (builder.animType == 0) {
				text.setRotationX(-90);
				text.animate().rotationX(0).setStartDelay(i * builder.itemDuration).setDuration(builder.itemDuration);
			} else {
				text.setRotationY(-90);
				text.animate().rotationY(0).setStartDelay(i * builder.itemDuration).setDuration(builder.itemDuration);
			}
		}
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public void setOnFlipClickListener(OnFlipClickListener l) {
		mListener = l;
	}

	private void close() {
		// A repeated close finds no parent and returns, so dismiss is reported at most once per
		// view.
		if (getParent() == null) {
			return;
		}
		((ViewGroup) getParent()).removeView(this);
		if (mListener != null) {
			mListener.dismiss();
		}
	}

	public static class Builder {
		private final Activity activity;
		private final View anchor;
		private final List<ShareItem> items = new ArrayList<ShareItem>();
		private int separateLineColor = 0x30000000;
		private int backgroundColor = 0x7C000000;
		/**
		 * Both the delay between items and each item's turn, in milliseconds.
		 */
		private int itemDuration = 100;
		/** 0 上下翻，其它左右翻 */
		private int animType = 0;

		public Builder(Activity activity, View anchor) {
			this.activity = activity;
			this.anchor = anchor;
		}

		public Builder addItem(ShareItem item) {
			items.add(item);
			return this;
		}

		public Builder setSeparateLineColor(int color) {
			separateLineColor = color;
			return this;
		}

		public Builder setBackgroundColor(int color) {
			backgroundColor = color;
			return this;
		}

		public Builder setItemDuration(int ms) {
			itemDuration = ms;
			return this;
		}

		public Builder setAnimType(int type) {
			animType = type;
			return this;
		}

		/** 建好并显示 */
		public FlipShareView create() {
			FlipShareView view = new FlipShareView(this);
			((ViewGroup) activity.getWindow().getDecorView()).addView(view,
					new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			return view;
		}
	}
}
