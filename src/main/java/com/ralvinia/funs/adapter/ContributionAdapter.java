/*
 * Feeds a ListView from a list of maps, reading "name" and "count" from each entry. getView
 * inflates a row once, keeps its two TextViews in a ListItemView set as the row's tag, and reuses
 * that holder when the list hands back a recycled row.
 */
package com.ralvinia.funs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvinia.funs.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我的贡献: one row per fan station, its "name" and the user's "count" there.
 */
public class ContributionAdapter extends BaseAdapter {

	private ArrayList<Map<String, Object>> listItems;
	private final LayoutInflater listContainer;

	public ContributionAdapter(Context context, ArrayList<Map<String, Object>> mListItems) {
		listContainer = LayoutInflater.from(context);
		this.listItems = mListItems;
	}

	/**
	 * Swaps in the new list object instead of copying into the old one, so later changes the
	 * caller makes to newItems also show up here. notifyDataSetChanged makes the list ask for
	 * counts and rows again.
	 */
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.adapter_contribution, null);
			listItemView = new ListItemView();
			listItemView.tv_name = (TextView) convertView.findViewById(R.id.data);
			listItemView.tv_count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Map<String, Object> map = listItems.get(position);
		// Both keys must be present in every map, because toString on a missing value throws.
		listItemView.tv_name.setText(map.get("name").toString());
		listItemView.tv_count.setText(map.get("count").toString());
		return convertView;
	}

	static class ListItemView {
		public TextView tv_name;
		public TextView tv_count;
	}
}
