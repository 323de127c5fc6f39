/*
 * Shows picture vote options as checkable tiles. Each row is a TopicVotePicItem that inflates its
 * own layout and loads the option image into its background view. While voting is open (bFinish
 * false), each tile shows select or unselect marks instead of the result text. Every check change
 * is written back into the option's map under "select", so the choice survives row recycling and
 * can be read from the list. Once voting is finished, the marks are hidden and the tile shows the
 * vote count and percentage.
 */
package com.ralvinia.funs.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.common.image.ImageUtils;
import com.ralvinia.funs.listenner.MyListViewClickListener;

import java.util.ArrayList;
import java.util.Map;

/** 
 * 表示listview中的一项如果勾选
 * 利用了checkable和getTag()方法，同样在选中和取消时更新数据原
 * 从而更改UI
 */  
public class TopicVotePicAdapter extends BaseAdapter {
	 private final Context context;
	    private final LayoutInflater listContainer;	
	    private ArrayList<Map<String, Object>> listItems;
	    /**
	     * Fixed at construction; it decides for every row whether the tile is in selection mode or
	     * result mode.
	     */
	    private boolean bFinish;
	 
	    public TopicVotePicAdapter(Context context, ArrayList<Map<String, Object>> data, boolean bFinish) { 
	        this.context = context; 
	    	listContainer = LayoutInflater.from(context);
	        listItems = data;
	        this.bFinish = bFinish;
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
	    
	    private MyListViewClickListener mListener;
	    
		
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	       
	    	TopicVotePicItem item;
	    	if(convertView == null)
	    	{
	    		// A new tile is built in code rather than inflated, so it needs explicit layout
	    		// params. A recycled view is cast on the assumption that it is a tile from this
	    		// adapter.
	    		item = new TopicVotePicItem(context);
	    		item.setLayoutParams(new ViewGroup.LayoutParams(
	    		ViewGroup.LayoutParams.MATCH_PARENT,
	    		ViewGroup.LayoutParams.MATCH_PARENT));
	    	}
	    	else
	    	{
	    		item = (TopicVotePicItem)convertView;
	    	}
	    	final Map<String, Object> map = listItems.get(position);
	    	// With item_count "12" and pro "40" this reads "12票（40%）"; the text view is visible
	    	// only in finished mode.
	    	item.text.setText(map.get("item_count").toString()+"票（"+map.get("pro").toString()+"%）");
	    	item.data.setText(map.get("item_desc").toString());
	    	// This must come before setChecked, which reads the tag to find the row's map; a tile
	    	// without a tag would fail when unboxing the null Integer.
	    	item.setTag(position);
	    	if (!bFinish)
	    	{

		    	item.text.setVisibility(View.GONE);	    		
		    	boolean bSelect = false;
		    	// A map without "select" counts as unchecked, and setChecked then stores false in
		    	// it.
		    	if(map.get("select")!=null)
		    	{
		    		bSelect = (Boolean)map.get("select");
		    	}
		    	item.setChecked(bSelect);	    	
	    	}
	    	else
	    	{
	    		item.unSelect.setVisibility(View.GONE);
	    		item.select.setVisibility(View.GONE);
	    		item.text.setVisibility(View.VISIBLE);
	    	}
	    	// context is cast to Activity, so this adapter must be built with an Activity context.
	    	ImageUtils.downloadImage((Activity)context,
					map.get("image").toString(),
					3, item.bg);
	    	return item;	    	
	    }	   
	    
	    /**
	     * A non-static inner class, so setChecked can reach the adapter's current listItems,
	     * including a list swapped in by refreshData.
	     */
	    public class TopicVotePicItem extends RelativeLayout implements  Checkable{
	    	 public TextView data;
	    	 public TextView text;
	    	 public ImageView bg;
	    	 public RelativeLayout picBody;
	    	 public ImageView select;
	    	 public ImageView unSelect;
	    	 private boolean                          mChecked;
	    	 private Context                          mContext;
	    	 
	    	 public TopicVotePicItem(Context context)
	    	 {
	    	  this(context, null);
	    	 }
	    	 
	    	 public TopicVotePicItem(Context context, AttributeSet attrs)
	    	 {
	    	  this(context, attrs, 0);
	    	 }
	    	 
	    	 public TopicVotePicItem(Context context, AttributeSet attrs,int defStyle)
	    	 {
	    	  super(context, attrs, defStyle);
	    	  mContext = context;
	    	  LayoutInflater.from(mContext).inflate(R.layout.adapter_topic_vote_pic, this);
	           
	    	  data = (TextView)this.findViewById(R.id.data);
	    	  picBody = (RelativeLayout)this.findViewById(R.id.picBody);
	    	  text = (TextView)this.findViewById(R.id.text);
	    	  select = (ImageView)this.findViewById(R.id.select);
	    	  unSelect = (ImageView)this.findViewById(R.id.unSelect);
	    	  bg = (ImageView)this.findViewById(R.id.bg);
	    	 }
	    	 
	    	 /**
	    	  * Updates the flag, the map at the position held in the tag, and which of the two
	    	  * marks is visible, keeping all three in step.
	    	  */
	    	 @Override
	    	 public void setChecked(boolean checked)
	    	 {
	    		 mChecked = checked;
	    		 listItems.get((Integer)this.getTag()).put("select", mChecked);
	    		 select.setVisibility(checked?View.VISIBLE:View.GONE);
	    		 unSelect.setVisibility(checked?View.GONE:View.VISIBLE);
	    	 }
	    	 
	    	 @Override
	    	 public boolean isChecked()
	    	 {
	    	  return mChecked;
	    	 }
	    	 
	    	 @Override
	    	 public void toggle()
	    	 {
	    	  // Goes through setChecked, so a toggle also updates the row's map.
	    	  setChecked(!mChecked);
	    	 }
	    	}

}
