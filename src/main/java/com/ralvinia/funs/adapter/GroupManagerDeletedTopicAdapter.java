/*
 * Binds a list of maps into adapter_group_manager_deleted_topic rows showing a round avatar,
 * nickname, creation time, title, and a level with its name, with child views cached in each row's
 * tag. The recover view of every row reports taps to one shared listener and carries the row
 * position as its tag, which tells the rows apart. addNewData appends to the held list in place,
 * and refreshData replaces it.
 */
package com.ralvinia.funs.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.common.image.ImageUtils;
import com.ralvinia.funs.listenner.MyListViewClickListener;

import java.util.ArrayList;
import java.util.Map;

public class GroupManagerDeletedTopicAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The caller's list, not a copy; addNewData grows it for the caller as well.
     */
    private ArrayList<Map<String, Object>> listItems;
    private MyListViewClickListener mListener;

    static class ListItemView { // 自定义控件集合
        public TextView body;

        public TextView data, level, levelName;

        public LinearLayout linearLayout2;

        public TextView recover;

        public TextView time;

        public ImageView icon;

    }

    /**
     * 实例化Adapter
     *
     * @param context
     * @param data
     */
    public GroupManagerDeletedTopicAdapter(Context context,
                                           ArrayList<Map<String, Object>> data,
                                           MyListViewClickListener listener) {
        this.context = context;
        listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        this.listItems = data;
        this.mListener = listener;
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
        // The position doubles as id, so ids shift when a list in another order is swapped in.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ListItemView listItemView;
        if (convertView == null) {
            convertView = listContainer.inflate(R.layout.adapter_group_manager_deleted_topic, null);

            listItemView = new ListItemView();
            listItemView.recover = (TextView) convertView.findViewById(R.id.recover);
            listItemView.body = (TextView) convertView.findViewById(R.id.body);
            listItemView.level = (TextView) convertView.findViewById(R.id.level);
            listItemView.levelName = (TextView) convertView.findViewById(R.id.levelName);
            listItemView.linearLayout2 = (LinearLayout) convertView.findViewById(R.id.linearLayout2);
            listItemView.time = (TextView) convertView.findViewById(R.id.time);
            listItemView.data = (TextView) convertView.findViewById(R.id.data);
            listItemView.icon = (ImageView) convertView.findViewById(R.id.icon);

            // 设置控件集到convertView
            convertView.setTag(listItemView);

        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        Map<String, Object> map = listItems.get(position);

        // context must be an Activity, or the cast throws. "icon", "nickName", "created_on",
        // "title", "level" and "levelName" must each be non-null, because toString is called on
        // them.
        ImageUtils.downloadImageToCircle((Activity) context, map.get("icon").toString(), 1, listItemView.icon);
        listItemView.recover.setOnClickListener(mListener);
        // Re-tagged on every bind, because a recycled row would otherwise keep the position of the
        // row it showed before.
        listItemView.recover.setTag(position);
        listItemView.data.setText(map.get("nickName").toString());
        listItemView.time.setText(map.get("created_on").toString());
        listItemView.body.setText(map.get("title").toString());
        // A level of 5 shows as "Lv.5".
        listItemView.level.setText("Lv." + map.get("level").toString());
        listItemView.levelName.setText(map.get("levelName").toString());


        return convertView;
    }

}
