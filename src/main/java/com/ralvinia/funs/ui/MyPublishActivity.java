package com.ralvinia.funs.ui;

import android.widget.BaseAdapter;

import com.ralvinia.funs.adapter.InvitationAdapter;

/**
 * 我的发布: the user's own topics, shown with InvitationAdapter; a row opens TopicActivity.
 */
public class MyPublishActivity extends MyCollectActivity {

	/**
	 * Only the adapter, title and list URL differ from MyCollectActivity; loading and row clicks
	 * are inherited.
	 */
	@Override
	protected BaseAdapter newAdapter() {
		return new InvitationAdapter(this, data);
	}

	@Override
	protected String title() {
		return "我的发布";
	}

	@Override
	protected String listUrl() {
		return "https://api.groupservice.example/api/groups/getSelfTopic";
	}
}
