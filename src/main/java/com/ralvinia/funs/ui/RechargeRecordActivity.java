/*
 * Shows the signed-in user's recharge history as a paged list with pull-to-refresh and load-more.
 * Each fetch posts the uid and page number on a worker thread, turns every "list" entry into a map
 * of five strings, and hands the list to a main-thread Handler. Page 1 replaces recordData and
 * builds a new adapter. Later pages first trim recordData back to where that page starts, then
 * pass the new rows to the adapter. Pages are treated as holding 10 records.
 */
package com.ralvinia.funs.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.RechargeRecordAdapter;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseFooterView;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseHeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeRecordActivity extends IdeaCodeActivity implements BaseHeaderView.OnRefreshListener,BaseFooterView.OnLoadListener{

    private ListView recordList;

    /**
     * Stays null until the first page arrives; onLoad checks for null before reading its size.
     */
    private ArrayList<Map<String, Object>> recordData=null;

    /**
     * 1-based number of the page last requested.
     */
    private int mPage;

    BaseFooterView footerView;
    BaseHeaderView headerView;

    private RechargeRecordAdapter rechargeRecordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_refresh_more_list);
        setCustomActionBar(false, false, false, false);
        setTitle("充值记录");

        recordList = (ListView) findViewById(R.id.list);

        headerView = (BaseHeaderView) findViewById(R.id.header);
        footerView = (BaseFooterView) findViewById(R.id.footer);
        headerView.setOnRefreshListener(this);
        footerView.setOnLoadListener(this);
        mPage = 1;
        getRechargeRecord(mPage + "");

    }

    @Override
    public void onLoad(BaseFooterView view) {
        // Advances only when the loaded rows fill every page so far. With 10 rows on page 1, 10 >=
        // 10, so page 2 is requested. With 17 rows (17 < 20), page 2 is requested again.
        if (recordData != null && recordData.size() >= mPage * 10) {
            mPage++;
        }
        getRechargeRecord(mPage + "");
    }


    @Override
    public void onRefresh(BaseHeaderView view) {
        // A pull-down always restarts at page 1, which replaces the list and adapter.
        mPage = 1;
        getRechargeRecord(mPage + "");
    }

    @Override
    public void init() {

    }

    @Override
    public void refresh(Object... param) {

    }

    /**
     * Builds a new adapter over the current recordData; only page-1 results call this.
     */
    public void initListView() {
        rechargeRecordAdapter=new RechargeRecordAdapter(this, recordData);
        recordList.setAdapter(rechargeRecordAdapter);
    }


    /**
     * Page is passed as a string and compared with "1" in the handler to choose between replacing
     * and appending.
     */
    private void getRechargeRecord(final String page) {
        showLoading();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                hideLoading();
                if (msg.what == 1) {
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    if (page.equals("1")) {
                        recordData = (ArrayList<Map<String, Object>>) map.get("dutyList");
                        initListView();
                        headerView.stopRefresh();
                        footerView.stopLoad();
                    } else {
                        // Deletes from the end down to index (page-1)*10. For page 2 with 17 rows,
                        // indexes 16 to 10 are removed, leaving 10 before the new rows are added.
                        for (int i = recordData.size() - 1; i >= (StringUtils.toInt(page) - 1) * 10; i--) {
                            recordData.remove(i);
                        }
                        rechargeRecordAdapter.addNewData((ArrayList<Map<String, Object>>) map.get("dutyList"));
                        footerView.stopLoad();
                    }
                } else if (msg.what == 0) {
                    // Every failure path stops both the header and footer indicators, so neither
                    // stays spinning whichever gesture started the fetch.
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                    headerView.stopRefresh();
                    footerView.stopLoad();
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(mContext, (String) msg.obj);
                    headerView.stopRefresh();
                    footerView.stopLoad();
                } else if (msg.what == -1) {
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
                // The parsed list goes under "dutyList", the key the handler reads.
                Map<String, Object> result = new HashMap<>();
                try {
                    Map<String, Object> pustData = new HashMap<>();
                    pustData.put("uid", HiFunNet.signID);
                    pustData.put("page", page);
                    String data = HttpUtil.pustRequest("https://user.payserver.example/cav/pay/logs", pustData);

                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {
                        JSONArray jsonArray = jsonParser.getJSONObject("data").getJSONArray("list");

                        ArrayList<Map<String, Object>> list = new ArrayList<>();

                        // Each entry keeps its five fields as strings; a missing field throws and
                        // falls into the catch below.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("productId", jsonArray.getJSONObject(i).getString("productId"));
                            map.put("money", jsonArray.getJSONObject(i).getString("money"));
                            map.put("targetValue", jsonArray.getJSONObject(i).getString("targetValue"));
                            map.put("beginTime", jsonArray.getJSONObject(i).getString("beginTime"));
                            map.put("endTime", jsonArray.getJSONObject(i).getString("endTime"));
                            list.add(map);
                        }
                        result.put("dutyList", list);

                        msg.obj = result;
                        msg.what = 1;
                    } else {
                        // A failure carrying "netWorkCode" is sent at once as -2 and returns,
                        // skipping the final send.
                        if (jsonParser.has("netWorkCode")) {
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }
                        System.out.println("------getRechargeRecord--Error ---------" + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException ex) {
                    // The parse error is logged, and the -1 message still reaches the handler,
                    // which stops the indicators.
                    msg.what = -1;
                    ex.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }
}
