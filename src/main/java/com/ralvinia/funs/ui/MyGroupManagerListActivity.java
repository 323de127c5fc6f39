/*
 * Lists the groups the signed-in user can manage, loaded in init and again on pull-to-refresh by
 * getUserManageGroupList. A background thread posts the token and maps each entry's groupId,
 * groupName, groupLogo and groupCert onto the keys group_id, name, icon and cert, the same keys
 * MyGroupListActivity builds. It then sends the outcome to a Handler on the calling thread. On
 * success the handler stores the rows, and initUserManageGroupListView attaches a new adapter
 * whose item clicks open GroupManagerActivity with the group's id, name and icon.
 */
package com.ralvinia.funs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.GroupListAdapter;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseHeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我可以管理的站子
 */
public class MyGroupManagerListActivity extends IdeaCodeActivity implements BaseHeaderView.OnRefreshListener {

	private ListView userManageGroupList;

	BaseHeaderView headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_refresh_list);
		setCustomActionBar(false, false, false, false);
		setTitle("站子管理");
		userManageGroupList = (ListView) findViewById(R.id.list);
		headerView = (BaseHeaderView) findViewById(R.id.header);
		headerView.setOnRefreshListener(this);
	}

	@Override
	public void init() {


		getUserManageGroupList();
	}

	@Override
	public void refresh(Object... param) {

	}

	/**
	 * Back finishes the activity and consumes the key; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Null until the first successful reply; each later reply replaces it.
	 */
	private ArrayList<Map<String, Object>> userManageGroupData = null;

	/**
	 * An empty list only shows a message and leaves any adapter from an earlier load attached.
	 * Otherwise each call sets a new adapter and a new click listener.
	 */
	private void initUserManageGroupListView() {
		if (userManageGroupData == null) {
			userManageGroupData = new ArrayList<>();
		}
		if (userManageGroupData.size() == 0) {
			UIHelper.ToastMessage(mContext, "目前没有工会可以管理");
		} else {
			userManageGroupList.setFocusable(false);
			GroupListAdapter groupListAdapter = new GroupListAdapter(this, userManageGroupData, null);
			userManageGroupList.setAdapter(groupListAdapter);

			userManageGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressWarnings("unchecked")
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Taps do nothing while doubleMark is false. It is cleared and a message is
					// queued on doubleHandler 500 ms later, which blocks a quick second tap.
					if (doubleMark) {
						Map<String, Object> data = (Map<String, Object>) parent.getAdapter().getItem(position);
						if (data != null) {
							doubleMark = false;
							doubleHandler.sendEmptyMessageDelayed(0, 500);
							String groupID = data.get("group_id").toString();
							Intent it = new Intent();
							Bundle bundle = new Bundle();
							// The id is passed under the extra name groupID, not the group_id name
							// the other screens here use.
							bundle.putString("groupID", groupID);
							bundle.putString("name", data.get("name").toString());
							bundle.putString("icon", data.get("icon").toString());
							it.putExtras(bundle);
							it.setClass(mContext, GroupManagerActivity.class);
							mContext.startActivity(it);
						}
					}
				}
			});
		}
	}


	private void getUserManageGroupList() {
		showLoading();
		// msg.what is 1 for rows, 0 for a server-reported failure with its errorMsg, -2 for a
		// failure carrying netWorkCode and -1 for a JSON parse error. Every branch stops the
		// refresh header.
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					Map<String, ArrayList<Map<String, Object>>> map = (Map<String, ArrayList<Map<String, Object>>>) msg.obj;
					userManageGroupData = map.get("userManageGroupList");
					initUserManageGroupListView();
					headerView.stopRefresh();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
					headerView.stopRefresh();
				} else if (msg.what == -2) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
					headerView.stopRefresh();
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext, R.string.error_get_group);
					headerView.stopRefresh();
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, ArrayList<Map<String, Object>>> result = new HashMap<>();
				ArrayList<Map<String, Object>> list;
				try {
					Map<String, Object> pustData = new HashMap<>();
					pustData.put("token", HiFunNet.signID);
					String data = HttpUtil.pustRequest("https://api.groupapp.example/api/groups/getUserManageGroupList", pustData);

					JSONObject jsonParser = new JSONObject(data);

					if (jsonParser.getBoolean("result")) {
						JSONArray userManageGroupList = jsonParser.getJSONObject("data").getJSONArray("userManageGroupList");
						list = new ArrayList<>();
						for (int i = 0; i < userManageGroupList.length(); i++) {
							Map<String, Object> map = new HashMap<>();
							map.put("group_id", userManageGroupList.getJSONObject(i).getString("groupId"));
							map.put("name", userManageGroupList.getJSONObject(i).getString("groupName"));
							map.put("icon", userManageGroupList.getJSONObject(i).getString("groupLogo"));
							map.put("cert", userManageGroupList.getJSONObject(i).getString("groupCert"));
							// Rows here are tagged type "3"; MyGroupListActivity tags its own rows
							// "1".
							map.put("type", "3");
							list.add(map);
						}
						result.put("userManageGroupList", list);
						msg.what = 1;
						msg.obj = result;
					} else {
						// A netWorkCode failure is sent right away as code -2 and returns, so only
						// one message goes out.
						if (jsonParser.has("netWorkCode")) {
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}
						System.out.println("------getUserManageGroupList--Error ---------" + jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					// A missing field in any entry discards the whole list and reports code -1.
					msg.what = -1;
					ex.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onRefresh(BaseHeaderView baseHeaderView) {
		getUserManageGroupList();
	}
}
