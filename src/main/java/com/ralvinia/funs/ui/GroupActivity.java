/*
 * Shows one fan group's page: a header with counts and join or sign-in controls, a list of pinned
 * topics, and three tabbed GroupFragment pages inside a scrollable, pull-to-refresh layout.
 * onCreate reads group_id and from, wires the toolbar and menus, then starts two background
 * requests, one for the header and one for pinned topics, before it builds the pager. Every
 * request here (header, pinned list, join, sign-in, quit) runs HttpUtil.pustRequest on a new
 * Thread and hands one Message back to a Handler, whose what code (1 success, 0 server error, -2
 * network error, -1 JSON failure) picks the UI update. The header response fills the shared string
 * flags status, showManager, canSign, createEvent and createInvitation, which the overflow menu,
 * onClick and refreshCreateBtn read later, so their defaults apply until it arrives.
 * topicGroupType tracks the selected tab and decides which create control shows and which fragment
 * gets refreshed.
 */
package com.ralvinia.funs.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.TopInvitationAdapter;
import com.ralvinia.funs.anim.PureComposerAnimations;
import com.ralvinia.funs.app.AppContext;
import com.ralvinia.funs.app.AppManager;
import com.ralvinia.funs.common.image.ImageUtils;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.fragment.GroupFragment;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.view.mmenu.FlipShareView;
import com.ralvinia.funs.view.mmenu.ShareItem;
import com.ralvinia.funs.view.refreshLoadMoreLayout.RefreshLoadMoreScrollView;
import com.ralvinia.funs.view.scrollableLayout.ScrollableLayout;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends IdeaCodeActivity, which supplies mContext, the action-bar accessors,
 * showLoading/hideLoading and the doubleMark/doubleHandler pair used below; the activity is also
 * the click listener for the join and sign-in slots and the create buttons.
 */
public class GroupActivity extends IdeaCodeActivity implements View.OnClickListener {
	/**
	 * Group id from the group_id extra; sent with every request and passed to each screen this
	 * page opens.
	 */
	public String groupID;
	/**
	 * Membership flag, where "1" means joined. Starts at "0", is replaced by join_status from the
	 * header, becomes "1" after a successful join and "0" after quitting. It gates posting, the
	 * quit menu entry and which of addLayout or signInLayout shows.
	 */
	private String status = "0";
	/**
	 * Manager flag from manager_status; any value other than "0" adds the manage entry to the
	 * overflow menu. Reset to "0" on quitting.
	 */
	private String showManager = "0";
	/**
	 * Sign-in flag from can_sign; only "1" lets a tap on signInLayout send a sign-in, and it drops
	 * to "0" once one succeeds.
	 */
	private String canSign = "1";
	/**
	 * From can_vote_info, which the header parser sets to "0" when the key is absent; "0" hides
	 * createInvitationLayout on the first tab.
	 */
	private String createInvitation = "1";
	/**
	 * From event_status; "0" hides the create-activity button on the third tab.
	 */
	private String createEvent = "1";
	private RelativeLayout buttons_show_hide_button_layout, buttons_wrapper_layout;
	private LinearLayout addLayout, signInLayout;
	private ImageView iv_createTopic, iv_createActivity, buttons_show_hide_button;
	/**
	 * True while the floating create menu is expanded; every open or close path flips it after
	 * starting its animations.
	 */
	private boolean isShowing;

	/**
	 * Group name and logo from the header response; null until it arrives, and both are handed to
	 * the manager screen.
	 */
	private String name,icon;
	/**
	 * Star id from the header response; sent with the quit request.
	 */
	private String starID;
	private TopInvitationAdapter topInvitationAdapter = null;
	/**
	 * Rows for the pinned list. Each successful pinned-topic response replaces this reference, and
	 * the adapter then receives the new list through refreshData.
	 */
	private ArrayList<Map<String, Object>> topInvitationData;
	private ListView topInvitationListView;
	private RelativeLayout createInvitationLayout;

	/**
	 * Exactly three fragments, indexed like the tabs, so topicGroupType and pager positions index
	 * this list directly.
	 */
	private ArrayList<GroupFragment> mFragmentList;
	private FlipShareView share;
	/**
	 * Selected tab index, 0 to 2; assigned only by the pager's page-change listener.
	 */
	private int topicGroupType = 0;
	private ScrollableLayout mScrollLayout = null;
	public PtrClassicFrameLayout mPtrFrame;
    private RefreshLoadMoreScrollView pullableScrollView;
    /**
     * Caller name from the from extra; only "HomeActivity" makes back navigation relaunch that
     * screen.
     */
    private String from = "";
    
