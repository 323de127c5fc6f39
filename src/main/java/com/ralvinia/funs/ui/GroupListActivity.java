/*
 * Shows two lists of fan groups on one screen: the signed-in user's own groups in a nested list
 * inside the header of a paged list of recommended groups. Each fetch or join runs on a new
 * background thread that posts a result code to a Handler, which then updates the fields and
 * adapters on the main thread. The codes are shared: 1 carries data, 0 a server error message, -2
 * an error whose reply has netWorkCode, and -1 a JSON parse failure. mPage holds the last
 * recommended page asked for: refresh resets it to 1, load-more raises it, and failed later pages
 * step it back. Joining a recommended group moves its map from groupData into myGroupData.
 */
package com.ralvinia.funs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.GroupListAdapter;
import com.ralvinia.funs.app.AppContext;
import com.ralvinia.funs.app.AppManager;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.listenner.MyListViewClickListener;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseFooterView;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseHeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粉丝站列表页面(圈子列表页面)
 * 
 */
public class GroupListActivity extends IdeaCodeActivity implements View.OnClickListener,
		BaseHeaderView.OnRefreshListener, BaseFooterView.OnLoadListener {
	/**
	 * Nested list placed inside the header view of groupList, so both lists scroll as one page.
	 */
	private ListView myGroupList;
	private ListView groupList;
	/**
	 * Stays null until the own-groups fetch succeeds; join uses null to tell that this list was
	 * never loaded.
	 */
	private ArrayList<Map<String, Object>> myGroupData = null;
	/**
	 * Becomes null after a first page with no data, which onLoad reads as "ask for page 1 again".
	 */
	private ArrayList<Map<String, Object>> groupData = null;
	/**
	 * Page number of the most recent recommended request, sent to the server as a string.
	 */
	private int mPage = 1;
	private GroupListAdapter myGroupListAdapter = null;
	private GroupListAdapter groupListAdapter = null;

	/**
	 * Pull-to-refresh header and load-more footer; every path in getRecomGroupList must stop them,
	 * or they keep their spinner.
	 */
	BaseHeaderView headerView ;
	BaseFooterView footerView ;
	private View header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_list);
		setCustomActionBar(true, true,false,false);
		getSearch().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupListActivity.this,GroupListSearActivity.class);
				startActivity(intent);
			}
		});
		// The create screen opens only when appContext.login returns true, with GOTO_CREATEGROUP
		// so that onActivityResult reloads both lists afterwards.
		getTvCreate().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext appContext = (AppContext) getApplicationContext();
						if (appContext.login(GroupListActivity.this)) {
							Bundle bundle = new Bundle();
							bundle.putBoolean("canSelectStar", true);

								bundle.putBoolean("bCreate", true);
								Intent it = new Intent();
								it.putExtras(bundle);

								it.setClass(GroupListActivity.this, CreateGroup2Activity.class);
								startActivityForResult(it, AppManager.GOTO_CREATEGROUP);
						}
			}
		});
		setTitle("粉丝站");
		headerView = (BaseHeaderView) findViewById(R.id.header);
		footerView = (BaseFooterView) findViewById(R.id.footer);
		headerView.setOnRefreshListener(this);
		footerView.setOnLoadListener(this);
		groupList = (ListView) findViewById(R.id.groupList);
		// The header is inflated with no parent and added before initGroupListView sets any
		// adapter, an order older Android versions require for ListView headers.
		header = LayoutInflater.from(this).inflate(R.layout.activity_group_list_head, null);
		groupList.addHeaderView(header);
		myGroupList = (ListView) header.findViewById(R.id.myGroupList);
		header.findViewById(R.id.login).setOnClickListener(this);
		AppContext appContext = (AppContext) getApplicationContext();
		// Signed out, the own-groups list is hidden and the login entry is shown instead of a
		// fetch being made.
		if (appContext.isLogin()) {
			getMyGroupList();
		} else {
			initMyGroupListView();
		}
		mPage = 1;
		getRecomGroupList(mPage + "");
	}


	@Override
	public void init() {
	}

	@Override
	public void refresh(Object... param) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back simply finishes this screen and consumes the key.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 初始化我的列表
	private void initMyGroupListView() {
		// Visibility follows the current login state on each call, so the same method serves both
		// before and after sign-in.
		AppContext appContext = (AppContext) getApplicationContext();
		if (!appContext.isLogin()) {
			header.findViewById(R.id.login).setVisibility(View.VISIBLE);
			header.findViewById(R.id.login).setOnClickListener(this);
			myGroupList.setVisibility(View.GONE);
		} else {
			header.findViewById(R.id.login).setVisibility(View.GONE);
			myGroupList.setVisibility(View.VISIBLE);
			if (myGroupData == null) {
				myGroupData = new ArrayList<Map<String, Object>>();
			}
			myGroupList.setFocusable(false);
			// The adapter and click listener are set up once; later calls pass the replaced list
			// through refreshData instead.
			if (myGroupListAdapter == null) {
				myGroupListAdapter = new GroupListAdapter(this, myGroupData, myListener);
				myGroupList.setAdapter(myGroupListAdapter);
				myGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Taps count only while doubleMark is true; it is cleared at once and a
						// message is queued to doubleHandler 500 ms later, so a quick second tap
						// opens nothing.
						if (doubleMark) {
							@SuppressWarnings("unchecked")
							Map<String, Object> data = (Map<String, Object>) parent.getAdapter().getItem(position);
							if (data != null) {
								doubleMark = false;
								doubleHandler.sendEmptyMessageDelayed(0, 500);
								String group_id = data.get("group_id").toString();
								Intent it = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("group_id", group_id);
								// 标示是哪里跳过去的
								bundle.putString("from", "GroupListActivity");
								it.putExtras(bundle);
								it.setClass(mContext, GroupActivity.class);
								// Unlike the recommended list, the group screen is opened here for
								// a result, with request code 1023.
								startActivityForResult(it, 1023);
							}
						}
					}
				});
			} else {
				myGroupListAdapter.refreshData(myGroupData);
			}
		}
	}

	// 初始化推荐列表
	private void initGroupListView() {
		// After an empty first page groupData is null, so an empty list is put in its place and
		// the list shows no rows.
		if (groupData == null) {
			groupData = new ArrayList<Map<String, Object>>();
		}
		groupList.setFocusable(false);
		if (groupListAdapter == null) {
			groupListAdapter = new GroupListAdapter(this, groupData, myListener);
			groupList.setAdapter(groupListAdapter);
			groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (doubleMark) {
						@SuppressWarnings("unchecked")
						Map<String, Object> data = (Map<String, Object>) parent.getAdapter().getItem(position);
						if (data != null) {
							doubleMark = false;
							doubleHandler.sendEmptyMessageDelayed(0, 500);
							String group_id = data.get("group_id").toString();
							Bundle bundle = new Bundle();
							bundle.putString("group_id", group_id);
							bundle.putString("from", "GroupListActivity");
							Intent it = new Intent();
							it.putExtras(bundle);
							it.setClass(mContext, GroupActivity.class);
							startActivity(it);
						}
					}

				}
			});
		} else {
			groupListAdapter.refreshData(groupData);
		}
	}

	/**
	 * Handles the join button in a row; position is read as an index into groupData, and this one
	 * listener is given to both adapters.
	 */
	private MyListViewClickListener myListener = new MyListViewClickListener() {

		@Override
		public void myOnClick(int position, View v) {
			switch (v.getId()) {
			case R.id.go:
				join(groupData.get(position).get("group_id").toString());
				break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login:
			UIHelper.showLoginDialog(this);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// && binds tighter than ||, so either a login return or a create-group return triggers the
		// reload.
		if (requestCode==AppManager.GOTO_LOGIN_ACTIVITY && resultCode==AppManager.RETURN_LOGIN_ACTIVITY || requestCode==AppManager.GOTO_CREATEGROUP && resultCode==AppManager.RETURN_CREATEGROUP){
			AppContext appContext = (AppContext) getApplicationContext();
			if (appContext.isLogin()) {
				getMyGroupList();
			}
			// 获取推荐组列表
			mPage = 1;
			// Re-arms item taps, since doubleMark may still be false from the tap that opened
			// another screen.
			doubleMark = true;
			getRecomGroupList(mPage + "");
		}
	}

	/**
	 * 推荐列表獲取
	 * 
	 * @param page
	 */
	private void getRecomGroupList(final String page) {
		// page "1" replaces the whole recommended list; any other page is appended to the existing
		// adapter.
		showLoading();

		// Created on the calling main thread, so handleMessage runs there and may touch views and
		// adapters.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {// 访问网络成功返回数据
					@SuppressWarnings("unchecked")
					Map<String, ArrayList<Map<String, Object>>> map = (Map<String, ArrayList<Map<String, Object>>>) msg.obj;
					if (page.equals("1")) {
						groupData = map.get("groups");
						initGroupListView();
						headerView.stopRefresh();
						footerView.stopLoad();
					} else {
						// Appending relies on groupListAdapter existing already, which a
						// successful page 1 ensures.
						groupListAdapter.addNewData(map.get("groups"));
						footerView.stopLoad();
					}
				} else if (msg.what == 0) {// 访问网络成功，没有返回数据
					// An empty first page clears the list and pins mPage to 1 while showing the
					// server's message.
					if (page.equals("1")) {
						groupData = null;
						initGroupListView();
						mPage = 1;
						UIHelper.ToastMessage(mContext, (String) msg.obj);
						headerView.stopRefresh();
						footerView.stopLoad();
					} else {
						// Steps the page back so the next load asks for the same page again, e.g.
						// mPage 3 returns to 2 and the next load requests 3.
						mPage--;
						UIHelper.ToastMessage(mContext, getString(R.string.no_more));
						footerView.stopLoad();
					}
				} else if (msg.what == -2) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -1) {// 访问网络异常
					UIHelper.ToastMessage(mContext, R.string.error_get_group);
				}
				// Shared clean-up for -1 and -2: page 1 only stops the header; a later page also
				// undoes the increment made by onLoad.
				if (msg.what < 0) {// 访问失败：停止刷新、加载，页码退回
					if (page.equals("1")) {
						headerView.stopRefresh();
					} else {
						mPage--;
					}
					footerView.stopLoad();
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, ArrayList<Map<String, Object>>> result = new HashMap<String, ArrayList<Map<String, Object>>>();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					// Every request sends HiFunNet.signID as the token.
					pustData.put("token", HiFunNet.signID);
					pustData.put("pageNum", page);
					String data = HttpUtil.pustRequest("https://api.service.example/api/groups/getRecomGroups",pustData);
					JSONObject jsonParser = new JSONObject(data);
					// The server's boolean "result" decides between parsing "data.groups" and
					// reading "errorMsg".
					if (jsonParser.getBoolean("result")) {
						ArrayList<Map<String, Object>> groupsList = new ArrayList<Map<String, Object>>();
						JSONObject mapData = jsonParser.getJSONObject("data");
						JSONArray groups = mapData.getJSONArray("groups");
						for (int i = 0; i < groups.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("group_id", groups.getJSONObject(i).getString("group_id"));
							map.put("name", groups.getJSONObject(i).getString("name"));
							map.put("icon", groups.getJSONObject(i).getString("logo"));
							map.put("cert", groups.getJSONObject(i).getString("cert"));
							// "2" marks a recommended group; own groups get "1", and join rewrites
							// this value to "1" when it moves a group.
							map.put("type", "2");// 该组为推荐组表示
							groupsList.add(map);
						}
						result.put("groups", groupsList);
						msg.what = 1;
						msg.obj = result;
					} else {
						// A reply with netWorkCode is sent at once as -2 and returns, skipping the
						// log line and the shared send below.
						if (jsonParser.has("netWorkCode")) {
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}
						System.out.println("------GroupListNet--getRecomGroupList--Error ---------" + jsonParser.getString("errorMsg"));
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
	 * 获取我的组列表
	 */
	private void getMyGroupList() {
		// Replaces myGroupData with the server's full list on success; codes 0 and -1 only show a
		// toast.
		showLoading();
		final Handler myhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {// 访问网络成功返回数据
					@SuppressWarnings("unchecked")
					Map<String, ArrayList<Map<String, Object>>> map = (Map<String, ArrayList<Map<String, Object>>>) msg.obj;
					// The new list replaces the old one, and initMyGroupListView passes it to the
					// adapter.
					myGroupData = map.get("selfGroups");// 用户的圈子集合

					initMyGroupListView();
				} else if (msg.what == 0) {// 访问网络成功，没有返回数据
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -1) {// 访问网络异常
					UIHelper.ToastMessage(mContext, R.string.error_get_group);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, ArrayList<Map<String, Object>>> result = new HashMap<String, ArrayList<Map<String, Object>>>();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("token", HiFunNet.signID);
					String data = HttpUtil.pustRequest("https://api.service.example/api/groups/getSelfGroups",pustData);
					JSONObject jsonParser = new JSONObject(data);
					if (jsonParser.getBoolean("result")) {
						JSONObject json = jsonParser.getJSONObject("data");
						JSONArray selfGroups = json.getJSONArray("selfGroups");
						ArrayList<Map<String, Object>> selfGroupsList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < selfGroups.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("group_id", selfGroups.getJSONObject(i).getString("group_id"));
							map.put("name", selfGroups.getJSONObject(i).getString("name"));
							map.put("icon", selfGroups.getJSONObject(i).getString("logo"));
							map.put("cert", selfGroups.getJSONObject(i).getString("cert"));
							map.put("type", "1");// 该组为我的组表示
							selfGroupsList.add(map);// 添加一个组
						}
						result.put("selfGroups", selfGroupsList);
						msg.what = 1;
						msg.obj = result;
					} else {
						// -2 is posted here as in the other requests, but this handler has no
						// branch for it, so only hideLoading runs.
						if (jsonParser.has("netWorkCode")) {
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							myhandler.sendMessage(msg);
							return;
						}
						System.out.println("------GroupListNet--getGrupList--Error ---------" + jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					msg.what = -1;
					ex.printStackTrace();
				}
				myhandler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * 加入粉丝站
	 * 
	 * @param groupID
	 *            --粉丝站ID
	 */
	private void join(final String groupID) {
		// On success the joined group is searched for in groupData by group_id and moved into the
		// user's own list.
		showLoading();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {// 访问网络成功返回数据
					for (int i = 0; i < groupData.size(); i++) {
						if (groupData.get(i).get("group_id").toString().equals(groupID)) {
							Map<String, Object> data = groupData.get(i);
							data.put("type", "1");
							// If the own list was never loaded, e.g. the user signed in after
							// opening the screen, the full list is fetched instead of adding one
							// row.
							if (myGroupData == null) {// 我的列表还没加载过（打开页面后才登录）
								getMyGroupList();
							} else {
								myGroupData.add(data);
								myGroupListAdapter.notifyDataSetChanged();
							}
							// Removing at i is safe because the loop breaks right after, so the
							// shifted indexes are never read.
							groupData.remove(i);
							groupListAdapter.notifyDataSetChanged();
							break;
						}
					}
					// The success toast shows even when no row in groupData matched groupID.
					UIHelper.ToastMessage(mContext, "加入成功");// 加入成功，刷新列表
				} else if (msg.what == 0) {// 访问网络成功，没有返回数据
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -2) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -1) {// 访问网络异常
					UIHelper.ToastMessage(mContext, R.string.error_group_join);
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
					pustData.put("groupId", groupID);
					String data = HttpUtil.pustRequest("https://api.service.example/api/groups/join",pustData);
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
						System.out.println("------join--Error ---------" + jsonParser.getString("errorMsg"));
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
	 * Called by the footer for the next recommended page; otherwise mPage grows by one, e.g. 2
	 * becomes 3, and failures step it back in the handler.
	 */
	@Override
	public void onLoad(BaseFooterView footerView) {
		// with no first page held (its load failed) the first page is asked for again
		mPage = groupData == null ? 1 : mPage + 1;
		getRecomGroupList(mPage + "");
	}

	@Override
	public void onRefresh(BaseHeaderView headerView) {
		// 获取推荐组列表
		mPage = 1;
		getRecomGroupList(mPage + "");
		// 获取我的组列表
		AppContext appContext = (AppContext) getApplicationContext();
		if (appContext.isLogin()) {
			getMyGroupList();
		}
	}
}
