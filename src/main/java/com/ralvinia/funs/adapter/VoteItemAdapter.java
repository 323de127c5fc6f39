/*
 * Shows a read-only list of vote results. Each row has an index, an option text, a percentage
 * label and a progress bar, and recycled rows reuse a holder kept as the view tag. Every row is
 * reported disabled, so the list view does not treat rows as selectable or clickable. addNewData
 * appends to the caller's list and refreshData replaces it, and each is followed by a redraw
 * notification.
 */
package com.ralvinia.funs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Map;

public class VoteItemAdapter extends BaseAdapter {
	 private final Context context;
	    private final LayoutInflater listContainer;	
	    private ArrayList<Map<String, Object>> listItems;
	 
	    public VoteItemAdapter(Context context, ArrayList<Map<String, Object>> data) { 
	        this.context = context; 
	    	listContainer = LayoutInflater.from(context);
	        listItems = data;
	    }
	    
	    /**
	     * Together with isEnabled returning false for every position, this makes no row selectable
	     * or clickable.
	     */
	    @Override
	    public boolean areAllItemsEnabled() {
	        return false;
	    }
	    @Override
	    public boolean isEnabled(int position) {
	        return false;
	    }
	    
	    public void addNewData(ArrayList<Map<String, Object>> data){
	    	listItems.addAll(data);
	    	this.notifyDataSetChanged();
	    }	
	    
	    public void refreshData(ArrayList<Map<String, Object>> data){
	    	listItems = data;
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
	 
	    static class ListItemView{
	    	public TextView tv_index;
	    	public TextView tv_text;
	    	public TextView tv_proText;
	    	public ProgressBar pb_pro;
	    }
	 
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	         
	        ListItemView  listItemView = null;
	         
	        if (convertView == null) { 
	        	// Uses the same row layout as TopicVoteAdapter, but here the text is plain and the
	        	// bar is scaled from pro.
	        	convertView = listContainer.inflate(R.layout.adapter_vote_item, null);
	        	listItemView = new ListItemView();
	        	listItemView.tv_index = (TextView)convertView.findViewById(R.id.index);
	        	listItemView.tv_text = (TextView)convertView.findViewById(R.id.item_text);
	        	listItemView.tv_proText = (TextView)convertView.findViewById(R.id.proText);        	
	        	listItemView.pb_pro = (ProgressBar)convertView.findViewById(R.id.pro);
	            convertView.setTag(listItemView);
	        }else{
	            listItemView = (ListItemView)convertView.getTag();
	        }
	        
	        // Every map needs index, text and pro; a missing index or text makes toString throw a
	        // NullPointerException.
	        Map<String, Object> map = listItems.get(position);
	        listItemView.tv_index.setText(map.get("index").toString());
	        listItemView.tv_text.setText(map.get("text").toString());
	        listItemView.tv_proText.setText(String.format("%.2f", StringUtils.toFloat(map.get("pro")))+"%");
	        // A max of 100 makes pro read as a percentage. A pro of 66.67 gives a bar at 66 after
	        // flooring and a label of "66.67%" in a dot-decimal locale.
	        listItemView.pb_pro.setMax(100);
	        listItemView.pb_pro.setProgress((int)Math.floor(StringUtils.toFloat(map.get("pro"))));
	         
	        return convertView;
	    }

}
