/*
 * Receives one DFP load result and uses itself as the key to take its pending view and flipper out
 * of DfpAdQueue. Each listener instance must therefore be queued with inQueue before its ad
 * finishes loading. On success the ad is shown through AdManager.displayDfpAd. On failure the view
 * is destroyed and the flipper falls back to its house ad, and in both cases the pair is cleared
 * afterwards.
 */
package com.torlelor.bbwa.ads;

import com.torlelor.bbwa.debug.DebugUtils;
import com.google.android.gms.ads.AdListener;

public class DfpAdListener extends AdListener {
    private static final String TAG = "DfpAdLsn";

    @Override
    public void onAdFailedToLoad(int errorCode) {

        // Null when the pair was never queued or was already purged by the queue's cleanup after
        // its one-minute lifetime.
        DfpAdQueue.AdPair pair = DfpAdQueue.deQueue(this);

        if (pair != null) {
            if (pair.mDfpAdView != null) {
                DebugUtils.Log.d(TAG, "onAdFailedLoad. unitId=" + pair.mDfpAdView.getAdUnitId()
                        + ", size=" + pair.mDfpAdView.getAdSize() + ". err=" + errorCode + ". destroy dfp ad and try to show house ad...");
                pair.mDfpAdView.setAdListener(null);
                pair.mDfpAdView.destroy();
            } else {
                DebugUtils.Log.d(TAG, "onAdFailedLoad. err=" + errorCode + ". dfpAd is null. Try to show house ad...");
            }

            if (pair.mAdFlipper != null && pair.mAdFlipper.get() != null) {
                AdManager.displayHouseAd(pair.mAdFlipper.get());
            }
            pair.clear(); //For gc
        } else {
            DebugUtils.Log.d(TAG, "onAdFailedLoad. err=" + errorCode + ". ERROR: pair NOT found. nothing can be done!");
        }
    }

    @Override
    public void onAdLoaded() {

        DfpAdQueue.AdPair pair = DfpAdQueue.deQueue(this);

        if (pair != null) {
            // The ad is shown only while both the view and the weakly held flipper still exist;
            // otherwise the loaded ad is dropped.
            if (pair.mDfpAdView != null && pair.mAdFlipper != null && pair.mAdFlipper.get() != null) {
                DebugUtils.Log.d(TAG, "onAdLoad unitId=" + pair.mDfpAdView.getAdUnitId()
                        + ". size=" + pair.mDfpAdView.getAdSize() + ". pair is found. Try to show the ad...");
                AdManager.displayDfpAd(pair.mAdFlipper.get(), pair.mDfpAdView);
            } else {
                DebugUtils.Log.d(TAG, "onAdLoad. pair is found. But either dfpView or flipper is null. Can NOT show it. ignore");
            }

            pair.clear(); //For gc

        } else {
            DebugUtils.Log.d(TAG, "onAdLoad. ERROR: pair NOT found. nothing can be done!");
        }
    }
}
