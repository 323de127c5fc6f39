/*
 * Binds a list of string-keyed maps to rows inflated from adapter_invitation. Each row shows a
 * poster icon, name, time, like count, reward, title and level, plus up to three thumbnail
 * pictures and an optional excerpt. The adapter keeps a reference to the caller's list, not a
 * copy: addNewData appends into whichever list is held and calls notifyDataSetChanged, while
 * refreshData swaps the reference. getView builds a ListItemView holder once per inflated row and
 * stores it as the view tag, so recycled rows skip the findViewById lookups and only rebind data.
 */
package com.ralvinia.funs.adapter;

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
import com.ralvinia.funs.common.util.ScreenUtil;
import com.ralvinia.funs.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class InvitationAdapter extends BaseAdapter {
	private final LayoutInflater listContainer;
	private final Context context;
	
	/**
	 * Shared with the caller; after refreshData, later addNewData calls append into the list that
	 * was passed to refreshData.
	 */
	private ArrayList<Map<String,Object>> listItems;
	
	public InvitationAdapter(Context context,ArrayList<Map<String,Object>> listItems) {
		
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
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
		// Ids are positions, not keys tied to an item, so after refreshData the same id can refer
		// to a different entry.
		return position;
	}
	
	//用于对Activity中的View进行缓存
	static class ListItemView{
		//点赞数
		public TextView tv_goodNum;
		//悬赏金钱
		public TextView tv_rewardCount;
		
		public CircleImageView civ_icon;
		public TextView tv_title;
		public TextView tv_time;
		public TextView tv_text;
		public TextView tv_text2;
		public TextView level;
		public TextView levelName;
		public LinearLayout LL_picList;
		/**
		 * Holds pic1, pic2 and pic3 in that order; getView indexes it 0 to 2 to match the
		 * comma-separated picture names.
		 */
		public ArrayList<ImageView> iv_pic;
		public TextView tv_delCollect;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
		
		if (convertView == null) {
			
			convertView = listContainer.inflate(R.layout.adapter_invitation,null);
			listItemView = new ListItemView(); 
			
			listItemView.tv_title = (TextView) convertView.findViewById(R.id.data);
			
			listItemView.tv_time = (TextView) convertView.findViewById(R.id.time);
			listItemView.tv_goodNum = (TextView) convertView.findViewById(R.id.goodNum);
			listItemView.tv_rewardCount = (TextView) convertView.findViewById(R.id.rewardCount);
			listItemView.tv_text = (TextView) convertView.findViewById(R.id.text);
			listItemView.tv_text2 = (TextView) convertView.findViewById(R.id.text2);
			
			listItemView.level = (TextView) convertView.findViewById(R.id.level);
			listItemView.levelName = (TextView) convertView.findViewById(R.id.levelName);
			listItemView.civ_icon = (CircleImageView) convertView.findViewById(R.id.icon);
			
			listItemView.LL_picList = (LinearLayout) convertView.findViewById(R.id.picList);
			listItemView.iv_pic = new ArrayList<ImageView>();
			listItemView.iv_pic.add((ImageView) convertView.findViewById(R.id.pic1));
			listItemView.iv_pic.add((ImageView) convertView.findViewById(R.id.pic2));
			listItemView.iv_pic.add((ImageView) convertView.findViewById(R.id.pic3));
			// Three square thumbnails share the screen width minus the amount dp2px(64) returns;
			// e.g. if getScreenW() returns 1080 and dp2px(64) returns 192, each side is
			// (1080-192)/3 = 296. This runs only on inflation because recycled rows keep these
			// layout params.
			int pic_w = (ScreenUtil.getScreenW()-ScreenUtil.dp2px(64))/3;
			for(int i=0; i<listItemView.iv_pic.size();i++){
				// Casting to LinearLayout.LayoutParams relies on each picture sitting directly
				// inside a LinearLayout in the row layout.
				LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) listItemView.iv_pic.get(i).getLayoutParams();
				linearParams.height = pic_w;
				linearParams.width = pic_w;
				listItemView.iv_pic.get(i).setLayoutParams(linearParams);
			}
			
			listItemView.tv_delCollect = (TextView) convertView.findViewById(R.id.delCollect);
			
			convertView.setTag(listItemView);
		}else{
			listItemView = (ListItemView) convertView.getTag();
		}
		
		// Every key read below except totalMoney must be present and non-null, since toString is
		// called directly on its value.
		Map<String,Object> item =listItems.get(position);
		
		// 读取图片并显示
		ImageLoader.getInstance().displayImage(ImageUtils.getImageThumbnailUrl(item.get("icon").toString(),1),listItemView.civ_icon,ImageUtils.getDisplayImageOptions());
		
		listItemView.tv_title.setText(item.get("nickName").toString());
		listItemView.tv_time.setText(item.get("created_on").toString());
		listItemView.tv_goodNum.setText(item.get("good_count").toString());
		// When "totalMoney" is absent the text is cleared, so a recycled row does not keep the
		// reward shown for an earlier item.
		listItemView.tv_rewardCount.setText(item.get("totalMoney")==null ? "" : item.get("totalMoney").toString());
		listItemView.tv_text.setText(item.get("title").toString());
		// Hidden on every bind; INVISIBLE still reserves the view's space in the row.
		listItemView.tv_delCollect.setVisibility(View.INVISIBLE);
		
		// An empty short_cut hides both the picture strip and the excerpt. Otherwise it is parsed
		// as comma-separated picture names, optionally followed by the marker $text$ and an
		// excerpt.
		if(item.get("short_cut").toString().equals("")){
			listItemView.LL_picList.setVisibility(View.GONE);
			listItemView.tv_text2.setVisibility(View.GONE);
		}else{
			listItemView.LL_picList.setVisibility(View.VISIBLE);
			// splite返回的是一个数组
			String textMarker = "\\$text\\$";
			// The regex escapes the dollar signs so it matches the literal $text$. For
			// "a.jpg,b.jpg$text$hello" this gives ["a.jpg,b.jpg", "hello"]; split drops trailing
			// empty strings, so "a.jpg$text$" gives one element and the excerpt stays hidden.
			String[] shortData = item.get("short_cut").toString().split(textMarker); //通过split方法，将拆分之后的部分存储在数组中
			String[] sourceStrArray = shortData[0].split(",");
			// All three slots are processed on each bind so every recycled picture is either
			// reloaded or hidden. With ["a.jpg", "b.jpg"], slots 0 and 1 load and slot 2 is GONE;
			// an empty entry, such as the middle of "a.jpg,,c.jpg", hides its slot.
			for (int i = 0; i < 3; i++) {
				if(i<sourceStrArray.length && !sourceStrArray[i].equals("")){
					ImageLoader.getInstance().displayImage(ImageUtils.getImageThumbnailUrl(sourceStrArray[i],3),
							listItemView.iv_pic.get(i),
							ImageUtils.getDisplayImageOptions());
					listItemView.iv_pic.get(i).setVisibility(View.VISIBLE);
				}else{
					listItemView.iv_pic.get(i).setVisibility(View.GONE);
				}
			}
			
			// 输出拆分的内容
			if(shortData.length>1){
				listItemView.tv_text2.setVisibility(View.VISIBLE);
				listItemView.tv_text2.setText(shortData[1]);
			}else{
				listItemView.tv_text2.setVisibility(View.GONE);
			}
			
		}
		
		// The level gets a "Lv." prefix, e.g. 5 becomes "Lv.5".
		listItemView.level.setText("Lv."+item.get("level").toString());
		listItemView.levelName.setText(item.get("levelName").toString());
		
		return convertView;
	}
}
