// Stand-in for the Moat analytics SDK (not served by any registry): only the members this app calls.
package com.moat.analytics.mobile;

/** Tracks one web ad view; track() tells whether tracking started. */
public interface WebAdTracker {
    boolean track();
}
