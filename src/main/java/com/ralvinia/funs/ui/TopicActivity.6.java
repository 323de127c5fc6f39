package com.ralvinia.funs.ui;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.FloorAdapter;
import com.ralvinia.funs.adapter.IntelligenceReplyAdapter;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseFooterView;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseHeaderView;
import com.universalvideoview.UniversalVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题详情
 */
public class TopicActivity extends IdeaCodeActivity implements View.OnClickListener,
        UniversalVideoView.VideoViewCallback,
        BaseHeaderView.OnRefreshListener,
        BaseFooterView.OnLoadListener {
    BaseHeaderView headerView;
    BaseFooterView footerView;
    private String createdID = "";
    private String showDelectAndEdit = "0";
    private String canTop = "0"; //是否能置顶
    private String topStatus = "0";// 置顶状态
    private boolean mFavourite = false;
    private int mPage = 1;
    private FloorAdapter newFloorAdapter = null;
    private IntelligenceReplyAdapter hotIntelligenceReplyAdapter = null;
    private IntelligenceReplyAdapter newIntelligenceReplyAdapter = null;
    private FloorAdapter hotFloorAdapter;
    private Map<String, Object> voteBody;
    private boolean bFinish = false;//是否已不能投票
    private ArrayList<Map<String, Object>> hotList;
    private ArrayList<Map<String, Object>> newList;

    /**
     * Likes a reply on a worker thread, then on the main thread marks it liked in every held list
     * that contains it. The handler's result codes are: 1 success, 0 server error text, -2 network
     * error text, -1 JSON failure.
     */
    private void good(final String groupID, final String topicId, final String replyId, final String topicType) {
        showLoading();

        // The Handler is created on the calling thread, so this method must be called from the
        // main thread for the list and adapter changes to run there.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                //主线程
                hideLoading();
                if (msg.what == 1) {
                    UIHelper.ToastMessage(mContext, "点赞成功");
                    int i;
                    // A reply can appear in both the recent and the hot list, so both are updated
                    // on their own and each loop stops at the first match.
                    if (newList != null) {
                        for (i = 0; i < newList.size(); i++) {
                            if (newList.get(i).get("reply_id").toString().equals(replyId)) {
                                // The like count is kept on the client and is not read back from
                                // the server, so the shown number goes up by one from the stored
                                // value.
                                int goodNum = StringUtils.toInt(newList.get(i).get("good")) + 1;
                                newList.get(i).put("good", goodNum);
                                newList.get(i).put("like_status", "1");
                                break;
                            }
                        }
                        // i equals the list size only when the loop ran without a match, so the
                        // adapter is refreshed only if this list held the liked reply.
                        if (i != newList.size()) {
                            // Type "0" lists use the IntelligenceReplyAdapter; all other types use
                            // the FloorAdapter, and that adapter must already exist when the list
                            // is non-null.
                            if (topicType.equals("0")) {
                                newIntelligenceReplyAdapter.notifyDataSetChanged();
                            } else {
                                newFloorAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    if (hotList != null) {
                        for (i = 0; i < hotList.size(); i++) {
                            if (hotList.get(i).get("reply_id").toString().equals(replyId)) {
                                int goodNum = StringUtils.toInt(hotList.get(i).get("good")) + 1;
                                hotList.get(i).put("good", goodNum);
                                hotList.get(i).put("like_status", "1");
                                break;
                            }
                        }
                        // Same rule as for newList: hotList is refreshed only when the reply was
                        // found in it.
                        if (i != hotList.size()) {
                            if (topicType.equals("0")) {
                                hotIntelligenceReplyAdapter.notifyDataSetChanged();
                            } else {
                                hotFloorAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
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
                String data;
                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("token", HiFunNet.signID);
                    // Type "3" goes to the event endpoint, which takes eventId and a fixed
                    // eventType "1" in place of topicId and topicType.
                    if (topicType.equals("3")) {
                        pustData.put("groupId", groupID);
                        pustData.put("eventId", topicId);
                        pustData.put("eventType", "1");
                    } else {
                        pustData.put("groupId", groupID);
                        pustData.put("topicId", topicId);
                        pustData.put("topicType", topicType);
                    }
                    pustData.put("replyId", replyId);
                    if (topicType.equals("3")) {
                        data = HttpUtil.pustRequest("https://api.groups-service.example/api/groups/event/likeEvent", pustData);
                    } else {
                        data = HttpUtil.pustRequest("https://api.groups-service.example/api/groups/addLike", pustData);
                    }

                    jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                    } else if (jsonParser.has("netWorkCode")) {
                        msg.what = -2;
                        msg.obj = jsonParser.getString("errorMsg");
                        handler.sendMessage(msg);
                        return;
                    } else {
                        System.out.println("------good--Error ---------" + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException e) {
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        }.start();

    }

    /**
     * @param type    1: 热门 ； 2： 最新
     */
    private void getReplyComm(final String groupId, final String topicId, final String page, final int type) {
        showLoading();

        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                //主线程
                hideLoading();
                if (msg.what == 1) {
                    if (type == 1) {
                        @SuppressWarnings("unchecked")
                        ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) msg.obj;
                        // Page "1" replaces the whole list, as on a pull refresh, while later
                        // pages are appended through the adapter.
                        if (page.equals("1")) {
                            // For the hot list, the reference is replaced without calling an init
                            // step; the recent list below is rebuilt with initNewFloor().
                            hotList = list;
                            headerView.stopRefresh();
                            footerView.stopLoad();
                        } else {
                            hotFloorAdapter.addNewData(list);
                            footerView.stopLoad();
                        }

                    } else if (type == 2) {
                        @SuppressWarnings("unchecked")
                        ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) msg.obj;
                        if (page.equals("1")) {
                            newList = list;
                            initNewFloor();
                            headerView.stopRefresh();
                            footerView.stopLoad();
                        } else {
                            // On a later page, trims newList back to the rows that pages before
                            // this one should hold (10 per page), so a reload of the same page
                            // does not add its rows twice. Example: page "3" keeps indices 0..19
                            // and removes index 20 and up.
                            for (int i = newList.size() - 1; i >= (StringUtils.toInt(page) - 1) * 10; i--) {
                                newList.remove(i);
                            }
                            newFloorAdapter.addNewData(list);
                            footerView.stopLoad();
                        }

                    }

                } else if (msg.what == 0) {
                    // Page "1" with no data clears that list and resets paging, so stale rows from
                    // before the refresh are not kept.
                    if (page.equals("1")) {
                        mPage = 1;
                        if (type == 1) {
                            hotList = null;
                        } else {
                            newList = null;
                            initNewFloor();
                        }
                        UIHelper.ToastMessage(mContext, (String) msg.obj);
                        headerView.stopRefresh();
                    } else {
                        // When a later page returns an error, mPage is set back to the number of
                        // full pages already held. Example: 25 rows gives floor(2.5) = 2, so the
                        // next load asks for page 3 again.
                        mPage = (int) Math.floor(newList.size() / 10.0);
                        UIHelper.ToastMessage(mContext, getString(R.string.no_more));
                        footerView.stopLoad();
                    }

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
                String data;
                // An empty list is created first, so a successful page with no replies still sends
                // what = 1 with an empty list.
                ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("groupId", groupId);
                    pustData.put("topicId", topicId);
                    pustData.put("token", HiFunNet.signID);
                    pustData.put("page", page);
                    if (type == 1) {
                        data = HttpUtil.pustRequest("https://api.groups-service.example/api/groups/getHotReplyComm", pustData);
                    } else {
                        data = HttpUtil.pustRequest("https://api.groups-service.example/api/groups/getRecentReplyComm", pustData);
                    }
                    jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        Map<String, Object> map = null;
                        JSONArray topic = null;
                        Map<String, Map<String, Object>> userInfoList = new HashMap<String, Map<String, Object>>();
                        // The user table is built once per response and keyed by userId, so each
                        // reply looks up its author there and does not read nested user objects.
                        JSONArray userInfos = jsonParser.getJSONObject("data").getJSONArray("recentReplyCommUser");
                        for (int i = 0; i < userInfos.length(); i++) {
                            map = new HashMap<String, Object>();
                            map.put("contribution", userInfos.getJSONObject(i).getString("contribution"));
                            map.put("icon", userInfos.getJSONObject(i).getString("icon"));
                            map.put("nickName", userInfos.getJSONObject(i).getString("nickName"));
                            map.put("userId", userInfos.getJSONObject(i).getString("userId"));
                            userInfoList.put(userInfos.getJSONObject(i).getString("userId"), map);
                        }
                        if (type == 1) {
                            topic = jsonParser
                                    .getJSONObject("data").getJSONArray(
                                            "hotReplyCommList");
                        } else {
                            topic = jsonParser
                                    .getJSONObject("data").getJSONArray(
                                            "recentReplyCommList");
                        }
                        for (int i = 0; i < topic.length(); i++) {
                            map = new HashMap<String, Object>();
                            map.put("reply_id", topic.getJSONObject(i).getString("p_reply_id"));
                            map.put("text", topic.getJSONObject(i).getString("p_reply_content"));
                            map.put("time", topic.getJSONObject(i).getString("p_reply_created_on"));
                            map.put("good", topic.getJSONObject(i).getString("p_reply_good"));
                            map.put("like_status", topic.getJSONObject(i).getString("like_status"));
                            map.put("location", topic.getJSONObject(i).getString("p_reply_location"));
                            map.put("floor", topic.getJSONObject(i).getString("p_floor"));
                            String created_by = topic.getJSONObject(i).getString("p_reply_user");
                            // "post" marks replies written by the topic's creator; createdID must
                            // be set before this runs, or no reply is marked.
                            if (createdID.equals(created_by)) {
                                map.put("post", true);
                            } else {
                                map.put("post", false);
                            }
                            map.put("created_by", created_by);
                            Map<String, Object> userInfo = userInfoList.get(created_by);

                            // A reply whose author is not in the user table still shows, with an
                            // empty icon, contribution "0" and a placeholder name.
                            if (userInfo != null) {
                                map.put("icon", userInfo.get("icon"));
                                map.put("contribution", userInfo.get("contribution"));
                                map.put("name", userInfo.get("nickName"));
                            } else {
                                Log.i("getReplyComm", "未找到用户");
                                map.put("icon", "");
                                map.put("contribution", "0");
                                map.put("name", "未知用户");
                            }

                            JSONArray replyCommList = topic.getJSONObject(i).getJSONArray("replyComm");
                            ArrayList<Map<String, Object>> replyList = new ArrayList<Map<String, Object>>();
                            // The list is put into the map before it is filled; entries without
                            // p_comment_user are skipped.
                            map.put("replyList", replyList);
                            for (int j = 0; j < replyCommList.length(); j++) {
                                if (replyCommList.getJSONObject(j).has("p_comment_user")) {
                                    Map<String, Object> reply = new HashMap<String, Object>();
                                    reply.put("comment_user", replyCommList.getJSONObject(j).getString("p_comment_user"));
                                    reply.put("text", replyCommList.getJSONObject(j).getString("p_comment_content"));
                                    reply.put("comment_id", replyCommList.getJSONObject(j).getString("p_comment_id"));
                                    // Each sub-comment carries its parent reply_id, so a handler
                                    // working on one comment can reach the reply it belongs to.
                                    reply.put("reply_id", topic.getJSONObject(i).getString("p_reply_id"));
                                    replyList.add(reply);
                                }
                            }

                            list.add(map);
                        }

                        msg.obj = list;
                        msg.what = 1;
                    } else if (jsonParser.has("netWorkCode")) {
                        msg.what = -2;
                        msg.obj = jsonParser.getString("errorMsg");
                        handler.sendMessage(msg);
                        return;
                    } else {
                        System.out.println("------getReplyComm--Error ---------" + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException e) {
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    private void getVoteTopicContent(final String groupId, final String topicId) {
        showLoading();

        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                //主线程
                hideLoading();
                if (msg.what == 1) {
                    voteBody = (Map<String, Object>) msg.obj;
                    // A can_vote of "0" means voting is closed; any other value keeps it open.
                    if (voteBody.get("can_vote").toString().equals("0")) {
                        bFinish = true;
                    } else {
                        bFinish = false;
                    }
                    // An image_vote of "0" selects the text vote layout; any other value selects
                    // the picture layout.
                    if (voteBody.get("image_vote").toString().equals("0")) {
                        initVoteBody();
                    } else {
                        initVotePicBody();
                    }

                    // mFavourite is set to the opposite of collectStatus: "1" gives false. The
                    // options menu uses this together with the flags below.
                    if (voteBody.get("collectStatus").toString().equals("1")) {
                        mFavourite = false;
                    } else {
                        mFavourite = true;
                    }
                    canTop = voteBody.get("can_top").toString();
                    showDelectAndEdit = voteBody.get("owner_status").toString();
                    topStatus = voteBody.get("topic_top_status").toString();
                    // Rebuilds the options menu so the new top, edit and delete flags take effect.
                    invalidateOptionsMenu();
                } else if (msg.what == 0) {
                    // An error text that contains "删除" is taken to mean the topic was deleted; the
                    // dialog then closes the activity on confirm or on cancel.
                    if (((String) msg.obj).indexOf("删除") != -1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                TopicActivity.this);
                        builder.setMessage("此贴已被删除");
                        builder.setTitle("提示");
                        builder.setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                dialog.dismiss();
                                finish();
                            }
                        });

                        builder.create().show();
                    } else {
                        UIHelper.ToastMessage(mContext, (String) msg.obj);
                    }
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
                String data;
                Map<String, Object> map = new HashMap<String, Object>();
                try {

                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("groupId", groupId);
                    pustData.put("topicId", topicId);
                    pustData.put("token", HiFunNet.signID);
                    data = HttpUtil.pustRequest("https://api.groups-service.example/api/groups/getVoteTopicContent", pustData);

                    jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {

                        JSONArray voteContent = jsonParser.getJSONObject("data").getJSONArray("voteContent");
                        // When voteContent has more than one entry, the same map keys are written
                        // again on each pass, so only the last entry's values are kept.
                        if (voteContent != null) {
                            for (int i = 0; i < voteContent.length(); i++) {
                                map.put("info_topic_id", voteContent.getJSONObject(i).getString("topic_id"));
                                map.put("title", voteContent.getJSONObject(i).getString("title"));
                                map.put("vote_desc", voteContent.getJSONObject(i).getString("vote_desc"));
                                map.put("image_vote", voteContent.getJSONObject(i).getString("image_vote"));
                                map.put("multi_choice", voteContent.getJSONObject(i).getString("multi_choice"));
                                map.put("useful_time", voteContent.getJSONObject(i).getString("useful_time"));
                                map.put("created_on", voteContent.getJSONObject(i).getString("created_on"));
                                map.put("created_on", voteContent.getJSONObject(i).getString("created_on"));
                                map.put("image", voteContent.getJSONObject(i).getString("image"));
                                map.put("item_desc", voteContent.getJSONObject(i).getString("item_desc"));
                                // An empty item_count is replaced by "0,0,0", so later code that
                                // splits on commas still gets values.
                                if (StringUtils.isEmpty(voteContent.getJSONObject(i).getString("item_count"))) {
                                    map.put("item_count", "0,0,0");
                                } else {
                                    map.put("item_count", voteContent.getJSONObject(i).getString("item_count"));
                                }
                                map.put("good_count", voteContent.getJSONObject(i).getString("good_count"));
                                map.put("reply_count", voteContent.getJSONObject(i).getString("reply_count"));
                            }
                        }
                        map.put("can_vote", jsonParser.getJSONObject("data").getString("can_vote"));
                        map.put("owner_status", jsonParser.getJSONObject("data").getString("owner_status"));
                        map.put("collectStatus", jsonParser.getJSONObject("data").getString("collectStatus"));
                        map.put("can_top", jsonParser.getJSONObject("data").getString("can_top"));
                        map.put("topic_top_status", jsonParser.getJSONObject("data").getString("topic_top_status"));
                        msg.obj = map;
                        msg.what = 1;
                    } else if (jsonParser.has("netWorkCode")) {
                        msg.what = -2;
                        msg.obj = jsonParser.getString("errorMsg");
                        handler.sendMessage(msg);
                        return;
                    } else {
                        System.out.println("------getVoteTopicContent--Error ---------" + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException e) {
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

}
