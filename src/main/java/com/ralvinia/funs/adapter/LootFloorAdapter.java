/*
 * Lists floor entries as removable rows and ends with a single add row, choosing between two
 * layouts by position. Only ordinary rows are bound to data: their floor number gets a 楼 suffix,
 * and their close icon carries the row position as a tag and forwards clicks to the listener
 * passed in, which can read the tag to find the item. addNewData appends into the held list and
 * refreshData replaces it, each followed by notifyDataSetChanged.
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
import com.ralvinia.funs.listenner.MyListViewClickListener;

import java.util.ArrayList;
import java.util.Map;

public class LootFloorAdapter extends BaseAdapter {
	private final LayoutInflater listContainer;
	private final Context context;
	private MyListViewClickListener mListener;
	
	private ArrayList<Map<String,Object>> listItems;
	
	public LootFloorAdapter(Context context,ArrayList<Map<String,Object>> listItems, MyListViewClickListener listener) {
		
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
	
	/**
	 * The last position is type 1 (the add row) and every other position is type 0; e.g. with 3
	 * items, positions 0 and 1 are floors and 2 is the add row. Appending with addNewData moves
	 * the add row onto the new last item.
	 */
	@Override
	public int getItemViewType(int position) {
		if(position ==listItems.size()-1){
			return 1;
		}else{
			return 0;
		}
	}

	/**
	 * Declaring two types makes ListView recycle a row only into a position of the same type, so
	 * the tag casts in getView match the holder stored at inflation.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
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
	static class viewHolder1{
		public TextView floor;
		public ImageView close;
	}
	//用于对Activity中的View进行缓存
	static class viewHolder2{
		public TextView floor;
		public ImageView add;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder1 holder1 = null;
		viewHolder2 holder2 = null;
		
		Map<String,Object> item = listItems.get(position);
		int type = getItemViewType(position);
		if (convertView == null) {//第一次时为空
			switch (type) {
			case 0:
				convertView = listContainer.inflate(R.layout.adapter_loot_floor,null);
				
				holder1 = new viewHolder1();
				holder1.floor = (TextView) convertView.findViewById(R.id.floor);
				holder1.close = (ImageView) convertView.findViewById(R.id.close);
				convertView.setTag(holder1);
				break;
			case 1:
				convertView = listContainer.inflate(R.layout.adapter_add_loot_floor,null);
				
				holder2 = new viewHolder2();
				holder2.floor = (TextView) convertView.findViewById(R.id.floor);
				holder2.add = (ImageView) convertView.findViewById(R.id.add);
				convertView.setTag(holder2);
				break;

			default:
				break;
			}
		}else{//已经进行过初始化
			switch (type) {
			case 0:
				holder1 = (viewHolder1) convertView.getTag();
				break;
			case 1:
				holder2 = (viewHolder2) convertView.getTag();
				break;

			default:
				break;
			}
			
		}
		// Only type 0 rows are bound; the add row's views keep what its layout declares.
		switch (type) {
		case 0:
			holder1.floor.setText(item.get("floor").toString()+"楼");
			// The tag is reset on each bind because a recycled row would otherwise report an
			// earlier position to the listener.
			holder1.close.setTag(position);
			holder1.close.setOnClickListener(mListener);
			break;
		default:
			break;
		}
		
		return convertView;
	}
}
