/*
 * Lists pinned topics in adapter_top_invitation rows, each with a short type label and the
 * "title". getView maps the numeric "type" through TYPES, so the label depends on the index, and
 * it falls back to 置顶 when the index is outside the array. refreshData swaps the whole list and
 * redraws.
 */
package com.ralvinia.funs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 置顶帖列表: each row shows the topic's type label and its title; "type" is an Integer.
 */
public class TopInvitationAdapter extends BaseAdapter {

	/**
	 * Indexed by type: 0 情报, 1 话题, 2 投票, 3 活动.
	 */
	private static final String[] TYPES = { "情报", "话题", "投票", "活动" };
	private final LayoutInflater listContainer;
	private ArrayList<Map<String, Object>> listItems;

	public TopInvitationAdapter(Context context, ArrayList<Map<String, Object>> listItems) {
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	/**
	 * Replaces the reference, so later edits to the old list no longer reach this adapter.
	 */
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
			convertView = listContainer.inflate(R.layout.adapter_top_invitation, null);
			listItemView = new ListItemView();
			listItemView.topicIcon = (TextView) convertView.findViewById(R.id.topicIcon);
			listItemView.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Map<String, Object> map = listItems.get(position);
		// The value goes through StringUtils.toInt before indexing, and the bounds check on the
		// next line keeps the array access within TYPES.
		int type = StringUtils.toInt(map.get("type"));
		// Type 2 shows 投票; 4 or -1 falls outside the four entries and shows 置顶.
		listItemView.topicIcon.setText(type >= 0 && type < TYPES.length ? TYPES[type] : "置顶");
		listItemView.title.setText(map.get("title").toString());
		return convertView;
	}

	static class ListItemView {
		public TextView topicIcon;
		public TextView title;
	}
}
