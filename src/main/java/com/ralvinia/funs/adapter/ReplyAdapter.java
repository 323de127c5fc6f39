/*
 * Builds reply rows whose text may read "speaker 回复 target:message", and turns both names into
 * colored clickable spans. The type given at construction picks the layout and the click target.
 * With 1, a click calls TopicActivity.reply with the item's "reply_id"; with any other value, it
 * calls FloorActivity.reply, so the context must be the matching activity. getView writes the
 * parsed names into the item map as "name" and "toName" for the click handlers to read. It then
 * runs the text through FaceConversionUtil's getExpressionString before display.
 */
package com.ralvinia.funs.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.ui.FloorActivity;
import com.ralvinia.funs.ui.TopicActivity;
import com.ralvinia.funs.view.Face.FaceConversionUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplyAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater listContainer;
    /**
     * Fixed at construction; it chooses both the inflated layout and which activity's reply method
     * a click calls.
     */
    private final int type;
    private ArrayList<Map<String, Object>> listItems;

    public ReplyAdapter(Context context, ArrayList<Map<String, Object>> listItems, int type) {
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
        // The layout is chosen only when a row is inflated, and type never changes, so recycled
        // rows always have the matching layout.
        if (convertView == null) {
            // 获取list_item布局文件的视图
            if (type == 1)
                convertView = listContainer.inflate(R.layout.adapter_reply, null);
            else convertView = listContainer.inflate(R.layout.adapter_reply2, null);
            listItemView = new ListItemView();
            // 获取控件对象
            listItemView.tv_text = (TextView) convertView.findViewById(R.id.data);
            listItemView.tv_del = (TextView) convertView.findViewById(R.id.del);
            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        final Map map = listItems.get(position);
        String separator = " 回复 ";
        String text = map.get("text").toString();
        SpannableString spStr = new SpannableString(text);//定义spanableString
        // The target name is the run of non-colon characters after the separator, so it ends at
        // the first colon. Text with no separator gets no spans and is shown as plain text.
        Pattern replyPattern = Pattern.compile(" 回复 [^:]+", Pattern.CASE_INSENSITIVE);
        Matcher matcher = replyPattern.matcher(spStr);

        // Only the first match is linked; a later separator in the same text stays plain.
        if (matcher.find()) {
            String key = matcher.group();
            // For "A 回复 B:hi", nameEnd is 1, so span 0..1 covers "A". Key " 回复 B" has length 5, so
            // the second span is 5..6, covering "B".
            final int nameEnd = matcher.start();
            // The speaker span runs from the start of the text to the separator, and a click
            // replies to the speaker name saved below.
            spStr.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(0xff69ece1);
                    ds.setUnderlineText(false);        //去掉下划线
                }

                @Override
                public void onClick(View widget) {
                    if(type==1)
                    {
                        TopicActivity topicActivity = (TopicActivity) context;
                        topicActivity.reply(map.get("reply_id").toString(),map.get("name").toString());
                    }
                    else
                    {
                        FloorActivity floorActivity = (FloorActivity) context;
                        floorActivity.reply(map.get("name").toString());
                    }

                }
            }, 0, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The parsed speaker overwrites any "name" already in the map, so the click handler
            // uses the name shown in the text.
            String name= (String) text.subSequence(0,nameEnd);
            map.put("name",name);
            // The target span starts after the separator and ends where the match ends.
            spStr.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(0xff69ece1);
                    ds.setUnderlineText(false);        //去掉下划线
                }

                @Override
                public void onClick(View widget) {
                    if(type==1)
                    {
                        TopicActivity topicActivity = (TopicActivity) context;
                        topicActivity.reply(map.get("reply_id").toString(),map.get("toName").toString());
                    }
                    else
                    {
                        FloorActivity floorActivity = (FloorActivity) context;
                        floorActivity.reply(map.get("toName").toString());
                    }
                }
            }, nameEnd + separator.length(), key.length() + nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Stored as "toName" so the second handler replies to the target, just as "name"
            // serves the speaker.
            String toName= (String) text.subSequence(nameEnd + separator.length(), key.length() + nameEnd);
            map.put("toName",toName);
        }
        spStr = FaceConversionUtil.getInstace().getExpressionString(context, spStr);
        listItemView.tv_text.setText(spStr);
        // LinkMovementMethod is what sends taps to the ClickableSpans; without it the names would
        // be colored but could not be clicked.
        listItemView.tv_text.setMovementMethod(LinkMovementMethod.getInstance());
        // The delete view is hidden on every row, recycled ones included.
        listItemView.tv_del.setVisibility(View.GONE);
        return convertView;
    }

    static class ListItemView { // 自定义控件集合
        public TextView tv_text, tv_del;
    }
}
