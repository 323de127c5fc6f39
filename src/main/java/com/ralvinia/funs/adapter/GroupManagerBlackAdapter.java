/*
 * Shows muted members from a list of maps in adapter_group_manager_black rows, with a cached view
 * holder per row. Each row's "go" view shares the one listener given at construction and carries
 * its row position as tag. That tag is how the listener picks the member out of the list. The list
 * is held as passed, and no method here replaces or extends it.
 */
package com.ralvinia.funs.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.common.image.ImageUtils;
import com.ralvinia.funs.listenner.MyListViewClickListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * 黑名单：被禁言的成员（头像、昵称、禁言到期时间），"恢复"按钮交给监听器
 */
public class GroupManagerBlackAdapter extends BaseAdapter {

	private ArrayList<Map<String, Object>> listItems;
	private final LayoutInflater listContainer;
	private final Context context;
	private MyListViewClickListener mListener;

	public GroupManagerBlackAdapter(Context context, ArrayList<Map<String, Object>> mListItems, MyListViewClickListener listener) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = mListItems;
		mListener = listener;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.adapter_group_manager_black, null);
			listItemView = new ListItemView();
			listItemView.icon = (ImageView) convertView.findViewById(R.id.icon);
			listItemView.data = (TextView) convertView.findViewById(R.id.data);
			listItemView.time = (TextView) convertView.findViewById(R.id.time);
			listItemView.go = (TextView) convertView.findViewById(R.id.go);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Map<String, Object> map = listItems.get(position);
		// The cast requires context to be an Activity.
		ImageUtils.downloadImageToCircle((Activity) context, map.get("icon").toString(), 1, listItemView.icon);
		listItemView.data.setText(map.get("name").toString());
		// "shield_time" is shown as given after the 禁言至 prefix; a missing key throws on toString.
		listItemView.time.setText("禁言至 " + map.get("shield_time").toString());
		// Set on every bind, not only on inflate, because a recycled row would otherwise keep the
		// position tag of the member it showed before.
		listItemView.go.setOnClickListener(mListener);
		listItemView.go.setTag(position);
		return convertView;
	}

	static class ListItemView { // 自定义控件集合
		public ImageView icon;
		public TextView data;
		public TextView time;
		public TextView go;
	}

}
