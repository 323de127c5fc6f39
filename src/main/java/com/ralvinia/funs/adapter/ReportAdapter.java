/*
 * Builds checkable rows of report reasons, each showing the item's "data" text and a check image.
 * Each row is a ReportCheckable, a RelativeLayout that inflates its own layout and implements
 * Checkable. Its checked state is written into the item map under "select", and getView reads it
 * back when rebinding, so selections survive recycling and can be collected from listItems.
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

/**
 * <p/>
 * 举报理由自适应
 */
public class ReportAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Shared with ReportCheckable, which writes "select" into these maps.
     */
    private ArrayList<Map<String, Object>> listItems;

    public ReportAdapter(Context context, ArrayList<Map<String, Object>> listItems) {
        this.context = context;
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
        ReportCheckable item;
        if (convertView == null) {
            item = new ReportCheckable(context);
            // The layout params are set only when a row is created; a recycled row keeps the
            // params it already has.
            item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        else item = (ReportCheckable) convertView;

        Map map = listItems.get(position);
        item.text.setText(map.get("data").toString());
        // The position tag must be set before setChecked, which uses it to find the map to update.
        item.setTag(position);
        // A missing "select" counts as unchecked; any other value must be a Boolean or the cast
        // fails.
        item.setChecked(map.get("select") == null ? false : (boolean) map.get("select"));
        return item;
    }

    /**
     * Public but non-static, so each instance needs an enclosing ReportAdapter and writes into
     * that adapter's listItems.
     */
    public class ReportCheckable extends RelativeLayout implements Checkable {
        private boolean mChecked;
        private Context mContext;
        private TextView text;
        private ImageView select;

        public ReportCheckable(Context context) {
            this(context, null, 0);
        }

        public ReportCheckable(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ReportCheckable(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            mContext = context;
            LayoutInflater.from(mContext).inflate(R.layout.checkable_report, this);
            text = (TextView) findViewById(R.id.text);
            select = (ImageView) findViewById(R.id.select);
        }

        @Override
        public void setChecked(boolean checked) {
            this.mChecked = checked;
            // The tag holds the row position; if no tag is set, unboxing the null tag throws, so
            // setTag has to come first.
            listItems.get((Integer) getTag()).put("select", mChecked);
            // INVISIBLE keeps the check image's space, so the text does not shift when the row is
            // toggled.
            select.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);

        }

        @Override
        public boolean isChecked() {
            return mChecked;
        }

        @Override
        public void toggle() {
            // Goes through setChecked, so the map and the check image stay in step.
            setChecked(!mChecked);
        }
    }
}
