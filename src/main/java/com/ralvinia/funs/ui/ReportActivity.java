/*
 * Lets a signed-in user report either a reply or a topic in a group by picking reasons from a grid
 * and optionally typing details. onCreate reads the group id, a type and the matching reply or
 * topic id from the launching Intent's extras. init fills reportData, the list shared with
 * ReportAdapter, with every reason unselected. Pressing ok joins the selected reasons, checks that
 * something was given, and dispatches by type to reportCommUser or reportTopicUser. Each of these
 * posts on a background thread and reports back through a Handler that finishes the activity on
 * success.
 */
package com.ralvinia.funs.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.ReportAdapter;
import com.ralvinia.funs.app.AppContext;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends IdeaCodeActivity implements View.OnClickListener {

    private TextView ok;
    private TextView cancel;

    private EditText title;
    private MyGridView reportList;
    /**
     * One map per reason, with keys data (the text) and select (a Boolean); onClick reads select
     * to build the reason string.
     */
    private ArrayList<Map<String, Object>> reportData;

    /**
     * The string "1" selects the reply path and any other value the topic path; only the matching
     * id field is filled.
     */
    private String type;
    private String groupID;
    private String replyID;
    private String topicID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_report);
        this.setCustomActionBar(false, false, false, false);
        this.setTitle("举报");

        ok = (TextView) this.findViewById(R.id.ok);
        ok.setOnClickListener(this);
        cancel = (TextView) this.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        title = (EditText) this.findViewById(R.id.title);
        reportList = (MyGridView) this.findViewById(R.id.reportList);

        // The extras must include type, since equals is called on it directly.
        Bundle bundle = this.getIntent().getExtras();
        groupID = bundle.getString("groupID");
        type = bundle.getString("type");
        if (type.equals("1")) {
            replyID = bundle.getString("replyID");
        } else {
            topicID = bundle.getString("topicID");
        }
    }

    /**
     * Builds one unselected entry per item of the reportItem array, in array order, and hands the
     * same list object to ReportAdapter.
     */
    public void init() {
        String[] data = this.getResources().getStringArray(R.array.reportItem);
        reportData = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < data.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("data", data[i]);
            map.put("select", false);
            reportData.add(map);
        }
        ReportAdapter adapter = new ReportAdapter(this, reportData);
        // Multiple choice allows several reasons to be picked together.
        reportList.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        reportList.setAdapter(adapter);

    }

    public void refresh(Object... param) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancel:
            this.finish();
            break;
        case R.id.ok:
            AppContext ac = (AppContext) mContext.getApplicationContext();
            // Nothing happens unless ac.login returns true for this activity.
            if (ac.login((Activity) mContext)) {
                String reason = "";
                // Selected texts are joined in list order, each followed by a comma, and the
                // trailing comma is then cut: picking A and C of A, B, C gives "A,C," and then
                // "A,C".
                for (int i = 0; i < reportData.size(); i++) {
                    boolean isSelect = (Boolean) reportData.get(i).get("select");
                    if (isSelect) {
                        reason = reason + reportData.get(i).get("data").toString() + ",";
                    }
                }
                if (!StringUtils.isEmpty(reason)) {
                    reason = reason.substring(0, reason.length() - 1);
                }
                String reasonDetails = title.getText().toString();

                // A report needs at least one picked reason or some typed detail; either one alone
                // is enough.
                if (StringUtils.isEmpty(reason) && StringUtils.isEmpty(reasonDetails)) {
                    UIHelper.ToastMessage(mContext, "举报原因为空");
                } else {
                    // Uses the same type test as onCreate, so the id that was stored is the one
                    // sent.
                    if (type.equals("1")) {
                        reportCommUser(groupID, replyID, reason, reasonDetails);
                    } else {
                        reportTopicUser(groupID, topicID, reason, reasonDetails);
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * 举报评论
     */
    private void reportCommUser(final String groupId, final String replyId, final String reason, final String reasonDetails) {
        // hideLoading runs first in every case. Code 1 finishes the activity and shows a toast, 0
        // and -2 both show the server's errorMsg text, and -1 shows error_report after a parse
        // failure.
        showLoading();

        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    ((Activity) mContext).finish();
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
                JSONObject jsonParser;
                String apiUrl = "https://api.service.example/api/groups/reportCommUser";
                try {
                    Map<String, Object> pustData = new HashMap<>();
                    pustData.put("groupId", groupId);
                    pustData.put("replyId", replyId);
                    pustData.put("reason", reason);
                    pustData.put("reasonDetails", reasonDetails);
                    // The token is HiFunNet.signID as read at send time on the worker thread.
                    pustData.put("token", HiFunNet.signID);

                    String data = HttpUtil.pustRequest(apiUrl, pustData);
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
                        System.out.println("------getPhoneCode--Error ---------" + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        // Code 0 here carries the errorMsg string rather than a statusCode, which
                        // is why the handler casts msg.obj to String.
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException ex) {
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 举报帖子
     */
    private void reportTopicUser(final String groupId, final String topicId, final String reason, final String reasonDetails) {
        // Mirrors reportCommUser but sends topicId to the topic endpoint; the same what codes
        // apply.
        showLoading();

        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    ((Activity) mContext).finish();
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
                JSONObject jsonParser;
                String apiUrl = "https://api.service.example/api/groups/reportTopicUser";
                try {
                    Map<String, Object> pustData = new HashMap<>();
                    pustData.put("groupId", groupId);
                    pustData.put("topicId", topicId);
                    pustData.put("reason", reason);
                    pustData.put("reasonDetails", reasonDetails);
                    pustData.put("token", HiFunNet.signID);

                    String data = HttpUtil.pustRequest(apiUrl, pustData);
                    jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        msg.what = 1;
                    } else {
                        // A netWorkCode key sends its message early and returns, skipping the
                        // final send.
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------getPhoneCode--Error ---------" + jsonParser.getString("errorMsg"));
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

}
