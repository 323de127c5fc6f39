/*
 * When the alipay view is tapped, the activity asks a server for a signed order string on a worker
 * thread and posts the outcome to a main-thread Handler. On success it passes that string to the
 * Alipay SDK's PayTask on a second worker thread. The SDK's result map comes back through
 * mHandler, which shows a toast chosen by the result status. Each network or SDK step runs off the
 * main thread and reports back only through Message objects, so all UI work stays on the main
 * thread.
 */
package com.ralvinia.funs.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ralvinia.funs.R;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.pay.alipay.PayResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends IdeaCodeActivity implements View.OnClickListener {
	private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
	private static final String VIDEO_URL = "http://media.sample-host.example/video/i4k625vZTyWFLyvR9nrKzC.mp4";
	private static final String TAG = "TestActivity";
	private TextView weixin, alipay;
	/**
	 * The what-code that tags the payment thread's result; mHandler acts only on this value and
	 * ignores every other code.
	 */
	private static final int SDK_PAY_FLAG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		weixin = (TextView) findViewById(R.id.weixin);
		alipay = (TextView) findViewById(R.id.alipay);
		alipay.setOnClickListener(this);
	}

	@Override
	public void init() {

	}

	@Override
	public void refresh(Object... param) {

	}

	/**
	 * Runs payV2 on a new thread because the call does not return until the payment flow ends; its
	 * result map is then handed to mHandler rather than touched here.
	 */
	private void alipay(final String orderInfo) {
		Log.i("@@@", orderInfo);
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(TestActivity.this);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Log.i("msp", result.toString());
				// A fresh Message is built on each run, and the SDK's result map travels in obj to
				// be cast back in mHandler.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对此进行验签
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(TestActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					Toast.makeText(TestActivity.this, "支付失败 ==> " + resultStatus, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The worker thread reports through what-codes: 1 carries the order string, 0 a server error
	 * message, -2 a network error message, and -1 a JSON parse failure with no obj.
	 */
	private void getPayData() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// This runs first, whatever the outcome, so the loading state is cleared on
				// success and on every failure code.
				hideLoading();
				if (msg.what == 1) {// 向第三方申请充值
					// On success the server's order string is handed straight to alipay(), which
					// starts the SDK payment step.
					alipay((String) msg.obj);
				} else if (msg.what == 0) {// 请求失败
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -2) {// 网络异常
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -1) {// 数据解析错误
					UIHelper.ToastMessage(mContext, R.string.error_group_exit);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The map is left empty, so the sign request is posted with no fields.
					Map<String, Object> pustData = new HashMap<String, Object>();
					String url = "https://user.sample-host.example/cav/alipay/sign";
					String data = HttpUtil.pustRequest(url, pustData);// 服务器接口调用
					JSONObject jsonParser = new JSONObject(data);

					// If "result" is missing, getBoolean throws JSONException, and control lands
					// in the catch with what set to -1.
					if (jsonParser.getBoolean("result")) {
						msg.obj = jsonParser.getString("data");
						msg.what = 1;// 获取订单信息成功
					} else {
						// A "netWorkCode" key marks a network failure; the early return keeps this
						// Message from being sent a second time by the send at the end.
						if (jsonParser.has("netWorkCode")) {
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}
						System.out.println("------getPayData--Error ---------" + jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					// obj stays null here, which is why the handler shows a fixed string resource
					// for -1 instead of reading obj.
					msg.what = -1;
					ex.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alipay:
			getPayData();
			break;
		default:
			break;
		}
	}

}
