/*
 * Lists the user's collected topics and lets them open a topic or remove it from the collection.
 * init sets the title and calls getTopics, which posts the token to listUrl on a worker thread and
 * builds one row per topic with topicRow. It hands the rows to a Handler that refills the data
 * list given to the adapter. Row clicks are gated by doubleMark before openTopic copies the row
 * into TopicActivity extras. The adapter's delCollect button removes a row from data only after
 * the server reports success. newAdapter, title and listUrl are protected so another screen can
 * supply its own.
 */
package com.ralvinia.funs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.TopicAdapter;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.listenner.MyListViewClickListener;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.net.HiFunNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏: the topics the user collected (TopicAdapter, with its 取消收藏 button); a row opens
 * TopicActivity. MyPublishActivity shows the user's own topics the same way.
 */
public class MyCollectActivity extends IdeaCodeActivity {

	protected ListView listView;
	/**
	 * The same list is given to the adapter, so getTopics and delCollect change it in place and
	 * then call notifyDataSetChanged.
	 */
	protected ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	protected BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_list);
		listView = (ListView) findViewById(R.id.list);
		listView.setEmptyView(findViewById(R.id.empty));
		adapter = newAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap is acted on only while doubleMark is true; it is cleared at once and a
				// message goes to doubleHandler after 500 ms, so repeat taps before doubleMark is
				// set again are dropped.
				if (doubleMark) {
					doubleMark = false;
					doubleHandler.sendEmptyMessageDelayed(0, 500);
					openTopic((Map<String, Object>) parent.getAdapter().getItem(position));
				}
			}
		});
	}

	/**
	 * Called once in onCreate; the button listener looks the position up in data, so delCollect
	 * gets the row's own map.
	 */
	protected BaseAdapter newAdapter() {
		return new TopicAdapter(this, data, 0, new MyListViewClickListener() {
			@Override
			public void myOnClick(int position, View v) {
				if (v.getId() == R.id.delCollect) {
					delCollect(data.get(position));
				}
			}
		});
	}

	protected String title() {
		return "我的收藏";
	}

	/** The path that lists the topics, each row as getMainPageTopic's rows. */
	protected String listUrl() {
		return "https://api.groupservice.example/api/groups/getTopicCollect";
	}

	@Override
	public void init() {
		// The action bar and title are set in init rather than onCreate, using the overridable
		// title().
		setCustomActionBar(false, false, false, false);
		setTitle(title());
		getTopics();
	}

	@Override
	public void refresh(Object... param) {
	}

	/** TopicActivity with the extras that GroupFragment's rows pass. */
	private void openTopic(Map<String, Object> map) {
		Bundle bundle = new Bundle();
		// These ten keys pass under their own names; nickName and created_on are renamed to name
		// and time.
		for (String key : new String[]{"group_id", "icon", "title", "topic_id", "created_by", "state",
				"level", "levelName", "totalMoney", "totalUser"}) {
			bundle.putString(key, map.get(key).toString());
		}
		bundle.putString("name", map.get("nickName").toString());
		bundle.putString("time", map.get("created_on").toString());
		// topicType holds the server's type as it came, while "type" may have been rewritten to
		// "0" for events by topicRow.
		bundle.putInt("topicType", StringUtils.toInt(map.get("topicType")));
		Intent it = new Intent(this, TopicActivity.class);
		it.putExtras(bundle);
		startActivity(it);
	}

	private void getTopics() {
		showLoading();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					// clear then addAll keeps the same list object the adapter was given.
					data.clear();
					data.addAll((ArrayList<Map<String, Object>>) msg.obj);
					adapter.notifyDataSetChanged();
				} else if (msg.what == 0 || msg.what == -2) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext, R.string.error_get_group_one);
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
					JSONObject jsonParser = new JSONObject(HttpUtil.pustRequest(listUrl(), pustData));
					if (jsonParser.getBoolean("result")) {
						JSONObject data = jsonParser.getJSONObject("data");
						Map<String, JSONObject> users = new HashMap<String, JSONObject>();
						JSONArray userInfos = data.getJSONArray("userInfoList");
						for (int i = 0; i < userInfos.length(); i++) {
							users.put(userInfos.getJSONObject(i).getString("userId"), userInfos.getJSONObject(i));
						}
						JSONArray topics = data.getJSONArray("topicList");
						ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < topics.length(); i++) {
							// userLevelList is read at the same index as topicList, so the server
							// must send one level per topic, in topic order.
							list.add(topicRow(topics.getJSONObject(i), users, data.getJSONArray("userLevelList").getJSONObject(i),
									data.getJSONObject("topicMoneyList")));
						}
						msg.what = 1;
						msg.obj = list;
					} else {
						// -2 when the reply has netWorkCode, otherwise 0; both carry errorMsg for
						// the toast.
						msg.what = jsonParser.has("netWorkCode") ? -2 : 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					// obj stays null; the handler shows error_get_group_one for -1.
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * A row for the topic adapters, read as GroupFragment reads getMainPageTopic. An event (type 3)
	 * shows as a post, since TopicAdapter has no event row; its state is GroupFragment's: "0" not
	 * started, "1" ended, "2" running.
	 */
	private static Map<String, Object> topicRow(JSONObject topic, Map<String, JSONObject> users, JSONObject level,
			JSONObject money) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		// Copies every topic field as a string first; the puts below then overwrite some keys,
		// such as created_by, level, state and, for events, type.
		Iterator<String> keys = topic.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, topic.getString(key));
		}
		JSONObject user = users.get(topic.getString("owner"));
		map.put("created_by", topic.getString("owner"));
		map.put("icon", user.getString("icon"));
		map.put("nickName", user.getString("nickName"));
		map.put("level", level.getString("level"));
		map.put("levelName", level.getString("levelName"));
		JSONObject reward = money.optJSONObject(topic.getString("topic_id"));
		map.put("totalMoney", reward == null ? "0" : reward.getString("totalMoney"));
		map.put("totalUser", reward == null ? "0" : reward.getString("totalUser"));
		String type = topic.getString("type");
		map.put("topicType", type);
		// For an event the state is decided in order: startedFlag -1 gives "0", startedFlag 1 with
		// endFlag 1 gives "1", and startedFlag 1 with endFlag 0 gives "2". For other types,
		// vote_finished_flag above 0 gives "2" and anything else gives "1".
		if (type.equals("3")) {
			map.put("type", "0");
			map.put("state", topic.getInt("startedFlag") < 0 ? "0" : topic.getInt("endFlag") > 0 ? "1" : "2");
		} else {
			map.put("state", StringUtils.toInt(topic.getString("vote_finished_flag")) > 0 ? "2" : "1");
		}
		return map;
	}

	/** 取消收藏 */
	private void delCollect(final Map<String, Object> map) {
		// No loading indicator is shown for removal; a failure toasts errorMsg, or error_favourite
		// when there is none.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// Removes the first row equal to the map captured at click time, so the right
					// row is removed even if positions have shifted since.
					data.remove(map);
					adapter.notifyDataSetChanged();
				} else {
					UIHelper.ToastMessage(mContext, msg.obj == null ? getString(R.string.error_favourite) : (String) msg.obj);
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
					pustData.put("topicId", map.get("topic_id"));
					JSONObject jsonParser = new JSONObject(HttpUtil.pustRequest(
							"https://api.groupservice.example/api/groups/delTopicCollect", pustData));
					msg.what = jsonParser.getBoolean("result") ? 1 : 0;
					// optString with a null default leaves obj null when the reply has no
					// errorMsg, and the handler then falls back to error_favourite.
					msg.obj = jsonParser.optString("errorMsg", null);
				} catch (JSONException ex) {
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
