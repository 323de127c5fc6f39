/*
 * Shows the page whose address comes in the "userAgreement" extra in a WebView, after passing it
 * through HttpUtil.serverUrl. With no address the activity finishes at once. An "IsLandscape=1"
 * marker anywhere in the address forces landscape. The WebView is destroyed in onDestroy.
 */
package com.ralvinia.funs.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.logic.IdeaCodeActivity;

/**
 * 用户协议界面
 */
public class UserAgreementActivity extends IdeaCodeActivity {
	// 协议页面地址
	String agreementUrl = null;
	private WebView webview;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		setCustomActionBar(false, false, false, false);
		this.setTitle("用户协议");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			agreementUrl = bundle.getString("userAgreement");
		}
		// Finishing and returning here skips all view setup, so webview stays null; onDestroy
		// checks for that.
		if (agreementUrl == null) {
			this.finish();
			return;
		}
		// A plain substring test, so the marker counts anywhere in the address, query or not.
		if (agreementUrl.indexOf("IsLandscape=1") != -1) {
			// 横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		webview = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		try {
			// Any exception from building or loading the address is only logged; the settings
			// below are still applied.
			webview.loadUrl(HttpUtil.serverUrl(agreementUrl));
		} catch (Exception e) {
			e.printStackTrace();
		}
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setUseWideViewPort(false);
		webSettings.supportMultipleWindows();// 多窗口
		webSettings.setNeedInitialFocus(true); // 当webview调用requestFocus时为webview设置节点
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
	}

	@Override
	public void init() {

	}

	@Override
	public void refresh(Object... param) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when onCreate finished early because there was no agreement address.
		if (webview != null) {
			webview.destroy();
		}
	}

}
