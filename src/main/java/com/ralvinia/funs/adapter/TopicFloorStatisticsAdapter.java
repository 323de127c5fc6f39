/*
 * Fills one row per floor entry from a list of maps, using one layout whose child views are cached
 * in a holder kept as the view's tag. When a map's "fond" value is "1", the row shows the member's
 * avatar, nickname, name, phone and location. Otherwise it shows a local placeholder avatar and a
 * fixed label. addNewData appends to the held list and refreshData replaces it; both ask the list
 * to redraw.
 */
package com.ralvinia.funs.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralvinia.funs.R;
import com.ralvinia.funs.common.image.ImageUtils;
import com.ralvinia.funs.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Map;

public class TopicFloorStatisticsAdapter extends BaseAdapter {
	private final LayoutInflater listContainer;
	/**
	 * Kept by reference, so addNewData appends into the caller's list object.
	 */
	private ArrayList<Map<String, Object>> listItems;
	/**调用者上下文*/
	private final Context context;
	
	public TopicFloorStatisticsAdapter(Context context, ArrayList<Map<String, Object>> data) {
		this.context = context;
		this.listContainer = LayoutInflater.from(this.context);
		this.listItems = data;
	}	
	
	public void addNewData(ArrayList<Map<String, Object>> data){
		listItems.addAll(data);
		notifyDataSetChanged();
	}
	
	public void refreshData(ArrayList<Map<String, Object>> data){
		listItems = data;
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
		// The id is the position, so it does not follow an entry when data changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// 优化操作
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.adapter_topic_floor_statistics, null);
			listItemView = new ListItemView();
			listItemView.notFond = (RelativeLayout) convertView.findViewById(R.id.notFond);
			listItemView.info = (LinearLayout) convertView.findViewById(R.id.info);
			listItemView.location = (TextView) convertView.findViewById(R.id.state);
			listItemView.phone = (TextView) convertView.findViewById(R.id.phone);
			listItemView.name = (TextView) convertView.findViewById(R.id.name);
			listItemView.floor = (TextView) convertView.findViewById(R.id.floor);
			listItemView.data = (TextView) convertView.findViewById(R.id.data);
			listItemView.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		// 设置文字和图片
		Map<String, Object> map = listItems.get(position);
		// floor must be non-null because it is read with toString().
		listItemView.floor.setText(map.get("floor").toString() + "楼");
		
		// Only the exact string "1" shows the details; any other value goes to the else branch,
		// and a null "fond" throws.
		if (map.get("fond").toString().equals("1")){
			listItemView.info.setVisibility(View.VISIBLE);
			listItemView.notFond.setVisibility(View.GONE);
			
			ImageUtils.downloadImageToCircle((Activity) context, map.get("icon").toString(), 1, listItemView.icon);
			
			listItemView.data.setText(map.get("nickName").toString());
			// Each empty detail field shows a fixed unknown placeholder instead of blank text, and
			// every field is set here so reused rows do not keep old values.
			if (StringUtils.isEmpty(map.get("name").toString())) {
				listItemView.name.setText("(未知)");
			} else {
				listItemView.name.setText(map.get("name").toString());
			}
			if (StringUtils.isEmpty(map.get("phone").toString())) {
				listItemView.phone.setText("(未知)");
			} else {
				listItemView.phone.setText(map.get("phone").toString());
			}
			if (StringUtils.isEmpty(map.get("location").toString())) {
				listItemView.location.setText("(未知)");
			} else {
				listItemView.location.setText(map.get("location").toString());
			}
		}
		else{
			listItemView.info.setVisibility(View.GONE);
			listItemView.notFond.setVisibility(View.VISIBLE);
			
			// Loading the local head drawable replaces any avatar left from a reused row; fail is
			// used both while loading and on error.
			Glide.with((Activity) context)
					.load(R.drawable.head)
					.placeholder(R.drawable.fail)
					.error(R.drawable.fail)
					.diskCacheStrategy(DiskCacheStrategy.RESULT)    //缓存图片资源
					.into(listItemView.icon);
			
			listItemView.data.setText("神秘人物");
		}
		
		return convertView;
	}
	
	/**
	 * Caches this row's child views so getView can skip findViewById on reused rows.
	 */
	static class ListItemView {
		public RelativeLayout notFond;
		public LinearLayout info;
		public TextView location;
		public TextView data;
		public TextView phone;
		public TextView name;
		public TextView floor;
		public ImageView icon;
	}
}
