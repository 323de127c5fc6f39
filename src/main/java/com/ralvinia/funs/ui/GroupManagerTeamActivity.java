/*
 * Runs a group's admin-team screen with three panes, the admin list, the position list and an
 * appointment form, switched by visibility from a tab list. onCreate loads positions first through
 * getGroupDuty. While bFirst is true, its handler chains into getGroupDutyUser for page 1, and
 * that handler builds the tabs once, so the tab list appears only after both requests succeed.
 * Every network method sends its request on a new thread and posts a Message to a Handler made on
 * the calling main thread, where what is 1 for success, 0 for a server error, -2 for a server
 * error carrying netWorkCode and -1 for a JSON failure. dutyData, adminData, tabData and mPage are
 * shared by the panes, the adapters, mListener and those handlers.
 */
package com.ralvinia.funs.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.GameManagerTeamItemAdapter;
import com.ralvinia.funs.adapter.GroupManagerTeamAdminAdapter;
import com.ralvinia.funs.adapter.GroupManagerTeamDutyAdapter;
import com.ralvinia.funs.adapter.GroupManagerTeamPopupDutyAdapter;
import com.ralvinia.funs.app.AppManager;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.listenner.MyListViewClickListener;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.pulltorefresh.PullToRefreshLayout;
import com.ralvinia.funs.view.MyPopwindow;
import com.ralvinia.funs.view.swipelistview.BaseSwipeListViewListener;
import com.ralvinia.funs.view.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//群管理组
public class GroupManagerTeamActivity extends IdeaCodeActivity implements View.OnClickListener {

    /**
     * teamLayout, appointLayout and dutyLayout are the three panes; initAdminLayout, initDutyList
     * and initAppointLayout each make one of them visible and hide the other two.
     */
    private LinearLayout teamLayout;
    private ListView teamList;
    private LinearLayout appointLayout;
    private SwipeListView dutyList;
    private LinearLayout dutyLayout;
    private RelativeLayout add;
    private TextView appoint;
    private Spinner selectDuty;
    private TextView selectUser;
    private RelativeLayout selectUserLayout;
    /**
     * Shows the name of the position picked in the popup, or the placeholder text after the form
     * is reset.
     */
    private TextView selectDuty2;
    private RelativeLayout selectDutyLayout;


    /**
     * Positions from getGroupDuty, each a map with position_id, name and pos_premission; null
     * until the first success and replaced as a whole on each reload. selectDutyCount and the duty
     * list rows index into it.
     */
    private ArrayList<Map<String, Object>> dutyData = null;
    /**
     * Admin rows with group_manager_id, position_id, name, user_id, icon, contribution and
     * nickName; page 1 replaces it and later pages go to the adapter. It is null before the first
     * load and after a page-1 server error, and initAdminLayout then swaps in an empty list.
     */
    private ArrayList<Map<String, Object>> adminData = null;
    /**
     * Three tab rows, each with a "data" label and a "select" flag; it stays null until
     * initTabList runs, so the handlers check it before updating the count label of row 0.
     */
    private ArrayList<Map<String, Object>> tabData;
    /**
     * Stays true until page 1 of the admins first loads successfully; getGroupDuty's handler uses
     * it to choose between chaining the admin load (startup) and showing the duty pane (later
     * reloads).
     */
    private boolean bFirst = true;
    /**
     * Empty means no member is picked yet; onActivityResult fills it from the member picker.
     */
    private String selectUserID = "";
    /**
     * Index into dutyData of the position picked in the popup, with -1 meaning none; the appoint
     * button checks it against dutyData's bounds.
     */
    private int selectDutyCount = -1;
    private GroupManagerTeamAdminAdapter groupManagerTeamAdminAdapter;
    private GroupManagerTeamDutyAdapter groupManagerTeamDutyAdapter;
    private GameManagerTeamItemAdapter gameManagerTeamItemAdapter;

    /**
     * Inflated by initAppointLayout and shown by reDuty, so the popup needs the appointment tab to
     * have been opened first.
     */
    private View viewDuty;
    private PopupWindow pop;
    private ListView popupDutyList;
    private String groupID;
    /**
     * One-based page of the admin list, sent as a string; the failure branches of getGroupDutyUser
     * step it back so the same page is asked for again.
     */
    private int mPage = 1;

