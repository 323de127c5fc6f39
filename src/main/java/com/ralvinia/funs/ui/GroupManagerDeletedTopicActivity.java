/*
 * Shows a group's deleted topics page by page and lets the user restore one.
 * getDeletedTopicContent posts the group id, page number and token on a worker thread, turns the
 * JSON reply into one map per topic, and passes a result code to a Handler that fills the list and
 * stops the header and footer animations. Pull-to-refresh starts again at page 1, and a footer
 * load picks the page from how many rows are held. A row click checks login and then calls
 * topicRecovery, which drops the restored rows on success. deletedTopicData and mPage are shared
 * by the fetch handler, the recovery handler, onLoad and the click listener.
 */
package com.ralvinia.funs.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.GroupManagerDeletedTopicAdapter;
import com.ralvinia.funs.app.AppContext;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.listenner.MyListViewClickListener;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.logic.TaskType;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseFooterView;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseHeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName  GroupManagerDeletedTopicActivity
 * @Description:删帖恢复页
 */
public class GroupManagerDeletedTopicActivity extends IdeaCodeActivity implements
        BaseHeaderView.OnRefreshListener, BaseFooterView.OnLoadListener{

    /**
     * Rows currently held, one map per deleted topic. The click listener indexes it by list
     * position, and the recovery handler removes rows from it by topic id.
     */
    private ArrayList<Map<String, Object>> deletedTopicData;

    private ListView deletedTopicList;

    /**
     * Last page requested, counting from 1. onLoad uses it with the row count to pick the next
     * page, and a failed later page steps it back.
     */
    private int mPage = 1;

    private String groupID;

    /**
     * Created on the first initListView call. Later calls hand it the new rows instead of building
     * another adapter.
     */
    private GroupManagerDeletedTopicAdapter groupManagerDeletedTopicAdapter = null;

    BaseHeaderView headerView;
    BaseFooterView footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_refresh_more_list);
        deletedTopicList = (ListView) findViewById(R.id.list);

        headerView = (BaseHeaderView) findViewById(R.id.header);
        headerView.setOnRefreshListener(this);
        footerView = (BaseFooterView) findViewById(R.id.footer);
        footerView.setOnLoadListener(this);

        setCustomActionBar(false,false,false,false);
        setTitle("删帖恢复");
        // The starting Intent must carry a "groupID" extra. Every fetch and recovery request sends
        // this id.
        groupID = getIntent().getExtras().getString("groupID");
    }

    @Override
    public void init() {
        mPage = 1;
        //获取已删帖子列表
        getDeletedTopicContent(groupID, "" + mPage);
    }

    @Override
    public void refresh(Object... param) {
        // The first parameter picks the event. For TS_GROUP_DELETED_TOPIC_CONTENT, the second is a
        // result map holding deletedTopicContentList. For TS_GROUP_TOPIC_RECOVERY, it is a boolean
        // success flag.
        int type = (Integer) param[0];
        switch (type) {
            case TaskType.TS_GROUP_DELETED_TOPIC_CONTENT:
                Map<String, Object> res = (Map<String, Object>) param[1];
                // Replaces all held rows with the list from the result map and redraws through
                // initListView.
                deletedTopicData = (ArrayList<Map<String, Object>>) res.get("deletedTopicContentList");
                initListView();
                break;
            case TaskType.TS_GROUP_TOPIC_RECOVERY:
                boolean result = (boolean) param[1];
                if (result) {
                    UIHelper.ToastMessage(mContext, "恢复帖子成功");
                    // After a successful restore, the current page is requested again so the list
                    // reflects the server.
                    getDeletedTopicContent(groupID, "" + mPage);
                }  else {
                    UIHelper.ToastMessage(mContext, "恢复帖子失败");
                }
                break;
        }
    }

    /**
     * Each row click goes to myOnClick with its position. The recovery request is only sent if the
     * login check passes.
     */
    private MyListViewClickListener mListener = new MyListViewClickListener() {
        @Override
        public void myOnClick(int position, View v) {
            AppContext appContext = (AppContext) mContext.getApplicationContext();
            if (appContext.login((Activity) mContext)) {
                //删帖恢复接口
                topicRecovery(deletedTopicData.get(position).get("info_topic_id").toString(), groupID);
            }
        }
    };

    /**
     * 初始化ListView
     */
    private void initListView() {
        // A null list, set after a failed first-page load, becomes an empty list so the adapter
        // always has a list to show.
        if (deletedTopicData == null) {
            deletedTopicData = new ArrayList<>();
        }
        // An empty result, including an empty first page, shows the "no more" toast.
        if (deletedTopicData.size() == 0) {
            UIHelper.ToastMessage(mContext, getString(R.string.no_more));
        }
        if (groupManagerDeletedTopicAdapter == null) {
            groupManagerDeletedTopicAdapter = new GroupManagerDeletedTopicAdapter(this, deletedTopicData, mListener);
            deletedTopicList.setAdapter(groupManagerDeletedTopicAdapter);
        } else {
            groupManagerDeletedTopicAdapter.refreshData(deletedTopicData);
        }
    }

    /**
     * deletedTopicContent接口
     * @param groupId
     * @param pageNum
     */
    private void getDeletedTopicContent(final String groupId, final String pageNum) {
        showLoading();
        // A no-argument Handler binds to the looper of the thread that calls this method.
        // handleMessage therefore runs there, away from the worker thread.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                hideLoading();
                // Code 1 is success, 0 is a server error message, -2 is an errorMsg that came with
                // netWorkCode, and -1 shows the group-exit error string. Every code ends a running
                // pull-to-refresh or footer load.
                if (msg.what == 1) {
                    Map<String, Object> result = (Map<String, Object>) msg.obj;
                    // Page 1 replaces the whole list. Later pages are appended to the rows already
                    // held.
                    if (pageNum.equals("1")) {
                        deletedTopicData = (ArrayList<Map<String, Object>>) result.get("deletedTopicContentList");
                        initListView();
                        headerView.stopRefresh();
                        footerView.stopLoad();
                    } else {
                        // Trims the held rows to the (page - 1) * 10 that belong to earlier pages
                        // before appending. With page "3" and 25 rows, indices 24 down to 20 are
                        // removed, which leaves 20. The new page is then added, so requesting the
                        // same page again replaces its rows instead of repeating them.
                        for (int i = deletedTopicData.size() - 1; i >= (StringUtils.toInt(pageNum) - 1) * 10; i--) {
                            deletedTopicData.remove(i);
                        }
                        groupManagerDeletedTopicAdapter.addNewData((ArrayList<Map<String,Object>>)result.get("deletedTopicContentList"));

                        footerView.stopLoad();
                    }
                } else if (msg.what == 0) {
                    if (pageNum.equals("1")) {
                        // Clearing to null makes initListView show an empty list with the "no
                        // more" toast. The server's message is shown as well.
                        deletedTopicData = null;
                        initListView();
                        mPage = 1;
                        UIHelper.ToastMessage(mContext,(String)msg.obj);
                        headerView.stopRefresh();
                        footerView.stopLoad();
                    } else {
                        // A failed later page undoes onLoad's increment. With mPage 3, it goes
                        // back to 2, so the next footer load asks for page 3 again.
                        mPage--;
                        UIHelper.ToastMessage(mContext, getString(R.string.no_more));
                        footerView.stopLoad();
                    }
                } else if(msg.what == -2){
                    UIHelper.ToastMessage(mContext,(String)msg.obj);
                    headerView.stopRefresh();
                    footerView.stopLoad();
                } else if (msg.what==-1) {
                    UIHelper.ToastMessage(mContext, R.string.error_group_exit  );
                    headerView.stopRefresh();
                    footerView.stopLoad();
                }
            }
        };
        new Thread() {
            // The Message and result map are fields of this one-shot thread. Each call builds a
            // new thread, so they are never reused between requests.
            Message msg = new Message();
            Map<String, Object> result = new HashMap<>();
            public void run() {
                try {
                    Map<String, Object> pustData = new HashMap<>();
                    pustData.put("groupId", groupId);
                    pustData.put("pageNum", pageNum);
                    // The request carries the session token held in HiFunNet.signID.
                    pustData.put("token", HiFunNet.signID);
                    String data = HttpUtil.pustRequest("https://api.community.example/api/groups/deletedTopicContent", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        // Keyed by userId, so each topic's owner can be joined to its profile
                        // below.
                        Map<String, Map<String, Object>> userInfoList = new HashMap<>();
                        // A "data" value that is a JSONArray instead of an object produces an
                        // empty topic list with success code 1.
                        if (!jsonParser.get("data").getClass().toString().equals("class org.json.JSONArray")) {
                            JSONArray userInfos = jsonParser.getJSONObject("data").getJSONArray("UserInfo");
                            for (int i = 0; i < userInfos.length(); i++) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("contribution", userInfos.getJSONObject(i).getString("contribution"));
                                map.put("icon", userInfos.getJSONObject(i).getString("icon"));
                                map.put("nickName", userInfos.getJSONObject(i).getString("nickName"));
                                map.put("userId", userInfos.getJSONObject(i).getString("userId"));
                                userInfoList.put(userInfos.getJSONObject(i).getString("userId"), map);
                            }
                            JSONArray deletedTopicContent = jsonParser.getJSONObject("data").getJSONArray("deletedTopicContent");
                            JSONArray userLevel = jsonParser.getJSONObject("data").getJSONArray("userLevel");
                            Map<String, Object> map;
                            ArrayList<Map<String, Object>> topicList = new ArrayList<>();
                            for (int i = 0; i < deletedTopicContent.length(); i++) {
                                map = new HashMap<>();
                                // The server's topic_id is stored as info_topic_id. The click
                                // listener and the recovery handler read that key.
                                map.put("info_topic_id", deletedTopicContent.getJSONObject(i).getString("topic_id"));
                                map.put("created_on", deletedTopicContent.getJSONObject(i).getString("created_on"));
                                map.put("title", deletedTopicContent.getJSONObject(i).getString("title"));
                                map.put("type", deletedTopicContent.getJSONObject(i).getString("type"));
                                String created_by = deletedTopicContent.getJSONObject(i).getString("owner");
                                map.put("created_by", created_by);
                                // The owner field of the topic is looked up in the user profiles
                                // parsed above, and its icon, contribution and nickname are copied
                                // into the row.
                                Map<String, Object> userInfo = userInfoList.get(created_by);
                                map.put("icon", userInfo.get("icon"));
                                map.put("contribution", userInfo.get("contribution"));
                                map.put("nickName", userInfo.get("nickName"));
                                // userLevel is matched to topics by index. When it holds fewer
                                // entries than there are topics, the remaining rows get level "0"
                                // and a fixed default level name.
                                if (i < userLevel.length()) {
                                    map.put("level", userLevel.getJSONObject(i).has("level") ? userLevel.getJSONObject(i).getString("level") : "0");
                                    map.put("levelName", userLevel.getJSONObject(i).has("levelName") ? userLevel.getJSONObject(i).getString("levelName") : "0");
                                }else {
                                    map.put("level", "0");
                                    map.put("levelName", "代孵粉");
                                }
                                topicList.add(map);
                            }
                            result.put("deletedTopicContentList", topicList);
                            msg.obj = result;
                            msg.what = 1;
                        } else {
                            ArrayList<Map<String, Object>> topicList = new ArrayList<>();
                            result.put("deletedTopicContentList", topicList);
                            msg.obj = result;
                            msg.what = 1;
                        }
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            // This path sends its own message and returns, so the single send at
                            // the end of run is not reached a second time.
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------getDeletedTopicContent--Error ---------" + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }

                } catch (JSONException e) {
                    // Code -1 is sent to the handler like the other codes.
                    msg.what = -1;
                    // A JSONException leaves obj unset. The handler shows the group-exit string
                    // resource for code -1 and does not read obj.
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 删帖恢复
     */
    private void topicRecovery(final String topicID, final String groupId) {
        showLoading();
        // Codes match the fetch: 1 success, 0 and -2 show the server's errorMsg, and -1 shows the
        // group-exit string. Unlike the fetch, the list is not reloaded here.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    UIHelper.ToastMessage(mContext, "恢复帖子成功");
                    // The loop runs from the end so that a removal never shifts an index still to
                    // be visited. It removes every row with the restored topic id, duplicates
                    // included.
                    for (int i = deletedTopicData.size() - 1; i >= 0; i--) {
                        if (deletedTopicData.get(i).get("info_topic_id").toString().equals(topicID)) {
                            deletedTopicData.remove(i);
                        }
                    }
                    // The adapter is told to redraw after the rows are removed, with no new
                    // request to the server.
                    groupManagerDeletedTopicAdapter.notifyDataSetChanged();
                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext,(String)msg.obj);
                }  else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext,(String)msg.obj);
                } else if (msg.what==-1) {
                    UIHelper.ToastMessage(mContext, R.string.error_group_exit  );
                }
            }
        };
        new Thread() {
            Message msg = new Message();
            public void run() {
                try {
                    Map<String, Object> pustData = new HashMap<>();
                    pustData.put("groupId", groupId);
                    pustData.put("topicId", topicID);
                    pustData.put("token", HiFunNet.signID);
                    // The request posts the group id, the topic id and the token. Only the boolean
                    // "result" field of the reply is read.
                    String data = HttpUtil.pustRequest("https://api.community.example/api/groups/topicRecovery", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            // Like the fetch, the -2 path sends and returns early so the final
                            // send is skipped.
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------topicRecovery--Error ---------" + jsonParser.getString("errorMsg"));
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

    @Override
    public void onRefresh(BaseHeaderView baseHeaderView) {
        // A refresh always restarts at page 1. The page-1 branch of the handler then replaces the
        // rows and stops both animations.
        mPage = 1;
        getDeletedTopicContent(groupID, "" + mPage);
    }

    @Override
    public void onLoad(BaseFooterView baseFooterView) {
        // Pages hold 10 rows. The page number only advances when the loaded rows fill every page
        // so far. Otherwise the same page is requested again. With mPage 2 and 15 rows, 15 >= 20
        // is false, so page 2 is fetched again. With 20 rows, mPage becomes 3. Before the first
        // page has arrived (or after it failed) there are no rows, and page 1 is asked for.
        if (deletedTopicData != null && deletedTopicData.size() >= mPage * 10) {
            mPage++;
        }
        getDeletedTopicContent(groupID, "" + mPage);
    }
}
