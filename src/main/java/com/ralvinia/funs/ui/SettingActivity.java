/*
 * Shows the settings page. One row opens the agreement page with its address in the userAgreement
 * extra. The logout row, visible only when AppContext reports a login, ends the session.
 */
package com.ralvinia.funs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvinia.funs.R;
import com.ralvinia.funs.app.AppContext;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.net.HiFunNet;

/**
 * 设置: the user agreement, and logging out (shown only while logged in).
 */
public class SettingActivity extends IdeaCodeActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findViewById(R.id.userAgreement).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
	}

	@Override
	public void init() {
		setCustomActionBar(false, false, false, false);
		setTitle("设置");
		AppContext ac = (AppContext) getApplicationContext();
		findViewById(R.id.logout).setVisibility(ac.isLogin() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void refresh(Object... param) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userAgreement:
			Intent intent = new Intent(this, UserAgreementActivity.class);
			// The page to load is passed as data, so UserAgreementActivity shows whatever address
			// this extra holds.
			intent.putExtra("userAgreement", "http://analy.service.example/m/agreement.html");
			startActivity(intent);
			break;
		case R.id.logout:
			// 退出登录：清掉会话并保存，下次启动也不再登录
			AppContext ac = (AppContext) getApplicationContext();
			ac.login = false;
			// Both tokens go back to "0" so later requests carry no session; saveLoginInfo then
			// stores the logged-out state before the page closes.
			HiFunNet.signID = "0";
			HiFunNet.refreshCode = "0";
			ac.saveLoginInfo();
			finish();
			break;
		}
	}
}
