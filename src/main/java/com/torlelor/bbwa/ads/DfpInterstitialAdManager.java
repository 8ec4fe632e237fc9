/*
 * Decides when an interstitial ad may be requested and shown, loads it, and holds back other ad
 * requests while it is on screen. fetchAdForCategory checks activation, the busy flags and two
 * throttles, then requestInterestitialAd builds a targeted request, starts a timeout on the
 * main-thread handler and loads the ad. The ad listener shows the ad once it loads and records
 * display times for the throttles. It clears state on close, failure or timeout. Callers of other
 * ad types register through shouldStopLoadingNonInterstitialAd while the busy flag is set; each is
 * told once, then dropped, when the interstitial closes or fails.
 */
package com.torlelor.bbwa.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torlelor.bbwa.debug.DebugUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

/**
 * Manages the interstitial ads that connected to Dfp ad server. there are two factors in managing
 * interstitial ad, 1) interstitial ad shall only be fetched when there are no interstitial ads in
 * progress or being seen by user. 2) requesting interstitial ads shall be throttled according to
 * the configurations.
 */
public class DfpInterstitialAdManager {
    /**
     * Activity the current ad object was created with; cleared together with the ad.
     */
    private Activity mOwner = null;
    private String mMe = "dfpIntAdMgr ";
    private static final long MS_PER_SECOND = 1000;
    /**
     * Start of the current throttling interval; stamped only when a display happens while the
     * count is zero.
     */
    private long mFirstInterstitialAdDisplayTime = 0;
    /**
     * Time of the most recent display, checked against the minimum delay between ads.
     */
    private long mLastInterstitialAdDisplayTime = 0;
    /**
     * Displays counted in the current interval; fetchAdForCategory resets it to zero only once the
     * cap is reached and the interval has passed.
     */
    private int mNumberOfInterstitialAdsWithinInterval = 0;

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static DfpInterstitialAdManager mInstance;
    /**
     * True from fetchAdForCategory's go-ahead until the ad loads, fails or times out.
     */
    private boolean mIsRequestPending = false;
    /**
     * True from the start of a request until the ad closes, fails, times out or cannot be shown.
     * While it is set, fetches return early and other ad requests are told to wait.
     */
    private boolean mIsInterstitialInProgressOrBeingSeenByUser = false;
    private PublisherInterstitialAd mInterstitialAd;
    /**
     * Fetches are ignored until activateInterstitialAd(true) is called.
     */
    private boolean mIsActivated = false;

    /**
     * Listeners of blocked non-interstitial requests, held weakly so this manager does not keep
     * them alive; every access synchronizes on the list itself.
     */
    private ArrayList<WeakReference<DfpAdRequestListener>> mBlockedListeners = new ArrayList<WeakReference<DfpAdRequestListener>>();

    /**
     * Posted when a request starts; it runs only if neither onAdLoaded nor onAdFailedToLoad
     * removed it first.
     */
    private Runnable mRequestTimeOutRunnable = new Runnable() {

        @Override
        public void run() {
            // The unit id is read before cleanup nulls the ad, otherwise listeners would receive
            // noId.
            String adUnitId = getInterstitialUnitid();

            cleanUpInterstitialAd();
            mIsRequestPending = false;
            mIsInterstitialInProgressOrBeingSeenByUser = false;
            notifyInterstitialListenersAdFailed(adUnitId, "reqTimedOut");
        }
    };


    /**
     * Bound to the main looper, so the timeout runnable runs on the UI thread.
     */
    private Handler mHandler;

    private DfpInterstitialAdManager() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static DfpInterstitialAdManager getInstance() {
        if (mInstance == null) {
            mInstance = new DfpInterstitialAdManager();
        }

        return mInstance;
    }

    /**
     * Checks run in this order: activation, busy flags, minimum delay since the last display, then
     * the cap per interval. Example with a 60 s delay and 3 ads per 600 s: after three displays, a
     * fetch 400 s after the first is refused. A fetch at 700 s resets the count to 0 and goes on,
     * and its display starts a new interval.
     */
    public synchronized void fetchAdForCategory(String section, Activity activity) {
        if (!mIsActivated) {
            DebugUtils.Log
                    .d(mMe,
                            "fetch dfp int ad ignored as not activated yet.");
            return;
        }

        final long DELAY_BETWEEN_EACH_AD = AdManager
                .getInterstitialDelayBetweenEachAdInSecond()
                * MS_PER_SECOND;

        if (mIsRequestPending || mIsInterstitialInProgressOrBeingSeenByUser) {
            return;
        }

        if (now() - mLastInterstitialAdDisplayTime < DELAY_BETWEEN_EACH_AD) {
            return;
        }

        final int ADS_PER_INTERVAL = AdManager.getInterstitialCountPerInterval();
        final long AD_TIME_INTERVAL = AdManager
                .getInterstitialTimeIntervalInSecond()
                * MS_PER_SECOND;

        // Below the cap, no interval check is made at all; only the delay since the last display
        // limits fetches.
        if (mNumberOfInterstitialAdsWithinInterval >= ADS_PER_INTERVAL) {
            if (now() - mFirstInterstitialAdDisplayTime < AD_TIME_INTERVAL) {
                return;
            } else {
                mNumberOfInterstitialAdsWithinInterval = 0;
            }
        }

        final AdParams adParams = AdManager.getDfpAdParams(section, "interstitial");
        // No config, or an empty unit id, means no interstitial for this section and leaves all
        // flags untouched.
        if (adParams == null || TextUtils.isEmpty(adParams.adUnitId)) {
            return;
        }

        // Set before requesting so that repeated fetches return early until this request finishes.
        mIsRequestPending = true;
        requestInterestitialAd(adParams.getAdUnitId(), adParams.getTargetParams(), activity);

    }

