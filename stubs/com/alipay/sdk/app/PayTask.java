package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's payment (a billing service, not rebuilt here). payV2 answers that
 * the user cancelled (resultStatus 6001), unless a test's own call to payNext agreed to pay once:
 * then it notifies the order's notify_url that the order is paid, as Alipay notifies a merchant,
 * and answers 9000 with the order's out_trade_no in its result.
 */
public class PayTask {

	private static boolean pay;

	public PayTask(Activity activity) {
	}

	/** For tests: the next payment is paid instead of cancelled. */
	public static synchronized void payNext() {
		pay = true;
	}

	private static synchronized boolean takePay() {
		boolean paying = pay;
		pay = false;
		return paying;
	}

	/**
	 * Unlike the real SDK, no payment page is shown and isShowPayLoading is ignored; the answer
	 * depends only on payNext.
	 */
	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		try {
			if (!takePay()) {
				result.put("resultStatus", "6001");
				result.put("result", "");
				result.put("memo", "用户中途取消");
				return result;
			}
			Map<String, String> order = new HashMap<String, String>();
			for (String pair : orderInfo.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			JSONObject biz = new JSONObject(order.get("biz_content"));
			if (order.containsKey("notify_url")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(("out_trade_no=" + URLEncoder.encode(biz.getString("out_trade_no"), "UTF-8")).getBytes("UTF-8"));
				out.close();
				conn.getResponseCode();
				conn.disconnect();
			}
			JSONObject response = new JSONObject().put("out_trade_no", biz.getString("out_trade_no"))
					.put("total_amount", biz.getString("total_amount"));
			result.put("resultStatus", "9000");
			result.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
			result.put("memo", "");
		} catch (Exception e) {
			result.put("resultStatus", "4000");
			result.put("result", "");
			result.put("memo", "支付失败");
		}
		return result;
	}
}