    /**
     * The header and pinned-topic requests start partway through; their handlers post to the UI
     * thread's queue, so they run only after onCreate returns, by which point every view they
     * touch has been looked up.
     */
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.activity_group);
        setCustomActionBar(false, false, false, true);
        
        // Expects the launching intent to carry group_id and, optionally, from.
        Bundle bundle = getIntent().getExtras(); 
    	groupID = bundle.getString("group_id");
    	from = bundle.getString("from");
    	
		// The overflow menu is rebuilt on every tap so it reflects the current login state and
		// flags. Item indices follow the addItem order, so each listener's switch must match the
		// builder just above it.
		getIvMenu().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final AppContext appContext = (AppContext) mContext.getApplicationContext(); //獲取AppContext對象
				// Logged-in users get one of four layouts chosen by showManager and status; guests
				// fall through to the final else with search and members only.
				if(appContext.isLogin()){ //驗證是否登錄
					// Joined, not a manager: search, members and quit, with quit at index 2.
					if(showManager.equals("0") && status.equals("1")){
						share = new FlipShareView.Builder(GroupActivity.this, getIvMenu()) 
			            .addItem(new ShareItem("搜索", -1, 0xFFFF427A))  
			            .addItem(new ShareItem("成员", -1, 0xFFFF427A))
			            .addItem(new ShareItem("退群", -1, 0xFFFF427A))
			            .setSeparateLineColor(0x30000000)  
			            .setBackgroundColor(0x7C000000)  
			            .setItemDuration(100)  
			            .create(); 
						share.setOnFlipClickListener(new FlipShareView.OnFlipClickListener() {
							@Override
							public void onItemClick(int index) {
								switch(index){
								// Index 0 opens group search with group_id; index 1 opens the
								// member list the same way.
								case 0:
									Intent it = new Intent();
									Bundle bundle = new Bundle();            
									bundle.putString("group_id", groupID);
									it.putExtras(bundle);
									it.setClass(mContext, GroupSearActivity.class); 
									mContext.startActivity(it);
									break;
								case 1:
									Intent usersIntent = new Intent();
									Bundle usersBundle = new Bundle();            
									usersBundle.putString("group_id", groupID);
									usersIntent.putExtras(usersBundle);
									usersIntent.setClass(mContext, GroupUsersActivity.class); 
									mContext.startActivity(usersIntent);
									break;
								// Quitting re-checks login through appContext.login and sends the
								// request only when it returns true; exit also sends starID from
								// the header.
								case 2:
									final AppContext appContext = (AppContext) mContext.getApplicationContext(); //獲取AppContext對象
									if(appContext.login((Activity) mContext)){ //驗證是否登錄
									exit(groupID, starID);
									}
								}
							}
	
							@Override
							public void dismiss() {
							}
						});

					}else if(showManager.equals("0") && !status.equals("1")){
						// Not joined and not a manager: search and members only, so there is no
						// quit entry.
						share = new FlipShareView.Builder(GroupActivity.this, getIvMenu()) 
			            .addItem(new ShareItem("搜索", -1, 0xFFFF427A))  
			            .addItem(new ShareItem("成员", -1, 0xFFFF427A))
			            .setSeparateLineColor(0x30000000)  
			            .setBackgroundColor(0x7C000000)  
			            .setItemDuration(100)  
			            .create(); 
						share.setOnFlipClickListener(new FlipShareView.OnFlipClickListener() {
							@Override
							public void onItemClick(int index) {
								switch(index){
								case 0:
									Intent it = new Intent();
									Bundle bundle = new Bundle();            
									bundle.putString("group_id", groupID);
									it.putExtras(bundle);
									it.setClass(mContext, GroupSearActivity.class); 
									mContext.startActivity(it);
									break;
								case 1:
									Intent usersIntent = new Intent();
									Bundle usersBundle = new Bundle();            
									usersBundle.putString("group_id", groupID);
									usersIntent.putExtras(usersBundle);
									usersIntent.setClass(mContext, GroupUsersActivity.class); 
									mContext.startActivity(usersIntent);
									break;
								}
							}
	
							@Override
							public void dismiss() {
							}
						});
					}else if(!showManager.equals("0") && status.equals("1")){
						// Joined manager: manage sits at index 2 and quit moves to index 3.
						share = new FlipShareView.Builder(GroupActivity.this, getIvMenu()) 
			            .addItem(new ShareItem("搜索", -1, 0xFFFF427A))  
			            .addItem(new ShareItem("成员", -1, 0xFFFF427A))  
			            .addItem(new ShareItem("管理", -1, 0xFFFF427A))  
			            .addItem(new ShareItem("退群", -1, 0xFFFF427A))
			            .setSeparateLineColor(0x30000000)  
			            .setBackgroundColor(0x7C000000)  
			            .setItemDuration(100)  
			            .create(); 
						share.setOnFlipClickListener(new FlipShareView.OnFlipClickListener() {
							@Override
							public void onItemClick(int index) {
								switch(index){
								case 0:
									Intent it = new Intent();
									Bundle bundle = new Bundle();            
									bundle.putString("group_id", groupID);
									it.putExtras(bundle);
									it.setClass(mContext, GroupSearActivity.class); 
									mContext.startActivity(it);
									break;
								case 1:
									Intent usersIntent = new Intent();
									Bundle usersBundle = new Bundle();            
									usersBundle.putString("group_id", groupID);
									usersIntent.putExtras(usersBundle);
									usersIntent.setClass(mContext, GroupUsersActivity.class); 
									mContext.startActivity(usersIntent);
									break;
								// Manage passes the id under the key groupID rather than group_id,
								// together with name and icon from the header response.
								case 2:
									final AppContext appContext = (AppContext) mContext.getApplicationContext(); //獲取AppContext對象
									if(appContext.login((Activity) mContext)){ //驗證是否登錄
									Intent managerIntent = new Intent();
									Bundle managerBundle = new Bundle();            
									managerBundle.putString("groupID", groupID);
									managerBundle.putString("name", name);
									managerBundle.putString("icon", icon);
									managerIntent.putExtras(managerBundle);
									managerIntent.setClass(mContext, GroupManagerActivity.class); 
									mContext.startActivity(managerIntent);
									}
									break;
								// Same login-checked quit as the non-manager layout, shifted to
								// index 3 by the extra manage entry.
								case 3:
									final AppContext appContext1 = (AppContext) mContext.getApplicationContext(); //獲取AppContext對象
									if(appContext1.login((Activity) mContext)){ //驗證是否登錄
									exit(groupID, starID);
									}
								}
							}
	
							@Override
							public void dismiss() {
							}
						});
					}else if(!showManager.equals("0") && !status.equals("1")){
						// Manager who has not joined: manage is offered without quit.
						share = new FlipShareView.Builder(GroupActivity.this, getIvMenu()) 
			            .addItem(new ShareItem("搜索", -1, 0xFFFF427A))  
			            .addItem(new ShareItem("成员", -1, 0xFFFF427A))  
			            .addItem(new ShareItem("管理", -1, 0xFFFF427A))  
			            .setSeparateLineColor(0x30000000)  
			            .setBackgroundColor(0x7C000000)  
			            .setItemDuration(100)  
			            .create(); 
						share.setOnFlipClickListener(new FlipShareView.OnFlipClickListener() {
							@Override
							public void onItemClick(int index) {
								switch(index){
								case 0:
									Intent it = new Intent();
									Bundle bundle = new Bundle();            
									bundle.putString("group_id", groupID);
									it.putExtras(bundle);
									it.setClass(mContext, GroupSearActivity.class); 
									mContext.startActivity(it);
									break;
								case 1:
									Intent usersIntent = new Intent();
									Bundle usersBundle = new Bundle();            
									usersBundle.putString("group_id", groupID);
									usersIntent.putExtras(usersBundle);
									usersIntent.setClass(mContext, GroupUsersActivity.class); 
									mContext.startActivity(usersIntent);
									break;
								case 2:
									final AppContext appContext = (AppContext) mContext.getApplicationContext(); //獲取AppContext對象
									if(appContext.login((Activity) mContext)){ //驗證是否登錄
									Intent managerIntent = new Intent();
									Bundle managerBundle = new Bundle();            
									managerBundle.putString("groupID", groupID);
									managerBundle.putString("name", name);
									managerBundle.putString("icon", icon);
									managerIntent.putExtras(managerBundle);
									managerIntent.setClass(mContext, GroupManagerActivity.class); 
									mContext.startActivity(managerIntent);
									}
								}
							}
	
							@Override
							public void dismiss() {
							}
						});
					}
				}else{
					// Guest layout: joining, quitting and managing need a logged-in user, so only
					// search and members are offered.
					share = new FlipShareView.Builder(GroupActivity.this, getIvMenu()) 
		            .addItem(new ShareItem("搜索", -1, 0xFFFF427A))  
		            .addItem(new ShareItem("成员", -1, 0xFFFF427A))  
		            .setSeparateLineColor(0x30000000)  
		            .setBackgroundColor(0x7C000000)  
		            .setItemDuration(100)  
		            .create(); 
					share.setOnFlipClickListener(new FlipShareView.OnFlipClickListener() {
						@Override
						public void onItemClick(int index) {
							switch(index){
							case 0:
								Intent it = new Intent();
								Bundle bundle = new Bundle();            
								bundle.putString("group_id", groupID);
								it.putExtras(bundle);
								it.setClass(mContext, GroupSearActivity.class); 
								mContext.startActivity(it);
								break;
							case 1:
								Intent usersIntent = new Intent();
								Bundle usersBundle = new Bundle();            
								usersBundle.putString("group_id", groupID);
								usersIntent.putExtras(usersBundle);
								usersIntent.setClass(mContext, GroupUsersActivity.class); 
								mContext.startActivity(usersIntent);
								break;
							}
						}

						@Override
						public void dismiss() {
						}
					});
				}
			}
        });
  
        // ActionBar背景設置
        final ColorDrawable drawable = new ColorDrawable(getResources().getColor(R.color.windowBackground));
        // Starting alpha is 120; the scroll listener below raises it toward 255 as the content
        // scrolls.
        drawable.setAlpha(120);//设置透明度(0-255)
        getActionbar().setBackgroundDrawable(drawable);
        getActionbar().getHeight();

		// Back arrow: when opened from HomeActivity, relaunches that screen by explicit class name
		// if the package manager can resolve it, then always finishes; an empty or other from
		// value just finishes.
		getIvBack().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			//跳转首页
				boolean isIntentSafe = false;
				if(!StringUtils.isEmpty(from)){
					if(from.equals("HomeActivity")){
					Intent intent = new Intent(); 
					// Target class name is the ui package name followed by the from value.
					intent.setClassName("com.ralvinia.funs",  "com.ralvinia.funs.ui."+ from); 
					PackageManager packageManager = getPackageManager(); 
					// queryIntentActivities returns an empty list when nothing matches, so
					// startActivity is skipped rather than failing on an unresolvable intent.
					List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0); 
					isIntentSafe = activities.size() > 0;
					if(isIntentSafe)
					{
						startActivity(intent);
					}	
				}
				}
				finish();
			}
        });
        
        // Join and sign-in share one slot; the header, join and quit handlers show exactly one of
        // the two depending on the outcome.
        addLayout = (LinearLayout) findViewById(R.id.addLayout);
        signInLayout = (LinearLayout) findViewById(R.id.signInLayout);
        addLayout.setOnClickListener(this);
        signInLayout.setOnClickListener(this);
        
        createInvitationLayout = (RelativeLayout) findViewById(R.id.createInvitationLayout);
        iv_createTopic = (ImageView) findViewById(R.id.create_topic);
        iv_createTopic.setOnClickListener(this);
        iv_createActivity = (ImageView) findViewById(R.id.create_activity);
        iv_createActivity.setOnClickListener(this);
        
        // Both requests start before the create menu and pager exist; their results are handled
        // only after onCreate finishes.
        getGroupHead(groupID);
        getTopTopicList(groupID);
        
        initCreateTopicMenu();

        // 下拉刷新view
	    mScrollLayout = (ScrollableLayout) findViewById(R.id.refreshScrollView);

		// Tabs 0, 1 and 2 each get their own GroupFragment, created with its index.
		mFragmentList = new ArrayList<GroupFragment>();
		mFragmentList.add(GroupFragment.newInstance(0));
		mFragmentList.add(GroupFragment.newInstance(1));
		mFragmentList.add(GroupFragment.newInstance(2));
		
		// 初始化ViewPager
		initFragmentPager(mScrollLayout, mFragmentList);

		// 下拉刷新支持
		setupPullToRefresh();
		
		 // 滑动监听设置
        mScrollLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
            	// Maps scroll position to action-bar alpha, 120 at the top and 255 at maxY. For
            	// example currentY 50 of maxY 100 gives (int)67.5 = 67, plus 120 = 187.
            	drawable.setAlpha((int) (135.0 * currentY / maxY) + 120);
            }
        });
        
        // Applies the default flags to tab 0, so the invitation layout shows until the header says
        // otherwise.
        refreshCreateBtn();
    }
	
    
    /**
     * Builds the pager over the three fragments and links it to the tab strip. Two listeners split
     * the work on a page change: the pager's sets topicGroupType and refreshes the create
     * controls, while the indicator's points the ScrollableLayout at the selected fragment so
     * scrolling follows that page's content.
     */
    private void initFragmentPager(ScrollableLayout scrollLayout, final ArrayList<GroupFragment> mFragmentList) {
		FragmentPagerAdapter adapter = new GroupFragmentAdapter(getSupportFragmentManager(), mFragmentList);
		
		final ViewPager pager = (ViewPager) findViewById(R.id.pager_invitation_list);
		
		if (adapter != null && pager != null) {
			pager.setAdapter(adapter);
		}
		
		SmartTabLayout indicator = (SmartTabLayout) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
    	    
            @Override  
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
  
            }  
  
            @Override  
            public void onPageSelected(int position) {
            	topicGroupType = position;
	            refreshCreateBtn();
            }  
  
            @Override  
            public void onPageScrollStateChanged(int state) {  

            }  
        });
		
		// for init first
        scrollLayout.getHelper().setCurrentScrollableContainer(mFragmentList.get(0));
        // The line above points the scroll helper at fragment 0 for the initial page; this
        // listener moves it to the selected fragment on each later selection.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e("onPageSelected", "page:"+position);
                mScrollLayout.getHelper().setCurrentScrollableContainer(mFragmentList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
		pager.setCurrentItem(0);
	}
	
    /**
     * Pull-to-refresh wraps the whole page. A pull may start only when the ScrollableLayout
     * reports canPtr, and a refresh reloads the header, the pinned list and the current tab
     * through onRefresh.
     */
    private void setupPullToRefresh() {
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_web_view_frame);
	    mPtrFrame.setLastUpdateTimeRelateObject(this);
	    mPtrFrame.setPtrHandler(new PtrHandler() {
	        @Override
	        public void onRefreshBegin(final PtrFrameLayout frame) {
	        	onRefresh();
	        }
	        
	        @Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
	        	return mScrollLayout.canPtr();
			}
	    });
	    // Pull tuning: resistance 1.7, a refresh threshold of 1.2 header heights, and close
	    // durations of 200 ms and 1000 ms.
	    mPtrFrame.setResistance(1.7f);
	    mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
	    mPtrFrame.setDurationToClose(200);
	    mPtrFrame.setDurationToCloseHeader(1000);
	    // With pull-to-refresh off, the refresh fires when the user releases past the threshold
	    // rather than mid-pull, and the header stays visible while it runs.
	    mPtrFrame.setPullToRefresh(false);
	    mPtrFrame.setKeepHeaderWhenRefresh(true);
	}
    
    /*
	 * 收起创建菜单
	 */
	@Override
	public void init() {
		// Collapses the create menu almost instantly, with 10 ms animations, when it is open;
		// nothing happens when it is closed. It repeats the backdrop touch handler's close steps
		// with a shorter duration.
		if (isShowing) {
			PureComposerAnimations.startAnimationsOut(buttons_wrapper_layout, 10);
			buttons_show_hide_button.startAnimation(PureComposerAnimations.getRotateAnimation(-135, 0, 10));

			buttons_wrapper_layout.setBackgroundResource(R.color.zero);
			// Here the flip always ends with isShowing false, because this branch runs only when
			// it was true.
			isShowing = isShowing ? false : true;
		}
	}
	
	/**
	 * No-op override; reloading on this screen goes through onRefresh.
	 */
	@Override
	public void refresh(Object... param) {
	}

	/*
	 * 根据当前标签刷新创建按钮
	 */
	private void refreshCreateBtn(){
		// Shows only the control that fits the tab: tab 0 shows the invitation layout unless
		// createInvitation is "0", tab 1 the topic button, and tab 2 the activity button unless
		// createEvent is "0". Runs on each tab change and after the header sets the flags.
		switch(topicGroupType){
		case 0:
			 if(createInvitation.equals("0")){
				 createInvitationLayout.setVisibility(View.GONE);
			 }else{
				 createInvitationLayout.setVisibility(View.VISIBLE);
			 } 
			iv_createActivity.setVisibility(View.GONE);
			iv_createTopic.setVisibility(View.GONE);
			break;
		case 1:
			createInvitationLayout.setVisibility(View.GONE);
			iv_createActivity.setVisibility(View.GONE);
			iv_createTopic.setVisibility(View.VISIBLE);
			break;
		case 2:
			createInvitationLayout.setVisibility(View.GONE);
			iv_createTopic.setVisibility(View.GONE);
			if(createEvent.equals("0")){
			iv_createActivity.setVisibility(View.GONE);
			}else{
				iv_createActivity.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	
	/*
	 * 初始化一下创建主题菜单
	 */
	private void initCreateTopicMenu() {
		PureComposerAnimations.initOffset(mContext);

		buttons_wrapper_layout = (RelativeLayout) findViewById(R.id.buttons_wrapper_layout);
		// While the menu is open, a touch down on the backdrop closes it and consumes the event.
		// When the menu is closed the listener returns false, so the view's own handling and the
		// views beneath can take the touch.
		buttons_wrapper_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				boolean isDispatched = true;
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						if (isShowing) {
							PureComposerAnimations.startAnimationsOut(buttons_wrapper_layout, 300);
							buttons_show_hide_button.startAnimation(PureComposerAnimations.getRotateAnimation(-135, 0, 300));

							buttons_wrapper_layout.setBackgroundResource(R.color.zero);
							isShowing = isShowing ? false : true;
						} else {
							isDispatched = false;
						}
						break;
					}
				}
				return isDispatched;
			}
		});

		buttons_show_hide_button_layout = (RelativeLayout) findViewById(R.id.buttons_show_hide_button_layout);
		buttons_show_hide_button = (ImageView) findViewById(R.id.buttons_show_hide_button);
		// Toggle button: opening rotates it from 0 to -135 degrees and sets the dimmed backdrop
		// color; closing reverses the rotation and sets the zero color.
		buttons_show_hide_button_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isShowing) {
					PureComposerAnimations.startAnimationsIn(buttons_wrapper_layout, 300);
					buttons_show_hide_button.startAnimation(PureComposerAnimations.getRotateAnimation(0, -135, 300));

					buttons_wrapper_layout.setBackgroundResource(R.color.groupCreateBG);
				} else {
					PureComposerAnimations.startAnimationsOut(buttons_wrapper_layout, 300);
					buttons_show_hide_button.startAnimation(PureComposerAnimations.getRotateAnimation(-135, 0, 300));

					buttons_wrapper_layout.setBackgroundResource(R.color.zero);
				}
				isShowing = isShowing ? false : true;
			}
		});

		// Every child of the wrapper routes clicks to onClick, which dispatches on view id; a
		// child whose id onClick does not list does nothing.
		for (int i = 0; i < buttons_wrapper_layout.getChildCount(); i++) {
			buttons_wrapper_layout.getChildAt(i).setOnClickListener(this);
		}
	}
	
		/*
		 * 初始化精选投票列表
		 */
		private void initTopInvitationListView() {
			// The first call creates the adapter over topInvitationData and wires the click
			// handler; later calls only pass the current list to refreshData. The null check gives
			// the adapter a list even when no successful response has arrived.
			if(topInvitationData == null){
			topInvitationData = new ArrayList<Map<String, Object>>();
			}
			topInvitationListView = (ListView) findViewById(R.id.topInvitationList);
			topInvitationListView.setFocusable(false);
	        if (topInvitationAdapter == null) {
	        	topInvitationAdapter = new TopInvitationAdapter(this, topInvitationData);
	    		topInvitationListView.setAdapter(topInvitationAdapter);
	    		topInvitationListView.setVisibility(View.VISIBLE);
	    		topInvitationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override  
	   		        public void onItemClick(AdapterView<?> parent, View view,  int position,  
	   		                long id) {
						// Click guard: a click is handled only while the inherited doubleMark is
						// true. It is cleared here, and a message is posted to doubleHandler 500
						// ms later.
						if(doubleMark){
							@SuppressWarnings("unchecked")
							Map<String, Object> map=(Map<String, Object>) parent.getAdapter().getItem(position); //取得ListView对应行的数据
							if (null != map) {
							doubleMark = false;
							doubleHandler.sendEmptyMessageDelayed(0, 500L);
							
							Intent it = new Intent();
							Bundle bundle = new Bundle();    
							bundle.putString("group_id", groupID);
							bundle.putString("icon", map.get("icon").toString());
							bundle.putString("name", map.get("nickName").toString());
							bundle.putString("time", map.get("created_on").toString());
							bundle.putString("title", map.get("title").toString());
							bundle.putString("topic_id", map.get("info_topic_id").toString());
							// type was stored as an Integer by getInt in the parser, so it is cast
							// back and passed as an int; the other values go as strings.
							bundle.putInt("topicType", (Integer) map.get("type"));
							bundle.putString("created_by", map.get("created_by").toString());
							// state is "2" when vote_finished_flag parses above zero and "1"
							// otherwise: "1" gives "2", and the parser's default "0" gives "1".
							if(StringUtils.toInt(map.get("vote_finished_flag")) > 0){
								bundle.putString("state", "2");
							}else{
								bundle.putString("state", "1");
							}
							bundle.putString("level",map.get("level").toString());
							bundle.putString("levelName",map.get("levelName").toString());
							bundle.putString("totalMoney",map.get("totalMoney").toString());
							bundle.putString("totalUser",map.get("totalUser").toString());
							it.putExtras(bundle);
							it.setClass(mContext, TopicActivity.class); 
							// Opened for a result so onActivityResult can refresh the current tab
							// when the topic screen returns a create or delete result code.
							GroupActivity.this.startActivityForResult(it, AppManager.GROUP_TO_TOPIC);
										
					}
		        } 
	    			 }
				}); 
	        } else {
	        	topInvitationAdapter.refreshData(topInvitationData);
	        }
		}

	/*
	 * 菜单点击事件
	 */
	@Override
	public void onClick(View view) {
		// Handles the join and sign-in slots and the four create items. Joining re-checks login,
		// sign-in needs canSign "1", and each create item needs status "1", otherwise a toast asks
		// the user to join first.
		switch (view.getId()) { /* 判断当前button，并做相应的跳转 */
		case R.id.addLayout:
			final AppContext appContext = (AppContext) mContext.getApplicationContext(); //獲取AppContext對象
			if(appContext.login((Activity) mContext)){ //驗證是否登錄
			join(groupID);
			}
			break;
		case R.id.signInLayout:
			if(canSign.equals("1")){
				signinPost(groupID);
			}			
			break;
		// create_invitation and create_topic both open CreateTopicActivity and pass the tab index
		// as type, for example "0" from the first tab or "1" from the second.
		case R.id.create_invitation:
		    if(status.equals("1")){
		    	Intent it = new Intent();
		    	Bundle bundle = new Bundle();            
			    bundle.putString("group_id", groupID);
			    bundle.putString("type",topicGroupType+"");
			    bundle.putBoolean("create", true); 
			    it.putExtras(bundle);
			    it.setClass(mContext, CreateTopicActivity.class); 
			    GroupActivity.this.startActivityForResult(it, AppManager.GOTO_CREATE_TOPIC);
		    }else{
		    	UIHelper.ToastMessage(mContext, "亲，加入粉丝站后才能发帖哦");
		    }
			
			break;
		// The vote screen gets no type, only group_id and create.
		case R.id.create_vote:
			if(status.equals("1")){
		    	Intent it = new Intent();
		    	Bundle bundle = new Bundle();            
			    bundle.putString("group_id", groupID);
			    bundle.putBoolean("create", true); 
			    it.putExtras(bundle);
			    it.setClass(mContext, CreateVoteTopicActivity.class); 
			    GroupActivity.this.startActivityForResult(it, AppManager.GOTO_CREATE_TOPIC);
		    }else{
		    	UIHelper.ToastMessage(mContext, "亲，加入粉丝站后才能发帖哦");
		    }
			break;
		case R.id.create_topic:
			if(status.equals("1")){
		    	Intent it = new Intent();
		    	Bundle bundle = new Bundle();            
			    bundle.putString("group_id", groupID);
			    bundle.putString("type",topicGroupType+"");
			    bundle.putBoolean("create", true); 
			    it.putExtras(bundle);
			    it.setClass(mContext, CreateTopicActivity.class); 
			    GroupActivity.this.startActivityForResult(it, AppManager.GOTO_CREATE_TOPIC);
		    }else{
		    	UIHelper.ToastMessage(mContext, "亲，加入粉丝站后才能发帖哦");
		    }
			break;
		// Every create screen uses request code GOTO_CREATE_TOPIC; onActivityResult dispatches on
		// the result code, not on this request code.
		case R.id.create_activity:
			if(status.equals("1")){
		    	Intent it = new Intent();
		    	Bundle bundle = new Bundle();            
			    bundle.putString("group_id", groupID);
			    bundle.putString("type",topicGroupType+"");
			    bundle.putBoolean("create", true); 
			    it.putExtras(bundle);
			    it.setClass(mContext, CreateActivityActivity.class); 
			    GroupActivity.this.startActivityForResult(it, AppManager.GOTO_CREATE_TOPIC);
		    }else{
		    	UIHelper.ToastMessage(mContext, "亲，加入粉丝站后才能发帖哦");
		    }
			break;
		}
	}
	
			/*
			 * 粉丝站签到
			 */
				private void signinPost(final String groupId){
					// Posts groupId and the session token from HiFunNet.signID on a worker thread.
					// The handler below is created on the calling thread, receives one Message
					// back and hides the loading dialog first in every case.
					this.showLoading(); //顯示加載數據進度條對話框
			        final Handler handler = new Handler() { 
				        public void handleMessage(Message msg) { 
				        	hideLoading();
				        	if(msg.what == 1){
				        		UIHelper.ToastMessage(mContext, "签到成功");
				        		// The flag drops to "0", so the label switches to the signed-in
				        		// text and further taps on signInLayout send nothing.
				        		canSign = "0";
								TextView tv_signIn = (TextView)findViewById(R.id.signIn);
								if(canSign.equals("1")){
									tv_signIn.setText("签到");
								}else{
									tv_signIn.setText("已签到");
								}
				        	}else if(msg.what == 0){
				        		UIHelper.ToastMessage(mContext, (String)msg.obj);			        		
				        	}else if(msg.what == -2){ 
				        		UIHelper.ToastMessage(mContext, (String)msg.obj); //異常信息
				            }else if(msg.what == -1){ //数据解析失败
				            	UIHelper.ToastMessage(mContext, R.string.error_favourite);
					        } 
			        	}
			        }; 
			        // Network and parsing stay off the UI thread; only the handler touches views.
			        new Thread() { 
			        	public void run() { 
			        		Message msg = new Message();
			        		try {
			        			Map<String, Object> pustData = new HashMap<String, Object>();
			       				
			       				pustData.put("groupId", groupId);
			       				pustData.put("token", HiFunNet.signID);
			       				
			        		  	String data = HttpUtil.pustRequest("https://api.starclub.example/api/groups/groupSign", pustData);
			        		  	JSONObject jsonParser = new JSONObject(data);
			        		  	// Response shape: result is true on success; otherwise errorMsg
			        		  	// explains why, and the presence of netWorkCode marks a
			        		  	// network-level failure.
			        		  	if(jsonParser.getBoolean("result")){ //驗證是否异常
			        		  		msg.what = 1;
									} else { 
										if(jsonParser.has("netWorkCode")){
											msg.what = -2;
											msg.obj = jsonParser.getString("errorMsg");
											handler.sendMessage(msg);
											// Returns at once because the send at the end would
											// dispatch this same Message again, and an Android
											// Message can be sent only once while in use.
											return;
										}
										System.out.println("------signin--Error ---------"+jsonParser.getString("errorMsg"));
										msg.what = 0;
										msg.obj = jsonParser.getString("errorMsg");
									}
								} catch (JSONException ex) { 
									// A parse failure leaves obj null; the handler shows a fixed
									// string resource instead of a server message.
									msg.what = -1;
								}
			        		handler.sendMessage(msg);
		            	} 
		        	}.start(); 
		    	}
				
				@Override 
				public boolean onKeyDown(int keyCode, KeyEvent event) { 
					// The back key repeats the back-arrow logic and returns true to consume the
					// event; every other key goes to the superclass.
					switch (keyCode) {

					case KeyEvent.KEYCODE_BACK: //按下返回键
						boolean isIntentSafe = false;
						if(!StringUtils.isEmpty(from)){
							if(from.equals("HomeActivity")){
							Intent intent = new Intent(); 
							intent.setClassName("com.ralvinia.funs",  "com.ralvinia.funs.ui."+ from); 
							PackageManager packageManager = getPackageManager(); 
							List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0); 
							isIntentSafe = activities.size() > 0;
							if(isIntentSafe)
							{
								startActivity(intent);
							}	
						}
						}
						this.finish();
						break;
					default:
						return super.onKeyDown(keyCode, event);
					}
					return true;
				}
				/*
				 * 加入粉絲團
				 */
				private void join(final String groupID){
					// Same request pattern as sign-in, against the join endpoint. Success marks
					// the user joined, swaps the join slot for sign-in, invalidates the options
					// menu and adds one to the shown fan count, so "41" becomes "42". A server
					// error keeps the join slot visible.
					this.showLoading(); //顯示加載數據進度條對話框
			        final Handler handler = new Handler() { 
				        public void handleMessage(Message msg) { 
				        	hideLoading();
					        	if(msg.what == 1){
					        		status = "1";
					        		addLayout.setVisibility(View.GONE);
					        		signInLayout.setVisibility(View.VISIBLE);
					        		invalidateOptionsMenu();
					        		TextView tv_fansNum = (TextView)findViewById(R.id.fansNum);
					        		int joinNum = StringUtils.toInt(tv_fansNum.getText().toString()) + 1;  
					        		tv_fansNum.setText(joinNum+"");
					        	}else if(msg.what == 0){
					        		addLayout.setVisibility(View.VISIBLE);
					        		signInLayout.setVisibility(View.GONE);
					        		UIHelper.ToastMessage(mContext, (String)msg.obj);			        		
					        	}else if(msg.what == -2){ 
					        		UIHelper.ToastMessage(mContext, (String)msg.obj); //異常信息
					            }else if(msg.what == -1){ //数据解析失败
					            	UIHelper.ToastMessage(mContext, R.string.error_group_join);
						        } 
				        	}
			        	}; 
			        new Thread() { 
			        	public void run() { 
			        		Message msg = new Message();
			        		try {
			        			Map<String, Object> pustData = new HashMap<String, Object>();
			       				
			       				pustData.put("groupId", groupID);
			       				pustData.put("token", HiFunNet.signID);
			       				
			        		  	String data = HttpUtil.pustRequest("https://api.starclub.example/api/groups/join", pustData);
			        		  	JSONObject jsonParser = new JSONObject(data);
			        		  	if(jsonParser.getBoolean("result")){ //驗證是否异常
			        		  		msg.what = 1;
									} else { 
										if(jsonParser.has("netWorkCode")){
											msg.what = -2;
											msg.obj = jsonParser.getString("errorMsg");
											handler.sendMessage(msg);
											return;
										}
										System.out.println("------join--Error ---------"+jsonParser.getString("errorMsg"));
										msg.what = 0;
										msg.obj = jsonParser.getString("errorMsg");
									}
								} catch (JSONException ex) { 
									msg.what = -1;
								}
			        		handler.sendMessage(msg);
		            	} 
		        	}.start(); 
		    	}
				
				/*
				 * 退出粉絲團
				 */
				private void exit(final String groupID,final String starId){
					// The quit request is sent as a pre-built form string instead of a map; group
					// 12 and star 7 give groupId=12&starId=7&token= followed by the token. Success
					// resets status and showManager to "0", shows the join slot and subtracts one
					// from the fan count. A server error keeps the sign-in slot showing.
					this.showLoading(); //顯示加載數據進度條對話框
			        final Handler handler = new Handler() { 
				        public void handleMessage(Message msg) { 
				        	hideLoading();
					        	if(msg.what == 1){
					        		status = "0";
					        		showManager = "0";
					        		addLayout.setVisibility(View.VISIBLE);
					        		signInLayout.setVisibility(View.GONE);
					        		UIHelper.ToastMessage(mContext, "退出成功");
					        		TextView tv_fansNum = (TextView)findViewById(R.id.fansNum);
					        		int joinNum = StringUtils.toInt(tv_fansNum.getText().toString()) - 1;  
					        		tv_fansNum.setText(joinNum+"");
					        	}else if(msg.what == 0){
					        		addLayout.setVisibility(View.GONE);
					        		signInLayout.setVisibility(View.VISIBLE);
					        		UIHelper.ToastMessage(mContext, (String)msg.obj);			        		
					        	}else if(msg.what == -2){ 
					        		UIHelper.ToastMessage(mContext, (String)msg.obj); //異常信息
					            }else if(msg.what == -1){ //数据解析失败
					            	UIHelper.ToastMessage(mContext, R.string.error_group_exit);
						        } 
				        	}
			        	}; 
			        new Thread() { 
			        	public void run() { 
			        		Message msg = new Message();
			        		try {
			       				String pustData = "groupId=" + groupID + "&";
			       		        pustData += "starId=" + starId + "&";
			       		        pustData += "token=" + HiFunNet.signID;
			        		  	String data = HttpUtil.pustRequest("https://api.starclub.example/api/groups/quit", pustData);
			        		  	JSONObject jsonParser = new JSONObject(data);
			        		  	if(jsonParser.getBoolean("result")){ //驗證是否异常
			        		  		msg.what = 1;
									} else { 
										if(jsonParser.has("netWorkCode")){
											msg.what = -2;
											msg.obj = jsonParser.getString("errorMsg");
											handler.sendMessage(msg);
											return;
										}
										System.out.println("------exit--Error ---------"+jsonParser.getString("errorMsg"));
										msg.what = 0;
										msg.obj = jsonParser.getString("errorMsg");
									}
								} catch (JSONException ex) { 
									msg.what = -1;
								}
			        		handler.sendMessage(msg);
		            	} 
		        	}.start(); 
		    	}
				
				/*
				 * 獲取群頭信息
				 */
					private void getGroupHead(final String groupID){ 
						// Loads the header. The handler fills the views and every permission flag,
						// invalidates the options menu and reruns refreshCreateBtn so the create
						// controls match the new flags.
						this.showLoading(); //顯示加載數據進度條對話框
				        final Handler handler = new Handler() { 
					        public void handleMessage(Message msg) { 
					        	hideLoading();
					        	if(isFinishing()){ //用户已离开，图片不能再往这个页面加载
					        		return;
					        	}
						        	if(msg.what == 1){
						        		// Values arrive as strings in the map built by the worker
						        		// thread. Rank is shown as it is; fan and contribution
						        		// counts pass through toInt and formatNum.
						        		Map<String, Object> map = (Map<String, Object>)msg.obj;
						        		findViewById(R.id.header).setVisibility(View.VISIBLE);
						        		ImageView headPic = (ImageView)findViewById(R.id.headerPic);
						        		ImageUtils.downloadImage((Activity) mContext, map.get("banner_image").toString(),
											2, headPic);
						        		
						        		name = map.get("name").toString();
						        		setTitle(name);
						        		
						        		icon = map.get("logo").toString();
						        		TextView tv_rankNum = (TextView)findViewById(R.id.rankNum);
						        		tv_rankNum.setText(map.get("rank").toString());
						        		TextView tv_fansNum = (TextView)findViewById(R.id.fansNum);
						        		tv_fansNum.setText(StringUtils.formatNum(StringUtils.toInt(map.get("fans_count"))));
						        		TextView tv_contributionNum = (TextView)findViewById(R.id.contributionNum);
						        		tv_contributionNum.setText(StringUtils.formatNum(StringUtils.toInt(map.get("contri_count"))));
						        		status = map.get("join_status").toString();
						        		showManager = map.get("manager_status").toString();
						        		starID = map.get("star_id").toString();
						        		canSign = map.get("can_sign").toString();
						        		createEvent = map.get("event_status").toString();
						        		createInvitation = map.get("can_vote_info").toString();
						        		
						        		invalidateOptionsMenu();
						        		// Only "0" and "1" change the slots; any other join_status
						        		// leaves both as they were.
						        		if(status.equals("0")){
						        			addLayout.setVisibility(View.VISIBLE);
						        			signInLayout.setVisibility(View.GONE);
						        		}else if(status.equals("1")){
						        			addLayout.setVisibility(View.GONE);
						        			signInLayout.setVisibility(View.VISIBLE);
						        			TextView tv_signIn = (TextView)findViewById(R.id.signIn);
						        			if(canSign.equals("1")){
						        				tv_signIn.setText("签到");
						        			}else{
						        				tv_signIn.setText("已签到");
						        			}
						        		}
						        		
						        		refreshCreateBtn();
						        		
						        	}else if(msg.what == 0){
						        		UIHelper.ToastMessage(mContext, (String)msg.obj);			        		
						        	}else if(msg.what == -2){ 
						        		UIHelper.ToastMessage(mContext, (String)msg.obj); //異常信息
						            }else if(msg.what == -1){ //数据解析失败
						            	UIHelper.ToastMessage(mContext, R.string.error_get_group_head);
							        } 
					        	}
				        	}; 
				        new Thread() { 
				        	public void run() { 
				        		Message msg = new Message();
				        		Map<String, Object> map = new HashMap<String, Object>();
				        		try { 
				        			Map<String, Object> pustData = new HashMap<String, Object>();
				       				
				       				pustData.put("groupId", groupID);
				       				pustData.put("token", HiFunNet.signID);
				       				
				        		  	String data = HttpUtil.pustRequest("https://api.starclub.example/api/groups/getGroupHeader", pustData);
				        		  	JSONObject jsonParser = new JSONObject(data);
				        		  	if(jsonParser.getBoolean("result")){ //驗證是否异常
				        		  		JSONArray groupHeader = jsonParser.getJSONObject("data").getJSONArray("groupHeader");
				        		  		
				        		  		// Each array entry writes the same keys into one map, so
				        		  		// with several entries the values of the last one win.
				        		  		for(int i = 0; i < groupHeader.length(); i++){					
												map.put("fans_count", groupHeader.getJSONObject(i).getString("fans_count"));
												map.put("name", groupHeader.getJSONObject(i).getString("name"));
												map.put("logo", groupHeader.getJSONObject(i).getString("logo"));
												map.put("rank", groupHeader.getJSONObject(i).getString("rank"));
												map.put("banner_image", groupHeader.getJSONObject(i).getString("banner_image"));
												map.put("contri_count", groupHeader.getJSONObject(i).getString("contri_count"));
												map.put("star_id", groupHeader.getJSONObject(i).getString("star_id"));
												map.put("type", groupHeader.getJSONObject(i).getString("type"));
												map.put("cert", groupHeader.getJSONObject(i).getString("cert"));
												map.put("group_desc", groupHeader.getJSONObject(i).getString("group_desc"));
												map.put("tags", groupHeader.getJSONObject(i).getString("tags"));
												map.put("location", groupHeader.getJSONObject(i).getString("location"));
				        		  		}
				        		  		// The membership and permission flags sit beside the array
				        		  		// in data, not inside each entry.
				        		  		map.put("join_status", jsonParser.getJSONObject("data").getString("join_status"));
				        		  		map.put("manager_status", jsonParser.getJSONObject("data").getString("manager_status"));
				        		  		map.put("can_sign", jsonParser.getJSONObject("data").getString("can_sign"));
				        		  		map.put("event_status", jsonParser.getJSONObject("data").getString("event_status"));
				        		  		// can_vote_info may be absent; "0" is then stored, which
				        		  		// hides the invitation layout on tab 0.
				        		  		if(jsonParser.getJSONObject("data").has("can_vote_info")){
				        		  			map.put("can_vote_info", jsonParser.getJSONObject("data").getString("can_vote_info"));
				        		  		}else{
				        		  			map.put("can_vote_info", "0");
				        		  		}
				        		  		msg.what = 1;
				        		  		msg.obj = map;
										} else { 
											if(jsonParser.has("netWorkCode")){
												msg.what = -2;
												msg.obj = jsonParser.getString("errorMsg");
												handler.sendMessage(msg);
												return;
											}
											System.out.println("------GroupNet--getGroupHeader--Error ---------"+jsonParser.getString("errorMsg"));
											msg.what = 0;
											msg.obj = jsonParser.getString("errorMsg");
										}
									} catch (JSONException ex) { 
										msg.what = -1;
									}
				        		handler.sendMessage(msg);
			            	} 
			        	}.start(); 
			    	}
		
		/*
		 * 獲取群置頂推
		 */
			private void getTopTopicList(final String groupId){ 
				// Loads the pinned topics and joins three side tables into one row map per topic,
				// for the adapter and for the topic screen. Unlike the other requests it sends
				// only groupId, without the token.
				this.showLoading(); //顯示加載數據進度條對話框
		        final Handler handler = new Handler() { 
			        public void handleMessage(Message msg) { 
			        	hideLoading();
				        	if(msg.what == 1){
				        		Map<String, ArrayList<Map<String, Object>>> map = (Map<String, ArrayList<Map<String, Object>>>)msg.obj;
				        		// Replaces the list reference; initTopInvitationListView then
				        		// either binds it to a new adapter or passes it to refreshData.
				        		topInvitationData = map.get("topTopicList");
			    				initTopInvitationListView();
				        	}else if(msg.what == 0){
				        		// On a server error the list view is set up first, so
				        		// topInvitationData exists, and then emptied.
				        		initTopInvitationListView();
				        		topInvitationData.clear();
				        	}else if(msg.what == -2){ 
				        		UIHelper.ToastMessage(mContext, (String)msg.obj); //異常信息
				            }else if(msg.what == -1){ //数据解析失败
				            	UIHelper.ToastMessage(mContext, R.string.error_get_group_one);
					        } 
			        	}
		        	}; 
		        new Thread() { 
		        	@SuppressWarnings("unchecked")
					public void run() { 
		        		Message msg = new Message();
		        		Map<String, ArrayList<Map<String, Object>>> result = new HashMap<String, ArrayList<Map<String, Object>>>();
		        		try {
		        			Map<String, Object> pustData = new HashMap<String, Object>();
		       				
		       				pustData.put("groupId", groupId);
		       				
		        		  	String data = HttpUtil.pustRequest("https://api.starclub.example/api/groups/getTopTopicList", pustData);
		        		  	JSONObject jsonParser = new JSONObject(data);
		        		  	if(jsonParser.getBoolean("result")){ //驗證是否异常
		        		  		
		        		  		// Users are keyed by userId so each topic can look up its owner; a
		        		  		// later duplicate userId replaces the earlier entry.
		        		  		Map<String, Map<String, Object>>  userInfoList = new HashMap<String, Map<String, Object>>();
		        		  		JSONArray userInfos = jsonParser.getJSONObject("data").getJSONArray("userInfoList");
		        		  		for(int i=0;i<userInfos.length();i++){
			        		  		Map<String, Object> map = new HashMap<String, Object>();
			        		  		map.put("contribution", userInfos.getJSONObject(i).getString("contribution"));
			        		  		map.put("icon",  userInfos.getJSONObject(i).getString("icon"));
			        		  		map.put("nickName", userInfos.getJSONObject(i).getString("nickName"));
			        		  		map.put("userId", userInfos.getJSONObject(i).getString("userId"));
			        		  		userInfoList.put(userInfos.getJSONObject(i).getString("userId"), map);
		        		  		}
		        		  		JSONObject topicMoneyList = jsonParser.getJSONObject("data").getJSONObject("topicMoneyList");
		        		  		JSONArray topic = jsonParser.getJSONObject("data").getJSONArray("topTopicList");
		        		  		JSONArray userLevel = jsonParser.getJSONObject("data").getJSONArray("userLevelList");
		        		  		ArrayList<Map<String, Object>> topicList = new ArrayList<Map<String, Object>>();
		        		  		for(int i=0;i<topic.length();i++){
			        		  		Map<String, Object> map = new HashMap<String, Object>();
			        		  		String topic_id = topic.getJSONObject(i).getString("topic_id");
			        		  		map.put("info_topic_id", topic_id);
			        		  		map.put("created_on", topic.getJSONObject(i).getString("created_on"));
			        		  		map.put("title", topic.getJSONObject(i).getString("title"));
			        		  		map.put("type", topic.getJSONObject(i).getInt("type"));
			        		  		// Author fields come from the userInfoList entry whose key
			        		  		// equals the topic's owner field.
			        		  		String created_by = topic.getJSONObject(i).getString("owner"); //跟随创建者取值
			        		  		map.put("created_by", created_by);
			        		  		Map<String, Object> userInfo = userInfoList.get(created_by);
			        		  		map.put("icon",  userInfo.get("icon"));
			        		  		map.put("contribution", userInfo.get("contribution"));
			        		  		map.put("nickName", userInfo.get("nickName"));
			        		  		// Levels are paired by position, not by user: topic i takes
			        		  		// userLevelList entry i. A missing level or levelName inside
			        		  		// an entry becomes "0", and a topic past the end of that list
			        		  		// gets level "0" and a fixed default name.
			        		  		if(i < userLevel.length()){
				        		  		map.put("level", userLevel.getJSONObject(i).has("level")?userLevel.getJSONObject(i).getString("level"):"0");
				        		  		map.put("levelName", userLevel.getJSONObject(i).has("levelName")?userLevel.getJSONObject(i).getString("levelName"):"0");
			        		  		} else {
				        		  		map.put("level", "0");
				        		  		map.put("levelName", "代孵粉");
			        		  		}
			        		  		// topicMoneyList is an object keyed by topic id; a topic with
			        		  		// no entry gets totalMoney and totalUser of "0".
			        		  		if(topicMoneyList.has(topic_id)){  	
				        		  		map.put("totalMoney", topicMoneyList.getJSONObject(topic_id).getString("totalMoney"));
				        		  		map.put("totalUser", topicMoneyList.getJSONObject(topic_id).getString("totalUser"));
			        		  		}else{
				        		  		map.put("totalMoney","0");
				        		  		map.put("totalUser","0");
			        		  		}
			        		  		// Defaults to "0", which the click handler turns into state
			        		  		// "1".
			        		  		if(topic.getJSONObject(i).has("vote_finished_flag")){
			        		  			map.put("vote_finished_flag", topic.getJSONObject(i).getString("vote_finished_flag"));
			        		  		}else{
			        		  			map.put("vote_finished_flag", "0");
			        		  		}
			        		  		topicList.add(map);
		        		  		}
								result.put("topTopicList", topicList);
			        		  	msg.what = 1;
			        		  	msg.obj = result;
							} else { 
								if(jsonParser.has("netWorkCode")){
									msg.what = -2;
									msg.obj = jsonParser.getString("errorMsg");
									handler.sendMessage(msg);
									return;
								}
								System.out.println("------getTopTopicList--Error ---------"+jsonParser.getString("errorMsg"));
								msg.what = 0;
								msg.obj = jsonParser.getString("errorMsg");
							}
						} catch (JSONException ex) { 
							msg.what = -1;
						}
		        		handler.sendMessage(msg);
	            	} 
	        	}.start(); 
	    	}
		
	
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	// Dispatches on resultCode only. Returning from login reloads the header so the flags
	    	// match the signed-in user; creating or deleting a topic refreshes the fragment of the
	    	// selected tab.
	    	super.onActivityResult(requestCode, resultCode, data);
	    	if (resultCode == AppManager.RETURN_LOGIN_ACTIVITY) {
	    		getGroupHead(groupID);
	    	} else if (resultCode == AppManager.RETURN_CREATE_TOPIC) {
	    		mFragmentList.get(topicGroupType).onRefresh();
	    	} else if (resultCode == AppManager.DELECT_TOPIC) {
	    		mFragmentList.get(topicGroupType).onRefresh();
	    	}
	    }
	

    /**
     * Serves the prebuilt fragments by position. getCount comes from tab, not from the list, so
     * tab and mFragmentList must stay the same length, three each.
     */
    class GroupFragmentAdapter extends FragmentPagerAdapter {
		private List<GroupFragment> mGroupFragmentList;
		
		public GroupFragmentAdapter(FragmentManager fm, List<GroupFragment> groupFragmentList) {
			super(fm);
			this.mGroupFragmentList = groupFragmentList;
		}
		
		@Override
		public Fragment getItem(int position) {
			return mGroupFragmentList.get(position);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside tab, and toUpperCase changes only the Latin title,
			// so blabla becomes BLABLA.
			return tab[position % tab.length].toUpperCase();
		}
			
		@Override
		public int getCount() {
			return tab.length;
		}
	}
    
	/**
	 * Tab titles in pager order. Instance initializers run during construction, so this is set
	 * before the adapter reads it, even though it is declared after the inner class.
	 */
	private String[] tab = { "站内", "blabla", "活动"};
	
	/**
	 * Called by the pull-to-refresh handler. It reloads the header and the pinned topics and
	 * refreshes only the selected tab's fragment; each of the two requests shows the loading
	 * dialog, and its own handler hides it.
	 */
	public void onRefresh() {
		getGroupHead(groupID);
        getTopTopicList(groupID);
		mFragmentList.get(topicGroupType).onRefresh();
	}

}
