// Stand-in for Twitter Kit (not served by any registry): only the members this app calls.
package com.twitter.sdk.android.core;

/** An error from Twitter Kit. */
public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
