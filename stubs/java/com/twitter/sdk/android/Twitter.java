// Stand-in for Twitter Kit (not served by any registry): only the members this app calls.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

/** Twitter Kit's entry point (older API). */
public class Twitter {
    private Twitter() {
    }

    public static SessionManager<TwitterSession> getSessionManager() {
        return TwitterCore.getInstance().getSessionManager();
    }
}
