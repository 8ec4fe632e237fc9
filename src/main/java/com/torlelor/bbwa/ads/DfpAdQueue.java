/*
 * Links each pending DFP view and its target flipper to the listener that will receive the load
 * result, so the callback can find both. All map access is synchronized on the map, and stale
 * pairs are purged lazily on each insert or removal.
 */
package com.torlelor.bbwa.ads;

import com.torlelor.bbwa.customviews.AdViewFlipper;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DfpAdQueue {

    public static class AdPair {
        /**
         * Lifetime of a pending pair in milliseconds, which is one minute.
         */
        protected static final long TTL = 60 * 1000;
        public PublisherAdView mDfpAdView;
        /**
         * Held weakly so a pending request does not keep the flipper alive, while the ad view is
         * held strongly.
         */
        public WeakReference<AdViewFlipper> mAdFlipper;
        public long mTimeStamp;

        public AdPair(PublisherAdView dfpAdView, AdViewFlipper adFlipper) {
            mDfpAdView = dfpAdView;
            mAdFlipper = new WeakReference<AdViewFlipper>(adFlipper);
            mTimeStamp = System.currentTimeMillis();
        }

        //Check the time out and see if Views are null
        public boolean isExpired() {
            // A pair expires when older than TTL or when either view is gone. For example, a pair
            // stamped at t and checked at t+61000 ms is expired.
            return ((System.currentTimeMillis() - mTimeStamp) > TTL || mDfpAdView == null || mAdFlipper.get() == null);
        }

        public void clear() {
            mDfpAdView = null;
            mAdFlipper.clear();
            mTimeStamp = 0;
        }
    }

    /**
     * Queuing the same listener instance twice replaces its earlier pair.
     */
    private static Map<DfpAdListener, AdPair> mMap = new HashMap<>();

    public static void inQueue(DfpAdListener listener, PublisherAdView dfpAdView, AdViewFlipper adFlipper) {
        if (dfpAdView != null && adFlipper != null) {
            AdPair pair = new AdPair(dfpAdView, adFlipper);

            synchronized (mMap) {
                cleanUpExpiredPairs();

                mMap.put(listener, pair);
            }
        }
    }

    public static AdPair deQueue(DfpAdListener listener) {
        AdPair pair = null;
        if (listener != null) {
            synchronized (mMap) {
                cleanUpExpiredPairs();
                pair = mMap.remove(listener);
            }
        }
        return pair;
    }

    private static void cleanUpExpiredPairs() {
        int size = mMap.size();
        // The scan runs only when the map holds more than three pairs, so up to three expired
        // pairs can linger.
        if (size > 3) {
            Iterator<Map.Entry<DfpAdListener, AdPair>> iter = mMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<DfpAdListener, AdPair> entry = iter.next();
                if (entry.getValue() == null || entry.getValue().isExpired()) {
                    iter.remove();
                }
            }
        }
    }
}
