/*
 * Shows a paged grid of stars with pull-to-refresh and load-more. onCreateView wires both
 * listeners and calls initListView, which requests page 1 when starData is null and otherwise
 * binds a new StarListAdapter. getStarList sends starLoc and pageNum on a worker thread, parses
 * starFullList, and posts a Message to a Handler: page 1 replaces starData and rebinds, while
 * later pages are appended through addNewData. mPage is shared by the listeners and the handler,
 * and failures on later pages step it back. A tap either returns the star as an activity result or
 * opens StarActivity, depending on selectStar.
 */
package com.ralvinia.funs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.StarListAdapter;
import com.ralvinia.funs.app.AppManager;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.pulltorefresh.PullToRefreshLayout;
import com.ralvinia.funs.ui.StarActivity;
import com.ralvinia.funs.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarListFragment extends Fragment {
	private IdeaCodeActivity ideaCodeActivity;

	private StarListAdapter starListAdapter;
	private MyGridView starList;

	private PullToRefreshLayout pullToRefreshLayout;
	private static final String ARG_STAR_LOC = "loc";
	private static final String ARG_SELECT_STAR = "selectStar";
	private String mLoc;
	/**
	 * When true, a tap hands the chosen star back to the caller instead of opening its detail
	 * screen.
	 */
	private boolean selectStar = false;
	/**
	 * The 1-based page most recently asked for, sent to the server as text.
	 */
	private int mPage = 1;
	/**
	 * Null until the first page arrives; after a page-1 server error it becomes an empty list so
	 * the grid still binds.
	 */
	private ArrayList<Map<String, Object>> starData = null;

	public static StarListFragment newInstance(String starLoc, boolean selectStar) {
		StarListFragment fragment = new StarListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_STAR_LOC, starLoc);
		args.putBoolean(ARG_SELECT_STAR, selectStar);
		fragment.setArguments(args);
		return fragment;
	}

	public StarListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mLoc = getArguments().getString(ARG_STAR_LOC);
			selectStar = getArguments().getBoolean(ARG_SELECT_STAR);
		}
		ideaCodeActivity = (IdeaCodeActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_star_list, container,
				false);

		starList = (MyGridView) view.findViewById(R.id.starList);
		pullToRefreshLayout = ((PullToRefreshLayout) view
				.findViewById(R.id.refresh_view));

		pullToRefreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// A refresh always restarts at page 1, and the handler then replaces
						// starData rather than appending.
						mPage = 1;
						getStarList(mLoc, mPage + "");
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						// The page is increased before the request; a failed page is undone in the
						// handler by decrementing it. Until a first page has arrived, page 1 is
						// asked for.
						if (starData != null) {
							mPage++;
						}
						getStarList(mLoc, mPage + "");
					}
				});
		// starData lives on the fragment instance, so a recreated view binds the existing data
		// without fetching again.
		initListView();
		return view;
	}

	private void initListView() {
		if (starData == null) {
			mPage = 1;
			getStarList(mLoc,mPage + "");
		} else {
			starList.setFocusable(false);
			// A new adapter is built on every bind, so each successful page-1 load discards any
			// pages appended earlier.
			starListAdapter = new StarListAdapter(ideaCodeActivity, starData, this);
			starList.setAdapter(starListAdapter);
			starList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					if (ideaCodeActivity.doubleMark) {
						Map<String, Object> map = (Map<String, Object>) parent
								.getAdapter().getItem(position);
						if (map == null) {
							return;
						}
						ideaCodeActivity.doubleMark = false;
						ideaCodeActivity.doubleHandler.sendEmptyMessageDelayed(
								0, 500);

						// Rows from getStarList always carry starId, name, englishName and icon
						// (icon falls back to ""), so these toString calls have values to read.
						String starId = map.get("starId").toString();
						if (selectStar) {
							Intent intent = new Intent();
							intent.putExtra("starId", starId);
							intent.putExtra("starFullName", map.get("name")
									.toString());
							intent.putExtra("starEnglishName", map
									.get("englishName").toString());
							intent.putExtra("icon", map.get("icon").toString());

							// Result code STARLIST_RETURN_CREATEGROUP tells the caller a star was
							// picked; the host activity then closes.
							getActivity().setResult(AppManager.STARLIST_RETURN_CREATEGROUP, intent);
							getActivity().finish();
						} else {
							Intent it = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("starId", starId);
							Log.i("dddddd", "ddddddd-------" + starId);
							// Marks the caller for StarActivity alongside the starId.
							bundle.putString("from", "StarListActivity");
							it.putExtras(bundle);
							it.setClass(getActivity(), StarActivity.class);
							getActivity().startActivity(it);
						}

					}
				}
			});
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the loaded rows under "starData"; ArrayList and HashMap are Serializable.
		outState.putSerializable("starData", starData);
	}

	/**
	 * The parameters are final so the anonymous Handler and Thread can capture them, and pageNum
	 * equal to "1" decides between replacing and appending. For example, mPage 3 sends "3", and a
	 * success appends through addNewData and only ends load-more.
	 */
	private void getStarList(final String starLoc, final String pageNum) {
		ideaCodeActivity.showLoading();
		// Created on the calling UI thread so handleMessage can update views; codes are 1 success,
		// 0 server error, -2 network error with text, -1 parse failure.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				ideaCodeActivity.hideLoading();
				if (msg.what == 1) {
					if (pageNum.equals("1")) {
						starData = ((ArrayList<Map<String, Object>>) msg.obj);
						initListView();
						pullToRefreshLayout.refreshFinish(0);
						pullToRefreshLayout.loadmoreFinish(0);
					} else {
						starListAdapter
								.addNewData(((ArrayList<Map<String, Object>>) msg.obj));
						pullToRefreshLayout.loadmoreFinish(0);
					}

				} else if (msg.what == 0) {
					if (pageNum.equals("1")) {
						// Setting a non-null empty list makes initListView bind an empty grid
						// instead of calling getStarList again.
						starData = new ArrayList<Map<String, Object>>();
						initListView();
						mPage = 1;
						UIHelper.ToastMessage(getActivity(), (String) msg.obj);
						pullToRefreshLayout.refreshFinish(0);
						pullToRefreshLayout.loadmoreFinish(0);
					} else {
						// A server error on a later page is shown as "no more", and the page steps
						// back; for example 3 becomes 2, so the next load-more asks for 3 again.
						mPage--;
						UIHelper.ToastMessage(getActivity(), R.string.no_more);
						pullToRefreshLayout.loadmoreFinish(0);
					}
				} else if(msg.what == -2){
					UIHelper.ToastMessage(getActivity(), (String) msg.obj);
					// Only later pages are rolled back, because page 1 is never incremented past,
					// and both pull gestures are ended whichever one started the request.
					if (!pageNum.equals("1")) {
						mPage--;
					}
					pullToRefreshLayout.refreshFinish(0);
					pullToRefreshLayout.loadmoreFinish(0);
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(getActivity(),
							R.string.error_get_group);
					if (!pageNum.equals("1")) {
						mPage--;
					}
					pullToRefreshLayout.refreshFinish(0);
					pullToRefreshLayout.loadmoreFinish(0);
				}
			}
		};

		// 创建线程进行网络请求
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// 请求数据
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("starLoc", starLoc);
					pustData.put("pageNum", pageNum);
					String data = HttpUtil.pustRequest(
							"https://api.starboard.example/api/star/starFullList", pustData);
					JSONObject jsonParser = new JSONObject(data);
					if (jsonParser.getBoolean("result")) {

						JSONArray starFullList = jsonParser
								.getJSONObject("data").getJSONArray(
										"starFullList");
						ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < starFullList.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("starId", starFullList.getJSONObject(i)
									.getString("starId"));
							// profileImage is optional; a missing one becomes an empty string, so
							// the map never lacks "icon".
							if (starFullList.getJSONObject(i).has(
									"profileImage")) {
								map.put("icon", starFullList.getJSONObject(i)
										.getString("profileImage"));
							} else {
								map.put("icon", "");
							}
							map.put("name", starFullList.getJSONObject(i)
									.getString("starName"));
							map.put("englishName",
									starFullList.getJSONObject(i).getString(
											"englishName"));
							map.put("num", starFullList.getJSONObject(i)
									.getString("popularNum"));
							list.add(map);
						}
						msg.what = 1;
						msg.obj = list;

					} else {
						// Sent and returned here so the shared sendMessage below does not post the
						// same Message twice.
						if(jsonParser.has("netWorkCode")){
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}
						System.out.println("------getStarList--Error ---------"
								+ jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					// Any malformed body or missing key lands here with no message text, and the
					// handler shows a fixed string resource.
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

}
