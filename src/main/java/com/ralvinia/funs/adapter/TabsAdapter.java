/*
 * Supplies tab labels from a string-array resource, with repeated labels removed, and builds one
 * TextView tab per position. Each tab's width is the screen width measured once in the
 * constructor, less the tab view's left and right padding, divided by showNum, so showNum tabs
 * fill the visible strip.
 */
package com.ralvinia.funs.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.view.ScrollableTabView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class TabsAdapter implements TabAdapter
{

    private final Activity activity;
    private int width;
    private ScrollableTabView mScrollableTabView;
    private final int itemViewResource;
    private final String[] data;
    private int showNum;

    public TabsAdapter(Activity act, int resource, int showNum, ScrollableTabView scrollableTabView)
    {
        this.activity = act;
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The width is read only here, so a later change in display size is not reflected in the
        // tab widths that getView computes.
        this.width = size.x;
        itemViewResource = resource;
        // A repeated label is kept once, in its first place, so getCount and getItem match the tabs.
        data = new LinkedHashSet<>(Arrays.asList(activity.getResources().getStringArray(itemViewResource))).toArray(new String[0]);
        this.showNum = showNum;
        mScrollableTabView = scrollableTabView;

    }

    @Override
    public int getCount()
    {
        //返回字符串数组共有多少项即标签项
        return data.length;
    }

    @Override
    public Object getItem(int position)
    {
        //哪一项
        return data[position];
    }

    @Override
    public View getView(int position)
    {
        TextView tab = (TextView) activity.getLayoutInflater().inflate(R.layout.tabs, null);
        float paddingLeft = mScrollableTabView.getPaddingLeft();
        float paddingRight = mScrollableTabView.getPaddingRight();
        // On a 1080px screen with 20px padding on each side and showNum 4, each tab is (1080 - 40)
        // / 4 = 260px; the cast truncates the float result.
        tab.setWidth((int) ((width - paddingLeft - paddingRight) / showNum));
        //去重并保持原有顺序
        Set<String> tab_sets = new HashSet<>(Arrays.asList(data));
        String[] tabs_new = new String[tab_sets.size()];
        int cnt = 0;
        for (int i = 0; i < data.length; i++)
        {
            // HashSet.remove returns true only the first time a label is met, so later copies are
            // skipped and the first-seen order is kept.
            if (tab_sets.remove(data[i]))
            {
                tabs_new[cnt] = data[i];
                cnt++;
            }
        }
        // data holds no repeated label (see the constructor), so tabs_new equals it and every
        // position below getCount gets its label.
        if (position < tabs_new.length)
        {
            tab.setText(tabs_new[position]);
        }
        return tab;
    }


}
