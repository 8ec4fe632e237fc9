/*
 * ViewPager that can switch paging off, change how long page animations take through a custom
 * scroller, and report swipes past its first or last page. onInterceptTouchEvent and onTouchEvent
 * both record the drag start in mStartDragX. On edge pages, onTouchEvent compares the release
 * point with that start to fire the listener. canScroll leaves horizontal drags to an embedded web
 * view, based on the public webViewCanScrollLeft and webViewCanScrollRight flags that other code
 * sets.
 */
package core2.maz.com.core2.utills;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

/**
 * This class is used to disable the paging in the view pager and can change the duration of the animation and swipe out action
 */
public class CustomViewPager extends ViewPager {

    private boolean isPagingEnabled = true;

    private ScrollerCustomDuration mScroller = null;
    OnSwipeOutListener mOnSwipeOutListener;
    public boolean webViewCanScrollLeft = false;

    public CustomViewPager(Context context) {
        super(context);
        postInitViewPager();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInitViewPager();
    }

    private void postInitViewPager() {
        try {
            // Reflection swaps ViewPager's private scroller for ScrollerCustomDuration and reuses
            // ViewPager's own static interpolator, so the motion curve is unchanged. Any
            // reflection failure is swallowed, which leaves the stock scroller in place and
            // mScroller null.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            mScroller = new ScrollerCustomDuration(getContext(),
                    (Interpolator) interpolator.get(null));
            scroller.set(this, mScroller);
        } catch (Exception e) {
        }
    }

    // Tells viewpager to enable or disable paging
    public void setPagingEnabled(boolean enabled) {
        isPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mStartDragX = event.getX();
                break;
            default:
                break;
        }
        // With paging off this returns false, so touches go to the children and the pager never
        // starts a drag.
        return this.isPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Returning true tells ViewPager that a child can scroll by dx, so the drag is left to it.
        // Positive dx needs the left flag and negative dx the right one; with both flags set,
        // every direction is claimed.
        if ((dx > 0 && webViewCanScrollLeft) || (dx < 0 && webViewCanScrollRight) || (webViewCanScrollLeft && webViewCanScrollRight)) {
        //Webview can scroll in this direction
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    /**
     * Shared between onInterceptTouchEvent and onTouchEvent, since a drag's ACTION_DOWN may arrive
     * in either one.
     */
    private float mStartDragX;
    private float mStartDragY;
    public boolean webViewCanScrollRight = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first and last pages track swipe-outs, and on a single-page pager both checks
        // below can fire on one release. getAdapter must be non-null here.
        if (getCurrentItem() == 0 || getCurrentItem() == getAdapter().getCount() - 1) {
            int action = event.getAction();
            float x = event.getX();

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mStartDragX = x;
                    break;
                case MotionEvent.ACTION_UP:
                    // Example: on page 0, a down at x=100 and an up at x=300 fires
                    // onSwipeOutAtStart, because the finger moved right.
                    if (getCurrentItem() == 0 && x > mStartDragX) {
                        onSwipeOutAtStart();
                    }
                    if (getCurrentItem() == getAdapter().getCount() - 1 && x < mStartDragX) {
                        onSwipeOutAtEnd();
                    }
                    break;
                default:
                    break;
            }
        } else {
            mStartDragX = 0;
        }

        return this.isPagingEnabled && super.onTouchEvent(event);
    }

    //Listener for handle the swipe out action
    private void onSwipeOutAtStart() {
        if (mOnSwipeOutListener != null) {
            mOnSwipeOutListener.onSwipeOutAtStart();
        }
    }

    //Listener for handle the swipe out action
    private void onSwipeOutAtEnd() {
        if (mOnSwipeOutListener != null) {
            mOnSwipeOutListener.onSwipeOutAtEnd();
        }
    }

    /**
     * This method is used to set the factor of the animation's duration.
     *
     * @param scrollFactor
     *            Factor of the animation's duration
     */
    public void setScrollDurationFactor(double scrollFactor) {
        mScroller.setScrollDurationFactor(scrollFactor);
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        mOnSwipeOutListener = listener;
    }

    public interface OnSwipeOutListener {
        public void onSwipeOutAtStart();

        public void onSwipeOutAtEnd();
    }
}
