package com.brarevio.v3;

import android.support.annotation.NonNull;

import com.brarevio.internal.ads.AdLoader;
import com.brarevio.internal.ads.SpotMarketRequest;
import com.brarevio.internal.beacons.BeaconDumper;
import com.brarevio.internal.controllers.AdController;
import com.brarevio.internal.util.Assert;
import com.brarevio.internal.vast.Ad;
import com.brarevio.internal.videoview.VideoAdViewController;
import com.brarevio.v3.view.PresentationController;
import com.brarevio.v3.view.SpotXAdView;

/**
 * SpotXAd
 */
@SuppressWarnings("JavaDoc")
public class SpotXAd {

    private static final Friend accessor = new Friend();

    /**
     * The title of the ad
     */
    @NonNull
    public final String title;

    /**
     * The duration of the ad
     */
    public final double duration;

    /**
     * The price of the ad
     */
    public final double price;

    private final Ad _ad;

    /**
     * Private, so instances are only created through Friend.newSpotXAd.
     */
    private SpotXAd(@NonNull Ad ad) {
        Assert.test(ad != null, "Ad must not be null");

        title = ad.title;
        duration = ad.duration;
        price = ad.price;

        _ad = ad;
    }

    /**
     * The friend class accessor
     */
    public static class Friend {

        private Friend() {
            /* do nothing */
        }

        /**
         * Gets the backing {@link Ad} instance
         */
        @NonNull
        public Ad getVastAd(SpotXAd ad) {
            return ad._ad;
        }

        /**
         * Constructor
         */
        @NonNull
        public SpotXAd newSpotXAd(@NonNull Ad ad) {
            return new SpotXAd(ad);
        }
    }

    /**
     * Gets the friend access for the specified {@link AdLoader} class
     */
    public static final Friend friend(AdLoader adLoader) {
        return accessor;
    }

    /**
     * Gets the friend access for the specified {@link SpotMarketRequest} class
     */
    public static final Friend friend(SpotMarketRequest spotMarketRequest) {
        return accessor;
    }

    /**
     * Gets the friend access for the specified {@link BeaconDumper} class
     */
    public static final Friend friend(BeaconDumper beaconDumper) {
        return accessor;
    }

    /**
     * Gets the friend access for the specified {@link AdController} class
     */
    public static final Friend friend(AdController adController) {
        return accessor;
    }

    /**
     * Gets the friend access for the specified {@link VideoAdViewController} class
     */
    public static final Friend friend(VideoAdViewController videoAdViewController) {
        return accessor;
    }

    /**
     * Gets the friend access for the specified {@link PresentationController} class
     */
    public static final Friend friend(PresentationController presentationController) {
        return accessor;
    }

    /**
     * Gets the friend access for the specified {@link SpotXAdView} class
     */
    public static final Friend friend(SpotXAdView spotXAdView) {
        return accessor;
    }
}
