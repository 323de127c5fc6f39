/*
 * Lets the user pay for the product named by the "productId" extra through Alipay or WeChat Pay,
 * then applies the gold and crystal balances the server returns. Tapping OK checks the first
 * pay-type row's "select" flag. The Alipay path fetches an order string, runs PayTask on a worker
 * thread, and reports a "9000" result back to the server. The WeChat path fetches signed order
 * fields into winxinOrderInfo and sends a PayReq; a "Pay_weixin" broadcast then triggers server
 * confirmation. Each server call runs on a plain thread and posts a Message that a main-thread
 * Handler turns into UI.
 */
package com.ralvinia.funs.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.RechargeDescribeAdapter;
import com.ralvinia.funs.app.AppContext;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.db.User;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.pay.alipay.PayResult;
import com.ralvinia.funs.pulltorefresh.MyListView;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeDescribeActivity extends IdeaCodeActivity implements View.OnClickListener{

    /**
     * Message code that routes the PayTask result from the pay thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    private TextView OK,describe,price,price1;

    private MyListView selectPayType;
    private RechargeDescribeAdapter rechargeDescribeAdapter;
    /**
     * Signed WeChat order fields filled by getWeiXinPayData; winXin builds the request from it and
     * the broadcast receiver later reads its "out_trade_no", so it must be set before a
     * "Pay_weixin" broadcast with result 0 arrives.
     */
    private Map<String, Object> winxinOrderInfo;

    /**
     * Taken from the launching intent and sent as "pid" whenever an order is requested.
     */
    private String productID;

    /**
     * Rows for the pay-type adapter; index 0 is Alipay and its "select" flag decides which flow OK
     * starts.
     */
    private ArrayList<Map<String, Object>> payTypeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_describe);
        setCustomActionBar(false, false, false, false);
        setTitle("支付方式");

        OK = (TextView) findViewById(R.id.OK);
        OK.setOnClickListener(this);

        price1=(TextView)findViewById(R.id.price1);

        selectPayType = (MyListView) findViewById(R.id.selectPayType);

        price=(TextView)findViewById(R.id.price);
        describe=(TextView)findViewById(R.id.describe);

        // getExtras() is used directly, so the launching intent must carry extras; the same price
        // string is shown twice, once with a yuan suffix and once with a ¥ prefix.
        Bundle bundle = getIntent().getExtras();
        productID=bundle.getString("productId");
        price.setText(bundle.getString("price")+"元");
        describe.setText(bundle.getString("des"));
        price1.setText("¥"+bundle.getString("price"));

        // Paired with the unregisterReceiver call in onDestroy; both must stay in place together.
        registerBoradcastReceiver();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void init() {
        initPayList();
    }

    @Override
    public void refresh(Object... param) {

    }

    /**
     * Builds two rows, Alipay first and WeChat second, shows them in a single-choice list and
     * checks row 0 so Alipay is the default choice.
     */
    private void initPayList() {
        payTypeList = new ArrayList<>();

        Map<String, Object> map = new HashMap<>();
        map.put("icon", R.drawable.alipay);
        map.put("name", "支付宝");
        map.put("des", "数亿用户都在用，安全可托付");
        map.put("mark", "1");
        // Only the Alipay row gets a "select" entry here, so with no change in selection OK starts
        // the Alipay flow.
        map.put("select",true);
        payTypeList.add(map);

        Map<String, Object> map1 = new HashMap<>();
        map1.put("icon", R.drawable.wechat);
        map1.put("name", "微信支付");
        map1.put("des", "");
        map1.put("mark", "0");
        payTypeList.add(map1);


        selectPayType.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        rechargeDescribeAdapter = new RechargeDescribeAdapter(this, payTypeList);
        selectPayType.setAdapter(rechargeDescribeAdapter);
        selectPayType.setItemChecked(0, true);
        // Copies each item's checked state into its row's "select" flag, which onClick consults;
        // the other callbacks only accept the action mode.
        selectPayType.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener()

  {

      @Override
      public boolean onCreateActionMode(ActionMode mode, Menu menu){
          return true;
      }

      @Override
      public boolean onPrepareActionMode(ActionMode mode, Menu menu){
          return true;
      }

      @Override
      public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem){
          return true;
      }

      @Override
      public void onDestroyActionMode(ActionMode mode){
          // Redraws the rows once the action mode ends so they match the stored flags.
          rechargeDescribeAdapter.notifyDataSetChanged();
      }

      @Override
      public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked){
          payTypeList.get(position).put("select", checked);
      }
  }

    );
    }

