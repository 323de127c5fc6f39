/*
 * Shows a group's managers and its ordinary members in two separate lists. onCreate calls
 * getGroupUsers, whose worker thread posts groupId and token and reads data.managerList and
 * data.memberList into row maps stored under those same keys. A Handler then binds each list to
 * its own ListView through GroupUserAdapter. Any failure becomes a toast of the text in msg.obj.
 */
package com.ralvinia.funs.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.GroupUserAdapter;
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
 * 成员: the station's owner and managers, then its other members. Members are managed from
 * GroupManagerActivity, so the rows show no manage button.
 */
public class GroupUsersActivity extends IdeaCodeActivity {
	private String groupID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_users);
		setCustomActionBar(false, false, false, false);
		setTitle("成员");
		groupID = getIntent().getExtras().getString("group_id");
		// The load starts here, because init is left empty.
		getGroupUsers();
	}

	@Override
	public void init() {
	}

	@Override
	public void refresh(Object... param) {
	}

	private void getGroupUsers() {
		showLoading();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					@SuppressWarnings("unchecked")
					Map<String, ArrayList<Map<String, Object>>> map = (Map<String, ArrayList<Map<String, Object>>>) msg.obj;
					((ListView) findViewById(R.id.managerList)).setAdapter(
							new GroupUserAdapter(mContext, map.get("managerList"), 1, "0"));
					((ListView) findViewById(R.id.memberList)).setAdapter(
							new GroupUserAdapter(mContext, map.get("memberList"), 2, "0"));
				} else {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("groupId", groupID);
					pustData.put("token", HiFunNet.signID);
					String data = HttpUtil.pustRequest(HiFunNet.MESSAGE_URL + "groups/getGroupMembers", pustData);
					JSONObject jsonParser = new JSONObject(data);
					if (jsonParser.getBoolean("result")) {
						Map<String, ArrayList<Map<String, Object>>> result = new HashMap<String, ArrayList<Map<String, Object>>>();
						// Both arrays are read the same way and stored under the reply's own key
						// names, which the handler then uses; if either array is missing, the
						// whole load becomes -1.
						for (String key : new String[] { "managerList", "memberList" }) {
							JSONArray users = jsonParser.getJSONObject("data").getJSONArray(key);
							ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < users.length(); i++) {
								JSONObject user = users.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("name", user.getString("nickName"));
								map.put("icon", user.getString("icon"));
								map.put("sex", user.getString("sex"));
								map.put("level", user.getString("level"));
								// optString gives "" for a user without owner_status; the other
								// four fields must be present, or the load fails.
								map.put("owner_status", user.optString("owner_status"));
								list.add(map);
							}
							result.put(key, list);
						}
						msg.what = 1;
						msg.obj = result;
					} else {
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					msg.what = -1;
					// -1 carries error_get_group so the handler's failure branch can toast obj
					// like the server error.
					msg.obj = getString(R.string.error_get_group);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
