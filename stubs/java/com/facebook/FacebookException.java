// Stand-in for the Facebook SDK (not served by any registry; one stand-in for the 3.x Session API and the 4.x LoginManager API): only the members this app calls.
package com.facebook;

/** An error from the Facebook SDK. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
