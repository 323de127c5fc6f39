/*
 * Shows group members in one of two row styles, chosen by the type given at construction. Type 1
 * lists owners and admins with an avatar and a role badge, and type 2 lists ordinary members with
 * a sex icon. A go view appears only when memberManageStatus is "1", and it is always hidden on
 * the owner row. The member list is kept by reference: addNewData appends, refreshData replaces,
 * and both are followed by a redraw. Rows are recycled through a ListItemView holder kept in the
 * tag.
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

public class GroupUserAdapter extends BaseAdapter {

	private ArrayList<Map<String, Object>> listItems;
	private final LayoutInflater listContainer;
	private final Context context;

	/**
	 * A value other than 1 or 2 matches neither branch in getView, so a row bound with it gets
	 * none of its fields set.
	 */
	private int type = 1;// type: 1-owner&admin,2-normal

	/**
	 * Compared with "1" in getView. It must be non-null whenever an admin row or any type 2 row is
	 * bound.
	 */
	private String memberManageStatus;// 成员管理状态
	
	public GroupUserAdapter(Context context, ArrayList<Map<String, Object>> mListItems, int type, String memberManageStatus) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = mListItems;
		this.type = type;
		this.memberManageStatus = memberManageStatus;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.adapter_group_user, null);
			listItemView = new ListItemView();

			listItemView.iv_icon = (ImageView) convertView.findViewById(R.id.icon);
			listItemView.tv_post = (TextView) convertView.findViewById(R.id.post);
			listItemView.tv_name = (TextView) convertView.findViewById(R.id.data);
			listItemView.iv_sex = (ImageView) convertView.findViewById(R.id.sex);
			listItemView.tv_level = (TextView) convertView.findViewById(R.id.level);
			listItemView.tv_go = (TextView) convertView.findViewById(R.id.go);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		Map<String, Object> map = listItems.get(position);
		// Visibilities are set on each bind because a recycled row keeps the visibility from its
		// last use. Type 1 hides the sex icon, while type 2 hides the role badge and loads no
		// avatar.
		if (type == 1) {
			// The context must be an Activity, and any missing map value throws
			// NullPointerException from toString.
			ImageUtils.downloadImageToCircle((Activity) context, map.get("icon").toString(), 1, listItemView.iv_icon);
			listItemView.tv_name.setText(map.get("name").toString());
			listItemView.iv_sex.setVisibility(View.GONE);
			listItemView.tv_level.setText("Lv." + map.get("level").toString());

			// owner_status "1" gets the 站长 badge and never shows go. "0" gets the 管理员 badge, with
			// go depending on memberManageStatus. Any other value hides the badge.
			if (map.get("owner_status").toString().equals("1")) {
				listItemView.tv_post.setText("站长");
				listItemView.tv_post.setBackgroundResource(R.drawable.rect_gray_6);
				listItemView.tv_post.setTextColor(context.getResources().getColor(R.color.main));
				listItemView.tv_post.setVisibility(View.VISIBLE);
				listItemView.tv_go.setVisibility(View.GONE);
			} else if (map.get("owner_status").toString().equals("0")) {// 管理员
				listItemView.tv_post.setText("管理员");
				listItemView.tv_post.setBackgroundResource(R.drawable.rect_gray_28);
				listItemView.tv_post.setTextColor(context.getResources().getColor(R.color.textcolor));
				listItemView.tv_post.setVisibility(View.VISIBLE);
				if(memberManageStatus.equals("1")){
					listItemView.tv_go.setVisibility(View.VISIBLE);
				}else{
					listItemView.tv_go.setVisibility(View.GONE);
				}
				
			} else {
				listItemView.tv_post.setVisibility(View.GONE);
			}

		} else if (type == 2) {
			listItemView.tv_name.setText(map.get("name").toString());
			listItemView.tv_post.setVisibility(View.GONE);
			listItemView.iv_sex.setVisibility(View.VISIBLE);
			// sex "1" picks the male icon, and every other value, such as "0" or "2", picks the
			// female icon.
			if (map.get("sex").toString().equals("1")) {
				listItemView.iv_sex.setImageResource(R.drawable.sex_man);
			} else {
				listItemView.iv_sex.setImageResource(R.drawable.sex_woman);
			}

			listItemView.tv_level.setText("Lv." + map.get("level").toString());
			
			// Type 2 rows show go only for a status of exactly "1"; anything else, including "",
			// hides it.
			if(memberManageStatus.equals("1")){
				listItemView.tv_go.setVisibility(View.VISIBLE);
			}else{
				listItemView.tv_go.setVisibility(View.GONE);
			}
			
		}

		return convertView;
	}

	static class ListItemView { // 自定义控件集合

		public ImageView iv_icon;
		public TextView tv_post;
		public TextView tv_name;
		public ImageView iv_sex;
		public TextView tv_level;
		public TextView tv_go;

	}

}
