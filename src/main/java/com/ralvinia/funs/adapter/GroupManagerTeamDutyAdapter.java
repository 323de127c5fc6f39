/*
 * Binds named entries to rows of a swipe list. Each row has a text that reports clicks to a shared
 * listener and a close icon that removes that row from the swipe list. The adapter keeps the list
 * it was given by reference: addNewData appends to it and refreshData replaces it, and each is
 * followed by a redraw. Recycled rows are reused through a ListItemView holder stored in the row's
 * tag.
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
import com.ralvinia.funs.view.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.Map;

public class GroupManagerTeamDutyAdapter extends BaseAdapter {

	private ArrayList<Map<String, Object>> listItems;
	private final LayoutInflater listContainer;
	private final Context context;
	
	/**
	 * The swipe list the close icon acts on. It must be non-null before any close icon is clicked.
	 */
	private SwipeListView mSwipeListView;
	
	private MyListViewClickListener mListener;

	public GroupManagerTeamDutyAdapter(Context context,ArrayList<Map<String, Object>> mListItems,SwipeListView swipeListView,MyListViewClickListener listener) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = mListItems;
		this.mSwipeListView = swipeListView;
		mListener = listener;
		
	}
	
	/**
	 * Appends to the current list, which is the caller's own list unless refreshData has replaced
	 * it.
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.adapter_group_manager_team_duty, null);
			listItemView = new ListItemView();
		
			listItemView.data = (TextView) convertView.findViewById(R.id.data);
			listItemView.iv_close = (ImageView) convertView.findViewById(R.id.close);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
	
		Map<String, Object> map = listItems.get(position);
		listItemView.data.setText(map.get("name").toString());
		// The shared listener gets its row index from this view's tag, which is reset here because
		// recycled rows keep their old tags.
		listItemView.data.setOnClickListener(mListener);
		listItemView.data.setTag(position);
		
		// A new listener on each bind captures this call's position and replaces the one left over
		// from the row's previous position.
		listItemView.iv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opened items are closed before the dismiss call is made for this position.
				mSwipeListView.closeOpenedItems();
				mSwipeListView.dismiss(position);
			}
		});
		
		
		return convertView;
	}

	static class ListItemView { // 自定义控件集合
		public TextView data;
		public ImageView iv_close;
	}

}
