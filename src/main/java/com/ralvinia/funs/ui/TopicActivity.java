/*
 * Shows one group post in one of four variants, chosen by the integer topicType extra, and loads
 * its body and reply list over HTTP. From the same screen the user can reply, comment on a reply,
 * like, vote, report, reward, favourite, pin, delete or edit the post. Each network call shows the
 * loading indicator, builds a Handler bound to the calling thread, and runs a token-signed POST on
 * a new Thread. It then parses the JSON into maps and posts a Message whose what is 1 for success,
 * 0 for a server error text, -2 when the response carries netWorkCode and -1 when JSON parsing
 * throws. The handlers write shared fields such as body, voteBody, newList, hotList, mFavourite,
 * showDeleteAndEdit, canTop and topStatus, then render them through the body and list builders,
 * with replies paged ten at a time through mPage. The input row's meaning lives in sendType,
 * sendHead and replyID, which the list listeners set and send() reads, and a header video is kept
 * at 16:9 and taken in and out of fullscreen.
 */
package com.ralvinia.funs.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.FloorAdapter;
import com.ralvinia.funs.adapter.IntelligenceReplyAdapter;
import com.ralvinia.funs.adapter.TextVoteItemAdapter;
import com.ralvinia.funs.adapter.TopicActivityFloorResultAdapter;
import com.ralvinia.funs.adapter.TopicVoteAdapter;
import com.ralvinia.funs.adapter.TopicVotePicAdapter;
import com.ralvinia.funs.app.AppContext;
import com.ralvinia.funs.app.AppManager;
import com.ralvinia.funs.common.image.ImageUtils;
import com.ralvinia.funs.common.image.MyTagHandler;
import com.ralvinia.funs.common.image.UrlImageGetter;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.db.User;
import com.ralvinia.funs.listenner.MyListViewClickListener;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.view.Face.FaceConversionUtil;
import com.ralvinia.funs.view.MyMenu;
import com.ralvinia.funs.view.MyPopwindow;
import com.ralvinia.funs.view.mmenu.FlipShareView;
import com.ralvinia.funs.view.mmenu.ShareItem;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseFooterView;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseHeaderView;
import com.ralvinia.funs.view.refreshLoadMoreLayout.RefreshLoadMoreScrollView;
import com.ralvinia.funs.view.refreshLoadMoreLayout.RefreshLoadMoreScrollViewListener;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Topic screen: the detail screen for one topic in a group. topicType selects the variant: 0 情报,
 * 1 话题, 2 投票, 3 活动 (话题详情, 动态详情). It wires the header, the action-bar menu, comments, the
 * report dialog and the reward dialog, and handles the click actions on hot and new replies, such
 * as replying, liking, commenting, opening a floor and reporting.
 */
