/*
 * Lists a group's blocked members in a pull-to-refresh list and lets a manager restore one by
 * tapping a row. getInvalidMember runs on init and on each pull, fetching blocked entries and user
 * profiles on a worker thread, joining them into row maps and handing them to a Handler that
 * rebuilds the adapter. A row tap checks login and calls changeMemberBlockStatus, whose handler
 * removes the row from blackData and notifies the adapter. blackData is the shared state: assigned
 * by the fetch, read by the click listener by position, and pruned after a status change.
 */
package com.ralvinia.funs.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.GroupManagerBlackAdapter;
import com.ralvinia.funs.app.AppContext;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.listenner.MyListViewClickListener;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.logic.TaskType;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseHeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupManagerBlackActivity extends IdeaCodeActivity implements View.OnClickListener, BaseHeaderView.OnRefreshListener{

	private ListView blackList;
	private String groupID;
	/**
	 * Each row map carries group_id, member_id, blocked, shield_time, created_by, icon,
	 * contribution and name; mListener reads member_id by list position, so positions must match
	 * what the adapter shows.
	 */
	private ArrayList<Map<String, Object>> blackData;
	private GroupManagerBlackAdapter groupManagerBlackAdapter;
	BaseHeaderView headerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_refresh_list);
		setCustomActionBar(false, false, false, false);
		setTitle("黑名单");
		blackList=(ListView) findViewById(R.id.list);
		headerView = (BaseHeaderView)findViewById(R.id.header);
		headerView.setOnRefreshListener(this);
		Bundle bundle=getIntent().getExtras();
		// Requires the "groupID" extra from the launching screen.
		groupID=bundle.getString("groupID");
		
	}

	@Override
	public void init() {
		getInvalidMember(groupID);
	}

	@Override
	public void refresh(Object... param) {
		// Dispatches on the type code in param[0]: a blacklist result in param[1] replaces
		// blackData and rebuilds the list, and a block-status result toasts and, on success,
		// fetches the list again. Neither case calls stopRefresh, unlike getInvalidMember's
		// handler.
		int type = (Integer) param[0];
		switch (type) {
			case TaskType.TS_GROUP_GET_BLACK:
				Map<String,Object> object=(Map<String, Object>) param[1];
				blackData=(ArrayList<Map<String, Object>>) object.get("invalidMember");
				initListView();
				break;
			case TaskType.TS_GROUP_CHANGE_MEMBER_BLOCK_STATUS:
				boolean succ=(Boolean)param[1];
				if(succ){
					UIHelper.ToastMessage(mContext, "恢复违规用户成功");
					getInvalidMember(groupID);
				}else{
					UIHelper.ToastMessage(mContext, "恢复违规用户失败");
				}
		}
	}

	/**
	 * A new adapter is built on every load, each over the blackData list current at that moment.
	 */
	private void initListView(){
		groupManagerBlackAdapter=new GroupManagerBlackAdapter(this, blackData, mListener);
		blackList.setAdapter(groupManagerBlackAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		}
	}

	/**
	 * Runs for a tap on a row at the given position; when login returns false the tap is dropped,
	 * otherwise that row's member_id is sent with status "0".
	 */
	private MyListViewClickListener mListener = new MyListViewClickListener() {

		@Override
		public void myOnClick(int position, View v) {
			AppContext appContext=(AppContext)mContext.getApplicationContext();
			if(!appContext.login((Activity) mContext)){
				return;
			}
			changeMemberBlockStatus(blackData.get(position).get("member_id").toString(), "0");
		}
		
	};

	/**
	 * The Handler binds to the calling thread's Looper, so handleMessage can update the list
	 * there; each of the four outcome codes calls headerView.stopRefresh, so a pull gesture is
	 * ended whatever the reply.
	 */
	private void getInvalidMember(final String groupID) {
		showLoading();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					Map<String,Object> object=(Map<String, Object>) msg.obj;
					blackData=(ArrayList<Map<String, Object>>) object.get("invalidMember");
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
		new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, Object> result = new HashMap<>();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("groupId", groupID);
					pustData.put("token", HiFunNet.signID);
					String data = HttpUtil
							.pustRequest("https://api.groupapp.example/api/groups/getInvalidMember", pustData);
					JSONObject jsonParser = new JSONObject(data);
					if (jsonParser.getBoolean("result")) {
						// Indexes profiles by userId so each blocked entry finds its profile in
						// one lookup; a later duplicate userId overwrites the earlier one.
						Map<String, Map<String, Object>> userInfoList = new HashMap<>();
						JSONArray userInfos = jsonParser.getJSONObject("data").getJSONArray("userInfo");
						for (int i = 0; i < userInfos.length(); i++) {
							Map<String, Object> map = new HashMap<>();
							map.put("contribution", userInfos.getJSONObject(i).getString("contribution"));
							map.put("icon", userInfos.getJSONObject(i).getString("icon"));
							map.put("nickName", userInfos.getJSONObject(i).getString("nickName"));
							map.put("userId", userInfos.getJSONObject(i).getString("userId"));
							userInfoList.put(userInfos.getJSONObject(i).getString("userId"),map);
						}

						JSONArray blockedMembers = jsonParser.getJSONObject("data").getJSONArray("blockedMemberList");
						ArrayList<Map<String, Object>> memberList = new ArrayList<>();
						for (int i = 0; i < blockedMembers.length(); i++) {
							Map<String, Object> map = new HashMap<>();
							map.put("group_id", blockedMembers.getJSONObject(i).getString("group_id"));
							map.put("member_id", blockedMembers.getJSONObject(i).getString("member_id"));
							map.put("blocked", blockedMembers.getJSONObject(i).getString("blocked"));
							map.put("shield_time", blockedMembers.getJSONObject(i).getString("shield_time"));
							// The profile is looked up by the entry's user_id, stored as
							// created_by, not by member_id. A profile with userId "7" and nickName
							// "N7" plus an entry with member_id "m3" and user_id "7" give a row
							// with member_id "m3", created_by "7" and name "N7".
							String created_by=blockedMembers.getJSONObject(i).getString("user_id");
							map.put("created_by",created_by);

							Map<String, Object> userInfo = userInfoList.get(created_by);
							map.put("icon", userInfo.get("icon"));
							map.put("contribution", userInfo.get("contribution"));
							map.put("name", userInfo.get("nickName"));

							memberList.add(map);
						}
						result.put("invalidMember", memberList);
						msg.obj = result;
						msg.what = 1;
					} else {
						// As in the other requests, netWorkCode yields -2 with an early return so
						// only one message is posted.
						if (jsonParser.has("netWorkCode")) {
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}
						System.out.println("------getInvalidMember--Error ---------"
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
	 * Sends a status for one member and, on success, drops that member's row locally instead of
	 * fetching the list again.
	 */
	private void changeMemberBlockStatus(final String memberId, final String status) {
		showLoading();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					// Matches on member_id as a string, the same value mListener sent as memberId.
					for(int i=0;i<blackData.size();i++){
						if(blackData.get(i).get("member_id").toString().equals(memberId)){
							blackData.remove(i);
						}
					}
					// Notifies the adapter built in initListView so the view redraws from the
					// pruned blackData.
					groupManagerBlackAdapter.notifyDataSetChanged();
					UIHelper.ToastMessage(mContext, "恢复违规用户成功");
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
					pustData.put("status", status);
					pustData.put("memberId", memberId);
					pustData.put("token", HiFunNet.signID);
					String data = HttpUtil
							.pustRequest("https://api.groupapp.example/api/groups/changeMemberBlockStatus", pustData);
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
						System.out.println("------changeMemberBlockStatus--Error ---------"
								+ jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					// obj stays null for -1, so the handler shows a fixed resource string.
					msg.what = -1;
					ex.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * A pull on the header reloads the whole list through getInvalidMember.
	 */
	@Override
	public void onRefresh(BaseHeaderView baseHeaderView) {
		getInvalidMember(groupID);
	}
}