@Override
public void onClick(View view){
        switch(view.getId()){
            case R.id.OK:
                // Only row 0 is inspected: true means Alipay, anything else means WeChat, whatever
                // row 1 holds. The cast unboxes the Boolean that initPayList stores for row 0.
                if ((boolean) payTypeList.get(0).get("select")) {
                    getAlipayPayData();
                } else {
                    payWeiXin();
                }

                break;
        }
        }

/**
 * Registers with WeChat, then compares the installed app's supported API level against a fixed
 * minimum; only at or above it is an order fetched, otherwise a toast says WeChat cannot pay.
 */
private void payWeiXin(){
        AppContext appContext=(AppContext)mContext.getApplicationContext();
        appContext.regToWx(this);
        Log.i("@@",""+appContext.api_Wx.getWXAppSupportAPI());
        if (appContext.api_Wx.getWXAppSupportAPI() >= 0x22000001) {
            getWeiXinPayData();
        } else {
            UIHelper.ToastMessage(mContext, "当前微信不支持支付");
        }
        }

/**
 * Copies the eight fields fetched by getWeiXinPayData into a PayReq, carrying out_trade_no as
 * extData, and sends it through the app's WeChat API; each get is dereferenced, so winxinOrderInfo
 * must already hold every key.
 */
private void winXin(){
        Map<String, Object> orderInfo = winxinOrderInfo;
        PayReq req = new PayReq();
        req.appId = orderInfo.get("appid").toString();
        req.partnerId = orderInfo.get("partnerid").toString();
        req.prepayId = orderInfo.get("prepayid").toString();
        req.nonceStr = orderInfo.get("noncestr").toString();
        req.timeStamp = orderInfo.get("timestamp").toString();
        req.packageValue = orderInfo.get("package").toString();
        req.sign = orderInfo.get("sign").toString();
        req.extData = orderInfo.get("out_trade_no").toString();
        Toast.makeText(this, "正常调起支付", Toast.LENGTH_SHORT).show();
        AppContext appContext=(AppContext)mContext.getApplicationContext();
        appContext.api_Wx.sendReq(req);
        }

/**
 * Runs on the main thread; only a "9000" status leads on to alipayPayEnd, and any other status
 * ends here with no message to the user.
 */
@SuppressLint("HandlerLeak")
private Handler mHandler = new  Handler() {
        @Override
        public void handleMessage(Message msg) {
        switch (msg.what) {
        case SDK_PAY_FLAG: {
        @SuppressWarnings("unchecked")
        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
        final String orderInfo = payResult.getResult();// 同步返回需要验证的信息
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            alipayPayEnd(orderInfo);
        }
            break;
        }
        default:
            break;
        }
        };
        };

/**
 * 调起支付宝支付
 * @param orderInfo
 */

        private void alipay(final String orderInfo){

        // payV2 blocks until the user finishes in the Alipay UI, so it runs on its own thread and
        // the result map is posted back to mHandler under SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(RechargeDescribeActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp",result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
        }

/**
 * 获取支付宝订单
 */
private void getAlipayPayData(){
        // Requests an Alipay order string for productID; what 1 passes it straight to alipay, 0
        // and -2 show the server's errorMsg, and -1 shows a fixed error string.
        showLoading();
        // Created on the calling main thread, so handleMessage, including hideLoading, runs there.
        final Handler handler = new Handler(){
@Override
public void handleMessage(Message msg){
        hideLoading();

        if(msg.what==1){
        alipay((String)msg.obj);
        }else if(msg.what==0){
        UIHelper.ToastMessage(mContext,(String)msg.obj);
        }else if(msg.what==-2){
        UIHelper.ToastMessage(mContext,(String)msg.obj);
        }else if(msg.what==-1){
        UIHelper.ToastMessage(mContext,R.string.error_group_exit);
        }
        }
        };
        new Thread(){
@Override
public void run(){
        Message msg=new Message();
        try{
        Map<String, Object> pustData = new HashMap<>();
        pustData.put("uid", HiFunNet.signID);
        pustData.put("pid", productID);
        String data= HttpUtil.pustRequest("http://user.payserver.example/cav/pay/begin/alipay",pustData);

        JSONObject jsonParser = new JSONObject(data);
        // A true "result" carries the order string in "data"; a false one with "netWorkCode" is
        // sent at once as -2, otherwise it becomes 0 with the errorMsg.
        if(jsonParser.getBoolean("result")){
        msg.obj=jsonParser.getString("data");
        msg.what=1;
        }else{
        if(jsonParser.has("netWorkCode")){
        msg.what=-2;
        msg.obj=jsonParser.getString("errorMsg");
        handler.sendMessage(msg);
        // Returning here skips the final sendMessage, so the same Message is not sent twice.
        return;
        }
        System.out.println("------getAlipayPayData--Error ---------"+jsonParser.getString("errorMsg"));
        msg.what=0;
        msg.obj=jsonParser.getString("errorMsg");
        }
        }catch(JSONException ex){
        msg.what=-1;
        throw new RuntimeException(ex);
        }
        handler.sendMessage(msg);
        }
        }.start();
        }

