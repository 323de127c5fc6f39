/*
 * Loads per-floor reward data for the group and topic passed in the intent extras and shows it as
 * a list. A worker thread posts the request, turns the JSON into a list of maps and sends it in a
 * Message. A main-thread Handler stores that list in searData and rebuilds the adapter.
 * Pull-to-refresh reruns the full load, and searFloorDetails fetches a single floor into the same
 * field, so whichever load finishes last decides what the list shows.
 */
package com.ralvinia.funs.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.TopicFloorStatisticsAdapter;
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

public class TopicFloorStatisticsActivity extends IdeaCodeActivity implements View.OnClickListener,
		BaseHeaderView.OnRefreshListener {
	private EditText et_sear;
	private ImageView iv_sear;
	private InputMethodManager imm;
	/**
	 * Read from the "group_id" and "topic_id" extras; onCreate reads them without a null check on
	 * the extras bundle.
	 */
	private String groupID, topicID;
	BaseHeaderView headerView;
	private ListView searList;
	private String sear = "";
	/**
	 * Replaced wholesale by each successful load, whether it is the full load or a single-floor
	 * search.
	 */
	private ArrayList<Map<String, Object>> searData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_refresh_list);
		setCustomActionBar(false, false, false, false);
		this.setTitle("楼层数据");

		Bundle bundle = getIntent().getExtras();
		groupID = bundle.getString("group_id");
		topicID = bundle.getString("topic_id");

		searList = (ListView) findViewById(R.id.list);

		headerView = (BaseHeaderView) findViewById(R.id.header);
		headerView.setOnRefreshListener(this);
		
		getFloorDetails(groupID, topicID);
	}

	@Override
	public void init() {
		// onClick calls hideSoftInputFromWindow on imm, so imm must already be set here before any
		// click is handled.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void refresh(Object... param) {

	}

	/**
	 * A new adapter is built on every call instead of updating the old one; an empty list still
	 * gets an adapter, so old rows are cleared after the "empty list" toast.
	 */
	private void initSearListView() {
		if (searData == null) {
			searData = new ArrayList<Map<String, Object>>();
		}
		if (searData.size() == 0) {
			UIHelper.ToastMessage(mContext, "搜索列表为空");
		}
		TopicFloorStatisticsAdapter topicFloorStatisticsAdapter = new TopicFloorStatisticsAdapter(this, searData);
		searList.setAdapter(topicFloorStatisticsAdapter);
	}

	@Override
	public void onClick(View v) {
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
	}

	/**
	 * 获取楼层数据
	 * 
	 * @param groupId
	 * @param topicId
	 */
	private void getFloorDetails(final String groupId, final String topicId) {
		// Paired with hideLoading in the handler, which runs for every what-code.
		showLoading();
		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideLoading();
				// Stops the pull header on every outcome, including the first load from onCreate,
				// so a refresh never stays spinning after an error.
				headerView.stopRefresh();
				if (msg.what == 1) {// 加载成功的数据
					searData = (ArrayList<Map<String, Object>>) msg.obj;
					initSearListView();
				} else if (msg.what == 0) {// 加载失败说明情况
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -2) {// 网络异常
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -1) {// 数据解析错误
					UIHelper.ToastMessage(mContext, R.string.error_group_exit);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("groupId", groupId);
					pustData.put("eventId", topicId);
					pustData.put("token", HiFunNet.signID);
					String url = "https://api.sample-host.example/api/groups/event/getEventFloorDetails";
					String data = HttpUtil.pustRequest(url, pustData);// 服务器接口调用
					JSONObject jsonParser = new JSONObject(data);

					// On success, rows come from data.eventRewardFloorsDetails, one map per array
					// element, in array order.
					if (jsonParser.getBoolean("result")) {// 请求成功
						JSONArray eventRewardFloorsDetails = jsonParser.getJSONObject("data").getJSONArray(
								"eventRewardFloorsDetails");
						for (int i = 0; i < eventRewardFloorsDetails.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("floor", eventRewardFloorsDetails.getJSONObject(i).getString("floor"));
							// The "fond" key holds the raw finishStatus string.
							map.put("fond", eventRewardFloorsDetails.getJSONObject(i).getString("finishStatus"));
							// Only floors whose finishStatus is "1" get replyUser and the user
							// fields; for example, {"floor":"3","finishStatus":"0"} yields a map
							// with just floor "3" and fond "0".
							if (eventRewardFloorsDetails.getJSONObject(i).getString("finishStatus").equals("1")) {
								map.put("replyUser", eventRewardFloorsDetails.getJSONObject(i).getString("reply_user"));
								// Without rewardUserInfo, the five user fields are filled with
								// empty strings, so a finished floor always carries all of these
								// keys.
								if (eventRewardFloorsDetails.getJSONObject(i).has("rewardUserInfo")) {
									JSONObject userInfo = eventRewardFloorsDetails.getJSONObject(i).getJSONObject(
											"rewardUserInfo");
									// A missing role, user or any named field throws
									// JSONException, which fails the whole load with what -1 and
									// posts no partial list.
									map.put("nickName", userInfo.getJSONObject("role").getString("nickName"));
									map.put("icon", userInfo.getJSONObject("role").getString("icon"));
									map.put("name", userInfo.getJSONObject("user").getString("name"));
									map.put("phone", userInfo.getJSONObject("user").getString("mobile"));
									map.put("location", userInfo.getJSONObject("user").getString("address"));
								} else {
									map.put("nickName", "");
									map.put("icon", "");
									map.put("name", "");
									map.put("phone", "");
									map.put("location", "");
								}
							}
							list.add(map);
						}
						msg.obj = list;
						msg.what = 1;// 执行成功的操作

					} else {
						// A "netWorkCode" key marks a network failure; the early return keeps this
						// Message from being sent again at the end.
						if (jsonParser.has("netWorkCode")) {
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}
						System.out.println("------getFloorDetails--Error ---------" + jsonParser.getString("errorMsg"));
						msg.what = 0;// 执行失败的操作
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					// obj stays null, so the handler shows a fixed string resource for this case.
					msg.what = -1;// 用户数据解析错误
					ex.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 搜索楼层数据
	 * 
	 * @param groupId
	 * @param topicId
	 * @param floorNum
	 */
	private void searFloorDetails(final String groupId, final String topicId, final String floorNum) {
		// Builds a one-row list for a single floor number; unlike getFloorDetails, its handler
		// does not call stopRefresh.
		showLoading();
		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {// 加载成功的数据
					searData = (ArrayList<Map<String, Object>>) msg.obj;
					initSearListView();
				} else if (msg.what == 0) {// 加载失败说明情况
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -2) {// 网络异常
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -1) {// 数据解析错误
					UIHelper.ToastMessage(mContext, R.string.error_group_exit);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("groupId", groupId);
					pustData.put("eventId", topicId);
					pustData.put("floorNum", floorNum);
					pustData.put("token", HiFunNet.signID);
					String url = "https://api.sample-host.example/api/groups/event/searchEventFloor";
					String data = HttpUtil.pustRequest(url, pustData);// 服务器接口调用
					JSONObject jsonParser = new JSONObject(data);

					if (jsonParser.getBoolean("result")) {// 请求成功
						Map<String, Object> map = new HashMap<String, Object>();
						// The floor value comes from the caller's floorNum, not from the response.
						map.put("floor", floorNum);
						map.put("fond", jsonParser.getJSONObject("data").getString("existStatus"));
						// Here replyUser is taken from role.userId, whereas the full load reads
						// reply_user from each floor entry.
						if (jsonParser.getJSONObject("data").getString("existStatus").equals("1")) {
							JSONObject userInfo = jsonParser.getJSONObject("data").getJSONObject("userInfo");
							map.put("replyUser", userInfo.getJSONObject("role").getString("userId"));
							map.put("nickName", userInfo.getJSONObject("role").getString("nickName"));
							map.put("icon", userInfo.getJSONObject("role").getString("icon"));
							map.put("name", userInfo.getJSONObject("user").getString("name"));
							map.put("phone", userInfo.getJSONObject("user").getString("mobile"));
							map.put("location", userInfo.getJSONObject("user").getString("address"));
						}
						// On success the list always holds exactly one map, even when existStatus
						// is not "1"; that row then has only floor and fond.
						list.add(map);
						msg.obj = list;
						msg.what = 1;// 执行成功的操作
					} else {
						if (jsonParser.has("netWorkCode")) {
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}
						System.out.println("------getFloorDetails--Error ---------" + jsonParser.getString("errorMsg"));
						msg.what = 0;// 执行失败的操作
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					msg.what = -1;// 用户数据解析错误
					ex.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onRefresh(BaseHeaderView baseHeaderView) {
		// A refresh always reloads the full floor list, which replaces any single-floor search
		// result.
		getFloorDetails(groupID, topicID);
	}
}
