/*
 * Shows one of three paged lists for the group open in GroupActivity, chosen by the loc argument:
 * types 0 and 1 are topic lists drawn with TopicAdapter from two endpoints, and type 2 is an event
 * list drawn with ActivityTVAdapter. The first view creation calls the matching fetch, which posts
 * a form request on a new thread, parses the JSON into rows of string maps and sends a coded
 * Message to a Handler made on the calling thread. That Handler stores the rows in oldData and
 * calls the list builder again, which now passes data and oldData to groupActivity.addData and
 * binds or refreshes the adapter. onRefresh restarts at page 1 and the footer's onLoad goes
 * through onLoadMore for later pages, with mPage raised before a request and lowered after an
 * empty or failed reply. Row taps open TopicActivity for a result, gated by the activity's
 * doubleMark flag.
 */
package com.ralvinia.funs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.ActivityTVAdapter;
import com.ralvinia.funs.adapter.TopicAdapter;
import com.ralvinia.funs.app.AppManager;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.ui.GroupActivity;
import com.ralvinia.funs.ui.TopicActivity;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseFooterView;
import com.ralvinia.funs.view.pullrefreshview.layout.PullRefreshLayout;
import com.ralvinia.funs.view.scrollableLayout.ScrollableHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupFragment extends Fragment implements ScrollableHelper.ScrollableContainer, BaseFooterView.OnLoadListener{

    /**
     * Bundle key under which newInstance stores the list type; onCreate reads it back into
     * topicGroupType.
     */
    private static final String ARG_PARAM1 = "loc";

    /**
     * Picks the list builder, the fetch and the tap handling in every switch below; a value
     * outside 0 to 2 falls to default everywhere, so no request is made and the list stays empty.
     */
    private int topicGroupType = 0;//0.邀请函 1.公告、神图 2.即将到来、进行中|已结束
    /**
     * The page number last requested, starting at 1. It is raised before a next-page request and
     * lowered again when that page comes back empty or fails, so the next load asks for the same
     * page again.
     */
    private int mPage = 1;
    /**
     * While true, the next init*ListView call fetches page 1 instead of building the list. That
     * call sets it false, and onRefresh sets it true again.
     */
    private boolean bFirst = true;
    /**
     * Rows the adapter shows. A page-1 reply sets it to null so the builder starts a new empty
     * list; later pages pass this same list object to groupActivity.addData and then only notify
     * the adapter.
     */
    private ArrayList<Map<String, Object>> data = null;
    /**
     * Made on the first build of the type 0 list and reused; later builds call refreshData with
     * the current data list.
     */
    private TopicAdapter invitationAdapter = null;
    private TopicAdapter topicAdapter = null;
    private ActivityTVAdapter activityTVAdapter = null;//即将到来、进行中|已结束

    /**
     * Inflated once and kept, so when the fragment's view is created again the same view tree,
     * footer listener and list come back without a new lookup.
     */
    private View rootView = null;
    /**
     * Host activity, cast in onCreate, so the fragment only works inside GroupActivity. It
     * supplies groupID, the loading indicator, mPtrFrame, addData and the doubleMark tap gate.
     */
    private GroupActivity groupActivity;
    /**
     * A page-1 reply replaces it; a later page is appended to it for type 0 and replaces it for
     * types 1 and 2. It stays null until the first successful page-1 reply, which onLoadMore
     * checks.
     */
    private ArrayList<Map<String, Object>> oldData;//请求下来的没有存在data里的
    private ListView listView;

    /**
     * Pull layout from the inflated view; getScrollableView hands it to ScrollableHelper.
     */
    PullRefreshLayout root;
    /**
     * Footer whose load callback is this fragment; next-page paths call stopLoad when they end.
     */
    BaseFooterView footerView;

    /**
     * Puts the list type into the arguments, which Android keeps when it recreates the fragment,
     * so the type survives recreation.
     */
    public static GroupFragment newInstance(int loc) {
        GroupFragment fragment = new GroupFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, loc);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the type stays 0, the invitation list.
            topicGroupType = getArguments().getInt(ARG_PARAM1);
        }
        groupActivity = (GroupActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are looked up only with the first inflation; a later view creation reuses them and
        // the listener already set on the footer.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.layout_more_list, container, false);
            footerView = (BaseFooterView) rootView.findViewById(R.id.footer);
            footerView.setOnLoadListener(this);
            root = (PullRefreshLayout) rootView.findViewById(R.id.root);
            listView = (ListView) rootView.findViewById(R.id.list);
        }

        // Runs on every view creation: the first time it fetches page 1, later times it rebuilds
        // the list from data and oldData without a request.
        initListView();

        return rootView;
    }

    /**
     * Sends each type to its builder; each builder has two modes chosen by bFirst.
     */
    private void initListView(){
        switch (topicGroupType){
            case 0:
                initInvitationListView();//邀请函
                break;
            case 1:
                initTopicListView();//公告、神图
                break;
            case 2:
                initActivityTVListView();//即将到来、进行中|已结束
                break;
            default:
                break;
        }
    }

    /**
     * 邀请函列表
     */
    private void initInvitationListView(){
        // The first call only fetches. The reply handler calls this method again once oldData
        // holds the rows, and by then bFirst is false so the list is built.
        if (bFirst) {
            bFirst = false;
            mPage = 1;
            getGroupOne(groupActivity.groupID, "0", mPage + "");
        } else {
            if (data == null) {
                data = new ArrayList<Map<String, Object>>();
            }
            // Hands the shown list and the fetched rows to the activity; the adapter below is then
            // bound or refreshed with data.
            groupActivity.addData(data, oldData);
            if (data.size() == 0) {

            }
            listView.setFocusable(false);
            // Adapter and click listener are set only once; later builds refresh the existing
            // adapter with the current data list.
            if (invitationAdapter == null) {
                invitationAdapter = new TopicAdapter(getActivity(), data, 1,null);
                listView.setAdapter(invitationAdapter);
                //邀请函列表 点击事件
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // The first accepted tap clears doubleMark, so taps that follow do nothing
                        // until it is true again; the activity's doubleHandler gets a message 500
                        // ms later.
                        if(groupActivity.doubleMark) {
                            // The row comes from the view's own adapter, so the position matches
                            // the rows the list shows.
                            Map<String, Object> map = (Map<String, Object>) parent.getAdapter().getItem(position);
                            if (map != null) {
                                groupActivity.doubleMark = false;
                                groupActivity.doubleHandler.sendEmptyMessageDelayed(0, 500);
                                Intent it = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("group_id", groupActivity.groupID);
                                // getGroupOne's parser puts every key read here into each row it
                                // builds, using defaults where the reply lacks a value, so
                                // toString is never called on an absent key for those rows.
                                bundle.putString("icon", map.get("icon").toString());
                                bundle.putString("name", map.get("nickName").toString());
                                bundle.putString("time", map.get("created_on").toString());
                                bundle.putString("title", map.get("title").toString());
                                bundle.putString("topic_id", map.get("info_topic_id").toString());
                                // type is kept as a string in the row; StringUtils.toInt turns it
                                // into the int TopicActivity gets as topicType.
                                bundle.putInt("topicType", StringUtils.toInt(map.get("type")));
                                bundle.putString("created_by", map.get("created_by").toString());
                                // The parser stores "0" when vote_finished_flag is missing, so
                                // such a topic opens with state "1"; a flag of "1" gives state
                                // "2".
                                if (StringUtils.toInt(map.get("vote_finished_flag")) > 0) {
                                    bundle.putString("state", "2");//投票已结束
                                } else {
                                    bundle.putString("state", "1");//正常
                                }
                                bundle.putString("level", map.get("level").toString());
                                bundle.putString("levelName", map.get("levelName").toString());
                                bundle.putString("totalMoney", map.get("totalMoney").toString());
                                bundle.putString("totalUser", map.get("totalUser").toString());
                                it.putExtras(bundle);
                                it.setClass(getActivity(), TopicActivity.class);
                                // Request code GROUP_TO_TOPIC must match what the result handler expects for
                                // topic screens.
                                startActivityForResult(it, AppManager.GROUP_TO_TOPIC);
                            }
                        }
                    }
                });
            } else {
                invitationAdapter.refreshData(data);
            }
        }
    }

    /**
     * 公告、神图
     */
    private void initTopicListView(){
        // Same two-step flow as the invitation list, with getGroupSecond as the fetch.
        if (bFirst) {
            bFirst = false;
            mPage = 1;
            getGroupSecond(groupActivity.groupID, mPage + "");
        } else {
            if (data == null) {
                data = new ArrayList<Map<String, Object>>();
            }
            groupActivity.addData(data, oldData);
            if (data.size() == 0) {

            }
            listView.setFocusable(false);
            if (topicAdapter == null) {
                topicAdapter = new TopicAdapter(getActivity(), data, 1,null);
                listView.setAdapter(topicAdapter);
                //公告、神图列表 点击事件
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // Same tap gate and extras as the invitation list; getGroupSecond fills
                        // the same keys in each row, so the same reads hold.
                        if(groupActivity.doubleMark) {
                            Map<String, Object> map = (Map<String, Object>) parent.getAdapter().getItem(position);
                            if (map != null) {
                                groupActivity.doubleMark = false;
                                groupActivity.doubleHandler.sendEmptyMessageDelayed(0, 500);
                                Intent it = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("group_id", groupActivity.groupID);
                                bundle.putString("icon", map.get("icon").toString());
                                bundle.putString("name", map.get("nickName").toString());
                                bundle.putString("time", map.get("created_on").toString());
                                bundle.putString("title", map.get("title").toString());
                                bundle.putString("topic_id", map.get("info_topic_id").toString());
                                bundle.putInt("topicType", StringUtils.toInt(map.get("type")));
                                bundle.putString("created_by", map.get("created_by").toString());
                                if (StringUtils.toInt(map.get("vote_finished_flag")) > 0) {
                                    bundle.putString("state", "2");//投票已结束
                                } else {
                                    bundle.putString("state", "1");//正常
                                }
                                bundle.putString("level", map.get("level").toString());
                                bundle.putString("levelName", map.get("levelName").toString());
                                bundle.putString("totalMoney", map.get("totalMoney").toString());
                                bundle.putString("totalUser", map.get("totalUser").toString());
                                it.putExtras(bundle);
                                it.setClass(getActivity(), TopicActivity.class);
                                startActivityForResult(it, AppManager.GROUP_TO_TOPIC);
                            }
                        }
                    }
                });
            } else {
                topicAdapter.refreshData(data);
            }
        }
    }

    /**
     * 即将到来，进行中|已结束
     */
    private void initActivityTVListView(){
        // Same two-step flow, fetching events through getGroupActivity and drawing them with
        // ActivityTVAdapter.
        if (bFirst) {
            bFirst = false;
            mPage = 1;
            getGroupActivity(groupActivity.groupID, mPage + "");
        } else {
            if (data == null) {
                data = new ArrayList<Map<String, Object>>();
            }
            groupActivity.addData(data, oldData);
            if (data.size() == 0) {

            }
            if (activityTVAdapter == null) {
                activityTVAdapter = new ActivityTVAdapter(getActivity(), data);
                listView.setAdapter(activityTVAdapter);
                //即将到来列表 点击事件
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Event rows use other keys than topics: time, name and eventId fill the
                        // time, title and topic_id extras, and no author fields are sent.
                        if(groupActivity.doubleMark) {
                            Map<String, Object> map = (Map<String, Object>) parent.getAdapter().getItem(position);
                            if (map != null) {
                                groupActivity.doubleMark = false;
                                groupActivity.doubleHandler.sendEmptyMessageDelayed(0, 500);
                                Intent it = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("group_id", groupActivity.groupID);
                                bundle.putString("time", map.get("time").toString());
                                bundle.putString("title", map.get("name").toString());
                                bundle.putString("topic_id", map.get("eventId").toString());
                                // type carries the list type, which is 2 on this path, and
                                // topicType is fixed at 3 for events.
                                bundle.putInt("type", topicGroupType);
                                bundle.putInt("topicType", 3);
                                // State comes from two flags, as ActivityTVAdapter shows them: a
                                // startedFlag below 0 gives "0" (未开始); if it has started, an
                                // endFlag above 0 gives "2" (已结束), otherwise "1" (进行中).
                                if (StringUtils.toInt(map.get("startedFlag")) < 0) {
                                    bundle.putString("state", "0");
                                } else {
                                    if (StringUtils.toInt(map.get("endFlag")) > 0) {
                                        bundle.putString("state", "2");
                                    } else {
                                        bundle.putString("state", "1");
                                    }
                                }
                                it.putExtras(bundle);
                                it.setClass(getActivity(), TopicActivity.class);
                                startActivityForResult(it, AppManager.GROUP_TO_TOPIC);
                            }
                        }
                    }
                });
            } else {
                activityTVAdapter.refreshData(data);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // ArrayList and HashMap are Serializable, so the shown rows go into the bundle as they
        // are; a data still null is stored as null.
        outState.putSerializable("data", data);
    }

    /**
     * 公告、邀请函、神图 获取群main页面帖子
     */
    private void getGroupOne(final String groupId, final String topicType, final String pageNum) {
        // Fetches one page of main-page topics with topicType "0". The loading indicator is shown
        // here and hidden first thing in the reply handler for every message code.
        groupActivity.showLoading();
        // Made on the calling thread, which must have a Looper, so handleMessage runs there rather
        // than on the worker; it closes over pageNum to tell a refresh from a next-page load.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                groupActivity.hideLoading();
                // the user may have left the screen while the request was out
                if (getActivity() == null) {
                    return;
                }
                // Codes from the worker: 1 rows parsed, 0 result false without netWorkCode, -2
                // result false with netWorkCode and errorMsg in obj, -1 a reply that could not be
                // read as expected.
                if (msg.what == 1) {
                    Map<String, ArrayList<Map<String, Object>>> map = (Map<String, ArrayList<Map<String, Object>>>) msg.obj;
                    // Page 1 replaces oldData and drops data, and the builder call rebuilds the
                    // list from them; mPage is left as it is.
                    if(pageNum.equals("1")){
                        oldData = map.get("topicList");
                        data = null;
                        initInvitationListView();
                        groupActivity.mPtrFrame.refreshComplete();
                    }else{
                        // A later page is appended to oldData, which a page-1 reply has set
                        // because onLoadMore refreshes while it is null, then goes to addData with
                        // the existing data list, and the adapter is told its list changed.
                        oldData.addAll(map.get("topicList"));
                        groupActivity.addData(data, oldData);
                        invitationAdapter.notifyDataSetChanged();
                        footerView.stopLoad();
                    }

                } else if (msg.what == 0) {
                    // An empty or refused page 1 still rebuilds the list: with data null the
                    // builder starts a new empty list and passes it to addData with whatever
                    // oldData already holds.
                    if(pageNum.equals("1")) {
                        data = null;
                        initInvitationListView();
                        groupActivity.mPtrFrame.refreshComplete();
                        mPage = 1;
                    }else{
                        // Example: a footer load raised mPage from 2 to 3; a result-false reply
                        // brings it back to 2 and shows no_more, so the next footer load asks for
                        // page 3 again.
                        mPage--;
                        UIHelper.ToastMessage(getActivity(), getString(R.string.no_more));
                        footerView.stopLoad();
                    }
                }else if (msg.what == -2){
                    UIHelper.ToastMessage(getActivity(), (String) msg.obj);
                }else if (msg.what == -1) {
                    UIHelper.ToastMessage(getActivity(), R.string.error_get_group_one);
                }
                // Codes -1 and -2 end the refresh or footer load through loadFailed, which also
                // takes back a next-page number; codes 0 and 1 already ended it above.
                if (msg.what < 0) {
                    loadFailed(pageNum);
                }
            }
        };
        // Network and parsing run on a plain thread; only the Message crosses back, and rows are
        // sent only when the whole page parses.
        new Thread() {
            public void run() {
                Message msg = new Message();
                Map<String, ArrayList<Map<String, Object>>> result = new HashMap<String, ArrayList<Map<String, Object>>>();
                try {
                    // Form fields for the main-page topic endpoint; pageNum is the decimal string
                    // the callers build from mPage.
                    Map<String,Object> pustData = new HashMap<String,Object>();
                    pustData.put("groupId",groupId);
                    pustData.put("topicType",topicType);
                    pustData.put("pageNum", pageNum);
                    // This local data is the response body; inside the thread it hides the field
                    // of the same name.
                    String data = HttpUtil.pustRequest("https://api.groupservice.example/api/groups/getMainPageTopic", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    // getBoolean throws JSONException when result is absent or not a boolean,
                    // which ends in code -1.
                    if (jsonParser.getBoolean("result")) {
                        // Users keyed by userId so each topic can look up its owner's icon,
                        // nickname and contribution; a repeated userId keeps the last entry.
                        Map<String, Map<String, Object>> userInfoList = new HashMap<String, Map<String, Object>>();
                        JSONArray userInfos = jsonParser.getJSONObject("data").getJSONArray("userInfoList");
                        int i;
                        for (i = 0; i < userInfos.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("contribution", userInfos.getJSONObject(i).getString("contribution"));
                            map.put("icon", userInfos.getJSONObject(i).getString("icon"));
                            map.put("nickName", userInfos.getJSONObject(i).getString("nickName"));
                            map.put("userId", userInfos.getJSONObject(i).getString("userId"));
                            userInfoList.put(userInfos.getJSONObject(i).getString("userId"), map);
                        }
                        JSONObject topicMoneyList = jsonParser.getJSONObject("data").getJSONObject("topicMoneyList");
                        JSONArray topic = jsonParser.getJSONObject("data").getJSONArray("topicList");
                        // userLevelList is read by position: the i-th level entry goes with the
                        // i-th topic, not with a user id.
                        JSONArray userLevel = jsonParser.getJSONObject("data").getJSONArray("userLevelList");
                        ArrayList<Map<String, Object>> topicList = new ArrayList<Map<String, Object>>();
                        // Each topic becomes a map of strings; topic_id is stored as
                        // info_topic_id, the key the click handler reads.
                        for (i = 0; i < topic.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            String topic_id = topic.getJSONObject(i).getString("topic_id");
                            map.put("info_topic_id", topic_id);
                            map.put("created_on", topic.getJSONObject(i).getString("created_on"));
                            map.put("type", topic.getJSONObject(i).getString("type"));
                            map.put("short_cut", topic.getJSONObject(i).getString("short_cut"));
                            map.put("title", topic.getJSONObject(i).getString("title"));
                            map.put("good_count", topic.getJSONObject(i).getString("good_count"));
                            map.put("reply_count", topic.getJSONObject(i).getString("reply_count"));
                            String created_by = topic.getJSONObject(i).getString("owner");
                            map.put("created_by", created_by);
                            // The owner must appear in userInfoList; a reply without him is
                            // unreadable like any other missing field.
                            Map<String, Object> userInfo = userInfoList.get(created_by);
                            if (userInfo == null) {
                                throw new JSONException("no userInfo for owner " + created_by);
                            }
                            map.put("icon", userInfo.get("icon"));
                            map.put("contribution", userInfo.get("contribution"));
                            map.put("nickName", userInfo.get("nickName"));
                            //用户级别列表可能比帖子列表短
                            if(i< userLevel.length()){
                                // Example: three topics and two level entries give the third topic
                                // level "0" and the default level name; an entry lacking level or
                                // levelName gets "0" for that field.
                                map.put("level", userLevel.getJSONObject(i).has("level") ? userLevel.getJSONObject(i).getString("level") : "0");
                                map.put("levelName", userLevel.getJSONObject(i).has("levelName") ? userLevel.getJSONObject(i).getString("levelName") : "0");
                            }else {
                                map.put("level", "0");
                                map.put("levelName", "代孵粉");
                            }
                            // topicMoneyList is an object keyed by topic_id; a topic without an
                            // entry gets "0" for both money and users.
                            if (topicMoneyList.has(topic_id)) {
                                map.put("totalMoney", topicMoneyList.getJSONObject(topic_id).getString("totalMoney"));
                                map.put("totalUser", topicMoneyList.getJSONObject(topic_id).getString("totalUser"));
                            } else {
                                map.put("totalMoney", "0");
                                map.put("totalUser", "0");
                            }
                            // Only type "2" topics carry the vote fields; an empty item_count is
                            // stored as three comma-separated zeros.
                            if (topic.getJSONObject(i).getString("type").equals("2")) {
                                map.put("image_vote", topic.getJSONObject(i).getString("image_vote"));
                                map.put("image", topic.getJSONObject(i).getString("image"));
                                map.put("item_desc", topic.getJSONObject(i).getString("item_desc"));
                                if (topic.getJSONObject(i).getString("item_count").equals("")) {
                                    map.put("item_count", "0,0,0");
                                } else {
                                    map.put("item_count", topic.getJSONObject(i).getString("item_count"));
                                }
                            }
                            // A missing vote_finished_flag is stored as "0", which the click
                            // handler turns into state "1".
                            if (topic.getJSONObject(i).has("vote_finished_flag")) {
                                map.put("vote_finished_flag", topic.getJSONObject(i).getString("vote_finished_flag"));
                            } else {
                                map.put("vote_finished_flag", "0");
                            }
                            topicList.add(map);
                        }
                        // Rows are wrapped under topicList, the key the reply handler reads from
                        // msg.obj.
                        result.put("topicList", topicList);
                        msg.what = 1;
                        msg.obj = result;
                    } else {
                        // netWorkCode selects code -2; that message is sent here and the method
                        // returns, so it is sent once.
                        if (jsonParser.has("netWorkCode")){
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        // Without netWorkCode the reply is taken as an empty or ended page, code
                        // 0; a missing errorMsg makes getString throw and turns it into code -1.
                        System.out.println("------getGroupOne--Error ---------" + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException e) {
                    // A missing field or owner leaves code -1 with no obj, and rows parsed before
                    // the failure are dropped.
                    msg.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 公告、神图 获取群帖子list
     */
    private void getGroupSecond(final String groupId, final String pageNum) {
        // Same request shape and parsing rules as getGroupOne, sent to the second-topic endpoint
        // without topicType; the reply handler differs in how a later page is kept.
        groupActivity.showLoading();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                groupActivity.hideLoading();
                // the user may have left the screen while the request was out
                if (getActivity() == null) {
                    return;
                }
                // Same message codes as getGroupOne; page 1 replaces oldData and rebuilds the list
                // from it.
                if (msg.what == 1) {
                    Map<String, ArrayList<Map<String, Object>>> map = (Map<String, ArrayList<Map<String, Object>>>) msg.obj;
                    if(pageNum.equals("1")){
                        oldData = map.get("topicList");
                        data = null;
                        initTopicListView();
                        groupActivity.mPtrFrame.refreshComplete();
                    }else{
                        // A later page replaces oldData with just the new rows before addData and
                        // the adapter notice; getGroupOne appends instead.
                        oldData = map.get("topicList");
                        groupActivity.addData(data, oldData);
                        topicAdapter.notifyDataSetChanged();
                        footerView.stopLoad();
                    }

                } else if (msg.what == 0) {
                    // An empty or refused page 1 rebuilds the list from a new empty data and
                    // resets mPage; a later page gives back its number, shows no_more and stops
                    // the footer.
                    if(pageNum.equals("1")) {
                        data = null;
                        initTopicListView();
                        mPage = 1;
                        groupActivity.mPtrFrame.refreshComplete();
                    }else{
                        mPage--;
                        UIHelper.ToastMessage(getActivity(), getString(R.string.no_more));
                        footerView.stopLoad();
                    }
                }else if (msg.what == -2){
                    UIHelper.ToastMessage(getActivity(), (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(getActivity(), R.string.error_get_group_second);
                }
                // Codes -1 and -2 end the refresh or footer load through loadFailed, which takes
                // back a next-page number.
                if (msg.what < 0) {
                    loadFailed(pageNum);
                }
            }
        };
        // Worker thread as in getGroupOne: owners must be in userInfoList, levels match topics by
        // position, money is looked up by topic_id.
        new Thread() {
            public void run() {
                Message msg = new Message();
                Map<String, ArrayList<Map<String, Object>>> result = new HashMap<String, ArrayList<Map<String, Object>>>();
                try {
                    Map<String,Object> pustData = new HashMap<String,Object>();
                    pustData.put("groupId",groupId);
                    pustData.put("pageNum", pageNum);
                    // This local data is the response body and hides the field of the same name.
                    String data = HttpUtil.pustRequest("https://api.groupservice.example/api/groups/getSecondTopic", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        Map<String, Map<String, Object>> userInfoList = new HashMap<String, Map<String, Object>>();
                        JSONArray userInfos = jsonParser.getJSONObject("data").getJSONArray("userInfoList");
                        int i;
                        for (i = 0; i < userInfos.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("contribution", userInfos.getJSONObject(i).getString("contribution"));
                            map.put("icon", userInfos.getJSONObject(i).getString("icon"));
                            map.put("nickName", userInfos.getJSONObject(i).getString("nickName"));
                            map.put("userId", userInfos.getJSONObject(i).getString("userId"));
                            userInfoList.put(userInfos.getJSONObject(i).getString("userId"), map);
                        }
                        JSONObject topicMoneyList = jsonParser.getJSONObject("data").getJSONObject("topicMoneyList");
                        JSONArray topic = jsonParser.getJSONObject("data").getJSONArray("topicList");
                        JSONArray userLevel = jsonParser.getJSONObject("data").getJSONArray("userLevelList");
                        ArrayList<Map<String, Object>> topicList = new ArrayList<Map<String, Object>>();
                        for (i = 0; i < topic.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            String topic_id = topic.getJSONObject(i).getString("topic_id");
                            map.put("info_topic_id", topic_id);
                            map.put("created_on", topic.getJSONObject(i).getString("created_on"));
                            map.put("type", topic.getJSONObject(i).getString("type"));
                            map.put("short_cut", topic.getJSONObject(i).getString("short_cut"));
                            map.put("title", topic.getJSONObject(i).getString("title"));
                            map.put("good_count", topic.getJSONObject(i).getString("good_count"));
                            map.put("reply_count", topic.getJSONObject(i).getString("reply_count"));
                            String created_by = topic.getJSONObject(i).getString("owner");
                            map.put("created_by", created_by);
                            // A topic whose owner has no userInfoList entry fails the whole page
                            // as code -1.
                            Map<String, Object> userInfo = userInfoList.get(created_by);
                            if (userInfo == null) {
                                throw new JSONException("no userInfo for owner " + created_by);
                            }
                            map.put("icon", userInfo.get("icon"));
                            map.put("contribution", userInfo.get("contribution"));
                            map.put("nickName", userInfo.get("nickName"));
                            //用户级别列表可能比帖子列表短
                            if(i< userLevel.length()){
                                map.put("level", userLevel.getJSONObject(i).has("level") ? userLevel.getJSONObject(i).getString("level") : "0");
                                map.put("levelName", userLevel.getJSONObject(i).has("levelName") ? userLevel.getJSONObject(i).getString("levelName") : "0");
                            }else {
                                map.put("level", "0");
                                map.put("levelName", "代孵粉");
                            }
                            if (topicMoneyList.has(topic_id)) {
                                map.put("totalMoney", topicMoneyList.getJSONObject(topic_id).getString("totalMoney"));
                                map.put("totalUser", topicMoneyList.getJSONObject(topic_id).getString("totalUser"));
                            } else {
                                map.put("totalMoney", "0");
                                map.put("totalUser", "0");
                            }

                            // Vote fields exist only on type "2" topics; an empty item_count is
                            // stored as three comma-separated zeros.
                            if (topic.getJSONObject(i).getString("type").equals("2")) {
                                map.put("image_vote", topic.getJSONObject(i).getString("image_vote"));
                                map.put("image", topic.getJSONObject(i).getString("image"));
                                map.put("item_desc", topic.getJSONObject(i).getString("item_desc"));
                                if (topic.getJSONObject(i).getString("item_count").equals("")) {
                                    map.put("item_count", "0,0,0");
                                } else {
                                    map.put("item_count", topic.getJSONObject(i).getString("item_count"));
                                }
                            }
                            if (topic.getJSONObject(i).has("vote_finished_flag")) {
                                map.put("vote_finished_flag", topic.getJSONObject(i).getString("vote_finished_flag"));
                            } else {
                                map.put("vote_finished_flag", "0");
                            }
                            topicList.add(map);
                        }
                        // Wrapped under topicList, as the reply handler expects.
                        result.put("topicList", topicList);
                        msg.what = 1;
                        msg.obj = result;
                    } else {
                        if (jsonParser.has("netWorkCode")){
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------getGroupSecond--Error ---------" + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException e) {
                    msg.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 即将到来，进行中|已结束
     */
    private void getGroupActivity(final String groupId, final String pageNum) {
        // Fetches one page of group events; unlike the topic fetches, msg.obj on success holds the
        // row list itself, not a map around it.
        groupActivity.showLoading();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                groupActivity.hideLoading();
                // the user may have left the screen while the request was out
                if (getActivity() == null) {
                    return;
                }
                if (msg.what == 1) {
                    // Page 1 replaces oldData, drops data and rebuilds; a later page replaces
                    // oldData, passes it to addData with data and notifies the event adapter.
                    if(pageNum.equals("1")){
                        oldData = (ArrayList<Map<String, Object>>) msg.obj;
                        data = null;
                        initActivityTVListView();
                        groupActivity.mPtrFrame.refreshComplete();
                    }else{
                        oldData = (ArrayList<Map<String, Object>>) msg.obj;
                        groupActivity.addData(data, oldData);
                        activityTVAdapter.notifyDataSetChanged();
                        footerView.stopLoad();
                    }
                } else if (msg.what == 0) {
                    // Code 0 rebuilds the list from data and oldData for page 1 and later pages
                    // alike, and unlike the topic handlers it keeps data as it is.
                    initActivityTVListView();
                    if(pageNum.equals("1")) {
                        mPage = 1;
                        groupActivity.mPtrFrame.refreshComplete();
                    }else{
                        mPage--;
                        UIHelper.ToastMessage(getActivity(), getString(R.string.no_more));
                        footerView.stopLoad();
                    }
                } else if (msg.what == -2){
                    UIHelper.ToastMessage(getActivity(), (String) msg.obj);
                }else if (msg.what == -1) {
                    // A parse failure reuses the error_get_group_one text.
                    UIHelper.ToastMessage(getActivity(), R.string.error_get_group_one);
                }
                if (msg.what < 0) {
                    loadFailed(pageNum);
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                // The row list itself; it reaches the handler as msg.obj only when every event
                // parses.
                ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
                try {
                    Map<String,Object> pustData = new HashMap<String,Object>();
                    pustData.put("groupId",groupId);
                    pustData.put("pageNum", pageNum);
                    String data = HttpUtil.pustRequest("https://api.groupservice.example/api/groups/event/getMainPageEventList", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        JSONArray eventList = jsonParser.getJSONObject("data").getJSONArray("eventList");
                        for (int i = 0; i < eventList.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            // Event fields are renamed for ActivityTVAdapter: shortCut to bg,
                            // title to name, joinCount to num and createdOn to time.
                            map.put("eventId", eventList.getJSONObject(i).getString("eventId"));
                            map.put("bg", eventList.getJSONObject(i).getString("shortCut"));
                            map.put("name", eventList.getJSONObject(i).getString("title"));
                            map.put("num", eventList.getJSONObject(i).getString("joinCount"));
                            map.put("time", eventList.getJSONObject(i).getString("createdOn"));
                            // Absent flags become "0", so an event lacking both opens with state
                            // "1" when tapped.
                            if (eventList.getJSONObject(i).has("startedFlag")) {
                                map.put("startedFlag", eventList.getJSONObject(i).getString("startedFlag"));
                            } else {
                                map.put("startedFlag", "0");
                            }
                            if (eventList.getJSONObject(i).has("endFlag")) {
                                map.put("endFlag", eventList.getJSONObject(i).getString("endFlag"));
                            } else {
                                map.put("endFlag", "0");
                            }
                            result.add(map);
                        }
                        msg.what = 1;
                        msg.obj = result;
                    } else {
                        // netWorkCode selects code -2, sent here with the method returning so it
                        // goes out once; otherwise result false is code 0.
                        if (jsonParser.has("netWorkCode")){
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------getGroupThree--Error ---------" + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException e) {
                    msg.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Restarts the current list at page 1: sets bFirst so the next list build fetches page 1,
     * resets mPage, and calls the fetch that matches the list type.
     */
    public void onRefresh() {
        bFirst = true;
        mPage = 1;
        switch (topicGroupType){
            case 0:
                // Type 0 sends topicType "0", as the first load does.
                getGroupOne(groupActivity.groupID, 0 + "", mPage + "");
                break;
            case 1:
                getGroupSecond(groupActivity.groupID, mPage + "");
                break;
            case 2:
                getGroupActivity(groupActivity.groupID, mPage + "");
                break;
            default:
                break;
        }
    }

    /**
     * Called by the footer. When groupActivity.addData returns true, rows still in oldData are
     * shown with no request. Otherwise the page number goes up and the next page is fetched. The
     * next-page handling needs the adapter and oldData that page 1 sets up, so while page 1 has
     * never come (its load failed) the footer loads page 1 again, as a refresh does.
     */
    public void onLoadMore() {
        if (oldData == null) {
            footerView.stopLoad();
            onRefresh();
            return;
        }
        switch (topicGroupType){
            case 0:
                // Example: with mPage 1 and addData returning false, mPage becomes 2 and
                // getGroupOne asks for "2"; the reply then either merges that page or, on code 0,
                // puts mPage back to 1.
                if (groupActivity.addData(data, oldData)) {
                    invitationAdapter.notifyDataSetChanged();
                    footerView.stopLoad();
                } else {
                    mPage++;
                    getGroupOne(groupActivity.groupID, 0 + "", mPage + "");
                }
                break;
            case 1:
                if (groupActivity.addData(data, oldData)) {
                    topicAdapter.notifyDataSetChanged();
                    footerView.stopLoad();
                } else {
                    mPage++;
                    getGroupSecond(groupActivity.groupID, mPage + "");
                }
                break;
            case 2:
                if (groupActivity.addData(data, oldData)) {
                    activityTVAdapter.notifyDataSetChanged();
                    footerView.stopLoad();
                } else {
                    mPage++;
                    getGroupActivity(groupActivity.groupID, mPage + "");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View getScrollableView() {
        // ScrollableHelper is given the pull layout, not the inner ListView.
        return root;
    }

    @Override
    public void onLoad(BaseFooterView baseFooterView) {
        // Footer callback; onLoadMore chooses between showing rows already held and fetching the
        // next page.
        onLoadMore();
    }

    /** A failed request ends the refresh (page 1) or the footer load, and takes its page back. */
    private void loadFailed(String pageNum) {
        // pageNum is the string the fetch was called with, so "1" means a first load or refresh.
        // Example: page 3 failing with -1 brings mPage back from 3 to 2.
        if (pageNum.equals("1")) {
            groupActivity.mPtrFrame.refreshComplete();
        } else {
            mPage--;
            footerView.stopLoad();
        }
    }
}
