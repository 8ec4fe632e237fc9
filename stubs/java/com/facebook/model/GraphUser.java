// Stand-in for the Facebook SDK (not served by any registry; one stand-in for the 3.x Session API and the 4.x LoginManager API): only the members this app calls.
package com.facebook.model;

/** A Facebook user as the Graph API returns it (3.x API). */
public interface GraphUser {
    String getName();

    String getFirstName();

    String getUsername();
}
