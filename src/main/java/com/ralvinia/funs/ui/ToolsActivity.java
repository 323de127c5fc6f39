/*
 * Shows a grid of two tool entries built from parallel name and icon arrays. Tapping either entry
 * first calls AppContext.login, and only if that returns true opens the matching screen: the group
 * manager list for the first entry, the floor screen for the second. The back key closes the
 * activity.
 */
package com.ralvinia.funs.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.ToolsAdapter;
import com.ralvinia.funs.app.AppContext;
import com.ralvinia.funs.logic.IdeaCodeActivity;
import com.ralvinia.funs.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ToolsActivity extends IdeaCodeActivity {
	private MyGridView toolsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools);
		setCustomActionBar(false, false, false, false);
		this.setTitle("Tools");

		toolsList = (MyGridView) findViewById(R.id.toolsList);
		
		initListVeiw();
	}

	@Override
	public void init() {

	}

	@Override
	public void refresh(Object... param) {

	}

	private void initListVeiw() {
		// name and icon are parallel arrays; the loop runs over icon.length, so name must have at
		// least as many entries as icon.
		String name[] = { " 站子管理", "活动数据"};
		int icon[] = { R.drawable.tools_1,R.drawable.tools_3};
		ArrayList<Map<String, Object>> toolsData = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < icon.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", name[i]);
			map.put("icon", icon[i]);
			// Every entry starts with num set to 0.
			map.put("num", 0);
			toolsData.add(map);
		}
		toolsList.setFocusable(false);
		ToolsAdapter toolsAdapter = new ToolsAdapter(this, toolsData);
		toolsList.setAdapter(toolsAdapter);
		toolsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = null;
				// position is the entry's index in the name and icon arrays, so 0 is the first
				// tool and 1 the second.
				switch (position) {
				case 0:
					// login returns a boolean; only when it is true is the screen started,
					// otherwise nothing else happens here.
					if (((AppContext) mContext.getApplicationContext()).login((Activity) mContext)) {
						it = new Intent();
						it.setClass(mContext, MyGroupManagerListActivity.class);
						mContext.startActivity(it);
					}
					break;
				
				case 1:
					AppContext appContext = (AppContext) mContext.getApplicationContext();
					if (appContext.login((Activity) mContext)) {
						it = new Intent();
						it.setClass(mContext, MyFloorActivity.class);
						mContext.startActivity(it);
					}
					break;
				default:
					break;
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
		// Returning true consumes the back key after finishing, so the superclass handler does not
		// also run.
		case KeyEvent.KEYCODE_BACK:// 返回键关闭当前界面
			this.finish();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
