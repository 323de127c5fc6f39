/*
 * Shows two grids of shop items loaded from a server and sends the purchase and exchange requests
 * that start from them. getRecharge runs on start. It downloads the list on a worker thread,
 * splits it by typeId into diamond and gold lists, and passes them to a main-thread Handler that
 * builds both grids. Tapping a diamond item opens RechargeDescribeActivity with that item's
 * fields; tapping a gold item asks for confirmation and then calls payGold. Each request shows
 * loading, posts a Message coded 1, 0, -2 or -1 from a background Thread, and hides loading in a
 * Handler that reacts to the code.
 */
package com.ralvinia.funs.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.RechargeAdapter;
import com.ralvinia.funs.app.AppContext;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.common.util.UIHelper;
import com.ralvinia.funs.db.User;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.net.HiFunNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 * 
 */
public class RechargeActivity extends IdeaCodeActivity {
	
	private GridView goldList;
	private GridView diamondList;
	/**
	 * Rows built by getRecharge, each a map of the string fields count, detail, discount, icon,
	 * price, productId and typeId. Both lists stay null until the first successful list response,
	 * so the grid setup methods run only after it arrives.
	 */
	private ArrayList<Map<String, Object>> goldData;
	private ArrayList<Map<String, Object>> diamondData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		setCustomActionBar(false, false, true, false);
		setTitle("充值");
		// The view returned by getTvChongZhi opens RechargeRecordActivity.
		getTvChongZhi().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
					Intent it = new Intent();
					it.setClass(RechargeActivity.this.getApplicationContext(),RechargeRecordActivity.class);
					RechargeActivity.this.startActivity(it);
			}
		});
		goldList = (GridView) findViewById(R.id.goldList);
		diamondList = (GridView) findViewById(R.id.diamondList);
		// Starts the asynchronous list load; the grids have no adapter until its Handler receives
		// code 1.
		getRecharge();
		
	}
	@Override
	public void init() {}
	public void refresh(Object... param) {}
	
	/**
	 * Binds diamondData to its grid. The adapter gets 1 here and 2 for the gold grid. A tap
	 * continues only when appContext.login returns true and doubleMark is set.
	 */
	public void initDiamondDataView(){
		   RechargeAdapter rechargeAdapter = new RechargeAdapter(this, diamondData,1);
		   diamondList.setAdapter(rechargeAdapter);
		   
		   diamondList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressWarnings("unchecked")
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					AppContext appContext = (AppContext) RechargeActivity.this.mContext.getApplicationContext();
					if (appContext.login((Activity)RechargeActivity.this.mContext)){
						if (doubleMark) {
							Map<String,Object> data = (Map<String,Object>) parent.getAdapter().getItem(position);
							if (data != null) {
								// Clearing doubleMark makes later taps skip their work until it is
								// set again; a message is queued on doubleHandler 500 ms later.
								doubleMark = false;
								doubleHandler.sendEmptyMessageDelayed(0, 500);
								Intent it = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("productId", data.get("productId").toString());
								bundle.putString("price", data.get("price").toString());
								bundle.putString("count", data.get("count").toString());
								// des joins count and detail with no separator, so count "60" and
								// detail "X" give "60X".
								bundle.putString("des", data.get("count").toString() + data.get("detail").toString());
								it.putExtras(bundle);
								it.setClass(RechargeActivity.this.mContext, RechargeDescribeActivity.class);
								RechargeActivity.this.mContext.startActivity(it);
							}
						}
					}	
				}
			});
	}
	/**
	 * Binds goldData to its grid. Unlike the diamond grid, a tap does not check appContext.login;
	 * it shows a confirmation dialog, and only the positive button calls payGold.
	 */
	public void initGoldDataView(){
		   RechargeAdapter goldAdapter = new RechargeAdapter(this, goldData,2);
		   goldList.setAdapter(goldAdapter);
		   
		   goldList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressWarnings("unchecked")
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					          if (doubleMark) {
								final Map<String,Object> data =(Map<String,Object>)parent.getAdapter().getItem(position);
								if (data != null) {
									doubleMark = false;
									doubleHandler.sendEmptyMessageDelayed(0, 500);
									AlertDialog.Builder builder = new AlertDialog.Builder(RechargeActivity.this);
									// Price comes before count in the question, so price "10" and
									// count "5" ask about exchanging 10 福袋 for 5 福心.
									builder.setMessage("你想要以" + data.get("price").toString() +  "个福袋兑换" + data.get("count").toString() + "个福心吗?");
									builder.setTitle("请确认你要兑换的福心");
									builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// data is final so this later callback can still read
											// the productId of the tapped row.
											payGold(data.get("productId").toString());
										}
									});
									builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									builder.create().show();
								}
					       }
				}
			});
	}
	/**
	 * 获取充值列表
	 * */
	private void getRecharge() {
		// hideLoading runs first in handleMessage, so every result code, including a parse
		// failure, clears the loading state.
		showLoading();
		// The Handler is created on the thread running onCreate, so handleMessage runs there and
		// can touch views. Code 1 means the lists are ready, 0 and -2 show the server's errorMsg,
		// and -1 shows R.string.error_group_exit.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					@SuppressWarnings("unchecked")
					Map<String,Object> data = (Map<String,Object>) msg.obj;
					// The keys and list types match what the worker thread puts into result.
					diamondData = (ArrayList<Map<String, Object>>) data.get("diamondList");
					goldData = (ArrayList<Map<String, Object>>) data.get("goldList");
					initDiamondDataView();
					initGoldDataView();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(RechargeActivity.this.mContext, (String) msg.obj);
				} else if(msg.what==-2){
					UIHelper.ToastMessage(RechargeActivity.this.mContext,(String)msg.obj);
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(RechargeActivity.this.mContext, R.string.error_group_exit);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, Object> result = new HashMap<String, Object>();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					String data = HttpUtil.pustRequest("https://user.shop-api.example/cav/shop/list", "");
					JSONObject jsonParser = new JSONObject(data);
					// The response must be a JSON object with a boolean result; when it is true,
					// data holds the item array.
					if (jsonParser.getBoolean("result")) {
						JSONArray list = jsonParser.getJSONArray("data");
						ArrayList<Map<String, Object>> gold = new ArrayList<Map<String, Object>>();
						ArrayList<Map<String, Object>> diamond = new ArrayList<Map<String, Object>>(); 
						// Every field is read with getString, so an item missing any of them
						// throws JSONException and the load ends with code -1 and no grids built.
						for (int i = 0; i < list.length(); i++) {
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("count", list.getJSONObject(i).getString("count"));
							item.put("detail", list.getJSONObject(i).getString("detail"));
							item.put("discount", list.getJSONObject(i).getString("discount"));
							item.put("icon", list.getJSONObject(i).getString("icon"));
							item.put("price", list.getJSONObject(i).getString("price"));
							item.put("productId", list.getJSONObject(i).getString("productId"));
							item.put("typeId", list.getJSONObject(i).getString("typeId"));
							// typeId "1" goes to the diamond list and any other value, such as
							// "2", goes to the gold list.
							if(list.getJSONObject(i).getString("typeId").equals("1")){
								diamond.add(item);
							}else{
								gold.add(item);
							}
						}	
						result.put("diamondList", diamond);
						result.put("goldList", gold);
						msg.obj = result;
						msg.what = 1;
					} else {
				           // A failure that carries netWorkCode is reported as -2 and returns at
				           // once, so the same Message is not sent a second time below.
				           if(jsonParser.has("netWorkCode")){
				        	   msg.what=-2;
				        	   msg.obj=jsonParser.getString("errorMsg");
				        	   handler.sendMessage(msg);
				        	   return;
				           }
						System.out.println("------getRecharge--Error ---------"+jsonParser.getString("errorMsg"));
						msg.what = 0;
						msg.obj = jsonParser.getString("errorMsg");
					}
				} catch (JSONException ex) {
					// msg.obj stays null here; the handler shows a string resource for -1 instead.
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 去支付
	 * */
	private void pay(final String pid,final String by) {
		// Asks the server to begin an order for product pid with the value by. On success the
		// returned data string is treated as an order id and passed to payEnd; an empty string
		// only shows a toast saying the order could not be obtained.
		showLoading();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					String data = (String) msg.obj;
					// StringUtils.isEmpty keeps payEnd from being started with an empty order id.
					if(!StringUtils.isEmpty(data)){
						payEnd(data);
					}else{
						UIHelper.ToastMessage(RechargeActivity.this.mContext, "获取订单失败");
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(RechargeActivity.this.mContext, (String) msg.obj);
				} else if(msg.what==-2){
					UIHelper.ToastMessage(RechargeActivity.this.mContext,(String)msg.obj);
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(RechargeActivity.this.mContext, R.string.error_group_exit);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					// HiFunNet.signID is sent as uid by pay, payEnd and payGold.
					pustData.put("uid", HiFunNet.signID);
					pustData.put("pid", pid);
					pustData.put("by", by);
					String data = HttpUtil.pustRequest("https://user.shop-api.example/cav/pay/begin", pustData);
					JSONObject jsonParser = new JSONObject(data);
					if (jsonParser.getBoolean("result")) {
						msg.obj = jsonParser.getString("data");
						msg.what = 1;
					} else {
				           // Same early return as in getRecharge: -2 is sent here and the shared
				           // send at the end is skipped.
				           if(jsonParser.has("netWorkCode")){
				        	   msg.what=-2;
				        	   msg.obj=jsonParser.getString("errorMsg");
				        	   handler.sendMessage(msg);
				        	   return;
				           }
						System.out.println("------pay--Error ---------"+jsonParser.getString("errorMsg"));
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
	/**
	 * 充值结束
	 * */
	private void payEnd(final String oid) {
		// Completes order oid. On success the handler only shows a toast, because the new balances
		// are already stored by the worker thread.
		showLoading();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					UIHelper.ToastMessage(RechargeActivity.this.mContext, "购买物品成功");
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(RechargeActivity.this.mContext, (String) msg.obj);
				} else if(msg.what==-2){
					UIHelper.ToastMessage(RechargeActivity.this.mContext,(String)msg.obj);
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(RechargeActivity.this.mContext, R.string.error_group_exit);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("uid", HiFunNet.signID);
					pustData.put("oid", oid);
					String data = HttpUtil.pustRequest("https://user.shop-api.example/cav/pay/end", pustData);
					JSONObject jsonParser = new JSONObject(data);
					if (jsonParser.getBoolean("result")) {
						// Both balances are written on the worker thread before the Message is
						// sent, so they are set by the time the handler runs; crystal goes into
						// User.diamond.
						User.diamond =jsonParser.getJSONObject("data").getInt("crystal");
						User.gold = jsonParser.getJSONObject("data").getInt("gold");
						msg.what = 1;
					} else {
				           if(jsonParser.has("netWorkCode")){
				        	   msg.what=-2;
				        	   msg.obj=jsonParser.getString("errorMsg");
				        	   handler.sendMessage(msg);
				        	   return;
				           }
						System.out.println("------payEnd--Error ---------"+jsonParser.getString("errorMsg"));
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
	/***
	 * 福心兑换
	 * */
	private void payGold(final String pid) {
		// Exchanges product pid for 福心 and stores the returned crystal and gold balances. Unlike
		// the other requests, its code-0 path carries statusCode instead of errorMsg.
		showLoading();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideLoading();
				if (msg.what == 1) {
					UIHelper.ToastMessage(RechargeActivity.this.mContext, "兑换成功");
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(RechargeActivity.this.mContext, "兑换失败");
					AppContext appContext = (AppContext)RechargeActivity.this.mContext.getApplicationContext();
					// msg.obj here is the statusCode string, converted with StringUtils.toInt
					// before it is passed to showError.
					appContext.showError(StringUtils.toInt(msg.obj));
				} else if(msg.what==-2){
					UIHelper.ToastMessage(RechargeActivity.this.mContext,(String)msg.obj);
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(RechargeActivity.this.mContext, R.string.error_group_exit);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Map<String, Object> pustData = new HashMap<String, Object>();
					pustData.put("uid", HiFunNet.signID);
					pustData.put("pid", pid);
					String data = HttpUtil.pustRequest("https://user.shop-api.example/cav/pay/exchange", pustData);
					JSONObject jsonParser = new JSONObject(data);
					if (jsonParser.getBoolean("result")) {
						// Same balance update as payEnd, read from the data object of the exchange
						// response.
						User.diamond =jsonParser.getJSONObject("data").getInt("crystal");
						User.gold = jsonParser.getJSONObject("data").getInt("gold");
						msg.what = 1;
					} else {
				           if(jsonParser.has("netWorkCode")){
				        	   msg.what=-2;
				        	   msg.obj=jsonParser.getString("errorMsg");
				        	   handler.sendMessage(msg);
				        	   return;
				           }
						System.out.println("------payEnd--Error ---------"+jsonParser.getString("statusCode"));
						msg.what = 0;
						// This is the value the handler turns into an int for
						// appContext.showError.
						msg.obj = jsonParser.getString("statusCode");
					}
				} catch (JSONException ex) {
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}	
}
