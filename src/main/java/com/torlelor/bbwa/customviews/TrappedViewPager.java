package com.torlelor.bbwa.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that traps the IllegalArgumentException ("pointerIndex out of range") a zoomable
 * child throws during multi-touch, so a pinch on a gallery image does not crash the pager.
 */
public class TrappedViewPager extends ViewPager {

    public TrappedViewPager(Context context) {
        super(context);
    }

    public TrappedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only IllegalArgumentException is caught. The pager then ignores this event and returns
        // false instead of crashing.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // Same trap for events the pager handles itself.
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
