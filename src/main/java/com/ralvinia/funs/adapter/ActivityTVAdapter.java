/*
 * Binds a list of maps into adapter_activity_tv rows showing a background image, name, time, a
 * count and a pair of state drawables, with child views cached in each row's tag. Rows read the
 * keys "bg", "name", "time", "num", "startedFlag" and "endFlag". addNewData appends to the held
 * list in place, and refreshData replaces it.
 */
package com.ralvinia.funs.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.common.image.ImageUtils;
import com.ralvinia.funs.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Map;

public class ActivityTVAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Shared with the caller, not copied, so appending here also grows the caller's list.
     */
    private ArrayList<Map<String, Object>> listItems;

    static class ListItemView { // 自定义控件集合
        public ImageView bgImageView, stateMark, stateBg;
        public TextView name;
        public TextView time;
        public TextView num;
    }

    /**
     * 实例化Adapter
     *
     * @param context
     * @param data
     */
    public ActivityTVAdapter(Context context, ArrayList<Map<String, Object>> data) {
        this.context = context;
        listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        this.listItems = data;
    }

    private final LayoutInflater listContainer; //视图容器

    /**
     * 添加newData
     *
     * @param newData
     */
    public void addNewData(ArrayList<Map<String, Object>> newData) {
        // Duplicates are kept; a null argument makes addAll throw.
        this.listItems.addAll(newData);
        notifyDataSetChanged();
    }

    public void refreshData(ArrayList<Map<String, Object>> newData) {
        this.listItems = newData;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ListItemView listItemView;
        if (convertView == null) {
            convertView = listContainer.inflate(R.layout.adapter_activity_tv, null);

            listItemView = new ListItemView();
            listItemView.name = (TextView) convertView.findViewById(R.id.name);
            listItemView.bgImageView = (ImageView) convertView.findViewById(R.id.bgImageView);
            listItemView.time = (TextView) convertView.findViewById(R.id.activity_time);
            listItemView.num = (TextView) convertView.findViewById(R.id.num);
            listItemView.stateBg = (ImageView) convertView.findViewById(R.id.state_bg);
            listItemView.stateMark= (ImageView) convertView.findViewById(R.id.state_mark);

            // 设置控件集到convertView
            convertView.setTag(listItemView);

        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        Map<String, Object> map = listItems.get(position);

        // context must be an Activity, or the cast throws. "bg", "name", "time" and "num" must all
        // be non-null, since toString is called on each.
        ImageUtils.downloadImage((Activity) context, map.get("bg").toString(), 2, listItemView.bgImageView);

        listItemView.name.setText(map.get("name").toString());
        listItemView.time.setText(map.get("time").toString());
        // A num of 30 shows as "30人".
        listItemView.num.setText(map.get("num").toString() + "人");

        // Same rule as in ActivitiesAdapter: a startedFlag that converts below zero wins over
        // endFlag and gives states 4 and 5, a positive endFlag gives 2 and 3, and anything else
        // gives 0 and 1. For example, started 0 with end 2 gives 2 and 3.
        if(StringUtils.toInt(map.get("startedFlag")) < 0) {
            listItemView.stateBg.setImageResource(R.drawable.topic_state_4);
            listItemView.stateMark.setImageResource(R.drawable.topic_state_5);
        }else if (StringUtils.toInt(map.get("endFlag")) > 0) {
            listItemView.stateBg.setImageResource(R.drawable.topic_state_2);
            listItemView.stateMark.setImageResource(R.drawable.topic_state_3);
        }else {
            listItemView.stateBg.setImageResource(R.drawable.topic_state_0);
            listItemView.stateMark.setImageResource(R.drawable.topic_state_1);
        }

        return convertView;
    }

}
