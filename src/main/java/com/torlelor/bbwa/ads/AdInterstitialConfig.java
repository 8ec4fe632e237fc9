/*
 * Holds interstitial-ad pacing settings parsed from the app config. Any field may be null, and its
 * getter then returns the matching DEF_ constant, so a partial config still gives complete values.
 */
package com.torlelor.bbwa.ads;

import java.io.Serializable;

public class AdInterstitialConfig implements Serializable {
    private static final long serialVersionUID = 631948660083499986L;

    /**
     * Thirty minutes in seconds, which is 1800.
     */
    public static final int DEF_AD_TIME_INTERVAL_IN_SEC = 30 * 60;
    public static final int DEF_ADS_PER_INTERVAL        = 4;
    public static final int DEF_DELAY_BETWEEN_EACH_AD_IN_SEC = 30;
    public static final int DEF_AD_REQUEST_TIMEOUT_IN_SEC = 5;

    public Integer adTimeInterval;
    public Integer adsPerInterval;
    public Integer delayBetweenEachAd;
    public Integer adReqTimeout;

    /**
     * A field passes when it is null or positive. Zero or a negative value in any field makes the
     * whole config invalid: adsPerInterval 0 fails even when every other field is set.
     */
    public boolean isValid() {
        return ((adTimeInterval == null || adTimeInterval > 0) &&
                (adsPerInterval == null || adsPerInterval > 0) &&
                (delayBetweenEachAd == null || delayBetweenEachAd > 0) &&
                (adReqTimeout == null || adReqTimeout > 0));
    }

    public int getAdTimeIntervalInSecond() {
        return (adTimeInterval != null) ? adTimeInterval : DEF_AD_TIME_INTERVAL_IN_SEC;
    }

    public int getAdsPerInterval() {
        return (adsPerInterval != null) ? adsPerInterval : DEF_ADS_PER_INTERVAL;
    }

    public int getDelayBetweenEachAdInSecond() {
        return (delayBetweenEachAd != null) ? delayBetweenEachAd : DEF_DELAY_BETWEEN_EACH_AD_IN_SEC;
    }

    public int getAdRequestTimeOutInSecond() {
        return (adReqTimeout != null) ? adReqTimeout : DEF_AD_REQUEST_TIMEOUT_IN_SEC;
    }
}
