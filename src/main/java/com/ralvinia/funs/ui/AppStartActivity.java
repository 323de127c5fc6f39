/*
 * Splash screen that decides where the app goes after launch. An optional "to" extra can send it
 * to GroupActivity or StarActivity with an id; any other value is ignored and the target stays
 * HomeActivity. Two seconds after onCreate, the handler checks the login state and
 * HiFunNet.refreshCode, and it may check again every two seconds before calling redirectTo.
 * redirectTo opens the target by class name, or GuideActivity when isFirstIn is set. It also
 * starts push and analytics tracking.
 */
package com.ralvinia.funs.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ralvinia.funs.R;
import com.ralvinia.funs.app.AppContext;
import com.ralvinia.funs.common.util.ScreenUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.db.User;
import com.ralvinia.funs.net.HiFunNet;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.List;

public class AppStartActivity extends Activity{

	 private final String mPageName = "AppStartActivity";
	 private static final String SHAREDPREFERENCES_NAME = "first_pref";
	 boolean isFirstIn = false;
	private String to = "HomeActivity";
	private String from = "HomeActivity";
	private String groupID;
	private String starID;
	/**
	 * Number of handler checks so far; once it reaches 10, the handler stops waiting.
	 */
	private int count = 1;
		
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        setContentView(View.inflate(this, R.layout.activity_app_start, null));
	        
	        PushAgent.getInstance(this).onAppStart();
	        
	       Bundle bundle = getIntent().getExtras();
	        // 判断bundle是否为空
	        if (bundle != null && !StringUtils.isEmpty(bundle.getString("to"))) {
	            String target = bundle.getString("to");
	            // Only these two targets take an id; the id is passed on under a different key
	            // name in redirectTo.
	            if(target.equals("GroupActivity")){
	            	to = target;
	            	groupID = bundle.getString("groupID");
	            }else if(target.equals("StarActivity")){
	            	to = target;
	            	starID = bundle.getString("starID");
	            }
	        }
	        
	        SharedPreferences sharedPreferences = getSharedPreferences(
	                SHAREDPREFERENCES_NAME, MODE_PRIVATE);
	        // Defaults to true when the key is absent; nothing in this class writes it.
	        isFirstIn = sharedPreferences.getBoolean("isFirstIn", true);
	        handler.sendEmptyMessageDelayed(0, 2000);
	        
	        ScreenUtil.initScreen( this );
	    //启动时，初始化是否登录
	    	AppContext appcontext = (AppContext)getApplicationContext();
	        // Runs after the delayed message is posted but before it is handled, because both
	        // happen on the main thread, so login info is ready by the first check.
	        appcontext.initLoginInfo();
	        

	         //统计开始
	        MobclickAgent.setDebugMode( true );
	        // Automatic activity timing is turned off, so onResume and onPause report page start
	        // and end by hand.
	        MobclickAgent.openActivityDurationTrack(false);
	        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
	        MobclickAgent.setCatchUncaughtExceptions(true);
	    }

	    /**
	     * 处理跳转
	     */
	    private void redirectTo() {
	        if (!isFirstIn) {
		    	Intent intent = new Intent();
		        Bundle bundle = new Bundle();
		        if(to.equals("GroupActivity")){
		        	bundle.putString("group_id", groupID);
	            }else if(to.equals("StarActivity")){
	            	bundle.putString("starId", starID);
	            }
		        bundle.putString("from", from);
		        intent.putExtras(bundle);
		        // The target class name is built from the to string inside the ui package.
		        intent.setClassName("com.ralvinia.funs", "com.ralvinia.funs.ui."+to);
		       
	            PackageManager packageManager = getPackageManager();
	            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
	            // Starts the activity only if the intent resolves, so an unknown class name does
	            // not throw ActivityNotFoundException; the splash finishes either way.
	            boolean isIntentSafe = activities.size() > 0;
	            if (isIntentSafe) {
	            	 startActivity(intent);
	            }
	            
	           
	            finish();
	        } else {
	            Intent intent = new Intent(AppStartActivity.this,
	            		GuideActivity.class);
	            startActivity(intent);
	            finish();
	        }
	    }
	    private Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	
	            
	            AppContext appcontext = (AppContext)getApplicationContext();
	        	// Goes on at once when the user is logged in with a nickname, or when refreshCode
	        	// is empty or "0".
	        	if(appcontext.isLogin()&&!StringUtils.isEmpty(User.nickName)){
	        		redirectTo();
	        	}else if(StringUtils.isEmpty(HiFunNet.refreshCode)||HiFunNet.refreshCode.equals("0"))
	        	{
		        		redirectTo();
		        }
		       else{	
	            	// Otherwise it waits. Example: checks run at 2 s with count 1, then at 4 s,
	            	// and so on; the check at 20 s sees count 10 and redirects anyway.
	            	if(count<10){
	            		count = count + 1;
	            		handler.sendEmptyMessageDelayed(0, 2000);
	            	}else{
	            		redirectTo();
	            	}
		        }
	            
	        };
	    };

	    @Override
	    public void onResume() {
	        super.onResume();
	        MobclickAgent.onPageStart(mPageName);
	        MobclickAgent.onResume(this);
	    }

	    @Override
	    public void onPause() {
	        super.onPause();
	        MobclickAgent.onPageEnd(mPageName);
	        MobclickAgent.onPause(this);
	      }


}
