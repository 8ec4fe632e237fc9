/*
 * Declares callbacks telling a host when web ad tracking starts, handing over its tracker, and
 * stops for a banner flipper.
 */
package com.torlelor.bbwa.ads.moat;

import com.torlelor.bbwa.customviews.AdViewFlipper;
import com.moat.analytics.mobile.WebAdTracker;

/**
 * Interface for MoatTracker
 */
public interface IMoatTrackerHost
{
    void onBannerAdTrackingStarted(AdViewFlipper viewFlipper, WebAdTracker webAdTracker);

    void onBannerAdTrackingStopped(AdViewFlipper viewFlipper);
}
