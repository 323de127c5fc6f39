/*
 * Side menu fragment that inflates its view once and reuses it, refreshes the account header on
 * every start, and routes taps on menu entries to other screens. onStart asks AppContext whether a
 * user is logged in. If so, it shows User.nickName, loads the avatar, builds a Gaussian-blurred
 * backdrop and calls getWealth; if not, it shows the default head and hides the contribution and
 * resource rows. getWealth fetches the counts on a worker thread and passes them to a main-thread
 * Handler as a Message with code 1, 0, -2 or -1. Collect, publish, fan group, task and head taps
 * first pass through AppContext.login.
 */
package com.ralvinia.funs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.app.AppContext;
import com.ralvinia.funs.common.image.ImageUtils;
import com.ralvinia.funs.common.image.blurimg.GaussianBlurFilter;
import com.ralvinia.funs.common.image.blurimg.processImageTask;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.db.User;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.ui.ContributionActivity;
import com.ralvinia.funs.ui.MyCollectActivity;
import com.ralvinia.funs.ui.MyGroupListActivity;
import com.ralvinia.funs.ui.MyPublishActivity;
import com.ralvinia.funs.ui.MyTaskActivity;
import com.ralvinia.funs.ui.RechargeActivity;
import com.ralvinia.funs.ui.SettingActivity;
import com.ralvinia.funs.ui.UserActivity;
import com.ralvinia.funs.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuLeftFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Cached root view; initView runs only while this is null, so later onCreateView calls return
	 * the same inflated tree.
	 */
	private View resideMenu;
	/**
	 * Captured in onCreateView and used by several onClick cases to read the application context
	 * and start screens.
	 */
	private Activity activity;
	
	private RelativeLayout input;
	private LinearLayout headview;
	private ImageView setting;
	
	private LinearLayout layoutleftmenu,layoutrightmenu,layoutmenu;
	private ScrollView svleftmenu,svrightmenu;
	
	private LinearLayout message;
	private TextView myGroupCount;
	
	private LinearLayout shopLayout;
	private TextView newShopCount;
	
	private LinearLayout collectLayout;
	private TextView myCollectCount;
	private ImageView imageView16;
	
	private LinearLayout publishLayout;
	
	private Button btn;
	
	private LinearLayout funLayout;
	private TextView myFansCount;
	
	private LinearLayout goldLayout;
	private TextView  goldCount;
	
	private LinearLayout taskLayout;

	private LinearLayout diamondLayout;
	private TextView  diamondCount;
	
	private TextView newVer;
	private TextView versions;
	private TextView versionsText;
	
	private LinearLayout resLayout;
	private TextView contribution;
	
    private CircleImageView civ_head;
    private ImageView headImage;//头像
    
    private ImageView bg;
    private processImageTask mProcessImageTask;
    
    private TextView data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		this.activity=getActivity();
		// When the fragment's view is recreated, the earlier view and its bound fields are reused
		// rather than inflated again.
		if (resideMenu == null)
		{
			initView(inflater, container);
		}
		return resideMenu;
	}

	private void initView(LayoutInflater inflater, ViewGroup container)
	{
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        resideMenu=inflater.inflate(R.layout.left_menu, container,false);
        
        myGroupCount =  (TextView) resideMenu.findViewById(R.id.myGroupCount);
        
        shopLayout = (LinearLayout) resideMenu.findViewById(R.id.shopLayout);
        shopLayout.setOnClickListener(this);
        newShopCount =  (TextView) resideMenu.findViewById(R.id.newShopCount);
        
        collectLayout = (LinearLayout) resideMenu.findViewById(R.id.collectLayout);
        collectLayout.setOnClickListener(this);
        myCollectCount = (TextView) resideMenu.findViewById(R.id.myCollectCount);
        imageView16 = (ImageView) resideMenu.findViewById(R.id.imageView16);
        
        publishLayout = (LinearLayout) resideMenu.findViewById(R.id.publishLayout);
        publishLayout.setOnClickListener(this);
        
        btn = (Button) resideMenu.findViewById(R.id.left_m_btn);
        btn.setOnClickListener(this);
        
        funLayout = (LinearLayout) resideMenu.findViewById(R.id.funLayout);
        funLayout.setOnClickListener(this);
        myFansCount = (TextView) resideMenu.findViewById(R.id.myFansCount);
        
        goldLayout = (LinearLayout) resideMenu.findViewById(R.id.goldLayout);
        goldLayout.setOnClickListener(this);
        goldCount = (TextView) resideMenu.findViewById(R.id.goldCount);
        
        taskLayout = (LinearLayout) resideMenu.findViewById(R.id.taskLayout);
        taskLayout.setOnClickListener(this);
        
        diamondLayout = (LinearLayout) resideMenu.findViewById(R.id.diamondLayout);
        diamondLayout.setOnClickListener(this);
        diamondCount = (TextView) resideMenu.findViewById(R.id.diamondCount);
        
        newVer = (TextView) resideMenu.findViewById(R.id.newVer);
        
        setting = (ImageView) resideMenu.findViewById(R.id.setting);
        setting.setOnClickListener(this);
        
        
        versions = (TextView) resideMenu.findViewById(R.id.versions);
        versionsText = (TextView) resideMenu.findViewById(R.id.versionsText);
        
        contribution = (TextView) resideMenu.findViewById(R.id.contribution);
        contribution.setOnClickListener(this);
        
        data = (TextView) resideMenu.findViewById(R.id.data);
        headImage = (ImageView)resideMenu.findViewById(R.id.headImage);
        headImage.setOnClickListener(this);
        bg = (ImageView) resideMenu.findViewById(R.id.bg);
        
        message = (LinearLayout) resideMenu.findViewById(R.id.message_l);
        message.setOnClickListener(this);
        
        // resLayout and contribution are shown or hidden by onStart depending on login state.
        resLayout = (LinearLayout) resideMenu.findViewById(R.id.resLayout);
        
        
	}
	
	/**
	 * Runs on each start, so the header picks up the current login state and User fields whenever
	 * the menu becomes visible again.
	 */
	public void onStart() 
	{
		super.onStart();
		AppContext ac = (AppContext)getActivity().getApplicationContext();
		if(ac.isLogin()){
			getWealth();

			// 头像及其高斯模糊背景
			if(!StringUtils.isEmpty(User.icon)){
				ImageLoader.getInstance().displayImage(ImageUtils.getImageThumbnailUrl(User.icon, 1), headImage, ImageUtils.getDisplayImageOptions());
				mProcessImageTask = new processImageTask(getActivity(), User.icon, new GaussianBlurFilter());
				mProcessImageTask.setCallBack(new processImageTask.CallBack() {
					public void complete(Bitmap bitmap) {
						// ImageView.setAlpha(int) takes 0 to 255, so 240 leaves the blurred
						// backdrop about 94% opaque.
						bg.setImageBitmap(bitmap);
						bg.setAlpha(240);
					}
				});
				// Runs asynchronously; each start builds a new task and replaces the reference
				// held in mProcessImageTask.
				mProcessImageTask.execute();
			}else{
				headImage.setImageResource(R.drawable.head);//默认头像
				mProcessImageTask = new processImageTask(getActivity(), R.drawable.head, new GaussianBlurFilter());
				mProcessImageTask.setCallBack(new processImageTask.CallBack() {
					public void complete(Bitmap bitmap) {
						bg.setImageBitmap(bitmap);
						bg.setAlpha(240);
					}
				});
				mProcessImageTask.execute();
			}
			
			data.setText(User.nickName);
			resLayout.setVisibility(View.VISIBLE);
			contribution.setVisibility(View.VISIBLE);
			
		}else{
			// In the logged-out branch bg is not touched, so it keeps whatever blurred image an
			// earlier start set.
			headImage.setImageResource(R.drawable.head);//默认头像
			data.setText("未登录");
			resLayout.setVisibility(View.GONE);
			contribution.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) 
	{
		switch (view.getId())
		{
			case R.id.collectLayout://收藏
			{
				// The target screen starts only when ac.login returns true for this activity.
				AppContext ac = (AppContext)activity.getApplicationContext();
 			   	if(ac.login(activity)){
 			   		Intent it = new Intent();
 			   		it.setClass(activity, MyCollectActivity.class);
 			   		activity.startActivity(it);
 			   	}
				break;
			}
			case R.id.publishLayout://我的发布
			{
				AppContext ac = (AppContext)activity.getApplicationContext();
 			   	if(ac.login(activity)){
 			   		Intent it = new Intent();
 			   		it.setClass(activity, MyPublishActivity.class);
 			   		activity.startActivity(it);
 			   	}
				break;
			}
			case R.id.funLayout://我的粉丝团
			{
				AppContext ac = (AppContext)activity.getApplicationContext();
 			   	if(ac.login(activity)){
 			   		Intent it = new Intent();
 			   		it.setClass(activity, MyGroupListActivity.class);
 			   		startActivity(it);
 			   	}
				break;
				
			}
			case R.id.taskLayout://任务页面
			{
				AppContext ac = (AppContext)getActivity().getApplicationContext();
 			   	if(ac.login(getActivity())){
 			   		Intent intent = new Intent(getActivity(),MyTaskActivity.class);
 			   		startActivity(intent);
 			   	}
 			   	break;
			}
			case R.id.left_m_btn://充值按钮
			{
				Intent intent = new Intent(getActivity(),RechargeActivity.class);
 				startActivity(intent);
 				break;
			}
			// The diamond and gold rows fall through to the same recharge screen that left_m_btn
			// opens, and none of the three checks login.
			case R.id.diamondLayout://钻石
			case R.id.goldLayout://充钱
			{
				Intent it = new Intent();
	 			it.setClass(activity, RechargeActivity.class);
	 			activity.startActivity(it);
	 			
				break;
			}
			case R.id.setting://设置
			{
				Intent it = new Intent();
 			   	it.setClass(activity, SettingActivity.class);
				activity.startActivity(it);
				
 			   	break;
			}
			case R.id.headImage://头像
			{
				AppContext ac = (AppContext)getActivity().getApplicationContext();
 			   	if(ac.login(getActivity())){
 				    Intent it = new Intent();
  			   		it.setClass(activity, UserActivity.class);
  			   		activity.startActivity(it);
 			   	}
				break;
			}
			case R.id.contribution://我的贡献
			{
				startActivity(new Intent(getActivity(), ContributionActivity.class));
				break;
			}
			case R.id.message_l://消息
			{
				// Shows a toast instead of opening a screen.
				UIHelper.ToastMessage(getActivity(), "此功能正在开发中");
				break;
			}
		}
	}

	
	// 获取贡献值、金币和钻石数量
	public void getWealth(){
		// Created on the calling thread, which is the main thread when called from onStart, so
		// handleMessage can update views; the worker thread below only sends it messages.
		Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// Codes: 1 means the counts were parsed, 0 means the server rejected the request
				// with errorMsg, -2 means it rejected the request with netWorkCode present, and -1
				// means the JSON could not be read.
				if (msg.what == 1) {
					// The values are ints joined with "" to make text, so a gold value of 120
					// shows as "120".
					Map<String, Object> data = (Map<String, Object>)msg.obj;
					
					contribution.setText(data.get("contribution")+"");
					goldCount.setText(data.get("gold")+ "");
					diamondCount.setText(data.get("crystal")+ "");
				}else if(msg.what==0){
                    UIHelper.ToastMessage(getContext(),  (String)msg.obj);
                }else if(msg.what==-2) {
                    UIHelper.ToastMessage(getActivity(), (String)msg.obj);
                }else if(msg.what==-1){
                    UIHelper.ToastMessage(getActivity(), R.string.error_get_group);
                }
			}
			
		};
		new Thread(){
			@Override
			public void run() {
				// A new Message starts with what 0 and a null obj; if result is true but "data" is
				// absent, it is sent unchanged and the 0 branch runs with a null obj.
				Message msg = new Message();
				Map<String, Object> result = new HashMap<String, Object>();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					// The request body carries only the uid, taken from HiFunNet.signID.
					pustData.put("uid", HiFunNet.signID);
					String data = HttpUtil.pustRequest("https://user.backend.example/cav/user/wealth", pustData);
					JSONObject jsonParser = new JSONObject(data);
					if (jsonParser.getBoolean("result")) {	
						if(jsonParser.has("data")){
							// Expects data.role.contribution and data.wealth with crystal and
							// gold; any missing key throws a JSONException and yields code -1.
							result.put("contribution", jsonParser.getJSONObject("data").getJSONObject("role").getInt("contribution"));
							
							JSONObject wealth = jsonParser.getJSONObject("data").getJSONObject("wealth");
							result.put("crystal", wealth.getInt("crystal"));//钻石
							result.put("gold", wealth.getInt("gold"));
							
							msg.what = 1;
							msg.obj = result;
						}
					} else {
						// The return sends the -2 message early and skips the final send, so only
						// one message goes out per request.
						if(jsonParser.has("netWorkCode")){
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}
						System.out.println("------getHead--Error ---------" + jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					// obj stays null here; the -1 branch shows a string resource instead.
					msg.what = -1;
				}
				// The single send point for codes 1, 0 and -1.
				handler.sendMessage(msg);
			}
		}.start();
	}
}
