// Stand-in for Google Play services analytics (not served by any registry): only the members this app calls.
package com.google.android.gms.analytics;

import android.content.Context;

/** Hands out trackers by tracking id. */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
