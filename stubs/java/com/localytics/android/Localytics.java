// Stand-in for the Localytics SDK (not served by any registry): only the members this app calls.
package com.localytics.android;

import android.util.Log;

import java.util.Map;

/**
 * Tags events and profile values. No Localytics server is reachable: each call is written to the
 * log under the tag "Localytics".
 */
public final class Localytics {
    private static final String TAG = "Localytics";

    public enum ProfileScope {
        APPLICATION,
        ORGANIZATION
    }

    private Localytics() {
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        Log.d(TAG, "event " + eventName + " " + attributes);
    }

    public static void setProfileAttribute(String attribute, String value, ProfileScope scope) {
        Log.d(TAG, "profile " + scope + " " + attribute + "=" + value);
    }

    public static void tagCustomerLoggedIn(Customer customer, String methodName, Map<String, String> attributes) {
        Log.d(TAG, "logged in " + customer + " via " + methodName + " " + attributes);
    }

    public static void tagCustomerRegistered(Customer customer, String methodName, Map<String, String> attributes) {
        Log.d(TAG, "registered " + customer + " via " + methodName + " " + attributes);
    }

    public static void tagPurchased(String itemName, String itemId, String itemType, Long itemPrice,
            Map<String, String> attributes) {
        Log.d(TAG, "purchased " + itemName + " (" + itemId + ", " + itemType + ") price=" + itemPrice + " " + attributes);
    }

    public static void setPushRegistrationId(String registrationId) {
        Log.d(TAG, "push registration id " + registrationId);
    }
}
