/*
 * Lists vote options with their results. Each map supplies a description, a vote count, a
 * percentage and an index, shown as text, a progress bar and a formatted percentage. The count
 * inside the option text is wrapped in a clickable span so it draws in its own colour. Rows are
 * recycled through a holder stored as the view tag. addNewData appends to the shared list and
 * refreshData swaps it, and both then call notifyDataSetChanged.
 */
package com.ralvinia.funs.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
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

public class TopicVoteAdapter extends BaseAdapter {
	 private final Context context;
	    private final LayoutInflater listContainer;	
	    /**
	     * This is the same list object the caller passed in, so appends made here are visible to
	     * the caller.
	     */
	    private ArrayList<Map<String, Object>> listItems;
	 
	    public TopicVoteAdapter(Context context, ArrayList<Map<String, Object>> data) { 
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
	    
	    public long getItemId(int position) {   
	        return position;
	    }
	 
	    static class ListItemView{
	    	public TextView tv_index;
	    	public TextView tv_text;
	    	public TextView tv_proText;
	    	public ProgressBar pb_pro;
	    }
	 
	    public View getView(int position, View convertView, ViewGroup parent) {
	         
	        ListItemView  listItemView = null;
	         
	        // The holder fields are filled once per inflated row and then reused through getTag.
	        if (convertView == null) { 
	        	convertView = listContainer.inflate(R.layout.adapter_vote_item, null);
	        	listItemView = new ListItemView();
	        	listItemView.tv_text = (TextView)convertView.findViewById(R.id.item_text);
	        	listItemView.pb_pro = (ProgressBar)convertView.findViewById(R.id.pro);
	        	listItemView.tv_proText = (TextView)convertView.findViewById(R.id.proText);
	        	listItemView.tv_index = (TextView)convertView.findViewById(R.id.index);
	            convertView.setTag(listItemView);
	        }else{
	            listItemView = (ListItemView)convertView.getTag();
	        }
	        
	        Map<String, Object> map = listItems.get(position);
	        String item_desc = map.get("item_desc").toString();
	        String item_count = map.get("item_count").toString();
	        // For item_desc "Red" and item_count "5" the text is "Red:(5)". The span runs from
	        // index 5 to 6, so it covers only the "5" and leaves the closing parenthesis outside.
	        SpannableString  spStr = new SpannableString(item_desc+":(" + item_count+")");
	        spStr.setSpan(
	        		new ClickableSpan()
	        		{
	
	        			 @Override
	        			 public void updateDrawState(TextPaint ds) {
	        			  super.updateDrawState(ds);

	        			  // super applies the default link colour and underline first, so setting
	        			  // the colour afterwards replaces only the colour.
	        			  ds.setColor(0xFFFF427A);//设定文字颜色

	        			 }
	        	 
	        	
						@Override
						public void onClick(View widget) {
							// A tap only writes a debug log line.
							Log.d("","onTextClick........from");
						}	        			 
	        				        	
	        		}
	        		, 							
	        		(item_desc+":(").length(), 
					(item_desc+":(" + item_count).length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	        
	        listItemView.tv_text.setText(spStr);
	        // The same pro value feeds the bar through StringUtils.toInt and the label through
	        // StringUtils.toFloat. A pro of 37.5 formats as "37.50%" in a locale that uses a dot.
	        listItemView.pb_pro.setProgress(StringUtils.toInt(map.get("pro")));
	        listItemView.tv_index.setText(map.get("index").toString());
	        listItemView.tv_proText.setText(String.format("%.2f", StringUtils.toFloat(map.get("pro")))+"%");
	        return convertView;
	    }

}
