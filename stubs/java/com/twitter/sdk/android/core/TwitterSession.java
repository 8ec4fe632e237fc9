// Stand-in for Twitter Kit (not served by any registry): only the members this app calls.
package com.twitter.sdk.android.core;

/** A signed-in Twitter user's session. */
public class TwitterSession {
    private final TwitterAuthToken authToken;

    public TwitterSession(TwitterAuthToken authToken) {
        this.authToken = authToken;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