    private PullToRefreshLayout pullToRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manager_team);
        setCustomActionBar(false, false, false, false);
        setTitle("粉丝站管理组");

        teamLayout = (LinearLayout) findViewById(R.id.teamLayout);
        teamList = (ListView) findViewById(R.id.teamList);
        appointLayout = (LinearLayout) findViewById(R.id.appointLayout);
        appoint = (TextView) findViewById(R.id.appoint);
        appoint.setOnClickListener(this);
        selectUserLayout = (RelativeLayout) findViewById(R.id.selectUserLayout);
        selectUserLayout.setOnClickListener(this);
        selectUser = (TextView) findViewById(R.id.selectUser);
        selectDuty = (Spinner) findViewById(R.id.selectDuty);
        selectDuty2 = (TextView) findViewById(R.id.selectDuty2);
        selectDutyLayout = (RelativeLayout) findViewById(R.id.selectDutyLayout);
        selectDutyLayout.setOnClickListener(this);
        dutyLayout = (LinearLayout) findViewById(R.id.dutyLayout);
        add = (RelativeLayout) findViewById(R.id.add);
        add.setOnClickListener(this);
        dutyList = (SwipeListView) findViewById(R.id.dutyList);

        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        // Pull-down restarts paging at page 1 and replaces the list; pull-up asks for the next
        // page, which the adapter appends.
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                mPage = 1;
                getGroupDutyUser(groupID, mPage + "");
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // with no first page held (its load failed) the first page is asked for again
                mPage = adminData == null ? 1 : mPage + 1;
                getGroupDutyUser(groupID, mPage + "");
            }
        });


        // The launching intent must carry a "groupID" string extra; every request on this screen
        // is scoped to it.
        groupID = getIntent().getExtras().getString("groupID");

        // Only positions are requested here; the admin list follows from getGroupDuty's handler
        // while bFirst is still true.
        getGroupDuty(groupID);
    }

    @Override
    public void init() {

    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the details screen in add mode for a result, and a RETURN_GROUP_TEAM_DUTY
            // result reloads the positions in onActivityResult.
            case R.id.add:
                Bundle bundle = new Bundle();
                bundle.putString("groupID", groupID);
                bundle.putBoolean("bAdd", true);
                Intent it = new Intent();
                it.putExtras(bundle);
                it.setClass(mContext, GroupManagerTeamDutyDetailsActivity.class);
                startActivityForResult(it, AppManager.ADD_OR_EDIT_GROUP_TEAM_DUTY);


                break;

            // Shows the position popup built from viewDuty, which exists only once the appointment
            // tab has run initAppointLayout.
            case R.id.selectDutyLayout:
                reDuty();

                break;
            // Opens the member picker; onActivityResult takes the chosen name and userID from its
            // result.
            case R.id.selectUserLayout:
                Bundle teamUserBundle = new Bundle();
                teamUserBundle.putString("groupID", groupID);
                Intent teamUserIntent = new Intent();
                teamUserIntent.putExtras(teamUserBundle);
                teamUserIntent.setClass(mContext, GroupManagerTeamUserActivity.class);
                startActivityForResult(teamUserIntent, AppManager.GO_TO_GROUP_MANAGER_TEAM_USER_ACTIVITY);
                break;
            // Checks run in order: member picked, position picked, positions present, index in
            // range. For example, with two positions loaded, selectDutyCount 2 fails the range
            // test and falls to the last toast, while 1 sends the appointment with dutyData[1]'s
            // position_id.
            case R.id.appoint:
                if (StringUtils.isEmpty(selectUserID)) {
                    UIHelper.ToastMessage(mContext, "请选择成员");
                } else if (selectDutyCount == -1) {
                    UIHelper.ToastMessage(mContext, "请选择职位");
                } else if (dutyData.size() <= 0) {
                    UIHelper.ToastMessage(mContext, "职位错误");
                } else if (selectDutyCount < dutyData.size() && selectDutyCount >= 0) {
                    appointGroupDutyUser(groupID, dutyData.get(selectDutyCount).get("position_id").toString(), selectUserID);
                } else {
                    UIHelper.ToastMessage(mContext, "职位错误");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Runs once, from the first successful page-1 admin load, so adminData is non-null here; five
     * admins give row 0 the label "管理组5". Its click handler ties each tab position to a loader or
     * a pane.
     */
    private void initTabList() {

        tabData = new ArrayList<Map<String, Object>>();


        Map<String, Object> map = new HashMap<String, Object>();

        map.put("data", "管理组" + adminData.size());

        map.put("select", true);
        tabData.add(map);

        Map<String, Object> map2 = new HashMap<String, Object>();

        map2.put("data", "职位管理");

        map2.put("select", false);
        tabData.add(map2);

        map2 = new HashMap<String, Object>();

        map2.put("data", "任命");

        map2.put("select", false);
        tabData.add(map2);


        ListView tabList = (ListView) findViewById(R.id.tabList);
        tabList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        gameManagerTeamItemAdapter = new GameManagerTeamItemAdapter(this, tabData);
        tabList.setAdapter(gameManagerTeamItemAdapter);
        gameManagerTeamItemAdapter.notifyDataSetChanged();
        // Checks row 0 so the list matches the "select" flag that row 0 was created with.
        tabList.setItemChecked(0, true);

        tabList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Map<String, Object> map = (Map<String, Object>) adapterView.getAdapter().getItem(position);

                if (map != null) {
                    map.put("select", true);

                    Log.i("@@####@", "" + position);

                    switch (position) {
                        case 0:

                            // Resets the page so the admin list is reloaded from its first page
                            // and its adapter rebuilt.
                            mPage = 1;
                            getGroupDutyUser(groupID, mPage + "");

                            break;
                        case 1:
                            // bFirst is false once the tabs exist, so this reload ends in
                            // initDutyList and shows the duty pane.
                            getGroupDuty(groupID);
                            break;
                        case 2:
                            initAppointLayout();
                            break;
                    }
                }


            }
        });
    }

    /**
     * Shows the duty pane with a new adapter over the current dutyData. A row tap opens the
     * details screen in edit mode, and swiping a row away deletes that position on the server.
     */
    private void initDutyList() {
        Log.i("###", "initDutyList");

        dutyLayout.setVisibility(View.VISIBLE);
        appointLayout.setVisibility(View.GONE);
        teamLayout.setVisibility(View.GONE);

        groupManagerTeamDutyAdapter = new GroupManagerTeamDutyAdapter(mContext, dutyData, dutyList, mListener);
        dutyList.setAdapter(groupManagerTeamDutyAdapter);


        dutyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // doubleMark gates the tap and is cleared before the details screen is opened;
                // doubleHandler is sent a message 500 ms later.
                if (!doubleMark) {
                    return;
                }
                Map<String, Object> map = (Map<String, Object>) adapterView.getAdapter().getItem(position);

                if (map != null) {

                    // 防止重复点击
                    doubleMark = false;
                    doubleHandler.sendEmptyMessageDelayed(0, 500);

                    Bundle bundle = new Bundle();
                    bundle.putString("groupID", groupID);
                    bundle.putBoolean("bAdd", false);
                    bundle.putString("name", map.get("name").toString());
                    bundle.putString("positionId", map.get("position_id").toString());
                    bundle.putString("premission", map.get("pos_premission").toString());

                    Intent it = new Intent();
                    it.putExtras(bundle);
                    it.setClass(mContext, GroupManagerTeamDutyDetailsActivity.class);

                    // Started without a result, so returning from this path does not reload the
                    // positions, unlike the data-button path in mListener.
                    mContext.startActivity(it);


                }
            }
        });
        dutyList.setSwipeListViewListener(new DutySwipeListViewListener());


        // Selecting an item lets the item's child views take focus first; with nothing selected,
        // the list takes focus before its children.
        dutyList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                dutyList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                dutyList.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            }
        });


    }

    /**
     * Shows the appointment pane, resets both picker labels and selectUserID, and rebuilds the
     * popup's view and adapter over the current dutyData, so the popup lists positions as loaded
     * when the tab was opened.
     */
    private void initAppointLayout() {
        Log.i("###", "initAppointLayout");

        dutyLayout.setVisibility(View.GONE);
        appointLayout.setVisibility(View.VISIBLE);
        teamLayout.setVisibility(View.GONE);

        selectDuty2.setText("请选择职位");
        selectDuty2.setTextColor(mContext.getResources().getColor(R.color.editTextColor));
        selectUser.setText("选择成员昵称");
        selectUser.setTextColor(mContext.getResources().getColor(R.color.editTextColor));
        selectUserID = "";

        viewDuty = getLayoutInflater().inflate(R.layout.popup_group_manamger_team_duty, null);
        popupDutyList = (ListView) viewDuty.findViewById(R.id.dutyList);
        GroupManagerTeamPopupDutyAdapter groupManagerTeamPopupDutyAdapter = new GroupManagerTeamPopupDutyAdapter(mContext, dutyData);
        popupDutyList.setAdapter(groupManagerTeamPopupDutyAdapter);


        popupDutyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


                if (!doubleMark) {
                    return;
                }
                Map<String, Object> map = (Map<String, Object>) adapterView.getAdapter().getItem(position);

                if (map != null) {

                    // 防止重复点击
                    doubleMark = false;
                    doubleHandler.sendEmptyMessageDelayed(0, 500);

                    // The row position is stored as the index into dutyData that the appoint
                    // button later reads.
                    selectDutyCount = position;
                    pop.dismiss();
                    selectDuty2.setText(map.get("name").toString());
                    selectDuty2.setTextColor(mContext.getResources().getColor(R.color.white));
                }

            }
        });

    }

    //弹出窗口
    public void reDuty() {

        // A new popup is made on each call, over the same viewDuty that initAppointLayout
        // inflated.
        pop = new MyPopwindow(this, viewDuty);

        pop.setTouchable(true);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // Transparent background drawable set along with touchable, focusable and
        // outside-touchable for the popup.
        pop.setBackgroundDrawable(dw);
        // Dims the activity window to 0.6 alpha while the popup is up.
        backgroundAlpha(this, 0.6f);
        pop.setAnimationStyle(R.style.my_popupwindow);
        // Anchored to the activity's content root at the bottom of the screen with no offset.
        pop.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);


    }


    //控制背景透明
    public void backgroundAlpha(Activity context, float bgAlpha) {
        // Sets the given activity window's alpha, 0.0 to 1.0, and adds FLAG_DIM_BEHIND, then
        // reapplies the attributes so the change takes effect.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;//0.0-1.0
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    /**
     * Shows the admin pane; a null adminData becomes an empty list first, so a failed page-1 load
     * shows an empty list rather than leaving the adapter without data.
     */
    private void initAdminLayout() {
        Log.i("###", "initAdminLayout");

        if (adminData == null) {
            adminData = new ArrayList<>();
        }
        dutyLayout.setVisibility(View.GONE);
        appointLayout.setVisibility(View.GONE);
        teamLayout.setVisibility(View.VISIBLE);

        // A new adapter is made for each page-1 load; later pages reach it through addNewData
        // instead.
        groupManagerTeamAdminAdapter = new GroupManagerTeamAdminAdapter(mContext, adminData, mListener);
        teamList.setAdapter(groupManagerTeamAdminAdapter);

    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A member pick fills the label and selectUserID. A position add or edit reloads
        // positions, which shows the duty pane once bFirst is false, or chains the admin load if
        // startup never finished it.
        if (requestCode == AppManager.GO_TO_GROUP_MANAGER_TEAM_USER_ACTIVITY && resultCode == AppManager.GO_TO_GROUP_MANAGER_TEAM_USER_ACTIVITY_RETURN) {

            selectUser.setText(data.getStringExtra("name"));
            selectUser.setTextColor(mContext.getResources().getColor(R.color.white));
            selectUserID = data.getStringExtra("userID");

        } else if (requestCode == AppManager.ADD_OR_EDIT_GROUP_TEAM_DUTY && resultCode == AppManager.RETURN_GROUP_TEAM_DUTY) {
            getGroupDuty(groupID);
        }
    }

    /**
     * One listener is shared by the duty and admin adapters. The data button reads position from
     * dutyData and the go button reads it from adminData, so each id is only meaningful from the
     * adapter over that list.
     */
    private MyListViewClickListener mListener = new MyListViewClickListener() {
        @Override
        public void myOnClick(int position, View v) {
            switch (v.getId()) {
                case R.id.data:
                    Map<String, Object> map = dutyData.get(position);

                    Bundle bundle = new Bundle();
                    bundle.putString("groupID", groupID);
                    bundle.putBoolean("bAdd", false);
                    bundle.putString("name", map.get("name").toString());
                    bundle.putString("positionId", map.get("position_id").toString());
                    bundle.putString("premission", map.get("pos_premission").toString());

                    Intent it = new Intent();
                    it.putExtras(bundle);
                    it.setClass(mContext, GroupManagerTeamDutyDetailsActivity.class);
                    // Started for a result, so returning with RETURN_GROUP_TEAM_DUTY reloads the
                    // positions through onActivityResult.
                    startActivityForResult(it, AppManager.ADD_OR_EDIT_GROUP_TEAM_DUTY);

                    break;
                case R.id.go:
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("确认撤销职务吗？");

                    builder.setTitle("提示");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Only the positive button fires the manager; the row's
                            // group_manager_id is sent with the group ID.
                            fireGroupDutyUser(adminData.get(position).get("group_manager_id").toString(), groupID);

                        }
                    });

                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();


                    break;
            }
        }
    };

    /**
     * Loads the group's positions; the Handler is created on the calling main thread, so
     * handleMessage can touch views. Failures only show a message and leave dutyData as it was.
     */
    private void getGroupDuty(final String groupID) {
        showLoading();
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {

                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    dutyData = (ArrayList<Map<String, Object>>) map.get("dutyList");


                    // At startup bFirst is true, so page 1 of the admins is loaded next; after
                    // that, a reload such as a tab tap or a result from the details screen shows
                    // the duty pane.
                    if (bFirst) {
                        mPage = 1;
                        getGroupDutyUser(groupID, mPage + "");
                    } else {
                        initDutyList();
                    }

                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                } else if (msg.what == -2) {

                    UIHelper.ToastMessage(mContext, (String) msg.obj);

                } else if (msg.what == -1) {
                    // A JSON failure in the worker shows a fixed string resource, since there is
                    // no server message to show.
                    UIHelper.ToastMessage(mContext, R.string.error_group_exit);
                }
            }

        };
        new Thread() {
            public void run() {
                // A new Message has what 0, but each branch sets what explicitly before it is
                // sent.
                Message msg = new Message();
                String data = null;
                JSONObject jsonParser = null;

                Map<String, Object> result = new HashMap<>();

                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();

                    pustData.put("groupId", groupID);
                    // The token is read from the static HiFunNet.signID when the thread runs.
                    pustData.put("token", HiFunNet.signID);

                    data = HttpUtil.pustRequest("https://api.service.example/api/groups/getGroupPosition", pustData);
                    jsonParser = new JSONObject(data);

                    // A missing "result", "data", "positionList" or per-item key makes getBoolean,
                    // getJSONObject or getString throw JSONException, which ends in what -1.
                    if (jsonParser.getBoolean("result")) {
                        JSONArray jsonArray = jsonParser.getJSONObject("data").getJSONArray("positionList");

                        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();

                            map.put("position_id", jsonArray.getJSONObject(i).getString("position_id"));
                            map.put("name", jsonArray.getJSONObject(i).getString("name"));
                            map.put("pos_premission", jsonArray.getJSONObject(i).getString("pos_premission"));

                            list.add(map);
                        }

                        result.put("dutyList", list);

                        msg.obj = result;
                        msg.what = 1;
                    } else {
                        // Responses with netWorkCode are sent as -2 and return early; others fall
                        // through to the single send at the end as 0 with errorMsg.
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }

                        System.out.println("------getGroupDuty--Error ---------" + jsonParser.getString("errorMsg"));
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


    // /groups/appointGroupManager
    private void appointGroupDutyUser(final String groupId, final String positionId, final String userId) {
        // Appoints a user to a position; on success both pickers are reset and the count label of
        // tab 0 is raised by one without reloading the admin list.
        showLoading();
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    selectDutyCount = -1;
                    selectDuty2.setText("请选择职位");
                    selectDuty2.setTextColor(mContext.getResources().getColor(R.color.editTextColor));
                    selectUser.setText("选择成员昵称");
                    selectUser.setTextColor(mContext.getResources().getColor(R.color.editTextColor));
                    selectUserID = "";

                    if (tabData != null){

                        Map<String, Object> map = tabData.get(0);
                        // Computed from adminData.size() + 1; with four admins held the label
                        // becomes "管理组5".
                        map.put("data", "管理组" + (adminData.size() + 1));
                        gameManagerTeamItemAdapter.notifyDataSetChanged();
                    }

                    UIHelper.ToastMessage(mContext, "任命成功");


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
                String data = null;
                JSONObject jsonParser = null;
                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();

                    pustData.put("groupId", groupId);
                    pustData.put("positionId", positionId);
                    pustData.put("userId", userId);
                    pustData.put("token", HiFunNet.signID);

                    data = HttpUtil.pustRequest("https://api.service.example/api/groups/appointGroupManager", pustData);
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

                        System.out.println("------appointGroupDutyUser--Error ---------" + jsonParser.getString("errorMsg"));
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

    // 获取所有职位下面的管理员
    private void getGroupDutyUser(final String groupId, final String pageNum) {
        // Loads one page of managers. Page 1 replaces adminData and rebuilds the admin pane, and
        // later pages are passed to the adapter's addNewData. Every outcome finishes the matching
        // refresh or load-more state of pullToRefreshLayout.
        showLoading();
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {

                    Map<String, Object> map = (Map<String, Object>) msg.obj;

                    if (pageNum.equals("1")) {
                        adminData = (ArrayList<Map<String, Object>>) map.get("admin");
                        initAdminLayout();

                        // First success builds the tabs and clears bFirst, so later position
                        // reloads stop chaining into this method.
                        if (bFirst) {
                            bFirst = false;
                            initTabList();
                        }

                        // Keeps the tab label in step with the new page-1 count, for example
                        // "管理组3" when page 1 holds three managers.
                        if (tabData != null){
                            Map<String, Object> map2 = tabData.get(0);
                            map2.put("data", "管理组" + adminData.size());
                            gameManagerTeamItemAdapter.notifyDataSetChanged();
                        }
                        pullToRefreshLayout.refreshFinish(0);
                    } else {
                        groupManagerTeamAdminAdapter.addNewData((ArrayList<Map<String, Object>>) map.get("admin"));
                        pullToRefreshLayout.loadmoreFinish(0);
                    }

                } else if (msg.what == 0) {
                    if (pageNum.equals("1")) {
                        // A page-1 server error empties the list through initAdminLayout's null
                        // handling and resets paging.
                        adminData = null;
                        initAdminLayout();
                        mPage = 1;
                        UIHelper.ToastMessage(mContext, (String) msg.obj);
                        pullToRefreshLayout.refreshFinish(0);
                    } else {
                        // A later page failing steps mPage back; if page 3 fails, mPage returns to
                        // 2 and the next pull-up asks for 3 again.
                        mPage--;
                        UIHelper.ToastMessage(mContext, getString(R.string.no_more));
                        pullToRefreshLayout.loadmoreFinish(0);
                    }

                } else if (msg.what == -2) {

                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                    if (pageNum.equals("1")) {
                        pullToRefreshLayout.refreshFinish(0);
                    } else {
                        mPage--;
                        pullToRefreshLayout.loadmoreFinish(0);
                    }

                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_group_exit);
                    if (pageNum.equals("1")) {
                        pullToRefreshLayout.refreshFinish(0);
                    } else {
                        mPage--;
                        pullToRefreshLayout.loadmoreFinish(0);
                    }
                }
            }

        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                String data = null;
                JSONObject jsonParser = null;

                Map<String, Object> result = new HashMap<>();

                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();

                    pustData.put("groupId", groupId);
                    pustData.put("pageNum", pageNum);
                    pustData.put("token", HiFunNet.signID);

                    data = HttpUtil.pustRequest("https://api.service.example/api/groups/getAllGroupManager", pustData);
                    jsonParser = new JSONObject(data);

                    if (jsonParser.getBoolean("result")) {
                        // userInfoList maps each userId to its profile fields; a repeated userId
                        // keeps the last entry. The optional sex field is stored only here and is
                        // not copied into manager rows.
                        Map<String, Map<String, Object>> userInfoList = new HashMap<String, Map<String, Object>>();
                        JSONArray userInfos = jsonParser.getJSONObject("data").getJSONArray("userInfo");
                        for (int i = 0; i < userInfos.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("contribution", userInfos.getJSONObject(i).getString("contribution"));
                            map.put("icon", userInfos.getJSONObject(i).getString("icon"));
                            map.put("nickName", userInfos.getJSONObject(i).getString("nickName"));
                            map.put("userId", userInfos.getJSONObject(i).getString("userId"));

                            if (userInfos.getJSONObject(i).has("sex")) {
                                map.put("sex", userInfos.getJSONObject(i).getString("sex"));
                            }


                            userInfoList.put(userInfos.getJSONObject(i).getString("userId"), map);
                        }


                        // Each groupManager row is joined to its profile by user_id; a row with
                        // user_id "7" takes icon, contribution and nickName from the entry stored
                        // under "7".
                        JSONArray jsonArray = jsonParser.getJSONObject("data").getJSONArray("groupManager");

                        ArrayList<Map<String, Object>> managerList = new ArrayList<Map<String, Object>>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("group_manager_id", jsonArray.getJSONObject(i).getString("group_manager_id"));
                            map.put("position_id", jsonArray.getJSONObject(i).getString("position_id"));
                            map.put("name", jsonArray.getJSONObject(i).getString("name"));

                            String userId = jsonArray.getJSONObject(i).getString("user_id");

                            map.put("user_id", userId);

                            Map<String, Object> userInfo = userInfoList.get(userId);
                            map.put("icon", userInfo.get("icon"));
                            map.put("contribution", userInfo.get("contribution"));
                            map.put("nickName", userInfo.get("nickName"));

                            managerList.add(map);
                        }

                        result.put("admin", managerList);

                        msg.obj = result;
                        msg.what = 1;
                    } else {
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }

                        System.out.println("------getGroupDutyUser--Error ---------" + jsonParser.getString("errorMsg"));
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


    // 撤销管理员的职务
    private void fireGroupDutyUser(final String groupManagerId, final String groupId) {
        // Revokes one manager; on success the local rows with that group_manager_id are dropped
        // and the count label is updated without reloading the list.
        showLoading();
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {

                    for (int i = 0; i < adminData.size(); i++) {
                        if (adminData.get(i).get("group_manager_id").toString().equals(groupManagerId)) {
                            adminData.remove(i);
                        }
                    }

                    groupManagerTeamAdminAdapter.notifyDataSetChanged();

                    if (tabData != null){
                        Map<String, Object> map2 = tabData.get(0);
                        map2.put("data", "管理组" + adminData.size());

                        gameManagerTeamItemAdapter.notifyDataSetChanged();
                    }
                    UIHelper.ToastMessage(mContext, "撤销任命成功");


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
                String data = null;
                JSONObject jsonParser = null;
                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();

                    pustData.put("groupManagerId", groupManagerId);
                    pustData.put("groupId", groupId);
                    pustData.put("token", HiFunNet.signID);

                    data = HttpUtil.pustRequest("https://api.service.example/api/groups/fireGroupManager", pustData);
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

                        System.out.println("------fireGroupDutyUser--Error ---------" + jsonParser.getString("errorMsg"));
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

    /**
     * Deletes one position on the server; on success only the first dutyData row with that
     * position_id is removed and the duty adapter is notified.
     */
    private void fireGroupDuty(final String positionId, final String groupId) {
        showLoading();
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {

                    for (int i = 0; i < dutyData.size(); i++) {
                        if (dutyData.get(i).get("position_id").toString().equals(positionId)) {
                            dutyData.remove(i);
                            break;
                        }
                    }

                    groupManagerTeamDutyAdapter.notifyDataSetChanged();
                    UIHelper.ToastMessage(mContext, "删除职位成功");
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
                String data = null;
                JSONObject jsonParser = null;
                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();

                    pustData.put("positionId", positionId);
                    pustData.put("groupId", groupId);
                    pustData.put("token", HiFunNet.signID);
                    data = HttpUtil.pustRequest("https://api.service.example/api/groups/deleteGroupPosition", pustData);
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

                        System.out.println("------fireGroupDuty--Error ---------" + jsonParser.getString("errorMsg"));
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

    /**
     * Turns swipe dismissals in the duty list into position deletions.
     */
    private class DutySwipeListViewListener extends BaseSwipeListViewListener {


        @Override
        public void onClickFrontView(int position) {
            // Front-view clicks are only passed to the base listener.
            super.onClickFrontView(position);
        }

        @Override
        public void onDismiss(int[] reverseSortedPositions) {
            // Each position's id is read from dutyData before any request returns, since rows are
            // removed only in fireGroupDuty's handler; dismissing rows 3 and 1 sends two deletes
            // with dutyData[3] and dutyData[1]'s ids.
            for (int position : reverseSortedPositions) {
                fireGroupDuty(dutyData.get(position).get("position_id").toString(), groupID);
            }
        }

    }
}
