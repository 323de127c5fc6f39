/*
 * Reads resultStatus and result from the payment map. Both start as empty strings and stay that
 * way when the map or a key is missing, so the getters never return null.
 */
package com.ralvinia.funs.pay.alipay;

import java.util.Map;

/**
 * 支付宝支付结果: the map that PayTask.payV2 returns; resultStatus "9000" is a payment made.
 */
public class PayResult {

	private String resultStatus = "";
	private String result = "";

	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		if (rawResult.get("resultStatus") != null) {
			resultStatus = rawResult.get("resultStatus");
		}
		if (rawResult.get("result") != null) {
			result = rawResult.get("result");
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
