/*
 * Shows recharge orders in adapter_recharge_record rows, caching the four TextViews in a
 * ListItemView tag so recycled rows skip the lookups. addNewData appends a page into the held
 * list, which is the caller's list from the constructor. Every row map needs "targetValue",
 * "money", "beginTime" and "endTime", because toString on a missing value throws.
 */
package com.ralvinia.funs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvinia.funs.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 充值记录: one order a row, with its diamonds, price, order time and completion time.
 */
public class RechargeRecordAdapter extends BaseAdapter {
    private final LayoutInflater listContainer;
    private ArrayList<Map<String, Object>> listItems;

    public RechargeRecordAdapter(Context context, ArrayList<Map<String, Object>> listItems) {
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
    }

    public void addNewData(ArrayList<Map<String, Object>> listItems) {
        this.listItems.addAll(listItems);
        notifyDataSetChanged();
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
        ListItemView listItemView;
        if (convertView == null) {
            convertView = listContainer.inflate(R.layout.adapter_recharge_record, null);
            listItemView = new ListItemView();
            listItemView.targetValue = (TextView) convertView.findViewById(R.id.targetValue);
            listItemView.money = (TextView) convertView.findViewById(R.id.money);
            listItemView.beginTime = (TextView) convertView.findViewById(R.id.beginTime);
            listItemView.endTime = (TextView) convertView.findViewById(R.id.endTime);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        // This is a raw Map, so its values are plain Objects read through toString.
        Map map = listItems.get(position);
        // A targetValue of 60 reads "×60福袋".
        listItemView.targetValue.setText("×" + map.get("targetValue").toString() + "福袋");
        listItemView.money.setText("\u00a5 " + map.get("money").toString());
        listItemView.beginTime.setText(map.get("beginTime").toString());
        String end = map.get("endTime").toString();
        // An empty endTime means the order has not completed and is shown as 未完成; any other value
        // is shown unchanged.
        listItemView.endTime.setText(end.length() == 0 ? "未完成" : end);
        return convertView;
    }

    static class ListItemView {
        public TextView targetValue, money, beginTime, endTime;
    }
}
