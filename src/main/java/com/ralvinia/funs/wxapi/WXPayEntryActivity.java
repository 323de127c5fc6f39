package com.ralvinia.funs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvinia.funs.app.AppContext;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付回调: WeChat opens this screen with its payment answer, which goes on to
 * RechargeDescribeActivity as the "Pay_weixin" broadcast (result: the errCode, 0 = paid).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handle(intent);
	}

	private void handle(Intent intent) {
		AppContext ac = (AppContext) getApplicationContext();
		if (ac.api_Wx == null) {
			ac.regToWx(this);
		}
		if (!ac.api_Wx.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof PayResp) {
			Intent intent = new Intent("Pay_weixin");
			intent.putExtra("result", resp.errCode);
			sendBroadcast(intent);
		}
		finish();
	}
}
