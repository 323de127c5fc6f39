/*
 * Lists duty names from maps for the appointment popup. No holder class is used, because the root
 * view of the inflated adapter_group_manager_team_popup_duty layout is itself the TextView.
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
 * 任命时弹出的职位列表：每行一个职位名称（"name"）
 */
public class GroupManagerTeamPopupDutyAdapter extends BaseAdapter {

	private ArrayList<Map<String, Object>> listItems;
	private final LayoutInflater listContainer;

	public GroupManagerTeamPopupDutyAdapter(Context context, ArrayList<Map<String, Object>> mListItems) {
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
		// A recycled row is reused as it is. The cast that follows requires the layout's root view
		// to be a TextView, or it throws ClassCastException.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.adapter_group_manager_team_popup_duty, null);
		}
		((TextView) convertView).setText(listItems.get(position).get("name").toString());
		return convertView;
	}

}
