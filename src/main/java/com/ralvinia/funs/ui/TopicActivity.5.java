package com.ralvinia.funs.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.ralvinia.funs.R;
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

public class TopicActivity extends IdeaCodeActivity implements View.OnClickListener,
		UniversalVideoView.VideoViewCallback, BaseHeaderView.OnRefreshListener, BaseFooterView.OnLoadListener{

	/****************Intelligence**************************/
	private EditText et_sendmessage;
	BaseHeaderView headerView;
	BaseFooterView footerView;
    private ArrayList<Map<String, Object>> hotList;
    private ArrayList<Map<String, Object>> newList;
    private String groupID;
    private String topicID;
    private String createdID="";
    private int mPage = 1;
    private IntelligenceReplyAdapter newIntelligenceReplyAdapter = null;

    private int topicType=0;//0-情报 3-活动
    private int sendType=0;
    private String sendHead = "";
	private void delete(final String topicId, final String groupId, final int topicType) {
		showLoading();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					Intent intent = new Intent();
					setResult(1018, intent);
					((Activity) mContext).finish();
					UIHelper.ToastMessage(mContext, "删除帖子成功");
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				}else if(msg.what == -2){
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				}else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext, R.string.error_favourite);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();

					pustData.put("groupId", groupId);
					pustData.put("topicId", topicId);
					pustData.put("eventId", topicId);
					pustData.put("token", HiFunNet.signID);
                    JSONObject jsonParser;

					String data="";
                    if(topicType==3){
                        data = HttpUtil.pustRequest(
                                "http://api.service.example/api/groups/event/deleteEvent",
                                pustData);
                    }else{
                        data = HttpUtil.pustRequest(
                                "http://api.service.example/api/groups/deleteTopic",
                                pustData);
                    }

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
						System.out.println("------delete--Error ---------"
								+ jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException e) {
					msg.what = -1;
					throw new RuntimeException(e);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/***
	 * 获取精华情报
     */
    private void getIntelligenceHot(final String groupId, final String topicId, final String page) {
        showLoading();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				hideLoading();
                if (msg.what == 1) {
                    hotList = (ArrayList<Map<String, Object>>) msg.obj;
                    initHotIntelligence();
                } else if (msg.what == 0) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				}else if(msg.what == -2){
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				}else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext, R.string.error_group_exit);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
                ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                String data;
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();

                    pustData.put("groupId", groupId);
                    pustData.put("topicId", topicId);
					pustData.put("page", page);
					pustData.put("token",  HiFunNet.signID);

                    JSONObject jsonParser;

					data = HttpUtil.pustRequest(
                            "http://api.service.example/api/groups/getHotInfoReply",
							pustData);

					jsonParser = new JSONObject(data);

					if (jsonParser.getBoolean("result")) {

                        Map<String, Map<String, Object>> userInfoList = new HashMap<String, Map<String, Object>>();
                        JSONArray userInfos = jsonParser.getJSONObject("data").getJSONArray("infoHotReplyUser");
                        for (int i = 0; i < userInfos.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("contribution", userInfos.getJSONObject(i).getString("contribution"));
                            map.put("icon", userInfos.getJSONObject(i).getString("icon"));
                            map.put("nickName", userInfos.getJSONObject(i).getString("nickName"));
                            map.put("userId", userInfos.getJSONObject(i).getString("userId"));
                            userInfoList.put(userInfos.getJSONObject(i).getString("userId"), map);
                        }

                        JSONArray topic = jsonParser.getJSONObject("data").getJSONArray("infoHotReply");
                        for (int i = 0; i < topic.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();

                            map.put("reply_id", topic.getJSONObject(i).getString("reply_id"));
                            map.put("text", topic.getJSONObject(i).getString("reply_content"));
                            map.put("time", topic.getJSONObject(i).getString("created_on"));
                            map.put("good", topic.getJSONObject(i).getString("good_count"));
							map.put("like_status", topic.getJSONObject(i).getString("like_status"));
                            /************************用户信息****************************/
                            String created_by = topic.getJSONObject(i).getString("reply_user");
                            if(createdID.equals(created_by)){
                                map.put("post", true);// true:楼主；false:非楼主
                            }else{
                                map.put("post", false);
                            }
                            map.put("created_by", created_by);


                            Map<String, Object> userInfo = userInfoList.get(created_by);
                            map.put("icon", userInfo.get("icon"));
                            map.put("contribution", userInfo.get("contribution"));
                            map.put("name", userInfo.get("nickName"));
                            map.put("userId", userInfo.get("userId"));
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
						System.out.println("------GroupListNet--getHotInfoReply--Error ---------"
								+ jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException e) {
					msg.obj = -1;
					throw new RuntimeException(e);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
    /***
     * 获取最新情报
     */
    private void getIntelligenceNew(final String groupId, final String topicId, final String page) {
    	showLoading();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				hideLoading();
                if (msg.what == 1) {
                    ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) msg.obj;
                    if (page.equals("1")) {
                        newList = list;
                        initNewIntelligence();
						headerView.stopRefresh();
						footerView.stopLoad();
                    } else {
                        for (int i = newList.size() - 1; i >= (StringUtils.toInt(page) - 1) * 10; i--) {
                            newList.remove(i);
                        }
                        newIntelligenceReplyAdapter.addNewData(list);
						footerView.stopLoad();
                    }
                } else if (msg.what == 0) {
                    if (page.equals("1")) {
                        newList = null;
                        initNewIntelligence();
                        mPage = 1;
                        UIHelper.ToastMessage(mContext, (String) msg.obj);
						headerView.stopRefresh();
						footerView.stopLoad();
                    } else {
                        mPage = (int) Math.floor((double) newList.size() / 10.0);
                        UIHelper.ToastMessage(mContext, getString(R.string.no_more));
						footerView.stopLoad();
                    }
                }else if(msg.what == -2){
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				}  else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_group_exit);
                }
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
                ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                String data;
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();

                    pustData.put("groupId", groupId);
                    pustData.put("topicId", topicId);
					pustData.put("page", page);
					pustData.put("token", HiFunNet.signID);
                    JSONObject jsonParser;

					data = HttpUtil.pustRequest(
                            "http://api.service.example/api/groups/getRecentInfoReply",
							pustData);

					jsonParser = new JSONObject(data);

					if (jsonParser.getBoolean("result")) {

                        Map<String, Map<String, Object>> userInfoList = new HashMap<String, Map<String, Object>>();
                        JSONArray userInfos = jsonParser.getJSONObject("data").getJSONArray("infoRecentReplyUser");
                        for (int i = 0; i < userInfos.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("contribution", userInfos.getJSONObject(i).getString("contribution"));
                            map.put("icon", userInfos.getJSONObject(i).getString("icon"));
                            map.put("nickName", userInfos.getJSONObject(i).getString("nickName"));
                            map.put("userId", userInfos.getJSONObject(i).getString("userId"));
                            userInfoList.put(userInfos.getJSONObject(i).getString("userId"), map);
                        }

                        JSONArray topic = jsonParser.getJSONObject("data").getJSONArray("infoRecentReply");
                        for (int i = 0; i < topic.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();

                            map.put("reply_id", topic.getJSONObject(i).getString("reply_id"));
                            map.put("text", topic.getJSONObject(i).getString("reply_content"));
                            map.put("time", topic.getJSONObject(i).getString("created_on"));
                            map.put("good", topic.getJSONObject(i).getString("good_count"));
							map.put("like_status", topic.getJSONObject(i).getString("like_status"));
                            /************************用户信息****************************/
                            String created_by = topic.getJSONObject(i).getString("reply_user");
                            if(createdID.equals(created_by)){
                                map.put("post", true);// true:楼主；false:非楼主
                            }else{
                                map.put("post", false);
                            }
                            map.put("created_by", created_by);


                            Map<String, Object> userInfo = userInfoList.get(created_by);
                            map.put("icon", userInfo.get("icon"));
                            map.put("contribution", userInfo.get("contribution"));
                            map.put("name", userInfo.get("nickName"));
                            map.put("userId", userInfo.get("userId"));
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
						System.out.println("------getIntelligenceNew--Error ---------"
								+ jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException e) {
					msg.obj = -1;
					throw new RuntimeException(e);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/***
	 * 添加回复
     */
	private void addReply(final String replyContent, final String parentId, final String groupId, final String location, final String topicId) {
		showLoading();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					UIHelper.ToastMessage(mContext, "回复成功");
                    if(topicType==0) {
                        mPage = 1;
                        getIntelligenceNew(groupID, topicID, mPage + "");
                        getIntelligenceHot(groupID, topicID, mPage + "");

                    }else if(topicType==1){
                        mPage = 1;
                        getReplyComm(groupID, topicID, mPage + "",2);
                    }
					et_sendmessage.setHint("评论");
					et_sendmessage.setText("");
					sendHead = "";
					sendType=0;
					et_sendmessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				}else if(msg.what == -2){
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				}else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext, R.string.error_group_exit);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
                String data;
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("replyContent", replyContent);
					pustData.put("parentId", parentId);
					pustData.put("groupId", groupId);
					pustData.put("location", location);
					pustData.put("token", HiFunNet.signID);
					pustData.put("topicId", topicId);
                    JSONObject jsonParser;

					data = HttpUtil.pustRequest(
                            "http://api.service.example/api/groups/addReply",
							pustData);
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
						System.out.println("------addReply--Error ---------"
								+ jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException e) {
					msg.what = -1;
					throw new RuntimeException(e);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

    /***
     * 评论
     */
    private void addComment(final String content, final String topicId, final String groupId, final String replyId) {
        showLoading();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				hideLoading();
                if (msg.what == 1) {
                    UIHelper.ToastMessage(mContext, "评论成功");
                    mPage = 1;
                    getReplyComm(groupID, topicID, mPage + "",2);
                    et_sendmessage.setHint("评论");
                    et_sendmessage.setText("");
					sendType=0;
					sendHead = "";
					et_sendmessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
                } else if (msg.what == 0) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				}else if(msg.what == -2){
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				}else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext, R.string.error_group_exit);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
                String data;
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("content", content);
					pustData.put("topicId", topicId);
					pustData.put("groupId", groupId);
					pustData.put("token", HiFunNet.signID);
					pustData.put("replyId", replyId);
                    JSONObject jsonParser;

					data = HttpUtil.pustRequest(
                            "http://api.service.example/api/groups/addComment",
							pustData);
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
						System.out.println("------addComment--Error ---------"
								+ jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException e) {
					msg.what = -1;
					throw new RuntimeException(e);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
    
}
