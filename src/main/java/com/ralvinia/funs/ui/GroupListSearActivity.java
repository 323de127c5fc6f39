/*
 * Searches fan stations by name. The button checks the input and calls search, which posts the
 * name and session token on a worker thread, turns each result into a row map and passes the list
 * back through a Handler to refresh the adapter. Tapping a row opens GroupActivity for that
 * station.
 */
package com.ralvinia.funs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.GroupListAdapter;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.StringUtils;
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
 * 搜索粉丝站: the stations whose name holds the words; a row opens the station.
 */
public class GroupListSearActivity extends IdeaCodeActivity implements View.OnClickListener {
	private EditText et_data;
	private ListView groupList;
	/**
	 * This field is replaced on each successful search, not appended to, and the adapter receives
	 * the new list through refreshData.
	 */
	private ArrayList<Map<String, Object>> groupData = new ArrayList<Map<String, Object>>();
	private GroupListAdapter groupListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sear);
		setCustomActionBar(false, false, false, false);
		setTitle("搜索粉丝站");
		et_data = (EditText) findViewById(R.id.data);
		et_data.setHint("粉丝站名称");
		findViewById(R.id.sear).setOnClickListener(this);
		groupList = (ListView) findViewById(R.id.list);
		groupListAdapter = new GroupListAdapter(this, groupData, null);
		groupList.setAdapter(groupListAdapter);
		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) parent.getAdapter().getItem(position);
				Bundle bundle = new Bundle();
				// Every row built in search carries group_id, so this lookup always finds a value
				// for rows from a search.
				bundle.putString("group_id", data.get("group_id").toString());
				// The "from" extra names this screen as the caller.
				bundle.putString("from", "GroupListSearActivity");
				Intent it = new Intent(mContext, GroupActivity.class);
				it.putExtras(bundle);
				startActivity(it);
			}
		});
	}

	@Override
	public void init() {
	}

	@Override
	public void refresh(Object... param) {
	}

	@Override
	public void onClick(View view) {
		String name = et_data.getText().toString().trim();
		// Input that is blank after trimming is refused before any request is made.
		if (StringUtils.isEmpty(name)) {
			UIHelper.ToastMessage(mContext, "请输入粉丝站名称");
		} else {
			search(name);
		}
	}

	private void search(final String name) {
		showLoading();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					@SuppressWarnings("unchecked")
					ArrayList<Map<String, Object>> groups = (ArrayList<Map<String, Object>>) msg.obj;
					groupData = groups;
					groupListAdapter.refreshData(groupData);
					// An empty result still replaces the list, which clears earlier results, and
					// it also shows a not-found toast.
					if (groupData.size() == 0) {
						UIHelper.ToastMessage(mContext, "没有找到相关的粉丝站");
					}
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
					pustData.put("token", HiFunNet.signID);
					pustData.put("name", name);
					String data = HttpUtil.pustRequest(HiFunNet.MESSAGE_URL + "groups/searchGroups", pustData);
					JSONObject jsonParser = new JSONObject(data);
					if (jsonParser.getBoolean("result")) {
						// Each station's logo is stored as icon and tagged type "2". A missing
						// field throws, which fails the whole search with the generic error.
						JSONArray groups = jsonParser.getJSONObject("data").getJSONArray("groups");
						ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < groups.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("group_id", groups.getJSONObject(i).getString("group_id"));
							map.put("name", groups.getJSONObject(i).getString("name"));
							map.put("icon", groups.getJSONObject(i).getString("logo"));
							map.put("cert", groups.getJSONObject(i).getString("cert"));
							map.put("type", "2");
							list.add(map);
						}
						msg.what = 1;
						msg.obj = list;
					} else {
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					// Both failure codes carry a message string, so the handler's else branch can
					// show msg.obj for either one.
					msg.what = -1;
					msg.obj = getString(R.string.error_get_group);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
