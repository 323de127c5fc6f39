/*
 * Binds star maps to adapter_star_list cells, with a ListItemView holder cached on each inflated
 * cell. getView reads "icon", "name" and "num" from the map at the position. It hands the icon
 * address to ImageUtils, which loads it into the cell's ImageView. addNewData appends a page to
 * the held list and redraws.
 */
package com.ralvinia.funs.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.common.image.ImageUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 明星列表: each cell shows the star's icon, name and popularity ("icon", "name", "num").
 */
public class StarListAdapter extends BaseAdapter {
	private final LayoutInflater listContainer;
	private final Context context;
	private final Fragment fragment;

	private ArrayList<Map<String, Object>> listItems;

	public StarListAdapter(Context context, ArrayList<Map<String, Object>> listItems, Fragment fragment) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		this.fragment = fragment;
	}

	//添加新数据
	public void addNewData(ArrayList<Map<String, Object>> listItems) {
		// The parameter shadows the field, so this.listItems is the list held since construction.
		// That list is also the caller's, and it grows in place.
		this.listItems.addAll(listItems);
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

	//用于对Activity中的View进行缓存
	static class ListItemView {
		public ImageView icon;
		public TextView name;
		public TextView num;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;

		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.adapter_star_list, null);
			listItemView = new ListItemView();
			listItemView.icon = (ImageView) convertView.findViewById(R.id.icon);
			listItemView.name = (TextView) convertView.findViewById(R.id.name);
			listItemView.num = (TextView) convertView.findViewById(R.id.num);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// Every map needs icon, name and num, because toString on a missing key throws.
		Map<String, Object> item = listItems.get(position);
		// An empty icon ("") leaves the placeholder that ImageUtils shows.
		ImageUtils.downloadImageToCircle((Activity) context, item.get("icon").toString(), 1, listItemView.icon); // 加载图片
		listItemView.name.setText(item.get("name").toString());
		// "num" is shown as given, so any formatting must already be in the map.
		listItemView.num.setText(item.get("num").toString());

		return convertView;
	}
}
