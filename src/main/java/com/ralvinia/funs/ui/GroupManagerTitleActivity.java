/*
 * Lists a group's level titles and lets the user rename one. init calls getGroupLevel, which reads
 * data.groupLevelList into maps on a worker thread. A Handler then binds the maps to the level,
 * levelName and contribution views with a SimpleAdapter. Tapping a row opens a dialog whose
 * EditText holds the current title; confirming calls updateGroupLevel with the row's bare level
 * number. On success that method calls getGroupLevel again, so the list shows the stored titles.
 */
package com.ralvinia.funs.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ralvinia.funs.R;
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
 * 头衔：粉丝站按等级给成员的称号，点一行修改
 */
public class GroupManagerTitleActivity extends IdeaCodeActivity {

	private ListView levelList;
	private String groupID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_manager_title);
		setCustomActionBar(false, false, false, false);
		setTitle("头衔");
		groupID = getIntent().getExtras().getString("groupID");
		levelList = (ListView) findViewById(R.id.list);
		levelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Final so the dialog's button listener can read levelId from the same row's map
				// later.
				final Map<String, Object> map = (Map<String, Object>) parent.getAdapter().getItem(position);
				final EditText levelName = new EditText(mContext);
				levelName.setText(map.get("levelName").toString());
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// Uses the display form of the level, giving a title such as "Lv.3 头衔".
				builder.setTitle(map.get("level").toString() + " 头衔");
				builder.setView(levelName);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The typed text is sent as it is, with no trim and no check for an empty
						// string.
						updateGroupLevel(map.get("levelId").toString(), levelName.getText().toString());
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();
			}
		});
	}

	@Override
	public void init() {
		getGroupLevel(groupID);
	}

	@Override
	public void refresh(Object... param) {

	}

	private void getGroupLevel(final String groupId) {
		showLoading();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					// Each load builds a new SimpleAdapter that maps the three keys to the three
					// views in order, replacing the earlier one.
					levelList.setAdapter(new SimpleAdapter(mContext, (ArrayList<Map<String, Object>>) msg.obj,
							R.layout.adapter_group_manager_title, new String[]{"level", "levelName", "contribution"},
							new int[]{R.id.level, R.id.levelName, R.id.contribution}));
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
					String data = HttpUtil.pustRequest("https://api.service.example/api/groups/getGroupLevel", pustData);
					JSONObject jsonParser = new JSONObject(data);
					if (jsonParser.getBoolean("result")) {
						JSONArray levels = jsonParser.getJSONObject("data").getJSONArray("groupLevelList");
						ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < levels.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							// levelId keeps the bare number for the update request, while level
							// gets the "Lv." prefix for display; a server level "3" gives levelId
							// "3" and level "Lv.3".
							map.put("levelId", levels.getJSONObject(i).getString("level"));
							map.put("level", "Lv." + levels.getJSONObject(i).getString("level"));
							map.put("levelName", levels.getJSONObject(i).getString("levelName"));
							// Wraps the threshold for display, so a contribution of "500" shows as
							// "贡献500起".
							map.put("contribution", "贡献" + levels.getJSONObject(i).getString("contribution") + "起");
							list.add(map);
						}
						msg.obj = list;
						msg.what = 1;
					} else {
						// A netWorkCode reply becomes -2 and is sent without the stdout print; any
						// other failure becomes 0 with errorMsg.
						if (jsonParser.has("netWorkCode")) {
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}
						System.out.println("------getGroupLevel--Error ---------" + jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * level is the row's bare levelId. The group comes from the groupID field rather than from a
	 * parameter.
	 */
	private void updateGroupLevel(final String level, final String levelName) {
		showLoading();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					UIHelper.ToastMessage(mContext, "修改头衔成功");
					// Reloads the list so the new title appears; getGroupLevel shows its own
					// loading indicator again.
					getGroupLevel(groupID);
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
					pustData.put("groupId", groupID);
					pustData.put("level", level);
					pustData.put("levelName", levelName);
					pustData.put("token", HiFunNet.signID);
					String data = HttpUtil.pustRequest("https://api.service.example/api/groups/updateGroupLevel", pustData);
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
						System.out.println("------updateGroupLevel--Error ---------" + jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					// A malformed reply leaves obj null, and the handler shows error_group_exit.
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
