/*
 * Each gesture's sideways travel is measured from its down point. Once it passes the system touch
 * slop, the layout stops intercepting for the rest of that gesture; otherwise SwipeRefreshLayout
 * decides. startX and isHorizontalDrag are kept per gesture and reset on down, up and cancel.
 */
package core2.maz.com.core2.features.feedrefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * SwipeRefreshLayout that leaves mostly horizontal drags to its children (pagers and carousels),
 * so only a vertical pull starts a refresh.
 */
public class MazSwipeRefreshLayout extends SwipeRefreshLayout {
    private final int touchSlop;
    private float startX;
    private boolean isHorizontalDrag;

    public MazSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public MazSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Touch slop is the distance in pixels a finger may move before the move counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                isHorizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, with a slop of 24 px, a 30 px sideways move marks the gesture
                // horizontal, and it stays so even if the gesture later turns vertical.
                if (isHorizontalDrag || Math.abs(event.getX() - startX) > touchSlop) {
                    isHorizontalDrag = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isHorizontalDrag = false;
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
