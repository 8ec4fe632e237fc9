/*
 * Keeps the account's user id, key, login flag and subscription flag in one private
 * SharedPreferences file named BConnectPreference, reached through a lazily built singleton. Each
 * setter writes with apply, which updates the in-memory values at once and saves them to disk in
 * the background.
 */
package core2.maz.com.core2.utills;

import android.content.Context;
import android.content.SharedPreferences;

import core2.maz.com.core2.application.MyApplication;

import java.util.Locale;

/**
 * Preferences of the BConnect account: its user id and key, whether it is signed in and whether
 * an active subscription was found.
 */
public class BConnectPreference {

    private static BConnectPreference instance;
    private final SharedPreferences preferences;

    private BConnectPreference() {
        preferences = MyApplication.getAppContext().getSharedPreferences("BConnectPreference", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling it for the first time build only one instance;
     * MyApplication's app context must be available by then.
     */
    public static synchronized BConnectPreference get() {
        if (instance == null)
            instance = new BConnectPreference();
        return instance;
    }

    public String getUserId() {
        // A missing id reads as an empty string, and a missing flag reads as false.
        return preferences.getString("userId", "");
    }

    public void setUserId(String userId) {
        preferences.edit().putString("userId", userId).apply();
    }

    public String getUserKey() {
        return preferences.getString("userKey", "");
    }

    public void setUserKey(String userKey) {
        preferences.edit().putString("userKey", userKey).apply();
    }

    public boolean getBConnectIsLogin() {
        return preferences.getBoolean("isLogin", false);
    }

    public void setBConnectIsLogin(boolean isLogin) {
        preferences.edit().putBoolean("isLogin", isLogin).apply();
    }

    public boolean getIsActiveSub() {
        return preferences.getBoolean("isActiveSub", false);
    }

    public void setIsActiveSub(boolean isActiveSub) {
        preferences.edit().putBoolean("isActiveSub", isActiveSub).apply();
    }

    /**
     * The two-letter country code of the device's locale.
     */
    public String getDefaultCountryAlpha() {
        // Returns the value stored under "defaultCountryAlpha" if one exists, and otherwise the
        // default locale's country, which can be empty.
        return preferences.getString("defaultCountryAlpha", Locale.getDefault().getCountry());
    }

    public void clear() {
        // Removes every key, so each getter returns its default afterwards.
        preferences.edit().clear().apply();
    }
}
