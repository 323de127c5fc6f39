/*
 * Binds a list of floor maps to adapter_floor rows, filling each row's cached views in getView.
 * Each row gets a nested ListView of replies, driven by a fresh ReplyAdapter. The type given at
 * construction decides whether the "more" link shows. The four action views in a row share one
 * MyListViewClickListener and carry the row's position as their tag, so the listener reads from
 * the clicked view which floor was tapped. addNewData appends for paging and refreshData replaces
 * the list.
 */
package com.ralvinia.funs.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.common.image.ImageUtils;
import com.ralvinia.funs.listenner.MyListViewClickListener;
import com.ralvinia.funs.view.Face.FaceConversionUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 话题、投票、活动的楼层列表：每行一层楼（icon、name、time、post、floor、text、location、good、
 * like_status）和它的前几条评论（replyList）。赞、回复、举报和"查看全部"交给 TopicActivity 的监听器。
 */
public class FloorAdapter extends BaseAdapter {

	/**
	 * Values for the type argument. Only FLOOR_NEW changes what a row shows, by making the more
	 * link visible.
	 */
	public static final int FLOOR_HOT = 1;
	public static final int FLOOR_NEW = 2;

	private ArrayList<Map<String, Object>> listItems;
	private final LayoutInflater listContainer;
	private final Context context;
	private final int type;
	private MyListViewClickListener mListener;

	/**
	 * type 1 - hot floors 2 - new floors (with "查看全部")
	 */
	public FloorAdapter(Context context, ArrayList<Map<String, Object>> mListItems, int type, MyListViewClickListener listener) {
		this.context = context;
		this.type = type;
		listContainer = LayoutInflater.from(context);
		this.listItems = mListItems;
		mListener = listener;
	}

	/**
	 * Appends into the list object currently held. That is the caller's list from the constructor
	 * or from the last refreshData, so the caller sees the added entries too.
	 */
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

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.adapter_floor, null);
			listItemView = new ListItemView();
			listItemView.iv_icon = (ImageView) convertView.findViewById(R.id.icon);
			listItemView.tv_name = (TextView) convertView.findViewById(R.id.data);
			listItemView.tv_time = (TextView) convertView.findViewById(R.id.time);
			listItemView.tv_post = (TextView) convertView.findViewById(R.id.post);
			listItemView.tv_floor = (TextView) convertView.findViewById(R.id.floor);
			listItemView.tv_text = (TextView) convertView.findViewById(R.id.body);
			listItemView.tv_location = (TextView) convertView.findViewById(R.id.state);
			listItemView.iv_good = (ImageView) convertView.findViewById(R.id.praise);
			listItemView.tv_goodNum = (TextView) convertView.findViewById(R.id.goodNum);
			listItemView.tv_reply = (TextView) convertView.findViewById(R.id.reply);
			listItemView.tv_report = (TextView) convertView.findViewById(R.id.reportBtn);
			listItemView.tv_more = (TextView) convertView.findViewById(R.id.more);
			listItemView.lv_replyList = (ListView) convertView.findViewById(R.id.replyList);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		Map<String, Object> map = listItems.get(position);
		// The cast needs a context that is an Activity; any other Context throws
		// ClassCastException here.
		ImageUtils.downloadImageToCircle((Activity) context, map.get("icon").toString(), 1, listItemView.iv_icon);
		listItemView.tv_name.setText(map.get("name").toString());
		listItemView.tv_time.setText(map.get("time").toString());
		// "post" must hold a Boolean, because unboxing a missing value throws.
		listItemView.tv_post.setVisibility((Boolean) map.get("post") ? View.VISIBLE : View.GONE);
		// A floor of "3" reads "3楼".
		listItemView.tv_floor.setText(map.get("floor").toString() + "楼");
		listItemView.tv_text.setText(FaceConversionUtil.getInstace().getExpressionString(context, map.get("text").toString()));
		listItemView.tv_location.setText(map.get("location").toString());
		// A like_status of "0" shows the good drawable; any other value shows good_2.
		listItemView.iv_good.setImageResource(map.get("like_status").toString().equals("0") ? R.drawable.good : R.drawable.good_2);
		listItemView.tv_goodNum.setText(map.get("good").toString());

		// A new ReplyAdapter is made on every bind because a recycled row may still show another
		// floor's replies. An empty reply list hides the nested view.
		ArrayList<Map<String, Object>> replyList = (ArrayList<Map<String, Object>>) map.get("replyList");
		listItemView.lv_replyList.setVisibility(replyList.isEmpty() ? View.GONE : View.VISIBLE);
		listItemView.lv_replyList.setAdapter(new ReplyAdapter(context, replyList, 1));
		listItemView.tv_more.setVisibility(type == FLOOR_NEW ? View.VISIBLE : View.GONE);

		// Listener and tag are reset on every bind, since a recycled row still carries the
		// position of the floor it last showed.
		View[] buttons = { listItemView.iv_good, listItemView.tv_reply, listItemView.tv_report, listItemView.tv_more };
		for (View button : buttons) {
			button.setOnClickListener(mListener);
			button.setTag(position);
		}
		return convertView;
	}

	static class ListItemView { // 自定义控件集合
		public ImageView iv_icon;
		public TextView tv_name;
		public TextView tv_time;
		public TextView tv_post;
		public TextView tv_floor;
		public TextView tv_text;
		public TextView tv_location;
		public ImageView iv_good;
		public TextView tv_goodNum;
		public TextView tv_reply;
		public TextView tv_report;
		public TextView tv_more;
		public ListView lv_replyList;
	}
}
