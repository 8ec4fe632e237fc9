/*
 * Extends ViewPager with four behaviours: a scroller installed through reflection whose
 * page-change duration can be scaled, a switch that stops the pager from handling touches,
 * callbacks when the user drags beyond the first or last page, and rules that let an embedded web
 * view keep horizontal drags. The web view flags are public fields that callers must keep current,
 * and canScroll reads them on each drag check. Both constructors install the scroller right after
 * the superclass is built.
 */
package core2.maz.com.core2.utills.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import core2.maz.com.core2.utills.AppUtils;

import java.lang.reflect.Field;

public class CustomViewPager extends ViewPager {

    public boolean webViewCanScrollLeft = false;
    public boolean webViewCanScrollRight = false;
    public boolean isWebViewZoomed = false;
    private float mStartDragX;
    private float mStartDragY;
    private boolean isPagingEnabled = true;
    OnSwipeOutListener mOnSwipeOutListener;

    public CustomViewPager(Context context) {
        super(context);
        postInitViewPager();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInitViewPager();
    }

    /**
     * Stays null until postInitViewPager succeeds; if the reflection fails, the pager keeps its
     * own default scroller.
     */
    private ScrollerCustomDuration mScroller = null;

    /**
     * Override the Scroller instance with our own class so we can change the
     * duration
     */
    private void postInitViewPager() {
        try {
            Class<?> viewpager = ViewPager.class;
            Field scroller = viewpager.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = viewpager.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            // The static interpolator is read with get(null) and reused, so only the duration
            // changes and the easing curve stays the same.
            mScroller = new ScrollerCustomDuration(getContext(),
                    (Interpolator) interpolator.get(null));
            scroller.set(this, mScroller);
        } catch (Exception e) {
        }
    }

    /**
     * Set the factor by which the duration will change
     */
    public void setScrollDurationFactor(double scrollFactor) {
        mScroller.setScrollDurationFactor(scrollFactor);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event){
        if((event.getAction()& MotionEvent.ACTION_MASK)==MotionEvent.ACTION_DOWN)
            mStartDragX = event.getX();
        // The down position is stored even when paging is disabled. With paging off the pager
        // never intercepts, so children receive all touches, and the superclass is not consulted.
        return isPagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        isPagingEnabled = enabled;
    }

    public interface OnSwipeOutListener {
        void onSwipeOutAtStart();
        void onSwipeOutAtEnd();
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        this.mOnSwipeOutListener = listener;
    }

    private void onSwipeOutAtStart() {
        if (null != mOnSwipeOutListener)
            mOnSwipeOutListener.onSwipeOutAtStart();
    }

    private void onSwipeOutAtEnd() {
        if (null != mOnSwipeOutListener)
            mOnSwipeOutListener.onSwipeOutAtEnd();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swipe-out tracking only happens on the first or last page. With one page, item 0 is
        // both, so a drag in either direction can fire a callback.
        if (getCurrentItem() == 0 || (!AppUtils.isEmpty(getAdapter()) && getCurrentItem() == getAdapter().getCount() - 1)) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mStartDragX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_UP:
                    // On page 0, a down at x=100 and an up at x=180 is a rightward drag past the
                    // start, so onSwipeOutAtStart fires. An up at x=60 on the last page fires
                    // onSwipeOutAtEnd instead.
                    if (getCurrentItem() == 0 &&
                            event.getX() > mStartDragX) {
                        onSwipeOutAtStart();
                    }
                    if (!AppUtils.isEmpty(getAdapter()) && getCurrentItem() == getAdapter().getCount() - 1 &&
                            event.getX() < mStartDragX) {
                        onSwipeOutAtEnd();
                    }
                    break;
            }
        } else {
            mStartDragX = 0;
        }

        // The edge tracking above runs regardless of isPagingEnabled; only the pager's own drag
        // handling is switched off.
        return isPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Returning true lets the web view consume the horizontal scroll instead of the pager.
        if ((dx > 0 && webViewCanScrollLeft) || (dx < 0 && webViewCanScrollRight)
                || (webViewCanScrollLeft && webViewCanScrollRight)) {
            // Both flags set means the web view can scroll either way, so every drag goes to it.
            return true;
        } else if (webViewCanScrollLeft || webViewCanScrollRight || isWebViewZoomed) {
            // With only one flag set, against this drag's direction, or when the page is zoomed,
            // the usual child scroll check decides.
            return super.canScroll(v, checkV, dx, x, y);
        } else {
            // With no flags and no zoom, the pager takes the drag even if a child could scroll.
            return false;
        }
    }
}
