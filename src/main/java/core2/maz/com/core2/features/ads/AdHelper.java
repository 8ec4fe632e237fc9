package core2.maz.com.core2.features.ads;

import com.brarevio.v4.SpotXAdPlayer;

/**
 * Receives the SpotX interstitial events that SpotxManager passes on: the loaded player, and the
 * end, skip or error of the ads.
 */
public interface AdHelper {
    /**
     * Carries the loaded player together with any error from loading.
     */
    void onLoadedAds(SpotXAdPlayer player, Exception error);

    void onComplete();

    void onGroupComplete();

    void onSkip();

    void onError(Exception error);
}
