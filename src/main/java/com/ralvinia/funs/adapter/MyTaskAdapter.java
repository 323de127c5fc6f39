/*
 * Shows MyTask objects as rows with a name, reward, current and total counts, and an action button
 * whose text and look follow the task's progress. A task counts as done when getCurrentNum equals
 * getTotalNum. Done tasks show 已领取 in gray when getFinishedFlag is "1" and 领取 otherwise. The first
 * row differs only when the task is not done: it shows 去完善 on the default background, while later
 * rows show 未完成 on rect_gray_11_mytask. Holders are cached in view tags for recycled rows.
 */
package com.ralvinia.funs.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.model.MyTask;

import java.util.List;

public class MyTaskAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private Activity context;
	/**
	 * Held by reference; this adapter has no methods to add or replace items.
	 */
	private List<MyTask> data;

	public MyTaskAdapter(Activity context, List<MyTask> data) {
		super();
		this.context = context;
		this.data = data;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public Object getItem(int position) {

		return data.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.mytask_list_item, null);

			viewHolder.taskName = (TextView) convertView.findViewById(R.id.task_tv_name);
			viewHolder.tvNumber = (TextView) convertView.findViewById(R.id.task_tv_number);
			viewHolder.tvCurrentNum = (TextView) convertView.findViewById(R.id.task_tv_center1);
			viewHolder.tvTotalNum = (TextView) convertView.findViewById(R.id.task_tv_center3);
			viewHolder.btn = (TextView) convertView.findViewById(R.id.task_btn);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A recycled row gets the layout's white text on rect_gray_11 back; 已领取 and 未完成 then
		// set their own.
		viewHolder.btn.setTextColor(Color.WHITE);
		viewHolder.btn.setBackgroundResource(R.drawable.rect_gray_11);
		if (position == 0) {
			
			// E.g. current 3, total 3 and flag "1" gives 已领取; the same counts with flag "0" give
			// 领取; current 2, total 3 gives 去完善 on this first row.
			if (data.get(position).getCurrentNum().equals(data.get(position).getTotalNum())) {
				if (data.get(position).getFinishedFlag().equals("1")) {
					viewHolder.btn.setText("已领取");
					viewHolder.btn.setTextColor(Color.argb(255, 141, 141, 141));
					viewHolder.btn.setBackgroundResource(R.color.mytask_bg);
				}else {
					viewHolder.btn.setText("领取");
				}
			}else {
				viewHolder.btn.setText("去完善");
			}
			
			
		} else {
			// Same checks as the first row; only the not-done branch differs, setting its own text
			// and background.
			if (data.get(position).getCurrentNum().equals(data.get(position).getTotalNum())) {
				if (data.get(position).getFinishedFlag().equals("1")) {
					viewHolder.btn.setText("已领取");
					viewHolder.btn.setTextColor(Color.argb(255, 141, 141, 141));
					viewHolder.btn.setBackgroundResource(R.color.mytask_bg);
				} else {
					viewHolder.btn.setText("领取");
				}
			} else {
				viewHolder.btn.setText("未完成");
				viewHolder.btn.setBackgroundResource(R.drawable.rect_gray_11_mytask);
			}
		}

		// Text fields are rebound on every call, so a recycled row never keeps values from its
		// previous task.
		viewHolder.taskName.setText(data.get(position).getTypeName());
		viewHolder.tvNumber.setText(data.get(position).getRewardNum());
		viewHolder.tvCurrentNum.setText(data.get(position).getCurrentNum());
		viewHolder.tvTotalNum.setText(data.get(position).getTotalNum());

		return convertView;
	}

	public class ViewHolder {

		public TextView taskName;

		public TextView tvNumber;

		public TextView tvCurrentNum;

		public TextView tvTotalNum;
		
		public TextView btn;

	}

}
