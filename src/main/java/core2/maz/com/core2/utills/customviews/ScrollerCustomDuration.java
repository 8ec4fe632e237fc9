package core2.maz.com.core2.utills.customviews;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scroll animations last scrollFactor times as long as asked (1 keeps them as
 * they are), so a pager can page slower or faster.
 */
public class ScrollerCustomDuration extends Scroller {
    private double scrollFactor = 1;

    public ScrollerCustomDuration(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * Only scrolls started after this call use the new factor.
     */
    public void setScrollDurationFactor(double scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The int cast truncates: a 250 ms scroll with factor 1.5 lasts 375 ms, and with factor
        // 0.3 it lasts 75 ms.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
    }
}
