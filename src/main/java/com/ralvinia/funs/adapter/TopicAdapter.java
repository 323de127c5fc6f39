/*
 * Turns a list of maps into three kinds of rows for an Android list: posts, votes with text
 * options, and votes with image options. getItemViewType picks the kind from each map's "type" and
 * "image_vote" values. getView inflates the matching layout only when no view is given to reuse,
 * and caches the child views in a holder kept as the view's tag. It then fills those views from
 * the map on every call. addNewData appends to the held list and refreshData swaps it for another;
 * both ask the list to redraw.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.common.image.ImageUtils;
import com.ralvinia.funs.common.util.ScreenUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.listenner.MyListViewClickListener;
import com.ralvinia.funs.pulltorefresh.MyListViewNoTouch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicAdapter extends BaseAdapter {
	private static int num = 1;
	private final LayoutInflater listContainer;
	/**
	 * The list passed in is kept by reference, not copied, so addNewData appends into the caller's
	 * own list object.
	 */
	private ArrayList<Map<String, Object>> listItems;
	/**调用者上下文*/
	private final Context context;
	/**
	 * When 1, tv_delCollect is made INVISIBLE in every row kind, which keeps its space; any other
	 * value shows it and wires it to mListener.
	 */
	private final int topicType;
	/**
	 * May be null; the label is then still shown but gets no click listener or position tag from
	 * this adapter.
	 */
	private MyListViewClickListener mListener;
	
	public TopicAdapter(Context context, ArrayList<Map<String, Object>> data, int topicType, MyListViewClickListener mListener) {
		this.context = context;
		this.listContainer = LayoutInflater.from(this.context);
		this.listItems = data;
		this.topicType = topicType;
		this.mListener = mListener;
	}	
	
	public void addNewData(ArrayList<Map<String, Object>> data){
		listItems.addAll(data);
		notifyDataSetChanged();
	}
	
	/**
	 * After this call, later addNewData calls append to the new list, not the old one.
	 */
	public void refreshData(ArrayList<Map<String, Object>> data){
		listItems = data;
		notifyDataSetChanged();
	}
	
	/**
	 * Type 0 or 1 gives kind 0 (post layout); any other type gives kind 1 when image_vote is 0 and
	 * kind 2 otherwise. For example, type 2 with image_vote 1 gives 2. Values must stay in
	 * 0..getViewTypeCount()-1, because the list uses them to choose which recycled views to pass
	 * back.
	 */
	@Override
	public int getItemViewType(int position) {
		//类型0和1为帖子，其余为投票（文字或图片）
		if (StringUtils.toInt(listItems.get(position).get("type")) == 1 ||
				StringUtils.toInt(listItems.get(position).get("type")) == 0) {
			return 0;
		} else {
			if (StringUtils.toInt(listItems.get(position).get("image_vote")) == 0) {
				return 1;
			} else {
				return 2;
			}
		}
	}
	
	/**
	 * Must equal the number of distinct values getItemViewType returns. If it were lower, a row of
	 * one layout could come back as convertView for another kind, and the holder cast in getView
	 * would fail.
	 */
	@Override
	public int getViewTypeCount() {
		//这个函数是以一个一个的种类为结果的，所以三种特性
		return 3;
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
		// The id is just the position, so ids are not stable when data is appended or replaced.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the holder for this row's kind is filled below; the other two stay null and are
		// never touched.
		viewHolder1 holder1 = null;
		viewHolder2 holder2 = null;
		viewHolder3 holder3 = null;
		final Map<String, Object> map = listItems.get(position);
		int type = getItemViewType(position);
		// 优化操作
		if (convertView == null) {
			// A fresh row: each child view is looked up once, and the holder is stored as the tag
			// so later reuse can skip findViewById.
			switch (type) {
			case 0: {
				convertView = listContainer.inflate(R.layout.adapter_invitation, null);
				holder1 = new viewHolder1();
				holder1.tv_title = (TextView) convertView.findViewById(R.id.data);
				holder1.tv_time = (TextView) convertView.findViewById(R.id.time);
				holder1.tv_replyNum = (TextView) convertView.findViewById(R.id.replyNum);
				holder1.tv_rewardCount = (TextView) convertView.findViewById(R.id.rewardCount);
				holder1.tv_text = (TextView) convertView.findViewById(R.id.text);
				holder1.tv_text2 = (TextView) convertView.findViewById(R.id.text2);
				holder1.level = (TextView) convertView.findViewById(R.id.level);
				holder1.levelName = (TextView) convertView.findViewById(R.id.levelName);
				holder1.iv_icon = (ImageView) convertView.findViewById(R.id.icon);
				
				ImageView iv_pic1 = (ImageView) convertView.findViewById(R.id.pic1);
				ImageView iv_pic2 = (ImageView) convertView.findViewById(R.id.pic2);
				ImageView iv_pic3 = (ImageView) convertView.findViewById(R.id.pic3);
				// The order pic1, pic2, pic3 matches the index of the image URLs parsed from
				// short_cut during binding.
				holder1.iv_pic = new ArrayList<ImageView>();
				holder1.iv_pic.add(iv_pic1);
				holder1.iv_pic.add(iv_pic2);
				holder1.iv_pic.add(iv_pic3);
				
				//设置三个图片宽高一致
				int width = (ScreenUtil.getScreenW() - ScreenUtil.dp2px(64)) / 3;
				// Each picture is made a square of (screen width − dp2px(64)) / 3. For example, if
				// getScreenW returns 1080 and dp2px(64) returns 192, each side is 296. The cast
				// needs each picture's parent to be a LinearLayout. Sizes are set only here at
				// inflation, and recycled rows keep them.
				for (int i = 0; i < holder1.iv_pic.size(); i ++) {
					android.widget.LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams)holder1.iv_pic.get(i).getLayoutParams();
					linearParams.height = width;
					linearParams.width = width;
					holder1.iv_pic.get(i).setLayoutParams(linearParams);
				}
				
				holder1.LL_picList = (LinearLayout) convertView.findViewById(R.id.picList);
				holder1.tv_delCollect = (TextView) convertView.findViewById(R.id.delCollect);
				convertView.setTag(holder1);
				break;
			}
			case 1:
				convertView = listContainer.inflate(R.layout.adapter_vote, null);
				holder2 = new viewHolder2();
				holder2.tv_title = (TextView) convertView.findViewById(R.id.data);
				holder2.tv_time = (TextView) convertView.findViewById(R.id.time);
				holder2.tv_replyNum = (TextView) convertView.findViewById(R.id.replyNum);
				holder2.tv_text = (TextView) convertView.findViewById(R.id.text);
				holder2.tv_text2 = (TextView) convertView.findViewById(R.id.text2);
				holder2.level = (TextView) convertView.findViewById(R.id.level);
				holder2.levelName = (TextView) convertView.findViewById(R.id.levelName);
				holder2.iv_icon = (ImageView) convertView.findViewById(R.id.icon);
				holder2.mlv_voteList = (MyListViewNoTouch) convertView.findViewById(R.id.voteList);
				holder2.tv_info = (TextView) convertView.findViewById(R.id.info);
				holder2.stateBg = (ImageView) convertView.findViewById(R.id.state_bg);
				holder2.stateMark = (ImageView) convertView.findViewById(R.id.state_mark);
				holder2.tv_delCollect = (TextView) convertView.findViewById(R.id.delCollect);
				convertView.setTag(holder2);
				break;
			case 2: {
				convertView = listContainer.inflate(R.layout.adapter_vote_pic, null);
				holder3 = new viewHolder3();
				holder3.tv_title = (TextView) convertView.findViewById(R.id.data);
				holder3.tv_time = (TextView) convertView.findViewById(R.id.time);
				holder3.tv_replyNum = (TextView) convertView.findViewById(R.id.replyNum);
				holder3.tv_text = (TextView) convertView.findViewById(R.id.text);
				holder3.tv_text2 = (TextView) convertView.findViewById(R.id.text2);
				holder3.level = (TextView) convertView.findViewById(R.id.level);
				holder3.levelName = (TextView) convertView.findViewById(R.id.levelName);
				holder3.iv_icon = (ImageView) convertView.findViewById(R.id.icon);
				holder3.ll_voteList = (LinearLayout) convertView.findViewById(R.id.voteList);
				holder3.tv_info = (TextView) convertView.findViewById(R.id.info);
				
				//初始化三个框架
				holder3.rl_vote = new ArrayList<RelativeLayout>();
				holder3.rl_vote.add((RelativeLayout) convertView.findViewById(R.id.vote1));
				holder3.rl_vote.add((RelativeLayout) convertView.findViewById(R.id.vote2));
				holder3.rl_vote.add((RelativeLayout) convertView.findViewById(R.id.vote3));
				
				// The three vote frames get the same square size as the post pictures, with the
				// same need for a LinearLayout parent.
				int width = (ScreenUtil.getScreenW() - ScreenUtil.dp2px(64)) / 3;
				for (int i = 0; i < holder3.rl_vote.size(); i ++) {
					android.widget.LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams)holder3.rl_vote.get(i).getLayoutParams();
					linearParams.height = width;
					linearParams.width = width;
					holder3.rl_vote.get(i).setLayoutParams(linearParams);
				}
				//初始化三个图片和文字
				holder3.iv_votePic = new ArrayList<ImageView>();
				holder3.iv_votePic.add((ImageView) convertView.findViewById(R.id.votePic1));
				holder3.iv_votePic.add((ImageView) convertView.findViewById(R.id.votePic2));
				holder3.iv_votePic.add((ImageView) convertView.findViewById(R.id.votePic3));

				holder3.tv_voteText = new ArrayList<TextView>();
				holder3.tv_voteText.add((TextView) convertView.findViewById(R.id.voteText1));
				holder3.tv_voteText.add((TextView) convertView.findViewById(R.id.voteText2));
				holder3.tv_voteText.add((TextView) convertView.findViewById(R.id.voteText3));
				holder3.stateBg = (ImageView) convertView.findViewById(R.id.state_bg);
				holder3.stateMark = (ImageView) convertView.findViewById(R.id.state_mark);
				holder3.tv_delCollect = (TextView) convertView.findViewById(R.id.delCollect);
				convertView.setTag(holder3);
				break;
			}
			}
		} else {
			// The tag cast depends on the list passing back only a view first inflated for the
			// same kind, which getItemViewType and getViewTypeCount guarantee.
			switch (type) {
				case 0:
					holder1 = (viewHolder1) convertView.getTag();
					break;
				case 1:
					holder2 = (viewHolder2) convertView.getTag();
					break;
				case 2:
					holder3 = (viewHolder3) convertView.getTag();
					break;
			}
		}
		
		// 设置文字和图片
		switch (type) {
			case 0:
				// icon, nickName, created_on, reply_count, title, short_cut, level and levelName
				// are each read with toString(), so all must be non-null in every post map.
				ImageUtils.downloadImageToCircle((Activity) context, map.get("icon").toString(), 1, holder1.iv_icon);
				
				holder1.tv_title.setText(map.get("nickName").toString());
				holder1.tv_time.setText(map.get("created_on").toString());
				holder1.tv_replyNum.setText(map.get("reply_count").toString());
				// The reward count is cleared when absent, so a recycled row does not keep the
				// previous item's value.
				holder1.tv_rewardCount.setText(map.get("totalMoney") == null ? "" : map.get("totalMoney").toString());
				
				holder1.tv_text.setText(map.get("title").toString());
				// With no short_cut, both the picture strip and the second text line are hidden,
				// so a recycled row shows none of its old content.
				if (map.get("short_cut").toString().equals("")) {
					holder1.LL_picList.setVisibility(View.GONE);
					holder1.tv_text2.setVisibility(View.GONE);
				} else {
					holder1.LL_picList.setVisibility(View.VISIBLE);
					
					//格式：图片列表$text$文字内容
					String textMarker = "\\$text\\$";
					// short_cut has the form "urls$text$body", and the dollar signs are escaped
					// because split takes a regex. For example, "a.jpg,b.jpg$text$hello" gives
					// ["a.jpg,b.jpg", "hello"].
					String[] shortData = map.get("short_cut").toString().split(textMarker);
					//图片解析
					String[] sourceStrArray = shortData[0].split(",");
					//分析多少张图片
					for (int i = 0; i < 3; i ++) {
						if (i < sourceStrArray.length && !sourceStrArray[i].equals("")) {
							ImageUtils.downloadImage((Activity) context, sourceStrArray[i], 3, holder1.iv_pic.get(i));
							holder1.iv_pic.get(i).setVisibility(View.VISIBLE);
						} else {
							holder1.iv_pic.get(i).setVisibility(View.GONE);
						}
					}
					
					// Without the marker, split returns one element and the second text line is
					// hidden.
					if (shortData.length > 1) {
						holder1.tv_text2.setVisibility(View.VISIBLE);
						holder1.tv_text2.setText(shortData[1]);
					} else {
						holder1.tv_text2.setVisibility(View.GONE);
					}
				}
				
				// Visibility is set in both branches on every bind so a recycled row does not keep
				// the previous row's state. The position tag lets the shared listener tell which
				// row was clicked.
				if (topicType == 1) {
					holder1.tv_delCollect.setVisibility(View.INVISIBLE);
				} else {
					holder1.tv_delCollect.setVisibility(View.VISIBLE);
					if (mListener != null) {
						holder1.tv_delCollect.setOnClickListener(mListener);
						holder1.tv_delCollect.setTag(position);
					}
				}
				
				holder1.level.setText("Lv." + map.get("level").toString());
				holder1.levelName.setText(map.get("levelName").toString());
				break;
			case 1:
				ImageUtils.downloadImageToCircle((Activity) context, map.get("icon").toString(), 1, holder2.iv_icon);
				
				holder2.tv_title.setText(map.get("nickName").toString());
				holder2.tv_time.setText(map.get("created_on").toString());
				holder2.tv_replyNum.setText(map.get("reply_count").toString());
				
				holder2.tv_text.setText(map.get("title").toString());
				// The number of options shown in tv_info is the number of comma-separated
				// descriptions. An empty item_desc still splits into one empty entry, so it
				// reports 1.
				String[] descArray = map.get("item_desc").toString().split(",");
				holder2.tv_info.setText(String.format("共%d个投票项", descArray.length));
				// "item_count" is read as one integer per option in the same order as "item_desc";
				// an empty or non-numeric entry (an item_count of "") counts as 0.
				String[] countArray = map.get("item_count").toString().split(",");
				// The total of all votes, used as the denominator for each option's share.
				int count = 0;
				for (int i = 0; i < countArray.length; i ++) {
					count = count + StringUtils.toInt(countArray[i]);
				}
				
				//格式：图片列表$text$文字内容
				String textMarker = "\\$text\\$";
				String[] shortData = map.get("short_cut").toString().split(textMarker);
				if (shortData.length > 1) {
					holder2.tv_text2.setVisibility(View.VISIBLE);
					holder2.tv_text2.setText(shortData[1]);
				} else {
					holder2.tv_text2.setVisibility(View.GONE);
				}
				
				// At most three option maps are built: "index" as the string "1".."3", "text", and
				// "pro" as a percentage. For example, counts "3,1" with three descriptions give a
				// total of 4, so pro is 75.0, 25.0, and 0 for the third option, which has no
				// count. A total of 0 gives 0 everywhere and avoids dividing by zero.
				ArrayList<Map<String, Object>> voteList = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < descArray.length; i++) {
					if (i >= 3)
						break;
					Map<String, Object> voteMap = new HashMap<String, Object>();
					voteMap.put("index", (i + 1) + "");
					voteMap.put("text", descArray[i]);
					if (count == 0) {
						voteMap.put("pro", 0);
					} else {
						if ((i >= countArray.length)) {
							voteMap.put("pro", 0);
						} else {
							voteMap.put("pro", 100.0 * StringUtils.toInt(countArray[i])
								/ count);
						}
						
					}
					voteList.add(voteMap);
				}
				
				// A new VoteItemAdapter is created on each bind, so the nested list always
				// reflects this row's options.
				holder2.mlv_voteList.setAdapter(new VoteItemAdapter(context, voteList));
				
				// A positive vote_finished_flag selects the topic_state_2/3 images, and anything
				// else selects topic_state_0/1. Both are set every time to override recycled rows.
				if (StringUtils.toInt(map.get("vote_finished_flag")) > 0) {
					holder2.stateBg.setImageResource(R.drawable.topic_state_2);
					holder2.stateMark.setImageResource(R.drawable.topic_state_3);
				} else {
					holder2.stateBg.setImageResource(R.drawable.topic_state_0);
					holder2.stateMark.setImageResource(R.drawable.topic_state_1);
				}
				
				if (topicType == 1) {
					holder2.tv_delCollect.setVisibility(View.INVISIBLE);
				} else {
					holder2.tv_delCollect.setVisibility(View.VISIBLE);
					if (mListener != null) {
						holder2.tv_delCollect.setOnClickListener(mListener);
						holder2.tv_delCollect.setTag(position);
					}
				}
				
				holder2.level.setText("Lv." + map.get("level").toString());
				holder2.levelName.setText(map.get("levelName").toString());
				break;
			case 2:
				ImageUtils.downloadImageToCircle((Activity) context, map.get("icon").toString(), 1, holder3.iv_icon);
				
				holder3.tv_title.setText(map.get("nickName").toString());
				holder3.tv_time.setText(map.get("created_on").toString());
				holder3.tv_replyNum.setText(map.get("reply_count").toString());
				
				holder3.tv_text.setText(map.get("title").toString());
				// With no images, a fixed message replaces the option count and the vote strip is
				// hidden.
				if (StringUtils.isEmpty(map.get("image").toString())){
					holder3.tv_info.setText("投票信息为空");
					holder3.ll_voteList.setVisibility(View.GONE);
				}
				else{
					holder3.ll_voteList.setVisibility(View.VISIBLE);
					// Each comma-separated image URL is one option, and the count of URLs is shown
					// as the option count.
					String[] imageArray = map.get("image").toString().split(",");
					holder3.tv_info.setText(String.format("共%d个投票项", imageArray.length));
					String[] countArray1 = map.get("item_count").toString().split(",");
					int count1 = 0;
					for (int i = 0; i < countArray1.length; i ++) {
						count1 = count1 + StringUtils.toInt(countArray1[i]);
					}
					
					// Shows up to three frames, one per image, and hides frames beyond the image
					// count.
					for (int i = 0; i < 3; i ++) {
						if (i < imageArray.length) {
							holder3.rl_vote.get(i).setVisibility(View.VISIBLE);
							
							ImageUtils.downloadImage((Activity) context, imageArray[i], 3, holder3.iv_votePic.get(i));
							
							int percent = 0;
							if (i >= countArray1.length) {
								// With fewer counts than images, the label shows 0% and no vote
								// number.
								holder3.tv_voteText.get(i).setText("票 (" + percent + "%" + ")");
							} else {
								// The share is floored: counts "2,1" give 66 and 33. If the total
								// is 0, 100.0 * 0 / 0 is NaN, and casting NaN to int yields 0, so
								// the label reads 0%.
								percent = (int) Math.floor(100.0 * StringUtils.toInt(countArray1[i])
										/ count1);
								holder3.tv_voteText.get(i).setText(countArray1[i] + "票 (" + percent + "%" + ")");
							}
						} else {
							holder3.rl_vote.get(i).setVisibility(View.GONE);
						}
					}
					
					//格式：图片列表$text$文字内容
					String textMarker3 = "\\$text\\$";
					String[] shortData3 = map.get("short_cut").toString().split(textMarker3);
					if (shortData3.length > 1) {
						holder3.tv_text2.setVisibility(View.VISIBLE);
						holder3.tv_text2.setText(shortData3[1]);
					} else {
						holder3.tv_text2.setVisibility(View.GONE);
					}
					
					if (StringUtils.toInt(map.get("vote_finished_flag")) > 0) {
						holder3.stateBg.setImageResource(R.drawable.topic_state_2);
						holder3.stateMark.setImageResource(R.drawable.topic_state_3);
					} else {
						holder3.stateBg.setImageResource(R.drawable.topic_state_0);
						holder3.stateMark.setImageResource(R.drawable.topic_state_1);
					}
				}
				if (topicType == 1) {
					holder3.tv_delCollect.setVisibility(View.INVISIBLE);
				} else {
					holder3.tv_delCollect.setVisibility(View.VISIBLE);
					if (mListener != null) {
						holder3.tv_delCollect.setOnClickListener(mListener);
						holder3.tv_delCollect.setTag(position);
					}
				}
				
				holder3.level.setText("Lv." + map.get("level").toString());
				holder3.levelName.setText(map.get("levelName").toString());
				break;
		}
		
		return convertView;
	}
	
	/**
	 * Holds the post layout's child views; iv_pic keeps the three pictures in display order.
	 */
	static class viewHolder1 {
		public TextView tv_title;
		public TextView tv_time;
		public TextView tv_replyNum;
		public TextView tv_rewardCount;
		public TextView tv_text;
		public TextView tv_text2;
		public LinearLayout LL_picList;
		public ImageView iv_icon;
		public List<ImageView> iv_pic;
		public TextView level;
		public TextView levelName;
		public TextView tv_delCollect;
	}
	
	/**
	 * Holds the text-vote layout's child views, including the nested list that shows the options.
	 */
	static class viewHolder2 {
		public TextView tv_title;
		public TextView tv_time;
		public TextView tv_replyNum;
		public TextView tv_text;
		public TextView tv_text2;
		public ImageView iv_icon;
		public TextView level;
		public TextView levelName;
		public MyListViewNoTouch mlv_voteList;
		public TextView tv_info;
		public ImageView stateBg;
		public ImageView stateMark;
		public TextView tv_delCollect;
	}
	
	/**
	 * Holds the image-vote layout's child views; rl_vote, iv_votePic and tv_voteText are parallel
	 * three-entry lists indexed by option.
	 */
	static class viewHolder3 {
		public TextView tv_title;
		public TextView tv_time;
		public TextView tv_replyNum;
		public TextView tv_text;
		public TextView tv_text2;
		public ImageView iv_icon;
		public TextView level;
		public TextView levelName;
		public LinearLayout ll_voteList;
		public TextView tv_info;
		public List<RelativeLayout> rl_vote;
		public List<ImageView> iv_votePic;
		public List<TextView> tv_voteText;
		public ImageView stateBg;
		public ImageView stateMark;
		public TextView tv_delCollect;
	}
}
