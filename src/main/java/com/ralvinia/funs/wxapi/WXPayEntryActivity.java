package com.ralvinia.funs.wxapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * 微信支付回调: WeChat opens this screen with its payment answer, which goes on to
 * RechargeDescribeActivity as the "Pay_weixin" broadcast (result: the errCode, 0 = paid). It hands
 * WeChat's intent on as WXEntryActivity does.
 */
public class WXPayEntryActivity extends WXEntryActivity {

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof PayResp) {
			Intent intent = new Intent("Pay_weixin");
			intent.putExtra("result", resp.errCode);
			// A normal broadcast, unlike the login result, so the receiver must register through a
			// Context, not LocalBroadcastManager.
			sendBroadcast(intent);
		}
		finish();
	}
}
