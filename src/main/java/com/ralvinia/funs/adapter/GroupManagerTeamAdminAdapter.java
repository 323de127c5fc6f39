/*
 * Fills adapter_group_manager_team_admin rows from admin maps, keeping each row's views in a
 * ListItemView tag for reuse. A row shows "nickName" as the person and "name" as the duty. Its
 * "go" view is wired on every bind to the shared listener, with the row position as tag, so the
 * listener can map a tap back to the admin. addNewData appends to the held list in place.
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
 * 管理组：管理员（头像、昵称、职位），"撤销"按钮交给监听器
 */
public class GroupManagerTeamAdminAdapter extends BaseAdapter {

	private ArrayList<Map<String, Object>> listItems;
	private final LayoutInflater listContainer;
	private final Context context;
	private MyListViewClickListener mListener;

	public GroupManagerTeamAdminAdapter(Context context, ArrayList<Map<String, Object>> mListItems, MyListViewClickListener listener) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = mListItems;
		mListener = listener;
	}

	/**
	 * 下一页：追加到已有的列表
	 */
	public void addNewData(ArrayList<Map<String, Object>> newItems) {
		// Mutates the list passed to the constructor, so the caller's list grows as well.
		listItems.addAll(newItems);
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
			convertView = listContainer.inflate(R.layout.adapter_group_manager_team_admin, null);
			listItemView = new ListItemView();
			listItemView.icon = (ImageView) convertView.findViewById(R.id.icon);
			listItemView.data = (TextView) convertView.findViewById(R.id.data);
			listItemView.duty = (TextView) convertView.findViewById(R.id.duty);
			listItemView.go = (TextView) convertView.findViewById(R.id.go);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Map<String, Object> map = listItems.get(position);
		// Needs an Activity as context because of the cast.
		ImageUtils.downloadImageToCircle((Activity) context, map.get("icon").toString(), 1, listItemView.icon);
		listItemView.data.setText(map.get("nickName").toString());
		// The duty text comes from the key "name", not "nickName". Both keys must be present, or
		// toString throws.
		listItemView.duty.setText(map.get("name").toString());
		// Re-set on each bind, since rows are recycled and an old position tag would point at
		// another admin.
		listItemView.go.setOnClickListener(mListener);
		listItemView.go.setTag(position);
		return convertView;
	}

	static class ListItemView { // 自定义控件集合
		public ImageView icon;
		public TextView data;
		public TextView duty;
		public TextView go;
	}

}
