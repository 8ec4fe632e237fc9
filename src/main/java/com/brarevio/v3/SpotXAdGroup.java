package com.brarevio.v3;

import android.database.Observable;
import android.support.annotation.NonNull;

import com.brarevio.internal.core.SPXContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * An SpotXAdGroup is a grouping of {@link SpotXAd} instances to be
 * shown together.
 */
public class SpotXAdGroup extends Observable<SpotXAdGroup.Observer> implements Iterable<SpotXAd> {

    /**
     * An observer that will be notified of updates to the adGroup status and progress
     */
    public interface Observer {
        /**
         * Called when an ad within the group is clicked
         * on by the user to receive further information
         * about the product or service.
         *
         * @param ad {@link SpotXAd} The clicked on ad
         */
        void onClick(SpotXAd ad);

        /**
         * Called when the ad is complete...it does not indicate that the
         * entire AdGroup playback is completed
         *
         * @param ad {@link SpotXAd} The completed ad
         */
        void onComplete(SpotXAd ad);

        /**
         * Called when an error occurs when trying to process the ad
         *
         * @param ad The {@link SpotXAd} that was being processed when
         * the error occurred
         *
         * @param error The {@link Error} that occurred
         */
        void onError(SpotXAd ad, Error error);

        /**
         * Called when the entire AdGroup playback is completed
         */
        void onGroupComplete();

        /**
         * Called when the AdGroup playback is started
         */
        void onGroupStart();

        /**
         * Called when an ad is skipped
         *
         * @param ad {@link SpotXAd} The ad that was skipped
         */
        void onSkip(SpotXAd ad);

        /**
         * Called when an ad processing has started
         *
         * NOTE: Do not use this to trigger "onImpression" or
         * even "delayed impression" beacons fire...use the ad
         * implementations themselves to determine when their
         * impressions have actually occurred!
         */
        void onStart(SpotXAd ad);

        /**
         * Called with each adGroup timer update during an active
         * adGroup
         *
         * @param ad {@link SpotXAd} The currently playing ad
         * @param position int The adGroup timer's time index
         */
        void onTimeUpdate(SpotXAd ad, int position);
    }

    /**
     * The {@link Observer} trigger for the ad group. The provides a convenient
     * shortcut for notifiying registered observers
     */
    public final Observer trigger = new QueuedAdGroupNotifier(mObservers);

    @SuppressWarnings("unused")
    private final SPXContext _context;

    /**
     * The total duration of the ad group
     */
    public final double duration;

    /**
     * The total price for the adGroup
     */
    public final double price;

    /**
     * The collection of {@link SpotXAd} that are included in this group
     */
    @NonNull
    public final List<SpotXAd> ads;

    public SpotXAdGroup(@NonNull SPXContext context, @NonNull Collection<SpotXAd> ads) {
        _context = context;
        // Takes a copy, so later changes to the given collection do not affect the group.
        this.ads = new ArrayList<>(new ArrayList<>(ads));

        double duration = 0;
        double price = 0;
        // Totals are sums over the ads, e.g. ads of 15 s and 30 s give duration 45; an empty
        // collection gives 0.
        for(SpotXAd ad : ads) {
            duration += ad.duration;
            price += ad.price;
        }

        this.duration = duration;
        this.price = price;
    }

    public SPXContext getContext() {
        return _context;
    }

    /**
     * Gets whether or not the adGroup is empty/has ads
     *
     * @return boolean indiciates if ads have been loaded or not
     */
    public boolean isEmpty() {
        return ads.isEmpty();
    }

    @Override
    @NonNull
    public Iterator<SpotXAd> iterator() {
        return ads.iterator();
    }
}
