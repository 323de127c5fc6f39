/*
 * Shows search results in a list, with one row per map from the caller's list and a category
 * label, title, nick name and creation time on each row. getView reuses recycled rows through a
 * holder kept as the view tag, so ids are looked up only when a row is first inflated. addNewData
 * and refreshData change the backing list and then ask the list view to redraw.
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

public class TopicSearAdapter extends BaseAdapter {
    private final LayoutInflater listContainer;	
    private final Context context;
    /**
     * This is the caller's list object itself, so addNewData also grows the list the caller holds.
     */
    private ArrayList<Map<String, Object>> listItems;
     
    public TopicSearAdapter(Context context, ArrayList<Map<String, Object>> data) { 
        this.context = context; 
    	listContainer = LayoutInflater.from(context);
        listItems = data;
    }
	
    public void addNewData(ArrayList<Map<String, Object>> data){
    	listItems.addAll(data);
    	this.notifyDataSetChanged();
    }	
    
    public void refreshData(ArrayList<Map<String, Object>> data){
    	listItems = data;
    	this.notifyDataSetChanged();
    }
    
    public int getCount() {  
        return listItems.size();
    }
    
    public Object getItem(int position) {   
        return listItems.get(position);
    }
    
    /**
     * Ids are plain positions, so they do not stay tied to an item after refreshData or
     * addNewData.
     */
    public long getItemId(int position) {   
        return position;
    }

    static class ListItemView{
    	public TextView topicIcon;
    	public TextView title;
    	public TextView name;
    	public TextView time;
    }

     
    public View getView(int position, View convertView, ViewGroup parent) {
         
        ListItemView  listItemView = null;
         
        // Only a new row is inflated and given a holder; a recycled row already carries its holder
        // as its tag.
        if (convertView == null) { 
        	convertView = listContainer.inflate(R.layout.adapter_topic_sear, null);
        	listItemView = new ListItemView();
        	listItemView.topicIcon = (TextView)convertView.findViewById(R.id.topicIcon);
        	listItemView.title = (TextView)convertView.findViewById(R.id.title);
        	listItemView.name = (TextView)convertView.findViewById(R.id.name);
        	listItemView.time = (TextView)convertView.findViewById(R.id.time);
            convertView.setTag(listItemView);
        }else{
            listItemView = (ListItemView)convertView.getTag();
        }
    	
        // Every map needs title, type, nickName and created_on entries; if one is missing,
        // toString or equals throws a NullPointerException.
        Map<String, Object> map = listItems.get(position);
        listItemView.title.setText(map.get("title").toString());
        // type is compared with the Strings "0", "1" and "2". Any other value, including an
        // Integer 0 (which is not equal to a String), gets the fourth label.
        if (map.get("type").equals("0"))
        {
        	listItemView.topicIcon.setText("情报");
        }
        else if (map.get("type").equals("1"))
        {
        	listItemView.topicIcon.setText("话题");
        }
        else if (map.get("type").equals("2"))
        {
        	listItemView.topicIcon.setText("投票");
        }
        else
        {
        	listItemView.topicIcon.setText("活动");
        }
        listItemView.name.setText(map.get("nickName").toString());
        listItemView.time.setText(map.get("created_on").toString());

        return convertView;
    }
    
    

}
