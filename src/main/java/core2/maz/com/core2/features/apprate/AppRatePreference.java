/*
 * Keeps the rate-us state in a private SharedPreferences file named AppRate, reached through the
 * application context so callers need no Context of their own. Each method reads or writes one
 * key. Writes use apply, so they are saved in the background.
 */
package core2.maz.com.core2.features.apprate;

import android.content.Context;
import android.content.SharedPreferences;

import core2.maz.com.core2.application.MyApplication;

/**
 * What the rate-us prompt remembers: launches counted, a subscription bought, and whether the user
 * has rated or declined.
 */
public class AppRatePreference {
    private static final String PREFS = "AppRate";
    private static final String KEY_LAUNCHES = "launch_count";
    private static final String KEY_SUBSCRIPTION = "subscription_purchase";
    /**
     * Nothing in this class ever sets this flag back to false, so once stored the prompt stays
     * off.
     */
    private static final String KEY_DONE = "dont_show_again";

    private static SharedPreferences prefs() {
        return MyApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Unlike the don't-show flag, this one can be cleared again by passing false.
     */
    public static void setIsSubscriptionPurchase(boolean isPurchased) {
        prefs().edit().putBoolean(KEY_SUBSCRIPTION, isPurchased).apply();
    }

    public static boolean isSubscriptionPurchase() {
        return prefs().getBoolean(KEY_SUBSCRIPTION, false);
    }

    /**
     * Reads the count, adds one and writes it back, then returns the new value. For example, a
     * stored 4 returns and saves 5; a first launch returns 1.
     */
    public static int incrementLaunchCount() {
        int count = prefs().getInt(KEY_LAUNCHES, 0) + 1;
        prefs().edit().putInt(KEY_LAUNCHES, count).apply();
        return count;
    }

    public static boolean isDontShowAgain() {
        return prefs().getBoolean(KEY_DONE, false);
    }

    public static void setDontShowAgain() {
        prefs().edit().putBoolean(KEY_DONE, true).apply();
    }
}
