package com.ralvinia.funs.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.IntelligenceReplyAdapter;
import com.ralvinia.funs.app.AppContext;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.db.User;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.view.MyPopwindow;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseFooterView;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseHeaderView;
import com.universalvideoview.UniversalVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicActivity extends IdeaCodeActivity implements View.OnClickListener, UniversalVideoView.VideoViewCallback, BaseHeaderView.OnRefreshListener, BaseFooterView.OnLoadListener {

    private String topicID;
    private String replyID;
    private String body;
    private String showDelectAndEdit = "0";
    private String showDelect = "0";
    private String canTop = "0";
    private String topStatus = "0";
    private boolean mFavourite = false;

    private TextView tvNum;

    private View viewReward;
    private View viewEmoji;
    private View report;

    private ArrayList<Map<String, Object>> newList;
    private ListView commentList;
    private IntelligenceReplyAdapter newIntelligenceReplyAdapter = null;

    //popwindow
    private PopupWindow pop;
    private RadioGroup radioGroup;


    private String groupID;
    private int topicType = 0;
    private boolean bFinish = false;

    private InputMethodManager imm;

    //是否需要新建弹窗
    private boolean isCreate = true;
    private String reward = "";

    private EditText et_sendmessage;

    private AppContext appContext;

    private EditText editText;
    private String state = "0";

    private ArrayList<Map<String, Object>> votePicList;
    private ArrayList<Map<String, Object>> voteList;

    private void initNewIntelligence() {
        findViewById(R.id.topicList).setVisibility(View.VISIBLE);
        if (newList == null) {
            newList = new ArrayList<Map<String, Object>>();
        }

        if (newList.size() == 0) {
            findViewById(R.id.noNewInteligence).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.noNewInteligence).setVisibility(View.GONE);
        }

        if (newIntelligenceReplyAdapter == null) {
            newIntelligenceReplyAdapter = new IntelligenceReplyAdapter(this, newList, 2, mNewListener);
            commentList.setAdapter(newIntelligenceReplyAdapter);
        } else {
            newIntelligenceReplyAdapter.refreshData(newList);
        }
    }

    private int sendType = 0;

    @Override
    public void onClick(View view) {
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        switch (view.getId()) {
            case R.id.imageView3:
                popwindow(1);
                editText.getText().clear();
                radioGroup.clearCheck();
                reward = "";
                isCreate = false;
                break;

            case R.id.reward_btn:
                Intent intent1 = new Intent(getApplicationContext(), RechargeActivity.class);
                startActivity(intent1);
                break;

            case R.id.reward_btn_1:
                AppContext appContext = (AppContext) mContext.getApplicationContext();
                if (appContext.login((Activity) mContext)) {
                    int selected = radioGroup.getCheckedRadioButtonId();
                    if (selected == -1 && reward.equals("")) {
                        Toast.makeText(getApplicationContext(), "还没选择打赏数目呢", Toast.LENGTH_SHORT).show();
                    } else if (reward.equals("0")) {
                        Toast.makeText(getApplicationContext(), "不能为0", Toast.LENGTH_SHORT).show();
                    } else {
                        rewardPost(reward, topicID);
                        pop.dismiss();
                        backgroundAlpha(this, 1f);
                    }
                }
                break;
            case R.id.voteBtn:
                if (((AppContext) mContext.getApplicationContext()).login((Activity) mContext)&&!state.equals("0")&&!state.equals("2")) {
                    if (bFinish) {
                        UIHelper.ToastMessage(mContext, "已投票");
                    } else {
                        String select = "";
                        for (int i = 0; i < voteList.size(); i++) {
                            if (StringUtils.toBool(voteList.get(i).get("select").toString())) {
                                select += i + ",";
                            }
                        }
                        if (!StringUtils.isEmpty(select)) {
                            select = select.substring(0, select.length() - 1);
                            vote(topicID, select, groupID);
                        } else {
                            UIHelper.ToastMessage(mContext, "请选择投票项");
                        }
                    }
                }
                break;
            case R.id.votePicBtn:
                if (((AppContext) mContext.getApplicationContext()).login((Activity) mContext)) {
                    switch (state) {
                        case "0":
                            UIHelper.ToastMessage(mContext, "未开始");
                            break;
                        case "2":
                            UIHelper.ToastMessage(mContext, "已结束");
                            break;
                        default:
                            if (bFinish) {
                                UIHelper.ToastMessage(mContext, "已投票");
                            } else {
                                String select = "";
                                for (int i = 0; i < votePicList.size(); i++) {
                                    if (StringUtils.toBool(votePicList.get(i).get("select").toString())) {
                                        select += i + ",";
                                    }
                                }
                                if (!StringUtils.isEmpty(select)) {
                                    select = select.substring(0, select.length() - 1);
                                    vote(topicID, select, groupID);
                                } else {
                                    UIHelper.ToastMessage(mContext, "请选择投票项");
                                }
                            }
                            break;
                    }
                }


                break;

            case R.id.publish:
                send();
                if (viewEmoji.getVisibility() == View.VISIBLE) {
                    viewEmoji.setVisibility(View.GONE);
                }
                break;
        }
    }

    public void popwindow(int type) {
        if (type == 1) {
            if (isCreate) {
                pop = new MyPopwindow(this, viewReward);
                tvNum.setText(User.gold + "");
            }
        } else {
            if (isCreate) {
                pop = new MyPopwindow(this, report);

            }
        }
        pop.setTouchable(true);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0);
        pop.setBackgroundDrawable(dw);
        backgroundAlpha(this, 0.5f);
        pop.setAnimationStyle(R.style.my_popupwindow);
        pop.showAtLocation(findViewById(android.R.id.content),
                Gravity.BOTTOM, 0, 0);

        //添加pop窗口关闭事件
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                isCreate = true;
                backgroundAlpha(TopicActivity.this, 1f);
            }

        });
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    private String sendHead = "";

    private void send() {
        AppContext appContext = (AppContext) mContext.getApplicationContext();
        if (appContext.login((Activity) mContext)) {
            String contString = sendHead + et_sendmessage.getText().toString();

            if (!StringUtils.isEmpty(contString)) {
                if (topicType == 0 || topicType == 1) {
                    if (sendType == 0) {
                        addReply(contString, topicID, groupID, "成都市中和中学", topicID);
                    } else if (sendType == 1) {
                        addComment(contString, topicID, groupID, replyID);
                    }
                } else if (topicType == 2) {
                    if (sendType == 0) {
                        addReplyByVote(contString, topicID, "成都市中和中学", groupID);
                    } else if (sendType == 1) {
                        addCommentByVote(contString, replyID, groupID, topicID);
                    }
                } else {
                    if (sendType == 0) {
                        addReplyByActivity(contString, topicID, groupID);
                    } else if (sendType == 1) {
                        addCommentByActivity(contString, replyID, topicID, groupID);
                    }
                }
            } else {
                UIHelper.ToastMessage(mContext, "请输入回复内容");
            }


        }
    }

    public void reply(String replyID, String name) {
        sendType = 1;
        this.replyID = replyID;
        et_sendmessage.setHint("回复 " + name + ":");
        et_sendmessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        sendHead = User.nickName + " 回复 " + name + ":";
        imm.showSoftInput(et_sendmessage, InputMethodManager.SHOW_FORCED);
    }

    private void getTopicContent(final String topicID, final String groupId) {
        showLoading();

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    body = map.get("content").toString();
                    showDelectAndEdit = map.get("owner_status").toString();
                    showDelect = map.get("can_delete").toString();
                    canTop = map.get("can_top").toString();
                    topStatus = map.get("topic_top_status").toString();
                    if (map.get("collectStatus").toString().equals("1")) {
                        mFavourite = false;
                    } else {
                        mFavourite = true;
                    }
                    invalidateOptionsMenu();
                    initBody();
                } else if (msg.what == 0) {
                    if(((String) msg.obj).indexOf("删除")!=-1){
                        AlertDialog.Builder builder=new AlertDialog.Builder(TopicActivity.this);
                        builder.setMessage("此贴已被删除");
                        builder.setTitle("提示");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
                        AlertDialog dialog=builder.create();
                        dialog.show();
                    }else{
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
                try {


                    Map<String, Object> pustData = new HashMap<>();
                    pustData.put("topicId", topicID);
                    pustData.put("groupId", groupId);
                    pustData.put("token", HiFunNet.signID);

                    String data = HttpUtil.pustRequest("http://api.service.example/api/groups/getTopicContent", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    Map<String, Object> map = new HashMap<String, Object>();
                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                        map.put("content", jsonParser.getJSONObject("data").getString("content"));
                        map.put("owner_status", jsonParser.getJSONObject("data").getString("owner_status"));
                        map.put("can_delete", jsonParser.getJSONObject("data").getString("can_delete"));
                        map.put("collectStatus", jsonParser.getJSONObject("data").getString("collectStatus"));
                        map.put("can_top", jsonParser.getJSONObject("data").getString("can_top"));
                        map.put("topic_top_status", jsonParser.getJSONObject("data").getString("topic_top_status"));
                        msg.obj = map;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        } else {
                            System.out.println("------getTopicContent--Error ---------" + jsonParser.getString("errorMsg"));
                            msg.what = 0;
                            msg.obj = jsonParser.getString("errorMsg");
                        }

                    }
                } catch (JSONException ex) {
                    msg.what = -1;
                    throw new RuntimeException(ex);
                }
                handler.sendMessage(msg);
            }

        }.start();
    }

    private void favourite(final String topicID, final int topicType) {
        showLoading();

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    mFavourite = true;
                    invalidateOptionsMenu();
                    if (mFavourite) {
                        UIHelper.ToastMessage(mContext, "已收藏");
                    } else {
                        UIHelper.ToastMessage(mContext, "取消收藏");
                    }
                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_favourite);
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    String data;
                    if (topicType == 3) {
                        Map<String, Object> pustData = new HashMap<>();
                        pustData.put("eventId", topicID);
                        pustData.put("token", HiFunNet.signID);


                        data = HttpUtil.pustRequest("http://api.service.example/api/groups/event/collectEvent", pustData);

                    } else {
                        Map<String, Object> pustData = new HashMap<>();
                        pustData.put("topicId", topicID);
                        pustData.put("token", HiFunNet.signID);
                        data = HttpUtil.pustRequest("http://api.service.example/api/groups/addTopicCollect", pustData);

                    }
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        } else {
                            System.out.println("------favourite--Error ---------" + jsonParser.getString("errorMsg"));
                            msg.what = 0;
                            msg.obj = jsonParser.getString("errorMsg");
                        }

                    }
                } catch (JSONException ex) {
                    msg.what = -1;
                    throw new RuntimeException(ex);
                }
                handler.sendMessage(msg);
            }

        }.start();
    }

    private void rewardPost(final String rewardNum, final String topicID) {
        showLoading();

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    appContext.getUserInfo();
                    initBody();
                    getReward(topicID);
                    UIHelper.ToastMessage(mContext, "打赏成功");
                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, "打赏失败");
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    Map<String, Object> pustData = new HashMap<>();
                    pustData.put("rewardNum", rewardNum);
                    pustData.put("topicId", topicID);
                    pustData.put("token", HiFunNet.signID);

                    String data = HttpUtil.pustRequest("http://api.service.example/api/groups/rewardTopic", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        } else {
                            System.out.println("------reward--Error ---------" + jsonParser.getString("errorMsg"));
                            msg.what = 0;
                            msg.obj = jsonParser.getString("errorMsg");
                        }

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
