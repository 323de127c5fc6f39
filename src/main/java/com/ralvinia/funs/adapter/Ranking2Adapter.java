/*
 * Renders ranking rows from maps: a rank, shown as a medal image for 1 to 3 or as text beyond
 * that, plus a round avatar, a name, a score and a trend image. Both rank and trend are converted
 * with StringUtils.toInt before the switches choose what to show. The context must be an Activity
 * because getView casts it for ImageUtils.downloadImageToCircle. addNewData appends into the held
 * list and refreshData swaps it, each followed by notifyDataSetChanged.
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
import com.ralvinia.funs.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Map;

public class Ranking2Adapter extends BaseAdapter {
	private final LayoutInflater listContainer;
	private final Context context;
	private final Fragment fragment;
	
	/**
	 * Held by reference, so appends through addNewData change the caller's list too.
	 */
	private ArrayList<Map<String,Object>> listItems;
	
	public Ranking2Adapter(Context context,ArrayList<Map<String,Object>> listItems, Fragment fragment) {
		
	    this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		
		this.fragment=fragment;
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
		public ImageView state;
		public TextView num;
		public ImageView icon;
		public TextView name;
		public ImageView rank;
		public TextView rankText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
		
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.adapter_ranking2,null);
			listItemView = new ListItemView();
			listItemView.state = (ImageView) convertView.findViewById(R.id.state);
			listItemView.num = (TextView) convertView.findViewById(R.id.num);
			listItemView.rank = (ImageView) convertView.findViewById(R.id.rank);
			listItemView.rankText = (TextView) convertView.findViewById(R.id.rankText);
			listItemView.name = (TextView) convertView.findViewById(R.id.name);
			listItemView.icon = (ImageView) convertView.findViewById(R.id.icon);
			
			convertView.setTag(listItemView);
		}else{
			listItemView = (ListItemView) convertView.getTag();
		}
		
		// Keys rank, icon, name and record are read with toString and must be present and
		// non-null.
		Map<String,Object> item =listItems.get(position);
		
		// Each branch sets the visibility of both rank views, so a recycled row never shows an
		// image and text together. E.g. rank 2 shows num_2 and hides rankText; rank 7 hides the
		// image and shows "7".
		switch(StringUtils.toInt(item.get("rank"))){
			case 1:
				listItemView.rankText.setVisibility(View.GONE);
				listItemView.rank.setVisibility(View.VISIBLE);
				listItemView.rank.setImageResource(R.drawable.num_1);
				break;
			case 2:
				listItemView.rankText.setVisibility(View.GONE);
				listItemView.rank.setVisibility(View.VISIBLE);
				listItemView.rank.setImageResource(R.drawable.num_2);
				break;
			case 3:
				listItemView.rankText.setVisibility(View.GONE);
				listItemView.rank.setVisibility(View.VISIBLE);
				listItemView.rank.setImageResource(R.drawable.num_3);
				break;
			default:
				listItemView.rankText.setVisibility(View.VISIBLE);
				listItemView.rank.setVisibility(View.GONE);
				// The text comes from the raw map value, not the converted int, so it shows
				// exactly what the map holds.
				listItemView.rankText.setText(item.get("rank").toString());
				
		}

		ImageUtils.downloadImageToCircle((Activity) context,item.get("icon").toString(), 1, listItemView.icon); // 加载图片
		listItemView.name.setText(item.get("name").toString());
		listItemView.num.setText(item.get("record").toString());
		
		// Trend picks one of three images for the state view; values outside -1 to 1 match no case
		// and set nothing.
		switch(StringUtils.toInt(item.get("trend"))){//排名趋势
		case -1:
			listItemView.state.setImageResource(R.drawable.arrow_1);
			break;
		case 0:
			listItemView.state.setImageResource(R.drawable.qietu);
			break;
		case 1:
			listItemView.state.setImageResource(R.drawable.arrow_2);
			break;
		default:
			break;
		}	
		
		return convertView;
	}
}
