/*
 * Binds the entries of a SwipeListView, each shown either as a picture or as text depending on the
 * map's "showText" value. Picture rows show a remote thumbnail, a local file or a fixed drawable,
 * in that order of preference. Taps on the picture or text go to one shared listener, and each
 * tapped view carries its row position as an Integer tag. The close icon on each row closes any
 * opened swipe items and then has the list dismiss that row's position.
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
import com.ralvinia.funs.common.image.ImageUtils;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.listenner.MyListViewClickListener;
import com.ralvinia.funs.view.swipelistview.SwipeListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class CreateTopic2Adapter extends BaseAdapter {

    private final Context context;
    private ArrayList<Map<String, Object>> listItems;
    private SwipeListView mSwipeListView;
    /**
     * One listener object serves every row. getView tags each tapped view with its position, and
     * that tag is what tells the rows apart.
     */
    private MyListViewClickListener mListener;

    static class ListItemView { // 自定义控件集合

        public ImageView iv_pic;
        public TextView tv_data;
        public ImageView iv_close;
    }

    /**
     * 实例化Adapter
     *
     * @param context
     * @param data
     */
    public CreateTopic2Adapter(Context context,
                                      ArrayList<Map<String, Object>> data,
                                      SwipeListView swipeListView,
                                      MyListViewClickListener listener) {
        this.context = context;
        listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        this.listItems = data;
        this.mSwipeListView = swipeListView;
        this.mListener = listener;
    }

    private final LayoutInflater listContainer; //视图容器

    /**
     * 添加newData
     *
     * @param newData
     */
    public void addNewData(ArrayList<Map<String, Object>> newData) {
        // Appends to the caller's own list in place; duplicates are kept, and a null argument
        // makes addAll throw.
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
            convertView = listContainer.inflate(R.layout.adapter_create_topic_2, null);

            listItemView = new ListItemView();
            listItemView.iv_pic = (ImageView) convertView.findViewById(R.id.pic);
            listItemView.tv_data = (TextView) convertView.findViewById(R.id.data);
            listItemView.iv_close = (ImageView) convertView.findViewById(R.id.close);

            // 设置控件集到convertView
            convertView.setTag(listItemView);

        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        Map<String, Object> map = listItems.get(position);

        // Only the string "0" makes a picture row; any other value shows text. A missing
        // "showText" key makes toString throw.
        if (map.get("showText").toString().equals("0")) {
            listItemView.tv_data.setVisibility(View.GONE);
            listItemView.iv_pic.setVisibility(View.VISIBLE);

            if(map.get("path")!= null && !StringUtils.isEmpty(map.get("path").toString())) {
                ImageLoader.getInstance().displayImage(ImageUtils.getImageThumbnailUrl(map.get("path").toString(), 3), listItemView.iv_pic, ImageUtils.getDisplayImageOptions2());
            }
            else if (!StringUtils.isEmpty(map.get("icon").toString())) {
                ImageLoader.getInstance().displayImage("file://" + map.get("icon").toString(), listItemView.iv_pic, ImageUtils.getDisplayImageOptions2());
            }else {
                ImageLoader.getInstance().displayImage("drawable://2130837613", listItemView.iv_pic, ImageUtils.getDisplayImageOptions2());
            }
            listItemView.iv_pic.setOnClickListener(mListener);
            // Set on every bind, because a recycled view would otherwise keep the position of the
            // row it showed before.
            listItemView.iv_pic.setTag(position);

        } else {
            listItemView.tv_data.setVisibility(View.VISIBLE);
            listItemView.iv_pic.setVisibility(View.GONE);

            // Text rows need a non-null "data" value, since toString is called on it.
            listItemView.tv_data.setText(map.get("data").toString());
            listItemView.tv_data.setOnClickListener(mListener);
            listItemView.tv_data.setTag(position);
        }

        listItemView.iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any opened swipe items are closed before this row's position, captured at bind
                // time, is dismissed.
                mSwipeListView.closeOpenedItems();
                mSwipeListView.dismiss(position);
            }
        });

        return convertView;
    }

}
