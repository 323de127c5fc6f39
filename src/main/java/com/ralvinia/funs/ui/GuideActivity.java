package com.ralvinia.funs.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvinia.funs.R;

/**
 * 首次引导: shown while "isFirstIn" in "first_pref" is true; entering records that the guide was
 * seen and goes on to HomeActivity as AppStartActivity would.
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	private static final String SHAREDPREFERENCES_NAME = "first_pref";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.enter).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// commit writes the flag before HomeActivity starts. Once it is false, the guide is not
		// shown again.
		getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE).edit()
				.putBoolean("isFirstIn", false).commit();
		Intent intent = new Intent();
		intent.putExtra("from", "HomeActivity");
		// The target is named by string, so renaming HomeActivity or its package breaks this only
		// at run time.
		intent.setClassName("com.ralvinia.funs", "com.ralvinia.funs.ui.HomeActivity");
		startActivity(intent);
		// Finishing keeps Back from returning to the guide.
		finish();
	}
}
