/*
 * Shows a list of vote options, each as a checkable row with selected and unselected icons.
 * getView reuses or creates a TopicVoteItem, fills its text from item_desc, tags it with its
 * position and restores its check state from the map's select value. setChecked writes each new
 * state back into that same map, so the maps in listItems hold the selection across view
 * recycling.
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

import java.util.ArrayList;
import java.util.Map;

public class TextVoteItemAdapter extends BaseAdapter
{
    private final LayoutInflater listContainer;
    private ArrayList<Map<String, Object>> listItems;
    private final Context context;

    public TextVoteItemAdapter(Context context, ArrayList<Map<String, Object>> data)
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
        TopicVoteItem item;
        if (convertView == null)
        {
            item = new TopicVoteItem(context);
            // Rows are built in code rather than inflated with a parent, so they are given
            // explicit layout params here.
            item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        else
        {
            item = (TopicVoteItem) convertView;
        }

        Map map = listItems.get(position);

        item.text.setText(map.get("item_desc").toString());
        // The tag must be set before setChecked, which looks up the map by this tag. On a recycled
        // view, the old tag would send the state to the map of the row shown before.
        item.setTag(position);
        // A missing select value counts as unchecked, and a present one must be a Boolean.
        item.setChecked(map.get("select") == null ? false : (boolean) map.get("select"));

        return item;
    }

    /**
     * Being a non-static inner class, it can write into the adapter's listItems.
     */
    public class TopicVoteItem extends RelativeLayout implements Checkable
    {
        private TextView text;
        private ImageView unSelect;
        private ImageView select;
        private boolean mChecked;
        private Context mContext;

        public TopicVoteItem(Context context)
        {
            this(context, null);
        }

        public TopicVoteItem(Context context, AttributeSet attrs)
        {
            this(context, attrs, 0);
        }

        public TopicVoteItem(Context context, AttributeSet attrs, int defStyle)
        {
            super(context, attrs, defStyle);
            mContext = context;
            // Inflating with this as the root attaches the layout's views as children, so the
            // findViewById calls below find them.
            LayoutInflater.from(mContext).inflate(R.layout.adapter_topic_vote_item_select, this);
            text = (TextView) findViewById(R.id.text);
            unSelect = (ImageView) findViewById(R.id.unSelect);
            select = (ImageView) findViewById(R.id.select);
        }

        @Override
        public void setChecked(boolean checked)
        {
            mChecked = checked;
            // This relies on the position tag set in getView. If the list also calls setChecked,
            // that state is written to the same map.
            // Persisting the state in the map lets a recycled view show the correct check state
            // when it is rebound.
            listItems.get((int) getTag()).put("select", mChecked);
            if (checked)
            {
                select.setVisibility(View.VISIBLE);
                unSelect.setVisibility(View.GONE);
            }
            else
            {
                select.setVisibility(View.GONE);
                unSelect.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean isChecked()
        {
            return mChecked;
        }

        @Override
        public void toggle()
        {
            // Goes through setChecked, so the icons and the map's select value change together
            // with the flag.
            setChecked(!mChecked);
        }

    }
}
