/*
 * Pager that lays a cover view over its first page, scrolls that view along with the pages, and
 * fades it in or out as page 0 or page 1 is selected. Page callbacks go through the private
 * pageChangeListener, which updates the cover and then forwards each event to the listener the
 * caller registered, so setOnPageChangeListener only swaps the forwarded target. The cover and its
 * fade listeners come from setCoverImage; until it runs, every cover step is skipped because
 * coverImageView is null. Fades happen only in an orientation whose flag has been enabled, and
 * both flags start false.
 */
package com.torlelor.bbwa.customviews;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torlelor.bbwa.R;

/**
 * This class provides a cover image view that transitions into a AutoScrollViewPager control on user swipe.
 */
public class CoverImageViewPager extends AutoScrollViewPager {

    /**
     * Cover drawn over page 0; null until setCoverImage, and every use checks for null.
     */
    private View coverImageView;
    private boolean portraitTransitionEnabled;
    private boolean landscapeTransitionEnabled;
    private int currentPage;
    private ViewPager.OnPageChangeListener userPageChangeListener;
    private static final int NEGATIVE = -1;
    private static final int POSITIVE = 1;
    /**
     * 0 until the first setCurrentItem, then fixed at POSITIVE when that call targeted item 0 and
     * NEGATIVE otherwise; onPageScrolled uses it to pick the cover offset.
     */
    private int scrollDirection = 0;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    public CoverImageViewPager(Context context) {
        super(context);
        init(context);
    }

    public CoverImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Installs the internal pageChangeListener with no forwarding target; that field is
        // already set here because instance initializers run after super() and before the
        // constructor body.
        setOnPageChangeListener(null);
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
    }

    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }

    private int getOrientation() {
        Context context = getContext();
        int orientation =
                context == null ? Configuration.ORIENTATION_UNDEFINED : context.getResources().getConfiguration().orientation;
        return orientation;
    }

    private boolean isTransitionEnabled() {
        return (getOrientation() == Configuration.ORIENTATION_PORTRAIT && portraitTransitionEnabled)
                || (getOrientation() == Configuration.ORIENTATION_LANDSCAPE && landscapeTransitionEnabled);
    }

    private void updateScrollDirectionAndImagePosition() {
        int currentPosition = getCurrentItem();
        // Direction is chosen only once; later calls keep the first value.
        if (scrollDirection == 0) {
            if (currentPosition == 0) {
                scrollDirection = POSITIVE;
            } else {
                scrollDirection = NEGATIVE;
            }
        }

        // Away from page 0, scrollTo shifts the cover's content a full screen width to the left,
        // moving it out of view.
        if (currentPosition != 0 && coverImageView != null) {
            coverImageView.scrollTo(getScreenWidth(), 0);
        }
    }

    /**
     * The listeners read the coverImageView field when they fire, so they act on the latest cover;
     * calling again replaces both listeners on the shared animations.
     */
    public void setCoverImage(final View view) {
        coverImageView = view;
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Shows the cover as the fade-in begins so the fade is visible; the enabled check
                // is repeated because orientation may have changed since the animation was
                // started.
                if (coverImageView != null && isTransitionEnabled()) {
                    coverImageView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation aniamtion) {
            }
        });

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation aniamtion) {
                // Hides the cover only after the fade-out completes, so it stays visible while
                // fading.
                if (coverImageView != null && isTransitionEnabled()) {
                    coverImageView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void setPortraitTransitionEnabled(boolean isEnabled) {
        this.portraitTransitionEnabled = isEnabled;
    }

    public void setLandscapeTransitionEnabled(boolean isEnabled) {
        this.landscapeTransitionEnabled = isEnabled;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
        updateScrollDirectionAndImagePosition();
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
        updateScrollDirectionAndImagePosition();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Keeps the caller's listener for forwarding and always registers the internal one with
        // the superclass, so cover handling stays in place whatever is passed.
        this.userPageChangeListener = listener;
        super.setOnPageChangeListener(pageChangeListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            if (userPageChangeListener != null) {
                userPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Recorded for getCurrentPage before forwarding, so the forwarded listener can already
            // read the new page.
            currentPage = position;
            if (userPageChangeListener != null) {
                userPageChangeListener.onPageSelected(position);
            }
            if (coverImageView != null && isTransitionEnabled()) {
                if (position == 0) {
                    coverImageView.startAnimation(fadeInAnimation);
                } else if (position == 1 && coverImageView.isShown()) {
                    coverImageView.startAnimation(fadeOutAnimation);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Calculate the offset of the cover view. Keeping it centered in the screen while the content underneath is
            // swiped.
            int viewPagerScrollX = getScrollX();
            int viewPagerWidth = getWidth();
            int scrollPosition = 0;
            if (position == 0) {
                // With width 1000, scrollX 250 gives 250 in both directions, while scrollX -250
                // gives -250 because the Java remainder keeps the sign; POSITIVE uses that as is
                // and NEGATIVE turns it into 750.
                int imageViewOffset = viewPagerScrollX % viewPagerWidth;
                scrollPosition =
                        scrollDirection == POSITIVE ? imageViewOffset : (imageViewOffset + viewPagerWidth)
                                % viewPagerWidth;

                if (coverImageView != null) {
                    coverImageView.scrollTo(scrollPosition, 0);
                }
            } else if (position == 1) {
                // On page 1 the cover is pinned one width (POSITIVE) or two widths (NEGATIVE) to
                // the left, keeping it off screen.
                scrollPosition = scrollDirection == POSITIVE ? viewPagerWidth : viewPagerWidth * 2;
                if (coverImageView != null) {
                    coverImageView.scrollTo(scrollPosition, 0);
                }
            }
            // Forwarded only after the cover has been moved.
            if (userPageChangeListener != null) {
                userPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }
    };

    public int getCurrentPage() {
        return currentPage;
    }
}
