package com.ralvinia.funs.ui;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

/**
 * 动态详情
 */
public class TopicActivity extends IdeaCodeActivity 
implements View.OnClickListener,
		UniversalVideoView.VideoViewCallback,
		BaseHeaderView.OnRefreshListener,
		BaseFooterView.OnLoadListener {

	private EditText et_sendmessage;
	private String groupID, topicID, icon, name, beginTime, endTime,
			lootFloorData, body;
	private ArrayList<Map<String, Object>> newList;
	private String createdID = "", level = "", levelName = "";
	private String showDelectAndEdit = "0", showDelect = "0";
	private ArrayList<Map<String, Object>> floorResultList;

	BaseHeaderView headerView; // 头部
	BaseFooterView footerView; // 尾部

	private boolean mFavourite = false; // 是否收藏
	private int mPage = 1;
	private PopupWindow pop;

	private FloorAdapter newFloorAdapter = null;
	private int sendType = 0;
	private String sendHead = "";

	/**
	 * 举报成员
	 */
	private void reportTopicUser(final String groupId, final String topicId,
			final String reason, final String reasonDetails) {
		showLoading();
		final Handler handler = new Handler() {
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

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("groupId", groupId);
					pustData.put("topicId", topicId);
					pustData.put("reason", reason);
					pustData.put("reasonDetails", reasonDetails);
					pustData.put("token", HiFunNet.signID);
					String data = HttpUtil
							.pustRequest(
									"http://api.app.example/api/groups/reportTopicUser",
									pustData);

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
								.println("------getPhoneCode--Error ---------"
										+ jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}

				} catch (JSONException ex) {
					msg.what = -1;
					throw new RuntimeException(ex);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 获取普通动态内容
	 * 
	 * @param topicID
	 * @param groupId
	 */
	@SuppressWarnings("unchecked")
	private void getActivityTopicContent(final String topicID,
			final String groupId) {
		showLoading();
		final Handler handler = new Handler() {
			@SuppressWarnings("deprecation")
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					body = map.get("content").toString();
					showDelectAndEdit = map.get("owner_status").toString();
					if (map.get("collectStatus").toString().equals("1")) {
						mFavourite = false;
					} else {
						mFavourite = true;
					}
					showDelect = map.get("can_delete").toString();
					icon = map.get("icon").toString();
					name = map.get("nickName").toString();
					beginTime = map.get("start_time").toString();
					endTime = map.get("end_time").toString();
					lootFloorData = map.get("reward_floor").toString();
					floorResultList = (ArrayList<Map<String, Object>>) map
							.get("floorInfos");
					createdID = map.get("userId").toString();

					level = map.get("level").toString();
					levelName = map.get("levelName").toString();

					invalidateOptionsMenu();
					initActivityBody();
				} else if (msg.what == 0) {
					if (((String) msg.obj).indexOf("删除") != -1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								TopicActivity.this);
						builder.setMessage("此贴已被删除");
						builder.setTitle("提示");
						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										finish();
									}
								});
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								finish();
							}
						});
						builder.create().show();
					} else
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
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("eventId", topicID);
					pustData.put("groupId", groupId);
					pustData.put("token", HiFunNet.signID);
					String data = HttpUtil
							.pustRequest(
									"http://api.app.example/api/groups/event/getNormalEventContent",
									pustData);

					JSONObject jsonParser = new JSONObject(data);
					Map<String, Object> map = new HashMap<String, Object>();
					if (jsonParser.getBoolean("result")) {
						msg.what = 1;

						map.put("content", jsonParser.getJSONObject("data")
								.getString("content"));
						map.put("owner_status",
								jsonParser.getJSONObject("data").getString(
										"owner_status"));
						map.put("can_delete",
								jsonParser.getJSONObject("data").getString(
										"can_delete"));
						map.put("collectStatus",
								jsonParser.getJSONObject("data").getString(
										"collectStatus"));
						map.put("start_time", jsonParser.getJSONObject("data")
								.getString("start_time"));
						map.put("end_time", jsonParser.getJSONObject("data")
								.getString("end_time"));
						map.put("level", jsonParser.getJSONObject("data")
								.getJSONObject("userLevel").has("level") ? jsonParser
								.getJSONObject("data")
								.getJSONObject("userLevel").getString("level")
								: "0");
						map.put("levelName", jsonParser
								.getJSONObject("data")
								.getJSONObject("userLevel")
								.has("levelName") ? jsonParser
								.getJSONObject("data")
								.getJSONObject("userLevel")
								.getString("levelName") : "0");
						map.put(
								"reward_floor",
								jsonParser.getJSONObject("data").getString(
										"reward_floor"));

						JSONObject userInfos = jsonParser.getJSONObject(
								"data").getJSONObject("userInfo");
						map.put("contribution",
								userInfos.getString("contribution"));
						map.put("icon", userInfos.getString("icon"));
						map.put("nickName", userInfos.getString("nickName"));
						map.put("userId", userInfos.getString("userId"));

						ArrayList<Map<String, Object>> floorResultList = new ArrayList<Map<String, Object>>();

						JSONArray floorInfos = jsonParser.getJSONObject(
								"data").getJSONArray("finishedRewardFloors");

						map.put("floorInfos", floorResultList);
						for (int j = 0; j < floorInfos.length(); j++) {
							Map<String, Object> reply = new HashMap<String, Object>();

							reply.put(
									"floor",
									floorInfos
											.getJSONObject(j)
											.getString(
													"floor"));
							String find = floorInfos.getJSONObject(j)
									.getString("finishStatus");

							reply.put("find", find);

							if (find.equals("1")) {
								reply.put(
										"name",
										floorInfos
												.getJSONObject(j)
												.getJSONObject(
														"rewardUserInfo")
												.getString("nickName"));

								reply.put(
										"icon",
										floorInfos
												.getJSONObject(j)
												.getJSONObject(
														"rewardUserInfo")
												.getString("icon"));
							}

							floorResultList.add(reply);
						}
						msg.obj = map;
					} else {
						if (jsonParser.has("netWorkCode")) {
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}
						System.out
								.println("------getActivityTopicContent--Error ---------"
										+ jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					msg.what = -1;
					throw new RuntimeException(ex);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 获取普通动态评论
	 * 
	 * @param groupId
	 * @param topicId
	 * @param page
	 */
	private void getReplyCommByActivity(final String groupId,
			final String topicId, final String page) {
		showLoading();
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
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
				} else if (msg.what == 0) {
					if (page.equals("1")) {
						newList = null;
						initNewFloor();
						mPage = 1;
						UIHelper.ToastMessage(mContext, (String) msg.obj);
						headerView.stopRefresh();
						footerView.stopLoad();
					} else {
						mPage = (int) Math.floor(newList.size() / 10.0);
						UIHelper.ToastMessage(mContext, getString(
								R.string.no_more));
						footerView.stopLoad();
					}
				} else if (msg.what == -2) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext, R.string.error_get_reply_comm_by_activity);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("eventId", topicId);
					pustData.put("groupId", groupId);
					pustData.put("pageNum", page);
					pustData.put("token", HiFunNet.signID);
					String data = HttpUtil
							.pustRequest(
									"http://api.app.example/api/groups/event/getEventReplyComm",
									pustData);

					JSONObject jsonParser = new JSONObject(data);
					if (jsonParser.getBoolean("result")) {
						JSONArray topic = jsonParser.getJSONObject("data")
								.getJSONArray("eventReplyCommList");

						for (int i = 0; i < topic.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("reply_id", topic.getJSONObject(i)
									.getString("replyId"));
							map.put("text", topic.getJSONObject(i).getString(
									"replyContent"));
							map.put("time", topic.getJSONObject(i).getString(
									"createdOn"));
							map.put(
									"good",
									topic.getJSONObject(i).getString(
											"replyGoodCount"));
							if (topic.getJSONObject(i).has("like_status"))
								map.put(
										"like_status",
										topic.getJSONObject(i).getString(
												"like_status"));
							else
								map.put("like_status", "0");
							map.put("location", "成都高新");
							map.put("floor", topic.getJSONObject(i).getString(
									"replyFloor"));
							String created_by = topic.getJSONObject(i)
									.getString("replyUser");
							map.put("created_by", created_by);
							if (createdID.equals(created_by)) {
								map.put("post", true);
							} else {
								map.put("post", false);
							}
							JSONObject userInfos = topic.getJSONObject(i)
									.getJSONObject("jsonRole");
							map.put("icon", userInfos.get("icon"));
							map.put("contribution",
									userInfos.get("contribution"));
							map.put("name", userInfos.get("nickName"));

							JSONArray replyCommList = topic.getJSONObject(i)
									.getJSONArray("jsonCommList");
							ArrayList<Map<String, Object>> replyList = new ArrayList<Map<String, Object>>();
							map.put("replyList", replyList);
							for (int j = 0; j < replyCommList.length(); j++) {
								if (replyCommList.getJSONObject(j).has(
										"commentId")) {
									Map<String, Object> reply = new HashMap<String, Object>();

									reply.put(
											"comment_user",
											replyCommList.getJSONObject(j)
													.getString("commUser"));

									reply.put(
											"text",
											replyCommList.getJSONObject(j)
													.getString("commContent"));
									reply.put(
											"comment_id",
											replyCommList.getJSONObject(j)
													.getString("commentId"));
									reply.put(
											"reply_id",
											topic.getJSONObject(i).getString(
													"replyId"));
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
								.println("------getReplyCommByActivity--Error ---------"
										+ jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					msg.what = -1;
					throw new RuntimeException(ex);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 动态回复
	 * 
	 * @param replyContent
	 * @param eventId
	 * @param groupId
	 */
	@SuppressWarnings("unchecked")
	private void addReplyByActivity(final String replyContent,
			final String eventId, final String groupId) {
		showLoading();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					UIHelper.ToastMessage(mContext, "回复成功");
					mPage = 1;
					getReplyCommByActivity(groupID, topicID, mPage + "");

					Map<String, Object> map = (Map<String, Object>) msg.obj;

					floorResultList = (ArrayList<Map<String, Object>>) map
							.get("floorInfos");

					initFloorResultList();

					et_sendmessage.setHint("评论");
					et_sendmessage.setText("");
					sendHead = "";
					sendType = 0;
					et_sendmessage
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									150) });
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
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("replyContent", replyContent);
					pustData.put("eventId", eventId);
					pustData.put("groupId", groupId);
					pustData.put("token", HiFunNet.signID);
					String data = HttpUtil
							.pustRequest(
									"http://api.app.example/api/groups/event/addEventReply",
									pustData);

					JSONObject jsonParser = new JSONObject(data);
					if (jsonParser.getBoolean("result")) {
						Map<String, Object> map = new HashMap<String, Object>();

						ArrayList<Map<String, Object>> floorResultList = new ArrayList<Map<String, Object>>();

						JSONArray floorInfos = jsonParser.getJSONObject(
								"data").getJSONArray("finishedRewardFloors");

						map.put("floorInfos", floorResultList);
						for (int j = 0; j < floorInfos.length(); j++) {
							Map<String, Object> reply = new HashMap<String, Object>();

							reply.put(
									"floor",
									floorInfos
											.getJSONObject(j)
											.getString(
													"floor"));
							String find = floorInfos.getJSONObject(j)
									.getString("finishStatus");

							reply.put("find", find);

							if (find.equals("1")) {
								reply.put(
										"name",
										floorInfos
												.getJSONObject(j)
												.getJSONObject(
														"rewardUserInfo")
												.getString("nickName"));

								reply.put(
										"icon",
										floorInfos
												.getJSONObject(j)
												.getJSONObject(
														"rewardUserInfo")
												.getString("icon"));
							}

							floorResultList.add(reply);
						}

						msg.obj = map;

						msg.what = 1;
					} else {
						if (jsonParser.has("netWorkCode")) {
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}
						System.out
								.println("------addReplyByActivity--Error ---------"
										+ jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					msg.what = -1;
					throw new RuntimeException(ex);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}


}
