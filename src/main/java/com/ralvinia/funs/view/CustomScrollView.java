/*
 * Lets the scroll view take over a gesture only while it stays mostly vertical.
 * onInterceptTouchEvent intercepts only when the ScrollView's own check and the gesture detector
 * both agree. The detector's onScroll clears canScroll once a move is more horizontal than
 * vertical, and an ACTION_UP passing through the intercept sets it again.
 */
package com.ralvinia.funs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
	
	private GestureDetector mGestureDetector;
    View.OnTouchListener mGestureListener;
    /**
     * Shared between onInterceptTouchEvent and YScrollDetector, and set back to true on ACTION_UP.
     */
    private boolean canScroll = true;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(new YScrollDetector());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            canScroll = true;
        }
        return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
    }

    // Return false if we're scrolling in the x direction  
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Once false, the flag is not re-evaluated until it is reset, so a later vertical move
            // cannot regain interception within the same gesture.
            if (canScroll) {
                if (Math.abs(distanceY) >= Math.abs( distanceX)){
                    canScroll = true;
                } else{
                    canScroll = false;
                }
            }
            return canScroll;

        }

    }
}
