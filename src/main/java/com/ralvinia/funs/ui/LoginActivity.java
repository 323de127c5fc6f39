/*
 * Signs a user in by phone number and password or through QQ, WeChat or Weibo authorization, then
 * loads the profile and closes with a login result. Each route posts to a server on a new thread,
 * stores the returned token and code in HiFunNet's static fields, and reports back through a
 * main-thread Handler with the codes 1, 0, -2 and -1. On code 1 every route calls getUserInfo,
 * which fills User's static fields, marks AppContext as logged in and finishes. QQ and Weibo
 * answers come back through onActivityResult, and WeChat's through a local broadcast matched
 * against wxState.
 */
package com.ralvinia.funs.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvinia.funs.R;
import com.ralvinia.funs.app.AppContext;
import com.ralvinia.funs.app.AppManager;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.db.User;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.net.HiFunNet;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends IdeaCodeActivity implements View.OnClickListener {

    private EditText mAccount, mPwd;
    private ImageView iv_close;
    private TextView tv_reg, tv_login;
    /**
     * Read only by onKeyDown: while true the back key finishes the screen, and while false the key
     * is consumed and the screen stays open.
     */
    private boolean canBack = true;
    private InputMethodManager imm;
    /**
     * Built on the first Weibo tap and then kept, so later taps reuse the same AuthInfo and
     * SsoHandler; once mSsoHandler exists, onActivityResult forwards every result to it.
     */
    private AuthInfo mAuthInfo = null;
    private SsoHandler mSsoHandler = null;
    /**
     * Set by AuthListener.onComplete from the bundle the Weibo SDK returns.
     */
    private Oauth2AccessToken mAccessToken;
    /**
     * Replaced with a fresh instance on each QQ tap.
     */
    public Tencent mTencent;
    /**
     * Set when a QQ, WeChat or Weibo request is sent and cleared by loginHandler 5000 ms later,
     * whatever the request's outcome, so it only blocks repeated taps inside that window; the
     * phone login path does not check it.
     */
    private boolean bLogin = false;
    /**
     * Any message clears the flag; the what value of 1 sent by onClick is not inspected.
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            bLogin = false;
        }
    };

    private AppContext appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        appContext = (AppContext) getApplication();

        AppContext ac = (AppContext) getApplicationContext();

        getSupportActionBar().hide();

        // Registered here and unregistered in onDestroy, so a WeChat reply can reach
        // mBroadcastReceiver only while this activity exists.
        registerBoradcastReceiver();

        // Called in onCreate, before any tap is handled; the WeChat branch of onClick later reads
        // api_Wx from this same AppContext.
        ac.regToWx(this);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mAccount = (EditText) findViewById(R.id.login_account);
        // Numeric keypad, since the login branch accepts the account only if StringUtils.isMobile
        // passes.
        mAccount.setInputType(InputType.TYPE_CLASS_NUMBER);
        mPwd = (EditText) findViewById(R.id.login_password);
        // 填入上次保存的账号和密码

        if (!StringUtils.isEmpty(User.account)
                && !StringUtils.isEmpty(User.pwd)) {
            // Both fields are prefilled only when account and password were both stored; this
            // class writes User.account and User.pwd in login, and only after the server accepts
            // them.
            mPwd.setText(User.pwd);
            mAccount.setText(User.account);
        }


        iv_close = (ImageView) findViewById(R.id.back);
        iv_close.setOnClickListener(this);
        tv_login = (TextView) findViewById(R.id.login_btn_login);
        tv_login.setOnClickListener(this);
        tv_reg = (TextView) findViewById(R.id.login_btn_reg);
        tv_reg.setOnClickListener(this);

        findViewById(R.id.forgetPwd).setOnClickListener(this);
        findViewById(R.id.qq).setOnClickListener(this);
        findViewById(R.id.weixin).setOnClickListener(this);
        findViewById(R.id.weibo).setOnClickListener(this);

        //监听选择框
        CheckBox showPwd = (CheckBox) findViewById(R.id.showPwd);
        // Switching the transformation method leaves the cursor elsewhere, so both branches move
        // it back to the end of the text.
        showPwd.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPwd.setSelection(mPwd.getText().length());
                } else {
                    mPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPwd.setSelection(mPwd.getText().length());
                }
            }
        });

        bLogin = false;

    }

    /**
     * Left empty; this screen does its setup in onCreate.
     */
    @Override
    public void init() {

    }

    @Override
    public void refresh(Object... param) {

    }

    /**
     * Every tap first hides the keyboard and then dispatches on the view id. The loginType stored
     * on AppContext marks the route: 1 phone, 2 QQ, 3 WeChat, 4 Weibo, each set just before its
     * request is started.
     */
    @Override
    public void onClick(View v) {
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
        AppContext ac = (AppContext)mContext.getApplicationContext();

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.login_btn_login:
                String account = mAccount.getText().toString();
                String pwd = mPwd.getText().toString();

                // Checks run in order and stop at the first failure, giving one toast per tap:
                // empty account, then an account that is not a mobile number, then an empty
                // password; only when all three pass does login run.
                if (StringUtils.isEmpty(account)) {
                    UIHelper.ToastMessage(v.getContext(),
                            getString(R.string.msg_login_phone_null));
                } else if (!StringUtils.isMobile(account)) {
                    UIHelper.ToastMessage(v.getContext(),
                            getString(R.string.msg_login_phone_error));
                } else if (StringUtils.isEmpty(pwd)) {
                    UIHelper.ToastMessage(v.getContext(),
                            getString(R.string.msg_login_pwd_null));
                } else {
                    ac.loginType = 1;
                    login(account, pwd);
                }
                break;
            // Opened without waiting for a result, unlike registration.
            case R.id.forgetPwd:
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.login_btn_reg:
                intent = new Intent(this, RegisterActivity.class);
                // Started for a result so that onActivityResult can log in straight away when
                // registration answers with RETURN_REGISTER.
                startActivityForResult(intent, AppManager.GOTO_REGISTER);
                break;
            case R.id.weibo:
                if (!bLogin) {
                    ac.loginType = 4;
                    if (null == mAuthInfo) {
                        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                                "https://api.weibo.com/oauth2/default.html", "");
                    }
                    Log.i("###", "@@@");
                    if (null == mSsoHandler) {
                        mSsoHandler = new SsoHandler(this, mAuthInfo);
                    }
                    Log.i("###", "@@@$$$$");
                    // For SSO the answer arrives only after onActivityResult passes it on to
                    // authorizeCallBack; AuthListener then handles it.
                    mSsoHandler.authorize(new AuthListener());
                    bLogin = true;
                    // Arms the 5000 ms timer after which loginHandler clears bLogin.
                    loginHandler.sendEmptyMessageDelayed(1, 5000);
                }
                break;
            case R.id.weixin:
                if (!bLogin) {
                    AppContext appContext = (AppContext) mContext.getApplicationContext();
                    // Without WeChat installed only a toast is shown and bLogin stays false, so
                    // the button can be tapped again at once.
                    if (appContext.api_Wx.isWXAppInstalled()) {
                        ac.loginType = 3;
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        // The per-instance random wxState travels with the request;
                        // mBroadcastReceiver ignores any reply whose state differs from it.
                        req.state = wxState;
                        appContext.api_Wx.sendReq(req);
                        bLogin = true;
                        loginHandler.sendEmptyMessageDelayed(1, 5000);
                    } else {
                        UIHelper.ToastMessage(this, "未安装微信不能登录");
                    }
                }
                break;
            case R.id.qq:
                if (!bLogin) {
                    ac.loginType = 2;
                    // The QQ result reaches loginListener through onActivityResult, which hands
                    // request codes 11101 and 10102 to Tencent.onActivityResultData.
                    mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
                    mTencent.login(this, "all", loginListener);
                    bLogin = true;
                    loginHandler.sendEmptyMessageDelayed(1, 5000);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // With canBack true, finish is called and the event still goes to super; otherwise
            // returning true consumes it. All other keys go straight to super.
            case KeyEvent.KEYCODE_BACK:
                if (canBack) {
                    finish();
                    return super.onKeyDown(keyCode, event);
                } else {
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    //用于QQ登录
    IUiListener loginListener = new BaseUiListener() {
        // Reached only after BaseUiListener.onComplete has turned away null and empty responses; a
        // response without access_token throws JSONException, which is only printed, so no server
        // login starts.
        @Override
        protected void doComplete(JSONObject values) {
            try {
                loginQQ(values.getString("access_token"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 自定义监听器实现IUiListener接口后，需要实现的3个方法
     * onComplete  完成 返回正确
     * onError	   错误
     * onCancel    取消
     */
    private class BaseUiListener implements IUiListener {

        /**
         * Shared QQ callback: a null response or a JSONObject with no keys shows a failure toast
         * and stops; otherwise a success toast is shown and doComplete receives the object.
         */
        @Override
        public void onComplete(Object response) {
            if (null == response) {
                UIHelper.ToastMessage(mContext, "返回为空,登录失败");
                return;
            }

            JSONObject jsonResponse = (JSONObject) response;

            if (null != jsonResponse
                    && jsonResponse.length() == 0) {
                UIHelper.ToastMessage(mContext, "返回为空,登录失败");
                return;
            }

            UIHelper.ToastMessage(mContext, "登录成功");

            doComplete(jsonResponse);
        }

        /**
         * No-op hook; loginListener overrides it to start the server login.
         */
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            // Errors and cancellations only show a toast; bLogin is left to loginHandler's timer.
            UIHelper.ToastMessage(mContext, "onError: " + e.errorDetail);
        }

        @Override
        public void onCancel() {
            UIHelper.ToastMessage(mContext, "onCancel: ");
        }
    }

    /**
     * 登录后QQ返回
     *
     * @param token
     */

    private void loginQQ(final String token) {
        // hideLoading is the first step of handleMessage, so the indicator is dismissed for every
        // outcome code the thread sends.
        showLoading();

        // Created on the calling UI thread, so handleMessage runs there and may touch views.
        // Codes: 1 success, 0 server error with the Integer statusCode in obj, -2 server message
        // string in obj, -1 reply that could not be parsed.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                hideLoading();

                if (msg.what == 1) {
                    getUserInfo();
                } else if (msg.what == 0) {
                    AppContext appContext = (AppContext) mContext
                            .getApplicationContext();
                    appContext.showError((Integer) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_group_exit);
                }
            }
        };

        // The request runs off the UI thread; its result returns only through handler.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("token", token);
                    pustData.put("type", "1");
                    String data = HttpUtil
                            .pustRequest("https://user.example/cav/login/qq", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    // On success data.token becomes HiFunNet.signID, which getUserInfo later sends
                    // as uid, and data.code becomes HiFunNet.refreshCode.
                    if (jsonParser.getBoolean("result") == true) {
                        HiFunNet.signID = jsonParser.getJSONObject("data")
                                .getString("token");
                        HiFunNet.refreshCode = jsonParser.getJSONObject("data")
                                .getString("code");
                        msg.what = 1;
                    } else {
                        // A reply carrying netWorkCode sends its own -2 message and returns,
                        // skipping the send at the end so the reply is not sent twice.
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------loginQQ--Error ---------"
                                + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        // Example: {"result":false,"statusCode":500,"errorMsg":"e"} has no
                        // netWorkCode, so what becomes 0 and obj the boxed 500, which the handler
                        // casts back to Integer for showError.
                        msg.obj = jsonParser.getInt("statusCode");
                    }
                } catch (JSONException ex) {
                    msg.what = -1;
                    ex.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }


    /**
     * @param phone
     * @param pass  登录
     */
    private void login(final String phone, final String pass) {
        // Same thread, reply handling and outcome codes as loginQQ, but the request carries the
        // typed mobile number and password.
        showLoading();

        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                hideLoading();

                // The credentials are kept in User only after the server accepts them; onCreate
                // prefills from them and onActivityResult reuses them after registration.
                if (msg.what == 1) {
                    User.account = phone;
                    User.pwd = pass;
                    getUserInfo();
                } else if (msg.what == 0) {
                    AppContext appContext = (AppContext) mContext
                            .getApplicationContext();
                    appContext.showError((Integer) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_group_exit);
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("mobile", phone);
                    pustData.put("pass", pass);
                    String data = HttpUtil
                            .pustRequest("https://user.example/cav/login/mobile", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result") == true) {
                        HiFunNet.signID = jsonParser.getJSONObject("data")
                                .getString("token");
                        HiFunNet.refreshCode = jsonParser.getJSONObject("data")
                                .getString("code");
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------login--Error ---------"
                                + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getInt("statusCode");
                    }
                } catch (JSONException ex) {
                    msg.what = -1;
                    ex.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Needs HiFunNet.signID to have been set by one of the login methods first, since it is sent
     * as uid.
     */
    private void getUserInfo() {
        showLoading();

        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                hideLoading();

                // Success marks AppContext as logged in, saves the login info, returns
                // RETURN_LOGIN_ACTIVITY to the caller and closes this screen.
                if (msg.what == 1) {
                    UIHelper.ToastMessage(mContext, "登录成功");

                    AppContext ac = (AppContext)mContext.getApplicationContext();
                    ac.login = true;
                    ac.saveLoginInfo();

                    Intent intent = new Intent();
                    setResult(AppManager.RETURN_LOGIN_ACTIVITY, intent);
                    finish();

                } else if (msg.what == 0) {
                    AppContext appContext = (AppContext) mContext.getApplicationContext();
                    appContext.showError((Integer) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_group_exit);
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("uid", HiFunNet.signID);

                    String data = HttpUtil.pustRequest(
                            "https://user.example/cav/base/info", pustData);

                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result") == true) {
                        // jsonParser now points at the data object, and role, user and wealth are
                        // read from it.
                        jsonParser = jsonParser.getJSONObject("data");

                        // Fields are assigned one by one, so if a later key is missing the
                        // JSONException yields code -1 while the fields already written keep their
                        // new values.
                        User.icon = jsonParser.getJSONObject("role")
                                .getString("icon");
                        User.nickName = jsonParser.getJSONObject("role")
                                .getString("nickName");

                        User.address = jsonParser.getJSONObject("user")
                                .getString("address");
                        User.birthday = jsonParser.getJSONObject("user")
                                .getString("birthday");
                        User.cityId = jsonParser.getJSONObject("user")
                                .getString("cityId");
                        User.countyId = jsonParser.getJSONObject("user")
                                .getString("countyId");
                        User.educationId = jsonParser.getJSONObject("user")
                                .getString("educationId");
                        User.email = jsonParser.getJSONObject("user")
                                .getString("email");
                        User.idCard = jsonParser.getJSONObject("user")
                                .getString("idCard");
                        User.incomeId = jsonParser.getJSONObject("user")
                                .getString("incomeId");
                        User.mobile = jsonParser.getJSONObject("user")
                                .getString("mobile");
                        User.name = jsonParser.getJSONObject("user")
                                .getString("name");
                        User.nationId = jsonParser.getJSONObject("user")
                                .getString("nationId");
                        User.provinceId = jsonParser.getJSONObject("user")
                                .getString("provinceId");
                        User.sex = jsonParser.getJSONObject("user").getString(
                                "sex");

                        User.gold = jsonParser.getJSONObject("wealth").getInt(
                                "gold");
                        // User.diamond is filled from the wealth object's crystal key.
                        User.diamond = jsonParser.getJSONObject("wealth")
                                .getInt("crystal");

                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------getUserInfo--Error ---------"
                                + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getInt("statusCode");
                    }
                } catch (JSONException ex) {
                    msg.what = -1;
                    ex.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    //注册微信登录成功广播
    public void registerBoradcastReceiver() {
        // Matches only the Login_weixin action, the one onReceive checks.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("Login_weixin");
        // 注册广播: only this app's own WXEntryActivity reaches it
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    //微信登录请求的state: the answer must bring it back
    private final String wxState = UUID.randomUUID().toString();

    //微信登录成功广播回调
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        // A missing result extra defaults to 0 and counts as success; the reply is used only if
        // its state equals this instance's wxState, so replies meant for another LoginActivity
        // instance are dropped. The code extra then goes to loginWeiXin.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("Login_weixin")) {
                int result = intent.getIntExtra("result", 0);
                if (result == 0 && wxState.equals(intent.getStringExtra("state"))) {
                    String code = intent.getStringExtra("code");
                    loginWeiXin(code);
                }
            }

        }

    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; after this the receiver gets no more WeChat
        // replies.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Exchanges the WeChat authorization code for a session, with the same thread, reply handling
     * and outcome codes as loginQQ.
     */
    private void loginWeiXin(final String code) {
        showLoading();

        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    getUserInfo();
                } else if (msg.what == 0) {
                    AppContext appContext = (AppContext) mContext
                            .getApplicationContext();
                    appContext.showError((Integer) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_group_exit);
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("code", code);
                    String data = HttpUtil
                            .pustRequest("https://user.example/cav/login/wc", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result") == true) {
                        HiFunNet.signID = jsonParser.getJSONObject("data")
                                .getString("token");
                        HiFunNet.refreshCode = jsonParser.getJSONObject("data")
                                .getString("code");
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out
                                .println("------loginWeiXin--Error ---------"
                                        + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getInt("statusCode");
                    }
                } catch (JSONException ex) {
                    msg.what = -1;
                    ex.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Exchanges the Weibo access token for a session, with the same flow and outcome codes as
     * loginQQ.
     */
    private void loginWeiBo(final String token) {
        showLoading();

        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    getUserInfo();
                } else if (msg.what == 0) {
                    AppContext appContext = (AppContext) mContext
                            .getApplicationContext();
                    appContext.showError((Integer) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_group_exit);
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("token", token);
                    String data = HttpUtil.pustRequest("https://user.example/cav/login/weibo",
                            pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result") == true) {
                        HiFunNet.signID = jsonParser.getJSONObject("data")
                                .getString("token");
                        HiFunNet.refreshCode = jsonParser.getJSONObject("data")
                                .getString("code");
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out
                                .println("------loginWeiXin--Error ---------"
                                        + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getInt("statusCode");
                    }
                } catch (JSONException ex) {
                    msg.what = -1;
                    ex.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Routes results from the SDKs and from registration. mSsoHandler sees every result once it
     * exists, whatever the request code; QQ codes go to Tencent; a RETURN_REGISTER answer to
     * GOTO_REGISTER starts login with User.account and User.pwd, so it relies on those holding the
     * new account's credentials.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("login ", "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActvityResult
        if (null != mSsoHandler) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        // 11101、10102 为QQ登录的请求码
        if (requestCode == 11101 ||
                requestCode == 10102) {
            // Tencent parses the returned intent and calls loginListener, which leads on to
            // loginQQ.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        } else if (requestCode == AppManager.GOTO_REGISTER && resultCode == AppManager.RETURN_REGISTER) {
            //如果是注册页面登录
            login(User.account, User.pwd);
        }
    }

    /**
     * 微博认证授权回调类。
     * 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用 {@link SsoHandler#authorizeCallBack} 后，
     * 该回调才会被执行。
     * 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。
     */
    private class AuthListener implements WeiboAuthListener {

        /**
         * A valid session starts loginWeiBo with the token and shows a toast; otherwise the
         * failure toast also shows the code from the bundle when one is present.
         */
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            mAccessToken.getPhoneNum();
            if (mAccessToken.isSessionValid()) {
                loginWeiBo(mAccessToken.getToken());
                Toast.makeText(mContext,
                        "授权成功", Toast.LENGTH_SHORT).show();
            } else {
                // 授权失败时 Bundle 中可能带有 code
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
            // Cancel and exception only show a toast; bLogin is cleared by loginHandler's timer.
            UIHelper.ToastMessage(mContext, "取消登录");
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(mContext,
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
