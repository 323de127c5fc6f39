/*
 * Shows the signed-in user's task list and lets a finished task's reward be claimed. Both the
 * first load and each claim go through request, which posts on a worker thread and parses the
 * taskList reply into two lists kept index for index. A Handler then replaces data and types
 * together and refreshes MyTaskAdapter. The row click reads the same two lists, so a row's
 * position picks the matching task and type.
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
import com.ralvinia.funs.adapter.MyTaskAdapter;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.model.MyTask;
import com.ralvinia.funs.net.HiFunNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务: the user's tasks and their progress (MyTaskAdapter). A done task's row claims its reward;
 * the first task's row, while unfinished, opens the profile (去完善).
 */
public class MyTaskActivity extends IdeaCodeActivity {

	/**
	 * Parallel to types: entry i of each describes the same row, and the handler replaces both
	 * lists in the same step.
	 */
	private final List<MyTask> data = new ArrayList<MyTask>();
	private final List<String> types = new ArrayList<String>();
	private MyTaskAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_list);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setEmptyView(findViewById(R.id.empty));
		adapter = new MyTaskAdapter(this, data);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyTask task = data.get(position);
				// Counts are compared as strings, so "3" and "03" differ. With currentNum "1" of
				// totalNum "3", row 0 opens the profile and any other row does nothing. With "3"
				// of "3" and finishedFlag "0" the reward is claimed, and with flag "1" the click
				// is ignored.
				if (!task.getCurrentNum().equals(task.getTotalNum())) {
					if (position == 0) {
						startActivity(new Intent(mContext, UserActivity.class));
					}
				} else if (!task.getFinishedFlag().equals("1")) {
					// The claim reply is parsed as a task list in the same way, and its list
					// replaces the rows on screen.
					request("https://user.service.example/cav/user/taskReward", types.get(position));
				}
			}
		});
	}

	@Override
	public void init() {
		setCustomActionBar(false, false, false, false);
		setTitle("任务");
		request("https://user.service.example/cav/user/task", null);
	}

	@Override
	public void refresh(Object... param) {
	}

	/** Posts to url (with the task's type when claiming) and shows the task list it answers. */
	private void request(final String url, final String type) {
		showLoading();
		// Created on the thread that calls request, so the lists and adapter are touched there and
		// never from the worker thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					Object[] lists = (Object[]) msg.obj;
					data.clear();
					data.addAll((List<MyTask>) lists[0]);
					types.clear();
					types.addAll((List<String>) lists[1]);
					adapter.notifyDataSetChanged();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else {
					UIHelper.ToastMessage(mContext, R.string.error_group_exit);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("uid", HiFunNet.signID);
					// Only a claim sends type; the initial load sends just uid.
					if (type != null) {
						pustData.put("type", type);
					}
					JSONObject jsonParser = new JSONObject(HttpUtil.pustRequest(url, pustData));
					if (jsonParser.getBoolean("result")) {
						JSONArray list = jsonParser.getJSONObject("data").getJSONArray("taskList");
						List<MyTask> tasks = new ArrayList<MyTask>();
						List<String> taskTypes = new ArrayList<String>();
						for (int i = 0; i < list.length(); i++) {
							JSONObject item = list.getJSONObject(i);
							MyTask task = new MyTask();
							task.setTypeName(item.getString("typeName"));
							task.setCurrentNum(item.getString("currentNum"));
							task.setTotalNum(item.getString("totalNum"));
							task.setRewardNum(item.getString("rewardNum"));
							task.setRewardType(item.getString("rewardType"));
							task.setFinishedFlag(item.getString("finishedFlag"));
							tasks.add(task);
							taskTypes.add(item.getString("type"));
						}
						msg.what = 1;
						msg.obj = new Object[]{tasks, taskTypes};
					} else {
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					// A reply that is not JSON, or lacks any field read above, ends here and shows
					// the generic error toast.
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
