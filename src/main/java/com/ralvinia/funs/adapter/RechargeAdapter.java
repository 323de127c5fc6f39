/*
 * Builds recharge option rows, each showing a quantity, a price and a picture. The type given at
 * construction fixes how every row looks: with 1, rows show one drawable and the price follows a
 * currency sign; with any other value, rows show another drawable and the price is followed by a
 * unit label. Row views are cached in a ListItemView tag, and addNewData and refreshData update
 * the list and ask for a redraw.
 */
package com.ralvinia.funs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinia.funs.R;

import java.util.ArrayList;
import java.util.Map;

public class RechargeAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater listContainer;
    private ArrayList<Map<String, Object>> listItems;
    /**
     * Read in every getView call and never changed after construction, so one adapter instance
     * renders only one kind of option.
     */
    private int type;

    public RechargeAdapter(Context context, ArrayList<Map<String, Object>> listItems, int type) {
        this.context = context;
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
        this.type = type;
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
            convertView = listContainer.inflate(R.layout.adapter_recharge, null);
            listItemView = new ListItemView();
            // 获取控件对象
            listItemView.count = (TextView) convertView.findViewById(R.id.count);
            listItemView.price = (TextView) convertView.findViewById(R.id.price);
            listItemView.pic = (ImageView) convertView.findViewById(R.id.pic);
            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        Map map = listItems.get(position);
        // The count gets a multiplication sign in front, so a count of 10 reads "×10".
        listItemView.count.setText("×" + map.get("count").toString());
        if(type==1)
        {
            listItemView.pic.setImageResource(R.drawable.fudai);
            // With type 1, a price of 6 displays as "¥ 6".
            listItemView.price.setText("\u00a5 "+map.get("price").toString());
        }
        else
        {
            listItemView.pic.setImageResource(R.drawable.fuxin);
            // With any other type, such as 2, a price of 6 displays as "6福袋".
            listItemView.price.setText(map.get("price").toString()+"福袋");
        }
        return convertView;
    }

    static class ListItemView { // 自定义控件集合
        public TextView count, price;
        public ImageView pic;
    }
}
