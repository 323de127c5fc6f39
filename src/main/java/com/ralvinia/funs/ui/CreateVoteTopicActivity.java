/*
 * Reuses the topic editor for votes, with bodyList holding vote options shown by VoteItemAdapter
 * instead of body rows. For a picture vote, adding an option stores its text in pendingItem and
 * picks an image, and onPicture then adds the option with that local file. The inherited upload
 * sends those files, and uploaded joins the option texts and image addresses into comma lists for
 * the add or edit vote endpoint. initForm replaces the parent's without calling it, so the
 * text-row list and its buttons are not set up on this screen.
 */
package com.ralvinia.funs.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.VoteItemAdapter;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发起与编辑投票：标题、说明、文字或图片投票、单选或多选、结束时间和选项（VoteItemAdapter）。图片投票的
 * 每个选项添加时选一张图片，发布时上传。新建由 GroupActivity 打开（group_id、create=true），成功返回 1006；
 * 编辑由 TopicActivity 打开（topic_id、title、vote_desc、image_vote、multi_choice、image、item_desc、
 * usefulTime），成功返回 1007。
 */
public class CreateVoteTopicActivity extends CreateTopicActivity {

	private EditText et_voteData, et_usefulTime, et_item;
	private CheckBox cb_imageVote, cb_multiChoice;
	private VoteItemAdapter voteItemAdapter;
	private String pendingItem;// 等待选图片的选项

	@Override
	protected int layout() {
		return R.layout.activity_create_vote_topic;
	}

	@Override
	protected void initForm(Bundle bundle) {
		et_voteData = (EditText) findViewById(R.id.voteData);
		et_usefulTime = (EditText) findViewById(R.id.usefulTime);
		et_item = (EditText) findViewById(R.id.item);
		cb_imageVote = (CheckBox) findViewById(R.id.imageVote);
		cb_multiChoice = (CheckBox) findViewById(R.id.multiChoice);
		findViewById(R.id.addItem).setOnClickListener(this);
		findViewById(R.id.clearItem).setOnClickListener(this);
		if (bCreate) {
			// A new vote defaults to ending a week from now, in the same format as the event
			// times.
			et_usefulTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 7 * 24 * 3600000L)));
		} else {
			et_voteData.setText(bundle.getString("vote_desc"));
			et_usefulTime.setText(bundle.getString("usefulTime"));
			// Any value other than "0", including a missing one, checks the box.
			cb_imageVote.setChecked(!"0".equals(bundle.getString("image_vote")));
			cb_multiChoice.setChecked(!"0".equals(bundle.getString("multi_choice")));
			// Options and images are parallel comma lists. An option without a matching image gets
			// an empty address, so items "a,b,c" with images "x,y" leave c without a picture.
			String[] items = bundle.getString("item_desc").split(",");
			String[] images = bundle.getString("image").split(",");
			for (int i = 0; i < items.length; i++) {
				// Stored addresses go in as path with no icon, so upload doesn't send them again.
				addItem(items[i], "", i < images.length ? images[i] : "");
			}
		}
		voteItemAdapter = new VoteItemAdapter(this, bodyList);
		((ListView) findViewById(R.id.voteList)).setAdapter(voteItemAdapter);
	}

	private void addItem(String text, String icon, String path) {
		Map<String, Object> map = new HashMap<String, Object>();
		// index is the 1-based position at the time of adding. Clearing the list starts the
		// numbering again from 1.
		map.put("index", (bodyList.size() + 1) + "");
		// Options with a picture get a marker appended to the shown text, while item keeps the
		// bare text for sending.
		map.put("text", StringUtils.isEmpty(icon + path) ? text : text + "（图片）");
		map.put("item", text);
		map.put("pro", 0);
		map.put("icon", icon);
		map.put("path", path);
		bodyList.add(map);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.addItem) {
			String text = et_item.getText().toString().trim();
			// Commas are refused because options are sent comma-joined and split on commas when
			// editing.
			if (StringUtils.isEmpty(text) || text.contains(",")) {
				UIHelper.ToastMessage(mContext, "请输入选项（不能有逗号）");
			} else if (cb_imageVote.isChecked()) {
				// The option is not added yet; onPicture adds it only after an image arrives.
				pendingItem = text;
				pickPicture();
			} else {
				addItem(text, "", "");
				et_item.setText("");
				voteItemAdapter.notifyDataSetChanged();
			}
		} else if (v.getId() == R.id.clearItem) {
			bodyList.clear();
			voteItemAdapter.notifyDataSetChanged();
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onPicture(String path) {
		// The new file is stored as icon with an empty path, so the inherited upload sends it.
		addItem(pendingItem, path, "");
		et_item.setText("");
		voteItemAdapter.notifyDataSetChanged();
	}

	@Override
	protected void noPicture() {
	}

	@Override
	protected void publish() {
		if (StringUtils.isEmpty(et_title.getText().toString().trim())) {
			UIHelper.ToastMessage(mContext, "请输入标题");
		} else if (bodyList.size() < 2) {
			UIHelper.ToastMessage(mContext, "至少要有两个选项");
		} else {
			showLoading();
			upload();
		}
	}

	@Override
	protected void uploaded() {
		List<String> items = new ArrayList<String>(), images = new ArrayList<String>();
		for (Map<String, Object> map : bodyList) {
			items.add(map.get("item").toString());
			images.add(map.get("path").toString());
		}
		Map<String, Object> pustData = new HashMap<String, Object>();
		pustData.put("groupId", groupID);
		pustData.put("title", et_title.getText().toString().trim());
		pustData.put("voteDesc", et_voteData.getText().toString());
		pustData.put("imageVote", cb_imageVote.isChecked() ? "1" : "0");
		pustData.put("multiChoice", cb_multiChoice.isChecked() ? "1" : "0");
		pustData.put("itemDesc", TextUtils.join(",", items));
		// Image addresses are sent only for picture votes, and text votes send an empty field.
		pustData.put("image", cb_imageVote.isChecked() ? TextUtils.join(",", images) : "");
		pustData.put("usefulTime", et_usefulTime.getText().toString().trim());
		if (bCreate) {
			post("https://api.service.example/api/groups/addVoteTopic", pustData);
		} else {
			pustData.put("topicId", topicID);
			post("https://api.service.example/api/groups/editVoteTopic", pustData);
		}
	}
}
