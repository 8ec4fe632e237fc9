// Stand-in for the Moat analytics SDK (not served by any registry): only the members this app calls.
package com.moat.analytics.mobile.bbg;

/** Tracks one web ad view between startTracking and stopTracking. */
public interface WebAdTracker {
    void startTracking();

    void stopTracking();
}
