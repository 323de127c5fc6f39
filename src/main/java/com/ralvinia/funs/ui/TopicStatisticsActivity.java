/*
 * Shows a menu of six statistic tiles for one group topic. Only the floor tile opens a screen:
 * TopicFloorStatisticsActivity, with the group and topic IDs from this activity's extras. Every
 * other tile shows a "not yet available" toast.
 */
package com.ralvinia.funs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvinia.funs.R;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.logic.IdeaCodeActivity;

public class TopicStatisticsActivity extends IdeaCodeActivity implements View.OnClickListener {
	private LinearLayout voteLayout, newLayout, awardLayout, shareLayout, goodLayout,floorLayout;
	private String groupID, topicID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_statistics);
		setCustomActionBar(false, false, false, false);
		this.setTitle("统计");

		voteLayout = (LinearLayout) findViewById(R.id.voteLayout);
		voteLayout.setOnClickListener(this);

		newLayout = (LinearLayout) findViewById(R.id.newLayout);
		newLayout.setOnClickListener(this);

		awardLayout = (LinearLayout) findViewById(R.id.awardLayout);
		awardLayout.setOnClickListener(this);

		goodLayout = (LinearLayout) findViewById(R.id.goodLayout);
		goodLayout.setOnClickListener(this);

		shareLayout = (LinearLayout) findViewById(R.id.shareLayout);
		shareLayout.setOnClickListener(this);
		
		floorLayout = (LinearLayout) findViewById(R.id.floorLayout);
		floorLayout.setOnClickListener(this);
		
		// The extras bundle is read without a null check; both IDs are only stored here and
		// forwarded unchanged when the floor tile is tapped.
		Bundle bundle = getIntent().getExtras();
		groupID = bundle.getString("group_id");
		topicID = bundle.getString("topic_id");
		

	}

	@Override
	public void init() {

	}

	@Override
	public void refresh(Object... param) {

	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.floorLayout:
			it = new Intent();
			Bundle bundle = new Bundle();
			// These keys match the ones TopicFloorStatisticsActivity reads in its onCreate.
			bundle.putString("group_id", groupID);
			bundle.putString("topic_id", topicID);
			it.putExtras(bundle);
			it.setClass(mContext, TopicFloorStatisticsActivity.class);
			mContext.startActivity(it);
			break;
		default:
			// Every tile except floorLayout lands here, since all six share this listener.
			UIHelper.ToastMessage(mContext, "该功能尚未开放");
			break;
		}
	}
}
