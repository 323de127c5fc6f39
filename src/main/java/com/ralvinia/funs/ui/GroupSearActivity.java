/*
 * Searches a group's topics by title and opens the chosen result. The search button trims the
 * input and, if it is not empty, search posts groupId and title on a worker thread. The reply's
 * userInfoList, userLevelList, topicMoneyList and topicList are joined into one row map per topic,
 * which a Handler passes to TopicSearAdapter on the UI thread. A row click copies that row's
 * fields into the extras TopicActivity reads.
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
import com.ralvinia.funs.adapter.TopicSearAdapter;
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
 * 站内搜索: the station's topics and events whose title holds the words; a row opens the topic.
 */
public class GroupSearActivity extends IdeaCodeActivity implements View.OnClickListener {
	private String groupID;
	private EditText et_data;
	/**
	 * Starts empty so the adapter has a list before the first search; each successful search
	 * replaces it with the new result list.
	 */
	private ArrayList<Map<String, Object>> topicData = new ArrayList<Map<String, Object>>();
	private TopicSearAdapter topicSearAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sear);
		setCustomActionBar(false, false, false, false);
		setTitle("站内搜索");
		groupID = getIntent().getExtras().getString("group_id");
		et_data = (EditText) findViewById(R.id.data);
		et_data.setHint("帖子标题");
		findViewById(R.id.sear).setOnClickListener(this);
		ListView topicList = (ListView) findViewById(R.id.list);
		topicSearAdapter = new TopicSearAdapter(this, topicData);
		topicList.setAdapter(topicSearAdapter);
		topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) parent.getAdapter().getItem(position);
				Bundle bundle = new Bundle();
				bundle.putString("group_id", groupID);
				bundle.putString("icon", map.get("icon").toString());
				bundle.putString("name", map.get("nickName").toString());
				bundle.putString("time", map.get("created_on").toString());
				bundle.putString("title", map.get("title").toString());
				bundle.putString("topic_id", map.get("topic_id").toString());
				// type is stored as a string in the row; StringUtils.toInt turns it into the int
				// topicType extra.
				bundle.putInt("topicType", StringUtils.toInt(map.get("type")));
				bundle.putString("created_by", map.get("created_by").toString());
				bundle.putString("state", map.get("state").toString());
				bundle.putString("level", map.get("level").toString());
				bundle.putString("levelName", map.get("levelName").toString());
				bundle.putString("totalMoney", map.get("totalMoney").toString());
				bundle.putString("totalUser", map.get("totalUser").toString());
				Intent it = new Intent(mContext, TopicActivity.class);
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
		String title = et_data.getText().toString().trim();
		if (StringUtils.isEmpty(title)) {
			UIHelper.ToastMessage(mContext, "请输入搜索内容");
		} else {
			search(title);
		}
	}

	private void search(final String title) {
		showLoading();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					@SuppressWarnings("unchecked")
					ArrayList<Map<String, Object>> topics = (ArrayList<Map<String, Object>>) msg.obj;
					topicData = topics;
					// The adapter is refreshed before the empty-result toast, so an empty result
					// also clears the rows shown.
					topicSearAdapter.refreshData(topicData);
					if (topicData.size() == 0) {
						UIHelper.ToastMessage(mContext, "没有找到相关的帖子");
					}
				} else {
					// Every failure code carries text in obj: errorMsg for 0 and
					// error_get_group_one for -1.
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
					pustData.put("title", title);
					String data = HttpUtil.pustRequest(HiFunNet.MESSAGE_URL + "groups/searchTopic", pustData);
					JSONObject jsonParser = new JSONObject(data);
					if (jsonParser.getBoolean("result")) {
						JSONObject json = jsonParser.getJSONObject("data");
						// Indexes the user objects by userId so each topic's owner is found with
						// one lookup; if a userId repeats, the later object is kept.
						Map<String, JSONObject> users = new HashMap<String, JSONObject>();
						JSONArray userInfos = json.getJSONArray("userInfoList");
						for (int i = 0; i < userInfos.length(); i++) {
							users.put(userInfos.getJSONObject(i).getString("userId"), userInfos.getJSONObject(i));
						}
						JSONObject topicMoneyList = json.getJSONObject("topicMoneyList");
						JSONArray userLevel = json.getJSONArray("userLevelList");
						JSONArray topics = json.getJSONArray("topicList");
						ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < topics.length(); i++) {
							JSONObject topic = topics.getJSONObject(i);
							JSONObject user = users.get(topic.getString("owner"));
							// Levels are matched to topics by position; when userLevelList is
							// shorter than topicList, the extra rows get level "0" and levelName
							// "代孵粉".
							JSONObject level = i < userLevel.length() ? userLevel.getJSONObject(i) : new JSONObject();
							// Rewards are keyed by topic_id; a topic with no entry gets "0" for
							// both totalMoney and totalUser.
							JSONObject money = topicMoneyList.optJSONObject(topic.getString("topic_id"));
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("topic_id", topic.getString("topic_id"));
							map.put("type", topic.getString("type"));
							map.put("title", topic.getString("title"));
							map.put("created_on", topic.getString("created_on"));
							map.put("created_by", topic.getString("owner"));
							map.put("nickName", user.getString("nickName"));
							map.put("icon", user.getString("icon"));
							map.put("level", level.optString("level", "0"));
							map.put("levelName", level.optString("levelName", "代孵粉"));
							map.put("totalMoney", money == null ? "0" : money.getString("totalMoney"));
							map.put("totalUser", money == null ? "0" : money.getString("totalUser"));
							// 活动: 未开始 "0", 已结束 "2", 进行中 "1"; 投票: 已结束 "2", 否则 "1"
							if (StringUtils.toInt(topic.optString("startedFlag")) < 0) {
								map.put("state", "0");
							} else if (StringUtils.toInt(topic.optString("endFlag")) > 0
									|| StringUtils.toInt(topic.optString("vote_finished_flag")) > 0) {
								map.put("state", "2");
							} else {
								map.put("state", "1");
							}
							list.add(map);
						}
						msg.what = 1;
						msg.obj = list;
					} else {
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					msg.what = -1;
					// A fixed message is set so the handler's single failure branch can always
					// toast obj.
					msg.obj = getString(R.string.error_get_group_one);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
