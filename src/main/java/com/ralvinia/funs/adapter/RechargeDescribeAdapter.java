/*
 * Builds checkable rows describing recharge options, each with an icon, a name, an optional
 * description, an optional mark and a selected or unselected indicator. Each row is a
 * RechargeDescribeItem, a RelativeLayout that inflates its own layout and implements Checkable, so
 * no separate holder is used. The checked state is written into the item's map under "select", and
 * getView reads it back when rebinding, so a selection survives row recycling and can be read from
 * listItems.
 */
package com.ralvinia.funs.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * <p/>
 * 充值去功能描述
 */
public class RechargeDescribeAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater listContainer;
    private ArrayList<Map<String, Object>> listItems;

    public RechargeDescribeAdapter(Context context, ArrayList<Map<String, Object>> listItems) {
        this.context = context;
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;

    }

    public void addNewData(ArrayList<Map<String, Object>> listItems) {
        this.listItems.addAll(listItems);
        notifyDataSetChanged();
    }

    public void refreshData(ArrayList<Map<String, Object>> listItems) {
        this.listItems = listItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listItems.size();
    } // 获得总数

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    } // 获得某一位置的数据

    @Override
    public long getItemId(int position) {
        return position;
    } // 获得唯一标识

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RechargeDescribeItem item;
        if (convertView == null) {
            item = new RechargeDescribeItem(context);
            // The layout params are set only when a row is created; a recycled row keeps the
            // params it already has.
            item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        else item = (RechargeDescribeItem) convertView;

        Map map = listItems.get(position);
        // "icon" holds a drawable resource id, which StringUtils.toInt turns into an int.
        item.icon.setImageResource(StringUtils.toInt(map.get("icon")));
        item.text.setText(map.get("name").toString());
        // An empty description is hidden with GONE so it takes no space. A non-empty one is made
        // visible again, because the recycled row may have hidden it.
        if (StringUtils.isEmpty(map.get("des").toString()))
        {
            item.des.setVisibility(View.GONE);
        } else{
            item.des.setText(map.get("des").toString());
            item.des.setVisibility(View.VISIBLE);
        }
        // Only the exact string "1" shows the mark.
        item.mark.setVisibility(map.get("mark").toString().equals("1")?View.VISIBLE:View.GONE);
        // The tag must be set before setChecked, which uses it to find the map to update.
        item.setTag(position);
        // A missing "select" counts as unchecked; any other value must be a Boolean or the cast
        // fails.
        item.setChecked(map.get("select") == null ? false : (boolean) map.get("select"));
        return item;
    }

    /**
     * A non-static inner class, so every item writes directly into the adapter's listItems.
     */
    private class RechargeDescribeItem extends RelativeLayout implements Checkable {
        private boolean mChecked;
        private Context mContext;
        private TextView text;
        private TextView des;
        private ImageView select, unSelect, mark, icon;

        public RechargeDescribeItem(Context context) {
            this(context, null, 0);
        }

        public RechargeDescribeItem(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public RechargeDescribeItem(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            mContext = context;
            LayoutInflater.from(mContext).inflate(R.layout.adapter_recharge_describe, this);
            text = (TextView) findViewById(R.id.text);
            des = (TextView) findViewById(R.id.des);
            unSelect = (ImageView) findViewById(R.id.unSelect);
            select = (ImageView) findViewById(R.id.select);
            mark = (ImageView) findViewById(R.id.mark);
            icon = (ImageView) findViewById(R.id.icon);
        }

        @Override
        public void setChecked(boolean checked) {
            // The state is written back into the row's map, located through the position stored in
            // the tag; if no tag is set, unboxing the null tag throws.
            this.mChecked = checked;
            ((Map) listItems.get((Integer) getTag())).put("select", mChecked);
            select.setVisibility(checked ? View.VISIBLE : View.GONE);
            unSelect.setVisibility(checked ? View.GONE : View.VISIBLE);
        }

        @Override
        public boolean isChecked() {
            return mChecked;
        }

        @Override
        public void toggle() {
            // Goes through setChecked, so a toggle also updates the map and both indicator images.
            setChecked(!mChecked);
        }
    }
}
