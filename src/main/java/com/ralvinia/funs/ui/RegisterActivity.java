/*
 * Runs phone-number registration: the user enters a mobile number, a password and a verification
 * code, and must tick the agreement box before the account is created. Clicks are routed through
 * onClick, and the code field's Done key repeats the same checks. Each network step runs on a new
 * background Thread that fills a Message and hands it to a Handler created on the calling thread,
 * which updates the UI. Requesting a code calls verifyUser, which calls getPhoneCode only when the
 * server reports a data value of 0. Meanwhile codeHandler counts down sixty one-second ticks in
 * the shared time field to block repeat requests.
 */
package com.ralvinia.funs.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.app.AppContext;
import com.ralvinia.funs.app.AppManager;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.db.User;
import com.ralvinia.funs.logic.IdeaCodeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机注册
 */
public class RegisterActivity extends IdeaCodeActivity implements View.OnClickListener {

    /**
     * Holds the mobile number; onCreate limits its keyboard to digits.
     */
    private EditText mAccount;
    private EditText mPwd;
    private EditText et_code;
    private TextView tv_reg;
    private TextView tv_getCode;
    private ImageView iv_close;

    /**
     * Fetched once in onCreate and used by onClick to hide the keyboard before acting on any
     * click.
     */
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        this.getSupportActionBar().hide();

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mAccount = findViewById(R.id.login_account);
        mAccount.setInputType(InputType.TYPE_CLASS_NUMBER);
        mPwd = findViewById(R.id.login_password);
        et_code = findViewById(R.id.login_verification_code);
        // Lets the keyboard's Done key on the code field submit the form, with the same checks in
        // the same order as the register button in onClick.
        et_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_DONE is handled; every other action falls through to return
                // false, so the framework handles it.
                switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    // Looks up its own InputMethodManager from the view's context rather than
                    // using the imm field, and hides the keyboard before any validation message
                    // appears.
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }

                    String account = mAccount.getText().toString();
                    String pwd = mPwd.getText().toString();
                    String code = et_code.getText().toString();
                    // Checks run in a fixed order and stop at the first failure, so only one
                    // message shows: empty number, malformed number, empty password, password
                    // failing StringUtils.isPassword, empty code, then the agreement box.
                    if (StringUtils.isEmpty(account)) {
                        UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_phone_null));
                    } else if (!StringUtils.isMobile(account)) {
                        UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_phone_error));
                    } else if (StringUtils.isEmpty(pwd)) {
                        UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_pwd_null));
                    } else if (!StringUtils.isPassword(pwd)) {
                        UIHelper.ToastMessage(v.getContext(), "密码必须是6-12位非中文字符");
                    } else if (StringUtils.isEmpty(code)) {
                        UIHelper.ToastMessage(v.getContext(), getString(R.string.login_dialog_verification_code_hint));
                    } else {
                        // The agreement checkbox is looked up on each submit rather than kept in a
                        // field.
                        CheckBox cb_isChecked = (CheckBox) findViewById(R.id.showUserAgreement);
                        if (!cb_isChecked.isChecked()) {
                            UIHelper.ToastMessage(v.getContext(), getString(R.string.login_user_agreement));
                        } else {
                            register(account, pwd, code);
                            // The action is reported as consumed only when a registration request
                            // actually starts; any failed check breaks out and returns false.
                            return true;
                        }
                    }
                    break;
                }
                return false;
            }
        });

        iv_close = findViewById(R.id.back);
        iv_close.setOnClickListener(this);

        tv_getCode = findViewById(R.id.login_get_verification_code);
        tv_getCode.setOnClickListener(this);

        tv_reg = findViewById(R.id.login_btn_reg);
        tv_reg.setOnClickListener(this);

        findViewById(R.id.userAgreement).setOnClickListener(this);

        // Toggling this box switches the password field between plain and masked text.
        CheckBox cb_showPwd = findViewById(R.id.showPwd);
        cb_showPwd.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) { //显示密码
                    mPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // After switching the transformation method, the cursor is placed at the end
                    // of the current text.
                    mPwd.setSelection(mPwd.getText().length());
                } else { //不显示密码
                    mPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPwd.setSelection(mPwd.getText().length());
                }
            }
        });
    }

    public void init() {
    }

    public void refresh(Object... param) {
    }

    @Override
    public void onClick(View v) {
        // Every click, including back, first hides the soft keyboard from the clicked view's
        // window.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.login_btn_reg:
            String account = mAccount.getText().toString();
            String pwd = mPwd.getText().toString();
            String code = et_code.getText().toString();
            if (StringUtils.isEmpty(account)) {
                UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_phone_null));
            } else if (!StringUtils.isMobile(account)) {
                UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_phone_error));
            } else if (StringUtils.isEmpty(pwd)) {
                UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_pwd_null));
            } else if (!StringUtils.isPassword(pwd)) {
                UIHelper.ToastMessage(v.getContext(), "密码必须是6-12位非中文字符");
            } else if (StringUtils.isEmpty(code)) {
                UIHelper.ToastMessage(v.getContext(), getString(R.string.login_dialog_verification_code_hint));
            } else {
                CheckBox cb_isChecked = (CheckBox) findViewById(R.id.showUserAgreement);
                if (!cb_isChecked.isChecked()) {
                    UIHelper.ToastMessage(v.getContext(), getString(R.string.login_user_agreement));
                    // This break skips register when the agreement is unticked; the break below
                    // ends the case on every other path.
                    break;
                }
                register(account, pwd, code);
            }
            break;
        case R.id.login_get_verification_code:
            // A code request is ignored while the countdown runs; time stays above zero until
            // codeHandler has counted it down.
            if (time <= 0) {
                String accountPhone = mAccount.getText().toString();
                if (StringUtils.isEmpty(accountPhone)) {
                    UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_phone_null));
                } else if (!StringUtils.isMobile(accountPhone)) {
                    UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_phone_error));
                } else {
                    // verifyUser works asynchronously, so the countdown starts at once whether or
                    // not the server later accepts the number.
                    verifyUser(accountPhone);
                    // Sixty ticks of one second each: the label reads 60, then 59 and so on, and
                    // it resets when time reaches 0 about sixty seconds later.
                    time = 60;
                    tv_getCode.setText("获取验证码\n" + "(" + time + ")");
                    tv_getCode.setBackgroundResource(R.drawable.rect_gray_19);
                    // codeHandler does not read the what value; each delivered message counts as
                    // one tick.
                    codeHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
            break;
        case R.id.userAgreement:
            Intent intent = new Intent(this, UserAgreementActivity.class);
            intent.putExtra("userAgreement", "http://analy.service.example/m/agreement.html");
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    /**
     * Seconds left before another code may be requested, where 0 means idle; shared by onClick and
     * codeHandler, which both run on the main thread.
     */
    private int time = 0;

    /**
     * Built with the no-argument Handler constructor during activity construction, so it delivers
     * on that thread's Looper and can update tv_getCode directly.
     */
    private Handler codeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Decrements before testing, so a label showing (1) is replaced by the plain label on
            // the next tick.
            time--;
            // At 0 the background returns to rect_gray_11 and no further tick is queued, which
            // ends the loop; otherwise the next tick is scheduled one second out.
            if (time <= 0) {
                tv_getCode.setText("获取验证码");
                tv_getCode.setBackgroundResource(R.drawable.rect_gray_11);
            } else {
                tv_getCode.setText("获取验证码\n(" + time + ")");
                codeHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }

    };

    /**
     * Asks the server whether the phone number can be registered and, on a data value of 0, chains
     * straight into getPhoneCode. The handler hides the loading indicator shown here for every
     * outcome, including a parse failure.
     */
    private void verifyUser(final String phone) {
        showLoading();

        // Created on the calling thread so handleMessage runs there; the worker thread talks to it
        // only through messages.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    // The what codes are 1 for success with the server's data int, 0 for a failure
                    // with its statusCode, -2 for a failure carrying netWorkCode with the errorMsg
                    // text, and -1 when the response could not be read as expected.
                    if ((Integer) msg.obj == 0) {
                        // Any data value other than 0 stops the flow with a fixed message, and no
                        // code is sent.
                        getPhoneCode(phone);
                    } else {
                        UIHelper.ToastMessage(mContext, "手机号已注册");
                    }
                } else if (msg.what == 0) {
                    AppContext ac = (AppContext) mContext.getApplicationContext();
                    // showError receives the numeric statusCode from the server.
                    ac.showError((Integer) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_get_phone_code);
                }
            }
        };

        new Thread() {
            public void run() {
                Message msg = new Message();
                JSONObject jsonParser;
                String url = "https://user.service.example/cav/verify/user";
                try {
                    Map<String, Object> pustData = new HashMap<>();
                    pustData.put("mobile", phone);

                    // The map goes through HttpUtil.pustRequest, and the returned text must parse
                    // as a JSON object with a boolean result field; a missing field or non-JSON
                    // text throws JSONException and yields what -1.
                    String data = HttpUtil.pustRequest(url, pustData);
                    jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                        msg.obj = jsonParser.getInt("data");
                    } else {
                        // A netWorkCode key takes precedence: the message is sent at once and run
                        // returns, skipping the shared send at the end.
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        // Logged to standard output only; the user sees what showError produces
                        // for statusCode.
                        System.out.println("------verifyUser--Error ---------" + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getInt("statusCode");
                    }
                } catch (JSONException ex) {
                    // msg.obj stays null here; the -1 branch does not read it.
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Requests a verification code for the number and is reached only from verifyUser. Success
     * just shows a toast; the code the user types is sent later by register.
     */
    private void getPhoneCode(final String phone) {
        showLoading();

        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    UIHelper.ToastMessage(mContext, "获取验证码成功");
                } else if (msg.what == 0) {
                    AppContext ac = (AppContext) mContext.getApplicationContext();
                    ac.showError((Integer) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_get_phone_code);
                }
            }
        };

        new Thread() {
            public void run() {
                Message msg = new Message();
                JSONObject jsonParser;
                String url = "https://user.service.example/cav/verify/send";
                try {
                    Map<String, Object> pustData = new HashMap<>();
                    pustData.put("mobile", phone);

                    String data = HttpUtil.pustRequest(url, pustData);
                    jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        // Success carries no payload, so msg.obj is left unset.
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------getPhoneCode--Error ---------" + jsonParser.getString("errorMsg"));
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

    /**
     * Submits number, password and code together; the what codes match verifyUser, except that -1
     * shows error_group_exit.
     */
    private void register(final String phone, final String pass, final String code) {
        showLoading();

        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    // On success the number and password are kept in User's static fields, and
                    // RETURN_REGISTER is set as the result with an empty Intent before finish, so
                    // the starting activity receives it.
                    User.account = phone;
                    User.pwd = pass;
                    Intent intent = new Intent();
                    setResult(AppManager.RETURN_REGISTER, intent);
                    ((Activity) mContext).finish();
                    UIHelper.ToastMessage(mContext, "注册成功");
                } else if (msg.what == 0) {
                    AppContext ac = (AppContext) mContext.getApplicationContext();
                    ac.showError((Integer) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_group_exit);
                }
            }
        };

        new Thread() {
            public void run() {
                Message msg = new Message();
                JSONObject jsonParser;
                String url = "https://user.service.example/cav/login/register";
                try {
                    Map<String, Object> pustData = new HashMap<>();
                    pustData.put("mobile", phone);
                    pustData.put("pass", pass);
                    // The request map holds exactly three keys: mobile, pass and code.
                    pustData.put("code", code);

                    String data = HttpUtil.pustRequest(url, pustData);
                    jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------register--Error ---------" + jsonParser.getString("errorMsg"));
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
