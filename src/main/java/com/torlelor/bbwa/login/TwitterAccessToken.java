package com.torlelor.bbwa.login;

import android.text.TextUtils;

/**
 * Twitter OAuth access token, secret and screen name as stored in the preferences.
 */
public class TwitterAccessToken {

	/**
	 * Any field may be null; isLoggedIn treats null and "" alike.
	 */
	public final String token;
	public final String secret;
	public final String screenName;

	public TwitterAccessToken(String token, String secret, String screenName) {
		this.token = token;
		this.secret = secret;
		this.screenName = screenName;
	}

	/**
	 * Signed in to Twitter when both the token and its secret are present.
	 */
	public boolean isLoggedIn() {
		// The screen name is not needed: a token and secret alone count as signed in.
		return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(secret);
	}
}
