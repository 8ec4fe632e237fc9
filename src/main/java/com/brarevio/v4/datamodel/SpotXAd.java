package com.brarevio.v4.datamodel;

/** An ad of a loaded group, as the v4 player reports it; backed by the v3 ad. */
public class SpotXAd {
    public final String title;
    public final double duration;
    /**
     * Kept so v3 callbacks can be matched back to this wrapper by identity.
     */
    final com.brarevio.v3.SpotXAd _ad;

    public SpotXAd(com.brarevio.v3.SpotXAd ad) {
        _ad = ad;
        // Values are read once, here.
        title = ad.title;
        duration = ad.duration;
    }
}
