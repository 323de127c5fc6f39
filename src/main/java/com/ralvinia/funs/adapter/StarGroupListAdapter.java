/*
 * Builds rows for a list of group chats, each with a circular logo, a name, a rank, a member count
 * and a join button. Row views are inflated once and kept in a ListItemView tag. When "joinStatus"
 * is "1", the button reads "加入" and sends clicks to the MyListViewClickListener given at
 * construction, with the row position as the button's tag. Otherwise the button reads "已加入" and
 * its click listener is cleared.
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
import com.ralvinia.funs.listenner.MyListViewClickListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * <p/>
 * 群聊列表
 */
public class StarGroupListAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater listContainer;
    private ArrayList<Map<String, Object>> listItems;
    /**
     * One listener instance is attached to the join button of every row. The position stored in
     * each button's tag is what tells the rows apart.
     */
    private MyListViewClickListener mListener;

    public StarGroupListAdapter(Context context, ArrayList<Map<String, Object>> listItems, MyListViewClickListener listener) {
        this.context = context;
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
        this.mListener = listener;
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
            convertView = listContainer.inflate(R.layout.adapter_star_group_list, null);
            listItemView = new ListItemView();
            // 获取控件对象
            listItemView.go = (TextView) convertView.findViewById(R.id.go);
            listItemView.rank = (TextView) convertView.findViewById(R.id.rank);
            listItemView.count = (TextView) convertView.findViewById(R.id.count);
            listItemView.data = (TextView) convertView.findViewById(R.id.data);
            listItemView.icon = (ImageView) convertView.findViewById(R.id.icon);
            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        final Map map = listItems.get(position);
        // The context must be an Activity for this cast to succeed.
        ImageUtils.downloadImageToCircle((Activity) context, map.get("groupLogo").toString(), 1, listItemView.icon);

        // These keys must be present, since calling toString on a missing value throws
        // NullPointerException.
        listItemView.data.setText(map.get("groupName").toString());
        listItemView.rank.setText(map.get("groupRank").toString());
        listItemView.count.setText(map.get("groupMemberNum").toString());
        // The value is compared after toString, so a String "1" and an Integer 1 both count as not
        // joined; any other value shows the joined state.
        if(map.get("joinStatus").toString().equals("1"))
        {
            listItemView.go.setText("加入");
            listItemView.go.setBackgroundResource(R.drawable.rect_gray_30);
            // Storing the position lets the shared listener read which row's button was tapped.
            listItemView.go.setTag(position);
            listItemView.go.setOnClickListener(mListener);
        }
        else
        {
            listItemView.go.setText("已加入");
            listItemView.go.setBackgroundResource(R.drawable.rect_gray_31);
            // 复用的视图可能还带着“加入”的点击监听
            listItemView.go.setOnClickListener(null);
        }

        return convertView;
    }

    static class ListItemView { // 自定义控件集合
        public ImageView icon;
        public TextView data, count, rank, go;
    }
}
