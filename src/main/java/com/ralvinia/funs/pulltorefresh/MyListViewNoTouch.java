/*
 * A ListView that measures to the full height of all its rows and takes no touches.
 */
package com.ralvinia.funs.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 嵌在列表项里的 ListView：按内容全部展开，不处理触摸，点击交给外层列表项
 */
public class MyListViewNoTouch extends ListView {

    public MyListViewNoTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A measure size has only 30 bits, so MAX_VALUE >> 2 is the largest bound; AT_MOST lets
        // the list measure every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false means no child gets the event and it goes back to the parent.
        return false;
    }
}
