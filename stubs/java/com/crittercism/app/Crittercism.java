// Stand-in for the Crittercism SDK (not served by any registry): only the members this app calls.
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Crash reporting: keeps the most recent breadcrumbs, as the real SDK does for its crash
 * reports. No Crittercism server is reachable, so nothing is sent.
 */
public final class Crittercism {
    private static final String TAG = "Crittercism";
    private static final int MAX_BREADCRUMBS = 100;
    private static final Deque<String> breadcrumbs = new ArrayDeque<>();
    private static String appId;

    private Crittercism() {
    }

    public static synchronized void initialize(Context context, String id) {
        appId = id;
        Log.d(TAG, "initialized for app " + id);
    }

    public static synchronized void leaveBreadcrumb(String breadcrumb) {
        if (breadcrumbs.size() == MAX_BREADCRUMBS) {
            breadcrumbs.removeFirst();
        }
        breadcrumbs.addLast(breadcrumb);
    }
}
