// Stand-in for the Moat analytics SDK (not served by any registry): only the members this app calls.
package com.moat.analytics.mobile;

import android.app.Activity;
import android.view.ViewGroup;

/** Makes viewability trackers for ad views; nothing is reported anywhere. */
public class MoatFactory {
    private MoatFactory() {
    }

    public static MoatFactory create(Activity activity) {
        return new MoatFactory();
    }

    public WebAdTracker createWebDisplayTracker(final ViewGroup adContainer) {
        return new WebAdTracker() {
            private boolean tracking;

            @Override
            public boolean track() {
                tracking = adContainer != null;
                return tracking;
            }
        };
    }
}
