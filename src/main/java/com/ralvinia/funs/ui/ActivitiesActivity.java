/*
 * Shows a paged list of a group's events and opens a topic screen when one is tapped. onCreate
 * picks the group id and loads page 1. A pull down reloads page 1 and a pull up asks for the next
 * page. getGroupActivity sends the request on a worker thread, parses eventList into Activities
 * and passes a coded Message to a main-thread Handler. That Handler replaces or extends list,
 * corrects mPage and ends the refresh layout's state. list, adapter and mPage are shared by all of
 * these paths.
 */
package com.ralvinia.funs.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.ActivitiesAdapter;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.model.Activities;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.pulltorefresh.MyListView;
import com.ralvinia.funs.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动
 * 
 */
public class ActivitiesActivity extends IdeaCodeActivity {

	private MyListView listView;
	private ActivitiesAdapter adapter = null;
	private List<Activities> list;
	/**
	 * One-based page number sent to the server; the trimming step in the handler assumes ten items
	 * per page.
	 */
	private int mPage = 1;
	private String groupId;
	private PullToRefreshLayout pullToRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activities);
		setCustomActionBar(false, false, false, false);

		setTitle("官方活动");

		SharedPreferences setting = getSharedPreferences("innerCode", 0);
		// Uses the group id stored under "activityGroupId" in the "innerCode" preferences and
		// falls back to a fixed id when none is saved.
		if (setting.getString("activityGroupId", null) == null) {
			groupId = "123456";
			// The load starts before listView and pullToRefreshLayout are looked up below. This
			// works because the Handler runs on the main thread and so only after onCreate
			// returns.
			getGroupActivity(groupId, mPage + "");
		} else {
			groupId = setting.getString("activityGroupId", null);
			getGroupActivity(groupId, mPage + "");
		}

		listView = (MyListView) findViewById(R.id.activity_list);
		pullToRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.pull_down_ac));
		pullToRefreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						mPage = 1;
						getGroupActivity(groupId, mPage + "");
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						// With no list loaded yet, a pull up restarts from page 1 instead of
						// asking for page 2.
						mPage = list == null ? 1 : mPage + 1;
						getGroupActivity(groupId, mPage + "");
					}
				});

	}

	@Override
	public void init() {
	}

	@Override
	public void refresh(Object... param) {
	}

	private void initList() {
		// Ensures list is never null for the adapter; an empty list also shows the "no more"
		// toast.
		if (list == null) {
			list = new ArrayList<Activities>();
		}

		if (list.size() == 0) {
			UIHelper.ToastMessage(mContext, getString(R.string.no_more));
		}
		// On the first call this creates the adapter and the click listener. Later calls only hand
		// the current list to the existing adapter.
		if (adapter == null) {
			adapter = new ActivitiesAdapter(this, list, groupId);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (doubleMark) {
						Activities data = (Activities) parent.getAdapter()
								.getItem(position);
						if (data != null) {
							// Clears doubleMark and posts a 500 ms delayed message to
							// doubleHandler before starting the topic screen; taps do nothing
							// while doubleMark stays false.
							doubleMark = false;
							doubleHandler.sendEmptyMessageDelayed(0, 500);
							Intent it = new Intent(mContext,
									TopicActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("group_id", groupId);
							bundle.putString("time", data.getCreatedOn());
							bundle.putString("title", data.getTitle());
							bundle.putString("topic_id", data.getEventId());
							bundle.putInt("type", 2);
							bundle.putInt("topicType", 3);

							it.putExtras(bundle);
							startActivity(it);
						}
					}
				}

			});
		} else {
			adapter.refreshData(list);
		}
	}

	private void getGroupActivity(final String groupId, final String pageNum) {
		showLoading();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					// Page 1 replaces the whole list and ends both the refresh and the load-more
					// states.
					if (pageNum.equals("1")) {
						list = (List<Activities>) msg.obj;
						initList();
						pullToRefreshLayout.refreshFinish(0);
						pullToRefreshLayout.loadmoreFinish(0);
					} else {
						// Trims the list back to (page−1)×10 items before appending, so a page
						// asked for again replaces its old rows instead of duplicating them.
						// Example: page 3 with 25 rows removes indices 24 to 20, leaving 20, then
						// appends the new page.
						for (int i = list.size() - 1; i >= (Integer.parseInt(pageNum) - 1) * 10; i--) {
							list.remove(i);
						}
						list.addAll((List<Activities>) msg.obj);
						adapter.notifyDataSetChanged();
						pullToRefreshLayout.loadmoreFinish(0);
					}
				} else if (msg.what == 0) {
					// The server answered with no result: page 1 clears the list, which shows an
					// empty list and the toasts.
					if (pageNum.equals("1")) {
						mPage = 1;
						list = null;
						initList();
						UIHelper.ToastMessage(mContext, (String) msg.obj);
						pullToRefreshLayout.refreshFinish(0);
						pullToRefreshLayout.loadmoreFinish(0);
					} else {
						// A later page steps mPage back so the next pull up asks for the same page
						// again.
						mPage--;
						UIHelper.ToastMessage(mContext, getString(R.string.no_more));
						pullToRefreshLayout.loadmoreFinish(0);
					}
				} else if (msg.what == -2) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext,
							R.string.error_get_group_one);
				}
				// Codes −1 and −2 reach this point after their toast.
				if (msg.what < 0) {
					// 网络或解析失败：结束下拉/上拉，加载更多失败时下次仍请求这一页
					if (!pageNum.equals("1")) {
						mPage--;
					}
					pullToRefreshLayout.refreshFinish(1);
					pullToRefreshLayout.loadmoreFinish(1);
				}
			}
		};

		new Thread() {
			public void run() {
				// A fresh Message is used for each request; its what stays 0 unless a branch sets
				// it.
				Message msg = new Message();
				try {

					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("groupId", groupId);
					pustData.put("pageNum", pageNum);

					String data = HttpUtil.pustRequest(HiFunNet.MESSAGE_URL
							+ "groups/event/getMainPageEventList", pustData);
					JSONObject jsonParser = new JSONObject(data);
					// Each event field is read with getString, so one missing key throws
					// JSONException and the whole page is reported as code −1.
					if (jsonParser.getBoolean("result")) {
						List<Activities> activities = new ArrayList<Activities>();

						JSONArray eventList = jsonParser.getJSONObject("data")
								.getJSONArray("eventList");
						for (int i = 0; i < eventList.length(); i++) {
							Activities activity = new Activities();
							activity.setShortCut(eventList.getJSONObject(i)
									.getString("shortCut"));
							activity.setTitle(eventList.getJSONObject(i).getString(
									"title"));
							activity.setStartedFlag(eventList.getJSONObject(i)
									.getString("startedFlag"));
							activity.setJoinCount(eventList.getJSONObject(i)
									.getString("joinCount"));
							activity.setEndFlag(eventList.getJSONObject(i)
									.getString("endFlag"));
							activity.setEventId(eventList.getJSONObject(i)
									.getString("eventId"));
							activity.setCreatedOn(eventList.getJSONObject(i)
									.getString("createdOn"));
							activities.add(activity);
						}
						msg.obj = activities;
						msg.what = 1;

					} else {
						// When netWorkCode is present, this branch sends its own message and
						// returns, so the send at the end never handles the same Message a second
						// time.
						if (jsonParser.has("netWorkCode")) {
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}
						System.out.println("------getGroupThree--Error ---------"
								+ jsonParser.getString("errorMsg") + "");
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}

				} catch (JSONException e) {
					// 解析失败时交给handler提示错误
					msg.what = -1;
					e.printStackTrace();
				}
				// Single send for codes 1, 0 and −1.
				handler.sendMessage(msg);
			}
		}.start();
	}
}