    /**
     * Public entry that skips every check in fetchAdForCategory and does not set mIsRequestPending
     * itself. It marks the manager busy, replaces any previous ad object, attaches the listener,
     * then builds and loads the request.
     */
    public void requestInterestitialAd(final String adUnitId, final Map<String,String> targetingParams,
            final Activity activity) {
        mIsInterstitialInProgressOrBeingSeenByUser = true;

        mInterstitialAd = new PublisherInterstitialAd(activity);
        mOwner = activity;

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                DebugUtils.Log.v(mMe, "DFP int ad loaded!");

                // this request is great! cancel the timer now.
                mIsRequestPending = false;
                // The timer is cancelled before showing, so a slow display cannot trigger the
                // timeout; the busy flag stays set until onAdClosed.
                cancelRequestTimeoutTimer();
                showInterstitial();
            }

            @Override
            public void onAdClosed() {
                // Clearing the busy flag lets the next fetch go ahead, subject to the throttles;
                // the unit id is read before cleanup for the same reason as in the timeout
                // runnable.
                mIsInterstitialInProgressOrBeingSeenByUser = false;
                super.onAdClosed();
                DebugUtils.Log.v(mMe, "DFP int ad closed!");

                String adUnitId = getInterstitialUnitid();
                cleanUpInterstitialAd();
                notifyInterstitialListenersAdClosed(adUnitId);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                DebugUtils.Log.v(mMe, " dfp onFailedToReceiveInterstitialAd; errorCode: "
                        + errorCode);

                String adUnitId = getInterstitialUnitid();
                cleanUpInterstitialAd();

                cancelRequestTimeoutTimer();
                mIsRequestPending = false;
                mIsInterstitialInProgressOrBeingSeenByUser = false;

                // No fill is reported as not configured; any other code goes out as a failure with
                // a formatted reason.
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    notifyInterstitialListenersAdNotConfig(adUnitId);
                } else {
                    notifyInterstitialListenersAdFailed(adUnitId,
                            DfpErrorCodeFormator.format(errorCode));
                }
            }
        });

        if (mInterstitialAd != null) {
            final PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
            DfpTargetingUtil.setStandardTargetingParams(activity, adRequestBuilder);
            DfpTargetingUtil.setCustomTargetingParams(adRequestBuilder, targetingParams);
            final PublisherAdRequest adRequest = adRequestBuilder.build();

            mInterstitialAd.setAdUnitId(adUnitId);
            // Listeners left over from an earlier ad are dropped without notice, so each request
            // starts with an empty list.
            clearBlockingInterstitialListener();

            final long AD_REQUEST_TIMEOUT_TIME = AdManager.getInterstitialRequestTimeOutInSecond()
                    * MS_PER_SECOND;
            // Seconds are converted to milliseconds, e.g. a configured 10 s posts the timeout
            // 10000 ms ahead.
            mHandler.postDelayed(mRequestTimeOutRunnable, AD_REQUEST_TIMEOUT_TIME);
            DebugUtils.Log.d(mMe, " loading dfp int ad id=" + adUnitId);
            mInterstitialAd.loadAd(adRequest);
        } else {
            mIsRequestPending = false;
            mIsInterstitialInProgressOrBeingSeenByUser = false;
        }
    }

    /**
     * A display is counted only when the ad actually shows, and the first display of an interval
     * stamps its start. If the ad is not loaded, the busy flag is cleared so fetching can resume.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            if (mNumberOfInterstitialAdsWithinInterval == 0) {
                mFirstInterstitialAdDisplayTime = now();
            }
            mNumberOfInterstitialAdsWithinInterval++;
            mLastInterstitialAdDisplayTime = now();
        } else {
            mIsInterstitialInProgressOrBeingSeenByUser = false;
        }
    }

    /**
     * Checks if the other ad request should be blocked while there's an interstitial ad in
     * progress. And if so add the callback for blocked ad request.
     */
    public boolean shouldStopLoadingNonInterstitialAd(final DfpAdRequestListener callback) {
        final boolean shouldBlock = isIsInterstitialInProgressOrBeingSeenByUser();
        // A null callback still gets the blocking answer but is not registered.
        if (shouldBlock && callback != null) {
            addBlockingInterstitialListener(callback);
        }

        return shouldBlock;
    }

    public boolean isIsInterstitialInProgressOrBeingSeenByUser() {
        return mIsInterstitialInProgressOrBeingSeenByUser;
    }

    private void addBlockingInterstitialListener(final DfpAdRequestListener listener) {
        synchronized (mBlockedListeners) {
            // Walking backwards keeps remove(i) from skipping entries. Cleared references are
            // pruned on the way, and a listener already present by identity is not added twice.
            for (int i = mBlockedListeners.size() - 1; i >= 0; i--) {
                WeakReference<DfpAdRequestListener> callback = mBlockedListeners.get(i);
                if (callback == null || callback.get() == null) {
                    // clean up empty listeners
                    mBlockedListeners.remove(i);
                } else if (callback.get() == listener) { // found it, just return
                    return;
                }
            }

            mBlockedListeners.add(new WeakReference<DfpAdRequestListener>(listener));
        }
    }

    public void cancelBlockingInterstitialListener(DfpAdRequestListener listener) {
        synchronized (mBlockedListeners) {
            // Removes only the first match by identity, pruning cleared references it passes
            // before reaching it.
            for (int i = mBlockedListeners.size() - 1; i >= 0; i--) {
                WeakReference<DfpAdRequestListener> callback = mBlockedListeners.get(i);
                if (callback == null || callback.get() == null) {
                    // clean up empty listeners
                    mBlockedListeners.remove(i);
                } else if (callback.get() == listener) { // found it, remove it and return
                    mBlockedListeners.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Empties the list without notifying any listener.
     */
    private void clearBlockingInterstitialListener() {
        synchronized (mBlockedListeners) {
            while (mBlockedListeners.size() > 0) {
                mBlockedListeners.remove(0);
            }
        }
    }

    /**
     * Each notify method calls every live listener once and removes every entry, so one
     * registration hears at most one outcome.
     */
    private void notifyInterstitialListenersAdNotConfig(final String adUnitId) {
        synchronized (mBlockedListeners) {
            for (int i = mBlockedListeners.size() - 1; i >= 0; i--) {
                WeakReference<DfpAdRequestListener> callback = mBlockedListeners.get(i);
                if (callback != null && callback.get() != null) {
                    callback.get().onDfpAdNotConfiged(adUnitId);
                }
                mBlockedListeners.remove(i);
            }
        }
    }

    private void notifyInterstitialListenersAdFailed(final String adUnitId, String reason) {
        synchronized (mBlockedListeners) {
            for (int i = mBlockedListeners.size() - 1; i >= 0; i--) {
                WeakReference<DfpAdRequestListener> callback = mBlockedListeners.get(i);
                if (callback != null && callback.get() != null) {
                    callback.get().onDfpAdRequestFailed(adUnitId, reason);
                }
                mBlockedListeners.remove(i);
            }
        }

    }

    private void notifyInterstitialListenersAdClosed(String adUnitId) {
        synchronized (mBlockedListeners) {
            for (int i = mBlockedListeners.size() - 1; i >= 0; i--) {
                WeakReference<DfpAdRequestListener> callback = mBlockedListeners.get(i);
                if (callback != null && callback.get() != null) {
                    callback.get().onDfpAdClosed(adUnitId);
                }
                mBlockedListeners.remove(i);
            }
        }
    }

    private String getInterstitialUnitid() {
        // Returns noId when no ad object exists.
        return mInterstitialAd != null ? mInterstitialAd.getAdUnitId() : "noId";
    }

    private void cleanUpInterstitialAd() {
        if (mInterstitialAd != null) {
            // Detaching the listener keeps a dropped ad's late callbacks from changing this
            // manager's state.
            mInterstitialAd.setAdListener(null);
            mInterstitialAd = null;
            DebugUtils.Log.d(mMe, " dfp int ad cleaned up!");
        }
        mOwner = null;
    }

    private void cancelRequestTimeoutTimer() {
        // Removing when nothing is posted has no effect.
        mHandler.removeCallbacks(mRequestTimeOutRunnable);
        DebugUtils.Log.d(mMe, " dfp req timeout timer cancelled!");
    }

    private long now() {
        return System.currentTimeMillis();
    }

    public void activateInterstitialAd(boolean activate) {
        // Setting false only stops later fetches; an ad already requested or on screen carries on.
        mIsActivated = activate;
    }


}
