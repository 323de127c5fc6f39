/*
 * Shows floor-building events, one row per map. Each row has a picture, title, participant count,
 * floor count, a start–end range, and a pair of state images chosen from isAvailable. Rows are
 * recycled through a ListItemView holder kept in the view tag. The go button carries its position
 * as a tag and passes clicks to the listener given to the constructor. The context must be an
 * Activity, since getView casts it to pass to ImageUtils.downloadImage.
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

public class MyFloorAdapter extends BaseAdapter {
	private final LayoutInflater listContainer;
	private final Context context;
	private MyListViewClickListener mListener;
	
	/**
	 * Held by reference: addNewData appends into this list and refreshData replaces it.
	 */
	private ArrayList<Map<String,Object>> listItems;
	
	public MyFloorAdapter(Context context,ArrayList<Map<String,Object>> listItems, MyListViewClickListener listener) {
		
	    this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		
		mListener = listener;
	}
	
	//添加新数据
	public void addNewData(ArrayList<Map<String,Object>> listItems)
	{
	    this.listItems.addAll(listItems);
	    notifyDataSetChanged();
	}
	
	//刷新（重新提供）数据
	public void refreshData(ArrayList<Map<String,Object>> listItems)
	{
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
	
	//用于对Activity中的View进行缓存
	static class ListItemView{
		public ImageView stateBg;
		public ImageView stateMark;
		public ImageView icon;
		public TextView state;
		public TextView name;
		public TextView data;
		public TextView floor;
		public TextView go;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
		
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.adapter_my_floor,null);
			
			listItemView = new ListItemView();
			listItemView.state = (TextView) convertView.findViewById(R.id.state);
			listItemView.name = (TextView) convertView.findViewById(R.id.name);
			listItemView.data = (TextView) convertView.findViewById(R.id.data);
			listItemView.go = (TextView) convertView.findViewById(R.id.go);
			
			listItemView.floor = (TextView) convertView.findViewById(R.id.floor);
			listItemView.stateBg = (ImageView) convertView.findViewById(R.id.state_bg);
			listItemView.stateMark = (ImageView) convertView.findViewById(R.id.state_mark);
			
			listItemView.icon = (ImageView) convertView.findViewById(R.id.icon);
			
			convertView.setTag(listItemView);
		}else{
			listItemView = (ListItemView) convertView.getTag();
		}
		
		// Each key read below must be present and non-null, because toString is called on every
		// value.
		Map<String,Object> item =listItems.get(position);
		
		ImageUtils.downloadImage((Activity) context,item.get("shortCut").toString(), 1, listItemView.icon); // 加载图片
		listItemView.name.setText(item.get("eventTitle").toString());
		listItemView.data.setText("参与人数："+item.get("joinCount").toString());
		listItemView.floor.setText("盖楼层数："+item.get("floor").toString());
		
		// Only the part before the first space is kept, so "day time" becomes "day". A value with
		// no space (indexOf -1) or one starting with a space (indexOf 0) is shown whole.
		String startTime =item.get("startTime").toString();
		String endTime =item.get("endTime").toString();
		if(startTime.indexOf(" ")>0){
			startTime = startTime.substring(0, startTime.indexOf(" "));
		}
		if(endTime.indexOf(" ")>0){
			endTime = endTime.substring(0, endTime.indexOf(" "));
		}
		listItemView.state.setText(startTime+" - "+endTime);
	    // 根据活动状态设置图标
		if(item.get("isAvailable").toString().equals("1")){//正在进行中
			listItemView.stateBg.setImageResource(R.drawable.topic_state_0);
			listItemView.stateMark.setImageResource(R.drawable.topic_state_1);
		}else if(item.get("isAvailable").toString().equals("0")){//已结束
			listItemView.stateBg.setImageResource(R.drawable.topic_state_2);
			listItemView.stateMark.setImageResource(R.drawable.topic_state_3);
		}else{//即将开始
			listItemView.stateBg.setImageResource(R.drawable.topic_state_4);
			listItemView.stateMark.setImageResource(R.drawable.topic_state_5);
		}
		
		// The position tag is reset on each bind so a recycled row's go button reports its current
		// row to the listener.
		listItemView.go.setTag(position);
		listItemView.go.setOnClickListener(mListener);
		
		return convertView;
	}
}
