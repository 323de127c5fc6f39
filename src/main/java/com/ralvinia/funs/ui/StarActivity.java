/*
 * Shows one star's page as a pull-to-refresh list: a header with a blurred and a round profile
 * image, name, popularity, ranking, group count, up to three group tiles and a create-group tile,
 * followed by a paged list of the star's group topics. getHead and getStarGroupTopicList each post
 * a request on a new thread, parse the JSON into maps and send one Message to a Handler on the
 * calling thread; the Handler stores the data in fields and binds it through initHead or
 * initTopicListView. Pull-to-refresh resets mPage to 1 and reloads both parts, load-more asks for
 * the next page, and a group created from this page reloads the header.
 */
package com.ralvinia.funs.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.StarTopicAdapter;
import com.ralvinia.funs.app.AppContext;
import com.ralvinia.funs.app.AppManager;
import com.ralvinia.funs.common.image.ImageUtils;
import com.ralvinia.funs.common.image.blurimg.GaussianBlurFilter;
import com.ralvinia.funs.common.image.blurimg.processImageTask;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.ScreenUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseFooterView;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseHeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarActivity extends IdeaCodeActivity implements View.OnClickListener, BaseHeaderView.OnRefreshListener, BaseFooterView.OnLoadListener  {

    BaseHeaderView headerView;
    BaseFooterView footerView;
    private TextView ranking;
    private TextView popularity;
    private TextView name;
    private ImageView blurimgIcon;
    private ImageView icon;
    private String starProfileImage;
    private String starEnglishName;
    private String starPopularNum;
    /**
     * Up to three groups from the header response, each a map with groupId, icon and name; stays
     * null until the first successful getHead reply.
     */
    private ArrayList<Map<String, Object>> groupData;
    /**
     * Topics shown in the list, in page order of ten items each; replaced on a page-1 reply, set
     * to null on a page-1 error and trimmed before a later page is appended.
     */
    private ArrayList<Map<String, Object>> topicData;
    private ListView topicList;
    /**
     * Group tiles in display order, so index 0 is groupIcon1; initHead pairs each index with the
     * same index in groupData.
     */
    private ArrayList<View> groupList;
    private LinearLayout addGroup;
    private View groupIcon3, groupIcon2, groupIcon1;
    private String starID;
    private TextView tv_groupNum;
    private String groupNum;
    private TextView more;
    private processImageTask mProcessImageTask;
    private String starFullName;
    /**
     * Page last requested from the server, starting at 1; onLoad raises it, and a later page that
     * returns no data lowers it again.
     */
    private int mPage = 1;
    private String rankIndex;
    /**
     * Name of the calling activity taken from the intent extras; only the value "HomeActivity"
     * changes back navigation.
     */
    private String from = "";

    /**
     * Created on the first initTopicListView call; later calls reuse it, so the click listener is
     * attached only once.
     */
    private StarTopicAdapter starTopicAdapter = null;
    /**
     * The list header (activity_star_head). Its views are looked up on it: it joins the window
     * only at the first layout pass.
     */
    private View header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.layout_refresh_more_list2);

        this.setCustomActionBar(false, false, false, false);

        // The extras must carry starId, which every request of this page sends to the server.
        Bundle bundle = this.getIntent().getExtras();
        this.starID = bundle.getString("starId");
        this.from = bundle.getString("from");

        this.headerView = (BaseHeaderView) findViewById(R.id.header);
        this.footerView = (BaseFooterView) findViewById(R.id.footer);
        this.headerView.setOnRefreshListener(this);
        this.footerView.setOnLoadListener(this);

        topicList = (ListView) findViewById(R.id.list);

        // Inflated without a parent and added as a list header, so it scrolls with the topics and
        // its views are reached through header rather than the activity.
        header = LayoutInflater.from(this).inflate(R.layout.activity_star_head,null);
		topicList.addHeaderView(header);

        tv_groupNum = (TextView) header.findViewById(R.id.groupNum);

        this.addGroup = (LinearLayout) header.findViewById(R.id.addGroup);
        this.addGroup.setOnClickListener(this);

        groupIcon3 = header.findViewById(R.id.groupIcon3);
        groupIcon2 = header.findViewById(R.id.groupIcon2);
        groupIcon1 = header.findViewById(R.id.groupIcon1);

        // The same list drives both the width loop below and the group binding in initHead.
        groupList = new ArrayList<View>();
        groupList.add(groupIcon1);
        groupList.add(groupIcon2);
        groupList.add(groupIcon3);

        // Four tiles (three groups plus addGroup) share the screen width less 14dp; if dp2px(14)
        // returns 42, a 1080-pixel screen gives (1080 - 42) / 4 = 259 pixels each, with integer
        // division dropping the half.
        int width = (ScreenUtil.getScreenW() - ScreenUtil.dp2px(14)) / 4;
        for (int i = 0; i < groupList.size(); i++) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) groupList.get(i).getLayoutParams(); // 取控件当前的布局参数
            linearParams.width = width; // 设置控件宽度
            groupList.get(i).setLayoutParams(linearParams); // 使设置好的布局参数应用到控件
        }

        // addGroup gets the same width as the group tiles so the four tiles line up in one row.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) addGroup.getLayoutParams(); // 取控件当前的布局参数
        linearParams.width = width; // 设置控件宽度
        addGroup.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件

        more = (TextView) header.findViewById(R.id.more);
        more.setOnClickListener(this);

        ranking = (TextView) header.findViewById(R.id.ranking);
        popularity = (TextView) header.findViewById(R.id.popularity);
        name = (TextView) header.findViewById(R.id.name);
        icon = (ImageView) header.findViewById(R.id.icon);
        blurimgIcon = (ImageView) header.findViewById(R.id.blurimgIcon);

        // The header and page 1 are requested together; each shows the loading view and hides it
        // when its own reply arrives.
        getHead(starID);

        mPage = 1;
        this.getStarGroupTopicList(starID, mPage + "");

        // Back in the action bar runs the same steps as the hardware back key in onKeyDown.
        this.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!StringUtils.isEmpty(from)&&from.equals("HomeActivity")) {
                    Intent intent = new Intent();
                    // The target class name is built from the "from" extra, which this branch has
                    // already required to be "HomeActivity".
                    intent.setClassName("com.ralvinia.funs", "com.ralvinia.funs.ui." + from);
                    PackageManager packageManager = getPackageManager();
                    // queryIntentActivities checks that some activity matches the intent, so
                    // startActivity is called only when it can resolve.
                    List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
                    boolean isIntentSafe = activities.size() > 0 ? true : false;
                    if (isIntentSafe) {
                        startActivity(intent);
                    }
                }
                // The page finishes in every case, whether or not the home activity was started.
                finish();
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and returns true, so the default back handling never runs
        // for it; every other key goes to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(!StringUtils.isEmpty(from)&&from.equals("HomeActivity")) {
                    Intent intent = new Intent();
                    intent.setClassName("com.ralvinia.funs", "com.ralvinia.funs.ui." + from);
                    PackageManager packageManager = getPackageManager();
                    List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
                    boolean isIntentSafe = activities.size() > 0 ? true : false;
                    if (isIntentSafe) {
                        startActivity(intent);
                    }
                }
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Builds the topic list on the first call and refreshes the adapter with the current topicData
     * on later calls; a null topicData becomes an empty list first.
     */
    private void initTopicListView() {
        if (this.topicData == null) {
            this.topicData = new ArrayList<Map<String, Object>>();
        }

        // noHot lives in the header and is shown only when there are no topics, for example after
        // a page-1 error sets topicData to null.
        if(this.topicData.size() ==0){
            header.findViewById(R.id.noHot).setVisibility(View.VISIBLE);
        }
        else
        {
            header.findViewById(R.id.noHot).setVisibility(View.GONE);
        }

        topicList.setFocusable(false);
        if(starTopicAdapter == null) {
            starTopicAdapter = new StarTopicAdapter(this, topicData);
            topicList.setAdapter(starTopicAdapter);
            topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // doubleMark guards against a second click: it is cleared here and a message
                    // goes to doubleHandler 500 ms later, and clicks that arrive while it stays
                    // false are ignored.
                    if (doubleMark == true) {
                        // With a header view the ListView's adapter reports null for the header
                        // row, so the null check below skips clicks on the header.
                        Map<String, Object> map = (Map<String, Object>) parent.getAdapter().getItem(position);
                        if (map != null) {
                            doubleMark = false;
                            doubleHandler.sendEmptyMessageDelayed(0, 500);
                            // 处理跳转数据
                            Intent it = new Intent();
                            Bundle bundle = new Bundle();
                            // Every key read here is filled for each topic by
                            // getStarGroupTopicList, including level, levelName, totalMoney and
                            // totalUser, which get defaults when the server leaves them out.
                            bundle.putString("group_id", map.get("group_id").toString());
                            bundle.putString("icon", map.get("icon").toString());
                            bundle.putString("name", map.get("nickName").toString());
                            bundle.putString("time", map.get("created_on").toString());
                            bundle.putString("title", map.get("title").toString());

                            bundle.putString("topic_id", map.get("info_topic_id").toString());
                            // The type is kept as a string in the map and converted to an int for
                            // TopicActivity; "2" marks a vote topic.
                            bundle.putInt("topicType", StringUtils.toInt(map.get("type")));
                            bundle.putString("created_by", map.get("created_by").toString());
                            bundle.putString("level", map.get("level").toString());
                            bundle.putString("levelName", map.get("levelName").toString());
                            bundle.putString("totalMoney", map.get("totalMoney").toString());
                            bundle.putString("totalUser", map.get("totalUser").toString());

                            it.putExtras(bundle);
                            it.setClass(mContext, TopicActivity.class);
                            mContext.startActivity(it);
                        }
                    }
                }
            });
        }else{
            // Later replies reuse the adapter and hand it the new list instead of creating another
            // adapter.
            starTopicAdapter.refreshData(topicData);
        }

    }

    @Override
    public void onClick(View view) {
        // Both cases start activities through mContext; "more" passes starFullName, which is still
        // null until the header reply has arrived.
        switch (view.getId()) {
            case R.id.more:
                Intent it = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("starId", this.starID);
                bundle.putString("name", this.starFullName);
                it.putExtras(bundle);
                it.setClass(mContext, StarGroupListActivity.class);
                mContext.startActivity(it);
                break;
            // Creating a group requires a login. Request code GOTO_CREATEGROUP pairs with result
            // RETURN_CREATEGROUP in onActivityResult.
            case R.id.addGroup:
                AppContext appContext = (AppContext) getApplicationContext();
                if (appContext.login(this)) {
                    Bundle createGroupBundle = new Bundle();
                    createGroupBundle.putString("starId", this.starID);
                    createGroupBundle.putBoolean("canSelectStar", false);
                    createGroupBundle.putBoolean("bCreate", true);
                    Intent createGroupIntent = new Intent();
                    createGroupIntent.putExtras(createGroupBundle);
                    createGroupIntent.setClass(mContext, CreateGroup2Activity.class);
                    startActivityForResult(createGroupIntent, AppManager.GOTO_CREATEGROUP);
                }
                break;
        }
    }

    private void initHead() {
        // The profile image is blurred by a Gaussian filter in a separate task, and the callback
        // puts the result behind the header content.
        mProcessImageTask = new processImageTask(this, this.starProfileImage, new GaussianBlurFilter());
        mProcessImageTask.setCallBack(new processImageTask.CallBack() {
            public void complete(Bitmap result) {
                blurimgIcon.setImageBitmap(result);
                // setAlpha(int) takes 0 to 255, so 240 leaves the blurred image nearly opaque.
                blurimgIcon.setAlpha(240);
            }
        });
        mProcessImageTask.execute();
        // The same profile image is also loaded as a round icon in front of the blur.
        ImageUtils.downloadImageToCircle(this, this.starProfileImage, 1, icon);

        name.setText(this.starFullName);

        setTitle(this.starFullName);

        popularity.setText(this.starPopularNum);
        ranking.setText(this.rankIndex);
        // The group count is wrapped in full-width parentheses, so a count of 5 shows as （5）.
        tv_groupNum.setText("（" + this.groupNum + "）");

        // Each tile gets its index as a tag; tiles past the end of groupData are hidden, so two
        // groups show the first two tiles and hide the third.
        for (int i = 0; i < groupList.size(); i++) {
            View view = groupList.get(i);
            view.setTag(i);
            if (i >= groupData.size()) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                ImageView groupIcon = (ImageView) view.findViewById(R.id.group_icon);
                TextView groupName = (TextView) view.findViewById(R.id.group_name);
                ImageUtils.downloadImageToCircle(this, groupData.get(i).get("icon").toString(), 1, groupIcon);
                groupName.setText(groupData.get(i).get("name").toString());

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag is read when the tile is clicked, so the group id comes from the
                        // groupData held at click time, which a header reload may have replaced.
                        String group_id = groupData.get((Integer) view.getTag()).get("groupId").toString();
                        Bundle bundle = new Bundle();
                        bundle.putString("group_id", group_id);
                        // GroupActivity is told which page opened it through the "from" extra.
                        bundle.putString("from", "StarActivity");

                        Intent it = new Intent();
                        it.putExtras(bundle);
                        it.setClass(mContext, GroupActivity.class);
                        mContext.startActivity(it);
                }

            });
            }

        }

    }

    /**
     * Loads the header data on a background thread and binds it through initHead on the thread
     * that called this method.
     */
    private void getHead(final String starId) {
        this.showLoading();
        // The handler is created on the calling thread, so handleMessage and every view change in
        // it run there rather than on the worker thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                hideLoading();
                // what is 1 for parsed data, 0 for a server error with a message, -2 when the
                // reply carries netWorkCode, and -1 when parsing fails; every case hides the
                // loading view first.
                if (msg.what == 1) {
                    Map<String, Object> data = (Map<String, Object>) msg.obj;
                    starPopularNum = data.get("starPopularNum").toString();
                    starFullName = data.get("starFullName").toString();
                    groupNum = data.get("groupNum").toString();
                    starProfileImage = data.get("starProfileImage").toString();
                    starEnglishName = data.get("starEnglishName").toString();
                    rankIndex = data.get("rankIndex").toString();
                    // All fields must be set before initHead, which reads them, including
                    // groupData for the tile loop.
                    groupData = (ArrayList<Map<String, Object>>) data.get("groupList");

                    initHead();
                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);

                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_get_group);
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                Map<String, Object> result = new HashMap<String, Object>();

                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("starId", starId);

                    // The star id is sent as a form field; the reply holds a result flag and, on
                    // success, data.starInfo and data.starThreeGroupList.
                    String data = HttpUtil.pustRequest("https://api.celebrity-app.example/api/star/starMainPageHeader", pustData);
                    JSONObject jsonParser = new JSONObject(data);

                    if (jsonParser.getBoolean("result")) {

                        //获取基本信息
                        JSONObject starInfo = jsonParser.getJSONObject("data").getJSONObject("starInfo");
                        result.put("starProfileImage", starInfo.getString("starProfileImage"));
                        result.put("starFullName", starInfo.getString("starFullName"));
                        result.put("starEnglishName", starInfo.getString("starEnglishName"));
                        result.put("starPopularNum", starInfo.getString("starPopularNum"));
                        // rankIndex and groupNum may be missing from starInfo; they default to "0"
                        // so the later toString calls always find a value.
                        if (starInfo.has("rankIndex")) {
                            result.put("rankIndex", starInfo.getString("rankIndex"));
                        } else {
                            result.put("rankIndex", "0");
                        }
                        if (starInfo.has("groupNum")) {
                            result.put("groupNum", starInfo.getString("groupNum"));

                        } else {
                            result.put("groupNum", "0");
                        }

                        //获取圈子列表
                        JSONArray starThreeGroupList = jsonParser.getJSONObject("data").getJSONArray("starThreeGroupList");

                        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                        // Each group keeps only groupId, logo and name, renamed to the keys
                        // initHead reads; the list holds as many entries as the server returns.
                        for (int i = 0; i < starThreeGroupList.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("groupId", starThreeGroupList.getJSONObject(i).getString("groupId"));
                            map.put("icon", starThreeGroupList.getJSONObject(i).getString("groupLogo"));
                            map.put("name", starThreeGroupList.getJSONObject(i).getString("groupName"));
                            list.add(map);
                        }
                        result.put("groupList", list);
                        msg.what = 1;
                        msg.obj = result;
                    } else {
                        // A failed reply that has netWorkCode is sent at once with its errorMsg,
                        // and the return keeps the final sendMessage from running a second time.
                        if (jsonParser.has("netWorkCode")) {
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
                    // A JSON error leaves msg.obj unset, so the handler shows a fixed string
                    // resource instead of a server message.
                    msg.what = -1;
                    ex.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Loads one page of topics for the star on a background thread; pageNum "1" replaces the whole
     * list, any other page is appended after trimming.
     */
    private void getStarGroupTopicList(final String starId, final String pageNum) {
        this.showLoading();
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                hideLoading();

                if (msg.what == 1) {
                    Map<String, ArrayList<Map<String, Object>>> map = (Map<String, ArrayList<Map<String, Object>>>) msg.obj;
                    // A page-1 reply replaces topicData and stops both the refresh header and the
                    // load footer, since either one may have started this request.
                    if (pageNum.equals("1")) {
                        topicData = map.get("topicList");
                        initTopicListView();
                        headerView.stopRefresh();
                        footerView.stopLoad();
                    } else {

                        // Removes every item from index (page - 1) * 10 to the end before
                        // appending; for page 2 with 15 items shown, indices 14 down to 10 go,
                        // leaving 10, and the new page follows them.
                        for (int i = (topicData.size() - 1); i >= (StringUtils.toInt(pageNum) - 1) * 10; i--) {
                            topicData.remove(i);
                        }

                        starTopicAdapter.addNewData(map.get("topicList"));
                        footerView.stopLoad();
                    }
                } else if (msg.what == 0) {
                    // A page-1 error clears the list so noHot shows; a later-page error means
                    // there are no more pages, so mPage is lowered to the last page that loaded.
                    if (pageNum.equals("1")) {
                        topicData = null;
                        initTopicListView();
                        mPage = 1;
                        UIHelper.ToastMessage(mContext, (String) msg.obj);
                        headerView.stopRefresh();
                        footerView.stopLoad();
                    } else {
                        // Undoes the raise made in onLoad, so the next load asks for the same page
                        // again.
                        mPage--;
                        UIHelper.ToastMessage(mContext, getString(R.string.no_more));
                        footerView.stopLoad();
                    }
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                    headerView.stopRefresh();
                    footerView.stopLoad();
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_get_group_second);
                    headerView.stopRefresh();
                    footerView.stopLoad();
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();

                Map<String, ArrayList<Map<String, Object>>> result = new HashMap<String, ArrayList<Map<String, Object>>>();

                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("starId", starId);
                    // The page number is sent as a string, matching how the handler compares it
                    // with "1".
                    pustData.put("pageNum", pageNum);

                    String data = HttpUtil.pustRequest("https://api.celebrity-app.example/api/star/starGroupTopicList", pustData);
                    JSONObject jsonParser = new JSONObject(data);


                    if (jsonParser.getBoolean("result")) {
                        //获取用户信息
                        Map<String, Map<String, Object>> userInfoList = new HashMap<String, Map<String, Object>>();
                        // Authors are indexed by userId so each topic can find its author's icon,
                        // contribution and nickname by its owner field.
                        JSONArray userInfos = jsonParser.getJSONObject("data").getJSONArray("userInfoList");

                        //裝userInfo
                        for (int i = 0; i < userInfos.length(); i++) {

                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("contribution", userInfos.getJSONObject(i).getString("contribution"));
                            map.put("icon", userInfos.getJSONObject(i).getString("icon"));
                            map.put("nickName", userInfos.getJSONObject(i).getString("nickName"));
                            map.put("userId", userInfos.getJSONObject(i).getString("userId"));
                            // When two entries share a userId, the later one replaces the earlier
                            // in the map.
                            userInfoList.put(userInfos.getJSONObject(i).getString("userId"), map);
                        }

                        //获取topic money
                        JSONObject topicMoneyList = jsonParser.getJSONObject("data").getJSONObject("topicMoneyList");

                        //获取用户等级
                        JSONArray userLevel = jsonParser.getJSONObject("data").getJSONArray("userLevelList");

                        //获取圈子主贴
                        JSONArray topic = jsonParser.getJSONObject("data").getJSONArray("starGroupTopicList");
                        ArrayList<Map<String, Object>> topicList = new ArrayList<Map<String, Object>>();


                        // Every topic map gets the keys the list and the click handler read;
                        // fields that may be absent receive defaults below.
                        for (int i = 0; i < topic.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            String topic_id = topic.getJSONObject(i).getString("topic_id");

                            map.put("info_topic_id", topic.getJSONObject(i).getString("topic_id"));
                            map.put("created_on", topic.getJSONObject(i).getString("created_on"));
                            map.put("type", topic.getJSONObject(i).getString("type"));
                            map.put("short_cut", topic.getJSONObject(i).getString("short_cut"));
                            map.put("title", topic.getJSONObject(i).getString("title"));
                            map.put("good_count", topic.getJSONObject(i).getString("good_count"));
                            map.put("group_id", topic.getJSONObject(i).getString("group_id"));
                            map.put("reply_count", topic.getJSONObject(i).getString("reply_count"));
                            // Only vote topics (type "2") carry vote fields; an empty item_count
                            // becomes "0,0,0".
                            if (topic.getJSONObject(i).getString("type").equals("2")) {//投票
                                map.put("image_vote", topic.getJSONObject(i).getString("image_vote"));
                                map.put("image", topic.getJSONObject(i).getString("image"));
                                map.put("item_desc", topic.getJSONObject(i).getString("item_desc"));
                                if (topic.getJSONObject(i).getString("item_count").equals("")) {
                                    map.put("item_count", "0,0,0");
                                } else {
                                    map.put("item_count", topic.getJSONObject(i).getString("item_count"));
                                }
                            }

                            // vote_finished_flag defaults to "0" when the topic does not carry it,
                            // for vote and non-vote topics alike.
                            if (topic.getJSONObject(i).has("vote_finished_flag")) {
                                map.put("vote_finished_flag", topic.getJSONObject(i).getString("vote_finished_flag"));
                            } else {

                                map.put("vote_finished_flag", "0");
                            }

                            String created_by = topic.getJSONObject(i).getString("owner");
                            map.put("created_by", created_by);

                            // The author's icon, contribution and nickname are copied into the
                            // topic, so the list does not need a second lookup. An author missing
                            // from the user list gets an empty icon, contribution "0" and a
                            // placeholder name.
                            Map<String, Object> userInfo = userInfoList.get(created_by);

                            if (userInfo != null) {
                                map.put("icon", userInfo.get("icon"));
                                map.put("contribution", userInfo.get("contribution"));
                                map.put("nickName", userInfo.get("nickName"));
                            } else {
                                map.put("icon", "");
                                map.put("contribution", "0");
                                map.put("nickName", "未知用户");
                            }

                            topicList.add(map);

                            //补全userLevel和topicMoney

                            if (i < userLevel.length()) {

                                // Levels are matched to topics by position i, not by user id;
                                // topics past the end of the level list get level "0" and a fixed
                                // placeholder level name.
                                map.put("level", userLevel.getJSONObject(i).has("level") ? userLevel.getJSONObject(i).getString("level") : "0");
                                map.put("levelName", userLevel.getJSONObject(i).has("levelName") ? userLevel.getJSONObject(i).getString("levelName") : "0");

                            } else {
                                //如果userLevel不够，则设其为“代孵粉”
                                map.put("level", "0");
                                map.put("levelName", "代孵粉");
                            }

                            // Topics without an entry in the money list show totals of "0".
                            if (topicMoneyList.has(topic_id)) {
                                map.put("totalMoney", topicMoneyList.getJSONObject(topic_id).getString("totalMoney"));
                                map.put("totalUser", topicMoneyList.getJSONObject(topic_id).getString("totalUser"));
                            } else {
                                map.put("totalMoney", "0");
                                map.put("totalUser", "0");
                            }

                        }

                        // On success msg.obj is a map whose only key is "topicList", which the
                        // handler reads back.
                        result.put("topicList", topicList);
                        msg.what = 1;
                        msg.obj = result;
                    } else {
                        // As in getHead, a reply with netWorkCode is sent right away with what -2,
                        // and the return skips the final send.
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------getStarGroupTopicList--Error ---------" + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException ex) {
                    msg.what = -1;
                    ex.printStackTrace();
                }


                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RETURN_CREATEGROUP is the result code sent back after a group is created. The header is
        // reloaded so the group count and list update.
        if (requestCode == AppManager.GOTO_CREATEGROUP && resultCode == AppManager.RETURN_CREATEGROUP) {
            //update star page
            getHead(this.starID);
        }
    }

    @Override
    public void onLoad(BaseFooterView baseFooterView) {
        // The page number advances only when the list already holds full pages up to mPage. For
        // example, 20 items with mPage 2 goes to page 3, while 15 items re-requests page 2, which
        // the trimming then replaces. Before a first page has arrived, page 1 is requested.
        if (topicData != null && topicData.size() >= (mPage) * 10) {
            mPage = mPage + 1;
        }
        this.getStarGroupTopicList(starID, mPage + "");
    }

    @Override
    public void onRefresh(BaseHeaderView baseHeaderView) {
        // A refresh resets paging to page 1 and reloads both the topic list and the header, each
        // on its own thread.
        mPage = 1;
        this.getStarGroupTopicList(starID, mPage + "");
        getHead(this.starID);
    }
}