public class TopicActivity extends IdeaCodeActivity implements View.OnClickListener,
		UniversalVideoView.VideoViewCallback,
        BaseHeaderView.OnRefreshListener, BaseFooterView.OnLoadListener{




	/**
	 * Author avatar URL. Types 0–2 copy it from the icon extra in onCreate; type 3 overwrites it
	 * from the activity content response, and initActivityBody draws it as a circle.
	 */
	private String icon;// 头像地址
	private String time;// 发帖时间
	private String title;// 标题
	private String body;// 正文
	/**
	 * Shown after "Lv." in the header. Types 0–2 take it from the level extra; type 3 takes it
	 * from data.userLevel in the content response, where a missing level or levelName becomes "0".
	 */
	private String level = "";// 等级
	private String levelName = "";// 等级名称
	/**
	 * Shown by initBody as users, then 人共打赏, then money, then 福心; e.g. totalUser "3" and
	 * totalMoney "120" display as 3人共打赏120福心. Both start from extras and are replaced by getReward
	 * after a successful reward.
	 */
	private String totalMoney = "";// 打赏总额
	private String totalUser = "";// 打赏总人数
	/**
	 * Filled only by the activity content handler, from start_time and end_time, and formatted
	 * with StringUtils.stampToDate in initActivityBody.
	 */
	private String beginTime;//投票开始时间
	private String endTime;//投票结束时间

	/**
	 * Mirrors the scale state reported to onScaleChange; onBackPressed reads it so that Back
	 * leaves fullscreen instead of closing the screen.
	 */
	private boolean isFullscreen;
	/**
	 * initVoteBody picks between the two text-vote adapters: topicVoteAdapter shows results when
	 * the user cannot vote, textVoteItemAdapter offers the options when voting is open.
	 */
	private TopicVoteAdapter topicVoteAdapter;//投票适配器
	private TextVoteItemAdapter textVoteItemAdapter; //投票选项适配器
	private ListView lv_voteList; //投票选项集合
	/**
	 * Built by initVoteBody with one map per option holding item_desc, item_count, pro, index and
	 * a select flag; the vote button reads select to build the chosen indexes.
	 */
	private ArrayList<Map<String, Object>> voteList;//投票选项数据


	/**
	 * Adapter for the picture-vote grid, built afresh on every initVotePicBody call and told to
	 * show results when voting is closed.
	 */
	private TopicVotePicAdapter topicVotePicAdapter;
	/**
	 * Reward-floor results for an activity, one map per floor with floor, find and, when find is
	 * "1", the winner's name and icon. The content response and each successful activity reply
	 * replace it.
	 */
	private ArrayList<Map<String, Object>> floorResultList;// 投票后的观众数据
	/**
	 * Emoji picker panel; the send button hides it if it is showing.
	 */
	private View viewEmoji;// 表情
	/**
	 * Inflated header that onCreate adds to commentList before any adapter is set.
	 */
	private View header;

	private MyMenu myMenu;

	/**
	 * Shows User.gold inside the reward popup; it is set only when that popup is freshly built.
	 */
	private TextView tvNum;
	/**
	 * Free-form reward amount. Touching it clears the radio choice, and its text becomes reward.
	 */
	private EditText editText;
	private InputMethodManager imm;// 输入法管理对象
	/**
	 * rechargeBtn opens RechargeActivity, while rewardBtn checks reward and posts it.
	 */
	private Button rechargeBtn;
	private Button rewardBtn;
	/**
	 * Looked up in initBody, so getReward's handler needs initBody to have run first; rewardPost
	 * keeps that order.
	 */
	private TextView tv_rewardCount;

	// 举报
	private Button reportBtn;
	/**
	 * Free-text report details, sent as reasonDetails. Text alone, with no box checked, is enough
	 * to send a report.
	 */
	private EditText reportEt;
	private RadioGroup radioGroup;
	/**
	 * When the report button collects them, the six boxes map in order to 色情, 反动, 广告, 暴力, 侮辱 and
	 * 骚扰. Every path that opens the report popup unchecks all six first.
	 */
	private CheckBox checkBox1;
	private CheckBox checkBox2;
	private CheckBox checkBox3;
	private CheckBox checkBox4;
	private CheckBox checkBox5;
	private CheckBox checkBox6;

	//未收起状态下view的高度
	private int cachedHeight;
	/**
	 * Created on the first initNewFloor call and reused afterwards through refreshData. Types 1–3
	 * show their newest replies through it, and good() redraws it for those types.
	 */
	private FloorAdapter newFloorAdapter = null;// 最新楼层adapter

    /**
	 * 楼层adapter
	 */
	private FloorAdapter hotFloorAdapter;
	/**
	 * Hot replies, replaced whole by each successful hot load. Rows carry reply_id, text, time,
	 * good, like_status, post, created_by, icon, contribution and name, and mHotListener indexes
	 * them by position.
	 */
	private ArrayList<Map<String, Object>> hotList;// 热门数据
	/**
	 * Newest replies, grown one page of ten at a time. mNewListener and the row click handler
	 * index it by position, onLoad compares its size with mPage*10, and it becomes null when page
	 * 1 fails.
	 */
	private ArrayList<Map<String, Object>> newList;// 最新数据

	/**
	 * Type 0 adapters. The hot one fills the separate hot ListView, and the new one becomes
	 * commentList's adapter.
	 */
	private IntelligenceReplyAdapter hotIntelligenceReplyAdapter = null;// 热门楼层adapter
	private IntelligenceReplyAdapter newIntelligenceReplyAdapter = null;// 最新楼层adapter

	private int choiceMode = 1;// 切换最新热门的标识

	/**
	 * Holds the inflated header plus one newest-reply adapter: the IntelligenceReply one for type
	 * 0, or the Floor one for the other types.
	 */
	private ListView commentList;// 评论列表
	/**
	 * Read when sending, to choose between replying to replyID and posting a comment. Both list
	 * listeners set it. 0 means a plain comment. Scrolling resets it to 0 together with sendHead.
	 */
	private int sendType = 0;// 1回复 0评论
	/**
	 * send() puts this in front of the typed text; e.g. replying to "A" with nickname "B" and
	 * typing "hi" sends "B 回复 A:hi". The length filter limits only the typed part: 50 characters
	 * for replies and 150 otherwise.
	 */
	private String sendHead = "";// 点击回复后输入框前面的提示

	private final static String TAG = "TopicActivity";

	/**
	 * Screen width in pixels, read once in onCreate and used as the right edge of the input-row
	 * hit box in isShouldHideInput.
	 */
	private int screenWidth; 
	/**
	 * Click handler given to the hot IntelligenceReplyAdapter. position is an index into hotList,
	 * and the tapped child view's id picks the action.
	 */
	private MyListViewClickListener mHotListener = new MyListViewClickListener() {

		@Override
		public void myOnClick(int position, View v) {
			switch (v.getId()) {
			case R.id.praise:
				// Only a row whose like_status is "0" goes on; a row already liked goes straight
				// to the break below.
				if (hotList.get(position).get("like_status").toString().equals("0")) {// 0否
																							// 1是

					AppContext appContext = (AppContext) mContext.getApplicationContext();
					// When login returns true, the like is sent and break leaves the switch; when
					// it returns false, control reaches the toast that follows.
					if(appContext.login((Activity) mContext)) {
						replyID = hotList.get(position).get("reply_id")
								.toString();
						// topicType is passed as a string because good() compares it with "0" and
						// "3" to choose the endpoint and the adapter to redraw.
						good(groupID, topicID, replyID, topicType + "");
						break;
					}
					UIHelper.ToastMessage(mContext, "无法重复点赞");
				}

				break;
			// This action keeps sendType 0, so send() posts a new top-level reply whose text
			// starts with "回复 name:", with a 150-character limit on the typed part.
			case R.id.commentBtn:// 备用点评
				imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);// 显示软键盘
				String name = hotList.get(position).get("name").toString();
				et_sendmessage.setHint("回复 " + name + ":");
				sendHead = "回复 " + name + ":";
				sendType = 0;
				et_sendmessage
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								150) });

				break;
			case R.id.reply:// 输入回复内容
				imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);// 显示软键盘

				// sendType 1 together with replyID makes send() post a comment under that reply.
				// The head also carries the current user's nickname, and the limit drops to 50.
				sendType = 1;
				replyID = hotList.get(position).get("reply_id").toString();
				String name2 = hotList.get(position).get("name").toString();
				et_sendmessage.setHint("回复 " + name2 + ":");
				sendHead = User.nickName + " 回复 " + name2 + ":";
				et_sendmessage
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								50) });
				break;
			// reportType 2 is a value other than 1, so the report button routes to reportCommUser
			// with replyID. The dialog is cleared before it opens so that earlier choices do not
			// carry over.
			case R.id.reportBtn:// 举报回复
				AppContext appContext = (AppContext) mContext.getApplicationContext();
				if(appContext.login((Activity) mContext)) {
					replyID = hotList.get(position).get("reply_id").toString();
					reportType = 2;
					reportList.clear();
					checkBox1.setChecked(false);
					checkBox2.setChecked(false);
					checkBox3.setChecked(false);
					checkBox4.setChecked(false);
					checkBox5.setChecked(false);
					checkBox6.setChecked(false);
					reportEt.getText().clear();
					popwindow(2);
				}
				break;
			default:
				break;
			}
		}
	};


    /**
     * This field is declared after mHotListener, but that listener only reads it when clicked. By
     * then all field initializers have run, so the order is harmless. It holds the reasons
     * collected from the checked boxes. It is cleared when the report dialog is opened from the
     * menu, and every press of reportBtn appends to it again.
     */
    private List<String> reportList=new ArrayList<String>();

	/**
	 * Click handler for the newest-reply adapters of every type; position indexes newList. Besides
	 * the hot actions it handles more, which opens FloorActivity for that reply.
	 */
	private MyListViewClickListener mNewListener = new MyListViewClickListener() {

		@Override
		public void myOnClick(int position, View v) {
			switch (v.getId()) {
			case R.id.praise:
				// Here the toast appears only for a row already liked; when login returns false,
				// nothing else happens.
				if (newList.get(position).get("like_status").toString().equals("0")) {// 0否
                    // 1是

					AppContext appContext = (AppContext) mContext.getApplicationContext();
					if(appContext.login((Activity) mContext)) {
						replyID = newList.get(position).get("reply_id").toString();
						good(groupID, topicID, replyID, topicType + "");
					}
				} else {
					UIHelper.ToastMessage(mContext, "无法重复点赞");
				}
				break;
			case R.id.commentBtn:// 备用点评
				imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);// 显示软键盘

				String name = newList.get(position).get("name").toString();
				et_sendmessage.setHint("回复 " + name + ":");
				sendHead = "回复 " + name + ":";
				sendType = 0;
				et_sendmessage
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								150) });
				break;
			case R.id.reply:// 输入回复内容
				imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);// 显示软键盘

				sendType = 1;
				replyID = newList.get(position).get("reply_id").toString();
				String name2 = newList.get(position).get("name").toString();
				et_sendmessage.setHint("回复 " + name2 + ":");
				sendHead = User.nickName + " 回复 " + name2 + ":";
				et_sendmessage
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								50) });

				break;
			// The row must carry every key read here, including floor, location and a Boolean
			// post. Rows built by getReplyComm, getReplyCommByVote and getReplyCommByActivity have
			// them.
			case R.id.more:
				Bundle bundle = new Bundle();
				Intent it = new Intent();
				bundle.putString("group_id", groupID);
				bundle.putString("topic_id", topicID);
				bundle.putString("reply_id", newList.get(position).get("reply_id").toString());
				bundle.putString("icon", newList.get(position).get("icon").toString());
				bundle.putString("name", newList.get(position).get("name").toString());
				bundle.putString("time", newList.get(position).get("time").toString());
				bundle.putBoolean("post", (Boolean) newList.get(position).get("post"));
				bundle.putString("floor", newList.get(position).get("floor").toString());
				bundle.putString("text", newList.get(position).get("text").toString());
				bundle.putString("location", newList.get(position).get("location").toString());
				bundle.putString("good", newList.get(position).get("good").toString());
				// topicType goes out as a string extra, while this screen itself reads it as an
				// int.
				bundle.putString("topicType",topicType+"");
				it.putExtras(bundle);
				it.setClass(mContext, FloorActivity.class);
				// 打开楼层界面
				mContext.startActivity(it);
				break;
			case R.id.reportBtn:// 举报回复
				replyID = newList.get(position).get("reply_id").toString();

				AppContext appContext = (AppContext) mContext.getApplicationContext();
				if(appContext.login((Activity) mContext)) {
					replyID = newList.get(position).get("reply_id").toString();
					// reportType 3 also routes to reportCommUser, with the replyID of this
					// newest-list row.
					reportType = 3;
					reportList.clear();
					checkBox1.setChecked(false);
					checkBox2.setChecked(false);
					checkBox3.setChecked(false);
					checkBox4.setChecked(false);
					checkBox5.setChecked(false);
					checkBox6.setChecked(false);
					reportEt.getText().clear();
					popwindow(2);
				}
				break;

			default:
				break;
			}
		}

	};

	//视频
	View mVideoLayout;
	UniversalVideoView mVideoView;
	UniversalMediaController mMediaController;
	/**
	 * Bundle key under which onSaveInstanceState stores mSeekPosition and onRestoreInstanceState
	 * reads it back.
	 */
	private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
	private static final String VIDEO_URL="http://media.example/video/sample.mp4";
	/**
	 * Playback position captured in onPause while the video is playing, and carried across
	 * instance-state saves.
	 */
	private int mSeekPosition;

	/**
	 * Activity location from the content response, handed to CreateActivityActivity as location
	 * when editing.
	 */
	private String location = "";// 话题归属地
	/**
	 * Compared with each reply's author to set that row's post flag. Types 0–2 take it from the
	 * created_by extra, and type 3 sets it from the content response, so rows parsed before that
	 * response compare against the older value.
	 */
	private String createdID = "";// 发帖人ID
	/**
	 * Copied from owner_status; "1" opens the menu branches that can include 编辑.
	 */
	private String showDeleteAndEdit = "0";// 是否显示编辑与删除
	/**
	 * Copied from can_delete by the normal and activity content loaders; the vote loader does not
	 * touch it.
	 */
	private String showDelete = "0";// 是否显示删除
	/**
	 * When canTop is "1", the menu gets one more item whose label follows topStatus. addTopTopic
	 * and deleteTopTopic set topStatus locally on success, so the next menu flips the label.
	 */
	private String canTop = "0";// 是否可以置顶
	private String topStatus = "0";// 话题置顶状态(0未置顶1已置顶)
	private int hasVotes = 0;// 是否已有投票

	/**
	 * The newest-reply loaders call stopRefresh and stopLoad on these after page 1 results or
	 * errors, and stopLoad alone after later pages, so the spinners end on each outcome.
	 */
	BaseHeaderView headerView;// 刷新头部
	BaseFooterView footerView;// 上拉刷新控件
	/**
	 * Vote content from getVoteTopicContent, with keys such as title, vote_desc, image_vote,
	 * multi_choice, useful_time, created_on, image, item_desc, item_count, can_vote and
	 * owner_status. The vote edit items and the menu scan read it, so it must have loaded first.
	 */
	private Map<String, Object> voteBody;// 投票主体
	/**
	 * One map per picture option with image, item_desc, item_count, pro and select; the picture
	 * vote button reads select.
	 */
	private ArrayList<Map<String, Object>> votePicList;// 投票选项图
	/**
	 * Raw reward_floor value from the activity response, passed back as rewardFloor when editing.
	 */
	private String lootFloorData;// 活动抢楼

	/*
	 * header
	 */
	private TextView tv_body;// 正文控件
	private LinearLayout ll_normalBody;// 上主正文布局
	private LinearLayout ll_voteBody;// 投票正文布局
	private TextView tv_voteData;// 投票描述
	private TextView tv_voteBtn;// 投票按钮
	private LinearLayout ll_votePicBody;// 图片投票正文布局
	private TextView tv_votePicData;// 图片投票描述
	private GridView gv_votePicList;// 图片投票列表
	private TextView tv_votePicBtn;// 图片投票按钮
	private LinearLayout ll_activityBody;// 活动正文布局
	private TextView tv_activityData;// 活动描述
	private ListView lv_activityFloorResultList;// 活动抢楼结果层

	/**
	 * The send button; onClick routes it to send().
	 */
	private TextView tv_publish;// 发布按钮
	/**
	 * Drives the first menu item: true shows 已收藏, which only toasts, and false shows 收藏, which
	 * calls favourite(). The content loaders set it true for any collectStatus other than "1".
	 */
	private boolean mFavourite = false;// 是否被收藏
	/**
	 * Page of the newest-reply list, starting at 1. onRefresh and successful posts reset it to 1,
	 * onLoad may raise it, and a failed later page recomputes it from newList's size.
	 */
	private int mPage = 1;// 评论列表page
	/**
	 * Set in onCreate; rewardPost's handler asks it to refresh the user's info after a reward.
	 */
	private AppContext appContext;// 全局变量
	private ImageView iv_reward;// 打赏按钮
	/**
	 * Shared target id: the reply to answer when sendType is 1, and the reply to report when
	 * reportType is not 1. Each listener action that sets it overwrites the previous value.
	 */
	private String replyID;// 要举报的评论ID
	/**
	 * Rebuilt each time the menu icon is tapped, so its items follow the flags as they are at that
	 * moment.
	 */
	private FlipShareView share;// 弹出菜单
	/**
	 * Amount sent by rewardPost as rewardNum. It is "1", "10" or "100" from the radio buttons, or
	 * the raw text typed into editText, and "" when neither is set.
	 */
	private String reward = "";

	/**
	 * The value "2" on a vote topic moves the menu into the branch without 编辑, even when
	 * showDeleteAndEdit is "1".
	 */
	private String state="0";// 话题状态

	/*
	 * 举报
	 */
	private View report;
	/**
	 * 1 reports the whole post through reportTopicUser. Any other value, 2 from hot rows or 3 from
	 * new rows, goes to reportCommUser with replyID.
	 */
	private int reportType = 0;

	/*
	 * 打赏
	 */
	private View viewReward;

	/**
	 * Builds the screen in a fixed order: layout and action bar, list header and refresh views,
	 * extras, the header for the type, and the menu handler. It then wires the body views, the
	 * report and reward popups, the first reply load and the video. Listeners created early read
	 * fields assigned later in this method, which works because they run only after onCreate
	 * returns.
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
		// The header goes in before any adapter is set on commentList; on older platform versions
		// ListView rejects headers added after setAdapter.
		commentList.addHeaderView(header);
		headerView = (BaseHeaderView) findViewById(R.id.header);
		footerView = (BaseFooterView) findViewById(R.id.footer);
		headerView.setOnRefreshListener(this);
		footerView.setOnLoadListener(this);
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		myMenu = new MyMenu(this);

		// The starting intent must carry extras with group_id, topic_id and topicType. getInt
		// yields 0, the 情报 variant, when topicType is absent.
		Bundle bundle = getIntent().getExtras();
		groupID = bundle.getString("group_id");
		topicID = bundle.getString("topic_id");
		topicType = bundle.getInt("topicType");

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Types 0–2 receive the author's icon, name, time, title, level and reward totals from the
		// caller; type 3 gets most of that later from getActivityTopicContent.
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

			// createdID stays "" unless the caller passed a non-empty created_by.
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
			// state stays "0" unless the caller passed a non-empty value. The vote views treat "0"
			// as not started and "2" as ended.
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
			
			// For activities the level views are only made visible here; initActivityBody fills
			// their text once the content arrives.
			findViewById(R.id.level).setVisibility(View.VISIBLE);
			findViewById(R.id.levelName).setVisibility(View.VISIBLE);
			break;
		}

		viewEmoji = findViewById(R.id.ll_facechoose);// 获取emoji布局

		// Action-bar title for each type; any other value keeps the default title.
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
		// canTop and topStatus. The branches are exclusive. (1) showDeleteAndEdit=1 and not a
		// vote: 收藏, 编辑, 举报, 删除. (2) showDeleteAndEdit=1 on a vote with state "2", or no edit right
		// but showDelete=1: 收藏, 举报, 删除. (3) showDeleteAndEdit=1 on a vote not in state "2": edit
		// only if nobody has voted yet. (4) neither right: 收藏, 举报.
		getIvMenu().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Before choosing the vote menu, item_count is scanned. For example,
						// "0,3,0" splits into three counts, and the 3 sets hasVotes to 1, which
						// removes 编辑 in branch (3). If item_count is absent, hasVotes keeps its
						// previous value.
						if (showDeleteAndEdit.equals("1")&& topicType == 2&&!state.equals("2")) {
							if (voteBody.get("item_count") != null) {
								String itemCountArray[] = voteBody.get(
										"item_count").toString().split(",");
								for (String count : itemCountArray) {
									if (!count.equals("0"))
										hasVotes = 1;
								}
							}
						}
						// Within each branch the item positions follow the addItem order, so the
						// case numbers in onItemClick must be renumbered whenever an item is added
						// or removed. The 置顶 item, added only when canTop is "1", comes after all
						// the fixed items.
						if (showDeleteAndEdit.equals("1") && topicType != 2) {
							if(mFavourite){
								FlipShareView.Builder builder = new FlipShareView.Builder(TopicActivity.this,
										getIvMenu())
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
										
								builder = builder.setSeparateLineColor(0x30000000)
										.setBackgroundColor(0x7c000000).setAnimType(0).setItemDuration(60);
								share = builder.create();
									
								final AppContext ac = (AppContext) mContext.getApplicationContext();
								// In this branch the items get a click handler only when login
								// returns true. Branches (2) and (4), and branch (3) with votes,
								// check login before building the menu at all.
								if (ac.login((Activity)mContext)) {
									share.setOnFlipClickListener(new FlipShareView.OnFlipClickListener() {
										@Override
										public void onItemClick(int position) {
											switch (position) {
											case 0:// 已收藏
												UIHelper.ToastMessage(mContext, "已收藏");
												break;
											// Edit hands the current body and title to the
											// matching editor with request code 1014.
											// onActivityResult reloads the content when an editor
											// returns result code 1007.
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
													// Vote edit copies the raw strings from voteBody,
													// including the comma-joined image and item_desc
													// lists, so the editor receives them exactly as the
													// server sent them.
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
													// rewardFloor and location come from the activity
													// response, stored earlier in lootFloorData and
													// location.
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
												reportType =1;
												reportList.clear();
												checkBox1.setChecked(false);
												checkBox2.setChecked(false);
												checkBox3.setChecked(false);
												checkBox4.setChecked(false);
												checkBox5.setChecked(false);
												checkBox6.setChecked(false);
												reportEt.getText().clear();
												popwindow(2);
												break;			
											case 3:// 删除
												// Deletion goes through a confirmation dialog. Only
												// 确认 calls delete(), which finishes the screen on
												// success.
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
											// Position 4 exists only when canTop is "1". topStatus
											// "1" means the post is pinned, so the tap unpins it;
											// otherwise it pins it.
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
												// favourite() only adds. On success it sets
												// mFavourite, so the next menu shows 已收藏.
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
												reportEt.getText().clear();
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
						}else if (showDeleteAndEdit.equals("1")
								&& topicType == 2 && state.equals("2")||!showDeleteAndEdit.equals("1") && showDelete.equals("1")) {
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
											// Without 编辑 the positions shift: 举报 is 1, 删除 is 2 and
											// the pin item is 3.
											case 1:// 举报
												reportType =1;
												reportList.clear();
												checkBox1.setChecked(false);
												checkBox2.setChecked(false);
												checkBox3.setChecked(false);
												checkBox4.setChecked(false);
												checkBox5.setChecked(false);
												checkBox6.setChecked(false);
												reportEt.getText().clear();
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
												reportEt.getText().clear();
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
							
						} else if (showDeleteAndEdit.equals("1") && topicType == 2&&!state.equals("2")) {
							// With votes cast the menu drops 编辑, so the positions match branch
							// (2).
							if (hasVotes == 1) {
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
													reportEt.getText().clear();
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
													reportEt.getText().clear();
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
								// No votes cast yet: the full owner menu, where 编辑 leads to
								// CreateVoteTopicActivity.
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
													reportEt.getText().clear();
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
													reportEt.getText().clear();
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
									
						}else if (!showDeleteAndEdit.equals("1")&&!showDelete.equals("1")) {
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
												reportEt.getText().clear();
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
												reportEt.getText().clear();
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
		
		RefreshLoadMoreScrollView infoScrollView = (RefreshLoadMoreScrollView) findViewById(R.id.refreshScrollView) ;
		// The scroll view may be missing from the layout, so the listener is attached only when it
		// is found.
		if ( infoScrollView != null) {
			infoScrollView.setListener(new RefreshLoadMoreScrollViewListener() {

				@Override
				public void onScrollChanged(int x, int y, int oldx, int oldy) {
					// Any scroll hides the keyboard and returns the input to plain comment mode.
					// ll_normalBody and et_sendmessage are assigned further down in onCreate, and
					// scrolling cannot happen before that.
					imm.hideSoftInputFromWindow(ll_normalBody.getWindowToken(), 0); // 强制隐藏键盘
					sendType = 0;
					sendHead = "";
					et_sendmessage.setHint("评论");
					et_sendmessage.setFilters(new InputFilter[] { new InputFilter.LengthFilter(150) });
				}
			});
		}
			  
		// All four body containers start hidden. initBody, initVoteBody, initVotePicBody or
		// initActivityBody later shows the one that fits.
		ll_normalBody = (LinearLayout) findViewById(R.id.normalBody);
		ll_normalBody.setVisibility(View.GONE);
		tv_body = (TextView) findViewById(R.id.body);

		ll_voteBody = (LinearLayout) findViewById(R.id.voteBody);
		ll_voteBody.setVisibility(View.GONE);
		tv_voteData = (TextView) findViewById(R.id.voteData);
		tv_voteData.setVisibility(View.GONE);
		lv_voteList = (ListView) findViewById(R.id.voteList);
		// Both vote buttons route through onClick, which checks login, state and bFinish before
		// sending.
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

		// The reward icon opens the reward popup through onClick.
		iv_reward = (ImageView) findViewById(R.id.imageView3);
		iv_reward.setOnClickListener(this);

		// The report layout is inflated once and reused for every report popup, so each opener
		// clears its boxes and text.
		report = getLayoutInflater().inflate(R.layout.report, null);
		checkBox1 = (CheckBox) report.findViewById(R.id.report_rb1);
		checkBox2 = (CheckBox) report.findViewById(R.id.report_rb2);
		checkBox3 = (CheckBox) report.findViewById(R.id.report_rb3);
		checkBox4 = (CheckBox) report.findViewById(R.id.report_rb4);
		checkBox5 = (CheckBox) report.findViewById(R.id.report_rb5);
		checkBox6 = (CheckBox) report.findViewById(R.id.report_rb6);
		reportEt = (EditText) report.findViewById(R.id.report_et);
		reportBtn = (Button) report.findViewById(R.id.report_btn_1);
		// Collects the checked reasons in box order and sends them comma-joined. E.g. boxes 1 and
		// 3 give a list that Arrays.toString renders as "[色情, 广告]", and stripping the brackets
		// sends "色情, 广告". With details but no box, "[]" becomes "".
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
				
				// The report is refused only when there is neither a reason nor any detail text.
				if (reportList.size()== 0 && reportEt.getText().toString().length()== 0) {
					Toast.makeText(getApplicationContext(), "举报内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					String reportData=Arrays.toString(reportList.toArray());
					// reportType picks the target: 1 is the whole post, anything else the reply in
					// replyID.
					if(reportType==1){
						reportTopicUser(groupID, topicID, reportData.substring(1, reportData.length()-1),reportEt.getText().toString());
					}else{
						reportCommUser(groupID, replyID, reportData.substring(1, reportData.length()-1),reportEt.getText().toString(),topicID);
					}					
				}
			}
		});

		viewReward = getLayoutInflater().inflate(R.layout.reward, null);
		tvNum = (TextView) viewReward.findViewById(R.id.tv_reward_num);
		rechargeBtn = (Button) viewReward.findViewById(R.id.reward_btn);
		rechargeBtn.setOnClickListener(this);
		radioGroup = (RadioGroup) viewReward.findViewById(R.id.reward_rg);
		// Clearing editText fires its TextWatcher at once, which sets reward to "". The switch
		// must come after the clear for the chosen amount to remain in reward. clearCheck also
		// lands here with an id that matches no case, leaving reward as "".
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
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
		// Touching the amount field drops any radio choice; returning false lets the touch still
		// focus the field.
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
				// reward takes the raw text, so a typed "0" is caught in onClick, and anything
				// else goes to rewardPost unchanged.
				reward = s.toString();
			}
		});
		rewardBtn = (Button) viewReward.findViewById(R.id.reward_btn_1);
		rewardBtn.setOnClickListener(this);

		// Type 0 loads the hot list at page "1" and the newest list. Types 1–3 load only the
		// newest list, with floor-style rows, and hide the hot section.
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

		initVideo();// 初始化视频播放

	}

	// 帖子ID、bar名、主楼标题、主楼内容、头像、发布人、，发布时间
	private String topicID, groupID, name;
	/**
	 * onCreate titles 0 as 情报, 1 as 话题, 2 as 投票 and 3 as 活动. Every loader, send() and the menu
	 * branch on this value.
	 */
	private int topicType = 0; // 0表示一般帖子，1表示情报，2表示投票，3表示活动
	/**
	 * Content loader chosen by type: 0 and 1 share getTopicContent, 2 reads the vote content and 3
	 * the activity content. Replies are not loaded here; onCreate starts that.
	 */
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
	
	/**
	 * On ACTION_DOWN, hides the keyboard when the focused view belongs to the input row and the
	 * touch lands outside it, then dispatches as usual. Other actions go to the window first and,
	 * if nothing consumes them, to onTouchEvent.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View
			View v = getCurrentFocus();
			// v is null when nothing has focus; isShouldHideInput then returns false and the
			// keyboard is left alone.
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
		// Only the emoji button, the input and the send button count as the input row. For any
		// other focused view the method returns false, so the keyboard stays.
		if (v != null && (v.getId() == R.id.smiley || v.getId() == R.id.et_sendmessage || v.getId() == R.id.publish)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = 0;
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			// The hit box spans the full stored screenWidth horizontally from x 0, and vertically only
			// the focused view's own height, so a tap beside the field on the same row keeps the
			// keyboard open.
			int right = screenWidth;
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
		// Renders body as HTML. Newlines become <br />, and a <br> goes before each "<img src" so
		// every picture starts on its own line. Images load through UrlImageGetter, custom tags go
		// through MyTagHandler, emoji codes become images, and links are made clickable.
		ll_normalBody.setVisibility(View.VISIBLE);
		String bodyData = body.replace("\n", "<br />").replace("<img src", "<br><img src");
		Spanned sp = Html.fromHtml(bodyData, new UrlImageGetter(tv_body, mContext), new MyTagHandler(mContext));
		SpannableString spannableString = new SpannableString(sp);
		spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext, spannableString);
		tv_body.setText(spannableString);
		tv_body.setMovementMethod(LinkMovementMethod.getInstance());
		// tv_rewardCount is looked up here, which is why getReward should only run after initBody.
		tv_rewardCount = (TextView) findViewById(R.id.reward_count);
		tv_rewardCount.setText(totalUser + "人共打赏" + totalMoney + "福心");
	}

	/**
	 * Shows a picture vote and decides whether it can be cast. State "0" or "2", or bFinish,
	 * switches the grid to no choice and greys the button; otherwise selection follows
	 * multi_choice.
	 */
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
		// canVote is passed negated to the adapter, and it decides whether the selection listener
		// is attached.
		boolean canVote = true;
		if (voteBody.get("multi_choice").toString().equals("0")) {
			gv_votePicList.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		} else {
			gv_votePicList.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		}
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
		// image, item_desc and item_count are parallel comma-separated strings, and the number of
		// images sets the number of options.
		String[] imageArray = voteBody.get("image").toString().split(",");
		String[] itemDescArray = voteBody.get("item_desc").toString().split(",");
		String[] itemCountArray = voteBody.get("item_count").toString().split(",");
		int total = 0;
		Map<String, Object> map;
		for (int i = 0; i < imageArray.length; i++) {
			map = new HashMap<String, Object>();
			map.put("image", imageArray[i]);
			// The image list drives the item count, so descriptions and counts may be shorter; the
			// bounds check is against itemDescArray, and a missing description is stored as the
			// integer 0.
			if (i >= itemDescArray.length) {
				map.put("item_desc", 0);
			} else {
				map.put("item_desc", itemDescArray[i]);
			}
			// An empty item_count string splits into one empty element, so every item gets 0 here
			// and total is left at 0.
			if (StringUtils.isEmpty(voteBody.get("item_count").toString())) {
				map.put("item_count", 0);
			} else {
				// Counts are looked up only while a description exists at the same index, so a
				// count beyond the description list is never read and never added to total.
				if (i >= itemDescArray.length) {
					map.put("item_count", "");
				} else {
					map.put("item_count", StringUtils.toInt(itemCountArray[i]));
					total += StringUtils.toInt(itemCountArray[i]);
				}
			}
			map.put("select", false);
			votePicList.add(map);
		}
		// 计算比例
		int pro;
		for (int i = 0; i < votePicList.size(); i++) {
			// total is the sum of parsed counts, so each pro is that item's share in whole percent,
			// rounded down; e.g. counts 3,1,1 give total 5 and pro 60,20,20. When every count is
			// zero, or item_count is empty, total stays 0 and the division yields NaN, which the int
			// cast turns into 0.
			pro = (int) Math.floor(StringUtils.toInt(votePicList.get(i).get("item_count")) * 100.0 / total);
			votePicList.get(i).put("pro", pro);
		}
		// Each call sets a new adapter, so a reload after voting rebuilds the grid from fresh
		// counts.
		topicVotePicAdapter = new TopicVotePicAdapter(TopicActivity.this, votePicList, !canVote);
		gv_votePicList.setAdapter(topicVotePicAdapter);
		if (canVote) {
			// Each reported check change is copied into the row's select key, which the picture
			// vote button reads to build its choice string. onDestroyActionMode redraws the grid.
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
					votePicList.get(position).put("select", checked);
				}
			});
		}
	}

	/**
	 * Text vote: canVote becomes true only for an open vote the user has not voted on. That choice
	 * picks the selectable item adapter; every other case shows results through TopicVoteAdapter.
	 */
	private void initVoteBody() {
		ll_voteBody.setVisibility(View.VISIBLE);
		SpannableString spStr = FaceConversionUtil.getInstace().getExpressionString(mContext, voteBody.get("vote_desc").toString());
		// The title and creation time from the vote content replace the header values given by the
		// caller.
		tv_votePicData.setText(spStr);
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(voteBody.get("title").toString());
		tv_title.setVisibility(View.VISIBLE);
		TextView tv_time = (TextView) findViewById(R.id.time);
		tv_time.setText(voteBody.get("created_on").toString());
		TextView voteTime = (TextView) findViewById(R.id.voteTime);
		voteTime.setText("结束时间：" + voteBody.get("useful_time").toString());
		boolean canVote = false;
		if (voteBody.get("multi_choice").toString().equals("0")) {
			lv_voteList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		} else {
			lv_voteList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
		// For states "0" and "2" the choice mode set from multi_choice stays in place; only
		// bFinish switches selection off.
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
		String[] itemDescArray = voteBody.get("item_desc").toString().split(",");
		String[] itemCountArray = voteBody.get("item_count").toString().split(",");
		int total = 0;
		Map<String, Object> map;
		for (int i = 0; i < itemDescArray.length; i++) {
			map = new HashMap<String, Object>();
			map.put("item_desc", itemDescArray[i]);
			// Unlike the picture vote there is no bounds check on itemCountArray, so the
			// description list must be no longer than the count list when item_count is not empty.
			if (StringUtils.isEmpty(voteBody.get("item_count").toString())) {
				map.put("item_count", 0);
			} else {
				map.put("item_count", StringUtils.toInt(itemCountArray[i]));
				total += StringUtils.toInt(itemCountArray[i]);
			}
			map.put("select", false);
			voteList.add(map);
		}
		// 计算比例
		int pro;
		for (int i = 0; i < voteList.size(); i++) {
			// Same percentage rule as the picture vote: counts 2,2 give total 4 and pro 50,50, and a
			// zero total casts NaN to 0. index is the 1-based position stored as a string.
			pro = (int) Math.floor(StringUtils.toInt(voteList.get(i).get("item_count")) * 100.0 / total);
			voteList.get(i).put("pro", pro);
			voteList.get(i).put("index", (i + 1) + "");
		}
		// The adapter depends on canVote, and only the selectable one gets the listener that
		// records select.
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

	/**
	 * Activity body: both \n and \r become <br />, so a "\r\n" pair yields two breaks; e.g.
	 * "a\r\nb" turns into "a<br /><br />b". No tag handler is passed here, unlike initBody.
	 */
	private void initActivityBody() {
		ll_activityBody.setVisibility(View.VISIBLE);
		String bodyData = body.replace("\n", "<br />").replace("\r", "<br />");
		Spanned sp = Html.fromHtml(bodyData, new UrlImageGetter(tv_activityData, mContext), null);
		SpannableString spannableString = new SpannableString(sp);
		spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext, spannableString);
		tv_activityData.setText(spannableString);
		// 发布者基本信息
		findViewById(R.id.userInfo).setVisibility(View.VISIBLE);
		// name and icon now come from the activity response's userInfo, set by the content handler
		// just before this call.
		TextView tv_name = (TextView) findViewById(R.id.data);
		tv_name.setText(name);
		ImageUtils.downloadImageToCircle(TopicActivity.this, icon, 1, (ImageView) findViewById(R.id.icon));
		// 活动时间
		TextView tv_time = (TextView) findViewById(R.id.activityTime);
		// Shown as the formatted start time, a dash, then the formatted end time.
		tv_time.setText("活动时间：" + StringUtils.stampToDate(beginTime) + "-" + StringUtils.stampToDate(endTime));
		// 活动达人
		TextView tv_level = (TextView) findViewById(R.id.level);
		tv_level.setText("Lv." + level);
		TextView tv_levelName = (TextView) findViewById(R.id.levelName);
		tv_levelName.setText(levelName);
		findViewById(R.id.activityFloorResult).setVisibility(View.VISIBLE);
		initFloorResultList();
	}
	/**
	 * A null floorResultList is replaced by an empty list. Each call sets a new adapter over the
	 * current list, which addReplyByActivity relies on to show refreshed floors.
	 */
	private void initFloorResultList() {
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
		// Shows newest replies for types 1–3. The adapter and the row click handler are created
		// once; later calls pass the current newList to refreshData. A null newList becomes an
		// empty list so the empty marker can show.
		findViewById(R.id.topicList).setVisibility(View.VISIBLE);
		if (newList == null) {
			newList = new ArrayList<Map<String, Object>>();
		}
		if (newList.size() == 0) {
			findViewById(R.id.noNewInteligence).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.noNewInteligence).setVisibility(View.GONE);
		}
		if (newFloorAdapter == null) {
			newFloorAdapter = new FloorAdapter(this, newList, 2, mNewListener);
			commentList.setAdapter(newFloorAdapter);
			// 打开子层回复
			commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Taps are ignored while doubleMark is false. A tap clears it and posts
					// message 0 to doubleHandler after 500 ms.
					if (!doubleMark) {
						return;
					}
					// parent.getAdapter() wraps the header added with addHeaderView, so tapping
					// the header returns null data, which is ignored here.
					Map<String, Object> data = (Map<String, Object>) parent.getAdapter().getItem(position);
					if (null == data) // 这种情况对于追加数据比较需要注意。
					{
						return;
					}
					doubleMark = false;
					doubleHandler.sendEmptyMessageDelayed(0, 500);
					ArrayList<Map<String, Object>> replyList = (ArrayList<Map<String, Object>>) data.get("replyList");
					// A row tap opens FloorActivity only for replies with at least two
					// sub-comments; the more button in mNewListener opens it for any row.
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
		// Fills the separate hot-reply ListView for type 0; the adapter is made once and given the
		// new list on later calls.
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
		if (hotIntelligenceReplyAdapter == null) {
			hotIntelligenceReplyAdapter = new IntelligenceReplyAdapter(this, hotList, 1, mHotListener);
			hotCommentList.setAdapter(hotIntelligenceReplyAdapter);
		} else {
			hotIntelligenceReplyAdapter.refreshData(hotList);
		}
	}

    //popwindow
    private PopupWindow pop;

    //是否需要新建弹窗
    private boolean isCreate = true;

    /**
     * Newest replies for type 0, shown through the IntelligenceReply adapter on commentList. The
     * steps match initNewFloor, but no row click handler is set.
     */
    private void initNewIntelligence() {
        findViewById(R.id.topicList).setVisibility(View.VISIBLE);
        if (newList == null) {
            newList = new ArrayList<Map<String, Object>>();
        }

        if (newList.size() == 0) {
            findViewById(R.id.noNewInteligence).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.noNewInteligence).setVisibility(View.GONE);
        }

        if (newIntelligenceReplyAdapter == null) {
            newIntelligenceReplyAdapter = new IntelligenceReplyAdapter(this, newList, 2, mNewListener);
            commentList.setAdapter(newIntelligenceReplyAdapter);
        } else {
            newIntelligenceReplyAdapter.refreshData(newList);
        }
    }

    /**
     * Every click first hides the keyboard; then the view id picks the action.
     */
    @Override
    public void onClick(View view) {
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        switch (view.getId()) {
            // The popup is built while isCreate is still true, then isCreate is set false until
            // the dismiss listener resets it. Clearing the field and the radio group here makes
            // each opening start with no amount.
            case R.id.imageView3:
                popwindow(1);
                editText.getText().clear();
                radioGroup.clearCheck();
                reward = "";
                isCreate = false;
                break;

            case R.id.reward_btn:
                Intent intent = new Intent(getApplicationContext(), RechargeActivity.class);
                startActivity(intent);
                break;

            case R.id.reward_btn_1:
                AppContext appContext = (AppContext) mContext.getApplicationContext();
                if (appContext.login((Activity) mContext)) {
                    // A radio choice always puts an amount in reward, so -1 with an empty reward
                    // means nothing was chosen. E.g. typing "5" leaves selected at -1 but reward
                    // at "5", which passes. Only the exact text "0" is refused.
                    int selected = radioGroup.getCheckedRadioButtonId();
                    if (selected == -1 && reward.equals("")) {
                        Toast.makeText(getApplicationContext(), "还没选择打赏数目呢", Toast.LENGTH_SHORT).show();
                    } else if (reward.equals("0")) {
                        Toast.makeText(getApplicationContext(), "不能为0", Toast.LENGTH_SHORT).show();
                    } else {
                        rewardPost(reward, topicID);
                        // The popup closes at once, before the request finishes; the dismiss
                        // listener also restores full window opacity.
                        pop.dismiss();
                        backgroundAlpha(this, 1f);
                    }
                }
                break;
            case R.id.voteBtn:
                // The vote is sent only when login returns true and the vote is open. For state
                // "0" or "2" the tap does nothing here.
                if (((AppContext) mContext.getApplicationContext()).login((Activity) mContext)&&!state.equals("0")&&!state.equals("2")) {
                    if (bFinish) {
                        UIHelper.ToastMessage(mContext, "已投票");
                    } else {
                        String select = "";
                        // select collects zero-based row positions; e.g. rows 0 and 2 checked give
                        // "0,2,", and the trailing comma is cut so "0,2" is sent. The index key
                        // shown in the list is one-based, but the request uses positions.
                        for (int i = 0; i < voteList.size(); i++) {
                            if (StringUtils.toBool(voteList.get(i).get("select").toString())) {
                                select += i + ",";
                            }
                        }
                        if (!StringUtils.isEmpty(select)) {
                            select = select.substring(0, select.length() - 1);
                            vote(topicID, select, groupID);
                        } else {
                            UIHelper.ToastMessage(mContext, "请选择投票项");
                        }
                    }
                }
                break;
            case R.id.votePicBtn:
                if (((AppContext) mContext.getApplicationContext()).login((Activity) mContext)) {
                    // Unlike the text vote button, this one tells the user why a closed vote
                    // cannot be cast.
                    switch (state) {
                        case "0":
                            UIHelper.ToastMessage(mContext, "未开始");
                            break;
                        case "2":
                            UIHelper.ToastMessage(mContext, "已结束");
                            break;
                        default:
                            if (bFinish) {
                                UIHelper.ToastMessage(mContext, "已投票");
                            } else {
                                String select = "";
                                for (int i = 0; i < votePicList.size(); i++) {
                                    if (StringUtils.toBool(votePicList.get(i).get("select").toString())) {
                                        select += i + ",";
                                    }
                                }
                                if (!StringUtils.isEmpty(select)) {
                                    select = select.substring(0, select.length() - 1);
                                    vote(topicID, select, groupID);
                                } else {
                                    UIHelper.ToastMessage(mContext, "请选择投票项");
                                }
                            }
                            break;
                    }
                }


                break;

            case R.id.publish:
                // send() decides what to post; the emoji panel is hidden afterwards whatever the
                // outcome.
                send();
                if (viewEmoji.getVisibility() == View.VISIBLE) {
                    viewEmoji.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * type 1 shows the reward layout and any other value the report layout. A new popup is built
     * only while isCreate is true; otherwise the existing pop is shown again. Each call dims the
     * window to half opacity and anchors the popup at the bottom of the content view.
     */
    public void popwindow(int type) {
        if (type == 1) {
            if (isCreate) {
                pop = new MyPopwindow(this, viewReward);
                tvNum.setText(User.gold + "");
            }
        } else {
            if (isCreate) {
                pop = new MyPopwindow(this, report);

            }
        }
        pop.setTouchable(true);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // A background drawable is set because on older platform versions a PopupWindow without
        // one does not close on outside touches or Back.
        pop.setBackgroundDrawable(new ColorDrawable(0));
        backgroundAlpha(this, 0.5f);
        pop.setAnimationStyle(R.style.my_popupwindow);
        pop.showAtLocation((View) findViewById(android.R.id.content),
                Gravity.BOTTOM, 0, 0);

        //添加pop窗口关闭事件
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Resetting isCreate lets the next opening build a fresh popup, and the window
                // goes back to full opacity.
                isCreate = true;
                backgroundAlpha(TopicActivity.this, 1f);
            }

        });
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        // alpha on the window's layout params fades the whole screen: 0.5 while a popup is up and
        // 1 when it closes.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    /**
     * Posts the input text with sendHead in front, choosing the endpoint by type and sendType: 0
     * posts a new reply to the post, 1 a comment under replyID. Empty typed text is refused even
     * when a head is set. Types 0–2 send a fixed location string; activities send none.
     */
    private void send() {
        AppContext appContext = (AppContext) mContext.getApplicationContext();
        if (appContext.login((Activity) mContext)) {
            String contString = sendHead + et_sendmessage.getText().toString();

            if (!StringUtils.isEmpty(et_sendmessage.getText().toString())) {
                if (topicType == 0 || topicType == 1) {
                    if (sendType == 0) {
                        // addReply receives topicID as both parentId and topicId.
                        addReply(contString, topicID, groupID, "成都市中和中学", topicID);
                    } else if (sendType == 1) {
                        addComment(contString, topicID, groupID, replyID);
                    }
                } else if (topicType == 2) {
                    if (sendType == 0) {
                        addReplyByVote(contString, topicID, "成都市中和中学", groupID);
                    } else if (sendType == 1) {
                        addCommentByVote(contString, replyID, groupID, topicID);
                    }
                } else {
                    if (sendType == 0) {
                        addReplyByActivity(contString, topicID, groupID);
                    } else if (sendType == 1) {
                        addCommentByActivity(contString, replyID, topicID, groupID);
                    }
                }
            } else {
                UIHelper.ToastMessage(mContext, "请输入回复内容");
            }


        }
    }

    /**
     * Public entry that puts the input into reply mode for replyID, as the reply action in the
     * list listeners does, and raises the keyboard on the input.
     */
    public void reply(String replyID, String name) {
        sendType = 1;
        this.replyID = replyID;
        et_sendmessage.setHint("回复 " + name + ":");
        et_sendmessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        sendHead = User.nickName + " 回复 " + name + ":";
        imm.showSoftInput(et_sendmessage, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Loads the body and the user's rights for a normal post (types 0 and 1). The Handler binds to
     * the calling thread's looper and its handleMessage touches views, so the call must come from
     * the main thread.
     */
    private void getTopicContent(final String topicID, final String groupId) {
        showLoading();

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    // body feeds initBody and the edit items; the four flags feed the menu.
                    body = map.get("content").toString();
                    showDeleteAndEdit = map.get("owner_status").toString();
                    showDelete = map.get("can_delete").toString();
                    canTop = map.get("can_top").toString();
                    topStatus = map.get("topic_top_status").toString();
                    if (map.get("collectStatus").toString().equals("1")) {
                        mFavourite = false;
                    } else {
                        mFavourite = true;
                    }
                    invalidateOptionsMenu();
                    initBody();
                } else if (msg.what == 0) {
                    // A server message containing 删除 means the post is gone. A dialog shows, and
                    // confirming or cancelling it finishes the screen.
                    if(((String) msg.obj).indexOf("删除")!=-1){
                        AlertDialog.Builder builder=new AlertDialog.Builder(TopicActivity.this);
                        builder.setMessage("此贴已被删除");
                        builder.setTitle("提示");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        AlertDialog dialog=builder.create();
                        dialog.show();
                    }else{
                        UIHelper.ToastMessage(mContext, (String) msg.obj);
                    }
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_group_exit);
                }
            }
        };
        // The request runs on a plain new Thread. Unless an unchecked exception escapes, each path
        // ends in one sendMessage.
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {


                    Map<String, Object> pustData = new HashMap<>();
                    pustData.put("topicId", topicID);
                    pustData.put("groupId", groupId);
                    pustData.put("token", HiFunNet.signID);

                    String data = HttpUtil.pustRequest("https://api.service.example/api/groups/getTopicContent", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    Map<String, Object> map = new HashMap<String, Object>();
                    // A missing result key throws JSONException, and the call ends as what -1.
                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                        map.put("content", jsonParser.getJSONObject("data").getString("content"));
                        map.put("owner_status", jsonParser.getJSONObject("data").getString("owner_status"));
                        map.put("can_delete", jsonParser.getJSONObject("data").getString("can_delete"));
                        map.put("collectStatus", jsonParser.getJSONObject("data").getString("collectStatus"));
                        map.put("can_top", jsonParser.getJSONObject("data").getString("can_top"));
                        map.put("topic_top_status", jsonParser.getJSONObject("data").getString("topic_top_status"));
                        msg.obj = map;
                    } else {
                        // This Message is sent here and the method returns, because enqueuing the
                        // same Message a second time at the end would throw.
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        } else {
                            System.out.println("------getTopicContent--Error ---------" + jsonParser.getString("errorMsg"));
                            msg.what = 0;
                            msg.obj = jsonParser.getString("errorMsg");
                        }

                    }
                } catch (JSONException ex) {
                    msg.what = -1;
                    ex.printStackTrace();
                }
                handler.sendMessage(msg);
            }

        }.start();
    }

    /**
     * Adds the post to the user's collection. Activities use a separate endpoint keyed by eventId.
     */
    private void favourite(final String topicID, final int topicType) {
        showLoading();

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    // Success sets mFavourite, so the next menu offers 已收藏 in place of 收藏.
                    mFavourite = true;
                    invalidateOptionsMenu();
                    if (mFavourite) {
                        UIHelper.ToastMessage(mContext, "已收藏");
                    } else {
                        UIHelper.ToastMessage(mContext, "取消收藏");
                    }
                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_favourite);
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    String data;
                    if (topicType == 3) {
                        Map<String, Object> pustData = new HashMap<>();
                        pustData.put("eventId", topicID);
                        pustData.put("token", HiFunNet.signID);


                        data = HttpUtil.pustRequest("https://api.service.example/api/groups/event/collectEvent", pustData);

                    } else {
                        Map<String, Object> pustData = new HashMap<>();
                        pustData.put("topicId", topicID);
                        pustData.put("token", HiFunNet.signID);
                        data = HttpUtil.pustRequest("https://api.service.example/api/groups/addTopicCollect", pustData);

                    }
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        } else {
                            System.out.println("------favourite--Error ---------" + jsonParser.getString("errorMsg"));
                            msg.what = 0;
                            msg.obj = jsonParser.getString("errorMsg");
                        }

                    }
                } catch (JSONException ex) {
                    msg.what = -1;
                    ex.printStackTrace();
                }
                handler.sendMessage(msg);
            }

        }.start();
    }

    /**
     * Sends the reward. On success it refreshes the user's info through AppContext and, for types
     * 0 and 1, redraws the body and reloads the reward totals.
     */
    private void rewardPost(final String rewardNum, final String topicID) {
        showLoading();

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    appContext.getUserInfo();
                    if (topicType == 0 || topicType == 1) {// 情报/话题：正文与打赏数
                        // initBody runs before getReward so that tv_rewardCount is assigned when
                        // the totals arrive.
                        initBody();
                        getReward(topicID);
                    }
                    UIHelper.ToastMessage(mContext, "打赏成功");
                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, "打赏失败");
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    Map<String, Object> pustData = new HashMap<>();
                    pustData.put("rewardNum", rewardNum);
                    pustData.put("topicId", topicID);
                    pustData.put("token", HiFunNet.signID);

                    String data = HttpUtil.pustRequest("https://api.service.example/api/groups/rewardTopic", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        } else {
                            System.out.println("------reward--Error ---------" + jsonParser.getString("errorMsg"));
                            msg.what = 0;
                            msg.obj = jsonParser.getString("errorMsg");
                        }

                    }
                } catch (JSONException ex) {
                    msg.what = -1;
                    ex.printStackTrace();
                }
                handler.sendMessage(msg);
            }

        }.start();
    }

	/****************Intelligence**************************/
	private EditText et_sendmessage;
	/**
	 * Deletes the post or activity. The same id goes out as both topicId and eventId, and type 3
	 * picks the event endpoint. On success AppManager.DELECT_TOPIC is set as the result before
	 * finish, so the caller receives it.
	 */
	private void delete(final String topicId, final String groupId, final int topicType) {
		showLoading();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					Intent intent = new Intent();
					setResult(AppManager.DELECT_TOPIC, intent);
					((Activity) mContext).finish();
					UIHelper.ToastMessage(mContext, "删除帖子成功");
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				}else if(msg.what == -2){
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				}else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext, R.string.error_favourite);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();

					pustData.put("groupId", groupId);
					pustData.put("topicId", topicId);
					pustData.put("eventId", topicId);
					pustData.put("token", HiFunNet.signID);
                    JSONObject jsonParser;

					String data="";
                    if(topicType==3){
                        data = HttpUtil.pustRequest(
                                "https://api.service.example/api/groups/event/deleteEvent",
                                pustData);
                    }else{
                        data = HttpUtil.pustRequest(
                                "https://api.service.example/api/groups/deleteTopic",
                                pustData);
                    }

                    jsonParser = new JSONObject(data);

					if (jsonParser.getBoolean("result")) {
						msg.what = 1;
					} else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
						System.out.println("------delete--Error ---------"
								+ jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException e) {
					msg.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/***
	 * 获取精华情报
     */
    private void getIntelligenceHot(final String groupId, final String topicId, final String page) {
        showLoading();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				hideLoading();
                if (msg.what == 1) {
                    hotList = (ArrayList<Map<String, Object>>) msg.obj;
                    initHotIntelligence();
                } else if (msg.what == 0) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				}else if(msg.what == -2){
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				}else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext, R.string.error_group_exit);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
                ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                String data;
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();

                    pustData.put("groupId", groupId);
                    pustData.put("topicId", topicId);
					pustData.put("page", page);
					pustData.put("token",  HiFunNet.signID);

                    JSONObject jsonParser;

					data = HttpUtil.pustRequest(
                            "https://api.service.example/api/groups/getHotInfoReply",
							pustData);

					jsonParser = new JSONObject(data);

					if (jsonParser.getBoolean("result")) {

                        // Authors are keyed by userId so that each reply can pick up its icon,
                        // contribution and nickname by reply_user.
                        Map<String, Map<String, Object>> userInfoList = new HashMap<String, Map<String, Object>>();
                        JSONArray userInfos = jsonParser.getJSONObject("data").getJSONArray("infoHotReplyUser");
                        for (int i = 0; i < userInfos.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("contribution", userInfos.getJSONObject(i).getString("contribution"));
                            map.put("icon", userInfos.getJSONObject(i).getString("icon"));
                            map.put("nickName", userInfos.getJSONObject(i).getString("nickName"));
                            map.put("userId", userInfos.getJSONObject(i).getString("userId"));
                            userInfoList.put(userInfos.getJSONObject(i).getString("userId"), map);
                        }

                        JSONArray replies = jsonParser.getJSONObject("data").getJSONArray("infoHotReply");
                        for (int i = 0; i < replies.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();

                            map.put("reply_id", replies.getJSONObject(i).getString("reply_id"));
                            map.put("text", replies.getJSONObject(i).getString("reply_content"));
                            map.put("time", replies.getJSONObject(i).getString("created_on"));
                            map.put("good", replies.getJSONObject(i).getString("good_count"));
							map.put("like_status", replies.getJSONObject(i).getString("like_status"));
                            /************************用户信息****************************/
                            String created_by = replies.getJSONObject(i).getString("reply_user");
                            // post is true when the reply's author equals createdID, the post's
                            // author.
                            if(createdID.equals(created_by)){
                                map.put("post", true);// true:楼主；false:非楼主
                            }else{
                                map.put("post", false);
                            }
                            map.put("created_by", created_by);


                            Map<String, Object> userInfo = userInfoList.get(created_by);
                            map.put("icon", userInfo.get("icon"));
                            map.put("contribution", userInfo.get("contribution"));
                            map.put("name", userInfo.get("nickName"));
                            map.put("userId", userInfo.get("userId"));
                            list.add(map);
                        }

                        msg.obj = list;
						msg.what = 1;
					} else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
						System.out.println("------GroupListNet--getHotInfoReply--Error ---------"
								+ jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException e) {
					msg.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
    /***
     * 获取最新情报
     */
    private void getIntelligenceNew(final String groupId, final String topicId, final String page) {
    	// Loads a page of newest replies for type 0. Page "1" replaces newList and redraws. A
    	// later page first drops rows from index (page-1)*10 onward, e.g. page 2 over 15 rows
    	// keeps 10, then hands the new rows to addNewData.
    	showLoading();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				hideLoading();
                if (msg.what == 1) {
                    ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) msg.obj;
                    if (page.equals("1")) {
                        newList = list;
                        initNewIntelligence();
						headerView.stopRefresh();
						footerView.stopLoad();
                    } else {
                        for (int i = newList.size() - 1; i >= (StringUtils.toInt(page) - 1) * 10; i--) {
                            newList.remove(i);
                        }
                        newIntelligenceReplyAdapter.addNewData(list);
						footerView.stopLoad();
                    }
                } else if (msg.what == 0) {
                    // A failed page 1 clears the list and shows the empty marker. A failed later
                    // page means no more rows, and mPage is recomputed as the count of whole pages
                    // held, e.g. 25 rows give 2.
                    if (page.equals("1")) {
                        newList = null;
                        initNewIntelligence();
                        mPage = 1;
                        UIHelper.ToastMessage(mContext, (String) msg.obj);
						headerView.stopRefresh();
						footerView.stopLoad();
                    } else {
                        mPage = (int) Math.floor(newList.size() / 10.0);
                        UIHelper.ToastMessage(mContext, getString(R.string.no_more));
						footerView.stopLoad();
                    }
                }else if(msg.what == -2){
					UIHelper.ToastMessage(mContext, (String) msg.obj);
					headerView.stopRefresh();
					footerView.stopLoad();
				}  else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_group_exit);
                    headerView.stopRefresh();
                    footerView.stopLoad();
                }
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
                ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                String data;
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();

                    pustData.put("groupId", groupId);
                    pustData.put("topicId", topicId);
					pustData.put("page", page);
					pustData.put("token", HiFunNet.signID);
                    JSONObject jsonParser;

					data = HttpUtil.pustRequest(
                            "https://api.service.example/api/groups/getRecentInfoReply",
							pustData);

					jsonParser = new JSONObject(data);

					if (jsonParser.getBoolean("result")) {

                        Map<String, Map<String, Object>> userInfoList = new HashMap<String, Map<String, Object>>();
                        JSONArray userInfos = jsonParser.getJSONObject("data").getJSONArray("infoRecentReplyUser");
                        for (int i = 0; i < userInfos.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("contribution", userInfos.getJSONObject(i).getString("contribution"));
                            map.put("icon", userInfos.getJSONObject(i).getString("icon"));
                            map.put("nickName", userInfos.getJSONObject(i).getString("nickName"));
                            map.put("userId", userInfos.getJSONObject(i).getString("userId"));
                            userInfoList.put(userInfos.getJSONObject(i).getString("userId"), map);
                        }

                        JSONArray replies = jsonParser.getJSONObject("data").getJSONArray("infoRecentReply");
                        for (int i = 0; i < replies.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();

                            map.put("reply_id", replies.getJSONObject(i).getString("reply_id"));
                            map.put("text", replies.getJSONObject(i).getString("reply_content"));
                            map.put("time", replies.getJSONObject(i).getString("created_on"));
                            map.put("good", replies.getJSONObject(i).getString("good_count"));
							map.put("like_status", replies.getJSONObject(i).getString("like_status"));
                            /************************用户信息****************************/
                            String created_by = replies.getJSONObject(i).getString("reply_user");
                            if(createdID.equals(created_by)){
                                map.put("post", true);// true:楼主；false:非楼主
                            }else{
                                map.put("post", false);
                            }
                            map.put("created_by", created_by);


                            Map<String, Object> userInfo = userInfoList.get(created_by);
                            map.put("icon", userInfo.get("icon"));
                            map.put("contribution", userInfo.get("contribution"));
                            map.put("name", userInfo.get("nickName"));
                            map.put("userId", userInfo.get("userId"));
                            list.add(map);
                        }

                        msg.obj = list;
						msg.what = 1;
					} else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
						System.out.println("------getIntelligenceNew--Error ---------"
								+ jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException e) {
					msg.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/***
	 * 添加回复
     */
	private void addReply(final String replyContent, final String parentId, final String groupId, final String location, final String topicId) {
		// Posts a new top-level reply. On success it reloads page 1 of the lists for types 0 and
		// 1, clears the input and returns it to plain comment mode.
		showLoading();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					UIHelper.ToastMessage(mContext, "回复成功");
                    if(topicType==0) {
                        mPage = 1;
                        getIntelligenceNew(groupID, topicID, mPage + "");
                        getIntelligenceHot(groupID, topicID, mPage + "");

                    }else if(topicType==1){
                        mPage = 1;
                        getReplyComm(groupID, topicID, mPage + "",2);
                    }
					et_sendmessage.setHint("评论");
					et_sendmessage.setText("");
					sendHead = "";
					sendType=0;
					et_sendmessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				}else if(msg.what == -2){
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				}else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext, R.string.error_group_exit);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
                String data;
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("replyContent", replyContent);
					pustData.put("parentId", parentId);
					pustData.put("groupId", groupId);
					pustData.put("location", location);
					pustData.put("token", HiFunNet.signID);
					pustData.put("topicId", topicId);
                    JSONObject jsonParser;

					data = HttpUtil.pustRequest(
                            "https://api.service.example/api/groups/addReply",
							pustData);
					jsonParser = new JSONObject(data);
					if (jsonParser.getBoolean("result")) {
						msg.what = 1;
					} else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
						System.out.println("------addReply--Error ---------"
								+ jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException e) {
					msg.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

    /***
     * 评论
     */
    private void addComment(final String content, final String topicId, final String groupId, final String replyId) {
        // Posts a comment under replyId. On success it reloads page 1 through getReplyComm and
        // resets the input.
        showLoading();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				hideLoading();
                if (msg.what == 1) {
                    UIHelper.ToastMessage(mContext, "评论成功");
                    mPage = 1;
                    getReplyComm(groupID, topicID, mPage + "",2);
                    et_sendmessage.setHint("评论");
                    et_sendmessage.setText("");
					sendType=0;
					sendHead = "";
					et_sendmessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
                } else if (msg.what == 0) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				}else if(msg.what == -2){
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				}else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext, R.string.error_group_exit);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
                String data;
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("content", content);
					pustData.put("topicId", topicId);
					pustData.put("groupId", groupId);
					pustData.put("token", HiFunNet.signID);
					pustData.put("replyId", replyId);
                    JSONObject jsonParser;

					data = HttpUtil.pustRequest(
                            "https://api.service.example/api/groups/addComment",
							pustData);
					jsonParser = new JSONObject(data);
					if (jsonParser.getBoolean("result")) {
						msg.what = 1;
					} else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
						System.out.println("------addComment--Error ---------"
								+ jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException e) {
					msg.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

    /**
     * True when the vote content reports can_vote "0". It is set before either vote body is built,
     * since both read it.
     */
    private boolean bFinish = false;//是否已不能投票

    /**
     * Likes a reply. On success the matching row in newList and in hotList gets good plus one and
     * like_status "1", and each list is redrawn only if it held the row. The loop leaves i equal
     * to the list size when nothing matches.
     */
    private void good(final String groupID, final String topicId, final String replyId, final String topicType) {
        showLoading();

        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                //主线程
                hideLoading();
                if (msg.what == 1) {
                    UIHelper.ToastMessage(mContext, "点赞成功");
                    int i;
                    if (newList != null) {
                        for (i = 0; i < newList.size(); i++) {
                            if (newList.get(i).get("reply_id").toString().equals(replyId)) {
                                // The count is stored back as an Integer; e.g. good "4" becomes 5.
                                int goodNum = StringUtils.toInt(newList.get(i).get("good")) + 1;
                                newList.get(i).put("good", goodNum);
                                newList.get(i).put("like_status", "1");
                                break;
                            }
                        }
                        if (i != newList.size()) {
                            // "0" redraws the type 0 adapters; any other type redraws the floor
                            // adapters.
                            if (topicType.equals("0")) {
                                newIntelligenceReplyAdapter.notifyDataSetChanged();
                            } else {
                                newFloorAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    if (hotList != null) {
                        for (i = 0; i < hotList.size(); i++) {
                            if (hotList.get(i).get("reply_id").toString().equals(replyId)) {
                                int goodNum = StringUtils.toInt(hotList.get(i).get("good")) + 1;
                                hotList.get(i).put("good", goodNum);
                                hotList.get(i).put("like_status", "1");
                                break;
                            }
                        }
                        if (i != hotList.size()) {
                            if (topicType.equals("0")) {
                                hotIntelligenceReplyAdapter.notifyDataSetChanged();
                            } else {
                                hotFloorAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_group_exit);
                }
            }
        };

        new Thread() {
            public void run() {
                Message msg = new Message();
                JSONObject jsonParser;
                String data;
                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("token", HiFunNet.signID);
                    // Activities send eventId and eventType "1" to the event like endpoint; other
                    // types send topicId and topicType.
                    if (topicType.equals("3")) {
                        pustData.put("groupId", groupID);
                        pustData.put("eventId", topicId);
                        pustData.put("eventType", "1");
                    } else {
                        pustData.put("groupId", groupID);
                        pustData.put("topicId", topicId);
                        pustData.put("topicType", topicType);
                    }
                    pustData.put("replyId", replyId);
                    if (topicType.equals("3")) {
                        data = HttpUtil.pustRequest("https://api.groups-service.example/api/groups/event/likeEvent", pustData);
                    } else {
                        data = HttpUtil.pustRequest("https://api.groups-service.example/api/groups/addLike", pustData);
                    }

                    jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                    } else if (jsonParser.has("netWorkCode")) {
                        msg.what = -2;
                        msg.obj = jsonParser.getString("errorMsg");
                        handler.sendMessage(msg);
                        return;
                    } else {
                        System.out.println("------good--Error ---------" + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException e) {
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        }.start();

    }

    /**
     * @param type    1: 热门 ； 2： 最新
     */
    private void getReplyComm(final String groupId, final String topicId, final String page, final int type) {
        // Loads normal-post replies with their sub-comments. For type 2, page "1" replaces newList
        // and redraws, and later pages trim and append as in getIntelligenceNew. A type 1 page 1
        // result is only stored in hotList; later pages are appended through hotFloorAdapter.
        showLoading();

        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                //主线程
                hideLoading();
                if (msg.what == 1) {
                    if (type == 1) {
                        @SuppressWarnings("unchecked")
                        ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) msg.obj;
                        if (page.equals("1")) {
                            hotList = list;
                            headerView.stopRefresh();
                            footerView.stopLoad();
                        } else {
                            hotFloorAdapter.addNewData(list);
                            footerView.stopLoad();
                        }

                    } else if (type == 2) {
                        @SuppressWarnings("unchecked")
                        ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) msg.obj;
                        if (page.equals("1")) {
                            newList = list;
                            initNewFloor();
                            headerView.stopRefresh();
                            footerView.stopLoad();
                        } else {
                            for (int i = newList.size() - 1; i >= (StringUtils.toInt(page) - 1) * 10; i--) {
                                newList.remove(i);
                            }
                            newFloorAdapter.addNewData(list);
                            footerView.stopLoad();
                        }

                    }

                } else if (msg.what == 0) {
                    if (page.equals("1")) {
                        mPage = 1;
                        if (type == 1) {
                            hotList = null;
                        } else {
                            newList = null;
                            initNewFloor();
                        }
                        UIHelper.ToastMessage(mContext, (String) msg.obj);
                        headerView.stopRefresh();
                        footerView.stopLoad();
                    } else {
                        mPage = (int) Math.floor(newList.size() / 10.0);
                        UIHelper.ToastMessage(mContext, getString(R.string.no_more));
                        footerView.stopLoad();
                    }

                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                    headerView.stopRefresh();
                    footerView.stopLoad();
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_group_exit);
                    headerView.stopRefresh();
                    footerView.stopLoad();
                }

            }
        };

        new Thread() {
            public void run() {
                Message msg = new Message();
                JSONObject jsonParser;
                String data;
                ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("groupId", groupId);
                    pustData.put("topicId", topicId);
                    pustData.put("token", HiFunNet.signID);
                    pustData.put("page", page);
                    if (type == 1) {
                        data = HttpUtil.pustRequest("https://api.groups-service.example/api/groups/getHotReplyComm", pustData);
                    } else {
                        data = HttpUtil.pustRequest("https://api.groups-service.example/api/groups/getRecentReplyComm", pustData);
                    }
                    jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        Map<String, Object> map = null;
                        JSONArray replies = null;
                        Map<String, Map<String, Object>> userInfoList = new HashMap<String, Map<String, Object>>();
                        // Author details come from recentReplyCommUser for both the hot and the
                        // newest lists.
                        JSONArray userInfos = jsonParser.getJSONObject("data").getJSONArray("recentReplyCommUser");
                        for (int i = 0; i < userInfos.length(); i++) {
                            map = new HashMap<String, Object>();
                            map.put("contribution", userInfos.getJSONObject(i).getString("contribution"));
                            map.put("icon", userInfos.getJSONObject(i).getString("icon"));
                            map.put("nickName", userInfos.getJSONObject(i).getString("nickName"));
                            map.put("userId", userInfos.getJSONObject(i).getString("userId"));
                            userInfoList.put(userInfos.getJSONObject(i).getString("userId"), map);
                        }
                        if (type == 1) {
                            replies = jsonParser
                                    .getJSONObject("data").getJSONArray(
                                            "hotReplyCommList");
                        } else {
                            replies = jsonParser
                                    .getJSONObject("data").getJSONArray(
                                            "recentReplyCommList");
                        }
                        for (int i = 0; i < replies.length(); i++) {
                            map = new HashMap<String, Object>();
                            map.put("reply_id", replies.getJSONObject(i).getString("p_reply_id"));
                            map.put("text", replies.getJSONObject(i).getString("p_reply_content"));
                            map.put("time", replies.getJSONObject(i).getString("p_reply_created_on"));
                            map.put("good", replies.getJSONObject(i).getString("p_reply_good"));
                            map.put("like_status", replies.getJSONObject(i).getString("like_status"));
                            map.put("location", replies.getJSONObject(i).getString("p_reply_location"));
                            map.put("floor", replies.getJSONObject(i).getString("p_floor"));
                            String created_by = replies.getJSONObject(i).getString("p_reply_user");
                            if (createdID.equals(created_by)) {
                                map.put("post", true);
                            } else {
                                map.put("post", false);
                            }
                            map.put("created_by", created_by);
                            Map<String, Object> userInfo = userInfoList.get(created_by);

                            // An author missing from the user array shows as 未知用户, with an empty
                            // icon and contribution "0".
                            if (userInfo != null) {
                                map.put("icon", userInfo.get("icon"));
                                map.put("contribution", userInfo.get("contribution"));
                                map.put("name", userInfo.get("nickName"));
                            } else {
                                Log.i("getReplyComm", "未找到用户");
                                map.put("icon", "");
                                map.put("contribution", "0");
                                map.put("name", "未知用户");
                            }

                            // Only sub-comment entries carrying p_comment_user are kept, and each
                            // records its parent's reply id. A row tap opens FloorActivity only
                            // when at least two are kept.
                            JSONArray replyCommList = replies.getJSONObject(i).getJSONArray("replyComm");
                            ArrayList<Map<String, Object>> replyList = new ArrayList<Map<String, Object>>();
                            map.put("replyList", replyList);
                            for (int j = 0; j < replyCommList.length(); j++) {
                                if (replyCommList.getJSONObject(j).has("p_comment_user")) {
                                    Map<String, Object> reply = new HashMap<String, Object>();
                                    reply.put("comment_user", replyCommList.getJSONObject(j).getString("p_comment_user"));
                                    reply.put("text", replyCommList.getJSONObject(j).getString("p_comment_content"));
                                    reply.put("comment_id", replyCommList.getJSONObject(j).getString("p_comment_id"));
                                    reply.put("reply_id", replies.getJSONObject(i).getString("p_reply_id"));
                                    replyList.add(reply);
                                }
                            }

                            list.add(map);
                        }

                        msg.obj = list;
                        msg.what = 1;
                    } else if (jsonParser.has("netWorkCode")) {
                        msg.what = -2;
                        msg.obj = jsonParser.getString("errorMsg");
                        handler.sendMessage(msg);
                        return;
                    } else {
                        System.out.println("------getReplyComm--Error ---------" + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException e) {
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Loads vote content and flags into voteBody. If voteContent holds several elements, each
     * overwrites the same keys and the last one wins.
     */
    private void getVoteTopicContent(final String groupId, final String topicId) {
        showLoading();

        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                //主线程
                hideLoading();
                if (msg.what == 1) {
                    voteBody = (Map<String, Object>) msg.obj;
                    // bFinish is set before the body builders run, because both read it.
                    if (voteBody.get("can_vote").toString().equals("0")) {
                        bFinish = true;
                    } else {
                        bFinish = false;
                    }
                    if (voteBody.get("image_vote").toString().equals("0")) {
                        initVoteBody();
                    } else {
                        initVotePicBody();
                    }

                    if (voteBody.get("collectStatus").toString().equals("1")) {
                        mFavourite = false;
                    } else {
                        mFavourite = true;
                    }
                    // The menu flags are updated after the body; can_delete is not part of this
                    // response.
                    canTop = voteBody.get("can_top").toString();
                    showDeleteAndEdit = voteBody.get("owner_status").toString();
                    topStatus = voteBody.get("topic_top_status").toString();
                    invalidateOptionsMenu();
                } else if (msg.what == 0) {
                    if (((String) msg.obj).indexOf("删除") != -1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                TopicActivity.this);
                        builder.setMessage("此贴已被删除");
                        builder.setTitle("提示");
                        builder.setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                dialog.dismiss();
                                finish();
                            }
                        });

                        builder.create().show();
                    } else {
                        UIHelper.ToastMessage(mContext, (String) msg.obj);
                    }
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_group_exit);
                }

            }
        };

        new Thread() {
            public void run() {
                Message msg = new Message();
                JSONObject jsonParser;
                String data;
                Map<String, Object> map = new HashMap<String, Object>();
                try {

                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("groupId", groupId);
                    pustData.put("topicId", topicId);
                    pustData.put("token", HiFunNet.signID);
                    data = HttpUtil.pustRequest("https://api.groups-service.example/api/groups/getVoteTopicContent", pustData);

                    jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {

                        JSONArray voteContent = jsonParser.getJSONObject("data").getJSONArray("voteContent");
                        if (voteContent != null) {
                            for (int i = 0; i < voteContent.length(); i++) {
                                map.put("info_topic_id", voteContent.getJSONObject(i).getString("topic_id"));
                                map.put("title", voteContent.getJSONObject(i).getString("title"));
                                map.put("vote_desc", voteContent.getJSONObject(i).getString("vote_desc"));
                                map.put("image_vote", voteContent.getJSONObject(i).getString("image_vote"));
                                map.put("multi_choice", voteContent.getJSONObject(i).getString("multi_choice"));
                                map.put("useful_time", voteContent.getJSONObject(i).getString("useful_time"));
                                map.put("created_on", voteContent.getJSONObject(i).getString("created_on"));
                                map.put("created_on", voteContent.getJSONObject(i).getString("created_on"));
                                map.put("image", voteContent.getJSONObject(i).getString("image"));
                                map.put("item_desc", voteContent.getJSONObject(i).getString("item_desc"));
                                // An empty item_count becomes "0,0,0", so the body builders never
                                // see it empty. E.g. a text vote with two options reads the first
                                // two zeros, and every percentage comes out 0.
                                if (StringUtils.isEmpty(voteContent.getJSONObject(i).getString("item_count"))) {
                                    map.put("item_count", "0,0,0");
                                } else {
                                    map.put("item_count", voteContent.getJSONObject(i).getString("item_count"));
                                }
                                map.put("good_count", voteContent.getJSONObject(i).getString("good_count"));
                                map.put("reply_count", voteContent.getJSONObject(i).getString("reply_count"));
                            }
                        }
                        map.put("can_vote", jsonParser.getJSONObject("data").getString("can_vote"));
                        map.put("owner_status", jsonParser.getJSONObject("data").getString("owner_status"));
                        map.put("collectStatus", jsonParser.getJSONObject("data").getString("collectStatus"));
                        map.put("can_top", jsonParser.getJSONObject("data").getString("can_top"));
                        map.put("topic_top_status", jsonParser.getJSONObject("data").getString("topic_top_status"));
                        msg.obj = map;
                        msg.what = 1;
                    } else if (jsonParser.has("netWorkCode")) {
                        msg.what = -2;
                        msg.obj = jsonParser.getString("errorMsg");
                        handler.sendMessage(msg);
                        return;
                    } else {
                        System.out.println("------getVoteTopicContent--Error ---------" + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException e) {
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    // 投票
    private void vote(final String topicId, final String chooseItem,
                      final String groupID) {
        // Sends the chosen zero-based indexes joined by commas. Success reloads the vote content,
        // which rebuilds the list and the button. A failure whose message contains 结束 sets state
        // to "2" and reloads as well.
        showLoading();
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    getVoteTopicContent(groupID, topicID);
                    UIHelper.ToastMessage(mContext, "投票成功");
                } else if (msg.what == 0) {
                    if (((String) msg.obj).indexOf("结束") != -1) {
                        state = "2";
                        getVoteTopicContent(groupID, topicID);
                    }
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext,
                            R.string.error_group_exit);
                }
            }
        };
        new Thread() {

            @Override
            public void run() {
                Message msg = new Message();

                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("chooseItem", chooseItem);
                    pustData.put("topicId", topicId);
                    pustData.put("groupId", groupID);
                    pustData.put("token", HiFunNet.signID);
                    String data = HttpUtil.pustRequest(
                            "https://api.sample-app.example/api/groups/addVoteItem", pustData);
                    JSONObject jsonParser = new JSONObject(data);

                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------vote--Error ---------"
                                + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException e) {
                    msg.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    private void addReplyByVote(final String replyContent,
                                final String parentId, final String location,
                                final String groupId) {

        // Posts a new reply to a vote. parentId is the vote's topic id, no topicId key is sent,
        // and success reloads page 1 of the newest list.
        showLoading();
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    UIHelper.ToastMessage(mContext, "回复成功");
                    mPage = 1;
                    getReplyCommByVote(groupID, topicID, mPage + "", 2);
                    et_sendmessage.setHint("评论");
                    et_sendmessage.setText("");
                    sendHead = "";
                    sendType = 0;
                    et_sendmessage
                            .setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                                    150)});

                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext,
                            R.string.error_group_exit);
                }
            }
        };
        new Thread() {

            @Override
            public void run() {
                Message msg = new Message();

                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("replyContent", replyContent);
                    pustData.put("parentId", parentId);
                    pustData.put("location", location);
                    pustData.put("groupId", groupId);
                    pustData.put("token", HiFunNet.signID);

                    String data = HttpUtil.pustRequest(
                            "https://api.sample-app.example/api/groups/addVoteReply", pustData);
                    JSONObject jsonParser = new JSONObject(data);

                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out
                                .println("------addReplyByVote--Error ---------"
                                        + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException e) {
                    msg.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    private void addCommentByVote(final String content, final String replyId,
                                  final String groupId, final String topicId) {

        // Posts a comment under a vote reply, then on success reloads page 1 and resets the input.
        showLoading();
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    UIHelper.ToastMessage(mContext, "评论成功");
                    mPage = 1;
                    getReplyCommByVote(groupID, topicID, mPage + "", 2);
                    et_sendmessage.setHint("评论");
                    et_sendmessage.setText("");
                    sendHead = "";
                    sendType = 0;
                    et_sendmessage
                            .setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                                    150)});

                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext,
                            R.string.error_group_exit);
                }
            }
        };
        new Thread() {

            @Override
            public void run() {
                Message msg = new Message();

                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("content", content);
                    pustData.put("groupId", groupId);
                    pustData.put("topicId", topicId);
                    pustData.put("token", HiFunNet.signID);
                    pustData.put("replyId", replyId);

                    String data = HttpUtil.pustRequest(
                            "https://api.sample-app.example/api/groups/addVoteComment", pustData);
                    JSONObject jsonParser = new JSONObject(data);

                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------vote--Error ---------"
                                + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException e) {
                    msg.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    // type 1 loads the hot replies, any other type the recent ones
    private void getReplyCommByVote(final String groupId,
                                    final String topicId, final String page, final int type) {
        // Loads vote replies. Rows use the vote_* fields, and every author must be present in the
        // userInfo array, since the lookup is read without a null check. Sub-comments are kept
        // when they carry vote_comment_id, and paging follows getReplyComm.
        showLoading();
        final Handler handler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    if (type == 1) {
                        ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) msg.obj;
                        if (page.equals("1")) {
                            hotList = list;
                            headerView.stopRefresh();
                            footerView.stopLoad();
                        } else {
                            hotFloorAdapter.addNewData(list);
                            footerView.stopLoad();
                        }
                    } else if (type == 2) {
                        ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) msg.obj;
                        if (page.equals("1")) {
                            newList = list;
                            initNewFloor();
                            headerView.stopRefresh();
                            footerView.stopLoad();
                        } else {
                            for (int i = newList.size() - 1; i >= (StringUtils
                                    .toInt(page) - 1) * 10; i--) {
                                newList.remove(i);
                            }
                            newFloorAdapter.addNewData(list);
                            footerView.stopLoad();
                        }
                    }
                } else if (msg.what == 0) {
                    if (page.equals("1")) {
                        if (type == 1) {
                            hotList = null;
                        } else {
                            newList = null;
                            initNewFloor();
                        }
                        mPage = 1;
                        UIHelper.ToastMessage(mContext, (String) msg.obj);
                        headerView.stopRefresh();
                        footerView.stopLoad();
                    } else {
                        mPage = (int) Math.floor(newList.size() / 10.0);
                        UIHelper.ToastMessage(mContext, getString(R.string.no_more));
                        footerView.stopLoad();
                    }
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                    headerView.stopRefresh();
                    footerView.stopLoad();
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext,
                            R.string.error_group_exit);
                    headerView.stopRefresh();
                    footerView.stopLoad();
                }
            }
        };
        new Thread() {

            @Override
            public void run() {
                Message msg = new Message();
                ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("groupId", groupId);
                    pustData.put("topicId", topicId);
                    pustData.put("token", HiFunNet.signID);
                    pustData.put("page", page);
                    String data;
                    if (type == 1) {
                        data = HttpUtil.pustRequest(
                                "https://api.sample-app.example/api/groups/getHotReplyComm", pustData);
                    } else {
                        data = HttpUtil.pustRequest(
                                "https://api.sample-app.example/api/groups/getVoteRecentReplyComm", pustData);
                    }

                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        Map<String, Map<String, Object>> userInfoList = new HashMap<String, Map<String, Object>>();
                        JSONArray userInfos = jsonParser
                                .getJSONObject("data").getJSONArray("userInfo");
                        for (int i = 0; i < userInfos.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("contribution", userInfos.getJSONObject(i)
                                    .getString("contribution"));
                            map.put("icon",
                                    userInfos.getJSONObject(i).getString("icon"));
                            map.put("nickName", userInfos.getJSONObject(i)
                                    .getString("nickName"));
                            map.put("userId",
                                    userInfos.getJSONObject(i).getString("userId"));

                            userInfoList.put(userInfos.getJSONObject(i)
                                    .getString("userId"), map);
                        }

                        JSONArray replies;
                        if (type == 1) {
                            replies = jsonParser.getJSONObject("data")
                                    .getJSONArray("hotReplyCommList");
                        } else {
                            replies = jsonParser.getJSONObject("data")
                                    .getJSONArray("recentVoteReplyComm");
                        }
                        for (int i = 0; i < replies.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("reply_id",
                                    replies.getJSONObject(i).getString(
                                            "vote_reply_id")); // 回复ID
                            map.put("text", replies.getJSONObject(i).getString(
                                    "vote_reply_content")); // 回复内容
                            map.put("time", replies.getJSONObject(i)
                                    .getString("vote_reply_created_on")); // 回复时间
                            map.put(
                                    "good",
                                    replies.getJSONObject(i).getString(
                                            "vote_reply_good")); // 点赞数目
                            map.put(
                                    "like_status",
                                    replies.getJSONObject(i).getString(
                                            "like_status"));
                            map.put(
                                    "location",
                                    replies.getJSONObject(i).getString(
                                            "vote_reply_location"));

                            map.put("floor", replies.getJSONObject(i).getString(
                                    "vote_floor")); // 楼层
                            String created_by = replies.getJSONObject(i)
                                    .getString("vote_reply_user");
                            if (createdID.equals(created_by)) {
                                map.put("post", true);
                            } else {
                                map.put("post", false);
                            }
                            map.put("created_by", created_by);

                            Map<String, Object> userInfo = userInfoList
                                    .get(created_by);

                            map.put("icon", userInfo.get("icon")); // 头像
                            map.put("contribution",
                                    userInfo.get("contribution")); // 贡献度
                            map.put("name",
                                    userInfo.get("nickName")); // 昵称

                            JSONArray replyCommList = replies.getJSONObject(i)
                                    .getJSONArray("voteReplyComm");
                            ArrayList<Map<String, Object>> replyList = new ArrayList<Map<String, Object>>();
                            map.put("replyList", replyList);
                            for (int j = 0; j < replyCommList.length(); j++) {
                                if (replyCommList.getJSONObject(j).has(
                                        "vote_comment_id")) {
                                    Map<String, Object> reply = new HashMap<String, Object>();
                                    reply.put(
                                            "comment_user",
                                            replyCommList.getJSONObject(j)
                                                    .getString(
                                                            "vote_comment_user"));
                                    reply.put(
                                            "text",
                                            replyCommList
                                                    .getJSONObject(j)
                                                    .getString(
                                                            "vote_comment_content"));
                                    reply.put(
                                            "comment_id",
                                            replyCommList.getJSONObject(j)
                                                    .getString(
                                                            "vote_comment_id"));
                                    reply.put(
                                            "reply_id",
                                            replies.getJSONObject(i).getString(
                                                    "vote_reply_id"));
                                    replyList.add(reply);
                                }
                            }

                            list.add(map);

                        }
                        msg.obj = list;
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out
                                .println("------GroupListNet--getReplyCommByVote--Error ---------"
                                        + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }

                } catch (JSONException e) {
                    msg.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    private void reportCommUser(final String groupId, final String replyId,
                                final String reason, final String reasonDetails,
                                final String topicId) {
        // Reports a reply. Success closes the report popup; a failure leaves it open with its
        // choices.
        showLoading();
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    pop.dismiss();
                    UIHelper.ToastMessage(mContext, "举报成功");
                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_report);
                }
            }
        };
        new Thread() {

            @Override
            public void run() {
                Message msg = new Message();

                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("groupId", groupId);
                    pustData.put("topicId", topicId);
                    pustData.put("replyId", replyId);
                    pustData.put("reason", reason);
                    pustData.put("reasonDetails", reasonDetails);
                    pustData.put("token", HiFunNet.signID);

                    String data = HttpUtil.pustRequest(
                            "https://api.sample-app.example/api/groups/reportCommUser", pustData);

                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------getPhoneCode--Error ---------"
                                + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException e) {
                    msg.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

	/**
	 * 举报成员
	 */
	private void reportTopicUser(final String groupId, final String topicId,
			final String reason, final String reasonDetails) {
		// Reports the whole post with the comma-joined reasons and the details. Success closes the
		// popup.
		showLoading();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					pop.dismiss();
					UIHelper.ToastMessage(mContext, "举报成功");
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -2) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext, R.string.error_report);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("groupId", groupId);
					pustData.put("topicId", topicId);
					pustData.put("reason", reason);
					pustData.put("reasonDetails", reasonDetails);
					pustData.put("token", HiFunNet.signID);
					String data = HttpUtil
							.pustRequest(
									"https://api.app.example/api/groups/reportTopicUser",
									pustData);

					JSONObject jsonParser = new JSONObject(data);
					if (jsonParser.getBoolean("result")) {
						msg.what = 1;
					} else {
						if (jsonParser.has("netWorkCode")) {
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}
						System.out
								.println("------getPhoneCode--Error ---------"
										+ jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}

				} catch (JSONException ex) {
					msg.what = -1;
					ex.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 获取普通动态内容
	 * 
	 * @param topicID
	 * @param groupId
	 */
	@SuppressWarnings("unchecked")
	private void getActivityTopicContent(final String topicID,
			final String groupId) {
		// Loads an activity: body, rights, author, start and end times, reward floors, location
		// and level. The handler stores all of them before calling initActivityBody, which reads
		// them.
		showLoading();
		final Handler handler = new Handler() {
			@SuppressWarnings("deprecation")
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					body = map.get("content").toString();
					showDeleteAndEdit = map.get("owner_status").toString();
					if (map.get("collectStatus").toString().equals("1")) {
						mFavourite = false;
					} else {
						mFavourite = true;
					}
					showDelete = map.get("can_delete").toString();
					icon = map.get("icon").toString();
					name = map.get("nickName").toString();
					beginTime = map.get("start_time").toString();
					endTime = map.get("end_time").toString();
					lootFloorData = map.get("reward_floor").toString();
					location = map.get("location").toString();
					floorResultList = (ArrayList<Map<String, Object>>) map
							.get("floorInfos");
					// createdID is set here, so newest-reply rows parsed before this response
					// arrives were compared against the earlier value.
					createdID = map.get("userId").toString();

					level = map.get("level").toString();
					levelName = map.get("levelName").toString();

					invalidateOptionsMenu();
					initActivityBody();
				} else if (msg.what == 0) {
					if (((String) msg.obj).indexOf("删除") != -1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								TopicActivity.this);
						builder.setMessage("此贴已被删除");
						builder.setTitle("提示");
						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										finish();
									}
								});
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								finish();
							}
						});
						builder.create().show();
					} else
						UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -2) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext, R.string.error_group_exit);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("eventId", topicID);
					pustData.put("groupId", groupId);
					pustData.put("token", HiFunNet.signID);
					String data = HttpUtil
							.pustRequest(
									"https://api.app.example/api/groups/event/getNormalEventContent",
									pustData);

					JSONObject jsonParser = new JSONObject(data);
					Map<String, Object> map = new HashMap<String, Object>();
					if (jsonParser.getBoolean("result")) {
						msg.what = 1;

						map.put("content", jsonParser.getJSONObject("data")
								.getString("content"));
						map.put("owner_status",
								jsonParser.getJSONObject("data").getString(
										"owner_status"));
						map.put("can_delete",
								jsonParser.getJSONObject("data").getString(
										"can_delete"));
						map.put("collectStatus",
								jsonParser.getJSONObject("data").getString(
										"collectStatus"));
						map.put("start_time", jsonParser.getJSONObject("data")
								.getString("start_time"));
						map.put("end_time", jsonParser.getJSONObject("data")
								.getString("end_time"));
						// A userLevel lacking level or levelName yields "0" for that field.
						map.put("level", jsonParser.getJSONObject("data")
								.getJSONObject("userLevel").has("level") ? jsonParser
								.getJSONObject("data")
								.getJSONObject("userLevel").getString("level")
								: "0");
						map.put("levelName", jsonParser
								.getJSONObject("data")
								.getJSONObject("userLevel")
								.has("levelName") ? jsonParser
								.getJSONObject("data")
								.getJSONObject("userLevel")
								.getString("levelName") : "0");
						map.put(
								"reward_floor",
								jsonParser.getJSONObject("data").getString(
										"reward_floor"));
						map.put("location", jsonParser.getJSONObject("data")
								.getString("location"));

						JSONObject userInfos = jsonParser.getJSONObject(
								"data").getJSONObject("userInfo");
						map.put("contribution",
								userInfos.getString("contribution"));
						map.put("icon", userInfos.getString("icon"));
						map.put("nickName", userInfos.getString("nickName"));
						map.put("userId", userInfos.getString("userId"));

						ArrayList<Map<String, Object>> floorResultList = new ArrayList<Map<String, Object>>();

						JSONArray floorInfos = jsonParser.getJSONObject(
								"data").getJSONArray("finishedRewardFloors");

						map.put("floorInfos", floorResultList);
						for (int j = 0; j < floorInfos.length(); j++) {
							Map<String, Object> reply = new HashMap<String, Object>();

							reply.put(
									"floor",
									floorInfos
											.getJSONObject(j)
											.getString(
													"floor"));
							String find = floorInfos.getJSONObject(j)
									.getString("finishStatus");

							reply.put("find", find);

							// Only floors whose finishStatus is "1" carry the winner's name and
							// icon.
							if (find.equals("1")) {
								reply.put(
										"name",
										floorInfos
												.getJSONObject(j)
												.getJSONObject(
														"rewardUserInfo")
												.getString("nickName"));

								reply.put(
										"icon",
										floorInfos
												.getJSONObject(j)
												.getJSONObject(
														"rewardUserInfo")
												.getString("icon"));
							}

							floorResultList.add(reply);
						}
						msg.obj = map;
					} else {
						if (jsonParser.has("netWorkCode")) {
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}
						System.out
								.println("------getActivityTopicContent--Error ---------"
										+ jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					msg.what = -1;
					ex.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 获取普通动态评论
	 * 
	 * @param groupId
	 * @param topicId
	 * @param page
	 */
	private void getReplyCommByActivity(final String groupId,
			final String topicId, final String page) {
		// Loads a page of activity replies, sending the page as pageNum. Rows without like_status
		// count as not liked, every row gets the same fixed location, and author details come from
		// each reply's own jsonRole object.
		showLoading();
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) msg.obj;
					if (page.equals("1")) {
						newList = list;
						initNewFloor();
						headerView.stopRefresh();
						footerView.stopLoad();

					} else {
						for (int i = newList.size() - 1; i >= (StringUtils
								.toInt(page) - 1) * 10; i--) {
							newList.remove(i);
						}
						newFloorAdapter.addNewData(list);
						footerView.stopLoad();
					}
				} else if (msg.what == 0) {
					if (page.equals("1")) {
						newList = null;
						initNewFloor();
						mPage = 1;
						UIHelper.ToastMessage(mContext, (String) msg.obj);
						headerView.stopRefresh();
						footerView.stopLoad();
					} else {
						mPage = (int) Math.floor(newList.size() / 10.0);
						UIHelper.ToastMessage(mContext, getString(
								R.string.no_more));
						footerView.stopLoad();
					}
				} else if (msg.what == -2) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
					headerView.stopRefresh();
					footerView.stopLoad();
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext, R.string.error_get_reply_comm_by_activity);
					headerView.stopRefresh();
					footerView.stopLoad();
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("eventId", topicId);
					pustData.put("groupId", groupId);
					pustData.put("pageNum", page);
					pustData.put("token", HiFunNet.signID);
					String data = HttpUtil
							.pustRequest(
									"https://api.app.example/api/groups/event/getEventReplyComm",
									pustData);

					JSONObject jsonParser = new JSONObject(data);
					if (jsonParser.getBoolean("result")) {
						JSONArray replies = jsonParser.getJSONObject("data")
								.getJSONArray("eventReplyCommList");

						for (int i = 0; i < replies.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("reply_id", replies.getJSONObject(i)
									.getString("replyId"));
							map.put("text", replies.getJSONObject(i).getString(
									"replyContent"));
							map.put("time", replies.getJSONObject(i).getString(
									"createdOn"));
							map.put(
									"good",
									replies.getJSONObject(i).getString(
											"replyGoodCount"));
							if (replies.getJSONObject(i).has("like_status"))
								map.put(
										"like_status",
										replies.getJSONObject(i).getString(
												"like_status"));
							else
								map.put("like_status", "0");
							map.put("location", "成都高新");
							map.put("floor", replies.getJSONObject(i).getString(
									"replyFloor"));
							String created_by = replies.getJSONObject(i)
									.getString("replyUser");
							map.put("created_by", created_by);
							if (createdID.equals(created_by)) {
								map.put("post", true);
							} else {
								map.put("post", false);
							}
							JSONObject userInfos = replies.getJSONObject(i)
									.getJSONObject("jsonRole");
							map.put("icon", userInfos.get("icon"));
							map.put("contribution",
									userInfos.get("contribution"));
							map.put("name", userInfos.get("nickName"));

							JSONArray replyCommList = replies.getJSONObject(i)
									.getJSONArray("jsonCommList");
							ArrayList<Map<String, Object>> replyList = new ArrayList<Map<String, Object>>();
							map.put("replyList", replyList);
							for (int j = 0; j < replyCommList.length(); j++) {
								// Sub-comments are kept only when they have a commentId.
								if (replyCommList.getJSONObject(j).has(
										"commentId")) {
									Map<String, Object> reply = new HashMap<String, Object>();

									reply.put(
											"comment_user",
											replyCommList.getJSONObject(j)
													.getString("commUser"));

									reply.put(
											"text",
											replyCommList.getJSONObject(j)
													.getString("commContent"));
									reply.put(
											"comment_id",
											replyCommList.getJSONObject(j)
													.getString("commentId"));
									reply.put(
											"reply_id",
											replies.getJSONObject(i).getString(
													"replyId"));
									replyList.add(reply);
								}

							}

							list.add(map);
						}

						msg.obj = list;
						msg.what = 1;
					} else {
						if (jsonParser.has("netWorkCode")) {
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}
						System.out
								.println("------getReplyCommByActivity--Error ---------"
										+ jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					msg.what = -1;
					ex.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 动态回复
	 * 
	 * @param replyContent
	 * @param eventId
	 * @param groupId
	 */
	@SuppressWarnings("unchecked")
	private void addReplyByActivity(final String replyContent,
			final String eventId, final String groupId) {
		// Posts a reply to an activity. On success page 1 of replies reloads, and the response's
		// finishedRewardFloors replaces floorResultList, which initFloorResultList redraws.
		showLoading();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					UIHelper.ToastMessage(mContext, "回复成功");
					mPage = 1;
					getReplyCommByActivity(groupID, topicID, mPage + "");

					Map<String, Object> map = (Map<String, Object>) msg.obj;

					floorResultList = (ArrayList<Map<String, Object>>) map
							.get("floorInfos");

					initFloorResultList();

					et_sendmessage.setHint("评论");
					et_sendmessage.setText("");
					sendHead = "";
					sendType = 0;
					et_sendmessage
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									150) });
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -2) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext, R.string.error_group_exit);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("replyContent", replyContent);
					pustData.put("eventId", eventId);
					pustData.put("groupId", groupId);
					pustData.put("token", HiFunNet.signID);
					String data = HttpUtil
							.pustRequest(
									"https://api.app.example/api/groups/event/addEventReply",
									pustData);

					JSONObject jsonParser = new JSONObject(data);
					if (jsonParser.getBoolean("result")) {
						Map<String, Object> map = new HashMap<String, Object>();

						ArrayList<Map<String, Object>> floorResultList = new ArrayList<Map<String, Object>>();

						JSONArray floorInfos = jsonParser.getJSONObject(
								"data").getJSONArray("finishedRewardFloors");

						map.put("floorInfos", floorResultList);
						for (int j = 0; j < floorInfos.length(); j++) {
							Map<String, Object> reply = new HashMap<String, Object>();

							reply.put(
									"floor",
									floorInfos
											.getJSONObject(j)
											.getString(
													"floor"));
							String find = floorInfos.getJSONObject(j)
									.getString("finishStatus");

							reply.put("find", find);

							if (find.equals("1")) {
								reply.put(
										"name",
										floorInfos
												.getJSONObject(j)
												.getJSONObject(
														"rewardUserInfo")
												.getString("nickName"));

								reply.put(
										"icon",
										floorInfos
												.getJSONObject(j)
												.getJSONObject(
														"rewardUserInfo")
												.getString("icon"));
							}

							floorResultList.add(reply);
						}

						msg.obj = map;

						msg.what = 1;
					} else {
						if (jsonParser.has("netWorkCode")) {
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}
						System.out
								.println("------addReplyByActivity--Error ---------"
										+ jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					msg.what = -1;
					ex.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

    private void addCommentByActivity(final String content, final String replyId, final String eventId, final String groupId) {
        // Posts a comment under an activity reply, then on success reloads page 1 and resets the
        // input.
        showLoading();
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    UIHelper.ToastMessage(mContext, "评论成功");
                    mPage = 1;
                    getReplyCommByActivity(groupID, topicID, "" + mPage);
                    et_sendmessage.setHint("评论");
                    et_sendmessage.setText("");
                    sendHead = "";
                    sendType = 0;
                    et_sendmessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});

                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(TopicActivity.this.mContext, R.string.error_group_exit);
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("content", content);
                    pustData.put("groupId", groupId);
                    pustData.put("token", HiFunNet.signID);
                    pustData.put("eventId", eventId);
                    pustData.put("replyId", replyId);
                    String data = HttpUtil.pustRequest("https://api.app.example/api/groups/event/addEventComm", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------addCommentByActivity--Error ---------" + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException ex) {
                    msg.what = -1;
                    ex.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on result code 1007, whatever the request code, and then expects a non-null
        // data Intent. A returned title updates the header at once, and the body is reloaded for
        // the type.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1007) {
            if (data.hasExtra("title")) {
                title = data.getStringExtra("title");
                ((TextView) findViewById(R.id.title)).setText(title);
            }
            switch (topicType) {
                case 0:
                case 1:
                    getTopicContent(topicID, groupID);
                    ll_normalBody.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    getVoteTopicContent(groupID, topicID);
                    break;
                case 3:
                    getActivityTopicContent(topicID, groupID);
                    ll_activityBody.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }


    private void initVideo() {

        // Connects the video view to its controller, sizes the area and registers this screen for
        // the video callbacks.
        mVideoLayout = findViewById(R.id.video_layout);
        mVideoView = (UniversalVideoView) findViewById(R.id.videoView);
        mMediaController = (UniversalMediaController) findViewById(R.id.media_controller);

        mVideoView.setMediaController(mMediaController);
        setVideoAreaSize();

        mVideoView.setVideoViewCallback(this);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "onCompletion ");
            }
        });

    }


    @Override
    protected void onPause() {
        // The position is captured only while playing, so pausing an already paused video keeps
        // the older value.
        super.onPause();
        Log.d(TAG, "onPause ");
        if (mVideoView != null && mVideoView.isPlaying()) {
            mSeekPosition = mVideoView.getCurrentPosition();
            Log.d(TAG, "onPause mSeekPosition=" + mSeekPosition);

            mVideoView.pause();
        }
    }


    private void setVideoAreaSize() {
        // Runs as a posted task, so the layout's width is measured by then. Height is width × 405
        // / 720, a 16:9 box; e.g. width 1080 gives 607. cachedHeight is reused when fullscreen
        // ends.
        mVideoLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = mVideoLayout.getWidth();
                cachedHeight = (int) (width * 405f / 720f);
                ViewGroup.LayoutParams videoLayoutParams = mVideoLayout.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = cachedHeight;
                mVideoLayout.setLayoutParams(videoLayoutParams);
                mVideoView.setVideoPath("http://video.app.example/video/i4k625vZTyWFLyvR9nrKzC.mp4");
                mVideoView.requestFocus();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState Position=" + mVideoView.getCurrentPosition());
        // The value saved is mSeekPosition, not the live position logged above.
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        mSeekPosition = outState.getInt(SEEK_POSITION_KEY);
        Log.d(TAG, "onRestoreInstanceState Position=" + mSeekPosition);
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        // Fullscreen makes the video area fill its parent and hides the action bar. Leaving it
        // restores the cached 16:9 height and shows the bar again.
        this.isFullscreen = isFullscreen;
        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoLayout.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = cachedHeight;
            mVideoLayout.setLayoutParams(layoutParams);
        }

        switchTitleBar(!isFullscreen);
    }

    private void switchTitleBar(boolean show) {
        // getActionbar may return null, and then nothing changes.
        if (getActionbar() == null) return;
        if (show) {
            getActionbar().show();
        } else {
            getActionbar().hide();
        }
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) { // 视频暂停
        Log.d(TAG, "onPause UniversalVideoView callback");
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) { // 视频开始/继续播放
        Log.d(TAG, "onStart UniversalVideoView callback");
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onBufferingStart UniversalVideoView callback");
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onBufferingEnd UniversalVideoView callback");
    }


    @Override
    public void onBackPressed() {
        // In fullscreen, Back only asks the video view to leave fullscreen; otherwise the screen
        // handles Back as usual.
        if (isFullscreen) {
            mVideoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Pins the post. Success sets topStatus to "1" and result code 1018 with an empty Intent,
     * which the caller sees when this screen finishes.
     */
    private void addTopTopic(final String groupId, final String topicId) {
        showLoading();
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    topStatus = "1";
                    invalidateOptionsMenu();
                    Intent intent = new Intent();
                    TopicActivity.this.setResult(1018, intent);
                    UIHelper.ToastMessage(mContext, "置顶成功");
                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(TopicActivity.this.mContext, R.string.error_group_join);
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("groupId", groupId);
                    pustData.put("topicId", topicId);
                    pustData.put("token", HiFunNet.signID);
                    String data = HttpUtil.pustRequest("https://api.app.example/api/groups/addTopTopic", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------addTopTopic--Error ---------" + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException ex) {
                    msg.what = -1;
                    ex.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();

    }

    /**
     * Unpins the post, the mirror of addTopTopic: success sets topStatus to "0" and result code
     * 1018.
     */
    private void deleteTopTopic(final String groupId, final String topicId) {
        showLoading();
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    topStatus = "0";
                    invalidateOptionsMenu();
                    Intent intent = new Intent();
                    TopicActivity.this.setResult(1018, intent);
                    UIHelper.ToastMessage(mContext, "取消置顶成功");
                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(TopicActivity.this.mContext, R.string.error_group_join);
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("groupId", groupId);
                    pustData.put("topicId", topicId);
                    pustData.put("token", HiFunNet.signID);
                    String data = HttpUtil.pustRequest("https://api.app.example/api/groups/deleteTopTopic", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------deleteTopTopic--Error ---------" + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException ex) {
                    msg.what = -1;
                    ex.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }


    private void getReward(final String topicId) {
        // Reads the reward totals without a loading indicator and without the token. When the
        // response has no data object, the result map is empty and both totals read as "null".
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Map<String, Object> data = (Map<String, Object>) msg.obj;
                    totalUser = "" + data.get("totalUser");
                    totalMoney = "" + data.get("totalMoney");
                    tv_rewardCount.setText(totalUser + "人共打赏" + totalMoney + "福心");
                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(TopicActivity.this.mContext, R.string.error_group_join);
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                Map<String, Object> result = new HashMap<String, Object>();
                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("tid", topicId);
                    String data = HttpUtil.pustRequest("https://user.app.example/cav/reward/info", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        if (jsonParser.has("data")) {
                            JSONObject rewardInfo = jsonParser.getJSONObject("data");
                            result.put("totalMoney", rewardInfo.getInt("totalMoney"));
                            result.put("totalUser", rewardInfo.getInt("totalUser"));
                        }
                        msg.obj = result;
                        msg.what = 1;
                    } else {
                        System.out.println("------deleteTopTopic--Error ---------" + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException ex) {
                    msg.what = -1;
                    ex.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }


    //载入更多
    @Override
    public void onLoad(BaseFooterView baseFooterView) {
        // mPage advances only when newList holds at least mPage full pages. E.g. mPage 2 with 20
        // rows asks for page 3; with 15 rows page 2 is asked again, and the handler trims rows
        // from index 10 before appending.
        if (newList != null && newList.size() >= mPage * 10) {
            mPage++;
        }
        if (topicType == 0) {
            getIntelligenceNew(groupID, topicID, "" + mPage);
        } else if (topicType == 1) {
            getReplyComm(groupID, topicID, "" + mPage, 2);
        } else if (topicType == 2) {
            getReplyCommByVote(groupID, topicID, "" + mPage, 2);
        } else if (topicType == 3) {
            getReplyCommByActivity(groupID, topicID, "" + mPage);
        }
    }

    //刷新
    @Override
    public void onRefresh(BaseHeaderView baseHeaderView) {
        // Refresh restarts paging at page 1, reloads the reply lists for the type, and then
        // reloads the content, so the body and the menu flags are fetched again too.
        mPage = 1;
        if (topicType == 0) {
            getIntelligenceNew(groupID, topicID, "" + mPage);
            getIntelligenceHot(groupID, topicID, "" + mPage);
        } else if (topicType == 1) {
            getReplyComm(groupID, topicID, "" + mPage, 2);
        } else if (topicType == 2) {
            getReplyCommByVote(groupID, topicID, "" + mPage, 2);
        } else if (topicType == 3) {
            getReplyCommByActivity(groupID, topicID, "" + mPage);
        }

        switch (topicType) {
            case 0:
            case 1:
                getTopicContent(topicID, groupID);
                break;
            case 2:
                getVoteTopicContent(groupID, topicID);
                break;
            case 3:
                getActivityTopicContent(topicID, groupID);
                break;
        }
    }
}
