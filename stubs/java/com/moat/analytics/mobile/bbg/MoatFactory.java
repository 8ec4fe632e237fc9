// Stand-in for the Moat analytics SDK (not served by any registry): only the members this app calls.
package com.moat.analytics.mobile.bbg;

import android.view.ViewGroup;

/** Makes viewability trackers for ad views; nothing is reported anywhere. */
public abstract class MoatFactory {
    public static MoatFactory create() {
        return new MoatFactory() {
            @Override
            public WebAdTracker createWebAdTracker(final ViewGroup adContainer) {
                return new WebAdTracker() {
                    private boolean tracking;

                    @Override
                    public void startTracking() {
                        tracking = adContainer != null;
                    }

                    @Override
                    public void stopTracking() {
                        tracking = false;
                    }
                };
            }
        };
    }

    public abstract WebAdTracker createWebAdTracker(ViewGroup adContainer);
}
