package com.ralvinia.funs.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvinia.funs.R;
import com.ralvinia.funs.app.AppContext;
import com.ralvinia.funs.common.image.ImageUtils;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.view.MyMenu;
import com.ralvinia.funs.view.mmenu.FlipShareView;
import com.ralvinia.funs.view.mmenu.ShareItem;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseFooterView;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseHeaderView;
import com.ralvinia.funs.view.refreshLoadMoreLayout.RefreshLoadMoreScrollView;
import com.ralvinia.funs.view.refreshLoadMoreLayout.RefreshLoadMoreScrollViewListener;
import com.universalvideoview.UniversalVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Detail screen for one topic in a group. topicType selects the variant: 0 情报, 1 话题, 2 投票, 3 活动.
 * It wires the header, the action-bar menu, comments, the report dialog and the reward dialog.
 */
public class TopicActivity extends IdeaCodeActivity implements View.OnClickListener,
		UniversalVideoView.VideoViewCallback, BaseHeaderView.OnRefreshListener, BaseFooterView.OnLoadListener {
	private MyMenu myMenu;
	private String location = "";// 话题归属地
	private String createdID = "";// 发帖人ID
	private String level = "";// 等级
	private String levelName = "";
	private ListView commentList;// 评论列表
	private View header;
	private View viewEmoji;
	private String totalMoney = "";// 总金额
	private String totalUser = "";// 总人气
	/**
	 * Permission flags arrive as the strings "0" or "1" and are compared with equals("1"). Any
	 * other value counts as "not allowed".
	 */
	private String showDelectAndEdit = "0";// 是否显示编辑与删除
	private String showDelect = "0";// 是否显示删除
	private String canTop = "0";// 是否可以置顶
	private String topStatus = "0";// 话题置顶状态(0未置顶1已置顶)
	/**
	 * Set to 1 once any vote option has a count other than "0". Within the menu handler it is only
	 * ever raised, not lowered.
	 */
	private int toupiao = 0;// 是否已有投票

	BaseHeaderView headerView;// 刷新头部
	BaseFooterView footerView;// 上拉刷新控件

	private InputMethodManager imm;// 输入法管理器
	private Map<String, Object> voteBody;// 投票主体
	private ArrayList<Map<String, Object>> voteList;// 投票选项
	private ArrayList<Map<String, Object>> votePicList;// 投票选项图
	private String lootFloorData;// 活动抢楼

	/*
	 * header
	 */
	private TextView tv_body;// 正文控件
	private LinearLayout ll_normalBody;// 上主正文布局
	private LinearLayout ll_voteBody;// 投票正文布局
	private TextView tv_voteData;// 投票描述
	private ListView lv_voteList;// 投票列表
	private TextView tv_voteBtn;// 投票按钮
	private LinearLayout ll_votePicBody;// 图片投票正文布局
	private TextView tv_votePicData;// 图片投票描述
	private GridView gv_votePicList;// 图片投票列表
	private TextView tv_votePicBtn;// 图片投票按钮
	private LinearLayout ll_activityBody;// 活动正文布局
	private TextView tv_activityData;// 活动描述
	private ListView lv_activityFloorResultList;// 活动抢楼结果层

	private TextView tv_publish;// 发布按钮
	private EditText et_sendmessage;// 发布框

	/*
	 * 标题栏数据
	 */
	private String groupID, topicID, title, icon, name, time, body;
	private int topicType = 0;
	private boolean mFavourite = false;// 是否被收藏
	/**
	 * Comment page number, starting at 1. It is sent to the loaders as a string ("" + mPage).
	 */
	private int mPage = 1;// 评论列表page
	private int Width;
	private AppContext appContext;// 全局变量
	private ImageView iv_dashang;// 打赏按钮
	/**
	 * 0 means a plain comment. Scrolling resets it to 0 together with sendHead.
	 */
	private int sendType = 0;// 评论回复区分
	private String sendHead = "";// 回复的指定评论
	private String replyID;// 要举报的评论ID
	private FlipShareView share;// 弹出菜单
	/**
	 * Amount sent with a reward. It is either a fixed radio value or whatever is typed in
	 * editText.
	 */
	private String reward = "";

	/**
	 * The value "2" on a vote topic moves the menu into the branch without 编辑, even when
	 * showDelectAndEdit is "1".
	 */
	private String state="0";// 话题状态

	/*
	 * 举报
	 */
	private View report;
	private CheckBox checkBox1;
	private CheckBox checkBox2;
	private CheckBox checkBox3;
	private CheckBox checkBox4;
	private CheckBox checkBox5;
	private CheckBox checkBox6;
	private EditText repotrEt;
	private Button reportBtn;
	/**
	 * Reasons collected from the checked boxes. It is cleared when the report dialog is opened
	 * from the menu, and every press of reportBtn appends to it again.
	 */
	private List<String> reportList = new ArrayList<>();
	/**
	 * 1 reports the topic itself. Any other value reports the comment held in replyID.
	 */
	private int reportType = 0;

	/*
	 * 打赏
	 */
	private View viewReward;
	private TextView tvNum;
	private Button btn;
	private Button btn_1;
	private RadioGroup radioGroup;
	private EditText editText;

	/**
	 * Reads the topic identity from the launching Intent and fills the header. It builds the
	 * role-dependent menu, inflates the report and reward dialogs, then starts the first comment
	 * load for the topic type.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);
		setCustomActionBar(false, false, false, true);
		appContext = (AppContext) getApplicationContext();
		commentList = (ListView) findViewById(R.id.inteligenceList);
		header = LayoutInflater.from(this).inflate(
				R.layout.activity_topic_header, null);
		// The header is attached here, before any adapter could be set later, so it scrolls as the
		// first row of the comment list.
		commentList.addHeaderView(header);
		headerView = (BaseHeaderView) findViewById(R.id.header);
		footerView = (BaseFooterView) findViewById(R.id.footer);
		headerView.setOnRefreshListener(this);
		footerView.setOnLoadListener(this);
		Width = getResources().getDisplayMetrics().widthPixels;

		myMenu = new MyMenu(this);

		// getExtras() must not be null. The caller has to supply group_id, topic_id and topicType.
		// topicType defaults to 0 when it is missing.
		Bundle bundle = getIntent().getExtras();
		groupID = bundle.getString("group_id");
		topicID = bundle.getString("topic_id");
		topicType = bundle.getInt("topicType");

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Types 0 to 2 carry author data (icon, name, level, money, users). Type 3 only carries
		// title and time. Any other type leaves the header fields unset.
		switch (topicType) {
		case 0:
		case 1:
		case 2:
			icon = bundle.getString("icon");
			name = bundle.getString("name");
			time = bundle.getString("time");
			title = bundle.getString("title");
			level = bundle.getString("level");
			levelName = bundle.getString("levelName");
			totalMoney = bundle.getString("totalMoney");
			totalUser = bundle.getString("totalUser");

			TextView tv_level = (TextView) findViewById(R.id.level);
			tv_level.setText("Lv." + level);
			TextView tv_levelName = (TextView) findViewById(R.id.levelName);
			tv_levelName.setText(levelName);

			// createdID and state keep their "" and "0" defaults unless the extra is non-empty.
			// This means an empty extra never overwrites them.
			if (!StringUtils.isEmpty(bundle.getString("created_by")))
				createdID = bundle.getString("created_by");

			TextView tv_title = (TextView) findViewById(R.id.title);
			tv_title.setText(title);
			tv_title.setVisibility(View.VISIBLE);

			TextView tv_name = (TextView) findViewById(R.id.data);
			tv_name.setText(name);
			TextView tv_time = (TextView) findViewById(R.id.time);
			tv_time.setText(time);
			ImageUtils.downloadImageToCircle(this, icon, 1,(ImageView) findViewById(R.id.icon));
			findViewById(R.id.userInfo).setVisibility(View.VISIBLE);
			if(!StringUtils.isEmpty(bundle.getString("state")))
				this.state=bundle.getString("state");
			break;
		case 3:
			time = bundle.getString("time");
			title = bundle.getString("title");

			TextView tv_title2 = (TextView) findViewById(R.id.title);
			tv_title2.setText(title);
			tv_title2.setVisibility(View.VISIBLE);

			TextView tv_time2 = (TextView) findViewById(R.id.time);
			tv_time2.setText(time);
			
			if(!StringUtils.isEmpty(bundle.getString("state")))
				this.state=bundle.getString("state");
			
			findViewById(R.id.level).setVisibility(View.VISIBLE);
			findViewById(R.id.levelName).setVisibility(View.VISIBLE);
			break;
		}

		viewEmoji = (View) findViewById(R.id.ll_facechoose);// 获取emoji布局

		switch (topicType) {
		case 0:
			setTitle("情报");
			break;
		case 1:
			setTitle("话题");
			break;
		case 2:
			setTitle("投票");
			break;
		case 3:
			setTitle("活动");
			break;
		}

		// The menu is rebuilt on every tap, so its items follow the current flags, mFavourite,
		// canTop and topStatus. The branches are exclusive. (1) showDelectAndEdit=1 and not a
		// vote: 收藏, 编辑, 举报, 删除. (2) showDelectAndEdit=1 on a vote with state "2", or no edit right
		// but showDelect=1: 收藏, 举报, 删除. (3) showDelectAndEdit=1 on a vote not in state "2": edit
		// only if nobody has voted yet. (4) neither right: 收藏, 举报.
		getIvMenu().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Before choosing the vote menu, item_count is scanned. For example,
						// "0,3,0" splits into three counts, and the 3 sets toupiao to 1, which
						// removes 编辑 in branch (3). If item_count is absent, toupiao keeps its
						// previous value.
						if (showDelectAndEdit.equals("1")&& topicType == 2&&!state.equals("2")) {
							if (voteBody.get("item_count") != null) {
								String imageCountArray[] = voteBody.get(
										"item_count").toString().split(",");
								for (String count : imageCountArray) {
									if (!count.equals("0"))
										toupiao = 1;
								}
							}
						}
						// From here on, each switch in onItemClick must match the addItem order
						// exactly. The optional 置顶/取消置顶 item is always appended last. Its position
						// is therefore 4 with four fixed items, 3 with three and 2 with two.
						// Reordering or inserting an item means updating every case below.
						if (showDelectAndEdit.equals("1") && topicType != 2) {
							if(mFavourite){
								FlipShareView.Builder builder = new FlipShareView.Builder(TopicActivity.this,
										getIvMenu())
										.addItem(new ShareItem("已收藏", -1, 0xffff427a))
										.addItem(new ShareItem("编辑", -1, 0xffff427a))
										.addItem(new ShareItem("举报", -1, 0xffff427a))
										.addItem(new ShareItem("删除", -1, 0xffff427a));
								// This only adds the top/untop entry when canTop is "1". Its label
								// follows topStatus, and the same flag decides add versus delete
								// when it is tapped.
								if(canTop.equals("1")){
									if (topStatus.equals("1")) {
										builder = builder.addItem(new ShareItem("取消置顶", -1, 0xffff427a));
									}else{
										builder = builder.addItem(new ShareItem("置顶", -1, 0xffff427a));
									}
								}
										
								// Item duration grows as the list shrinks: 60 for five possible
								// items, 70 for four, 90 for three. This roughly evens out the
								// total animation time.
								builder = builder.setSeparateLineColor(0x30000000)
										.setBackgroundColor(0x7c000000).setAnimType(0).setItemDuration(60);
								share = builder.create();
									
								final AppContext ac = (AppContext) mContext.getApplicationContext();
								// In this branch, and in the edit branches of (3), the popup is
								// created before the login check, but its click listener is only
								// attached if login() succeeds. In the other branches the popup is
								// only created after login.
								if (ac.login((Activity)mContext)) {
									share.setOnFlipClickListener(new FlipShareView.OnFlipClickListener() {
										@Override
										public void onItemClick(int position) {
											switch (position) {
											case 0:// 已收藏
												UIHelper.ToastMessage(mContext, "已收藏");
												break;
											// Every edit launch uses request code 1014, so the
											// result handler cannot tell topic, vote and activity
											// edits apart by code. It has to rely on topicType.
											case 1://编辑 话题(普通和讨论)跳转创建讨论
												if (topicType == 0
														|| topicType == 1) {// 话题
													Intent it = new Intent();
													Bundle bundle = new Bundle();
													bundle.putString("group_id",
															groupID);
													bundle.putString("type",
															topicType + "");
													bundle.putBoolean("create",
															false);
													bundle.putString("body",
															body);
													bundle.putString("title",
															title);
													bundle.putString("topic_id",
															topicID);
													it.putExtras(bundle);
													it.setClass(mContext,
															CreateTopicActivity.class);
													startActivityForResult(it,
															1014);
												} else if(topicType == 2) {
													// 投票跳转创建投票
													Intent it = new Intent();
													Bundle bundle = new Bundle();
													bundle.putString("group_id",
															groupID);
													bundle.putString("topic_id",
															topicID);
													bundle.putBoolean("create",
															false);
													bundle.putString("type",
															topicType + "");
													bundle.putString("title", title);
													// These toString() calls require every key to be
													// present in voteBody. A missing key throws
													// NullPointerException when 编辑 is tapped.
													bundle.putString("vote_desc",voteBody.get("vote_desc").toString());
													bundle.putString("image_vote",voteBody.get("image_vote").toString());
													bundle.putString("multi_choice",voteBody.get("multi_choice").toString());
													bundle.putString("image",voteBody.get("image").toString());
													bundle.putString("item_desc",voteBody.get("item_desc").toString());
													bundle.putString("usefulTime",voteBody.get("useful_time").toString());													
													it.putExtras(bundle);
													it.setClass(mContext,CreateVoteTopicActivity.class);
													startActivityForResult(it,	1014);
												} else {
													// 活动跳转创建活动
													Intent it = new Intent();
													Bundle bundle = new Bundle();
													bundle.putString("group_id",
															groupID);
													bundle.putString("type",
															topicType + "");
													bundle.putBoolean("create",
															false);
													bundle.putString("body",
															body);
													bundle.putString("title",
															title);
													bundle.putString("topic_id",
															topicID);
													// An activity edit passes the loot-floor data and
													// the location along, so the editor can show them.
													// Both may still be null or "" if the details have
													// not loaded.
													bundle.putString(
															"rewardFloor",
															lootFloorData);
													bundle.putString("location",
															location);
													it.putExtras(bundle);
													it.setClass(mContext,
															CreateActivityActivity.class);
													startActivityForResult(it,
															1014);
												}
												break;			
											case 2://举报
												// This resets the shared report dialog before
												// showing it. Otherwise reasons checked for an
												// earlier comment report would be sent with this
												// topic report.
												reportType =1;
												reportList.clear();
												checkBox1.setChecked(false);
												checkBox2.setChecked(false);
												checkBox3.setChecked(false);
												checkBox4.setChecked(false);
												checkBox5.setChecked(false);
												checkBox6.setChecked(false);
												repotrEt.getText().clear();
												popwindow(2);
												break;			
											case 3:// 删除
												// Deletion only runs from the positive button of a
												// confirmation dialog. Cancelling just dismisses it.
												AlertDialog.Builder builder = new AlertDialog.Builder(TopicActivity.this);
												builder.setMessage("确认删除吗？");
												// 设置Title的内容
												builder.setTitle("提示");
												// 设置一个PositiveButton
												builder.setPositiveButton("确认",new android.content.DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int which) {
													dialog.dismiss();
													delete(topicID,groupID,topicType);
												}
												});
												// 设置一个NegativeButton
												builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int which) {
													dialog.dismiss();
												}
												});
												// 显示出该对话框
												builder.create().show();
												break;	
											case 4:// 置顶
												if(topStatus.equals("1"))
													deleteTopTopic(groupID,topicID);
												else
													addTopTopic(groupID,topicID);												
												break;	
											}
										}
										@Override
										public void dismiss() {	
										}
									});
								}
							}else{
								FlipShareView.Builder builder = new FlipShareView.Builder(TopicActivity.this,
							    		getIvMenu())
								    	.addItem(new ShareItem("收藏", -1, 0xffff427a))
								    	.addItem(new ShareItem("编辑", -1, 0xffff427a))
								    	.addItem(new ShareItem("举报", -1, 0xffff427a))
								    	.addItem(new ShareItem("删除", -1, 0xffff427a));
								if(canTop.equals("1")){
									if (topStatus.equals("1")) {
										builder = builder.addItem(new ShareItem("取消置顶", -1, 0xffff427a));
									}else{
										builder = builder.addItem(new ShareItem("置顶", -1, 0xffff427a));
									}
								}
								builder = builder.setSeparateLineColor(0x30000000)
										.setBackgroundColor(0x7c000000).setAnimType(0).setItemDuration(60);
								share = builder.create();
								final  AppContext ac = (AppContext) mContext.getApplicationContext();
								if (ac.login((Activity)mContext)) {
									share.setOnFlipClickListener(new FlipShareView.OnFlipClickListener() {
										@Override
										public void onItemClick(int position) {
											switch (position) {
											case 0:// 收藏
												favourite(topicID, topicType);
												break;
											case 1:// 编辑 话题(普通和讨论)跳转创建讨论
												if (topicType == 0|| topicType == 1) {// 话题													
													Intent it = new Intent();
													Bundle bundle = new Bundle();
													bundle.putString("group_id",groupID);
													bundle.putString("type",topicType + "");
													bundle.putBoolean("create",false);
													bundle.putString("body",body);
													bundle.putString("title",title);
													bundle.putString("topic_id",topicID);
													it.putExtras(bundle);
													it.setClass(mContext,CreateTopicActivity.class);
													startActivityForResult(it,1014);
												} else if(topicType == 2) {
													// 投票跳转创建投票
													Intent it = new Intent();
													Bundle bundle = new Bundle();
													bundle.putString("group_id",groupID);
													bundle.putString("topic_id",topicID);
													bundle.putBoolean("create",false);
													bundle.putString("type",topicType + "");
													bundle.putString("title", title);
													bundle.putString("vote_desc",voteBody.get("vote_desc").toString());
													bundle.putString("image_vote",voteBody.get("image_vote").toString());
													bundle.putString("multi_choice",voteBody.get("multi_choice").toString());
													bundle.putString("image",voteBody.get("image").toString());
													bundle.putString("item_desc",voteBody.get("item_desc").toString());
													bundle.putString("usefulTime",voteBody.get("useful_time").toString());	
													it.putExtras(bundle);
													it.setClass(mContext,CreateVoteTopicActivity.class);
													startActivityForResult(it,1014);
												} else {
													// 活动跳转创建活动
													Intent it = new Intent();
													Bundle bundle = new Bundle();
													bundle.putString("group_id",groupID);
													bundle.putString("type",topicType + "");
													bundle.putBoolean("create",false);
													bundle.putString("body",body);
													bundle.putString("title",title);
													bundle.putString("topic_id",topicID);
													bundle.putString("rewardFloor",lootFloorData);
													bundle.putString("location",location);
													it.putExtras(bundle);
													it.setClass(mContext,
															CreateActivityActivity.class);
													startActivityForResult(it,1014);
												}
												break;
											case 2://举报
												reportType =1;
												reportList.clear();
												checkBox1.setChecked(false);
												checkBox2.setChecked(false);
												checkBox3.setChecked(false);
												checkBox4.setChecked(false);
												checkBox5.setChecked(false);
												checkBox6.setChecked(false);
												repotrEt.getText().clear();
												popwindow(2);
												break;	
											case 3:// 删除
												AlertDialog.Builder builder = new AlertDialog.Builder(TopicActivity.this);
												builder.setMessage("确认删除吗？");
												// 设置Title的内容
												builder.setTitle("提示");
												// 设置一个PositiveButton
												builder.setPositiveButton("确认",new android.content.DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,int which) {
														dialog.dismiss();
														delete(topicID,groupID,topicType);
													}
												});
												// 设置一个NegativeButton
												builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,int which) {
														dialog.dismiss();
													}
												});

												// 显示出该对话框
												builder.create().show();
												break;
											case 4:// 置顶
												if(topStatus.equals("1"))
													deleteTopTopic(groupID,topicID);
												else
													addTopTopic(groupID,topicID);												
												break;
											}
										}
										@Override
										public void dismiss() {	
										}
									});
								}
							}							
						}else if (showDelectAndEdit.equals("1")
								&& topicType == 2 && state.equals("2")||!showDelectAndEdit.equals("1") && showDelect.equals("1")) {
							final  AppContext ac = (AppContext) mContext.getApplicationContext();
							if (ac.login((Activity)mContext)) {															
								if(mFavourite){
									FlipShareView.Builder builder = new FlipShareView.Builder(TopicActivity.this,getIvMenu())
											.addItem(new ShareItem("已收藏", -1, 0xffff427a))
											.addItem(new ShareItem("举报", -1, 0xffff427a))
											.addItem(new ShareItem("删除", -1, 0xffff427a));
									if(canTop.equals("1")){
										if (topStatus.equals("1"))
											builder = builder.addItem(new ShareItem("取消置顶", -1, 0xffff427a));
										else  
											builder = builder.addItem(new ShareItem("置顶", -1, 0xffff427a));										
									}
									builder = builder.setSeparateLineColor(0x30000000).setBackgroundColor(0x7c000000).setAnimType(0).setItemDuration(70);
									share = builder.create();									
									share.setOnFlipClickListener(new FlipShareView.OnFlipClickListener() {
										@Override
										public void onItemClick(int position) {
											switch (position) {
											case 0:// 已收藏
												UIHelper.ToastMessage(mContext, "已收藏");
												break;
											case 1:// 举报
												reportType =1;
												reportList.clear();
												checkBox1.setChecked(false);
												checkBox2.setChecked(false);
												checkBox3.setChecked(false);
												checkBox4.setChecked(false);
												checkBox5.setChecked(false);
												checkBox6.setChecked(false);
												repotrEt.getText().clear();
												popwindow(2);
												break;	
											case 2:// 删除
												AlertDialog.Builder builder = new AlertDialog.Builder(TopicActivity.this);
												builder.setMessage("确认删除吗？");
												// 设置Title的内容
												builder.setTitle("提示");
												// 设置一个PositiveButton
												builder.setPositiveButton("确认",new android.content.DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
														delete(topicID,groupID,topicType);
													}
												});
												// 设置一个NegativeButton
												builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,int which) {
														dialog.dismiss();
													}
												});

												// 显示出该对话框
												builder.create().show();
												break;	
											case 3:// 置顶
												if(topStatus.equals("1")){
													deleteTopTopic(groupID,
															topicID);
												}else{													
													addTopTopic(groupID,
															topicID);
												}
												break;	
											}
										}
										@Override
										public void dismiss() {
										}
									});
								}else{
									FlipShareView.Builder builder = new FlipShareView.Builder(TopicActivity.this,getIvMenu())
								    	.addItem(new ShareItem("收藏", -1, 0xffff427a))
								    	.addItem(new ShareItem("举报", -1, 0xffff427a))
								    	.addItem(new ShareItem("删除", -1, 0xffff427a));
									if(canTop.equals("1")){
										if (topStatus.equals("1")) {
											builder = builder.addItem(new ShareItem("取消置顶", -1, 0xffff427a));
										}else{
											builder = builder.addItem(new ShareItem("置顶", -1, 0xffff427a));
										}
									}
									builder.setSeparateLineColor(0x30000000).setBackgroundColor(0x7c000000).setAnimType(0).setItemDuration(70);
									share = builder.create();									
									share.setOnFlipClickListener(new FlipShareView.OnFlipClickListener() {
										@Override
										public void onItemClick(int position) {
											switch (position) {
											case 0:// 收藏
												favourite(topicID, topicType);
												break;
											case 1:// 举报
												reportType =1;
												reportList.clear();
												checkBox1.setChecked(false);
												checkBox2.setChecked(false);
												checkBox3.setChecked(false);
												checkBox4.setChecked(false);
												checkBox5.setChecked(false);
												checkBox6.setChecked(false);
												repotrEt.getText().clear();
												popwindow(2);
												break;	
											case 2:// 删除
												AlertDialog.Builder builder = new AlertDialog.Builder(TopicActivity.this);
												builder.setMessage("确认删除吗？");
												// 设置Title的内容
												builder.setTitle("提示");
												// 设置一个PositiveButton
												builder.setPositiveButton("确认",new android.content.DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int which) {
													dialog.dismiss();
													delete(topicID,groupID,topicType);
												}
												});
												// 设置一个NegativeButton
												builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,	int which) {
														dialog.dismiss();
													}
												});
												// 显示出该对话框
												builder.create().show();
												break;	
											case 3:// 置顶
												if(topStatus.equals("1")){
													deleteTopTopic(groupID,topicID);
												}else{
													addTopTopic(groupID,topicID);
												}
												break;	
											}
										}
										@Override
										public void dismiss() {	}
									});
								}
							}
							
						} else if (showDelectAndEdit.equals("1") && topicType == 2&&!state.equals("2")) {
							if (toupiao == 1) {
								final AppContext ac = (AppContext) mContext.getApplicationContext();
								if (ac.login((Activity)mContext)) {
									if(mFavourite){
										FlipShareView.Builder builder = new FlipShareView.Builder(
												TopicActivity.this, getIvMenu())
												.addItem(new ShareItem("已收藏", -1, 0xffff427a))
												.addItem(new ShareItem("举报", -1, 0xffff427a))
												.addItem(new ShareItem("删除", -1, 0xffff427a));
										if(canTop.equals("1")){
											if(topStatus.equals("1"))
												builder = builder.addItem(new ShareItem("取消置顶", -1, 0xffff427a));
											else
												builder = builder.addItem(new ShareItem("置顶", -1, 0xffff427a));
										}
										builder = builder.setSeparateLineColor(0x30000000)
										.setBackgroundColor(0x7c000000)
										.setAnimType(0).setItemDuration(70);
										share = builder.create();
										share.setOnFlipClickListener(new FlipShareView.OnFlipClickListener() {
											@Override
											public void onItemClick(int position) {
												switch (position) {
												case 0:// 已收藏
													UIHelper.ToastMessage(mContext, "已收藏");
													break;
												case 1:// 举报
													reportType =1;
													reportList.clear();
													checkBox1.setChecked(false);
													checkBox2.setChecked(false);
													checkBox3.setChecked(false);
													checkBox4.setChecked(false);
													checkBox5.setChecked(false);
													checkBox6.setChecked(false);
													repotrEt.getText().clear();
													popwindow(2);
													break;	
												case 2:// 删除
													AlertDialog.Builder builder = new AlertDialog.Builder(TopicActivity.this);
													builder.setMessage("确认删除吗？");
													// 设置Title的内容
													builder.setTitle("提示");
													// 设置一个PositiveButton
													builder.setPositiveButton("确认",new android.content.DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,int which) {
															dialog.dismiss();
															delete(topicID,groupID,topicType);
														}
													});
													// 设置一个NegativeButton
													builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,int which) {
															dialog.dismiss();
														}
													});

													// 显示出该对话框
													builder.create().show();
													break;	
												case 3:// 置顶
													if(topStatus.equals("1"))
														deleteTopTopic(groupID,topicID);
													else
														addTopTopic(groupID,topicID);
													break;
												}
											}
											@Override
											public void dismiss() {
											}
										});
									}else{
										FlipShareView.Builder builder = new FlipShareView.Builder(
												TopicActivity.this, getIvMenu())
												.addItem(new ShareItem("收藏", -1, 0xffff427a))
												.addItem(new ShareItem("举报", -1, 0xffff427a))
												.addItem(new ShareItem("删除", -1, 0xffff427a));
										if(canTop.equals("1")){
											if(topStatus.equals("1"))
												builder = builder.addItem(new ShareItem("取消置顶", -1, 0xffff427a));
											else
												builder = builder.addItem(new ShareItem("置顶", -1, 0xffff427a));
										}
										builder = builder.setSeparateLineColor(0x30000000)
										.setBackgroundColor(0x7c000000)
										.setAnimType(0).setItemDuration(70);
										share = builder.create();
										share.setOnFlipClickListener(new FlipShareView.OnFlipClickListener() {
											@Override
											public void onItemClick(int position) {
												switch (position) {
												case 0:// 收藏
													favourite(topicID, topicType);
													break;
												case 1:// 举报
													reportType =1;
													reportList.clear();
													checkBox1.setChecked(false);
													checkBox2.setChecked(false);
													checkBox3.setChecked(false);
													checkBox4.setChecked(false);
													checkBox5.setChecked(false);
													checkBox6.setChecked(false);
													repotrEt.getText().clear();
													popwindow(2);
													break;	
												case 2:// 删除
													AlertDialog.Builder builder = new AlertDialog.Builder(TopicActivity.this);
													builder.setMessage("确认删除吗？");
													// 设置Title的内容
													builder.setTitle("提示");
													// 设置一个PositiveButton
													builder.setPositiveButton("确认",new android.content.DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,int which) {
															dialog.dismiss();
															delete(topicID,groupID,topicType);
														}
													});
													// 设置一个NegativeButton
													builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,int which) {
															dialog.dismiss();
														}
													});

													// 显示出该对话框
													builder.create().show();
													break;	
												case 3:// 置顶
													if(topStatus.equals("1"))
														deleteTopTopic(groupID,topicID);
													else
														addTopTopic(groupID,topicID);
													break;
												}
											}
											@Override
											public void dismiss() {
											}
										});
									}
								}
								
							} else {
								if (mFavourite) {
									FlipShareView.Builder builder = new FlipShareView.Builder(TopicActivity.this,getIvMenu())
										.addItem(new ShareItem("已收藏", -1, 0xffff427a))
										.addItem(new ShareItem("编辑", -1, 0xffff427a))
										.addItem(new ShareItem("举报", -1, 0xffff427a))
										.addItem(new ShareItem("删除", -1, 0xffff427a));
									if(canTop.equals("1")){
										if (topStatus.equals("1")) {
											builder = builder.addItem(new ShareItem("取消置顶", -1, 0xffff427a));
										}else{
											builder = builder.addItem(new ShareItem("置顶", -1, 0xffff427a));
										}
									}
									builder = builder.setSeparateLineColor(0x30000000).setBackgroundColor(0x7c000000).setAnimType(0).setItemDuration(60);
									share = builder.create();										
									final AppContext ac = (AppContext) mContext.getApplicationContext();
									if (ac.login((Activity) mContext)) {
										share.setOnFlipClickListener(new FlipShareView.OnFlipClickListener() {
											@Override
											public void onItemClick(int position) {
												switch (position) {
												case 0:// 已收藏
													UIHelper.ToastMessage(mContext, "已收藏");
													break;
												case 1:// 编辑
													if (topicType == 0|| topicType == 1) {// 话题
														Intent it = new Intent();
														Bundle bundle = new Bundle();
														bundle.putString("group_id",groupID);
														bundle.putString("type",topicType + "");
														bundle.putBoolean("create",false);
														bundle.putString("body",body);
														bundle.putString("title",title);
														bundle.putString("topic_id",topicID);
														it.putExtras(bundle);
														it.setClass(mContext,CreateTopicActivity.class);
														startActivityForResult(it,1014);
													} else if(topicType == 2) {// 投票
														Intent it = new Intent();
														Bundle bundle = new Bundle();
														bundle.putString("group_id",groupID);
														bundle.putString("topic_id",topicID);
														bundle.putBoolean("create",false);
														bundle.putString("type",topicType + "");
														bundle.putString("title", title);
														bundle.putString("vote_desc",voteBody.get("vote_desc").toString());
														bundle.putString("image_vote",voteBody.get("image_vote").toString());
														bundle.putString("multi_choice",voteBody.get("multi_choice").toString());
														bundle.putString("image",voteBody.get("image").toString());
														bundle.putString("item_desc",voteBody.get("item_desc").toString());
														bundle.putString("usefulTime",voteBody.get("useful_time").toString());
														it.putExtras(bundle);
														it.setClass(mContext,CreateVoteTopicActivity.class);
														startActivityForResult(it,1014);
													} else {// 活动跳转创建活动
														Intent it = new Intent();
														Bundle bundle = new Bundle();
														bundle.putString("group_id",groupID);
														bundle.putString("type",topicType + "");
														bundle.putBoolean("create",false);
														bundle.putString("body",body);
														bundle.putString("title",title);
														bundle.putString("topic_id",topicID);																		
														bundle.putString("rewardFloor",lootFloorData);
														bundle.putString("location",location);
														it.putExtras(bundle);
														it.setClass(mContext,CreateActivityActivity.class);
														startActivityForResult(it,1014);
													}
													break;
												case 2://举报
													reportType =1;
													reportList.clear();
													checkBox1.setChecked(false);
													checkBox2.setChecked(false);
													checkBox3.setChecked(false);
													checkBox4.setChecked(false);
													checkBox5.setChecked(false);
													checkBox6.setChecked(false);
													repotrEt.getText().clear();
													popwindow(2);
													break;	
												case 3:// 删除
													AlertDialog.Builder builder = new AlertDialog.Builder(TopicActivity.this);
													builder.setMessage("确认删除吗？");
													// 设置Title的内容
													builder.setTitle("提示");
													// 设置一个PositiveButton
													builder.setPositiveButton("确认",new android.content.DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,	int which) {
														dialog.dismiss();
														delete(topicID,groupID,topicType);
													}
													});
													// 设置一个NegativeButton
													builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,	int which) {
														dialog.dismiss();
													}
													});
													// 显示出该对话框
													builder.create().show();
													break;
												case 4:// 置顶
													if(topStatus.equals("1"))
														deleteTopTopic(groupID,topicID);
													else
														addTopTopic(groupID,topicID);
													break;
												}
											}
											@Override
											public void dismiss() {
											}
										});
									}

								} else {
									FlipShareView.Builder builder = new FlipShareView.Builder(TopicActivity.this,getIvMenu())
										.addItem(new ShareItem("收藏", -1, 0xffff427a))
										.addItem(new ShareItem("编辑", -1, 0xffff427a))
										.addItem(new ShareItem("举报", -1, 0xffff427a))
										.addItem(new ShareItem("删除", -1, 0xffff427a));
									if(canTop.equals("1")){
										if (topStatus.equals("1")) {
											builder = builder.addItem(new ShareItem("取消置顶", -1, 0xffff427a));
										}else{
											builder = builder.addItem(new ShareItem("置顶", -1, 0xffff427a));
										}
									}
									builder = builder.setSeparateLineColor(0x30000000).setBackgroundColor(0x7c000000).setAnimType(0).setItemDuration(60);
									share = builder.create();
									final AppContext ac = (AppContext) mContext.getApplicationContext();
									if (ac.login((Activity) mContext)) {
										share.setOnFlipClickListener(new FlipShareView.OnFlipClickListener() {
											@Override
											public void onItemClick(int position) {
												switch (position) {
												case 0:// 收藏
													favourite(topicID, topicType);
													break;
												case 1:// 编辑
													if (topicType == 0|| topicType == 1) {// 话题
														Intent it = new Intent();
														Bundle bundle = new Bundle();
														bundle.putString("group_id",groupID);
														bundle.putString("type",topicType + "");
														bundle.putBoolean("create",false);
														bundle.putString("body",body);
														bundle.putString("title",title);
														bundle.putString("topic_id",topicID);
														it.putExtras(bundle);
														it.setClass(mContext,CreateTopicActivity.class);
														startActivityForResult(it,1014);
													} else if(topicType == 2){// 投票
														Intent it = new Intent();
														Bundle bundle = new Bundle();
														bundle.putString("group_id",groupID);
														bundle.putString("topic_id",topicID);
														bundle.putBoolean("create",false);
														bundle.putString("type",topicType + "");
														bundle.putString("title", title);
														bundle.putString("vote_desc",voteBody.get("vote_desc").toString());
														bundle.putString("image_vote",voteBody.get("image_vote").toString());
														bundle.putString("multi_choice",voteBody.get("multi_choice").toString());
														bundle.putString("image",voteBody.get("image").toString());
														bundle.putString("item_desc",voteBody.get("item_desc").toString());
														bundle.putString("usefulTime",voteBody.get("useful_time").toString());
														it.putExtras(bundle);
														it.setClass(mContext,CreateVoteTopicActivity.class);
														startActivityForResult(it,1014);
													} else {
														// 活动跳转创建活动
														Intent it = new Intent();
														Bundle bundle = new Bundle();
														bundle.putString("group_id",groupID);
														bundle.putString("type",topicType + "");
														bundle.putBoolean("create",false);
														bundle.putString("body",body);
														bundle.putString("title",title);
														bundle.putString("topic_id",topicID);
														bundle.putString("rewardFloor",lootFloorData);
														bundle.putString("location",location);
														it.putExtras(bundle);
														it.setClass(mContext,CreateActivityActivity.class);
														startActivityForResult(it,1014);
													}
													break;	
												case 2://举报
													reportType =1;
													reportList.clear();
													checkBox1.setChecked(false);
													checkBox2.setChecked(false);
													checkBox3.setChecked(false);
													checkBox4.setChecked(false);
													checkBox5.setChecked(false);
													checkBox6.setChecked(false);
													repotrEt.getText().clear();
													popwindow(2);
													break;
												case 3:// 删除
													AlertDialog.Builder builder = new AlertDialog.Builder(TopicActivity.this);
													builder.setMessage("确认删除吗？");
													// 设置Title的内容
													builder.setTitle("提示");
													// 设置一个PositiveButton
													builder.setPositiveButton("确认",new android.content.DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,	int which) {
															dialog.dismiss();
															delete(topicID,groupID,topicType);
														}
													});
													// 设置一个NegativeButton
													builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,	int which) {
															dialog.dismiss();
														}
													});
													// 显示出该对话框
													builder.create().show();
													break;
												case 4:// 置顶
													if(topStatus.equals("1")){
														deleteTopTopic(groupID,topicID);
													}else{
														addTopTopic(groupID,topicID);
													}
													break;
												}
											}
											@Override
											public void dismiss() {
											}
										});
									}
								}
							}
									
						}else if (!showDelectAndEdit.equals("1")&&!showDelect.equals("1")) {
							final AppContext ac = (AppContext) mContext.getApplicationContext();
							if (ac.login((Activity)mContext)) {
								if(mFavourite){
									FlipShareView.Builder builder = new FlipShareView.Builder(TopicActivity.this,getIvMenu())
										.addItem(new ShareItem("已收藏", -1, 0xffff427a))
										.addItem(new ShareItem("举报", -1, 0xffff427a));
									if(canTop.equals("1")){
										if (topStatus.equals("1")) {
											builder = builder.addItem(new ShareItem("取消置顶", -1, 0xffff427a));
										}else{
											builder = builder.addItem(new ShareItem("置顶", -1, 0xffff427a));
										}
									}
									builder = builder.setSeparateLineColor(0x30000000).setBackgroundColor(0x7c000000).setAnimType(0).setItemDuration(90);
									share = builder.create();
									share.setOnFlipClickListener(new FlipShareView.OnFlipClickListener() {
										@Override
										public void onItemClick(int position) {
											switch (position) {
											case 0:// 已收藏
												UIHelper.ToastMessage(mContext, "已收藏");
												break;	
											case 1://举报
												reportType =1;
												reportList.clear();
												checkBox1.setChecked(false);
												checkBox2.setChecked(false);
												checkBox3.setChecked(false);
												checkBox4.setChecked(false);
												checkBox5.setChecked(false);
												checkBox6.setChecked(false);
												repotrEt.getText().clear();
												popwindow(2);
												break;	
											case 2:// 置顶
												if(topStatus.equals("1")){
													deleteTopTopic(groupID,topicID);
												}else{
													addTopTopic(groupID,topicID);
												}
												break;
											}
										}
										@Override
										public void dismiss() {	}
									});
								}else{
									FlipShareView.Builder builder = new FlipShareView.Builder(TopicActivity.this,getIvMenu())
									.addItem(new ShareItem("收藏", -1, 0xffff427a))
									.addItem(new ShareItem("举报", -1, 0xffff427a));
									if(canTop.equals("1")){
										if (topStatus.equals("1")) {
											builder = builder.addItem(new ShareItem("取消置顶", -1, 0xffff427a));
										}else{
											builder = builder.addItem(new ShareItem("置顶", -1, 0xffff427a));
										}
									}
									builder = builder.setSeparateLineColor(0x30000000).setBackgroundColor(0x7c000000).setAnimType(0).setItemDuration(90);
									share = builder.create();
									share.setOnFlipClickListener(new FlipShareView.OnFlipClickListener() {
										@Override
										public void onItemClick(int position) {
											switch (position) {
											case 0:// 收藏
												favourite(topicID, topicType);
												break;	
											case 1://举报
												reportType =1;
												reportList.clear();
												checkBox1.setChecked(false);
												checkBox2.setChecked(false);
												checkBox3.setChecked(false);
												checkBox4.setChecked(false);
												checkBox5.setChecked(false);
												checkBox6.setChecked(false);
												repotrEt.getText().clear();
												popwindow(2);
												break;	
											case 2:// 置顶
												if(topStatus.equals("1")){
													deleteTopTopic(groupID,topicID);
												}else{
													addTopTopic(groupID,topicID);
												}
												break;
											}
										}
										@Override
										public void dismiss() {	}
									});
								}
							}	
						}
					}
				});
		
		// The listener uses ll_normalBody and et_sendmessage, which are assigned further down.
		// This only works because the callback runs after onCreate finishes.
		RefreshLoadMoreScrollView infoScrollView = (RefreshLoadMoreScrollView) findViewById(R.id.refreshScrollView) ;
		if ( infoScrollView != null) {
			infoScrollView.setListener(new RefreshLoadMoreScrollViewListener() {

				@Override
				public void onScrollChanged(int x, int y, int oldx, int oldy) {
					// Any scroll hides the keyboard and drops reply mode. The hint returns to "评论"
					// and the limit to 150 characters, so a half-typed reply goes out as a plain
					// comment.
					imm.hideSoftInputFromWindow(ll_normalBody.getWindowToken(), 0); // 强制隐藏键盘
					sendType = 0;
					sendHead = "";
					et_sendmessage.setHint("评论");
					et_sendmessage.setFilters(new InputFilter[] { new InputFilter.LengthFilter(150) });
				}
			});
		}
			  
		// All four body layouts start hidden. Presumably the detail load shows the one matching
		// the topic.
		ll_normalBody = (LinearLayout) findViewById(R.id.normalBody);
		ll_normalBody.setVisibility(View.GONE);
		tv_body = (TextView) findViewById(R.id.body);

		ll_voteBody = (LinearLayout) findViewById(R.id.voteBody);
		ll_voteBody.setVisibility(View.GONE);
		tv_voteData = (TextView) findViewById(R.id.voteData);
		tv_voteData.setVisibility(View.GONE);
		lv_voteList = (ListView) findViewById(R.id.voteList);
		tv_voteBtn = (TextView) findViewById(R.id.voteBtn);
		tv_voteBtn.setOnClickListener(this);

		ll_votePicBody = (LinearLayout) findViewById(R.id.votePicBody);
		ll_votePicBody.setVisibility(View.GONE);
		tv_votePicData = (TextView) findViewById(R.id.votePicData);
		gv_votePicList = (GridView) findViewById(R.id.votePicList);
		tv_votePicBtn = (TextView) findViewById(R.id.votePicBtn);
		tv_votePicBtn.setOnClickListener(this);

		ll_activityBody = (LinearLayout) findViewById(R.id.activityBody);
		ll_activityBody.setVisibility(View.GONE);
		tv_activityData = (TextView) findViewById(R.id.activityData);
		lv_activityFloorResultList = (ListView) findViewById(R.id.activityFloorResultList);

		tv_publish = (TextView) findViewById(R.id.publish);
		tv_publish.setOnClickListener(this);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);

		iv_dashang = (ImageView) findViewById(R.id.imageView3);
		iv_dashang.setOnClickListener(this);

		// The report view is inflated once and reused for every report, so the checkbox state has
		// to be cleared by whoever opens it.
		report = getLayoutInflater().inflate(R.layout.report, null);
		checkBox1 = (CheckBox) report.findViewById(R.id.report_rb1);
		checkBox2 = (CheckBox) report.findViewById(R.id.report_rb2);
		checkBox3 = (CheckBox) report.findViewById(R.id.report_rb3);
		checkBox4 = (CheckBox) report.findViewById(R.id.report_rb4);
		checkBox5 = (CheckBox) report.findViewById(R.id.report_rb5);
		checkBox6 = (CheckBox) report.findViewById(R.id.report_rb6);
		repotrEt = (EditText) report.findViewById(R.id.report_et);
		reportBtn = (Button) report.findViewById(R.id.report_btn_1);
		reportBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkBox1.isChecked()) {
					reportList.add("色情");				
				}
				if (checkBox2.isChecked()) {
					reportList.add("反动");			
				}
				if (checkBox3.isChecked()) {
					reportList.add("广告");					
				}
				if (checkBox4.isChecked()) {
					reportList.add("暴力");				
				}
				if (checkBox5.isChecked()) {
					reportList.add("侮辱");				
				}
				if (checkBox6.isChecked()) {
					reportList.add("骚扰");					
				}
				
				// The report is rejected only when no box is checked and the text is empty. Either
				// one alone is enough to send.
				if (reportList.size()== 0 && repotrEt.getText().toString().length()== 0) {
					Toast.makeText(getApplicationContext(), "举报内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// Arrays.toString wraps the list as "[色情, 广告]". The substring strips the
					// brackets, giving "色情, 广告". With an empty list, "[]" becomes "".
					String reportData=Arrays.toString(reportList.toArray());
					if(reportType==1){
						reportTopicUser(groupID, topicID, reportData.substring(1, reportData.length()-1),repotrEt.getText().toString());
					}else{
						reportCommUser(groupID, replyID, reportData.substring(1, reportData.length()-1),repotrEt.getText().toString(),topicID);
					}					
				}
			}
		});

		viewReward = getLayoutInflater().inflate(R.layout.reward, null);
		tvNum = (TextView) viewReward.findViewById(R.id.tv_reward_num);
		btn = (Button) viewReward.findViewById(R.id.reward_btn);
		btn.setOnClickListener(this);
		radioGroup = (RadioGroup) viewReward.findViewById(R.id.reward_rg);
		// Ordering matters here. Clearing editText fires afterTextChanged, which sets reward to
		// "". The switch then runs afterwards, so reward ends up as "1", "10" or "100".
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// clearCheck() from the text box's touch handler also lands here with checkedId
				// -1. That clears the text without matching any case, so reward is left as ""
				// until the user types.
				editText.clearFocus();
				editText.getText().clear();
				switch (checkedId) {
				case R.id.reward_rb1:
					reward = "1";
					break;
				case R.id.reward_rb2:
					reward = "10";
					break;
				case R.id.reward_rb3:
					reward = "100";
					break;
				}
			}
		});
		editText = (EditText) viewReward.findViewById(R.id.reward_et);
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the EditText still take the touch, gain focus and open the
				// keyboard after the radio selection is cleared.
				radioGroup.clearCheck();
				return false;
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Typed input is used as-is for reward, with no numeric check here. An empty box
				// gives "".
				reward = s.toString();
			}
		});
		btn_1 = (Button) viewReward.findViewById(R.id.reward_btn_1);
		btn_1.setOnClickListener(this);

		// The first load depends on the type. 情报 fetches hot comments page "1" plus the newest
		// page, and keeps the hot section visible. The other types hide it and load the "盖楼" reply
		// list through their own endpoint.
		switch (topicType) {
		case 0:
			getIntelligenceHot(groupID, topicID, "1");
			getIntelligenceNew(groupID, topicID, "" + mPage);
			findViewById(R.id.hotInteligence).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.newInteligenceNum)).setText("评论");
			break;
		case 1:
			getReplyComm(groupID, topicID, "" + mPage, 2);
			findViewById(R.id.hotInteligence).setVisibility(View.GONE);
			((TextView) findViewById(R.id.newInteligenceNum)).setText("盖楼");
			break;
		case 2:
			getReplyCommByVote(groupID, topicID, "" + mPage, 2);
			findViewById(R.id.hotInteligence).setVisibility(View.GONE);
			((TextView) findViewById(R.id.newInteligenceNum)).setText("盖楼");
			break;
		case 3:
			getReplyCommByActivity(groupID, topicID, "" + mPage);
			findViewById(R.id.hotInteligence).setVisibility(View.GONE);
			((TextView) findViewById(R.id.newInteligenceNum)).setText("盖楼");
			break;
		default:
			break;
		}

		// Video setup runs last, after every view it might touch has been bound.
		initVoide();// 初始化视频播放

	}
}
