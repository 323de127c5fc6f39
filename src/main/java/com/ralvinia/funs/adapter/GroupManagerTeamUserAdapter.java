/*
 * Shows team users as rows with an icon and a name, read from string-keyed maps under the keys
 * icon and name. addNewData appends to the list passed to the constructor, refreshData swaps in
 * another list, and both trigger a redraw. getView inflates a row only when no recycled one is
 * offered, and it keeps the row's two views in a ListItemView holder in the row's tag.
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

import java.util.ArrayList;
import java.util.Map;

public class GroupManagerTeamUserAdapter extends BaseAdapter {

	/**
	 * Held by reference, so appends also change the caller's list until refreshData replaces it.
	 */
	private ArrayList<Map<String, Object>> listItems;
	private final LayoutInflater listContainer;
	private final Context context;

	public GroupManagerTeamUserAdapter(Context context, ArrayList<Map<String, Object>> mListItems) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = mListItems;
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
		// Position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// A recycled row already carries its holder, so lookups happen only on first inflation.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.adapter_group_manager_team_user, null);
			listItemView = new ListItemView();

			listItemView.iv_icon = (ImageView) convertView.findViewById(R.id.icon);
			listItemView.tv_name = (TextView) convertView.findViewById(R.id.data);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		Map<String,Object> map = listItems.get(position);
		// The context must be an Activity for this cast. Both the icon and name values must be
		// present, or toString throws NullPointerException.
		ImageUtils.downloadImageToCircle((Activity)context, map.get("icon").toString(), 1,listItemView.iv_icon);
		listItemView.tv_name.setText(map.get("name").toString());

		return convertView;
	}

	static class ListItemView { // 自定义控件集合

		
		public ImageView iv_icon;
		public TextView tv_name;
		

	}

}
