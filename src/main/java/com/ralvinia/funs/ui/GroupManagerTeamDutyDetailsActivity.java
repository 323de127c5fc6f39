/*
 * Creates or edits one group position, made of a name and a list of permission flags, and reports
 * the outcome to the calling screen. onCreate fills a multiple-choice list from the
 * group_manager_premission string array. When editing, it checks rows from the comma-separated
 * "premission" extra. The save click rebuilds that string from the checked rows and passes it to
 * saveGroupPosition. That method posts to the add or edit endpoint on a new thread, and a Handler
 * on the UI thread turns msg.what into a toast or, on success, into a result code and finish.
 */
package com.ralvinia.funs.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.app.AppManager;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.net.HiFunNet;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加（bAdd）或编辑职位：名称和权限（与管理页的格子同序的 "1"/"0"），保存后返回 RETURN_GROUP_TEAM_DUTY
 */
public class GroupManagerTeamDutyDetailsActivity extends IdeaCodeActivity implements View.OnClickListener {

	private EditText name;
	private ListView premissionList;
	/**
	 * groupID goes with both requests; positionId is read from the extras only when editing, and
	 * only the edit request sends it.
	 */
	private String groupID, positionId;
	/**
	 * True when adding a position; it picks the title, the endpoint, whether positionId is read
	 * and sent, and the success toast.
	 */
	private boolean bAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_manager_team_duty_details);
		setCustomActionBar(false, false, false, false);
		Bundle bundle = getIntent().getExtras();
		groupID = bundle.getString("groupID");
		bAdd = bundle.getBoolean("bAdd");
		setTitle(bAdd ? "添加职位" : "编辑职位");

		name = (EditText) findViewById(R.id.name);
		premissionList = (ListView) findViewById(R.id.premissionList);
		premissionList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		premissionList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice,
				getResources().getStringArray(R.array.group_manager_premission)));
		TextView save = (TextView) findViewById(R.id.save);
		save.setOnClickListener(this);

		if (!bAdd) {
			positionId = bundle.getString("positionId");
			name.setText(bundle.getString("name"));
			// Flag i checks row i, so the extra must list flags in the same order as the string
			// array; for example "1,0,1" checks rows 0 and 2. Only the exact string "1" checks a
			// row.
			String[] premission = bundle.getString("premission").split(",");
			for (int i = 0; i < premission.length; i++) {
				premissionList.setItemChecked(i, premission[i].equals("1"));
			}
		}
	}

	@Override
	public void init() {

	}

	@Override
	public void refresh(Object... param) {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.save) {
			String positionName = name.getText().toString().trim();
			if (StringUtils.isEmpty(positionName)) {
				UIHelper.ToastMessage(mContext, "请输入职位名称");
				return;
			}
			StringBuilder premission = new StringBuilder();
			// Writes one flag per row in list order, with a comma only before the second and later
			// flags; three rows with the first and last checked give "1,0,1".
			for (int i = 0; i < premissionList.getCount(); i++) {
				premission.append(i == 0 ? "" : ",").append(premissionList.isItemChecked(i) ? "1" : "0");
			}
			saveGroupPosition(positionName, premission.toString());
		}
	}

	private void saveGroupPosition(final String positionName, final String premission) {
		showLoading();
		// The codes are 1 for success, 0 for a server error with text, -2 for an error whose reply
		// has netWorkCode, and -1 when the reply could not be read as the expected JSON.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					UIHelper.ToastMessage(mContext, bAdd ? "添加职位成功" : "修改职位成功");
					// The caller gets RETURN_GROUP_TEAM_DUTY with no data intent; the toast text
					// depends on bAdd.
					setResult(AppManager.RETURN_GROUP_TEAM_DUTY);
					finish();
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
					pustData.put("groupId", groupID);
					pustData.put("name", positionName);
					pustData.put("premission", premission);
					pustData.put("token", HiFunNet.signID);
					String url;
					if (bAdd) {
						url = "https://api.service.example/api/groups/addGroupPosition";
					} else {
						pustData.put("positionId", positionId);
						url = "https://api.service.example/api/groups/editGroupPosition";
					}
					// A JSONException from parsing the reply or from reading "result" or
					// "errorMsg" ends in the catch as -1.
					JSONObject jsonParser = new JSONObject(HttpUtil.pustRequest(url, pustData));
					if (jsonParser.getBoolean("result")) {
						msg.what = 1;
					} else {
						// A netWorkCode reply is sent at once as -2 and skips the stdout print;
						// both this case and code 0 show errorMsg.
						if (jsonParser.has("netWorkCode")) {
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}
						System.out.println("------saveGroupPosition--Error ---------" + jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					// obj stays null here, so the handler shows the fixed error_group_exit string
					// instead.
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
