// Stand-in for rambler SwipeLayout (not served by any registry): only the members this app calls.
package ru.rambler.libs.swipe_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row whose side views (such as a close button) stay shown beside the centre view; this
 * stand-in does not slide, so reset() has nothing to undo.
 */
public class SwipeLayout extends LinearLayout {

    public interface OnSwipeListener {
        void onBeginSwipe(SwipeLayout swipeLayout, boolean moveToRight);

        void onSwipeClamp(SwipeLayout swipeLayout, boolean moveToRight);

        void onLeftStickyEdge(SwipeLayout swipeLayout, boolean moveToRight);

        void onRightStickyEdge(SwipeLayout swipeLayout, boolean moveToRight);
    }

    private OnSwipeListener onSwipeListener;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void reset() {
    }
}
