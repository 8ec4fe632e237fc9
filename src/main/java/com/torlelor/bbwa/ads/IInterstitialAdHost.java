/*
 * Lets a host be asked for an interstitial ad for a named section.
 */
package com.torlelor.bbwa.ads;

public interface IInterstitialAdHost {
    void requestInterstitialAd(String sectionName);

}
