/*
 * Shows a ranking list in a ListView. The list is loaded once from a network endpoint and then
 * kept on the fragment instance. onCreateView inflates the layout only once and calls
 * initListView, which either starts getRanking (only when pos is 1) or binds data to a
 * RankingAdapter. getRanking runs the request on a worker thread, parses the JSON into two section
 * maps, and posts a Message to a Handler; that Handler stores the result in data and calls
 * initListView again to bind it. A row tap opens Ranking2Activity, gated by the host activity's
 * doubleMark flag.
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
import com.ralvinia.funs.adapter.RankingAdapter;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.ui.Ranking2Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingFragment extends Fragment {
	private IdeaCodeActivity ideaCodeActivity;

	/**
	 * Created on the first bind and then reused; later binds pass the new data through refreshData
	 * instead of building another adapter.
	 */
	private RankingAdapter rankingAdapter = null;
	private ListView list;

	private static final String ARG_PARAM1 = "loc";
	private String mLoc;
	/**
	 * Only the value 1 makes this fragment fetch its data; with any other value and no data,
	 * initListView does nothing.
	 */
	private int pos;
	/**
	 * Null means nothing has loaded yet; once loaded it holds one map per section, each with a
	 * "data" row list and a "type" tag.
	 */
	private ArrayList<Map<String, Object>> data = null;
	/**
	 * Kept across onCreateView calls so the layout and ListView are inflated only once; later
	 * calls return the same view.
	 */
	private View rootView = null;

	/**
	 * Stores param1 under "loc" and pos under "pos", which onCreate reads back; for example,
	 * newInstance(x, 1) makes the fragment fetch on its first view.
	 */
	public static RankingFragment newInstance(String param1, int pos) {
		RankingFragment fragment = new RankingFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putInt("pos", pos);
		fragment.setArguments(args);
		return fragment;
	}

	public RankingFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mLoc = getArguments().getString(ARG_PARAM1);
			pos = getArguments().getInt("pos");
		}
		// Every later call reaches the host through this reference, and the cast throws if the
		// host activity is not an IdeaCodeActivity.
		ideaCodeActivity = (IdeaCodeActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							  Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_list, container,
					false);
			list = (ListView) rootView.findViewById(R.id.list);
		}
		// Runs on every onCreateView, so a fragment that already has data rebinds it rather than
		// requesting it again.
		initListView();
		return rootView;
	}

	private void initListView() {
		if (data == null) {
			if (pos == 1) {
				getRanking();
			}
		} else {
			list.setFocusable(false);
			if (rankingAdapter == null) {
				rankingAdapter = new RankingAdapter(ideaCodeActivity, data, this);
				list.setAdapter(rankingAdapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Taps are ignored while doubleMark is false; it is cleared here and a
						// message is queued to doubleHandler 500 ms later.
						if (ideaCodeActivity.doubleMark) {
							Map<String, Object> data = (Map<String, Object>) parent
									.getAdapter().getItem(position);
							if (data == null) {
								return;
							}
							ideaCodeActivity.doubleMark = false;
							ideaCodeActivity.doubleHandler.sendEmptyMessageDelayed(0, 500);

							Intent it = new Intent();
							Bundle bundle = new Bundle();
							// The "type" extra is the tapped row's position as text, such as "0"
							// for the first section, not the section's own type value.
							bundle.putString("type", position + "");
							it.putExtras(bundle);
							it.setClass(ideaCodeActivity, Ranking2Activity.class);
							ideaCodeActivity.startActivity(it);
						}
					}
				});
			} else {
				rankingAdapter.refreshData(data);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// ArrayList and HashMap are both Serializable, so the loaded sections can go straight into
		// the bundle.
		outState.putSerializable("data", data);
	}

	// 获取排行榜
	private void getRanking() {
		// The loading indicator is shown before the thread starts, and the handler hides it for
		// every result code.
		ideaCodeActivity.showLoading();
		// Created on the thread that calls getRanking, which is the UI thread via onCreateView, so
		// handleMessage can touch views; codes are 1 success, 0 server error text, -2 network
		// error text, -1 parse failure.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				ideaCodeActivity.hideLoading();
				if (msg.what == 1) {
					data = ((ArrayList<Map<String, Object>>) msg.obj);
					initListView();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(getActivity(), (String) msg.obj);
				} else if(msg.what == -2){
					UIHelper.ToastMessage(getActivity(), (String) msg.obj);
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(getActivity(),
							R.string.error_get_group);
				}
			}
		};

		// 创建线程进行网络请求
		new Thread() {
			public void run() {
				Message msg = new Message();
				// Filled with two section maps in a fixed order, so the first section is always at
				// position 0 and the second at position 1.
				ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
				try {
					// 请求数据
					Map<String, Object> pustData = new HashMap<String, Object>();
					String data = HttpUtil.pustRequest(
							"https://user.starboard.example/cav/index/top3",
							pustData);
					JSONObject jsonParser = new JSONObject(data);
					// A missing "result" key throws JSONException and ends in code -1.
					if (jsonParser.getBoolean("result")) {
						JSONArray weibo = jsonParser.getJSONObject("data")
								.getJSONArray("weibo");
						Map<String, Object> weiboData = new HashMap<String, Object>();
						ArrayList<Map<String, Object>> weiboList = new ArrayList<Map<String, Object>>();
						// Each row flattens the "star" object (profileImage to icon, starName to
						// name) and the section's own nested object (area, day, id, rank, record,
						// starId, trend), reading every value as a string.
						for (int i = 0; i < weibo.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("icon",
									weibo.getJSONObject(i).getJSONObject("star")
											.getString("profileImage"));
							map.put("name",
									weibo.getJSONObject(i).getJSONObject("star")
											.getString("starName"));
							map.put("area",
									weibo.getJSONObject(i).getJSONObject(
											"weibo").getString("area"));
							map.put("day", weibo.getJSONObject(i).getJSONObject(
									"weibo").getString("day"));
							map.put("id",
									weibo.getJSONObject(i).getJSONObject(
											"weibo").getString("id"));
							map.put("rank", weibo.getJSONObject(i).getJSONObject(
									"weibo").getString("rank"));
							map.put("record", weibo.getJSONObject(i).getJSONObject(
									"weibo").getString("record"));
							map.put("starId", weibo.getJSONObject(i).getJSONObject(
									"weibo").getString("starId"));
							map.put("trend", weibo.getJSONObject(i).getJSONObject(
									"weibo").getString("trend"));
							weiboList.add(map);
						}
						weiboData.put("data", weiboList);
						weiboData.put("type", "weibo");
						result.add(weiboData);
						JSONArray baidu = jsonParser.getJSONObject("data")
								.getJSONArray("baidu");
						Map<String, Object> baiduData = new HashMap<String, Object>();
						ArrayList<Map<String, Object>> baiduList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < baidu.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("icon",
									baidu.getJSONObject(i).getJSONObject("star")
											.getString("profileImage"));
							map.put("name",
									baidu.getJSONObject(i).getJSONObject("star")
											.getString("starName"));
							map.put("area",
									baidu.getJSONObject(i).getJSONObject("baidu")
											.getString("area"));
							map.put("day", baidu.getJSONObject(i).getJSONObject(
									"baidu").getString("day"));
							map.put("id",
									baidu.getJSONObject(i).getJSONObject("baidu")
											.getString("id"));
							map.put("rank", baidu.getJSONObject(i).getJSONObject(
									"baidu").getString("rank"));
							map.put("record", baidu.getJSONObject(i).getJSONObject(
									"baidu").getString("record"));
							map.put("starId", baidu.getJSONObject(i).getJSONObject(
									"baidu").getString("starId"));
							map.put("trend", baidu.getJSONObject(i).getJSONObject(
									"baidu").getString("trend"));
							baiduList.add(map);
						}
						baiduData.put("data", baiduList);
						baiduData.put("type", "baidu");
						result.add(baiduData);

						msg.what = 1;
						msg.obj = result;

						
					} else {
						// This branch sends and returns at once, because the shared sendMessage
						// below would otherwise post the same Message a second time.
						if(jsonParser.has("netWorkCode")){
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}
						System.out.println("------getRanking2--Error ---------"
								+ jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					// Covers a malformed body or any missing key; msg.obj stays null, so the
					// handler shows a fixed string resource instead.
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
