/*
 * Resets a password by phone. The get-code button first asks the server whether the number is
 * registered and only then requests the SMS code, while a Handler counts down a 60-second cooldown
 * on the button. The submit button sends the phone, new password and code. Every call goes through
 * request, which posts on a worker thread and answers through a Handler, and its step number
 * decides what a success leads to.
 */
package com.ralvinia.funs.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.app.AppContext;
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
 * 找回密码界面: the form of BuildPhoneActivity (phone, SMS code, new password) for a registered
 * number, sent to login/reset.
 */
public class ForgetPasswordActivity extends IdeaCodeActivity implements View.OnClickListener {

	private TextView getCode;
	private EditText code;
	private EditText pwd;
	private EditText phone;

	/**
	 * Seconds left before another code can be requested; 0 or less means the button is active
	 * again.
	 */
	private int time = 0;
	private Handler codeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message takes one second off and schedules the next, so from 60 the label
			// counts down to 1 over about a minute. At zero it restores the label and background.
			time--;
			if (time <= 0) {
				getCode.setText("获取验证码");
				getCode.setBackgroundResource(R.drawable.rect_gray_11);
				return;
			}
			getCode.setText("获取验证码\n(" + time + ")");
			codeHandler.sendEmptyMessageDelayed(1, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_build_phone);
		setCustomActionBar(false, false, false, false);
		setTitle("找回密码");
		findViewById(R.id.building).setOnClickListener(this);
		getCode = (TextView) findViewById(R.id.getCode);
		getCode.setOnClickListener(this);
		code = (EditText) findViewById(R.id.code);
		pwd = (EditText) findViewById(R.id.pwd);
		phone = (EditText) findViewById(R.id.phone);
		((CheckBox) findViewById(R.id.showPwd)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				pwd.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
						: PasswordTransformationMethod.getInstance());
				// Switching the display mode is followed by moving the cursor back to the end of
				// the password.
				pwd.setSelection(pwd.getText().length());
			}
		});
	}

	@Override
	public void init() {
	}

	@Override
	public void refresh(Object... param) {
	}

	@Override
	public void onClick(View view) {
		// Both buttons pass through these phone checks before they are told apart.
		String account = phone.getText().toString();
		if (StringUtils.isEmpty(account)) {
			UIHelper.ToastMessage(view.getContext(), getString(R.string.msg_login_phone_null));
			return;
		}
		if (!StringUtils.isMobile(account)) {
			UIHelper.ToastMessage(view.getContext(), getString(R.string.msg_login_phone_error));
			return;
		}
		if (view.getId() == R.id.getCode) {
			// Taps during the countdown are ignored. The countdown starts at once, without waiting
			// for the server's answer.
			if (time <= 0) {
				verifyUser(account);
				time = 60;
				getCode.setText("获取验证码\n(" + time + ")");
				getCode.setBackgroundResource(R.drawable.rect_gray_19);
				codeHandler.sendEmptyMessageDelayed(1, 1000);
			}
			return;
		}
		String pwdData = pwd.getText().toString();
		String codeData = code.getText().toString();
		if (StringUtils.isEmpty(pwdData)) {
			UIHelper.ToastMessage(view.getContext(), getString(R.string.msg_login_pwd_null));
		} else if (!StringUtils.isPassword(pwdData)) {
			UIHelper.ToastMessage(view.getContext(), "密码必须是6-12位非中文字符");
		} else if (StringUtils.isEmpty(codeData)) {
			UIHelper.ToastMessage(view.getContext(), getString(R.string.login_dialog_verification_code_hint));
		} else {
			Map<String, Object> pustData = new HashMap<String, Object>();
			pustData.put("mobile", account);
			pustData.put("pass", pwdData);
			pustData.put("code", codeData);
			// Step 2 makes a success close this screen.
			request("login/reset", pustData, 2);
		}
	}

	/** 验证手机号已注册, then 发送验证码 */
	private void verifyUser(String account) {
		Map<String, Object> pustData = new HashMap<String, Object>();
		pustData.put("mobile", account);
		request("verify/user", pustData, 0);
	}

	/**
	 * Posts to HiFunNet.LOGIN_URL + path on a worker thread; step says what follows an answer:
	 * 0 verify/user (data != 0: registered, send the code), 1 verify/send, 2 login/reset.
	 */
	private void request(final String path, final Map<String, Object> pustData, final int step) {
		showLoading();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					// For verify/user, data 0 means the number isn't registered. Any other value
					// goes straight on to verify/send with the same map as step 1.
					if (step == 0 && (Integer) msg.obj == 0) {
						UIHelper.ToastMessage(mContext, getString(R.string.error_mobile_unknown));
					} else if (step == 0) {
						request("verify/send", pustData, 1);
					} else if (step == 1) {
						UIHelper.ToastMessage(mContext, "获取验证码成功");
					} else {
						((Activity) mContext).finish();
						UIHelper.ToastMessage(mContext, "密码已重置");
					}
				} else if (msg.what == 0) {
					((AppContext) mContext.getApplicationContext()).showError((int) msg.obj);
				} else if (msg.what == -2) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -1) {
					// Unparsable JSON shows one message for a reset and another for the code
					// requests.
					UIHelper.ToastMessage(mContext, step == 2 ? R.string.error_group_exit : R.string.error_get_phone_code);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonParser = new JSONObject(HttpUtil.pustRequest(HiFunNet.LOGIN_URL + path, pustData));
					if (jsonParser.getBoolean("result")) {
						msg.what = 1;
						// Only step 0 reads data. If it is missing, getInt throws and the answer
						// ends as -1.
						msg.obj = step == 0 ? jsonParser.getInt("data") : null;
					} else if (jsonParser.has("netWorkCode")) {
						msg.what = -2;
						msg.obj = jsonParser.getString("errorMsg");
					} else {
						msg.what = 0;
						msg.obj = jsonParser.getInt("statusCode");
					}
				} catch (JSONException ex) {
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
