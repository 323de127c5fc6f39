/*
 * Lists the fan groups the signed-in user belongs to, loaded in init and again on pull-to-refresh
 * through getMyGroupList. That method shows a loading indicator, posts the token on a background
 * thread, turns the selfGroups array into maps and sends the outcome to a Handler on the calling
 * thread. The handler stores the rows in myGroupData, and initMyGroupListView then attaches a new
 * adapter whose item clicks open GroupActivity for the tapped group. The action bar's search view
 * opens the group search screen, and its create view opens group creation after a login check.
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
import com.ralvinia.funs.app.AppContext;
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

public class MyGroupListActivity extends IdeaCodeActivity implements
		View.OnClickListener, BaseHeaderView.OnRefreshListener {

	private ListView myGroupList;
	BaseHeaderView headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_refresh_list);
		setCustomActionBar(true, true, false, false);

		myGroupList = (ListView) findViewById(R.id.list);
		headerView = (BaseHeaderView) findViewById(R.id.header);
		headerView.setOnRefreshListener(this);
		getSearch().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyGroupListActivity.this,GroupListSearActivity.class);
				startActivity(intent);
			}
		});
		getTvCreate().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext appContext = (AppContext) getApplicationContext();
				// Group creation starts only when login returns true; otherwise this click starts
				// nothing.
				if(appContext.login(MyGroupListActivity.this)){
					Bundle bundle = new Bundle();
					bundle.putBoolean("canSelectStar", true);
					bundle.putBoolean("bCreate", true);
					Intent it = new Intent();
					it.putExtras(bundle);
					it.setClass(MyGroupListActivity.this, CreateGroup2Activity.class);
					startActivity(it);
				}
			}
		});

		setTitle("我的粉丝站");
	}

	@Override
	public void onRefresh(BaseHeaderView baseHeaderView) {
		getMyGroupList();
	}

	@Override
	public void init() {
		getMyGroupList();
	}

	@Override
	public void refresh(Object... param) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and consumes the key; every other key goes to the superclass.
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
	 * Rows with keys group_id, name, icon, cert and type. Each successful load replaces the whole
	 * list.
	 */
	private ArrayList<Map<String, Object>> myGroupData = null;

	/**
	 * A new GroupListAdapter is built on every call. An empty or null list shows a prompt and
	 * removes the adapter, so groups from an earlier load no longer appear.
	 */
	private void initMyGroupListView() {
		if (myGroupData == null) {
			myGroupData = new ArrayList<Map<String, Object>>();
		}
		if (myGroupData.size() == 0) {
			UIHelper.ToastMessage(mContext, "你还没有参加任何粉丝站,快去加入吧!少(sao)年~~");
			myGroupList.setAdapter(null);// 不再显示已退出的粉丝站
		} else {
			myGroupList.setFocusable(false);
			GroupListAdapter groupListAdapter = new GroupListAdapter(this,
					myGroupData, null);
			myGroupList.setAdapter(groupListAdapter);

			myGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Taps do nothing while doubleMark is false. It is cleared and a message is
					// queued on doubleHandler 500 ms later, so a quick second tap cannot open
					// GroupActivity twice.
					if(doubleMark){
						@SuppressWarnings("unchecked")
						Map<String, Object> data = (Map<String, Object>) parent
								.getAdapter().getItem(position);
						if (data != null) {
							doubleMark = false;
							doubleHandler.sendEmptyMessageDelayed(0, 500);
							String group_id = data.get("group_id").toString();
							Intent it = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("group_id", group_id);
							bundle.putString("from", "GroupListActivity");// 该值是用来区分群组界面从哪打开的
							it.putExtras(bundle);
							it.setClass(mContext, GroupActivity.class);
							mContext.startActivity(it);
	
						}
					}
					
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		// Only the view with id login reacts, by showing the login dialog.
		switch (view.getId()) {
		case R.id.login:
			UIHelper.showLoginDialog(this);
			break;
		default:
			break;
		}
	}

	private void getMyGroupList() {
		showLoading();
		final Handler handler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				hideLoading();
				// Called first, so the refresh header stops for every outcome code.
				headerView.stopRefresh();
				if (msg.what == 1) {
					// The rows arrive wrapped in a map under the key selfGroups, which the worker
					// thread below sets.
					Map<String, ArrayList<Map<String, Object>>> map = (Map<String, ArrayList<Map<String, Object>>>) msg.obj;
					myGroupData = map.get("selfGroups");
					initMyGroupListView();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -2) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext, R.string.error_get_group);
				}
			}
		};
		new Thread() {

			public void run() {
				Message msg = new Message();
				Map<String, ArrayList<Map<String, Object>>> result = new HashMap<String, ArrayList<Map<String, Object>>>();
				ArrayList<Map<String, Object>> mapList;
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("token", HiFunNet.signID);
					// The request carries only the token.
					String data = HttpUtil.pustRequest(
							"https://api.groupapp.example/api/groups/getSelfGroups", pustData);
					JSONObject jsonParser = new JSONObject(data);
					if (jsonParser.getBoolean("result")) {
						JSONArray selfGroups = jsonParser.getJSONObject("data")
								.getJSONArray("selfGroups");
						mapList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < selfGroups.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("group_id", selfGroups.getJSONObject(i)
									.getString("group_id"));
							map.put("name", selfGroups.getJSONObject(i)
									.getString("name"));
							map.put("icon", selfGroups.getJSONObject(i)
									.getString("logo"));
							map.put("cert", selfGroups.getJSONObject(i)
									.getString("cert"));
							// Every row is tagged type "1" alongside the fields copied from the
							// reply.
							map.put("type", "1");
							mapList.add(map);
						}
						result.put("selfGroups", mapList);
						msg.what = 1;
						msg.obj = result;
					} else {
						// A failure carrying netWorkCode is sent at once as code -2 and the method
						// returns, so the closing send is skipped.
						if (jsonParser.has("netWorkCode")) {
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}
						System.out.println("------GroupListNet--getGrupList--"
								+ "Error ---------"
								+ jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					// A missing field in any row drops the whole list and reports code -1.
					msg.what = -1;
					ex.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
