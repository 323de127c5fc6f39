/*
 * Builds ranking rows, each showing a source badge and up to three leading entries with a circular
 * icon and a name. Each item map gives a "type" that picks the badge and a "data" list of entry
 * maps read for "icon" and "name". getView inflates a row once, keeps its child views in a
 * ListItemView stored as the tag, and rebinds those views when the row is reused. addNewData
 * appends to whatever list the adapter holds and refreshData swaps in a new one; both ask the list
 * to redraw.
 */
package com.ralvinia.funs.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.common.image.ImageUtils;

import java.util.ArrayList;
import java.util.Map;

public class RankingAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater listContainer;
    private final Fragment fragment;
    /**
     * Not final because refreshData replaces it. addNewData grows the list object it currently
     * points to, which may be the same list the caller passed in.
     */
    private ArrayList<Map<String, Object>> listItems;

    public RankingAdapter(Context context, ArrayList<Map<String, Object>> listItems, Fragment fragment) {
        this.context = context;
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
        this.fragment = fragment;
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
        // The position doubles as the id, so ids do not stay attached to an item once the list is
        // appended to or replaced.
        return position;
    } // 获得唯一标识

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView;
        // A recycled row can be cast back from its tag only because every row is first built in
        // this branch, which sets that tag.
        if (convertView == null) {
            // 获取list_item布局文件的视图
            convertView = listContainer.inflate(R.layout.adapter_ranking, null);
            listItemView = new ListItemView();
            // 获取控件对象
            listItemView.rank3 = (RelativeLayout) convertView.findViewById(R.id.rank3);
            listItemView.name3 = (TextView) convertView.findViewById(R.id.name3);
            listItemView.icon3 = (ImageView) convertView.findViewById(R.id.icon3);

            listItemView.rank2 = (RelativeLayout) convertView.findViewById(R.id.rank2);
            listItemView.name2 = (TextView) convertView.findViewById(R.id.name2);
            listItemView.icon2 = (ImageView) convertView.findViewById(R.id.icon2);

            listItemView.rank1 = (RelativeLayout) convertView.findViewById(R.id.rank1);
            listItemView.name1 = (TextView) convertView.findViewById(R.id.name1);
            listItemView.icon1 = (ImageView) convertView.findViewById(R.id.icon1);

            listItemView.rankType = (ImageView) convertView.findViewById(R.id.rankType);
            listItemView.bg = (LinearLayout) convertView.findViewById(R.id.bg);
            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        // "type" and "data" must be present: toString on a missing "type" throws, and a missing
        // "data" fails at size().
        Map map = listItems.get(position);
        // Only "weibo" and "baidu" set a badge image; any other type sets none.
        if(map.get("type").toString().equals("weibo"))
        {
            listItemView.rankType.setImageResource(R.drawable.rank_weibo);
        }
        else if(map.get("type").toString().equals("baidu"))
        {
            listItemView.rankType.setImageResource(R.drawable.rank_baidu);
        }
        ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>) map.get("data");
        // Even positions take one background and odd positions the other, so row 4 gets
        // ranking_bg_1 and row 5 gets ranking_bg_2, giving alternating stripes.
        listItemView.bg.setBackgroundResource(position%2==0?R.drawable.ranking_bg_1:R.drawable.ranking_bg_2);
        // Only the first three entries are drawn and any beyond index 2 are ignored. With fewer
        // than three, the unused slots are hidden, so a recycled row shows no stale names and icons.
        listItemView.rank1.setVisibility(data.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        listItemView.rank2.setVisibility(data.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        listItemView.rank3.setVisibility(data.size() > 2 ? View.VISIBLE : View.INVISIBLE);
        // The loop index picks the slot through the switch, so an index of 3 or more matches no
        // case and draws nothing.
        for(int i=0;i<data.size();i++)
        {
            switch (i)
            {
                case 0:
                    // The cast requires the context given to the constructor to be an Activity,
                    // otherwise it throws ClassCastException.
                    ImageUtils.downloadImageToCircle((Activity) context, data.get(i).get("icon").toString(), 1, listItemView.icon1);
                    listItemView.name1.setText(data.get(i).get("name").toString());
                    break;
                case 1:
                    ImageUtils.downloadImageToCircle((Activity) context, data.get(i).get("icon").toString(), 1, listItemView.icon2);
                    listItemView.name2.setText(data.get(i).get("name").toString());
                    break;
                case 2:
                    ImageUtils.downloadImageToCircle((Activity) context, data.get(i).get("icon").toString(), 1, listItemView.icon3);
                    listItemView.name3.setText(data.get(i).get("name").toString());
                    break;
            }
        }
        return convertView;
    }

    /**
     * Holds the findViewById results for one inflated row, so rebinding a recycled row skips the
     * lookups.
     */
    static class ListItemView { // 自定义控件集合
        public RelativeLayout rank1, rank2, rank3;
        public ImageView icon1, icon2, icon3,rankType;
        public TextView name1, name2, name3;
        public LinearLayout bg;
    }
}
