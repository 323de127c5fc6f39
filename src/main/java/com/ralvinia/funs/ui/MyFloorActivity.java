/*
 * Shows a paged list of statistic events, ten rows per page. Pull-to-refresh reloads page one and
 * pull-up loads further pages. onCreate and both gestures call getStatisticList, which posts the
 * page number and the HiFunNet.signID token on a background thread, parses the JSON reply into
 * maps and passes the outcome to a Handler created on the calling thread. That handler either
 * replaces floorData and rebuilds the list through initListView, or trims floorData and adds the
 * new page through the adapter. Tapping a row opens TopicActivity, and the go view inside a row
 * opens TopicStatisticsActivity.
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
import com.ralvinia.funs.adapter.MyFloorAdapter;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.StringUtils;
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

public class MyFloorActivity extends IdeaCodeActivity implements BaseHeaderView.OnRefreshListener, BaseFooterView.OnLoadListener {
	private ListView list;
	BaseHeaderView headerView;
	BaseFooterView footerView;
	/**
	 * Page last requested. It starts at 1, is raised in onLoad, and is lowered when a later page's
	 * reply reports failure.
	 */
	private int mPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_refresh_more_list);
		setCustomActionBar(false, false, false, false);
		setTitle("楼层数据");
		list = (ListView) findViewById(R.id.list);
		headerView = (BaseHeaderView) findViewById(R.id.header);
		headerView.setOnRefreshListener(this);
		footerView = (BaseFooterView) findViewById(R.id.footer);
		footerView.setOnLoadListener(this);
		mPage = 1;
		getStatisticList(mPage + "");

	}

	@Override
	public void onLoad(BaseFooterView baseFooterView) {
		// Moves on only when the current page is full. With mPage 2 and 20 rows, page 3 is
		// requested; with 15 rows, page 2 is fetched again.
		if (floorData != null && floorData.size() >= mPage * 10) {
			mPage++;
		}
		getStatisticList(mPage + "");
	}

	@Override
	public void onRefresh(BaseHeaderView baseHeaderView) {
		mPage = 1;
		getStatisticList(mPage + "");
	}

	@Override
	public void init() {

	}

	@Override
	public void refresh(Object... param) {

	}

	/**
	 * Parsed rows, each a map with keys such as eventId, eventTitle, groupId, floor and startTime.
	 * It stays null until the first reply arrives.
	 */
	private ArrayList<Map<String, Object>> floorData = null;
	private MyFloorAdapter myFloorAdapter = null;

	/**
	 * When floorData is still null it only becomes an empty list and no adapter is attached, so
	 * callers set floorData first. The adapter is built once and afterwards updated with
	 * refreshData.
	 */
	private void initListView() {
		if (floorData == null) {
			floorData = new ArrayList<>();
		} else {
			if (floorData.size() == 0) {
				UIHelper.ToastMessage(mContext, getString(R.string.no_more));
			}
			if (myFloorAdapter == null) {
				myFloorAdapter = new MyFloorAdapter(mContext, floorData, myListener);
				list.setAdapter(myFloorAdapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Taps do nothing while doubleMark is false. It is cleared before the
						// topic opens and a message is queued on doubleHandler 500 ms later, so a
						// second quick tap is ignored until the flag is true again.
						if (doubleMark) {
							Map<String, Object> data = (Map<String, Object>) parent.getAdapter().getItem(position);
							if (data != null) {
								doubleMark = false;
								doubleHandler.sendEmptyMessageDelayed(0, 500);
								Intent it = new Intent();
								Bundle bundle = new Bundle();
								// Each toString call needs the key present in the row map; these
								// keys are the ones getStatisticList writes.
								bundle.putString("group_id", data.get("groupId").toString());
								bundle.putString("time", data.get("startTime").toString());
								bundle.putString("title", data.get("eventTitle").toString());
								bundle.putString("topic_id", data.get("eventId").toString());
								bundle.putInt("type", 2);
								bundle.putInt("topicType", 3);
								it.putExtras(bundle);
								it.setClass(mContext, TopicActivity.class);
								startActivity(it);
							}
						}
					}
				});
			} else {
				myFloorAdapter.refreshData(floorData);
			}
		}
	}


	private MyListViewClickListener myListener = new MyListViewClickListener() {
		@Override
		public void myOnClick(int position, View v) {
			switch (v.getId()) {
				case R.id.go:
					Intent it = new Intent();
					Bundle bundle = new Bundle();
					// position indexes floorData directly, so floorData must keep the same order
					// as the adapter's rows.
					bundle.putString("group_id", floorData.get(position).get("groupId").toString());
					bundle.putString("topic_id", floorData.get(position).get("eventId").toString());
					it.putExtras(bundle);
					it.setClass(mContext, TopicStatisticsActivity.class);
					startActivity(it);
					break;
				default:

					break;
			}
		}
	};

	private void getStatisticList(final String page) {
		showLoading();
		// Created on the thread that calls getStatisticList, so handleMessage runs on that
		// thread's looper. msg.what is 1 for rows, 0 for a server-reported failure, -2 for a
		// failure carrying netWorkCode and -1 for a JSON parse error.
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					ArrayList<Map<String, Object>> pageData = (ArrayList<Map<String, Object>>) msg.obj;
					// Page 1 replaces the whole list, so a refresh drops any later pages already
					// shown.
					if (page.equals("1")) {
						floorData = pageData;
						initListView();
						headerView.stopRefresh();
						footerView.stopLoad();
					} else {

						// Removes every row at index (page-1)*10 or above before the page is
						// added. For page 2 with 15 rows, indices 14 down to 10 are removed.
						for (int i = floorData.size() - 1; i >= (StringUtils.toInt(page) - 1) * 10; i--) {
							floorData.remove(i);
						}
						myFloorAdapter.addNewData(pageData);
						footerView.stopLoad();
					}

				} else if (msg.what == 0) {
					// A failed first page leaves an empty list on screen and resets paging to page
					// 1.
					if (page.equals("1")) {
						floorData = new ArrayList<>();
						initListView();
						mPage = 1;
						UIHelper.ToastMessage(mContext, (String) msg.obj);
						headerView.stopRefresh();
						footerView.stopLoad();
					} else {
						mPage--;
						UIHelper.ToastMessage(mContext, getString(R.string.no_more));
						footerView.stopLoad();
					}
				} else if (msg.what == -2) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
					headerView.stopRefresh();
					footerView.stopLoad();
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext, R.string.error_get_group);
					headerView.stopRefresh();
					footerView.stopLoad();
				}
			}
		};
		// The netWorkCode path sends its message and returns early; every other handled outcome is
		// sent once at the end.
		new Thread() {

			public void run() {
				Message msg = new Message();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("token", HiFunNet.signID);
					pustData.put("pageNum", page);
					String data = HttpUtil.pustRequest("https://api.groupapp.example/api/groups/event/getStatisticEventList", pustData);
					JSONObject jsonParser = new JSONObject(data);
					if (jsonParser.getBoolean("result")) {
						JSONArray statisticEventList = jsonParser.getJSONObject("data").getJSONArray("statisticEventList");
						ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

						for (int i = 0; i < statisticEventList.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("eventId", statisticEventList.getJSONObject(i).getString("e_event_id"));
							map.put("isAvailable", statisticEventList.getJSONObject(i).getString("e_is_available"));
							map.put("eventTitle", statisticEventList.getJSONObject(i).getString("e_event_title"));
							map.put("joinCount", statisticEventList.getJSONObject(i).getString("e_join_count"));
							map.put("groupId", statisticEventList.getJSONObject(i).getString("e_group_id"));
							map.put("shortCut", statisticEventList.getJSONObject(i).getString("e_short_cut"));
							// A missing e_max_floor gives floor "0". A missing e_start_time puts
							// the same placeholder text in both times, while e_start_time without
							// e_end_time throws and ends as code -1.
							if (statisticEventList.getJSONObject(i).has("e_max_floor")) {
								map.put("floor", statisticEventList.getJSONObject(i).getString("e_max_floor"));
							} else {
								map.put("floor", "0");
							}
							if (statisticEventList.getJSONObject(i).has("e_start_time")) {
								map.put("startTime", statisticEventList.getJSONObject(i).getString("e_start_time"));
								map.put("endTime", statisticEventList.getJSONObject(i).getString("e_end_time"));
							} else {
								map.put("startTime", "未知时间");
								map.put("endTime", "未知时间");
							}
							result.add(map);
						}
						msg.what = 1;
						msg.obj = result;
					} else {
						if (jsonParser.has("netWorkCode")) {
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}
						System.out.println("------getStatisticList--getGrupList--Error ---------" + jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					// A missing or malformed field in any row discards the whole page.
					msg.what = -1;
					ex.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