/**
 * 支付宝请求交易结果
 */
private void alipayPayEnd(final String result){
        // Sends Alipay's synchronous result string to the server as "dat"; on success the returned
        // gold and crystal values replace User.gold and User.diamond before the activity closes.
        showLoading();
        final Handler handler = new Handler(){
@Override
public void handleMessage(Message msg){
        hideLoading();
        if(msg.what==1){
        Map<String, Object> result = (Map<String, Object>) msg.obj;
        // The server values arrive as strings and are converted to int only here, on the main
        // thread.
        User.gold=StringUtils.toInt(result.get("gold"));
        User.diamond=StringUtils.toInt(result.get("crystal"));

        Toast.makeText(RechargeDescribeActivity.this,"支付成功",Toast.LENGTH_SHORT).show();
        finish();

        }else if(msg.what==0){
        UIHelper.ToastMessage(mContext,(String)msg.obj);
        }else if(msg.what==-2){
        UIHelper.ToastMessage(mContext,(String)msg.obj);
        }else if(msg.what==-1){
        UIHelper.ToastMessage(mContext,R.string.error_group_exit);
        }
        }
        };
        new Thread(){
@Override
public void run(){
        Message msg=new Message();
        try{
        Map<String, Object> pustData = new HashMap<>();
        pustData.put("uid", HiFunNet.signID);
        pustData.put("dat", result);
        String data= HttpUtil.pustRequest("http://user.payserver.example/cav/pay/end/alipay",pustData);

        JSONObject jsonParser = new JSONObject(data);
        if(jsonParser.getBoolean("result")){
        // A fresh map holds the two balances so the handler can read them by key without touching
        // JSON.
        Map<String, Object> result = new HashMap<>();
        result.put("crystal",jsonParser.getJSONObject("data").getString("crystal"));
        result.put("gold",jsonParser.getJSONObject("data").getString("gold"));
        msg.obj=result;
        msg.what=1;
        }else{
        if(jsonParser.has("netWorkCode")){
        msg.what=-2;
        msg.obj=jsonParser.getString("errorMsg");
        handler.sendMessage(msg);
        return;
        }
        System.out.println("------alipayPayEnd--Error ---------"+jsonParser.getString("errorMsg"));
        msg.what=0;
        msg.obj=jsonParser.getString("errorMsg");
        }
        }catch(JSONException ex){
        msg.what=-1;
        throw new RuntimeException(ex);
        }
        handler.sendMessage(msg);
        }
        }.start();
        }

//微信支付请求订单
private void getWeiXinPayData(){
        // Fetches the signed WeChat fields for productID; on success they are stored in
        // winxinOrderInfo and winXin sends the payment request.
        showLoading();
        final Handler handler = new Handler(){
@Override
public void handleMessage(Message msg){
        hideLoading();

        if(msg.what==1){
        // Stored before winXin so that the later broadcast can still read out_trade_no.
        winxinOrderInfo=(Map)msg.obj;
        winXin();
        }else if(msg.what==0){
        UIHelper.ToastMessage(mContext,(String)msg.obj);
        }else if(msg.what==-2){
        UIHelper.ToastMessage(mContext,(String)msg.obj);
        }else if(msg.what==-1){
        UIHelper.ToastMessage(mContext,R.string.error_group_exit);
        }
        }
        };
        new Thread(){
@Override
public void run(){
        Message msg=new Message();
        try{
        Map<String, Object> pustData = new HashMap<>();
        pustData.put("uid", HiFunNet.signID);
        pustData.put("pid", productID);
        String data= HttpUtil.pustRequest("http://user.payserver.example/cav/pay/begin/tencent",pustData);

        JSONObject jsonParser = new JSONObject(data);
        if(jsonParser.getBoolean("result")){
        // Each field is read with getString, so any missing key throws JSONException and no order
        // map is built.
        Map<String, Object> map = new HashMap<>();
        map.put("package", jsonParser.getJSONObject("data").getString("package"));
        map.put("out_trade_no", jsonParser.getJSONObject("data").getString("out_trade_no"));
        map.put("appid", jsonParser.getJSONObject("data").getString("appid"));
        map.put("sign", jsonParser.getJSONObject("data").getString("sign"));
        map.put("partnerid", jsonParser.getJSONObject("data").getString("partnerid"));
        map.put("prepayid", jsonParser.getJSONObject("data").getString("prepayid"));
        map.put("noncestr", jsonParser.getJSONObject("data").getString("noncestr"));
        map.put("timestamp", jsonParser.getJSONObject("data").getString("timestamp"));

        msg.obj=map;
        msg.what=1;
        }else{
        if(jsonParser.has("netWorkCode")){
        msg.what=-2;
        msg.obj=jsonParser.getString("errorMsg");
        handler.sendMessage(msg);
        return;
        }
        System.out.println("------getWeiXinPayData--Error ---------"+jsonParser.getString("errorMsg"));
        msg.what=0;
        msg.obj=jsonParser.getString("errorMsg");
        }
        }catch(JSONException ex){
        msg.what=-1;
        throw new RuntimeException(ex);
        }
        handler.sendMessage(msg);
        }
        }.start();
        }

        /**
         * 微信请求交易结果
         */
