/*
 * Binds a list of report records, each a string-keyed map, to rows that show the reported post or
 * floor, the reason, the reporter and the time. Callers pass in the list and a click listener.
 * addNewData appends a page and refreshData swaps in a whole new list, and both ask the list view
 * to redraw. getView reuses recycled rows through a ListItemView holder kept in the row's tag, so
 * child views are looked up only when a row is first inflated.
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
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.common.image.ImageUtils;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.listenner.MyListViewClickListener;

import java.util.ArrayList;
import java.util.Map;

public class GroupManagerReportAdapter extends BaseAdapter {

	/**
	 * Kept by reference, so addNewData grows the caller's own list, while refreshData points this
	 * field at a different list.
	 */
	private ArrayList<Map<String, Object>> listItems;
	private final LayoutInflater listContainer;
	private final Context context;
	
	/**
	 * One listener is shared by every row's go button, and the row index travels in that button's
	 * tag.
	 */
	private MyListViewClickListener mListener;


	public GroupManagerReportAdapter(Context context,ArrayList<Map<String, Object>> mListItems,MyListViewClickListener listener) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = mListItems;
		mListener = listener;
	}
	
	/**
	 * Appends to whichever list is current, so after refreshData it grows the list most recently
	 * passed in. A null newItems throws NullPointerException.
	 */
	public void addNewData(ArrayList<Map<String, Object>> newItems){
		listItems.addAll(newItems);
		this.notifyDataSetChanged();
	}
	
	public void refreshData(ArrayList<Map<String, Object>> newItems){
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
		// The id is only the position, so it does not stay with an item when items are added or
		// replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// Only a freshly inflated row needs its child views looked up; a recycled row brings its
		// holder in its tag.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.adapter_group_manager_report, null);
			listItemView = new ListItemView();
		
			listItemView.reportName = (TextView) convertView.findViewById(R.id.reportName);
			listItemView.reportText = (TextView) convertView.findViewById(R.id.reportText);
			listItemView.body = (TextView) convertView.findViewById(R.id.body);
			listItemView.go = (TextView) convertView.findViewById(R.id.go);
			listItemView.level = (TextView) convertView.findViewById(R.id.level);
			listItemView.title = (TextView) convertView.findViewById(R.id.title);
			listItemView.linearLayout2 = (LinearLayout) convertView.findViewById(R.id.linearLayout2);
			listItemView.time = (TextView) convertView.findViewById(R.id.time);
			listItemView.data = (TextView) convertView.findViewById(R.id.data);
			listItemView.icon = (ImageView) convertView.findViewById(R.id.icon);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
	
		Map<String, Object> map = listItems.get(position);
		// The context must be an Activity or this cast throws ClassCastException. Every key read
		// below must be present, since calling toString on a missing value throws
		// NullPointerException.
		ImageUtils.downloadImageToCircle((Activity) context,map.get("icon").toString(),1,listItemView.icon);
		
		
		listItemView.go.setOnClickListener(mListener);
		// The tag is reset on every bind because a recycled row may still carry the position it
		// was last shown at.
		listItemView.go.setTag(position);
		
		
		listItemView.data.setText(map.get("name").toString());
		listItemView.time.setText(map.get("created_on").toString());
		//如果是1就是回复评论
		if(map.get("reply_flag").toString().equals("0")){
			listItemView.body.setText("帖子: "+map.get("title").toString());
		}else{
			listItemView.body.setText("楼层: "+map.get("reply_content").toString());
		}
		
		String reportText = "涉嫌："+map.get("reason").toString();
		// Details get a second line only when they are non-empty. Reason "spam" with empty
		// reason_details gives 涉嫌：spam, while details "ads" adds 详情：ads on the next line.
		if(!StringUtils.isEmpty(map.get("reason_details").toString())){
			reportText = reportText+"\n详情："+map.get("reason_details").toString();
		}
		
		listItemView.reportText.setText(reportText);
		listItemView.reportName.setText(map.get("reportUser_name").toString());
		
		
		return convertView;
	}

	static class ListItemView { // 自定义控件集合

		public TextView reportName;
		public TextView reportText;
		public TextView body;
		public TextView go;
		public TextView level;
		public TextView title;
		public LinearLayout linearLayout2;
		public TextView time;
		public TextView data;
		public ImageView icon;

	}

}
