/*
 * Shows a group's management dashboard and limits its fourteen tool tiles according to a
 * permission string fetched from the server. onCreate makes each tile a click target and records
 * its icon and label in three parallel lists, in the same order as the permission entries; it also
 * reads groupID, name and icon from the launching intent. init starts getGroupManager, whose
 * worker thread posts the reply to a Handler; on success the handler replaces premissionArray and
 * calls initManager to grey out tiles whose entry is not "1". onClick reads the same array by
 * fixed index, so clicks made before the reply arrives see the all-"0" default.
 */
package com.ralvinia.funs.ui;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.common.image.ImageUtils;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.net.HiFunNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupManagerActivity extends IdeaCodeActivity implements View.OnClickListener{

	private String groupID,name;
	private TextView addUserNum,contributionNum,visitNum;
	private LinearLayout blacklistLayout,teamLayout,delTopicLayout,titleLayout,reportLayout,editLayout,logLayout,appealLayout,assessLayout,
			meetLayout,taskLayout,rewardLayout,supportLayout,allianceLayout;
	/**
	 * Index order matches the tiles built in onCreate: 0 blacklist, 1 team, 2 deleted topics, 3
	 * title, 4 report, 5 edit, then log, appeal, assess, meet, task, reward, support and alliance
	 * at 6 to 13.
	 */
	private String[] premissionArray = "0,0,0,0,0,0,0,0,0,0,0,0,0,0".split(","); // no right until the server's answer
	/**
	 * Parallel lists: the layout, icon and label at one index belong to the same tile and to the
	 * premissionArray entry at that index, so adding or reordering a tile means changing all three
	 * lists and the server string's positions together.
	 */
	private ArrayList<LinearLayout> layouts;
	private ArrayList<ImageView> images;
	private ArrayList<TextView> textViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_manager);

		setCustomActionBar(false, false, false, false);
		addUserNum = (TextView) findViewById(R.id.addUserNum);
		contributionNum = (TextView) findViewById(R.id.contributionNum);
		visitNum = (TextView) findViewById(R.id.visitNum);

		layouts = new ArrayList<>();
		images = new ArrayList<>();
		textViews = new ArrayList<>();

		blacklistLayout = (LinearLayout) findViewById(R.id.blacklistLayout);
		blacklistLayout.setOnClickListener(this);
		layouts.add(blacklistLayout);
		images.add((ImageView) findViewById(R.id.blacklistImage));
		textViews.add((TextView) findViewById(R.id.blacklistTextView));

		teamLayout = (LinearLayout) findViewById(R.id.teamLayout);
		teamLayout.setOnClickListener(this);
		layouts.add(teamLayout);
		images.add((ImageView) findViewById(R.id.teamImage));
		textViews.add((TextView) findViewById(R.id.teamTextView));

		delTopicLayout = (LinearLayout) findViewById(R.id.delTopicLayout);
		delTopicLayout.setOnClickListener(this);
		layouts.add(delTopicLayout);
		images.add((ImageView) findViewById(R.id.delTopicImage));
		textViews.add((TextView) findViewById(R.id.delTopicTextView));

		titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
		titleLayout.setOnClickListener(this);
		layouts.add(titleLayout);
		images.add((ImageView) findViewById(R.id.titleImage));
		textViews.add((TextView) findViewById(R.id.titleTextView));

		reportLayout = (LinearLayout) findViewById(R.id.reportLayout);
		reportLayout.setOnClickListener(this);
		layouts.add(reportLayout);
		images.add((ImageView) findViewById(R.id.reportImage));
		textViews.add((TextView) findViewById(R.id.reportTextView));

		editLayout = (LinearLayout) findViewById(R.id.editLayout);
		editLayout.setOnClickListener(this);
		layouts.add(editLayout);
		images.add((ImageView) findViewById(R.id.editImage));
		textViews.add((TextView) findViewById(R.id.editTextView));

		logLayout = (LinearLayout) findViewById(R.id.logLayout);
		logLayout.setOnClickListener(this);
		layouts.add(logLayout);
		images.add((ImageView) findViewById(R.id.logImage));
		textViews.add((TextView) findViewById(R.id.logTextView));

		appealLayout = (LinearLayout) findViewById(R.id.appealLayout);
		appealLayout.setOnClickListener(this);
		layouts.add(appealLayout);
		images.add((ImageView) findViewById(R.id.appealImage));
		textViews.add((TextView) findViewById(R.id.appealTextView));

		assessLayout = (LinearLayout) findViewById(R.id.assessLayout);
		assessLayout.setOnClickListener(this);
		layouts.add(assessLayout);
		images.add((ImageView) findViewById(R.id.assessImage));
		textViews.add((TextView) findViewById(R.id.assessTextView));

		meetLayout = (LinearLayout) findViewById(R.id.meetLayout);
		meetLayout.setOnClickListener(this);
		layouts.add(meetLayout);
		images.add((ImageView) findViewById(R.id.meetImage));
		textViews.add((TextView) findViewById(R.id.meetTextView));

		taskLayout = (LinearLayout) findViewById(R.id.taskLayout);
		taskLayout.setOnClickListener(this);
		layouts.add(taskLayout);
		images.add((ImageView) findViewById(R.id.taskImage));
		textViews.add((TextView) findViewById(R.id.taskTextView));

		rewardLayout = (LinearLayout) findViewById(R.id.rewardLayout);
		rewardLayout.setOnClickListener(this);
		layouts.add(rewardLayout);
		images.add((ImageView) findViewById(R.id.rewardImage));
		textViews.add((TextView) findViewById(R.id.rewardTextView));

		supportLayout = (LinearLayout) findViewById(R.id.supportLayout);
		supportLayout.setOnClickListener(this);
		layouts.add(supportLayout);
		images.add((ImageView) findViewById(R.id.supportImage));
		textViews.add((TextView) findViewById(R.id.supportTextView));

		allianceLayout = (LinearLayout) findViewById(R.id.allianceLayout);
		allianceLayout.setOnClickListener(this);
		layouts.add(allianceLayout);
		images.add((ImageView) findViewById(R.id.allianceImage));
		textViews.add((TextView) findViewById(R.id.allianceTextView));
		
		// The launching intent must carry extras with "groupID", "name" and "icon"; getExtras
		// returns null when there are none, and the next line would then throw.
		Bundle bundle=getIntent().getExtras();
		groupID=bundle.getString("groupID");
		name=bundle.getString("name");
		ImageUtils.downloadImageToCircle(this, bundle.getString("icon"), 1, (ImageView) findViewById(R.id.icon));
		setTitle(name);
	}

	@Override
	public void init() {
		//获取管理权限
		getGroupManager(groupID);
	}

	/**
	 * Only darkens tiles: an entry of "1" leaves its tile as inflated, and nothing here brightens
	 * a tile again. For a reply of "1,1,0,..." the blacklist and team tiles keep full colour while
	 * delTopic and each later "0" tile are greyed.
	 */
	public void initManager(){
		for(int i=0;i<premissionArray.length;i++){
			if(!premissionArray[i].equals("1")){
				// Saturation 0 turns the icon greyscale; with half alpha and the editTextColor
				// label it sets the tile apart from permitted ones.
				ColorMatrix matrix = new ColorMatrix();
				matrix.setSaturation(0);
				ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
				images.get(i).setColorFilter(filter);
				images.get(i).setAlpha(0.5f);
				textViews.get(i).setTextColor(mContext.getResources().getColor(R.color.editTextColor));
			}
		}
	}
	
	@Override
	public void refresh(Object... param) {
	}

	/**
	 * Each of the first five tiles opens its screen only when its entry equals "1", passing
	 * groupID under the key "groupID", and otherwise toasts a no-permission message.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.blacklistLayout:
				if(premissionArray[0].equals("1")){
					Bundle bundle=new Bundle();
					bundle.putString("groupID", groupID);
					Intent it=new Intent();
					it.putExtras(bundle);
					it.setClass(mContext, GroupManagerBlackActivity.class);
					mContext.startActivity(it);
				} else {
					UIHelper.ToastMessage(mContext, "你没有该功能权限");
				}
				break;
			case R.id.teamLayout:
				if(premissionArray[1].equals("1")) {
					Bundle bundle = new Bundle();
					bundle.putString("groupID", groupID);
					Intent it = new Intent();
					it.putExtras(bundle);
					it.setClass(mContext, GroupManagerTeamActivity.class);
					mContext.startActivity(it);
				} else {
					UIHelper.ToastMessage(mContext, "你没有该功能权限");
				}
				break;
			case R.id.delTopicLayout:
				if(premissionArray[2].equals("1")) {
					Bundle bundle = new Bundle();
					bundle.putString("groupID", groupID);
					Intent it = new Intent();
					it.putExtras(bundle);
					it.setClass(mContext, GroupManagerDeletedTopicActivity.class);
					mContext.startActivity(it);
				} else {
					UIHelper.ToastMessage(mContext, "你没有该功能权限");
				}
				break;
			case R.id.titleLayout:
				if(premissionArray[3].equals("1")) {
					Bundle bundle = new Bundle();
					bundle.putString("groupID", groupID);
					Intent it = new Intent();
					it.putExtras(bundle);
					it.setClass(mContext, GroupManagerTitleActivity.class);
					mContext.startActivity(it);
				} else {
					UIHelper.ToastMessage(mContext, "你没有该功能权限");
				}
				break;
			case R.id.reportLayout:
				if(premissionArray[4].equals("1")){
					Bundle bundle=new Bundle();
					bundle.putString("groupID", groupID);
					Intent it=new Intent();
					it.putExtras(bundle);
					it.setClass(mContext, GroupManagerReportActivity.class);
					mContext.startActivity(it);
				} else {
					UIHelper.ToastMessage(mContext, "你没有该功能权限");
				}
				break;
			case R.id.editLayout:
				// Unlike the branches above, a denied edit click shows no toast and does nothing.
				if(premissionArray[5].equals("1")){
					Bundle bundle=new Bundle();
					// The key here is "groupId", not "groupID" as in the other branches, so the
					// target screen reads this spelling.
					bundle.putString("groupId", groupID);
					bundle.putBoolean("bCreate", false); //编辑
					Intent it=new Intent();
					it.putExtras(bundle);
					it.setClass(mContext, CreateGroup2Activity.class);
					mContext.startActivity(it);
				}
				break;
			// Tiles 6 to 13 are not checked against premissionArray; each only toasts a
			// not-yet-open message, even when initManager left it in full colour.
			case R.id.meetLayout:
				UIHelper.ToastMessage(mContext, "该功能尚未开放");
				break;
			case R.id.taskLayout:
				UIHelper.ToastMessage(mContext, "该功能尚未开放");
				break;
			case R.id.rewardLayout:
				UIHelper.ToastMessage(mContext, "该功能尚未开放");
				break;
			case R.id.supportLayout:
				UIHelper.ToastMessage(mContext, "该功能尚未开放");
				break;
			case R.id.allianceLayout:
				UIHelper.ToastMessage(mContext, "该功能尚未开放");
				break;
			case R.id.assessLayout:
				UIHelper.ToastMessage(mContext, "该功能尚未开放");
				break;
			case R.id.logLayout:
				UIHelper.ToastMessage(mContext, "该功能尚未开放");
				break;
			case R.id.appealLayout:
				UIHelper.ToastMessage(mContext, "该功能尚未开放");
				break;
		}

	}


	/**
	 * The no-argument Handler binds to the Looper of the thread calling this method, so
	 * handleMessage runs there and can update views and premissionArray, while the HTTP request
	 * and JSON parsing run on a new thread.
	 */
	private void getGroupManager(final String groupId) {
		showLoading();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				hideLoading();
				// Outcome codes: 1 carries the comma-separated permission string, 0 and -2 carry
				// the server's errorMsg, and -1 means the reply did not parse as the expected
				// JSON.
				if (msg.what == 1) {

					// The split result replaces the default outright, so its length drives
					// initManager's loop; a reply of "1,0,1" gives three entries and initManager
					// visits only tiles 0 to 2.
					premissionArray = ((String) msg.obj).split(",");

					initManager();

				} else if (msg.what == 0) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -2) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext, R.string.error_group_exit);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("groupId", groupId);
					pustData.put("token", HiFunNet.signID);
					String data = HttpUtil
							.pustRequest("https://api.groupapp.example/api/groups/groupManageMainPage", pustData);
					JSONObject jsonParser = new JSONObject(data);
					// When result is true, data.premission must be present as a string; a missing
					// field throws JSONException and ends as code -1.
					if (jsonParser.getBoolean("result")) {
						msg.obj = jsonParser.getJSONObject("data")
								.getString("premission");
						msg.what = 1;
					} else {
						// A netWorkCode field marks the failure as -2; this branch sends its own
						// message and returns so the final sendMessage does not post the same
						// Message a second time.
						if (jsonParser.has("netWorkCode")) {
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}
						System.out.println("------getGroupManager--Error ---------"
								+ jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					// obj stays null for -1, which is why the handler shows a fixed string
					// resource instead of reading obj.
					msg.what = -1;
					ex.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

}
