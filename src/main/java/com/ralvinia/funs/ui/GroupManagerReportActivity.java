/*
 * Shows a group's reported replies and topics to a manager and lets the manager act on each
 * report. Loading starts in init and on pull-to-refresh, both calling getReportedReply. It posts
 * the group id and token on a background thread, flattens the JSON reply into one map per report
 * joined with the reporter's and the author's profile, and passes the list to a main-thread
 * Handler that binds it. Tapping a row's action opens a dialog: option 0 shields the content
 * through shieldReplyContent, and option 1 opens a popup of ban durations whose clicks call
 * shieldGroupMember. Both actions reload the list on success, and the tapped row index is kept in
 * pos between these steps.
 */
package com.ralvinia.funs.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.GroupManagerReportAdapter;
import com.ralvinia.funs.app.AppContext;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.listenner.MyListViewClickListener;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.view.MyPopwindow;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseHeaderView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群助手—举报管理
 *
 */
public class GroupManagerReportActivity extends  IdeaCodeActivity implements View.OnClickListener,BaseHeaderView.OnRefreshListener{
	/**
	 * Pull-to-refresh header; every result branch of the load handler calls stopRefresh on it, so
	 * the spinner ends whether the load succeeded or failed.
	 */
	BaseHeaderView headerView;
	/**
	 * Ban-duration popup, built anew on each popwin call and dismissed by onClick after a duration
	 * is picked.
	 */
	private PopupWindow pop;
	/**
	 * Popup content view inflated once in onCreate; its five duration labels keep this activity as
	 * their click listener across popups.
	 */
	private View timepop;
	private TextView time1;
	private TextView time2;
	private TextView time3;
	private TextView time4;
	private TextView time5;
	/**
	 * Group id read from the launching Intent; sent with every request and used to reload the list
	 * after an action.
	 */
	private String groupID;
	private ListView reportList;
	/**
	 * Index of the row whose action was tapped. The dialog click sets it, and the positive button
	 * and onClick read it later, so it must still point at the same entry of reportData.
	 */
	private int pos;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_refresh_list);
		setCustomActionBar(false, false, false, false);
		setTitle("举报管理");
		reportList=(ListView) findViewById(R.id.list);
		headerView = (BaseHeaderView) findViewById(R.id.header);
		headerView.setOnRefreshListener(this);

		// getExtras() is dereferenced directly, so the activity must be started with an extras
		// bundle carrying "groupID".
		groupID=getIntent().getExtras().getString("groupID");
		// Inflated with a null parent because it is shown later inside a PopupWindow rather than
		// attached to this layout.
		timepop = this.getLayoutInflater().inflate(
				R.layout.group_time_pop, null);
		time1=(TextView) timepop.findViewById(R.id.group_time_tv1);
		time1.setOnClickListener(this);
		time2=(TextView) timepop.findViewById(R.id.group_time_tv2);
		time2.setOnClickListener(this);
		time3=(TextView) timepop.findViewById(R.id.group_time_tv3);
		time3.setOnClickListener(this);
		time4=(TextView) timepop.findViewById(R.id.group_time_tv4);
		time4.setOnClickListener(this);
		time5=(TextView) timepop.findViewById(R.id.group_time_tv5);
		time5.setOnClickListener(this);

	}

	@Override
	public void init() {
		Calendar mycalendar=Calendar.getInstance(Locale.CHINA);
		Date mydate=new Date();
		mycalendar.setTime(mydate);
		// First load of the report list; the same call serves pull-to-refresh and the reload after
		// a successful action.
		getReportedReply(groupID);
	}
	@Override
	public void refresh(Object... param) {
		
	}
	/**
	 * Rows built by getReportedReply, one map per report. Each holds the report fields,
	 * reportUser_* keys for the reporter, and created_by, name, icon, contribution and sex for the
	 * reported content's author.
	 */
	private  ArrayList<Map<String, Object>> reportData;
    private MyListViewClickListener mListener = new MyListViewClickListener() {
		@Override
		public void myOnClick(int position, View v) {
			AppContext appContext = (AppContext) mContext.getApplicationContext();
			// Actions proceed only when appContext.login returns true for this activity.
			if(appContext.login((Activity) mContext)){
				pos=position;
				AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
				builder.setTitle("请选择惩罚举措");
				String[] reportArray=getResources().getStringArray(R.array.report);
				// Reset to 0 each time, so the dialog opens with the first punishment checked and
				// a plain confirm shields the content.
				shieldID=0;
				// The single-choice listener only records the pick; nothing runs until the
				// positive button branches on shieldID. Indexes other than 0 and 1 leave shieldID
				// unchanged.
				builder.setSingleChoiceItems(reportArray,shieldID,new DialogInterface.OnClickListener() {
					   @Override
					   public void onClick(DialogInterface dialog, int which) {
					    switch(which){
					       case 0:
					    	   shieldID=0;
					        break;
					       case 1:
					    	   shieldID=1;
					        break;
					    }
					  }
				});
				builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					   @Override
					   public void onClick(DialogInterface dialog, int which) {
						   switch(shieldID){
						       case 0:
							       // reply_id is an empty string when the report targets a topic,
							       // and shieldReplyContent turns that into isTopic=1.
							       shieldReplyContent(reportData.get(pos).get("report_id").toString(), reportData.get(pos).get("reply_id").toString(), reportData.get(pos).get("type").toString(), reportData.get(pos).get("topic_id").toString(), groupID);
								   break;
						       case 1:
							       // Banning needs a duration first, so the popup opens here and
							       // the request is sent from onClick once a duration label is
							       // tapped.
							       popwin();
							       break;
						    }
					   }
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();
			}
		};
	};
	private void initListView() {
		// An empty or missing list still gets a new adapter below, so old rows are replaced even
		// when the toast says there is nothing more.
		if(reportData==null||reportData.size()==0){
			UIHelper.ToastMessage(mContext, getString(R.string.no_more));
		}
		GroupManagerReportAdapter groupManagerReportAdapter =new GroupManagerReportAdapter(GroupManagerReportActivity.this,reportData,mListener);
		reportList.setAdapter(groupManagerReportAdapter);


	}
	//弹出框
	public void popwin() {

		pop = new MyPopwindow(this, timepop);
		pop.setTouchable(true);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// A transparent background is set alongside setOutsideTouchable so that taps outside the
		// popup can dismiss it.
		ColorDrawable dw = new ColorDrawable(0);
		// 设置SelectPicPopupWindow弹出窗体的背景
		pop.setBackgroundDrawable(dw);
		// Dims the activity window to half opacity while the popup is up.
		backgroundAlpha(this,0.5f);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		pop.setAnimationStyle(R.style.my_popupwindow);

		// Anchored to the activity's content root and pinned to the bottom edge with zero offset.
		pop.showAtLocation((View) findViewById(android.R.id.content),
				Gravity.BOTTOM, 0, 0);

	}
	public void backgroundAlpha(Activity context, float bgAlpha)
	{
		// The alpha goes into the window's layout params, and setAttributes below must run for the
		// changed params to take effect.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}

	/**
	 * 获取群成员举报数据
	 */
	private void getReportedReply(final String groupID) {
		showLoading();
		// Created on the calling UI thread, so handleMessage runs on the main looper and can touch
		// views. The what codes are: 1 data ready, 0 server error text, -2 server error flagged
		// with netWorkCode, and -1 unparsable JSON.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					// The cast relies on the worker putting an ArrayList under "reportList"
					// whenever what is 1, including the empty case.
					reportData=(ArrayList<Map<String, Object>>)map.get("reportList");
					initListView();
					headerView.stopRefresh();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
					headerView.stopRefresh();
				} else if (msg.what == -2) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
					headerView.stopRefresh();
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext, R.string.error_group_exit);
					headerView.stopRefresh();
				}
			}
		};
		// Network and parsing stay off the main thread; results come back only through handler, so
		// the worker touches no views.
		new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, Object> result = new HashMap<String, Object>();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("groupId", groupID);
					// Auth token from HiFunNet.signID; each request in this class sends it the
					// same way.
					pustData.put("token", HiFunNet.signID);
					String data = HttpUtil.pustRequest("https://api.groupservice.example/api/groups/getReportedReply", pustData);
					
					JSONObject jsonParser = new JSONObject(data);
					if (jsonParser.getBoolean("result")) {
						
							// "data" comes back as an empty array when there are no reports
							if (!jsonParser.get("data").getClass().toString().equals("class org.json.JSONArray")) {

								// Profiles of reported authors keyed by userId, so each report can
								// find its author by reply_user in one map access; a duplicate
								// userId keeps the last entry.
								Map<String, Map<String, Object>> userInfoList = new HashMap<String, Map<String, Object>>();
								JSONArray userInfos = jsonParser.getJSONObject("data").getJSONArray("userInfoList");
								for (int i = 0; i < userInfos.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("contribution", userInfos.getJSONObject(i).getString("contribution"));
									map.put("icon", userInfos.getJSONObject(i).getString("icon"));
									map.put("nickName", userInfos.getJSONObject(i).getString("nickName"));
									map.put("userId", userInfos.getJSONObject(i).getString("userId"));
									if(userInfos.getJSONObject(i).has("sex")){
										map.put("sex", userInfos.getJSONObject(i).getString("sex"));
									}else{
										// A missing sex defaults to "1"; users absent from the
										// list get "" instead (see the joins below).
										map.put("sex","1");
									}
									userInfoList.put(userInfos.getJSONObject(i).getString("userId"), map);
								}

								// Same shape as userInfoList, but for the people who filed
								// reports, looked up by report_user.
								Map<String, Map<String, Object>> reportUserInfoList = new HashMap<String, Map<String, Object>>();
								JSONArray reportUserInfos = jsonParser.getJSONObject("data").getJSONArray("reportUserInfo");
								for (int i = 0; i < reportUserInfos.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("contribution", reportUserInfos.getJSONObject(i).getString("contribution"));
									map.put("icon", reportUserInfos.getJSONObject(i).getString("icon"));
									map.put("nickName", reportUserInfos.getJSONObject(i).getString("nickName"));
									map.put("userId", reportUserInfos.getJSONObject(i).getString("userId"));
									if(reportUserInfos.getJSONObject(i).has("sex")){
										map.put("sex", reportUserInfos.getJSONObject(i).getString("sex"));
									}else{
										map.put("sex","1");
									}
									reportUserInfoList.put(reportUserInfos.getJSONObject(i).getString("userId"), map);
								}

								JSONArray reportedReplies = jsonParser.getJSONObject("data").getJSONArray("reportedReply");

								ArrayList<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();

								for (int i = 0; i < reportedReplies.length(); i++) {

									Map<String, Object> map = new HashMap<String, Object>();

									map.put("report_id", reportedReplies.getJSONObject(i).getString("report_id"));

									map.put("type", reportedReplies.getJSONObject(i).getString("type"));

									map.put("title", reportedReplies.getJSONObject(i).getString("title"));

									map.put("reason", reportedReplies.getJSONObject(i).getString("reason"));

									map.put("reason_details", reportedReplies.getJSONObject(i).getString("reason_details"));

									map.put("topic_id", reportedReplies.getJSONObject(i).getString("topic_id"));
									map.put("created_on", reportedReplies.getJSONObject(i).getString("created_on"));
									map.put("reply_content", reportedReplies.getJSONObject(i).getString("reply_content"));
									map.put("reply_flag", reportedReplies.getJSONObject(i).getString("reply_flag"));
									// Topic reports carry no reply_id; storing "" keeps the key
									// present so the dialog's toString() calls find a value.
									if(reportedReplies.getJSONObject(i).has("reply_id")){
										map.put("reply_id", reportedReplies.getJSONObject(i).getString("reply_id"));

									}else{
										map.put("reply_id","");
									}

									String report_user = reportedReplies.getJSONObject(i).getString("report_user");

									map.put("report_user", report_user);
									// Example: report_user "42" with no entry in reportUserInfo
									// gets a blank icon, contribution and sex plus the
									// unknown-user name, so the row still renders.
									Map<String, Object> reportUserInfo = reportUserInfoList.get(report_user);
									if(reportUserInfo!=null){
										map.put("reportUser_icon", reportUserInfo.get("icon"));
										map.put("reportUser_contribution", reportUserInfo.get("contribution"));
										map.put("reportUser_name", reportUserInfo.get("nickName"));
										map.put("reportUser_sex", reportUserInfo.get("sex"));
									}else{
										map.put("reportUser_icon", "");
										map.put("reportUser_contribution", "");
										map.put("reportUser_name", getString(R.string.unKnown_user));
										map.put("reportUser_sex","");
									}


									// Author join by reply_user. When a profile is found,
									// created_by is its userId; otherwise it is the raw
									// reply_user, so created_by is set in both cases for the ban
									// request.
									Map<String, Object> userInfo = userInfoList.get(reportedReplies.getJSONObject(i).getString("reply_user"));
									if(userInfo!=null){
										map.put("created_by", userInfo.get("userId"));
										map.put("icon", userInfo.get("icon"));
										map.put("contribution", userInfo.get("contribution"));
										map.put("name", userInfo.get("nickName"));
										map.put("sex", userInfo.get("sex"));
									}else{
										map.put("created_by",reportedReplies.getJSONObject(i).getString("reply_user"));
										map.put("icon", "");
										map.put("contribution", "");
										map.put("name", getString(R.string.unKnown_user));
										map.put("sex","");
									}

									reports.add(map);
								}
								
								result.put("reportList", reports);
								
								msg.obj = result;
								msg.what = 1;
							} else {
								// An empty "data" array becomes an empty list with what=1, so the
								// handler's success branch shows the no-more toast instead of an
								// error.
								ArrayList<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
								result.put("reportList", reports);
								
								msg.obj = result;
								msg.what = 1;
							}
					} else {
						// Failures flagged with netWorkCode send at once and return, so the shared
						// sendMessage at the end is not reached a second time.
						if (jsonParser.has("netWorkCode")) {
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}
						System.out.println("------getReportedReply--Error ---------" + jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException e) {
					// A JSON parse or missing-key failure in the response becomes code -1. msg.obj
					// stays null here, which is why the handler uses a string resource for this
					// case.
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Punishment chosen in the dialog: 0 shields the content and 1 opens the ban popup. The
	 * positive button reads it after the single-choice listener updates it.
	 */
	private  int shieldID=1;
	/**
	 * 屏蔽举报内容接口
	 */
	private void shieldReplyContent(final String reportId, final String replyId,final String topicType,final String topicId,final String groupId) {
		// Hides the reported reply or topic. On success the handler toasts and reloads the list
		// through getReportedReply, and it uses the same what codes as the load.
		showLoading();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// hideLoading runs before any branch, so the spinner from showLoading clears on
				// every outcome.
				hideLoading();
				if (msg.what == 1) {
					UIHelper.ToastMessage(mContext, "屏蔽成功");
					getReportedReply(groupID);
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
					pustData.put("reportId", reportId);
					pustData.put("replyId", replyId);
					pustData.put("topicType", topicType);
					// isTopic is derived from replyId: "" (a topic report) gives "1", and any
					// reply id gives "0".
					if(StringUtils.isEmpty(replyId)){
						pustData.put("isTopic", "1");
					}else{
						pustData.put("isTopic", "0");
					}
					pustData.put("topicId", topicId);
					pustData.put("groupId", groupId);
					pustData.put("token", HiFunNet.signID);
					String data = HttpUtil.pustRequest("https://api.groupservice.example/api/groups/shieldReplyContent", pustData);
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
						System.out.println("------shieldReplyContent--Error ---------" + jsonParser.getString("errorMsg"));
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
	 * 禁言群成员接口
	 */
	private void shieldGroupMember(final String reportId, final String groupId,final String userId,final String shieldTime) {
		// Bans the reported author for shieldTime hours, posting the report id, group, user and
		// duration. It shares the message codes and the reload on success with shieldReplyContent.
		showLoading();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					UIHelper.ToastMessage(mContext, "禁言成功");
					getReportedReply(groupID);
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
					pustData.put("reportId", reportId);
					pustData.put("groupId", groupId);
					pustData.put("userId", userId);
					pustData.put("shieldTime", shieldTime);
					pustData.put("token", HiFunNet.signID);
					String data = HttpUtil.pustRequest("https://api.groupservice.example/api/groups/shieldGroupMember", pustData);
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
						System.out.println("------shieldGroupMember--Error ---------" + jsonParser.getString("errorMsg"));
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
	 * Only the five duration labels in the popup use this listener. Each one sends a ban for the
	 * author in created_by of the row at pos and then closes the popup.
	 */
	@Override
	public void onClick(View v) {
		// shield time in hours
		switch(v.getId()) {
		case R.id.group_time_tv1 :
			shieldGroupMember(reportData.get(pos).get("report_id").toString(), groupID, (String) reportData.get(pos).get("created_by"), "1");
			pop.dismiss();
			break;
		case R.id.group_time_tv2 :
			// 24 hours is one day.
			shieldGroupMember(reportData.get(pos).get("report_id").toString(), groupID, (String) reportData.get(pos).get("created_by"),"24");
			pop.dismiss();
			break;
		case R.id.group_time_tv3 :
			// 72 hours is three days.
			shieldGroupMember(reportData.get(pos).get("report_id").toString(), groupID, (String) reportData.get(pos).get("created_by"),"72");
			pop.dismiss();
			break;
		case R.id.group_time_tv4 :
			// 168 hours is seven days.
			shieldGroupMember(reportData.get(pos).get("report_id").toString(), groupID, (String) reportData.get(pos).get("created_by"),"168");
			pop.dismiss();
			break;
		case R.id.group_time_tv5 :
			// 87600 hours is 3650 days, the longest of the five options.
			shieldGroupMember(reportData.get(pos).get("report_id").toString(), groupID, (String) reportData.get(pos).get("created_by"),"87600");
			pop.dismiss();
			break;


		}
	}

	/**
	 * Pull-to-refresh reload; the load handler calls stopRefresh, not this method.
	 */
	@Override
	public void onRefresh(BaseHeaderView baseHeaderView) {
		getReportedReply(groupID);
	}
}
