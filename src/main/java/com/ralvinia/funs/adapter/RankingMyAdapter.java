/*
 * Builds rows for a personal ranking list. Each item map supplies "trend", "name", "record",
 * "icon" and "rank", shown as a trend image, a name, a score, a circular avatar and a rank line.
 * Child views are looked up once per inflated row and kept in a ListItemView tag for reuse.
 * addNewData and refreshData change the backing list and ask for a redraw.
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

public class RankingMyAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater listContainer;
    private ArrayList<Map<String, Object>> listItems;

    public RankingMyAdapter(Context context, ArrayList<Map<String, Object>> listItems) {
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
        ListItemView listItemView;
        if (convertView == null) {
            // 获取list_item布局文件的视图
            convertView = listContainer.inflate(R.layout.adapter_ranking_my, null);
            listItemView = new ListItemView();
            // 获取控件对象
            listItemView.state = (ImageView) convertView.findViewById(R.id.state);
            listItemView.num = (TextView) convertView.findViewById(R.id.num);
            listItemView.rank = (TextView) convertView.findViewById(R.id.rank);
            listItemView.name = (TextView) convertView.findViewById(R.id.name);
            listItemView.icon = (ImageView) convertView.findViewById(R.id.icon);
            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        Map map = listItems.get(position);
        // StringUtils.toInt converts the trend value. The results -1, 0 and 1 each select a
        // different drawable, and any other result sets no image.
        switch (StringUtils.toInt(map.get("trend"))) {
            case -1:
                listItemView.state.setImageResource(R.drawable.arrow_1);
                break;
            case 0:
                listItemView.state.setImageResource(R.drawable.qietu);
                break;
            case 1:
                listItemView.state.setImageResource(R.drawable.arrow_2);
                break;
        }
        // These keys must exist, since calling toString on a missing value throws
        // NullPointerException.
        listItemView.name.setText(map.get("name").toString());
        listItemView.num.setText(map.get("record").toString());
        // The context must be an Activity for this cast to succeed.
        ImageUtils.downloadImageToCircle((Activity) context, map.get("icon").toString(), 1, listItemView.icon);
        // The rank gets a fixed label in front, so a rank of 3 displays as "排名：3".
        listItemView.rank.setText("排名：" + map.get("rank").toString());
        return convertView;
    }

    /**
     * Keeps the five child views of one row so that recycled rows skip findViewById.
     */
    static class ListItemView { // 自定义控件集合
        public ImageView state, icon;
        public TextView name, num, rank;
    }
}
