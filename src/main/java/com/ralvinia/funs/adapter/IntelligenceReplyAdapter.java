/*
 * Binds reply entries to rows showing an avatar, name, time, badge, like state and count, and a
 * text. In that text, the first 回复 target is drawn as a colored link and expressions are converted
 * by FaceConversionUtil. The like and comment buttons report to one shared listener with the
 * position in their tag. The more button opens a per-row SnsPopupWindow that reports its item
 * clicks to the same listener. The reply list is held by reference, appended by addNewData and
 * replaced by refreshData, each followed by a redraw, and rows are recycled through a ListItemView
 * holder in the tag.
 */
package com.ralvinia.funs.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.common.image.ImageUtils;
import com.ralvinia.funs.listenner.MyListViewClickListener;
import com.ralvinia.funs.view.Face.FaceConversionUtil;
import com.ralvinia.funs.view.SnsPopupWindow;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IntelligenceReplyAdapter extends BaseAdapter {

	public static final int INTELLIGENCE_REPLY_HOT = 1;
	public static final int INTELLIGENCE_REPLY_NEW = 2;

	private ArrayList<Map<String, Object>> listItems;
	private final LayoutInflater listContainer;
	private final Context context;
	private final int type;

	private static int num = 1;

	private MyListViewClickListener mListener;

	/**
	 * type 1 - hot reply 2 - new reply
	 */
	public IntelligenceReplyAdapter(Context context, ArrayList<Map<String, Object>> mListItems, int type, MyListViewClickListener listener) {
		this.context = context;
		this.type = type;
		listContainer = LayoutInflater.from(context);
		this.listItems = mListItems;
		mListener = listener;
	}

	public void addNewData(ArrayList<Map<String, Object>> newItems) {
		listItems.addAll(newItems);
		this.notifyDataSetChanged();
	}

	public void refreshData(ArrayList<Map<String, Object>> newItems) {
		this.listItems = newItems;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.adapter_intelligence_reply, null);
			listItemView = new ListItemView();

			listItemView.iv_icon = (ImageView) convertView.findViewById(R.id.icon);
			listItemView.tv_name = (TextView) convertView.findViewById(R.id.data);
			listItemView.tv_time = (TextView) convertView.findViewById(R.id.time);
			listItemView.tv_post = (TextView) convertView.findViewById(R.id.post);
			listItemView.tv_text = (TextView) convertView.findViewById(R.id.body);
			listItemView.iv_good = (ImageView) convertView.findViewById(R.id.praise);
			listItemView.tv_goodNum = (TextView) convertView.findViewById(R.id.goodNum);
			listItemView.iv_more = (ImageView) convertView.findViewById(R.id.more);
			listItemView.iv_commentBtn = (ImageView) convertView.findViewById(R.id.commentBtn);
			listItemView.tv_commentNum = (TextView) convertView.findViewById(R.id.commentNum);

			// Created once per inflated row and reused by recycled rows, so each bind below must
			// refresh its tag and listener.
			listItemView.snsPopupWindow = new SnsPopupWindow(context);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		Map<String, Object> map = listItems.get(position);

		ImageUtils.downloadImageToCircle((Activity) context, map.get("icon").toString(), 1, listItemView.iv_icon);

		listItemView.tv_name.setText(map.get("name").toString());

		listItemView.tv_time.setText(map.get("time").toString());

		// The post value must be stored as a Boolean. A missing value throws NullPointerException
		// on unboxing, and any other type throws ClassCastException.
		if ((Boolean) map.get("post")) {
			listItemView.tv_post.setVisibility(View.VISIBLE);
		} else {
			listItemView.tv_post.setVisibility(View.GONE);
		}
		
		// Any like_status other than "0", including a missing-but-non-null value such as "", shows
		// the liked icon.
		if(map.get("like_status").toString().equals("0")){//未赞
			listItemView.iv_good.setImageResource(R.drawable.good);
		}else{//已赞
			listItemView.iv_good.setImageResource(R.drawable.good_2);
		}
		listItemView.tv_goodNum.setText(map.get("good").toString());

		// update() and the tag are refreshed on each bind so the popup reports the current
		// position, not one from the row's previous use.
		listItemView.snsPopupWindow.update();
		listItemView.snsPopupWindow.setTag(position);
		listItemView.snsPopupWindow.setmItemClickListener(mListener);
		// Copied to a final local so the anonymous click listener can capture it.
		final SnsPopupWindow snsPopupWindow = listItemView.snsPopupWindow;

		listItemView.iv_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 弹出popup
				snsPopupWindow.showPopupWindow(view);
			}
		});

		SpannableString spStr = new SpannableString(map.get("text").toString());
		// Matches 回复 followed by one or more characters up to the first ASCII colon, and only the
		// first match is used.
		Pattern replyPattern = Pattern.compile("回复[^:]+", Pattern.CASE_INSENSITIVE); // 定义正则表达式
		Matcher matcher = replyPattern.matcher(spStr);
		if (matcher.find()) {
			final String key = matcher.group();
			ClickableSpan clickableSpan = new ClickableSpan() {

				@Override
				public void updateDrawState(TextPaint ds) {// 重写此方法将连接去掉下划线
					super.updateDrawState(ds);
					// Draws the reply target in a fixed opaque color with no underline.
					ds.setColor(0xFF69ECE1);
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {

					Log.i("##", "onTextClick........from");
				}
			};
			// Both offsets count from the start of the text. For "回复 Tom: hi", the key is "回复 Tom"
			// and the span covers indices 3 to 6, which is the name Tom.
			spStr.setSpan(clickableSpan, "回复 ".length(), key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// 翻译表情
		spStr = FaceConversionUtil.getInstace().getExpressionString(context, spStr);
		listItemView.tv_text.setText(spStr);
		
		// Tags are reset on each bind so the shared listener reads this row's position even from a
		// recycled view.
		listItemView.iv_good.setOnClickListener(mListener);
		listItemView.iv_good.setTag(position);
		listItemView.iv_commentBtn.setOnClickListener(mListener);
		listItemView.iv_commentBtn.setTag(position);
		
		return convertView;
	}

	static class ListItemView { // 自定义控件集合

		public ImageView iv_icon;
		public TextView tv_name;
		public TextView tv_time;
		public TextView tv_post;
		public TextView tv_text;
		public ImageView iv_good;
		public TextView tv_goodNum;
		public ImageView iv_more;
		public ImageView iv_commentBtn;
		public TextView tv_commentNum;

		public SnsPopupWindow snsPopupWindow;

	}

}
