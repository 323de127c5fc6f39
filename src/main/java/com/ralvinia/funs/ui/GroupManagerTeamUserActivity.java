/*
 * Lets the user pick one member of a group and returns that member's name and id to the caller.
 * init fetches the members on a worker thread and turns data.memberList into maps with userID,
 * name and icon. The maps reach the UI thread through a Handler and are shown with
 * GroupManagerTeamUserAdapter. Tapping a row puts its name and userID into the result intent with
 * GO_TO_GROUP_MANAGER_TEAM_USER_ACTIVITY_RETURN and finishes.
 */
package com.ralvinia.funs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.GroupManagerTeamUserAdapter;
import com.ralvinia.funs.app.AppManager;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.net.HiFunNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任命时选择成员（不是站长和管理员的成员）：返回 GO_TO_GROUP_MANAGER_TEAM_USER_ACTIVITY_RETURN，带 "name" 和 "userID"
 */
public class GroupManagerTeamUserActivity extends IdeaCodeActivity {

	private ListView userList;
	private String groupID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_manager_team_user);
		setCustomActionBar(false, false, false, false);
		setTitle("选择成员");
		groupID = getIntent().getExtras().getString("groupID");
		userList = (ListView) findViewById(R.id.list);
		userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is the row map built in getGroupMember, so the keys read here must be
				// the ones put there ("name", "userID").
				Map<String, Object> map = (Map<String, Object>) parent.getAdapter().getItem(position);
				Intent it = new Intent();
				it.putExtra("name", map.get("name").toString());
				it.putExtra("userID", map.get("userID").toString());
				setResult(AppManager.GO_TO_GROUP_MANAGER_TEAM_USER_ACTIVITY_RETURN, it);
				finish();
			}
		});
	}

	@Override
	public void init() {
		getGroupMember(groupID);
	}

	@Override
	public void refresh(Object... param) {

	}

	/**
	 * showLoading here is matched by the hideLoading that runs first for every message the handler
	 * gets.
	 */
	private void getGroupMember(final String groupId) {
		showLoading();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					ArrayList<Map<String, Object>> userData = (ArrayList<Map<String, Object>>) msg.obj;
					// An empty list still gets an adapter, so the list ends up empty, and a
					// no_more toast tells the user.
					if (userData.size() == 0) {
						UIHelper.ToastMessage(mContext, getString(R.string.no_more));
					}
					userList.setAdapter(new GroupManagerTeamUserAdapter(mContext, userData));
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
					pustData.put("groupId", groupId);
					pustData.put("token", HiFunNet.signID);
					String data = HttpUtil.pustRequest("https://api.service.example/api/groups/getGroupMembers", pustData);
					JSONObject jsonParser = new JSONObject(data);
					if (jsonParser.getBoolean("result")) {
						// Only memberList is read from the reply's data object.
						JSONArray userInfos = jsonParser.getJSONObject("data").getJSONArray("memberList");
						ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < userInfos.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("userID", userInfos.getJSONObject(i).getString("userId"));
							map.put("name", userInfos.getJSONObject(i).getString("nickName"));
							map.put("icon", userInfos.getJSONObject(i).getString("icon"));
							list.add(map);
						}
						msg.obj = list;
						msg.what = 1;
					} else {
						// A netWorkCode reply is sent early as -2 without the stdout print; any
						// other failure is 0. Both show errorMsg.
						if (jsonParser.has("netWorkCode")) {
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}
						System.out.println("------getGroupMember--Error ---------" + jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					// obj is left null; the handler shows error_group_exit for -1.
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
