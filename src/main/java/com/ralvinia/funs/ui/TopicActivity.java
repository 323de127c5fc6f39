package com.ralvinia.funs.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.FloorAdapter;
import com.ralvinia.funs.adapter.IntelligenceReplyAdapter;
import com.ralvinia.funs.adapter.TextVoteItemAdapter;
import com.ralvinia.funs.adapter.TopicVoteAdapter;
import com.ralvinia.funs.adapter.TopicVotePicAdapter;
import com.ralvinia.funs.app.AppContext;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.db.User;
import com.ralvinia.funs.listenner.MyListViewClickListener;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.view.MyMenu;
import com.ralvinia.funs.view.mmenu.FlipShareView;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseFooterView;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseHeaderView;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Topic screen. Handles the click actions on hot and new replies, such as
 * replying, liking, commenting, opening a floor and reporting.
 */
public class TopicActivity extends IdeaCodeActivity implements View.OnClickListener,
		UniversalVideoView.VideoViewCallback,
        BaseHeaderView.OnRefreshListener, BaseFooterView.OnLoadListener{



	private String icon;// 头像地址
	private String time;// 发帖时间
	private String title;// 标题
	private String body;// 正文
	private String location = "";// 位置
	private String createdID = "";// 作者id
	private String level = "";// 等级
	private String levelName = "";// 等级名称
	private String reward = "";// 打赏
	private String totalMoney = "";// 打赏总额
	private String totalUser = "";// 打赏总人数
	private String state = "0";

	private String topicID;
	private String groupID;

	private String showDelectAndEdit = "0";// 权限
	private String showDelect = "0";// 权限

	private String replyID;
	private int toupiao = 0;//是否投票
	private String canTop = "0"; //是否能置顶
	private String topStatus="0";//置顶的状态
	private String beginTime;//投票开始时间
	private String endTime;//投票结束时间

	private boolean isFullscreen;

	private AppContext appContext;//上下文
	private TopicVoteAdapter topicVoteAdapter;//投票适配器
	private TextVoteItemAdapter textVoteItemAdapter; //投票选项适配器
	private ListView lv_voteList; //投票选项集合
	private ArrayList<Map<String, Object>> voteList;//投票选项数据


	private TopicVotePicAdapter topicVotePicAdapter;
	private ListView lv_activityFloorResultList;//活动的结果
	private ArrayList<Map<String, Object>> floorResultList;// 投票后的观众数据
    private String lootFloorData;
    private String name;

    private Map<String,Object> voteBody;//投票选项
	private ArrayList<Map<String, Object>> votePicList;
	private GridView gv_votePicList;
	private View viewEmoji;// 表情
	private View viewReward;// 打赏
	private View header;

	private MyMenu myMenu;
	private FlipShareView share;

	private TextView tvNum;
	private EditText editText;
	private EditText et_sendmessage;// 输入框
	private InputMethodManager imm;// 输入法管理对象
	private boolean mFavourite = false;// 赞
	private Button btn;
	private Button btn_1;
	private ImageView iv_dashang;
	private TextView tv_rewardCount;
	private TextView tv_publish;
    private TextView tv_activityData;//活动时间
    private TextView tv_votePicData;//投票时间
    private TextView tv_voteData;
    private TextView tv_body,tv_votePicBtn,tv_voteBtn;
	private LinearLayout ll_normalBody,ll_votePicBody,ll_voteBody,ll_activityBody;
	private PopupWindow pop;

	// 举报
	private View report;
	private Button reportBtn;
	private EditText repotrEt;
	private RadioGroup radioGroup;
	private CheckBox checkBox1;
	private CheckBox checkBox2;
	private CheckBox checkBox3;
	private CheckBox checkBox4;
	private CheckBox checkBox5;
	private CheckBox checkBox6;
	private int reportType = 0;

	//未收起状态下view的高度
	private int cachedHeight;

	/**
	 * The comment page number starts at 1.
	 */
	private int mPage = 1;// 评论翻页相关
	private FloorAdapter newFloorAdapter = null;// 最新楼层adapter

    /**
	 * 楼层adapter
	 */
	private FloorAdapter hotFloorAdapter;
	private ArrayList<Map<String, Object>> hotList;// 热门数据
	private ArrayList<Map<String, Object>> newList;// 最新数据

	private IntelligenceReplyAdapter hotIntelligenceReplyAdapter = null;// 热门楼层adapter
	private IntelligenceReplyAdapter newIntelligenceReplyAdapter = null;// 最新楼层adapter

	/**
	 * Flag for switching between the newest and hot lists. It starts at 1.
	 */
	private int choiceMode = 1;// 切换最新热门的标识
	private int topicType = 0;// 话题类型

	private ListView commentList;// 评论列表
	private boolean bFinish = false;
	/**
	 * Read when sending, to choose between replying to replyID and posting a comment. Both list
	 * listeners set it.
	 */
	private int sendType = 0;// 1回复 0评论
	/**
	 * The reply prefix shown before the input box. Its format depends on which action set it.
	 */
	private String sendHead = "";// 点击回复后输入框前面的提示

	private final static String TAG = "TopicActivity";
	private boolean isCreate = true;

	private int Width; 
	/**
	 * Handles taps on rows of the hot list, with position indexing hotList. Every
	 * get(...).toString() throws NullPointerException if the row map lacks that key.
	 */
	private MyListViewClickListener mHotListener = new MyListViewClickListener() {

		@Override
		public void myOnClick(int position, View v) {
			switch (v.getId()) {
			case R.id.praise:
				// Only a like_status of "0" can start a like. Any other value ends the tap with no
				// call and no message in this listener.
				if (hotList.get(position).get("like_status").toString().equals("0")) {// 0否
																							// 1是

					AppContext appContext = (AppContext) mContext.getApplicationContext();
					if(appContext.login((Activity) mContext)) {
						replyID = hotList.get(position).get("reply_id")
								.toString();
						// replyID is a shared field, so the reply being liked is whichever row was
						// tapped last. good() is sent the same group, topic and type as the
						// screen.
						good(groupID, topicID, replyID, topicType + "");
						break;
					}
					// Reached only when the status is "0" and login() returns false, because the
					// success path breaks out first.
					UIHelper.ToastMessage(mContext, "无法重复点赞");
				}

				break;
			case R.id.commentBtn:// 备用点评
				imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);// 显示软键盘
				String name = hotList.get(position).get("name").toString();
				et_sendmessage.setHint("回复 " + name + ":");
				sendHead = "回复 " + name + ":";
				// sendType 0 marks a comment, and comments allow up to 150 characters.
				sendType = 0;
				et_sendmessage
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								150) });

				break;
			case R.id.reply:// 输入回复内容
				imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);// 显示软键盘

				// sendType 1 marks a reply, and replies are capped at 50 characters. The reply
				// then targets the replyID stored on the next line.
				sendType = 1;
				replyID = hotList.get(position).get("reply_id").toString();
				String name2 = hotList.get(position).get("name").toString();
				et_sendmessage.setHint("回复 " + name2 + ":");
				// Unlike the comment case, this prefix includes the current user's nickname, as in
				// "nick 回复 name:".
				sendHead = User.nickName + " 回复 " + name2 + ":";
				et_sendmessage
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								50) });
				break;
			case R.id.reportBtn:// 举报回复
				AppContext appContext = (AppContext) mContext.getApplicationContext();
				if(appContext.login((Activity) mContext)) {
					replyID = hotList.get(position).get("reply_id").toString();
					// reportType 2 marks a report against a hot reply.
					reportType = 2;
					// The report form is shared by every report. Its reasons, boxes and text are
					// reset here so an earlier report's choices don't carry into this one. This
					// must happen before popwindow(2) shows it.
					reportList.clear();
					checkBox1.setChecked(false);
					checkBox2.setChecked(false);
					checkBox3.setChecked(false);
					checkBox4.setChecked(false);
					checkBox5.setChecked(false);
					checkBox6.setChecked(false);
					repotrEt.getText().clear();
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
     * then all field initializers have run, so the order is harmless.
     */
    private List<String> reportList=new ArrayList<String>();

	/**
	 * Same actions as mHotListener, but positions index newList. This listener also opens the
	 * floor screen and shows a toast when the reply is already liked.
	 */
	private MyListViewClickListener mNewListener = new MyListViewClickListener() {

		@Override
		public void myOnClick(int position, View v) {
			switch (v.getId()) {
			case R.id.praise:
				if (newList.get(position).get("like_status").toString().equals("0")) {// 0否
                    // 1是

					AppContext appContext = (AppContext) mContext.getApplicationContext();
					if(appContext.login((Activity) mContext)) {
						replyID = newList.get(position).get("reply_id").toString();
						good(groupID, topicID, replyID, topicType + "");
					}
				} else {
					// Any like_status other than "0" counts as already liked.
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
			case R.id.more:
				// Copies the row into extras for FloorActivity. Each key must exist in the row.
				// "post" must hold a Boolean, or the cast throws ClassCastException.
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
				// topicType is passed as a string, for example 2 becomes "2".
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
					// reportType 3 marks a report against a newest reply.
					reportType = 3;
					reportList.clear();
					checkBox1.setChecked(false);
					checkBox2.setChecked(false);
					checkBox3.setChecked(false);
					checkBox4.setChecked(false);
					checkBox5.setChecked(false);
					checkBox6.setChecked(false);
					repotrEt.getText().clear();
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
	 * Bundle key for saving the video playback position held in mSeekPosition.
	 */
	private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
	private static final String VIDEO_URL="http://media.example/video/sample.mp4";
	private int mSeekPosition;
	BaseHeaderView headerView;
	BaseFooterView footerView;


}
