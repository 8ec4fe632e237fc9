// Stand-in for the Flurry analytics SDK (not served by any registry): only the members this app calls.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Keeps the session state and logs events. No Flurry server is reachable: each event is written
 * to the log under the tag "FlurryAgent".
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static String versionName;
    private static int openSessions;

    private FlurryAgent() {
    }

    public static void setVersionName(String name) {
        versionName = name;
    }

    public static synchronized void onStartSession(Context context, String apiKey) {
        openSessions++;
        Log.d(TAG, "session start (" + versionName + "), open=" + openSessions);
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
        Log.d(TAG, "session end, open=" + openSessions);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.d(TAG, "event " + eventId + " " + parameters);
    }

    public static void onPageView() {
        Log.d(TAG, "page view");
    }
}
