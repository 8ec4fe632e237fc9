// Stand-in for Google Play services ads (not served by any registry): only the members this app calls.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * A DFP interstitial. No ad server is reachable, so a request never fills: the listener gets
 * onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main thread and nothing is ever shown.
 */
public final class PublisherInterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private String adUnitId;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on InterstitialAd.");
        }
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * There is no unit id check here; the SDK throws IllegalStateException when it is unset.
     */
    public void loadAd(PublisherAdRequest request) {
        final AdListener listener = adListener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && listener == adListener) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
