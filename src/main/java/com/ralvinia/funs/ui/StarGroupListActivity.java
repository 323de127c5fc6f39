/*
 * Lists the fan stations of one star and lets the user join one. getGroupList loads the list on
 * create and on each pull-to-refresh; its Handler stores the new list in groupData and calls
 * initListView. initListView builds the adapter on the first load and afterwards just hands it the
 * new list. Joining posts on a worker thread and, on success, reloads the whole list rather than
 * editing a row. Both requests use one reply code scheme: 1 success, 0 or -2 a server message, -1
 * an unreadable reply.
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
import com.ralvinia.funs.adapter.StarGroupListAdapter;
import com.ralvinia.funs.app.AppContext;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.listenner.MyListViewClickListener;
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
 * 明星的粉丝站: every fan station of one star (extras starId, name), from StarActivity's "more".
 * A row opens the station; its "加入" joins it.
 */
public class StarGroupListActivity extends IdeaCodeActivity implements BaseHeaderView.OnRefreshListener {
	private ListView list;
	BaseHeaderView headerView;
	private String starID;
	/**
	 * Replaced by a new list on each successful load; the join button reads it by position, so it
	 * must match what the adapter shows.
	 */
	private ArrayList<Map<String, Object>> groupData = null;
	private StarGroupListAdapter starGroupListAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_refresh_list);
		setCustomActionBar(false, false, false, false);

		Bundle bundle = getIntent().getExtras();
		// The extras are required: with no extras at all, getExtras returns null and this line
		// throws.
		starID = bundle.getString("starId");
		setTitle(bundle.getString("name") + getString(R.string.stars_group));

		list = (ListView) findViewById(R.id.list);
		headerView = (BaseHeaderView) findViewById(R.id.header);
		headerView.setOnRefreshListener(this);
		getGroupList();
	}

	@Override
	public void init() {
	}

	@Override
	public void refresh(Object... param) {
	}

	@Override
	public void onRefresh(BaseHeaderView baseHeaderView) {
		getGroupList();
	}

	private void initListView() {
		// An empty reply is still handed to the adapter below; the toast only explains the empty
		// list.
		if (groupData.size() == 0) {
			UIHelper.ToastMessage(mContext, getString(R.string.no_more));
		}
		// The adapter and click listener are set once; later loads pass the new list to
		// refreshData instead of resetting the ListView.
		if (starGroupListAdapter == null) {
			starGroupListAdapter = new StarGroupListAdapter(mContext, groupData, myListener);
			list.setAdapter(starGroupListAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Taps are accepted only while doubleMark is true; a tap clears it and posts a
					// message to doubleHandler 500 ms later, so taps in between are dropped.
					if (doubleMark) {
						Map<String, Object> data = (Map<String, Object>) parent.getAdapter().getItem(position);
						if (data != null) {
							doubleMark = false;
							doubleHandler.sendEmptyMessageDelayed(0, 500);
							Bundle bundle = new Bundle();
							bundle.putString("group_id", data.get("groupId").toString());
							bundle.putString("from", "StarGroupListActivity");
							Intent it = new Intent();
							it.putExtras(bundle);
							it.setClass(mContext, GroupActivity.class);
							startActivity(it);
						}
					}
				}
			});
		} else {
			starGroupListAdapter.refreshData(groupData);
		}
	}

	private MyListViewClickListener myListener = new MyListViewClickListener() {
		@Override
		public void myOnClick(int position, View v) {
			switch (v.getId()) {
				case R.id.go:
					AppContext appContext = (AppContext) getApplicationContext();
					// login(...) decides whether the user may go on; the join happens only when it
					// returns true.
					if (appContext.login(StarGroupListActivity.this)) {
						join(groupData.get(position).get("groupId").toString());
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 获取明星的全部粉丝站
	 */
	private void getGroupList() {
		showLoading();
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				hideLoading();
				// Each reply, success or not, ends the pull-to-refresh animation.
				headerView.stopRefresh();
				if (msg.what == 1) {
					groupData = (ArrayList<Map<String, Object>>) msg.obj;
					initListView();
				} else if (msg.what == 0 || msg.what == -2) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext, R.string.error_get_group);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("starId", starID);
					pustData.put("token", HiFunNet.signID);
					// Sends the star id and the session token; the reply's data.starGroupList
					// holds one object per station.
					String data = HttpUtil.pustRequest(HiFunNet.MESSAGE_URL + "star/starGroupList", pustData);
					JSONObject jsonParser = new JSONObject(data);
					if (jsonParser.getBoolean("result")) {
						JSONArray starGroupList = jsonParser.getJSONObject("data").getJSONArray("starGroupList");
						ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < starGroupList.length(); i++) {
							JSONObject group = starGroupList.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							// Every field is read as a string and must be present; one missing
							// field fails the whole list with code -1.
							map.put("groupId", group.getString("groupId"));
							map.put("groupLogo", group.getString("groupLogo"));
							map.put("groupName", group.getString("groupName"));
							map.put("groupRank", group.getString("groupRank"));
							map.put("groupMemberNum", group.getString("groupMemberNum"));
							map.put("joinStatus", group.getString("joinStatus"));
							result.add(map);
						}
						msg.what = 1;
						msg.obj = result;
					} else {
						// A failed reply that has a netWorkCode field is reported as -2, otherwise
						// 0; both handlers treat the two codes alike by showing errorMsg.
						msg.what = jsonParser.has("netWorkCode") ? -2 : 0;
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
	 * 加入粉丝站, then reload the list so the row shows "已加入".
	 */
	private void join(final String groupID) {
		showLoading();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					// Reloading takes the joined row's joinStatus from the server instead of
					// changing it locally.
					getGroupList();
				} else if (msg.what == 0 || msg.what == -2) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext, R.string.error_group_join);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("token", HiFunNet.signID);
					pustData.put("groupId", groupID);
					String data = HttpUtil.pustRequest(HiFunNet.MESSAGE_URL + "groups/join", pustData);
					JSONObject jsonParser = new JSONObject(data);
					if (jsonParser.getBoolean("result")) {
						msg.what = 1;
					} else {
						msg.what = jsonParser.has("netWorkCode") ? -2 : 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