private void weiXinPayEnd(final String oid,final String tid){
        // Confirms a WeChat payment with the server using oid and tid, then updates balances and
        // closes just as alipayPayEnd does.
        showLoading();
        final Handler handler = new Handler(){
@Override
public void handleMessage(Message msg){
        hideLoading();
        if(msg.what==1){
        Map<String, Object> result = (Map<String, Object>) msg.obj;
        User.gold=StringUtils.toInt(result.get("gold"));
        User.diamond=StringUtils.toInt(result.get("crystal"));

        Toast.makeText(RechargeDescribeActivity.this,"支付成功",Toast.LENGTH_SHORT).show();
        finish();

        }else if(msg.what==0){
        UIHelper.ToastMessage(mContext,(String)msg.obj);
        }else if(msg.what==-2){
        UIHelper.ToastMessage(mContext,(String)msg.obj);
        }else if(msg.what==-1){
        UIHelper.ToastMessage(mContext,R.string.error_group_exit);
        }
        }
        };
        new Thread(){
@Override
public void run(){
        Message msg=new Message();
        try{
        Map<String, Object> pustData = new HashMap<>();
        pustData.put("uid", HiFunNet.signID);
        pustData.put("oid", oid);
        pustData.put("tid", tid);
        String data= HttpUtil.pustRequest("http://user.payserver.example/cav/pay/end/tencent",pustData);

        JSONObject jsonParser = new JSONObject(data);
        if(jsonParser.getBoolean("result")){
        Map<String, Object> result = new HashMap<>();
        result.put("crystal",jsonParser.getJSONObject("data").getString("crystal"));
        result.put("gold",jsonParser.getJSONObject("data").getString("gold"));
        msg.obj=result;
        msg.what=1;
        }else{
        if(jsonParser.has("netWorkCode")){
        msg.what=-2;
        msg.obj=jsonParser.getString("errorMsg");
        handler.sendMessage(msg);
        return;
        }
        System.out.println("------alipayPayEnd--Error ---------"+jsonParser.getString("errorMsg"));
        msg.what=0;
        msg.obj=jsonParser.getString("errorMsg");
        }
        }catch(JSONException ex){
        msg.what=-1;
        throw new RuntimeException(ex);
        }
        handler.sendMessage(msg);
        }
        }.start();
        }

//    微信支付结果回调
private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
// Reacts only to "Pay_weixin"; a "result" extra of 0, which is also the default when the extra is
// absent, calls weiXinPayEnd with the stored out_trade_no passed as both arguments.
@Override
public void onReceive(Context context,Intent intent){
if(intent.getAction().equals("Pay_weixin")){
int result =intent.getIntExtra("result",0);

if(result==0){
weiXinPayEnd(winxinOrderInfo.get("out_trade_no").toString(),winxinOrderInfo.get("out_trade_no").toString());
}
        }
        }

        };

/**
 * Listens only for the custom "Pay_weixin" action; onCreate calls this once.
 */
public void registerBoradcastReceiver(){
        IntentFilter myIntentFilter=new IntentFilter();
        myIntentFilter.addAction("Pay_weixin");

// 注册广播
        registerReceiver(mBroadcastReceiver,myIntentFilter);
        }
        }
