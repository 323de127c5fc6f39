/*
 * Binds station maps to adapter_group_list rows through a cached ListItemView holder. addNewData
 * appends into the current list for paging and refreshData replaces it. The cert badge shows when
 * cert is "1". The join view works only on rows whose type is "2", and only when a listener was
 * given. It then carries the row position as its tag so the listener can find the map.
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
 * 粉丝站列表: rows hold group_id, name, icon, cert and type ("1" mine, "2" recommended,
 * "3" managed). Only recommended rows show the join button, whose clicks go to the listener.
 */
public class GroupListAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater listContainer;
	private ArrayList<Map<String, Object>> listItems;
	private MyListViewClickListener mListener;

	public GroupListAdapter(Context context, ArrayList<Map<String, Object>> listItems, MyListViewClickListener listener) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		this.mListener = listener;
	}

	/**
	 * The argument shadows the field, so this.listItems is the held list, and it grows by the new
	 * entries.
	 */
	public void addNewData(ArrayList<Map<String, Object>> listItems) {
		this.listItems.addAll(listItems);
		notifyDataSetChanged();
	}

	public void refreshData(ArrayList<Map<String, Object>> listItems) {
		this.listItems = listItems;
		notifyDataSetChanged();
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
			convertView = listContainer.inflate(R.layout.adapter_group_list, null);
			listItemView = new ListItemView();
			listItemView.icon = (ImageView) convertView.findViewById(R.id.icon);
			listItemView.data = (TextView) convertView.findViewById(R.id.data);
			listItemView.cert = (TextView) convertView.findViewById(R.id.cert);
			listItemView.go = (TextView) convertView.findViewById(R.id.go);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		Map<String, Object> map = listItems.get(position);
		// Requires context to be an Activity, because of the cast.
		ImageUtils.downloadImageToCircle((Activity) context, map.get("icon").toString(), 1, listItemView.icon);
		listItemView.data.setText(map.get("name").toString());
		// Writing "1".equals(...) tolerates a missing cert, which simply hides the badge.
		listItemView.cert.setVisibility("1".equals(map.get("cert")) ? View.VISIBLE : View.GONE);
		if ("2".equals(map.get("type")) && mListener != null) {
			listItemView.go.setVisibility(View.VISIBLE);
			listItemView.go.setTag(position);
			listItemView.go.setOnClickListener(mListener);
		} else {
			listItemView.go.setVisibility(View.GONE);
			listItemView.go.setOnClickListener(null);
		}
		return convertView;
	}

	static class ListItemView {
		public ImageView icon;
		public TextView data, cert, go;
	}
}
