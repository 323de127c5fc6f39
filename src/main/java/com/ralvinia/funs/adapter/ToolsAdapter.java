/*
 * Fills a grid of adapter_tools cells from maps that hold a drawable resource id under "icon" and
 * a label under "name". Each cell's views are reused through a ListItemView tag. The list is kept
 * as passed, and nothing here replaces or extends it.
 */
package com.ralvinia.funs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinia.funs.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 工具页的格子：图标（drawable id "icon"）和名称（"name"）
 */
public class ToolsAdapter extends BaseAdapter {

	private ArrayList<Map<String, Object>> listItems;
	private final LayoutInflater listContainer;

	public ToolsAdapter(Context context, ArrayList<Map<String, Object>> mListItems) {
		listContainer = LayoutInflater.from(context);
		this.listItems = mListItems;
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
		// Views are looked up once per inflated cell; a recycled cell brings its holder back
		// through getTag.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.adapter_tools, null);
			listItemView = new ListItemView();
			listItemView.icon = (ImageView) convertView.findViewById(R.id.icon);
			listItemView.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Map<String, Object> map = listItems.get(position);
		// "icon" must hold an Integer resource id; a string fails the cast, and a missing value
		// fails the unboxing.
		listItemView.icon.setImageResource((Integer) map.get("icon"));
		listItemView.name.setText(map.get("name").toString());
		return convertView;
	}

	static class ListItemView { // 自定义控件集合
		public ImageView icon;
		public TextView name;
	}

}
