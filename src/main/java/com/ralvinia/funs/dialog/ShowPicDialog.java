/*
 * Full-screen picture viewer activity. It splits the "picurl" extra on commas into a list of image
 * URLs, shows them one per page, and opens on the page whose URL equals the "pic" extra.
 */
package com.ralvinia.funs.dialog;

import android.os.Bundle;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.ImageViewPagerAdapter;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.view.MyViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShowPicDialog extends IdeaCodeActivity{

	private List<String> data = new ArrayList<String>();
	private ImageViewPagerAdapter adapter;
	private MyViewPager viewPager;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_dialog_show_pic);
		
		setCustomActionBar(false, false,false,false);
		setTitle("原图");
		
		String urls = getIntent().getStringExtra("picurl");
		String pic = getIntent().getStringExtra("pic");
		
		// For "a,b,c" the list gets three pages; a missing picurl extra makes urls null, and this
		// line throws.
		String [] urlArray = urls.split(",");
		Collections.addAll(data, urlArray);
		
		viewPager = (MyViewPager) findViewById(R.id.my_vp);		
		adapter = new ImageViewPagerAdapter(getSupportFragmentManager(), data);
		
		viewPager.setAdapter(adapter);
		
		// indexOf returns -1 when pic is absent or not among the split URLs.
		int index = data.indexOf(pic);
		
		viewPager.setCurrentItem(index);
		
	}
	
	/**
	 * Required overrides left empty; all setup happens in onCreate.
	 */
	@Override
	public void init() {
		
	}
	
	@Override
	public void refresh(Object... param) {
		
	}

}
