package com.ralvinia.funs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.ralvinia.funs.app.AppContext;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信登录回调: WeChat opens this screen with its sign-in answer, which goes on to LoginActivity
 * as the "Login_weixin" broadcast inside the app (result: the errCode, 0 = ok; code: the auth code;
 * state: the request's state).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the latest call from WeChat.
		setIntent(intent);
		handle(intent);
	}

	private void handle(Intent intent) {
		AppContext ac = (AppContext) getApplicationContext();
		if (ac.api_Wx == null) {
			// handleIntent below needs api_Wx, so it is registered here when still null.
			ac.regToWx(this);
		}
		if (!ac.api_Wx.handleIntent(intent, this)) {
			// The intent is not one the SDK handles; this screen has no layout, so it closes.
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests from WeChat are not acted on; the screen just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp) {
			Intent intent = new Intent("Login_weixin");
			intent.putExtra("result", resp.errCode);
			intent.putExtra("code", ((SendAuth.Resp) resp).code);
			intent.putExtra("state", ((SendAuth.Resp) resp).state);
			// Local broadcast: only receivers registered through LocalBroadcastManager in this
			// process get it.
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
		// Closes for every response, including types other than SendAuth.Resp.
		finish();
	}
}
