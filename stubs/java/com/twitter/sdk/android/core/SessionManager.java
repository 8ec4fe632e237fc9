// Stand-in for Twitter Kit (not served by any registry): only the members this app calls.
package com.twitter.sdk.android.core;

/** Holds the active session, if any. */
public class SessionManager<T> {
    private T activeSession;

    /**
     * Nothing sets this here, so it is always null, unlike Twitter Kit's stored session.
     */
    public synchronized T getActiveSession() {
        return activeSession;
    }
}
