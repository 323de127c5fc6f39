/*
 * Turns a list of Activities records into activities_list_item rows and recycles row views through
 * a ViewHolder kept in each row's tag. Each bind loads the cover with Glide, fills in title, join
 * count and creation time, and picks a pair of state drawables from the started and end flags. The
 * button and the cover both open TopicActivity with the same extras, built from the row's record
 * and the groupId given at construction.
 */
package com.ralvinia.funs.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvinia.funs.R;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.model.Activities;
import com.ralvinia.funs.ui.TopicActivity;

import java.util.List;

public class ActivitiesAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Activity context;
    /**
     * Held by reference, not copied: the caller's later changes show after the next
     * notifyDataSetChanged, and refreshData swaps the list.
     */
    private List<Activities> data;
    private String groupId;

    public ActivitiesAdapter(Activity context, List<Activities> data, String groupId) {

        this.context = context;
        this.data = data;
        this.groupId = groupId;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as id, so ids shift when refreshData brings in a list in another
        // order.
        return position;
    }

    /**
     * Shows the passed list in place of the current one.
     */
    public void refreshData(List<Activities> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public class ViewHolder {
        public ImageView bG, stateMark, stateBg;
        public TextView actName;
        public TextView actTime;
        public TextView actNum;
        public Button btn;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.activities_list_item,null);

            viewHolder.bG = (ImageView) convertView.findViewById(R.id.activity_iv_bg);
            viewHolder.stateMark = (ImageView) convertView.findViewById(R.id.activity_iv_zt);
            viewHolder.stateBg = (ImageView) convertView.findViewById(R.id.activity_state_bg);
            viewHolder.actName = (TextView) convertView.findViewById(R.id.activity_tv1);
            viewHolder.actTime = (TextView) convertView.findViewById(R.id.activity_tv_time);
            viewHolder.actNum = (TextView) convertView.findViewById(R.id.activity_tv_number);
            viewHolder.btn = (Button) convertView.findViewById(R.id.activity_btn);

            // The holder rides in the view's tag, so a recycled row reaches its child views
            // without calling findViewById again.
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Glide cancels any load still pending on a recycled ImageView before starting this one,
        // so a fast scroll does not leave another row's picture here.
        Glide.with(context)
                .load(data.get(position).getShortCut())
                .into(viewHolder.bG);

        viewHolder.actName.setText(data.get(position).getTitle());
        // A join count of 12 reads "12人".
        viewHolder.actNum.setText(data.get(position).getJoinCount() + "人");
        viewHolder.actTime.setText(data.get(position).getCreatedOn());

        // A new listener replaces the old one on every bind; otherwise a recycled button would
        // still carry the previous row's position.
        viewHolder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, TopicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("group_id", groupId);
                // data is the adapter field, read at tap time. After refreshData, the position
                // indexes the list current at the tap, not the one shown at bind.
                bundle.putString("time", data.get(position).getCreatedOn());
                bundle.putString("title", data.get(position).getTitle());
                bundle.putString("topic_id",data.get(position).getEventId());
                bundle.putInt("type", 2);
                bundle.putInt("topicType", 3);
                it.putExtras(bundle);
                context.startActivity(it);
            }
        });

        viewHolder.bG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, TopicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("group_id", groupId);
                bundle.putString("time", data.get(position).getCreatedOn());
                bundle.putString("title", data.get(position).getTitle());
                bundle.putString("topic_id",data.get(position).getEventId());
                bundle.putInt("type", 2);
                bundle.putInt("topicType", 3);
                it.putExtras(bundle);
                context.startActivity(it);
            }
        });

        // startedFlag is checked first. A value that converts below zero gives states 4 and 5
        // whatever endFlag says, a positive endFlag gives 2 and 3, and anything else gives 0 and
        // 1. For example, started -1 with end 1 gives 4 and 5, and started 0 with end 1 gives 2
        // and 3.
        if(StringUtils.toInt(data.get(position).getStartedFlag()) < 0) {
            viewHolder.stateBg.setImageResource(R.drawable.topic_state_4);
            viewHolder.stateMark.setImageResource(R.drawable.topic_state_5);
        }else if (StringUtils.toInt(data.get(position).getEndFlag()) > 0) {
            viewHolder.stateBg.setImageResource(R.drawable.topic_state_2);
            viewHolder.stateMark.setImageResource(R.drawable.topic_state_3);
        }else {
            viewHolder.stateBg.setImageResource(R.drawable.topic_state_0);
            viewHolder.stateMark.setImageResource(R.drawable.topic_state_1);
        }

        return convertView;
    }
}
