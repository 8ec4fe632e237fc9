// Stand-in for Twitter Kit (not served by any registry): only the members this app calls.
package com.twitter.sdk.android.core;

/** Twitter Kit's core: the session manager. */
public class TwitterCore {
    private static TwitterCore instance;
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    private TwitterCore() {
    }

    /**
     * Made on first use here; Twitter Kit throws unless it was initialized first.
     */
    public static synchronized TwitterCore getInstance() {
        if (instance == null) {
            instance = new TwitterCore();
        }
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
