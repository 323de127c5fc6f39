/*
 * Binds label maps to TeamItemCheckable rows, which are their own views, so a recycled convertView
 * is cast back and refilled. Checked state lives in each map's "select" entry. getView reads it
 * into the row, and setChecked writes it back through the row's position tag, both when called
 * here and when a ListView in choice mode calls it.
 */
package com.ralvinia.funs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvinia.funs.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 管理组页左侧的标签（"data"）：单选列表的行，选中状态写回 "select"
 */
public class GameManagerTeamItemAdapter extends BaseAdapter {

	private final Context context;
	private ArrayList<Map<String, Object>> listItems;

	public GameManagerTeamItemAdapter(Context context, ArrayList<Map<String, Object>> listItems) {
		this.context = context;
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TeamItemCheckable item = convertView == null ? new TeamItemCheckable(context) : (TeamItemCheckable) convertView;
		Map<String, Object> map = listItems.get(position);
		item.text.setText(map.get("data").toString());
		// The tag must be set before setChecked, which reads it to find the map. A new row has no
		// tag yet, and unboxing null would throw.
		item.setTag(position);
		// Only a Boolean TRUE counts as selected; a missing or non-Boolean value reads as
		// unchecked.
		item.setChecked(Boolean.TRUE.equals(map.get("select")));
		return item;
	}

	/**
	 * 可选中的行：选中时显示标记，并把状态写回数据
	 */
	public class TeamItemCheckable extends LinearLayout implements Checkable {
		private boolean mChecked;
		private final TextView text;
		private final View select;

		public TeamItemCheckable(Context context) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.adapter_game_manager_team_item, this);
			text = (TextView) findViewById(R.id.text);
			select = findViewById(R.id.select);
		}

		@Override
		public void setChecked(boolean checked) {
			mChecked = checked;
			listItems.get((Integer) getTag()).put("select", checked);
			select.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
		}

		@Override
		public boolean isChecked() {
			return mChecked;
		}

		@Override
		public void toggle() {
			setChecked(!mChecked);
		}
	}
}
