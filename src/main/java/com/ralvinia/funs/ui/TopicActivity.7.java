package com.ralvinia.funs.ui;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.FloorAdapter;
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

public class TopicActivity extends IdeaCodeActivity implements View.OnClickListener,
        UniversalVideoView.VideoViewCallback, BaseHeaderView.OnRefreshListener, BaseFooterView.OnLoadListener {

    private ArrayList<Map<String, Object>> hotList;

    private ArrayList<Map<String, Object>> newList;
    private EditText et_sendmessage;
    private FloorAdapter newFloorAdapter = null;
    private FloorAdapter hotFloorAdapter;
    BaseHeaderView headerView;
    BaseFooterView footerView;
    private int mPage = 1;
    private int sendType = 0;
    private String topicID;
    private String groupID;
    private String sendHead = "";
    private PopupWindow pop;
    private String createdID = "";
    private String state = "0";


    // 投票
    private void vote(final String topicId, final String chooseItem,
                      final String groupID) {
        showLoading();
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    getVoteTopicContent(groupID, topicID);
                    UIHelper.ToastMessage(mContext, "投票成功");
                } else if (msg.what == 0) {
                    if (((String) msg.obj).indexOf("结束") != -1) {
                        state = "2";
                        getVoteTopicContent(groupID, topicID);
                    }
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext,
                            R.string.error_group_exit);
                }
            }
        };
        Thread _thread = new Thread() {

            @Override
            public void run() {
                Message msg = new Message();

                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("chooseItem", chooseItem);
                    pustData.put("topicId", topicId);
                    pustData.put("groupId", groupID);
                    pustData.put("token", HiFunNet.signID);
                    String data = HttpUtil.pustRequest(
                            "http://api.sample-app.example/api/groups/addVoteItem", pustData);
                    JSONObject jsonParser = new JSONObject(data);

                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------vote--Error ---------"
                                + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException e) {
                    msg.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        };
        _thread.start();
    }

    private void addReplyByVote(final String replyContent,
                                final String parentId, final String location,
                                final String groupId) {

        showLoading();
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    UIHelper.ToastMessage(mContext, "回复成功");
                    mPage = 1;
                    getReplyCommByVote(groupID, topicID, mPage + "", 2);
                    et_sendmessage.setHint("评论");
                    et_sendmessage.setText("");
                    sendHead = "";
                    sendType = 0;
                    et_sendmessage
                            .setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                                    150)});

                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext,
                            R.string.error_group_exit);
                }
            }
        };
        Thread _thread = new Thread() {

            @Override
            public void run() {
                Message msg = new Message();

                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("replyContent", replyContent);
                    pustData.put("parentId", parentId);
                    pustData.put("location", location);
                    pustData.put("groupId", groupId);
                    pustData.put("token", HiFunNet.signID);

                    String data = HttpUtil.pustRequest(
                            "http://api.sample-app.example/api/groups/addVoteReply", pustData);
                    JSONObject jsonParser = new JSONObject(data);

                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out
                                .println("------addReplyByVote--Error ---------"
                                        + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException e) {
                    msg.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        };
        _thread.start();
    }

    private void addCommentByVote(final String content, final String replyId,
                                  final String groupId, final String topicId) {

        showLoading();
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    UIHelper.ToastMessage(mContext, "评论成功");
                    mPage = 1;
                    getReplyCommByVote(groupID, topicID, mPage + "", 2);
                    et_sendmessage.setHint("评论");
                    et_sendmessage.setText("");
                    sendHead = "";
                    sendType = 0;
                    et_sendmessage
                            .setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                                    150)});

                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext,
                            R.string.error_group_exit);
                }
            }
        };
        Thread _thread = new Thread() {

            @Override
            public void run() {
                Message msg = new Message();

                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("content", content);
                    pustData.put("groupId", groupId);
                    pustData.put("topicId", topicId);
                    pustData.put("token", HiFunNet.signID);
                    pustData.put("replyId", replyId);

                    String data = HttpUtil.pustRequest(
                            "http://api.sample-app.example/api/groups/addVoteComment", pustData);
                    JSONObject jsonParser = new JSONObject(data);

                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------vote--Error ---------"
                                + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException e) {
                    msg.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        };
        _thread.start();
    }

    // type 1 loads the hot replies, any other type the recent ones
    private void getReplyCommByVote(final String groupId,
                                    final String topicId, final String page, final int type) {
        showLoading();
        final Handler handler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    if (type == 1) {
                        ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) msg.obj;
                        if (page.equals("1")) {
                            hotList = list;
                            headerView.stopRefresh();
                            footerView.stopLoad();
                        } else {
                            hotFloorAdapter.addNewData(list);
                            footerView.stopLoad();
                        }
                    } else if (type == 2) {
                        ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) msg.obj;
                        if (page.equals("1")) {
                            newList = list;
                            initNewFloor();
                            headerView.stopRefresh();
                            footerView.stopLoad();
                        } else {
                            for (int i = newList.size() - 1; i >= (StringUtils
                                    .toInt(page) - 1) * 10; i--) {
                                newList.remove(i);
                            }
                            newFloorAdapter.addNewData(list);
                            footerView.stopLoad();
                        }
                    }
                } else if (msg.what == 0) {
                    if (page.equals("1")) {
                        if (type == 1) {
                            hotList = null;
                        } else {
                            newList = null;
                            initNewFloor();
                        }
                        mPage = 1;
                        UIHelper.ToastMessage(mContext, (String) msg.obj);
                        headerView.stopRefresh();
                        footerView.stopLoad();
                    } else {
                        mPage = (int) Math.floor(newList.size() / 10.0);
                        UIHelper.ToastMessage(mContext, getString(R.string.no_more));
                        footerView.stopLoad();
                    }
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext,
                            R.string.error_group_exit);
                }
            }
        };
        Thread _thread = new Thread() {

            @Override
            public void run() {
                Message msg = new Message();
                ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("groupId", groupId);
                    pustData.put("topicId", topicId);
                    pustData.put("token", HiFunNet.signID);
                    pustData.put("page", page);
                    String data;
                    if (type == 1) {
                        data = HttpUtil.pustRequest(
                                "http://api.sample-app.example/api/groups/getHotReplyComm", pustData);
                    } else {
                        data = HttpUtil.pustRequest(
                                "http://api.sample-app.example/api/groups/getVoteRecentReplyComm", pustData);
                    }

                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        Map<String, Map<String, Object>> userInfoList = new HashMap<String, Map<String, Object>>();
                        JSONArray userInfos = jsonParser
                                .getJSONObject("data").getJSONArray("userInfo");
                        for (int i = 0; i < userInfos.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("contribution", userInfos.getJSONObject(i)
                                    .getString("contribution"));
                            map.put("icon",
                                    userInfos.getJSONObject(i).getString("icon"));
                            map.put("nickName", userInfos.getJSONObject(i)
                                    .getString("nickName"));
                            map.put("userId",
                                    userInfos.getJSONObject(i).getString("userId"));

                            userInfoList.put(userInfos.getJSONObject(i)
                                    .getString("userId"), map);
                        }

                        JSONArray topic;
                        if (type == 1) {
                            topic = jsonParser.getJSONObject("data")
                                    .getJSONArray("hotReplyCommList");
                        } else {
                            topic = jsonParser.getJSONObject("data")
                                    .getJSONArray("recentVoteReplyComm");
                        }
                        for (int i = 0; i < topic.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("reply_id",
                                    topic.getJSONObject(i).getString(
                                            "vote_reply_id")); // 回复ID
                            String text = topic.getJSONObject(i).getString(
                                    "vote_reply_content");
                            map.put("text", text); // 回复内容
                            String reformationTime = topic.getJSONObject(i)
                                    .getString("vote_reply_created_on");
                            map.put("time", reformationTime); // 回复时间
                            map.put(
                                    "good",
                                    topic.getJSONObject(i).getString(
                                            "vote_reply_good")); // 点赞数目
                            map.put(
                                    "like_status",
                                    topic.getJSONObject(i).getString(
                                            "like_status"));
                            map.put(
                                    "location",
                                    topic.getJSONObject(i).getString(
                                            "vote_reply_location"));

                            map.put("floor", topic.getJSONObject(i).getString(
                                    "vote_floor")); // 楼层
                            String created_by = topic.getJSONObject(i)
                                    .getString("vote_reply_user");
                            if (createdID.equals(created_by)) {
                                map.put("post", true);
                            } else {
                                map.put("post", false);
                            }
                            map.put("created_by", created_by);

                            Map<String, Object> userInfo = userInfoList
                                    .get(created_by);

                            map.put("icon", userInfo.get("icon")); // 头像
                            map.put("contribution",
                                    userInfo.get("contribution")); // 贡献度
                            map.put("name",
                                    userInfo.get("nickName")); // 昵称

                            JSONArray replyCommList = topic.getJSONObject(i)
                                    .getJSONArray("voteReplyComm");
                            ArrayList<Map<String, Object>> replyList = new ArrayList<Map<String, Object>>();
                            map.put("replyList", replyList);
                            for (int j = 0; j < replyCommList.length(); j++) {
                                if (replyCommList.getJSONObject(j).has(
                                        "vote_comment_id")) {
                                    Map<String, Object> reply = new HashMap<String, Object>();
                                    reply.put(
                                            "comment_user",
                                            replyCommList.getJSONObject(j)
                                                    .getString(
                                                            "vote_comment_user"));
                                    reply.put(
                                            "text",
                                            replyCommList
                                                    .getJSONObject(j)
                                                    .getString(
                                                            "vote_comment_content"));
                                    reply.put(
                                            "comment_id",
                                            replyCommList.getJSONObject(j)
                                                    .getString(
                                                            "vote_comment_id"));
                                    reply.put(
                                            "reply_id",
                                            topic.getJSONObject(i).getString(
                                                    "vote_reply_id"));
                                    replyList.add(reply);
                                }
                            }

                            list.add(map);

                        }
                        msg.obj = list;
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out
                                .println("------GroupListNet--getReplyCommByVote--Error ---------"
                                        + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }

                } catch (JSONException e) {
                    msg.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        };
        _thread.start();
    }

    private void reportCommUser(final String groupId, final String replyId,
                                final String reason, final String reasonDetails,
                                final String topicId) {
        showLoading();
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    pop.dismiss();
                    UIHelper.ToastMessage(mContext, "举报成功");
                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_report);
                }
            }
        };
        Thread _thread = new Thread() {

            @Override
            public void run() {
                Message msg = new Message();

                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("groupId", groupId);
                    pustData.put("topicId", topicId);
                    pustData.put("replyId", replyId);
                    pustData.put("reason", reason);
                    pustData.put("reasonDetails", reasonDetails);
                    pustData.put("token", HiFunNet.signID);

                    String data = HttpUtil.pustRequest(
                            "http://api.sample-app.example/api/groups/reportCommUser", pustData);

                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------getPhoneCode--Error ---------"
                                + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException e) {
                    msg.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        };
        _thread.start();
    }

}
