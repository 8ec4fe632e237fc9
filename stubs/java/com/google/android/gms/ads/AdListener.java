// Stand-in for Google Play services ads (not served by any registry): only the members this app calls.
package com.google.android.gms.ads;

/** Callbacks of an ad request; every method does nothing unless overridden. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
