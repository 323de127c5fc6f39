/*
 * Shows a ranking screen whose title and data depend on the "type" extra: a four-tab pager of
 * Ranking2Fragment pages, plus, for a logged-in user, a sliding drawer with a list of followed
 * stars loaded from the network. getRanking posts the type and the user's sign id on a background
 * thread and parses the JSON reply into row maps. It passes the rows in a Message to a main-thread
 * Handler, which either fills the list through initRankingListView or shows a toast. The codes 1,
 * 0, -2 and -1 in Message.what link the worker thread to the handler. Tapping a row opens
 * StarActivity for that row's starId.
 */
package com.ralvinia.funs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.RankingMyAdapter;
import com.ralvinia.funs.app.AppContext;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.fragment.Ranking2Fragment;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.view.MultiDirectionSlidingDrawer;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ranking2Activity extends IdeaCodeActivity
{
	/**
	 * Arrow icon whose rotation follows the drawer: 180 while closed and 0 while open. onCreate
	 * sets it to 180 first to match the closed starting state.
	 */
	private ImageView black;
	private ListView rankingList;
	/**
	 * Set from the launching intent; "0" selects the weibo fields and the first title, and any
	 * other value selects the baidu fields. Each tab's fragment also receives it.
	 */
	private String rankingType = "1";
	// 列表数据对象
	@SuppressWarnings("rawtypes")
	private ArrayList<Map<String, Object>> rankingData = null;
	/**
	 * Built on the first non-null load only; later loads go through refreshData, so the click
	 * listener is attached just once.
	 */
	private RankingMyAdapter rankingAdapter = null;
	/**
	 * Tab titles; their length fixes the page count, and a page's index picks its title.
	 */
	private static final String[] CONTENT = new String[] { "全部", "内地", "港台", "日韩" };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking2);

		setCustomActionBar(false, false, false, false);

		rankingType = this.getIntent().getExtras().getString("type");
		if (rankingType.equals("0"))
			setTitle("微指数");
		else
			setTitle("百度指数");

		FragmentPagerAdapter adapter = new Ranking2FragmentAdapter(getSupportFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.rankingList);
		if (adapter != null && pager != null)
		{
			pager.setAdapter(adapter);
		}
		SmartTabLayout indicator = (SmartTabLayout) findViewById(R.id.indicator);
		// Runs after the pager has its adapter, so the tab strip can read the page titles from it.
		indicator.setViewPager(pager);

		final MultiDirectionSlidingDrawer multiDirectionSlidingDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer4);

		black = (ImageView) findViewById(R.id.black);
		black.setRotation(180);
		multiDirectionSlidingDrawer.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener()
		{
			@Override
			public void onDrawerOpened()
			{
				black.setRotation(0);
			}
		});
		multiDirectionSlidingDrawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener()
		{
			@Override
			public void onDrawerClosed()
			{
				black.setRotation(180);
			}
		});

		rankingList = (ListView) findViewById(R.id.myList);
		AppContext appContext = (AppContext) mContext.getApplicationContext();
		// The drawer and bottom bar are shown and loaded only for a logged-in user; the request
		// sends HiFunNet.signID as the uid.
		if (appContext.isLogin())
		{
			getRanking(rankingType);
			findViewById(R.id.drawer4).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.drawer4).setVisibility(View.GONE);
			findViewById(R.id.bottom).setVisibility(View.GONE);
		}
	}

	@Override
	public void init()
	{
	}

	@Override
	public void refresh(Object... param)
	{
	}

	/**
	 * Called from the handler after rankingData is assigned. If the data is null it only creates
	 * an empty list and leaves the ListView hidden. Otherwise it shows the list and, on the first
	 * call, builds the adapter and click listener; on later calls it hands the new rows to
	 * refreshData.
	 */
	private void initRankingListView()
	{
		if (rankingData == null)
		{
			rankingData = new ArrayList<Map<String, Object>>();
		}
		else
		{
			rankingList.setVisibility(View.VISIBLE);
			rankingList.setFocusable(false);

			if (rankingAdapter == null)
			{
				rankingAdapter = new RankingMyAdapter(mContext, rankingData);
				rankingList.setAdapter(rankingAdapter);
				rankingList.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@SuppressWarnings("unchecked")
					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int position, final long id)
					{
						// A tap opens a page only while doubleMark is true. The tap clears it and
						// queues a message to doubleHandler 500 ms later, so quick repeat taps are
						// ignored.
						if (doubleMark)
						{
							Map<String, Object> data = (Map<String, Object>) parent.getAdapter().getItem(position);
							if (data != null)
							{
								doubleMark = false;
								doubleHandler.sendEmptyMessageDelayed(0, 500);

								// The row's starId and a "from" marker go to StarActivity in the
								// bundle.
								final String starId = data.get("starId").toString();
								Intent it = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("starId", starId);
								bundle.putString("from", "Ranking2Activity");
								it.putExtras(bundle);
								it.setClass(mContext, StarActivity.class);
								startActivity(it);
							}
						}
					}
				});
			}
			else
			{
				rankingAdapter.refreshData(rankingData);
			}
		}
	}

	/**
	 * Shows the loading view, then fetches the follow list off the main thread; all results come
	 * back through the handler below.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void getRanking(final String type)
	{
		// 显示进度
		showLoading();

		// 结果处理
		final Handler handler = new Handler()
		{
			// Runs on the thread that created the handler, here the main thread from onCreate, so
			// it can touch views. It hides the loading view for every outcome.
			public void handleMessage(Message msg)
			{
				hideLoading();
				// 1 carries the row list, 0 and -2 carry the server's errorMsg for a toast, and -1
				// shows a fixed string resource.
				if (msg.what == 1)
				{
					rankingData = (ArrayList<Map<String, Object>>) msg.obj;
					initRankingListView();
				}
				else if (msg.what == 0)
				{
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				}
				else if (msg.what == -2)
				{
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				}
				else if (msg.what == -1)
				{
					UIHelper.ToastMessage(mContext, R.string.error_group_exit);
				}
			}
		};

		new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
				try
				{
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("uid", HiFunNet.signID);
					pustData.put("type", type);
					String data = HttpUtil.pustRequest("https://user.sample-host.example/cav/index/myfocus", pustData);
					JSONObject jsonParser = new JSONObject(data);
					// When "result" is true, "data" is an array whose entries each hold a "star"
					// object plus a "weibo" or "baidu" object.
					if (jsonParser.getBoolean("result"))
					{
						JSONArray list = jsonParser.getJSONArray("data");
						for (int i = 0; i < list.length(); i++)
						{
							Map<String, Object> map = new HashMap<String, Object>();
							// For example, with type "0", the entry
							// {"star":{"profileImage":"a","starName":"b"},"weibo":{...}} gives a
							// row with icon "a", name "b" and the seven weibo fields.
							map.put("icon", list.getJSONObject(i).getJSONObject("star").getString("profileImage"));
							map.put("name", list.getJSONObject(i).getJSONObject("star").getString("starName"));

							// Type "0" (微指数) reads the "weibo" sub-object and every other type
							// reads "baidu"; both give rows the same keys so the adapter needs no
							// branch.
							if (type.equals("0"))
							{
								map.put("area", list.getJSONObject(i).getJSONObject("weibo").getString("area"));
								map.put("day", list.getJSONObject(i).getJSONObject("weibo").getString("day"));
								map.put("id", list.getJSONObject(i).getJSONObject("weibo").getString("id"));
								map.put("rank", list.getJSONObject(i).getJSONObject("weibo").getString("rank"));
								map.put("record", list.getJSONObject(i).getJSONObject("weibo").getString("record"));
								map.put("starId", list.getJSONObject(i).getJSONObject("weibo").getString("starId"));
								map.put("trend", list.getJSONObject(i).getJSONObject("weibo").getString("trend"));
							}
							else
							{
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
					}
					else
					{
						if (jsonParser.has("netWorkCode"))
						{
							// Sends here and returns at once, so the shared send at the end of
							// run() does not send the same Message twice.
							msg.what = -2;
							msg.obj = jsonParser.getString("errorMsg");
							handler.sendMessage(msg);
							return;
						}
						else
						{
							System.out.println("------getRanking--Error ---------" + jsonParser.getString("errorMsg"));
							msg.what = 0;
							msg.obj = jsonParser.getString("errorMsg");
						}
					}

				}
				catch (JSONException e)
				{
					// Any missing key throws JSONException, so one bad entry drops the whole load
					// to code -1 with no partial list.
					msg.what = -1;
					e.printStackTrace();
				}
				// Single send for the 1, 0 and -1 outcomes.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * One page per CONTENT entry. Each page is a Ranking2Fragment built from its position and the
	 * rankingType that onCreate set before the pager asks for items.
	 */
	class Ranking2FragmentAdapter extends FragmentPagerAdapter
	{
		public Ranking2FragmentAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			return Ranking2Fragment.newInstance(position, rankingType);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// The modulo keeps the lookup in bounds; for example, position 5 would map to index 1.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount()
		{
			return CONTENT.length;
		}
	}
}
