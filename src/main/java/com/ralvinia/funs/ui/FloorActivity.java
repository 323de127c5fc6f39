/*
 * Shows one reply floor of a group topic, vote or event, and pages through the comments under it.
 * It also lets the user add a comment, like the floor or report it. onCreate fills the header from
 * Intent extras and picks a fetch method by topicType; onRefresh and onLoad call the same method
 * with the page counter mPage. Each network method runs the request on a worker thread, parses the
 * JSON and sends a Message with code 1, 0, -2 or -1 to a Handler that updates the views. sendHead
 * and the input hint track whom the next comment answers.
 */
package com.ralvinia.funs.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.ReplyAdapter;
import com.ralvinia.funs.app.AppContext;
import com.ralvinia.funs.common.image.ImageUtils;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.db.User;
import com.ralvinia.funs.dialog.ReportDialog;
import com.ralvinia.funs.listenner.PullableScrollViewListener;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.pulltorefresh.PullableScrollView;
import com.ralvinia.funs.view.Face.FaceConversionUtil;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseFooterView;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseHeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks for the reply, like, publish and report controls, and reacts to refresh
 * and load pulls from the list's header and footer.
 */
public class FloorActivity extends IdeaCodeActivity implements View.OnClickListener,
        BaseHeaderView.OnRefreshListener, BaseFooterView.OnLoadListener {

    /**
     * Set only in init(), so reply(), the reply-icon click and the scroll listener need init to
     * have run before they are used.
     */
    private InputMethodManager imm;
    private ImageView iv_icon, iv_reply, iv_praise;
    private TextView tv_name, tv_time, tv_post, tv_text, tv_location, tv_goodNum, tv_publish, tv_floor;
    /**
     * Mostly copied from the launching Intent in onCreate, where the "0" default of topicType is
     * replaced by the extra. For fetching, topicType "3" uses the event endpoints, "2" the vote
     * ones and any other value the plain topic ones. good is kept as text and raised locally after
     * a like succeeds.
     */
    private String name, time, text, location, icon, floor, groupID, topicID, reply_id, good, topicType = "0";
    private Boolean post;
    private View v_replyLine;
    private ListView lv_replyList;
    /**
     * Comment rows, each a map holding "text" and "comment_id". A page-1 result replaces this
     * object; later pages trim it and append through the adapter.
     */
    private ArrayList<Map<String, Object>> replyList;
    /**
     * Created once by initListView; later page-1 results go to refreshData instead of a new
     * adapter.
     */
    private ReplyAdapter replyAdapter = null;
    private EditText et_sendmessage;
    /**
     * Put in front of the typed text when a comment is sent, as "<own nickname> 回复 <target>:". It
     * names the floor author by default and the chosen commenter after reply().
     */
    private String sendHead = "";
    /**
     * 1-based page last requested; the paging code assumes ten comments per page.
     */
    private int mPage = 1;
    /**
     * Their refresh and load callbacks drive paging, and each fetch result stops their spinners.
     */
    BaseHeaderView     headerView;
    BaseFooterView     footerView;


    /**
     * Wires the views and listeners, shows the floor from the extras, starts the page-1 fetch and
     * sets the default reply target.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floor);
        setCustomActionBar(false, false, false, false);
        setTitle("楼层数据");
        headerView = (BaseHeaderView) findViewById(R.id.header);
        footerView = (BaseFooterView) findViewById(R.id.footer);
        headerView.setOnRefreshListener(this);
        footerView.setOnLoadListener(this);
        lv_replyList = (ListView) findViewById(R.id.replyList);
        // The floor's own content is a list header, so it scrolls with the comments and takes
        // position 0 of the list's adapter.
        View header = LayoutInflater.from(this).inflate(R.layout.activity_floor_head, null);
        lv_replyList.addHeaderView(header);
        iv_icon = (ImageView) findViewById(R.id.icon);
        tv_name = (TextView) findViewById(R.id.data);
        tv_time = (TextView) findViewById(R.id.time);
        tv_post = (TextView) findViewById(R.id.post);
        tv_floor = (TextView) findViewById(R.id.floor);
        tv_text = (TextView) findViewById(R.id.body);
        tv_location = (TextView) findViewById(R.id.state);
        tv_goodNum = (TextView) findViewById(R.id.praiseNum);
        iv_reply = (ImageView) findViewById(R.id.reply);
        iv_praise = (ImageView) findViewById(R.id.praise);
        v_replyLine = findViewById(R.id.replyLine);
        et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
        tv_publish = (TextView) findViewById(R.id.publish);
        tv_publish.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        groupID = bundle.getString("group_id");
        topicID = bundle.getString("topic_id");
        reply_id = bundle.getString("reply_id");
        icon = bundle.getString("icon");
        name = bundle.getString("name");
        time = bundle.getString("time");
        // getBoolean yields false when the "post" extra is absent, which hides the post label
        // below.
        post = bundle.getBoolean("post");
        floor = bundle.getString("floor");
        text = bundle.getString("text");
        location = bundle.getString("location");
        good = bundle.getString("good");
        topicType = bundle.getString("topicType");
        ImageUtils.downloadImageToCircle(this, icon, 1, iv_icon);
        tv_name.setText(name);
        tv_time.setText(time);
        // The post label is visible only when the extra is true.
        if (post) {
            tv_post.setVisibility(View.VISIBLE);
        } else {
            tv_post.setVisibility(View.GONE);
        }
        // A floor value of "5", for example, is shown as "5楼".
        tv_floor.setText(floor + "楼");
        tv_text.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, text));
        tv_location.setText(location);
        iv_praise.setOnClickListener(this);
        tv_goodNum.setText(good);
        iv_reply.setOnClickListener(this);
        findViewById(R.id.reportBtn).setOnClickListener(this);

        // Starts at page 1. This branch is the same topicType dispatch that onRefresh and onLoad
        // repeat.
        mPage = 1;
        if (topicType.equals("3")) {
            getEventItReplyDetails(reply_id, "" + mPage);
        } else if (topicType.equals("2")) {
            getVoteReplyDetails(reply_id, "" + mPage);
        } else {
            getItReplyDetails(reply_id, "" + mPage);
        }

        // By default the next comment answers the floor author, whose name fills both the hint and
        // sendHead.
        et_sendmessage.setText("");
        et_sendmessage.setHint("回复 " + name + ":");
        sendHead = User.nickName + " 回复 " + name + ":";

    }

    /**
     * Creates the keyboard manager and, when the layout has the scroll view, adds a listener to
     * it. The null check lets a layout without that view skip the listener.
     */
    @Override
    public void init() {
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        PullableScrollView sv_scrollView = (PullableScrollView) findViewById(R.id.scrollView7);
        if (sv_scrollView != null) {
            sv_scrollView.setListener(new PullableScrollViewListener() {
                @Override
                public void onScrollChanged(int l, int t, int oldl, int oldt) {
                    //如果在滑动过程中收到软件盘,收起软件盘
                    imm.hideSoftInputFromWindow(iv_icon.getWindowToken(), 0);
                    // Any scroll hides the keyboard, clears the draft and points the next comment
                    // back at the floor author. Text typed for another commenter is lost once the
                    // view moves.
                    et_sendmessage.setText("");
                    et_sendmessage.setHint("回复 " + name + ":");
                    sendHead = User.nickName + " 回复 " + name + ":";
                }
            });
        }

    }

    /**
     * Does nothing; this screen updates its views through the Handlers of the fetch methods.
     */
    @Override
    public void refresh(Object... param) {

    }

    /**
     * Binds replyList to the list view. The first call creates the adapter and the item listeners;
     * later calls pass the newly assigned list to refreshData. It is called from the page-1 branch
     * of the fetch handlers after they replace replyList.
     */
    private void initListView() {
        if (replyList == null) {
            replyList = new ArrayList<>();
        }
        if (replyAdapter == null) {
            replyAdapter = new ReplyAdapter(mContext, replyList, 2);
            lv_replyList.setAdapter(replyAdapter);
            lv_replyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list wraps its adapter because of the header, and getItem for the header
                    // row returns null, which the check skips. A comment row returns its map, and
                    // that row's "name" becomes the reply target.
                    Map map = (Map) parent.getAdapter().getItem(position);
                    if (map != null) {
                        reply(map.get("name").toString());
                    }
                }
            });
            // 长按一条评论：举报这一层楼（ReportActivity）
            lv_replyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // A long press on any row passes this floor's reply_id with type "1", not the
                    // row's comment_id.
                    Intent it = new Intent(mContext, ReportActivity.class);
                    it.putExtra("groupID", groupID);
                    it.putExtra("type", "1");
                    it.putExtra("replyID", reply_id);
                    startActivity(it);
                    // Returning true consumes the long press, so the short click that starts a
                    // reply does not also fire.
                    return true;
                }
            });
        } else {
            // Receives the new list object, because the handlers assign the parsed list to
            // replyList instead of refilling the old one.
            replyAdapter.refreshData(replyList);
        }
    }

    /**
     * Points the next comment at the given name and raises the keyboard. Unlike the scroll
     * listener, it keeps any text already typed.
     */
    public void reply(String name) {
        et_sendmessage.setHint("回复 " + name + ":");
        sendHead = User.nickName + " 回复 " + name + ":";
        // SHOW_FORCED keeps the keyboard up until it is hidden on purpose, which the scroll
        // listener does.
        imm.showSoftInput(et_sendmessage, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Fetches one page of comments for a plain topic floor. pageNum is the page as a decimal
     * string, and "1" means a full reset. The network and JSON work run on a new thread, and the
     * outcome comes back through handler.
     */
    private void getItReplyDetails(final String replyId, final String pageNum) {
        // hideLoading at the top of handleMessage ends this indicator whatever the result code.
        showLoading();
        // new Handler() binds to the looper of the calling thread, so this method must be called
        // on the UI thread for handleMessage to touch views there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                hideLoading();
                if (message.what == 1) {
                    ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) message.obj;
                    // Page "1" replaces the whole list and stops both spinners. Any other page
                    // first drops rows from the start of that page onward, then appends.
                    if (pageNum.equals("1")) {
                        replyList = list;
                        initListView();
                        headerView.stopRefresh();
                        footerView.stopLoad();
                    } else {
                        // Removes rows at index (page-1)*10 and above, so asking for a partly
                        // filled page again replaces it instead of duplicating it. For example,
                        // with 15 rows and pageNum "2", indices 14 down to 10 go, ten stay, and
                        // the new page is appended.
                        for (int i = replyList.size() - 1; i >= (StringUtils.toInt(pageNum) - 1) * 10; i--) {
                            replyList.remove(i);
                        }
                        // Only the footer spinner is stopped here, since only onLoad asks for
                        // pages after the first.
                        replyAdapter.addNewData(list);
                        footerView.stopLoad();
                    }
                } else if (message.what == 0) {
                    // Code 0 is a false "result" without "netWorkCode"; the server's errorMsg is
                    // shown as a toast.
                    UIHelper.ToastMessage(mContext, (String) message.obj);
                    headerView.stopRefresh();
                    footerView.stopLoad();
                } else if (message.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) message.obj);
                    headerView.stopRefresh();
                    footerView.stopLoad();
                } else if (message.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_group_exit);
                    headerView.stopRefresh();
                    footerView.stopLoad();
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                ArrayList<Map<String, Object>> list = new ArrayList<>();
                try {
                    Map<String, Object> pustData = new HashMap<>();
                    pustData.put("replyId", replyId);
                    pustData.put("pageNum", pageNum);
                    // Sends replyId and pageNum to the topic details endpoint; the returned text
                    // is parsed as one JSON object.
                    String data = HttpUtil.pustRequest("https://api.groups-service.example/api/groups/getItReplyDetails", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    // A body that is not JSON, or a missing "result", "data" or array key, throws
                    // JSONException and ends as code -1.
                    if (jsonParser.getBoolean("result")) {
                        // Each array element becomes a map holding just "text", taken from
                        // "content", and "comment_id".
                        JSONArray replyDetails = jsonParser.getJSONObject("data").getJSONArray("itReplyDetails");
                        for (int i = 0; i < replyDetails.length(); i++) {
                            Map<String, Object> reply = new HashMap<>();
                            reply.put("text", replyDetails.getJSONObject(i).getString("content"));
                            reply.put("comment_id", replyDetails.getJSONObject(i).getString("comment_id"));
                            list.add(reply);
                        }
                        msg.obj = list;
                        msg.what = 1;
                    } else {
                        // This case sends its message at once and returns, so the shared send at
                        // the end is skipped and one message goes out.
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------getItReplyDetails--Error ---------" + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException e) {
                    msg.what = -1;
                    e.printStackTrace();
                }
                // Sends the code 1, 0 or -1 message; paths that reach this line have not sent
                // anything yet.
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Works like getItReplyDetails, but sends the id as "voteReplyId" to the vote endpoint and
     * reads "voteReplyDetails". Its handler applies the result the same way.
     */
    private void getVoteReplyDetails(final String replyId, final String pageNum) {
        showLoading();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                hideLoading();
                if (message.what == 1) {
                    ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) message.obj;
                    if (pageNum.equals("1")) {
                        replyList = list;
                        initListView();
                        headerView.stopRefresh();
                        footerView.stopLoad();
                    } else {
                        for (int i = replyList.size() - 1; i >= (StringUtils.toInt(pageNum) - 1) * 10; i--) {
                            replyList.remove(i);
                        }
                        replyAdapter.addNewData(list);
                        footerView.stopLoad();
                    }
                } else if (message.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) message.obj);
                    headerView.stopRefresh();
                    footerView.stopLoad();
                }else if (message.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) message.obj);
                    headerView.stopRefresh();
                    footerView.stopLoad();
                } else if (message.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_group_exit);
                    headerView.stopRefresh();
                    footerView.stopLoad();
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                ArrayList<Map<String, Object>> list = new ArrayList<>();
                try {
                    Map<String, Object> pustData = new HashMap<>();
                    pustData.put("voteReplyId", replyId);
                    pustData.put("pageNum", pageNum);
                    String data = HttpUtil.pustRequest("https://api.groups-service.example/api/groups/getVoteReplyDetails", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        JSONArray replyDetails = jsonParser.getJSONObject("data").getJSONArray("voteReplyDetails");
                        for (int i = 0; i < replyDetails.length(); i++) {
                            Map<String, Object> reply = new HashMap<>();
                            reply.put("text", replyDetails.getJSONObject(i).getString("content"));
                            // The vote id is stored under "comment_id" like in the other fetch
                            // methods, so every row in replyList has the same keys.
                            reply.put("comment_id", replyDetails.getJSONObject(i).getString("vote_comment_id"));
                            list.add(reply);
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
                        System.out.println("------getItReplyDetails--Error ---------" + jsonParser.getString("errorMsg"));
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
     * Event version of the fetch: sends "eventReplyId" to the event endpoint and reads
     * "eventReplyDetails", with the same handler logic as the other two.
     */
    private void getEventItReplyDetails(final String replyId, final String pageNum) {
        showLoading();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                hideLoading();
                if (message.what == 1) {
                    ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) message.obj;
                    if (pageNum.equals("1")) {
                        replyList = list;
                        initListView();
                        headerView.stopRefresh();
                        footerView.stopLoad();
                    } else {
                        for (int i = replyList.size() - 1; i >= (StringUtils.toInt(pageNum) - 1) * 10; i--) {
                            replyList.remove(i);
                        }
                        replyAdapter.addNewData(list);
                        footerView.stopLoad();
                    }
                } else if (message.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) message.obj);
                    headerView.stopRefresh();
                    footerView.stopLoad();
                }else if (message.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) message.obj);
                    headerView.stopRefresh();
                    footerView.stopLoad();
                } else if (message.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_group_exit);
                    headerView.stopRefresh();
                    footerView.stopLoad();
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                ArrayList<Map<String, Object>> list = new ArrayList<>();
                try {
                    Map<String, Object> pustData = new HashMap<>();
                    pustData.put("eventReplyId", replyId);
                    pustData.put("pageNum", pageNum);
                    String data = HttpUtil.pustRequest("https://api.groups-service.example/api/groups/event/getEventReplyDetails", pustData);
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        JSONArray replyDetails = jsonParser.getJSONObject("data").getJSONArray("eventReplyDetails");
                        for (int i = 0; i < replyDetails.length(); i++) {
                            Map<String, Object> reply = new HashMap<>();
                            reply.put("text", replyDetails.getJSONObject(i).getString("content"));
                            reply.put("comment_id", replyDetails.getJSONObject(i).getString("comment_id"));
                            list.add(reply);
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
                        System.out.println("------getItReplyDetails--Error ---------" + jsonParser.getString("errorMsg"));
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
    public void onClick(View v) {
        // The four ids here are the controls given this listener in onCreate.
        switch (v.getId()) {
            case R.id.reply:
                // Clicking the reply icon points the next comment back at the floor author and
                // keeps the draft text.
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                et_sendmessage.setHint("回复 " + name + ":");
                sendHead = User.nickName + " 回复 " + name + ":";
                break;
            case R.id.praise:
                AppContext appContext = (AppContext) mContext.getApplicationContext();
                // good() runs only when appContext.login returns true.
                if (appContext.login((Activity) mContext)) {
                    good(groupID, topicID, reply_id, topicType);
                }
                break;
            case R.id.publish:
                send();
                break;
            // Reports the floor, building the reason from the dialog's checked items and its
            // free-text title.
            case R.id.reportBtn:
                //举报按钮
                AppContext appContext1 = (AppContext) mContext.getApplicationContext();
                if (appContext1.login((Activity) mContext)) {
                    final ReportDialog reportDialog = new ReportDialog(mContext);
                    reportDialog.setPositiveButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The dialog passed in is cast back to ReportDialog to read reportData
                            // and title.
                            ReportDialog reportDialog = (ReportDialog) dialogInterface;
                            String label = "";
                            // Joins the "data" of each selected item with commas, then cuts the
                            // trailing comma. For example, selected items "A" and "C" give "A,C,"
                            // and then "A,C".
                            for (int j = 0; j < reportDialog.reportData.size(); j++) {
                                if ((boolean) reportDialog.reportData.get(j).get("select")) {
                                    label = label + reportDialog.reportData.get(j).get("data").toString() + ",";
                                }
                            }
                            if (!StringUtils.isEmpty(label)) {
                                label = label.substring(0, label.length() - 1);
                            }
                            String title = reportDialog.title.getText().toString();

                            // A report needs at least one checked reason or a non-empty title.
                            // When both are empty, a toast is shown and dismiss is not called on
                            // this path.
                            if (StringUtils.isEmpty(label) && StringUtils.isEmpty(title)) {
                                UIHelper.ToastMessage(mContext, "举报原因为空");
                            } else {
                                // Like the long press, this reports the floor by its reply_id.
                                reportCommUser(groupID, reply_id, label, title);
                                dialogInterface.dismiss();
                            }
                        }
                    });
                    reportDialog.setNegativeButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    reportDialog.show();
                }
                break;
        }
    }

    /**
     * Needs login. The content sent is sendHead plus the typed text; for example, the head "<me>
     * 回复 <author>:" and the text "hi" give "<me> 回复 <author>:hi".
     */
    private void send() {
        AppContext appContext = (AppContext) mContext.getApplicationContext();
        if (appContext.login((Activity) mContext)) {
            String contString = sendHead + et_sendmessage.getText().toString();
            // Only the typed text is checked, so the non-empty head cannot let an empty comment
            // through.
            if (!StringUtils.isEmpty(et_sendmessage.getText().toString())) {
                // "0" and "1" use the topic comment call and "2" the vote call. Every other value,
                // including "3", uses the event call, which passes topicID as eventId.
                if (topicType.equals("0") || topicType.equals("1")) {
                    addComment(contString, topicID, groupID, reply_id);
                } else if (topicType.equals("2")) {
                    addCommentByVote(contString, reply_id, groupID);
                } else {
                    addCommentByActivity(contString, reply_id, topicID, groupID);
                }
            } else {
                UIHelper.ToastMessage(mContext, "请输入回复内容");
            }
        }
    }

    /**
     * Likes the floor. The parameters shadow the fields of the same names, so groupID and
     * topicType inside refer to the arguments.
     */
    private void good(final String groupID, final String topicId, final String replyId, final String topicType) {
        showLoading();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                hideLoading();
                if (message.what == 1) {
                    UIHelper.ToastMessage(mContext, "thanks");
                    // The count is raised locally instead of fetched again; for example, good "12"
                    // becomes "13" after one successful like.
                    int goodNum = StringUtils.toInt(good) + 1;
                    good = goodNum + "";
                    tv_goodNum.setText(good);
                } else if (message.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) message.obj);
                }else if (message.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) message.obj);
                } else if (message.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_group_exit);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    Map<String, Object> pustData = new HashMap<>();
                    // The token is the static HiFunNet.signID, read on the worker thread at send
                    // time.
                    pustData.put("token", HiFunNet.signID);
                    // Events send "eventId" with "eventType" set to "1" and use likeEvent. Other
                    // types send "topicId" and "topicType" to addLike. replyId is added in both
                    // cases.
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
                    String data;
                    if (topicType.equals("3")){
                        data = HttpUtil.pustRequest("https://api.groups-service.example/api/groups/event/likeEvent", pustData);
                    }else{
                         data = HttpUtil.pustRequest("https://api.groups-service.example/api/groups/addLike", pustData);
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
                        }
                        System.out.println("------good--Error ---------" + jsonParser.getString("errorMsg"));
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
     * Sends a report on the floor with the comma-joined reasons and the free text. It shows a
     * success toast on 1, the server message on 0 or -2, and error_report on -1; nothing else on
     * screen changes.
     */
    private void reportCommUser(final String groupId, final String replyId, final String reason, final String reasonDetails) {
        showLoading();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                hideLoading();
                if (message.what == 1) {
                    UIHelper.ToastMessage(mContext, "举报成功");
                } else if (message.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) message.obj);
                }else if (message.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) message.obj);
                } else if (message.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_report);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    Map<String, Object> pustData = new HashMap<>();
                    pustData.put("groupId", groupId);
                    pustData.put("replyId", replyId);
                    pustData.put("reason", reason);
                    pustData.put("reasonDetails", reasonDetails);
                    // Same token source as the like and comment calls.
                    pustData.put("token", HiFunNet.signID);
                    String data = HttpUtil.pustRequest("https://api.groups-service.example/api/groups/reportCommUser", pustData);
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
                        System.out.println("------getPhoneCode--Error ---------" + jsonParser.getString("errorMsg"));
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
     * Adds a comment under a topic floor. On success it resets mPage to 1 and refetches through
     * getItReplyDetails, so the list is rebuilt with the new comment.
     */
    private void addComment(final String content, final String topicId, final String groupId, final String replyId) {
        showLoading();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                hideLoading();
                if (message.what == 1) {
                    UIHelper.ToastMessage(mContext, "评论成功");
                    mPage = 1;
                    // Uses the field reply_id, the same id send() passed in as replyId, so the
                    // refetch shows this floor.
                    getItReplyDetails(reply_id, "" + mPage);

                    // The draft is cleared and the target reset only on success, so a failed post
                    // keeps the text for another try.
                    et_sendmessage.setText("");
                    et_sendmessage.setHint("回复 " + name + ":");
                    sendHead = User.nickName + " 回复 " + name + ":";

                } else if (message.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) message.obj);
                }else if (message.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) message.obj);
                } else if (message.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_group_exit);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    Map<String, Object> pustData = new HashMap<>();
                    pustData.put("content", content);
                    pustData.put("topicId", topicId);
                    pustData.put("groupId", groupId);
                    pustData.put("token", HiFunNet.signID);
                    pustData.put("replyId", replyId);
                    String data = HttpUtil.pustRequest("https://api.groups-service.example/api/groups/addComment", pustData);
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
                        System.out.println("------addComment--Error ---------" + jsonParser.getString("errorMsg"));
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
     * Vote version of addComment: no topicId is sent, and success refetches through
     * getVoteReplyDetails.
     */
    private void addCommentByVote(final String content, final String replyId, final String groupId) {
        showLoading();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                hideLoading();
                if (message.what == 1) {
                    UIHelper.ToastMessage(mContext, "评论成功");
                    mPage = 1;
                    getVoteReplyDetails(reply_id, "" + mPage);

                    et_sendmessage.setText("");
                    et_sendmessage.setHint("回复 " + name + ":");
                    sendHead = User.nickName + " 回复 " + name + ":";

                } else if (message.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) message.obj);
                }else if (message.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) message.obj);
                } else if (message.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_group_exit);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    Map<String, Object> pustData = new HashMap<>();
                    pustData.put("content", content);
                    pustData.put("groupId", groupId);
                    pustData.put("token", HiFunNet.signID);
                    pustData.put("replyId", replyId);
                    String data = HttpUtil.pustRequest("https://api.groups-service.example/api/groups/addVoteComment", pustData);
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
                        System.out.println("------vote--Error ---------" + jsonParser.getString("errorMsg"));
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
     * Event version of addComment: eventId is the topicID extra, and success refetches through
     * getEventItReplyDetails.
     */
    private void addCommentByActivity(final String content, final String replyId, final String eventId, final String groupId) {
        showLoading();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                hideLoading();
                if (message.what == 1) {
                    UIHelper.ToastMessage(mContext, "评论成功");
                    mPage = 1;
                    getEventItReplyDetails(reply_id, "" + mPage);

                    et_sendmessage.setText("");
                    et_sendmessage.setHint("回复 " + name + ":");
                    sendHead = User.nickName + " 回复 " + name + ":";

                } else if (message.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) message.obj);
                } else if (message.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) message.obj);
                } else if (message.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_group_exit);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    Map<String, Object> pustData = new HashMap<>();
                    pustData.put("content", content);
                    pustData.put("groupId", groupId);
                    pustData.put("token", HiFunNet.signID);
                    // The event endpoint takes the parent as "eventId", while the topic call sends
                    // it as "topicId".
                    pustData.put("eventId", eventId);
                    pustData.put("replyId", replyId);
                    String data = HttpUtil.pustRequest("https://api.groups-service.example/api/groups/event/addEventComm", pustData);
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
                        System.out.println("------addCommentByActivity--Error ---------" + jsonParser.getString("errorMsg"));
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
     * Moves to the next page only when the list already holds at least mPage*10 rows, meaning the
     * current page looks full.
     */
    @Override
    public void onLoad(BaseFooterView baseFooterView) {
        // With 10 rows on page 1, page 2 is requested. With 7 rows, page 1 is requested again and
        // replaces the list through the page-1 branch. While replyList is still null, mPage stays
        // where it is.
        if (replyList != null && replyList.size() >= mPage * 10) {
            mPage++;
        }
        if (topicType.equals("3")) {
            getEventItReplyDetails(reply_id, "" + mPage);
        } else if (topicType.equals("2")) {
            getVoteReplyDetails(reply_id, "" + mPage);
        } else {
            getItReplyDetails(reply_id, "" + mPage);
        }
    }

    /**
     * A pull-down resets to page 1 and refetches with the same topicType dispatch, replacing the
     * whole list.
     */
    @Override
    public void onRefresh(BaseHeaderView baseHeaderView) {
        mPage = 1;
        if (topicType.equals("3")) {
            getEventItReplyDetails(reply_id, "" + mPage);
        } else if (topicType.equals("2")) {
            getVoteReplyDetails(reply_id, "" + mPage);
        } else {
            getItReplyDetails(reply_id, "" + mPage);
        }
    }
}
