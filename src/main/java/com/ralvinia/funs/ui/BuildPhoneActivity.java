/*
 * Binds a mobile number and password to the account identified by HiFunNet.signID. Tapping the
 * code button validates the number, starts a 60-second countdown on codeHandler and asks the
 * server whether the number is already bound. Only if it is not does getPhoneCode request a
 * verification code. Tapping the bind button validates phone, password and code, then posts them.
 * Each request runs on a new thread and reports back through a Handler using what codes: 1 for
 * success, 0 for a status error, -2 for a network error message and -1 for an unparseable reply.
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
import com.ralvinia.funs.db.User;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.net.HiFunNet;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机界面
 *
 */
public class BuildPhoneActivity extends IdeaCodeActivity implements View.OnClickListener{

	private TextView building;
	private TextView getCode;

	private EditText code;
	private EditText pwd;

	private EditText phone;

	/**
	 * Seconds left on the resend countdown; 0 means no countdown is running, so the code button
	 * accepts taps again.
	 */
	private int time = 0;
	// 自定义Handler对象
	private Handler codeHandler = new Handler() {
		// 当有消息发送出来的时候就执行Handler的这个方法
		@Override
		public void handleMessage(Message msg) {
			// Each tick fires one second after the last. Starting from 60, the tick that takes
			// time from 1 to 0 restores the label and background and schedules nothing more, so
			// the countdown ends after sixty ticks.
			time--;
			if(time<=0){
				getCode.setText("获取验证码");
				getCode.setBackgroundResource(R.drawable.rect_gray_11);
				return;
			}
			getCode.setText("获取验证码\n("+time+")");
			// Re-posting itself keeps the one-second cadence; handleMessage never looks at the
			// what value 1.
			codeHandler.sendEmptyMessageDelayed(1,1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置视图layout
		setContentView(R.layout.activity_build_phone);
		setCustomActionBar(false,false,false,false);
		setTitle("绑定手机");
		building = (TextView)findViewById(R.id.building);
		building.setOnClickListener(this);

		getCode = (TextView)findViewById(R.id.getCode);
		getCode.setOnClickListener(this);

		code = (EditText)findViewById(R.id.code);
		pwd = (EditText)findViewById(R.id.pwd);
		phone = (EditText)findViewById(R.id.phone);
		CheckBox showPwd = (CheckBox)findViewById(R.id.showPwd);
		showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if(isChecked){
					pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); // 显示密码
					//调整光标位置，永远是在最后
					pwd.setSelection(pwd.getText().length());
				}else{
					pwd.setTransformationMethod(PasswordTransformationMethod.getInstance()); // 隐藏密码
					pwd.setSelection(pwd.getText().length());
				}
			}
		});
	}

	/**
	 * Left empty; all setup for this screen happens in onCreate.
	 */
	@Override
	public void init() {

	}

	@Override
	public void refresh(Object... param) {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.getCode:{
				// A tap while the countdown runs does nothing, as on the register screen.
				if (time > 0) {
					return;
				}
				String account = phone.getText().toString();
				//检测手机号码是否符合要求
				if (StringUtils.isEmpty(account)) {
					UIHelper.ToastMessage(view.getContext(), getString(R.string.msg_login_phone_null));
					return;
				}
				if (!StringUtils.isMobile(account)) {
					UIHelper.ToastMessage(view.getContext(), getString(R.string.msg_login_phone_error));
					return;
				}
				// The countdown starts as soon as verifyUser is launched, not when it answers, so
				// it also runs when the number turns out to be bound or the request fails.
				verifyUser(account);
				time = 60;
				getCode.setText("获取验证码\n("+time+")");
				getCode.setBackgroundResource(R.drawable.rect_gray_19);
				codeHandler.sendEmptyMessageDelayed(1,1000);
			}
			break;
			case R.id.building:{
				// Checks run in this order and stop at the first failure, so one problem is
				// reported per tap: empty phone, bad phone format, empty password, password rule,
				// empty code.
				final String account = phone.getText().toString();
				final String pwdData = pwd.getText().toString();
				final String codeData = code.getText().toString();
				//检测手机号码是否符合要求
				if (StringUtils.isEmpty(account)) {
					UIHelper.ToastMessage(view.getContext(), getString(R.string.msg_login_phone_null));
					return;
				}
				if (!StringUtils.isMobile(account)) {
					UIHelper.ToastMessage(view.getContext(), getString(R.string.msg_login_phone_error));
					return;
				}
				if (StringUtils.isEmpty(pwdData)) {
					UIHelper.ToastMessage(view.getContext(), getString(R.string.msg_login_pwd_null));
					return;
				}
				if (!StringUtils.isPassword(pwdData)) {
					UIHelper.ToastMessage(view.getContext(), "密码必须是6-12位非中文字符");
					return;
				}
				if (StringUtils.isEmpty(codeData)) {
					UIHelper.ToastMessage(view.getContext(), getString(R.string.login_dialog_verification_code_hint));
					return;
				}
				building(account,pwdData,codeData);
			}
			break;
		}
	}

	/**
	 * 验证手机号是否已绑定账号
	 */
	private void verifyUser(final String phone){
		// Paired with hideLoading at the top of handleMessage, which runs for every message the
		// worker thread sends.
		showLoading();
		// Created on the main thread inside onClick, so handleMessage runs there and may touch
		// views and show toasts.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				hideLoading();
				if(msg.what==1){
					int code = (Integer)msg.obj;
					// A data value of 0 is taken to mean the number is free; any other value ends
					// the flow with a toast, and no code is requested.
					if (code == 0) {
						// getPhoneCode starts its own loading indicator and thread, chaining the
						// second request after the first.
						getPhoneCode(phone);
					} else {
						//该手机号已绑定
						UIHelper.ToastMessage(mContext, "该手机号已绑定账号");
					}
				}else if(msg.what==0){
					// 错误处理
					AppContext appContext = (AppContext)mContext.getApplicationContext();
					// Status codes from the server are turned into messages by
					// AppContext.showError.
					appContext.showError((int)msg.obj);
				}else if(msg.what == -2){
					UIHelper.ToastMessage(mContext, (String)msg.obj);
				}else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext, R.string.error_get_phone_code);
				}
			}
		};
		// Blocking HTTP work stays off the main thread, and its outcome is packed into one
		// Message. A JSONException anywhere, including a missing statusCode in the error branch,
		// overwrites what with -1.
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("mobile", phone);
					String data = HttpUtil.pustRequest("https://user.service.example/cav/verify/user", pustData);
					JSONObject jsonParser=new JSONObject(data);
					if(jsonParser.getBoolean("result")){
						msg.what = 1;
						// 正常业务数据
						msg.obj = jsonParser.getInt("data");
					}else{
						// A netWorkCode key marks a network-level failure whose errorMsg is shown
						// as is; otherwise the statusCode is passed on for showError.
						if(jsonParser.has("netWorkCode")){
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}else{
							// 错误信息打印
							System.out.println("------verifyUser--Error ---------"+jsonParser.getString("errorMsg"));
							msg.what = 0;
							// 业务或系统错误
							msg.obj = jsonParser.getInt("statusCode");
						}
					}
				}
				catch (JSONException ex) {
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 发送验证码
	 * 
	 * @param phone
	 */
	private void getPhoneCode(final String phone) {
		showLoading();
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				hideLoading();
				if(msg.what == 1){
					UIHelper.ToastMessage(mContext, "获取验证码成功");
				}else if(msg.what==0){
					// 错误处理
					AppContext appContext = (AppContext)mContext.getApplicationContext();
					appContext.showError((int)msg.obj);
				}else if(msg.what == -2){
					UIHelper.ToastMessage(mContext, (String)msg.obj);
				}else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext, R.string.error_get_phone_code);
				}
			}

		};

		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("mobile", phone);
					String data = HttpUtil.pustRequest("https://user.service.example/cav/verify/send", pustData);
					JSONObject jsonParser=new JSONObject(data);
					if(jsonParser.getBoolean("result")){
						msg.what = 1;
					}else{
						if(jsonParser.has("netWorkCode")){
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}else{
							// 错误信息打印
							System.out.println("------getPhoneCode--Error ---------"+jsonParser.getString("errorMsg"));
							msg.what = 0;
							// 业务或系统错误
							msg.obj = jsonParser.getInt("statusCode");
						}
					}
				}
				catch (JSONException ex) {
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void building(final String phone,final String pass,final String code){
		showLoading();
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				hideLoading();
				if(msg.what == 1){
					// Stores the newly bound number in the static User.mobile, then closes this
					// screen.
					User.mobile = phone;
					((Activity)mContext).finish();
					UIHelper.ToastMessage(mContext, "绑定成功");
				}else if(msg.what==0){
					// 错误处理
					AppContext appContext = (AppContext)mContext.getApplicationContext();
					appContext.showError((int)msg.obj);
				}else if(msg.what == -2){
					UIHelper.ToastMessage(mContext, (String)msg.obj);
				}else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext, R.string.error_group_exit);
				}
			}

		};

		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("mobile", phone);
					pustData.put("pass", pass);
					// uid is the same HiFunNet.signID value that ContributionActivity sends as
					// token.
					pustData.put("uid", HiFunNet.signID);
					pustData.put("code", code);
					String data = HttpUtil.pustRequest("https://user.service.example/cav/login/binding", pustData);
					JSONObject jsonParser=new JSONObject(data);
					if(jsonParser.getBoolean("result")){
						msg.what = 1;
					}else{
						if(jsonParser.has("netWorkCode")){
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}else{
							// 错误信息打印
							System.out.println("------getPhoneCode--Error ---------"+jsonParser.getString("errorMsg"));
							msg.what = 0;
							// 业务或系统错误
							msg.obj = jsonParser.getInt("statusCode");
						}
					}
				}
				catch (JSONException ex) {
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

}
