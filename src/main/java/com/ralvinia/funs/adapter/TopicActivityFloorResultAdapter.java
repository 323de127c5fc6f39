/*
 * Lists floor results as rows that show either a found entry, with a round avatar, a name and the
 * floor number, or the unFind view with the floor number. getView follows the holder pattern: the
 * row layout is inflated only when no recycled row is given, its views are cached in a
 * ListItemView stored as the tag, and each bind fills them from the row's map. The list from the
 * constructor or refreshData is held by reference, and addNewData appends to it.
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

public class TopicActivityFloorResultAdapter extends BaseAdapter
{
    private final LayoutInflater listContainer;
    private ArrayList<Map<String, Object>> listItems;
    private final Context context;

    public TopicActivityFloorResultAdapter(Context context, ArrayList<Map<String, Object>> data)
    {
        this.context = context;
        listContainer = LayoutInflater.from(context);
        listItems = data;
    }

    //添加新数据
    public void addNewData(ArrayList<Map<String, Object>> data)
    {
        listItems.addAll(data);
        notifyDataSetChanged();
    }

    //刷新现有数据
    public void refreshData(ArrayList<Map<String, Object>> data)
    {
        listItems = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return listItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ListItemView listItemView = null;
        if (convertView == null)
        {
            convertView = listContainer.inflate(R.layout.adapter_topic_activity_floor_result, null);
            listItemView = new ListItemView();

            listItemView.icon = (ImageView) convertView.findViewById(R.id.icon);
            listItemView.data = (TextView) convertView.findViewById(R.id.data);
            listItemView.floor = (TextView) convertView.findViewById(R.id.floor);
            listItemView.unFind = (TextView) convertView.findViewById(R.id.unFind);
            convertView.setTag(listItemView);
        }
        else
        {
            listItemView = (ListItemView) convertView.getTag();
        }

        Map map = listItems.get(position);

        // Only the exact string "1" counts as found, and any other value, such as "0", takes the
        // second branch. find must be present, because toString is called on it.
        if (map.get("find").toString().equals("1"))
        {
            // Both branches set the visibility of icon, data and unFind as well as the floor
            // background, so a recycled row does not keep the other state. For floor "12", either
            // branch shows "12楼".
            listItemView.icon.setVisibility(View.VISIBLE);
            listItemView.data.setVisibility(View.VISIBLE);

            // The context must be an Activity here, or the cast throws ClassCastException.
            ImageUtils.downloadImageToCircle((Activity) context, map.get("icon").toString(), 1, listItemView.icon);
            listItemView.floor.setBackgroundResource(R.drawable.rect_gray_25);
            listItemView.data.setText(map.get("name").toString());
            listItemView.floor.setText(map.get("floor").toString() + "楼");
            listItemView.unFind.setVisibility(View.GONE);
        }
        else
        {
            listItemView.icon.setVisibility(View.GONE);
            listItemView.data.setVisibility(View.GONE);
            listItemView.unFind.setVisibility(View.VISIBLE);
            listItemView.floor.setText(map.get("floor").toString() + "楼");
            listItemView.floor.setBackgroundResource(R.drawable.rect_gray_26);
        }


        return convertView;
    }

    static class ListItemView
    {
        public ImageView icon;
        public TextView data;
        public TextView floor;
        public TextView unFind;
    }
}
