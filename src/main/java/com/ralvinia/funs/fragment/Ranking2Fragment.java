/*
 * Shows one tab of the star ranking list. Each page is fetched from a ranking endpoint using the
 * tab type as "area" and the ranking type as "type". The root view is inflated once and reused,
 * with a header pull that refreshes page 1 and a footer that loads more. getRanking posts on a
 * worker thread and turns each row's "star" block, plus its weibo or baidu block, into a map. It
 * returns a result code to a Handler, which replaces or trims rankingData and binds the list
 * through initRankingListView. Tapping a row opens StarActivity with that row's starId.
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
import android.widget.ListView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.Ranking2Adapter;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.ui.StarActivity;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseFooterView;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseHeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 明星排行榜
 */
public class Ranking2Fragment extends Fragment implements BaseHeaderView.OnRefreshListener,BaseFooterView.OnLoadListener {

    /**
     * Bundle key holding the int tab type. The tab type is sent to the server as the "area" field.
     */
    private static final String ARG_TAB_TYPE = "loc";

    private static final String ARG_RANKING_TYPE = "rankingType";

    /**
     * "0" (微指数, the weibo card of the overview) selects the "weibo" block of each row; any
     * other value selects the "baidu" block.
     */
    private String rankingType = "1";

    /**
     * Read from the arguments in onCreate and sent with every request as the string "area".
     */
    private int tabType = 0;
    private IdeaCodeActivity ideaCodeActivity;
    //排行榜列表
    private ListView rankingList;
    private int mPage = 1;
    //排行榜数据
    private ArrayList<Map<String, Object>> rankingData = null;
    private Ranking2Adapter ranking2Adapter = null;
    /**
     * Inflated only on the first onCreateView. Later calls return the same view, so the header,
     * footer and list keep their listeners and adapter.
     */
    private View rootView = null;
    /**
     * @return A new instance of fragment Ranking2Fragment.
     */
    public static Ranking2Fragment newInstance(int tabType, String rankingType) {
        Ranking2Fragment fragment = new Ranking2Fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TAB_TYPE, tabType);
        args.putString(ARG_RANKING_TYPE, rankingType);
        fragment.setArguments(args);
        return fragment;
    }
    public Ranking2Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tabType = getArguments().getInt(ARG_TAB_TYPE);
            rankingType = getArguments().getString(ARG_RANKING_TYPE);
        }
        ideaCodeActivity = (IdeaCodeActivity) getActivity();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         if(rootView == null){
             rootView = inflater.inflate(R.layout.layout_refresh_more_list, container, false);

             rankingList = (ListView) rootView.findViewById(R.id.list);
             headerView = (BaseHeaderView) rootView.findViewById(R.id.header);
             footerView = (BaseFooterView) rootView.findViewById(R.id.footer);
             headerView.setOnRefreshListener(this);
             footerView.setOnLoadListener(this);

         }
        // Runs on every onCreateView, so a reused rootView is rebound from rankingData without a
        // new request.
        initRankingListView();
        return  rootView;

    }
    /**
     * Every handler outcome stops both indicators, except code 0 on a later page, which stops only
     * the footer.
     */
    BaseFooterView footerView;
    BaseHeaderView headerView;

    @Override
    public void onLoad(BaseFooterView baseFooterView) {
    // Pages hold 10 rows. The page advances only when the current one is full; otherwise the last,
    // partial page is fetched again. For example, with 25 rows and mPage 3, 25 < 30, so page 3 is
    // requested again. Before a first page has arrived, page 1 is requested.
    if (rankingData != null && rankingData.size() >= mPage * 10) {
        mPage += 1;
    }
    getRanking("" + mPage, "" + tabType , rankingType);
        return ;
    }

    @Override
    public void onRefresh(BaseHeaderView baseHeaderView) {
        // Page 1 makes the handler replace rankingData instead of appending to it.
        mPage = 1;
        getRanking("" + mPage, "" + tabType , rankingType);
    }

    /**
     * With no data it requests page 1, and the handler calls back here once the data arrives. With
     * data it shows the list, toasting "no more" if empty, and creates the adapter or refreshes
     * the existing one.
     */
    private void initRankingListView() {
        if (rankingData == null) {
            mPage = 1;
            getRanking("" + mPage, "" + tabType , rankingType);
        } else {
            if(rankingData.size() == 0){
                UIHelper.ToastMessage(getActivity(), R.string.no_more);
            }
            rankingList.setVisibility(View.VISIBLE);
            // The list is made non-focusable.
            rankingList.setFocusable(false);
            if (ranking2Adapter == null) {
                // The fragment itself is passed to the adapter as its third argument.
                ranking2Adapter = new Ranking2Adapter(ideaCodeActivity, rankingData,this);
                rankingList.setAdapter(ranking2Adapter);
                rankingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The same guard as elsewhere: a tap counts only while doubleMark is true.
                        // The flag is cleared, and doubleHandler gets an empty message 500 ms
                        // later.
                        if (ideaCodeActivity.doubleMark) {
                            Map<String, Object> data = (Map<String, Object>) parent.getAdapter().getItem(position);
                            if (data != null) {
                                ideaCodeActivity.doubleMark = false;
                                ideaCodeActivity.doubleHandler.sendEmptyMessageDelayed(0, 500);
                                String starId = data.get("starId").toString();
                                Intent it = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("starId", starId);
                                // StarActivity receives the literal "Ranking2Activity" as its
                                // "from" extra, along with the tapped row's starId.
                                bundle.putString("from", "Ranking2Activity");
                                it.putExtras(bundle);
                                it.setClass(ideaCodeActivity, StarActivity.class);

                                ideaCodeActivity.startActivity(it);

                            }
                        }
                    }
                });
            } else {
                ranking2Adapter.refreshData(rankingData);
            }
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the ranking rows under "rankingData"; the list of HashMaps of strings is
        // Serializable.
        outState.putSerializable("rankingData", rankingData);
    }

    /**
     * 获取明星排行榜
     */
    private void getRanking(final String page, final String area, final String type) {
        // The Handler is bound to the calling thread, which is the UI thread for onCreateView,
        // onRefresh and onLoad.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                ideaCodeActivity.hideLoading();
                if (msg.what == 1) {
                    if (page.equals("1")) {
                        rankingData = (ArrayList<Map<String, Object>>) msg.obj;
                        initRankingListView();
                        headerView.stopRefresh();
                        footerView.stopLoad();
                    } else {
                        // drop the rows of the reloaded page before appending it again
                        for(int i=rankingData.size()-1;i>=(StringUtils.toInt(page)-1) * 10;i--){
                            rankingData.remove(i);
                        }
                        // For page 3 with 25 rows held, indices 24 down to 20 are removed, since
                        // (3-1)*10 = 20. The 20 rows of pages 1 and 2 remain, and the fetched page
                        // follows them.
                        ranking2Adapter.addNewData((ArrayList<Map<String, Object>>) msg.obj);
                        footerView.stopLoad();
                    }
                } else if (msg.what == 0) {
                    if (page.equals("1")) {
                        rankingData = new ArrayList<Map<String, Object>>();
                        initRankingListView();
                        mPage = 1;
                        UIHelper.ToastMessage(ideaCodeActivity, (String) msg.obj);
                        headerView.stopRefresh();
                        footerView.stopLoad();
                    } else {
                        // Example: with 30 rows, onLoad moved mPage from 3 to 4. An empty reply
                        // sets it back to 3, and the next onLoad advances to 4 again because 30 >=
                        // 30.
                        mPage --;
                        UIHelper.ToastMessage(ideaCodeActivity, R.string.no_more);
                        footerView.stopLoad();
                    }
                } else if(msg.what == -2){
                    UIHelper.ToastMessage(getActivity(), (String)msg.obj);
                    headerView.stopRefresh();
                    footerView.stopLoad();
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(ideaCodeActivity, R.string.error_group_exit);
                    headerView.stopRefresh();
                    footerView.stopLoad();
                }
            }
        };
        // The request and parsing run off the UI thread. The result returns only through the
        // Message, sent once.
        new Thread() {
            public void run() {
                Message msg = new Message();
                String data;
                try {
                    ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
                    Map<String,Object> pustData = new HashMap<String, Object>();
                    // Form fields sent: "type" is the ranking type, "page" the page number, and
                    // "area" the tab type, all as strings.
                    pustData.put("type",type);
                    pustData.put("page",page);
                    pustData.put("area",area);
                    data = HttpUtil.pustRequest("https://user.starboard.example/cav/index/list",pustData);

                    JSONObject jsonParser = new JSONObject(data);
                    if (jsonParser.getBoolean("result")) {

                        // "data" is an array. Each element must hold a "star" object plus the
                        // block chosen by type, or the page fails with code -1.
                        JSONArray list = jsonParser.getJSONArray("data");
                        for (int i = 0; i < list.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("icon", list.getJSONObject(i).getJSONObject("star").getString("profileImage"));
                            map.put("name", list.getJSONObject(i).getJSONObject("star").getString("starName"));
                            // All seven fields come from the same block. A missing field in any
                            // row throws JSONException and discards the whole page.
                            if(type.equals("0")){
                                map.put("area", list.getJSONObject(i).getJSONObject("weibo").getString("area"));
                                map.put("day", list.getJSONObject(i).getJSONObject("weibo").getString("day"));
                                map.put("id", list.getJSONObject(i).getJSONObject("weibo").getString("id"));
                                map.put("rank", list.getJSONObject(i).getJSONObject("weibo").getString("rank"));
                                map.put("record", list.getJSONObject(i).getJSONObject("weibo").getString("record"));
                                map.put("starId", list.getJSONObject(i).getJSONObject("weibo").getString("starId"));
                                map.put("trend", list.getJSONObject(i).getJSONObject("weibo").getString("trend"));
                            }else{
                                map.put("area", list.getJSONObject(i).getJSONObject("baidu").getString("area"));
                                map.put("day", list.getJSONObject(i).getJSONObject("baidu").getString("day"));
                                map.put("id", list.getJSONObject(i).getJSONObject("baidu").getString("id"));
                                map.put("rank", list.getJSONObject(i).getJSONObject("baidu").getString("rank"));
                                map.put("record", list.getJSONObject(i).getJSONObject("baidu").getString("record"));
                                map.put("starId", list.getJSONObject(i).getJSONObject("baidu").getString("starId"));
                                map.put("trend", list.getJSONObject(i).getJSONObject("baidu").getString("trend"));
                            }
                            result.add(map);
                        }
                        msg.what = 1;
                        msg.obj = result;
                    } else {
                        // A result=false response carrying netWorkCode is sent at once as code -2
                        // with its errorMsg. The return skips the final send.
                        if(jsonParser.has("netWorkCode")){
                            msg.what = -2;
                            msg.obj = jsonParser.getString("errorMsg");
                            handler.sendMessage(msg);
                            return ;
                        }
                        System.out.println("------getRanking--Error ---------" + jsonParser.getString("errorMsg"));
                        msg.what = 0;
                        msg.obj = jsonParser.getString("errorMsg");
                    }
                } catch (JSONException ex) {
                    // A parse failure leaves msg.obj null. The handler shows a fixed error string
                    // instead.
                    msg.what = -1;
                    ex.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

}
