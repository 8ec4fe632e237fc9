// Stand-in for Crashlytics (not served by any registry): only the members this app calls.
package com.crashlytics.android;

/** Keeps the user details a crash report would carry; no crash server is reachable. */
public final class Crashlytics {
    private static String userIdentifier;
    private static String userEmail;
    private static String userName;

    private Crashlytics() {
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static void setUserName(String name) {
        userName = name;
    }
}
