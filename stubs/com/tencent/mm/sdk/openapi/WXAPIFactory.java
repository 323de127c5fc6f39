package com.tencent.mm.sdk.openapi;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Stand-in for the old WeChat SDK (WeChat sign-in and WeChat Pay are services that are not rebuilt
 * here). It acts as an installed WeChat app: sendReq answers by starting the app's
 * wxapi.WXEntryActivity (sign-in) or wxapi.WXPayEntryActivity (payment), as WeChat does, and
 * handleIntent there hands the answer to the activity. The answer is that the user cancelled,
 * unless a test's own call gave the account to sign in with (signInAs, which comes back once as
 * the auth code) or agreed to pay once (payNext), which is
 * then notified to the merchant's server.
 */
public class WXAPIFactory {

	private static final int SEND_AUTH = 1;
	private static final int PAY = 5;

	private static String account;
	private static boolean pay;

	/** For tests: the next sign-in is answered by this WeChat account instead of a cancel. */
	public static synchronized void signInAs(String wxAccount) {
		account = wxAccount;
	}

	/** For tests: the next payment is paid instead of cancelled. */
	public static synchronized void payNext() {
		pay = true;
	}

	/**
	 * Tells the merchant's server (the funs.server setting) that the order is paid, as WeChat Pay
	 * notifies a merchant, on a worker thread that the caller waits for.
	 */
	private static void notifyPaid(final String outTradeNo) {
		Thread notify = new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("funs.server")
							+ "/cav/pay/notify/tencent").openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					out.write(("out_trade_no=" + URLEncoder.encode(outTradeNo, "UTF-8")).getBytes("UTF-8"));
					out.close();
					conn.getResponseCode();
					conn.disconnect();
				} catch (IOException e) {
					// not notified: the order stays unpaid
				}
			}
		};
		notify.start();
		try {
			notify.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * appId and checkSignature are ignored here, while the WeChat SDK uses the id to address
	 * WeChat and, when asked, checks WeChat's signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context.getApplicationContext());
	}

	private static class WXApi implements IWXAPI {

		private final Context context;

		WXApi(Context context) {
			this.context = context;
		}

		public boolean registerApp(String appId) {
			return true;
		}

		/**
		 * This is always true here, while the SDK reports whether WeChat is really installed.
		 */
		public boolean isWXAppInstalled() {
			return true;
		}

		/**
		 * This is a fixed value here, while the SDK reads the installed WeChat's supported level.
		 */
		public int getWXAppSupportAPI() {
			return 0x22000001;
		}

		public boolean sendReq(BaseReq req) {
			Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String entry;
			synchronized (WXAPIFactory.class) {
				if (req instanceof PayReq) {
					entry = ".wxapi.WXPayEntryActivity";
					intent.putExtra("_wxapi_command_type", PAY);
					intent.putExtra("_wxapi_errcode", pay ? BaseResp.ERR_OK : BaseResp.ERR_USER_CANCEL);
					intent.putExtra("_wxapi_payresp_prepayid", ((PayReq) req).prepayId);
					intent.putExtra("_wxapi_payresp_extdata", ((PayReq) req).extData);
					if (pay) {
						notifyPaid(((PayReq) req).extData);
					}
					pay = false;
				} else if (req instanceof SendAuth.Req) {
					entry = ".wxapi.WXEntryActivity";
					intent.putExtra("_wxapi_command_type", SEND_AUTH);
					intent.putExtra("_wxapi_errcode", account != null ? BaseResp.ERR_OK : BaseResp.ERR_USER_CANCEL);
					intent.putExtra("_wxapi_sendauth_resp_token", account);
					intent.putExtra("_wxapi_sendauth_resp_state", ((SendAuth.Req) req).state);
					account = null;
				} else {
					return false;
				}
			}
			intent.setClassName(context.getPackageName(), context.getPackageName() + entry);
			context.startActivity(intent);
			return true;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			int type = intent == null ? 0 : intent.getIntExtra("_wxapi_command_type", 0);
			BaseResp resp;
			if (type == PAY) {
				PayResp pay = new PayResp();
				pay.prepayId = intent.getStringExtra("_wxapi_payresp_prepayid");
				pay.extData = intent.getStringExtra("_wxapi_payresp_extdata");
				resp = pay;
			} else if (type == SEND_AUTH) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
				auth.state = intent.getStringExtra("_wxapi_sendauth_resp_state");
				resp = auth;
			} else {
				return false;
			}
			resp.errCode = intent.getIntExtra("_wxapi_errcode", BaseResp.ERR_USER_CANCEL);
			handler.onResp(resp);
			return true;
		}
	}
}
