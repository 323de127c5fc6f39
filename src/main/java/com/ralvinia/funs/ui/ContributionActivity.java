/*
 * Shows the user's total contribution value and a per-group contribution list. init sets the
 * action bar and title, then calls getContribution. getContribution posts HiFunNet.signID as a
 * token on a worker thread, turns the reply into a count plus a list of maps, and hands both to a
 * Handler. That handler fills the label and calls initContributionListView, which builds the
 * adapter on first use and refreshes it afterwards. Tapping a row opens GroupActivity for that
 * row's group.
 */
package com.ralvinia.funs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.ContributionAdapter;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.pulltorefresh.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的贡献
 *
 */
public class ContributionActivity extends IdeaCodeActivity {
    // 贡献列表组件
    private MyListView contributionList;

    /**
     * Holds the total contribution value, shown after a fixed prefix once a load succeeds.
     */
    private TextView contribution;

    // 贡献列表数据
    private ArrayList<Map<String, Object>> contributionData;
    // 贡献话题列表adapter
    private ContributionAdapter contributionAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置视图layout
        setContentView(R.layout.activity_contribution);
        // 获取所有控件对象
        contributionList = (MyListView)findViewById(R.id.contributionList);
        contribution = (TextView)findViewById(R.id.contribution);

    }

    /**
     * 方法说明：方法初始化入口。
     */
    @Override
    public void init() {
        // Loading starts from init rather than onCreate, so the list fills only once init is
        // called.
        setCustomActionBar(false,false,false,false);
        setTitle("我的贡献");
        getContribution();
    }

    @Override
    public void refresh(Object... param) {

    }

    /**
     * 初始化贡献话题列表组件
     */
    private void initContributionListView() {
        // The adapter is null only before the first successful load. The first call creates the
        // adapter and the click listener; later calls just pass the new list to refreshData, so
        // listeners are not attached twice.
        if (contributionAdapter == null) {
            contributionAdapter = new ContributionAdapter(this,
                    contributionData);
            contributionList.setAdapter(contributionAdapter);
            // 贡献会话列表项事件监听
            contributionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // A tap proceeds only while doubleMark is true. It clears the flag and queues
                    // message 0 on doubleHandler 500 ms later, so taps arriving while the flag is
                    // false are dropped.
                    if(doubleMark){
                        @SuppressWarnings("unchecked")
                        Map<String, Object> data = (Map<String, Object>) parent
                                .getAdapter().getItem(position);
                        if (data != null) {
                            doubleMark = false;
                            doubleHandler.sendEmptyMessageDelayed(0, 500);
                            // group_id comes from the row map built in getContribution. It is sent
                            // with from set to the string ContributionActivity.
                            String group_id = data.get("group_id").toString();
                            Bundle bundle = new Bundle();
                            bundle.putString("group_id", group_id);
                            bundle.putString("from","ContributionActivity");
                            Intent it = new Intent();
                            it.putExtras(bundle);
                            it.setClass(mContext, GroupActivity.class);
                            mContext.startActivity(it);
                        }
                    }
                }
            });
        } else {
            contributionAdapter.refreshData(contributionData);
        }

    }

    /**
     * 查看我的贡献信息
     */
    private void getContribution(){
        showLoading();
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                hideLoading();
                if(msg.what == 1){
                    // The unchecked casts rely on the worker putting exactly the keys
                    // contributionList and contributionCount into this map whenever what is 1.
                    Map<String, Object> result = (Map<String, Object>) msg.obj;
                    contributionData = (ArrayList<Map<String, Object>>) result.get("contributionList");
                    initContributionListView();
                    String contributionCount = result.get("contributionCount").toString();
                    contribution.setText("我的总贡献值："+contributionCount);

                }else if(msg.what==0){
                    // Unlike BuildPhoneActivity, what 0 here carries the server's errorMsg text
                    // rather than a status code, so it is toasted directly.
                    UIHelper.ToastMessage(mContext, (String)msg.obj);
                }else if(msg.what == -2){
                    UIHelper.ToastMessage(mContext, (String)msg.obj);
                }else if (msg.what == -1) {
                    UIHelper.ToastMessage(mContext, R.string.error_group_exit);
                }
            }

        };

        new Thread(){
            @Override
            public void run() {
                Message msg = new Message();
                Map<String , Object> result = new HashMap<String, Object>();
                try {
                    Map<String, Object> pustData = new HashMap<String, Object>();
                    pustData.put("token", HiFunNet.signID);
                    String data = HttpUtil.pustRequest("https://api.service.example/api/groups/getSelfContri", pustData);
                    JSONObject jsonParser=new JSONObject(data);
                    if(jsonParser.getBoolean("result")){
                        // 判断贡献数据是否为空
                        if(jsonParser.getJSONObject("data")==null){
                            msg.what=0;
                            msg.obj="数据为空";
                        }else{
                            // Example: data {totalContri:"12", userContriList:[{group_id:"7",
                            // name:"A", contri:"3"}]} yields contributionCount "12" and one row
                            // {group_id:"7", name:"A", count:"3"}, so the label reads the prefix
                            // followed by 12.
                            result.put("contributionCount",jsonParser.getJSONObject("data").getString("totalContri"));
                            JSONArray userContriList = jsonParser.getJSONObject("data").getJSONArray("userContriList");
                            Map<String, Object> map;
                            ArrayList<Map<String, Object>> contributionList = new ArrayList<Map<String, Object>>();
                            for (int i = 0; i < userContriList.length(); i++) {
                                map = new HashMap<String, Object>();
                                map.put("group_id", userContriList.getJSONObject(i).getString("group_id"));
                                map.put("name", userContriList.getJSONObject(i).getString("name"));
                                // The server's contri field is stored under the key count.
                                map.put("count", userContriList.getJSONObject(i).getString("contri"));
                                contributionList.add(map);
                            }
                            result.put("contributionList",contributionList);
                            msg.what = 1;
                            msg.obj = result;
                        }
                    }else{
                        // A netWorkCode key marks a network-level failure; its errorMsg is shown
                        // as is.
                        if(jsonParser.has("netWorkCode")){
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return;
                        }else{
                            // 错误信息打印
                            System.out.println("------getContribution--Error ---------"+jsonParser.getString("errorMsg"));
                            msg.what = 0;
                            msg.obj = jsonParser.getString("errorMsg");
                        }
                    }
                }
                catch (JSONException ex) {
                    // Any parse failure, such as a missing totalContri or userContriList, sets
                    // what to -1, and the list keeps whatever it showed before.
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        }.start();

    }
}
