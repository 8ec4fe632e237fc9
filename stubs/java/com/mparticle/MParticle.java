// Stand-in for the mParticle SDK (not served by any registry): only the members this app calls.
package com.mparticle;

import android.util.Log;

import com.mparticle.commerce.CommerceEvent;

import java.util.Map;

/**
 * Logs events and screens. No mParticle server is reachable: each call is written to the log
 * under the tag "mParticle".
 */
public class MParticle {
    private static final String TAG = "mParticle";
    private static MParticle instance;

    public enum EventType {
        Navigation, Location, Search, Transaction, UserContent, UserPreference, Social, Other
    }

    private MParticle() {
    }

    public static synchronized MParticle getInstance() {
        if (instance == null) {
            instance = new MParticle();
        }
        return instance;
    }

    public void logEvent(MPEvent event) {
        Log.d(TAG, "event " + event);
    }

    public void logEvent(CommerceEvent event) {
        Log.d(TAG, "commerce " + event);
    }

    public void logScreen(String screenName, Map<String, String> attributes) {
        Log.d(TAG, "screen " + screenName + " " + attributes);
    }
}
