/*
 * Extends the topic editor with an event form: a list of reward floors, a location, and start and
 * end times that can be set only when creating. initForm builds the floor list, which always ends
 * in a placeholder row that opens the add-floor dialog, and addFloor inserts checked floors just
 * before that row. uploaded runs after the parent has uploaded the images. It joins the floors,
 * parses the times and posts to the add or edit event endpoint. Both the row-click check and
 * uploaded treat the last row as the placeholder, so it must stay last.
 */
package com.ralvinia.funs.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.LootFloorAdapter;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.dialog.AddLootFloorDialog;
import com.ralvinia.funs.listenner.MyListViewClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布与编辑活动：正文同发帖，另有抢楼楼层（LootFloorAdapter，最后一行"添加"打开 AddLootFloorDialog）、
 * 地点和起止时间（只在新建时填写）。新建由 GroupActivity 打开（group_id、create=true），成功返回 1006；
 * 编辑由 TopicActivity 打开（topic_id、title、body、rewardFloor、location），成功返回 1007。
 */
public class CreateActivityActivity extends CreateTopicActivity {

	/**
	 * The same pattern fills the default times and parses them back in uploaded, so the text it
	 * shows can be read again.
	 */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";
	private ArrayList<Map<String, Object>> floorList = new ArrayList<Map<String, Object>>();
	private LootFloorAdapter lootFloorAdapter;
	private EditText et_location, et_startTime, et_endTime;

	@Override
	protected int layout() {
		return R.layout.activity_create_activity;
	}

	@Override
	protected void initForm(Bundle bundle) {
		super.initForm(bundle);
		et_location = (EditText) findViewById(R.id.location);
		et_startTime = (EditText) findViewById(R.id.startTime);
		et_endTime = (EditText) findViewById(R.id.endTime);
		if (bCreate) {
			// A new event defaults to starting now and ending seven days later (7 * 24 * 3600000
			// ms).
			long now = System.currentTimeMillis();
			et_startTime.setText(new SimpleDateFormat(TIME_FORMAT).format(new Date(now)));
			et_endTime.setText(new SimpleDateFormat(TIME_FORMAT).format(new Date(now + 7 * 24 * 3600000L)));
		} else {
			// When editing, the times are hidden and uploaded sends none.
			findViewById(R.id.timeLayout).setVisibility(View.GONE);
			et_location.setText(bundle.getString("location"));
			if (!StringUtils.isEmpty(bundle.getString("rewardFloor"))) {
				// rewardFloor arrives comma-joined, so "5,10" gives two rows. The emptiness check
				// keeps an absent or empty value from making a blank row.
				for (String floor : bundle.getString("rewardFloor").split(",")) {
					floorList.add(floor(floor));
				}
			}
		}
		floorList.add(floor(""));// 最后一行是"添加"
		lootFloorAdapter = new LootFloorAdapter(this, floorList, new MyListViewClickListener() {
			@Override
			public void myOnClick(int position, View v) {
				// The adapter's delete button removes the row at its position and redraws the
				// list.
				floorList.remove(position);
				lootFloorAdapter.notifyDataSetChanged();
			}
		});
		ListView lv_floor = (ListView) findViewById(R.id.floorList);
		lv_floor.setAdapter(lootFloorAdapter);
		lv_floor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row click reacts only on the trailing placeholder row. Real floors are removed
				// through the adapter's button instead.
				if (position == floorList.size() - 1) {
					addFloor();
				}
			}
		});
	}

	/**
	 * Each row is a map holding the floor as text under "floor", the shape both the adapter and
	 * uploaded read.
	 */
	private static Map<String, Object> floor(String floor) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("floor", floor);
		return map;
	}

	private void addFloor() {
		final AddLootFloorDialog dialog = new AddLootFloorDialog(this);
		dialog.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				String floor = dialog.getFloor();
				// Duplicates are matched by exact text, and the placeholder's empty text counts.
				// Empty input is therefore refused here as "already added" before the number check
				// runs.
				for (Map<String, Object> map : floorList) {
					if (map.get("floor").toString().equals(floor)) {
						UIHelper.ToastMessage(mContext, "该楼层已添加");
						return;
					}
				}
				// Input that doesn't convert to a positive number, such as "0" or "-3", is
				// refused. dismiss is called only on success.
				if (StringUtils.toInt(floor) <= 0) {
					UIHelper.ToastMessage(mContext, "请输入楼层");
					return;
				}
				// Inserting at size - 1 keeps the placeholder last, so [5, add] becomes [5, 8,
				// add].
				floorList.add(floorList.size() - 1, floor(floor));
				lootFloorAdapter.notifyDataSetChanged();
				dialogInterface.dismiss();
			}
		});
		dialog.setNegativeButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void uploaded() {
		List<String> floors = new ArrayList<String>();
		// subList leaves out the trailing placeholder, so it is never sent as a floor.
		for (Map<String, Object> map : floorList.subList(0, floorList.size() - 1)) {
			floors.add(map.get("floor").toString());
		}
		Map<String, Object> pustData = new HashMap<String, Object>();
		pustData.put("groupId", groupID);
		pustData.put("title", et_title.getText().toString().trim());
		pustData.put("content", body());
		// Floors are sent comma-joined, the same form initForm splits when editing.
		pustData.put("rewardFloor", TextUtils.join(",", floors));
		pustData.put("location", et_location.getText().toString().trim());
		if (bCreate) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
				long start = format.parse(et_startTime.getText().toString().trim()).getTime();
				long end = format.parse(et_endTime.getText().toString().trim()).getTime();
				// An end time that is not after the start goes to the same catch as an unparsable
				// time, so both show one message.
				if (end <= start) {
					throw new ParseException("end before start", 0);
				}
				pustData.put("startTime", start + "");
				pustData.put("endTime", end + "");
			} catch (ParseException e) {
				// publish showed the loading indicator, so it is hidden here before returning
				// without a post.
				hideLoading();
				UIHelper.ToastMessage(mContext, "请填写活动的起止时间（" + TIME_FORMAT + "）");
				return;
			}
			post("https://api.service.example/api/groups/event/addEvent", pustData);
		} else {
			// Edits send the topic id as eventId and keep the stored times.
			pustData.put("eventId", topicID);
			post("https://api.service.example/api/groups/event/editEvent", pustData);
		}
	}
}
