// Stand-in for Twitter Kit (not served by any registry): only the members this app calls.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Twitter sign-in. Neither the Twitter app nor Twitter's servers can be reached here, so every
 * authorization and email request ends in failure and no session is made.
 */
public class TwitterAuthClient {
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        }
        if (callback != null) {
            callback.failure(new TwitterException("Authorize failed."));
        }
    }

    public void requestEmail(TwitterSession session, Callback<String> callback) {
        if (callback != null) {
            callback.failure(new TwitterException("Email request failed."));
        }
    }

    /**
     * Empty here; Twitter Kit passes this result to the pending authorize callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
