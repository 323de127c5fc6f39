/*
 * Shows a paged list of events fetched from a statistic-event endpoint, with pull-to-refresh and
 * load-more on top of it. Refresh and load-more set mPage and call getStatisticList. That method
 * posts the page on a worker thread, turns each JSON row into a map, and hands a result code to a
 * Handler. The Handler replaces or trims floorData, then calls initListView, which builds or
 * refreshes the adapter. Taps on a row open TopicActivity, and the row's "go" view opens
 * TopicStatisticsActivity. The host activity must be an IdeaCodeActivity.
 */
package com.ralvinia.funs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.MyFloorAdapter;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.listenner.MyListViewClickListener;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.pulltorefresh.MyListView;
import com.ralvinia.funs.pulltorefresh.PullToRefreshLayout;
import com.ralvinia.funs.ui.TopicActivity;
import com.ralvinia.funs.ui.TopicStatisticsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFloorFragment  extends Fragment {

    /**
     * Bundle key under which newInstance stores the string argument and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "loc";

    private String mLoc;
    /**
     * 1-based number of the page last requested; it is sent to the server as a decimal string.
     */
    private int mPage = 1;

    /**
     * Host activity. It supplies the loading indicator, the doubleMark/doubleHandler tap guard,
     * and the context for the adapter and for startActivity.
     */
    private IdeaCodeActivity ideaCodeActivity;
    //我参与评论的话题列表
    private MyListView myFloorList;
    //我参与评论的话题数据
    private ArrayList<Map<String, Object>> floorData = null;
    /**
     * Created the first time data reaches initListView; after that it only receives refreshData
     * calls.
     */
    private MyFloorAdapter myFloorAdapter = null;
    public MyFloorFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment MyFloorFragment.
     */
    public static MyFloorFragment newInstance(String param1) {
        // Storing the value in the arguments Bundle lets the framework hand it back when it
        // recreates the fragment through the empty constructor.
        MyFloorFragment fragment = new MyFloorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mLoc = getArguments().getString(ARG_PARAM1);
        }
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        ideaCodeActivity = (IdeaCodeActivity) getActivity();
    }

    /**
     * Each request ends by closing its indicators: refreshFinish/loadmoreFinish get 0 after data
     * or an empty result and 1 after a network or parse error.
     */
    private PullToRefreshLayout pullToRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_floor, container, false);
        myFloorList = (MyListView) view.findViewById(R.id.myFloorList);
        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Requesting page 1 makes the handler replace floorData wholesale instead of
                // appending to it.
                mPage = 1;
                getStatisticList("" + mPage);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The page advances before the request; if the server reports no more data or the
                // request fails, the handler steps it back, so repeated load-mores retry the same
                // page. With no first page yet, load-more asks for page 1.
                mPage = floorData == null ? 1 : mPage + 1;
                getStatisticList("" + mPage);
            }
        });
        // On the first view this starts the page-1 load; if floorData already exists, the list is
        // rebuilt from it without a request.
        initListView();
        return  view;
    }

    /**
     * Has two modes. With no data it fetches page 1, and the handler calls back here once the data
     * arrives. With data it binds the list, toasting "no more" if the list is empty.
     */
    private void initListView() {
        if (floorData == null) {
            mPage = 1;
            getStatisticList("" + mPage);
        } else {
            if(floorData.size() == 0){
                UIHelper.ToastMessage(getActivity(), R.string.no_more);
            }
            if (myFloorAdapter == null) {
                myFloorAdapter = new MyFloorAdapter(ideaCodeActivity, floorData,myListener);
                myFloorList.setAdapter(myFloorAdapter);
                myFloorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Taps are handled only while the activity's doubleMark is true. The flag
                        // is cleared and an empty message is queued to doubleHandler 500 ms later,
                        // so taps in between are ignored.
                        if (ideaCodeActivity.doubleMark) {
                            Map<String, Object> data = (Map<String, Object>) parent.getAdapter().getItem(position);
                            if (data != null) {
                                ideaCodeActivity.doubleMark = false;
                                ideaCodeActivity.doubleHandler.sendEmptyMessageDelayed(0, 500);
                                Intent it = new Intent();
                                Bundle bundle = new Bundle();
                                // These keys are always filled by getStatisticList. startTime may
                                // hold the 未知时间 text when the server sent no start time.
                                bundle.putString("group_id", data.get("groupId").toString());
                                bundle.putString("time", data.get("startTime").toString());
                                bundle.putString("title", data.get("eventTitle").toString());
                                bundle.putString("topic_id", data.get("eventId").toString());
                                bundle.putInt("type", 2);
                                bundle.putInt("topicType", 3);
                                it.putExtras(bundle);
                                it.setClass(ideaCodeActivity, TopicActivity.class);

                                ideaCodeActivity.startActivity(it);

                            }
                        }
                    }
                });
            } else {
                myFloorAdapter.refreshData(floorData);
            }
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An ArrayList of HashMaps holding strings is Serializable, so the whole list fits in the
        // Bundle under "floorData".
        outState.putSerializable("floorData", floorData);
    }

    /**
     * 获取统计的话题列表
     */
    private void getStatisticList(final String page) {
        // Every result code reaching the handler below calls hideLoading, so each showLoading here
        // is matched.
        ideaCodeActivity.showLoading();
        // The Handler is bound to the thread that calls getStatisticList. That is the UI thread
        // for all callers here, so list and toast updates happen there.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                ideaCodeActivity.hideLoading();
                if (msg.what == 1) {
                    ArrayList<Map<String, Object>> pageData = (ArrayList<Map<String, Object>>)msg.obj;
                    // Page 1 replaces floorData and goes through initListView, which creates the
                    // adapter on the first load and refreshes it afterwards.
                    if (page.equals("1")) {
                        floorData = pageData;
                        initListView();
                        pullToRefreshLayout.refreshFinish(0);
                        pullToRefreshLayout.loadmoreFinish(0);
                    } else {
                        // Later pages go into the adapter, whose list is floorData, in place of
                        // any rows of that page already shown.
                        for (int i = floorData.size() - 1; i >= (Integer.parseInt(page) - 1) * 10; i--) {
                            floorData.remove(i);
                        }
                        myFloorAdapter.addNewData(pageData);
                        pullToRefreshLayout.loadmoreFinish(0);
                    }
                } else if (msg.what == 0) {
                    // Code 0 means the server returned result=false without netWorkCode. On page 1
                    // the list becomes empty and the server's errorMsg is shown. On later pages
                    // mPage steps back and "no more" is shown.
                    if (page.equals("1")) {
                        floorData = new ArrayList<Map<String, Object>>();
                        initListView();
                        mPage = 1;
                        UIHelper.ToastMessage(ideaCodeActivity, (String) msg.obj);
                        pullToRefreshLayout.refreshFinish(0);
                        pullToRefreshLayout.loadmoreFinish(0);
                    } else {
                        mPage --;
                        UIHelper.ToastMessage(ideaCodeActivity, R.string.no_more);
                        pullToRefreshLayout.loadmoreFinish(0);
                    }
                } else if(msg.what == -2){
                    UIHelper.ToastMessage(getActivity(), (String)msg.obj);
                }    else if (msg.what == -1) {
                    UIHelper.ToastMessage(ideaCodeActivity, R.string.error_get_group);
                }
                if (msg.what < 0) {
                    // A network or parse error ends the pull; a failed load-more retries its page.
                    if (!page.equals("1")) {
                        mPage --;
                    }
                    pullToRefreshLayout.refreshFinish(1);
                    pullToRefreshLayout.loadmoreFinish(1);
                }
            }
        };
        // The HTTP call and the parsing run off the UI thread. The only thing passed back is the
        // Message, which is sent exactly once per request.
        new Thread() {
            public void run() {
                Message msg = new Message();
                String data;
                try {
                    ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

                    Map<String,Object> pustData = new HashMap<String, Object>();
                    // The server receives the session token from HiFunNet.signID and the page
                    // number as a string.
                    pustData.put("token",HiFunNet.signID);
                    pustData.put("pageNum",page);
                    data = HttpUtil.pustRequest("https://api.starboard.example/api/groups/event/getStatisticEventList",pustData);

                    // A response that is not a JSON object with a boolean "result" throws
                    // JSONException, which becomes code -1.
                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {

                        JSONArray statisticEventList = jsonParser.getJSONObject("data").getJSONArray("statisticEventList");
                        for (int i = 0; i < statisticEventList.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("eventId", statisticEventList.getJSONObject(i).getString("e_event_id"));
                            map.put("isAvailable", statisticEventList.getJSONObject(i).getString("e_is_available"));
                            map.put("eventTitle", statisticEventList.getJSONObject(i).getString("e_event_title"));
                            map.put("joinCount", statisticEventList.getJSONObject(i).getString("e_join_count"));
                            map.put("groupId", statisticEventList.getJSONObject(i).getString("e_group_id"));
                            map.put("shortCut", statisticEventList.getJSONObject(i).getString("e_short_cut"));
                            // e_max_floor is optional and defaults to "0". When e_start_time is
                            // present, e_end_time must be present too; otherwise getString throws
                            // and the whole page fails with -1.
                            if(statisticEventList.getJSONObject(i).has("e_max_floor")){
                                map.put("floor", statisticEventList.getJSONObject(i).getString("e_max_floor"));
                            }else{
                                map.put("floor", "0");
                            }
                            if(statisticEventList.getJSONObject(i).has("e_start_time")){
                                map.put("startTime", statisticEventList.getJSONObject(i).getString("e_start_time"));
                                map.put("endTime",statisticEventList.getJSONObject(i).getString("e_end_time"));
                            }else{
                                map.put("startTime", "未知时间");
                                map.put("endTime","未知时间");
                            }
                            result.add(map);
                        }

                        msg.what = 1;
                        msg.obj = result;
                    } else {
                        // This sends and returns at once, so the send at the end of run is skipped
                        // and the Handler gets one message.
                        if(jsonParser.has("netWorkCode")){
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return ;
                        }
                        System.out.println("------getStatisticList--getGrupList--Error ---------" + jsonParser.getString("errorMsg"));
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
     * Click callback handed to the adapter with a row position and the clicked view. Only the
     * R.id.go view is handled; it reads the row from floorData by that position.
     */
    private MyListViewClickListener myListener = new MyListViewClickListener() {
        @Override
        public void myOnClick(int position, View v) {
            switch (v.getId()) {
                case R.id.go:
                    Intent it = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("group_id", floorData.get(position).get("groupId").toString());
                    bundle.putString("topic_id", floorData.get(position).get("eventId").toString());
                    it.putExtras(bundle);
                    it.setClass(ideaCodeActivity, TopicStatisticsActivity.class);

                    ideaCodeActivity.startActivity(it);
                    break;
            }
        }
    };

}
