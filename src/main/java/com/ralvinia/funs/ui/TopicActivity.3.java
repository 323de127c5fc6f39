package com.ralvinia.funs.ui;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.FloorAdapter;
import com.ralvinia.funs.adapter.IntelligenceReplyAdapter;
import com.ralvinia.funs.adapter.TextVoteItemAdapter;
import com.ralvinia.funs.adapter.TopicActivityFloorResultAdapter;
import com.ralvinia.funs.adapter.TopicVoteAdapter;
import com.ralvinia.funs.adapter.TopicVotePicAdapter;
import com.ralvinia.funs.common.image.ImageUtils;
import com.ralvinia.funs.common.image.MyTagHandler;
import com.ralvinia.funs.common.image.UrlImageGetter;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.view.Face.FaceConversionUtil;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseFooterView;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseHeaderView;
import com.universalvideoview.UniversalVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TopicActivity extends IdeaCodeActivity implements View.OnClickListener, UniversalVideoView.VideoViewCallback, BaseHeaderView.OnRefreshListener, BaseFooterView.OnLoadListener {
	private int Width;
	private ListView commentList;
	private TextView tv_body, tv_activityData, tv_rewardCount, tv_voteBtn, tv_votePicData, tv_votePicBtn;
	private LinearLayout ll_normalBody, ll_activityBody, ll_voteBody, ll_votePicBody;
	private ListView lv_activityFloorResultList, lv_voteList;
	private GridView gv_votePicList;
	// 帖子ID、bar名、主楼标题、主楼内容、头像、发布人、，发布时间
	private String topicID, groupID, title, body, icon, name, time, level = "", levelName = "";
	private String totalMoney = "", totalUser = "", beginTime, endTime;
	// 最新、热门楼层列表
	private ArrayList<Map<String, Object>> newList, hotList;
	private FloorAdapter newFloorAdapter = null;
	private IntelligenceReplyAdapter hotIntelligenceReplyAdapter = null;
	private int topicType = 0; // 0表示一般帖子，1表示情报，2表示投票，3表示活动
	// 键盘管理器
	private InputMethodManager imm;

	private Map<String, Object> voteBody;

	/* 投票内容体 */
	private ArrayList<Map<String, Object>> voteList, votePicList;
	private String state = "0"; // 0:未开始；1：进行中；2：已结束
	private boolean bFinish = false;
	private TopicVoteAdapter topicVoteAdapter;
	private TextVoteItemAdapter textVoteItemAdapter;
	private TopicVotePicAdapter topicVotePicAdapter;
	@Override
	public void init() {
		switch (topicType) {
		case 0:
		case 1:
			// 一般帖子、情报
			getTopicContent(topicID, groupID);
			break;
		case 2:
			// 投票
			getVoteTopicContent(groupID, topicID);
			break;
		case 3:
			// 活动
			getActivityTopicContent(topicID, groupID);
			break;
		}
	}

	@Override
	public void refresh(Object... param) {

	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN may hide the keyboard; every action still reaches the normal dispatch
		// so the tap itself is delivered.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}
	/**
	 * 获得的当前的View，只有当用户点击了某个EditText以外的区域时，才隐藏键盘 所以需要判断当前的View是否点击到edittext
	 */

	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Only the emoji button, the message field and the publish button are treated as the input
		// area; any other focused view, or none, never hides the keyboard.
		if (v != null && (v.getId() == R.id.smiley || v.getId() == R.id.et_sendmessage || v.getId() == R.id.publish)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = 0;
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			// The hit box spans the full stored Width horizontally from x 0, and vertically only
			// the focused view's own height, so a tap beside the field on the same row keeps the
			// keyboard open.
			int right = Width;
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	/* 初始化帖子内容 */
	private void initBody() {
		ll_normalBody.setVisibility(View.VISIBLE);
		// Newlines become HTML breaks, and each image tag is pushed onto its own line before
		// Html.fromHtml, which otherwise ignores raw line breaks.
		String bodyData = body.replace("\n", "<br />").replace("<img src", "<br><img src");
		Spanned sp = Html.fromHtml(bodyData, new UrlImageGetter(tv_body, mContext), new MyTagHandler(mContext));
		SpannableString spannableString = new SpannableString(sp);
		spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext, spannableString);
		tv_body.setText(spannableString);
		tv_body.setMovementMethod(LinkMovementMethod.getInstance());
		tv_rewardCount = (TextView) findViewById(R.id.reward_count);
		tv_rewardCount.setText(totalUser + "人共打赏" + totalMoney + "福心");
	}

	private void initVotePicBody() {
		ll_votePicBody.setVisibility(View.VISIBLE);
		SpannableString spStr = FaceConversionUtil.getInstace().getExpressionString(mContext, voteBody.get("vote_desc").toString());
		tv_votePicData.setText(spStr);
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(voteBody.get("title").toString());
		tv_title.setVisibility(View.VISIBLE);
		TextView tv_time = (TextView) findViewById(R.id.time);
		tv_time.setText(voteBody.get("created_on").toString());
		TextView votePicTime = (TextView) findViewById(R.id.votePicTime);
		votePicTime.setText("结束时间：" + voteBody.get("useful_time").toString());
		boolean canVote = true;
		if (voteBody.get("multi_choice").toString().equals("0")) {
			gv_votePicList.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		} else {
			gv_votePicList.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		}
		// state is compared as a string: "0" not started, "2" ended, anything else counts as
		// running. The finished states override the choice mode chosen from multi_choice.
		if (state.equals("0")) {
			tv_votePicBtn.setText("未开始");
			canVote = false;
			tv_votePicBtn.setBackgroundResource(R.drawable.rect_gray_26);
			gv_votePicList.setChoiceMode(GridView.CHOICE_MODE_NONE);
		} else if (state.equals("2")) {
			tv_votePicBtn.setText("已结束");
			canVote = false;
			tv_votePicBtn.setBackgroundResource(R.drawable.rect_gray_26);
			gv_votePicList.setChoiceMode(GridView.CHOICE_MODE_NONE);
		} else {
			if (bFinish) {
				gv_votePicList.setChoiceMode(GridView.CHOICE_MODE_NONE);
				canVote = false;
				tv_votePicBtn.setText("已投票");
				tv_votePicBtn.setBackgroundResource(R.drawable.rect_gray_26);
			} else {
				tv_votePicBtn.setText("投票");
				tv_votePicBtn.setBackgroundResource(R.drawable.rect_gray_11);
			}
		}
		votePicList = new ArrayList<Map<String, Object>>();
		String[] imageArray = voteBody.get("image").toString().split(",");
		String[] imageDescArray = voteBody.get("item_desc").toString().split(",");
		String[] imageCountArray = voteBody.get("item_count").toString().split(",");
		int max = 0;
		Map<String, Object> map;
		for (int i = 0; i < imageArray.length; i++) {
			map = new HashMap<String, Object>();
			map.put("image", imageArray[i]);
			// The image list drives the item count, so descriptions and counts may be shorter; the
			// bounds check is against imageDescArray, and a missing description is stored as the
			// integer 0.
			if (i >= imageDescArray.length) {
				map.put("item_desc", 0);
			} else {
				map.put("item_desc", imageDescArray[i]);
			}
			// An empty item_count string splits into one empty element, so every item gets 0 here
			// and max is left at 0.
			if (StringUtils.isEmpty(voteBody.get("item_count").toString())) {
				map.put("item_count", 0);
			} else {
				// Counts are looked up only while a description exists at the same index, so a
				// count beyond the description list is never read and never added to max.
				if (i >= imageDescArray.length) {
					map.put("item_count", "");
				} else {
					map.put("item_count", StringUtils.toInt(imageCountArray[i]));
					max += StringUtils.toInt(imageCountArray[i]);
				}
			}
			map.put("select", false);
			votePicList.add(map);
		}
		// 计算比例
		int pro;
		for (int i = 0; i < votePicList.size(); i++) {
			// max is the sum of parsed counts, so each pro is that item's share in whole percent,
			// rounded down; e.g. counts 3,1,1 give max 5 and pro 60,20,20. When every count is
			// zero, or item_count is empty, max stays 0 and the division yields NaN, which the int
			// cast turns into 0.
			pro = (int) Math.floor(StringUtils.toInt(votePicList.get(i).get("item_count")) * 100.0 / max);
			votePicList.get(i).put("pro", pro);
		}
		// The adapter receives the inverse of canVote.
		topicVotePicAdapter = new TopicVotePicAdapter(TopicActivity.this, votePicList, !canVote);
		gv_votePicList.setAdapter(topicVotePicAdapter);
		if (canVote) {
			gv_votePicList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return true;
				}
				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return true;
				}
				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					return true;
				}
				@Override
				public void onDestroyActionMode(ActionMode mode) {
					topicVotePicAdapter.notifyDataSetChanged();
				}
				@Override
				public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
					// The check state is mirrored into the row map under "select" so the adapter
					// can read it when it redraws after the action mode ends.
					votePicList.get(position).put("select", checked);
				}
			});
		}
	}

	private void initVoteBody() {
		ll_voteBody.setVisibility(View.VISIBLE);
		SpannableString spStr = FaceConversionUtil.getInstace().getExpressionString(mContext, voteBody.get("vote_desc").toString());
		tv_votePicData.setText(spStr);
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(voteBody.get("title").toString());
		tv_title.setVisibility(View.VISIBLE);
		TextView tv_time = (TextView) findViewById(R.id.time);
		tv_time.setText(voteBody.get("created_on").toString());
		TextView voteTime = (TextView) findViewById(R.id.voteTime);
		voteTime.setText("结束时间：" + voteBody.get("useful_time").toString());
		// canVote starts false here and is set only in the running, not-voted branch, whereas the
		// picture vote starts true and clears it. In the not-started and ended states the list
		// keeps the single or multiple choice mode set above.
		boolean canVote = false;
		if (voteBody.get("multi_choice").toString().equals("0")) {
			lv_voteList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		} else {
			lv_voteList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
		if (state.equals("0")) {
			tv_voteBtn.setText("未开始");
			tv_voteBtn.setBackgroundResource(R.drawable.rect_gray_26);
		} else if (state.equals("2")) {
			tv_voteBtn.setText("已结束");
			tv_voteBtn.setBackgroundResource(R.drawable.rect_gray_26);
		} else {
			if (bFinish) {
				lv_voteList.setChoiceMode(ListView.CHOICE_MODE_NONE);
				tv_voteBtn.setText("已投票");
				tv_voteBtn.setBackgroundResource(R.drawable.rect_gray_26);
			} else {
				tv_voteBtn.setText("投票");
				tv_voteBtn.setBackgroundResource(R.drawable.rect_gray_11);
				canVote = true;
			}
		}
		voteList = new ArrayList<Map<String, Object>>();
		String[] imageDescArray = voteBody.get("item_desc").toString().split(",");
		String[] imageCountArray = voteBody.get("item_count").toString().split(",");
		int max = 0;
		Map<String, Object> map;
		for (int i = 0; i < imageDescArray.length; i++) {
			map = new HashMap<String, Object>();
			map.put("item_desc", imageDescArray[i]);
			// Unlike the picture vote there is no bounds check on imageCountArray, so the
			// description list must be no longer than the count list when item_count is not empty.
			if (StringUtils.isEmpty(voteBody.get("item_count").toString())) {
				map.put("item_count", 0);
			} else {
				map.put("item_count", StringUtils.toInt(imageCountArray[i]));
				max += StringUtils.toInt(imageCountArray[i]);
			}
			map.put("select", false);
			voteList.add(map);
		}
		// 计算比例
		int pro;
		for (int i = 0; i < voteList.size(); i++) {
			// Same percentage rule as the picture vote: counts 2,2 give max 4 and pro 50,50, and a
			// zero total casts NaN to 0. index is the 1-based position stored as a string.
			pro = (int) Math.floor(StringUtils.toInt(voteList.get(i).get("item_count")) * 100.0 / max);
			voteList.get(i).put("pro", pro);
			voteList.get(i).put("index", (i + 1) + "");
		}
		// Only a running, not-yet-voted topic gets the selectable adapter and the choice listener;
		// in every other state the read-only adapter shows the results.
		if (!canVote) {
			topicVoteAdapter = new TopicVoteAdapter(TopicActivity.this, voteList);
			lv_voteList.setAdapter(topicVoteAdapter);
		} else {
			textVoteItemAdapter = new TextVoteItemAdapter(TopicActivity.this, voteList);
			lv_voteList.setAdapter(textVoteItemAdapter);
			lv_voteList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return true;
				}
				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return true;
				}
				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					return true;
				}
				@Override
				public void onDestroyActionMode(ActionMode mode) {
					textVoteItemAdapter.notifyDataSetChanged();
				}
				@Override
				public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
					voteList.get(position).put("select", checked);
				}
			});
		}
	}

	private void initActivityBody() {
		ll_activityBody.setVisibility(View.VISIBLE);
		// Both \n and \r become breaks here, so a \r\n pair yields two breaks.
		String bodyData = body.replace("\n", "<br />").replace("\r", "<br />");
		Spanned sp = Html.fromHtml(bodyData, new UrlImageGetter(tv_activityData, mContext), null);
		SpannableString spannableString = new SpannableString(sp);
		spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext, spannableString);
		tv_activityData.setText(spannableString);
		// 发布者基本信息
		findViewById(R.id.userInfo).setVisibility(View.VISIBLE);
		TextView tv_name = (TextView) findViewById(R.id.data);
		tv_name.setText(name);
		ImageUtils.downloadImageToCircle(TopicActivity.this, icon, 1, (ImageView) findViewById(R.id.icon));
		// 活动时间
		TextView tv_time = (TextView) findViewById(R.id.activityTime);
		tv_time.setText("活动时间：" + StringUtils.stampToDate(beginTime) + "-" + StringUtils.stampToDate(endTime));
		// 活动达人
		TextView tv_level = (TextView) findViewById(R.id.level);
		tv_level.setText("Lv." + level);
		TextView tv_levelName = (TextView) findViewById(R.id.levelName);
		tv_levelName.setText(levelName);
		findViewById(R.id.activityFloorResult).setVisibility(View.VISIBLE);
		initFloorResultList();
	}
	private ArrayList<Map<String, Object>> floorResultList;
	private void initFloorResultList() {
		// Keeps an existing list so results gathered earlier are not dropped when the body is
		// rebuilt.
		if (floorResultList == null) {
			floorResultList = new ArrayList<Map<String, Object>>();
		}
		lv_activityFloorResultList.setFocusable(false);
		TopicActivityFloorResultAdapter topicActivityFloorResultAdapter = new TopicActivityFloorResultAdapter(TopicActivity.this,
				floorResultList);
		lv_activityFloorResultList.setAdapter(topicActivityFloorResultAdapter);
	}
	/**
	 * 显示最新楼层发表
	 */
	private void initNewFloor() {
		findViewById(R.id.topicList).setVisibility(View.VISIBLE);
		if (newList == null) {
			newList = new ArrayList<Map<String, Object>>();
		}
		if (newList.size() == 0) {
			findViewById(R.id.noNewInteligence).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.noNewInteligence).setVisibility(View.GONE);
		}
		// The adapter and click listener are attached only once; later calls just hand the new
		// list to the existing adapter.
		if (newFloorAdapter == null) {
			newFloorAdapter = new FloorAdapter(this, newList, 2, mNewListener);
			commentList.setAdapter(newFloorAdapter);
			// 打开子层回复
			commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// doubleMark acts as a click debounce: it is cleared here and the delayed
					// message is sent after 500 ms.
					if (!doubleMark) {
						return;
					}
					Map<String, Object> data = (Map<String, Object>) parent.getAdapter().getItem(position);
					if (null == data) // 这种情况对于追加数据比较需要注意。
					{
						return;
					}
					doubleMark = false;
					doubleHandler.sendEmptyMessageDelayed(0, 500);
					ArrayList<Map<String, Object>> replyList = (ArrayList<Map<String, Object>>) data.get("replyList");
					// Rows with fewer than two replies do not open the sub-floor page, though the
					// debounce has already been armed.
					if (replyList == null || replyList.size() < 2) {
						return;
					}
					Intent it = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("group_id", groupID);
					bundle.putString("topic_id", topicID);
					bundle.putString("reply_id", data.get("reply_id").toString());
					bundle.putString("icon", data.get("icon").toString());
					bundle.putString("name", data.get("name").toString());
					bundle.putString("time", data.get("time").toString());
					// The post value must be a Boolean in the row map; the cast and unboxing fail
					// otherwise.
					bundle.putBoolean("post", (Boolean) data.get("post"));
					bundle.putString("floor", data.get("floor").toString());
					bundle.putString("text", data.get("text").toString());
					bundle.putString("location", data.get("location").toString());
					bundle.putString("good", data.get("good").toString());
					bundle.putString("topicType", topicType + "");
					it.putExtras(bundle);
					it.setClass(mContext, FloorActivity.class);
					mContext.startActivity(it);
				}
			});
		} else {
			newFloorAdapter.refreshData(newList);
		}
	}

	/**
	 * 显示热门楼层发表
	 */
	private void initHotIntelligence() {
		findViewById(R.id.topicList).setVisibility(View.VISIBLE);
		if (hotList == null) {
			hotList = new ArrayList<Map<String, Object>>();
		}
		if (hotList.size() == 0) {
			findViewById(R.id.noHotInteligence).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.noHotInteligence).setVisibility(View.GONE);
		}
		ListView hotCommentList = (ListView) findViewById(R.id.hotInteligenceList);
		// Same pattern as the newest floors: the hot adapter is created once and refreshed
		// afterwards.
		if (hotIntelligenceReplyAdapter == null) {
			hotIntelligenceReplyAdapter = new IntelligenceReplyAdapter(this, hotList, 1, mHotListener);
			hotCommentList.setAdapter(hotIntelligenceReplyAdapter);
		} else {
			hotIntelligenceReplyAdapter.refreshData(hotList);
		}
	}
}
