/*
 * Binds a list of maps into adapter_activity rows, each showing a background image from the "bg"
 * key and a label from "name", with child views cached in the row's tag. addNewData grows the held
 * list in place, and refreshData swaps it for another.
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

import java.util.ArrayList;
import java.util.Map;

public class ActivityAdapter extends BaseAdapter {

    private final Context context;
    /**
     * This is the caller's list itself, not a copy: addNewData appends to it, so the caller sees
     * the new entries too.
     */
    private ArrayList<Map<String, Object>> listItems;

    static class ListItemView { // 自定义控件集合
        public TextView floor;
        public ImageView bgImageView;
        public TextView name;
    }

    /**
     * 实例化Adapter
     *
     * @param context
     * @param data
     */
    public ActivityAdapter(Context context,
                           ArrayList<Map<String, Object>> data) {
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
            convertView = listContainer.inflate(R.layout.adapter_activity, null);

            listItemView = new ListItemView();
            listItemView.floor = (TextView) convertView.findViewById(R.id.floor);
            listItemView.name = (TextView) convertView.findViewById(R.id.data);
            listItemView.bgImageView = (ImageView) convertView.findViewById(R.id.bgImageView);

            // 设置控件集到convertView
            convertView.setTag(listItemView);

        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        Map<String, Object> map = listItems.get(position);

        // context must be an Activity, or this cast throws. Every map needs non-null "bg" and
        // "name" values, because toString is called on them directly.
        ImageUtils.downloadImage((Activity) context, map.get("bg").toString(), 1, listItemView.bgImageView);

        listItemView.name.setText(map.get("name").toString());


        return convertView;
    }

}
