package com.brarevio.v3;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.brarevio.internal.DefaultSPXContext;
import com.brarevio.internal.core.SPXContext;
import com.brarevio.internal.util.Analytics;
import com.brarevio.internal.util.Assert;
import com.brarevio.internal.util.SPXLog;

/**
 * SpotX
 */
@SuppressWarnings("Singleton")
public final class SpotX {

    /**
     * Process-wide context, set once by initialize() and never reset.
     */
    private static SPXContext _ctx = null;

    private static final String TAG = SpotX.class.getSimpleName();

    @NonNull
    public static final String version = "3.1.1";

    private SpotX() {
        /* No Instances */
    }

    /**
     * Gets a boolean 3rd party configuration value set for the specified key
     *
     * @param key The configuration key
     * @return The configuration value for the given key
     */
    public static Boolean getConfigurationBoolean(@NonNull String key) {
        // Every accessor below requires initialize() to have run first.
        Assert.test(_ctx != null, "SpotX has not been initialized!");

        // Returns false when the key is unset.
        return _ctx.getSettings().getBoolean(key, false);
    }

    /**
     * Gets a String 3rd party configuration value set for the specified key
     *
     * @param key The configuration key
     * @return The configuration value for the given key
     */
    public static String getConfigurationString(@NonNull String key) {
        Assert.test(_ctx != null, "SpotX has not been initialized!");

        // Returns an empty string when the key is unset.
        return _ctx.getSettings().getString(key, "");
    }

    /**
     * Initializes the SpotX framework so that it may be used in your application.
     *
     * @param context The application's context
     */
    public static void initialize(@NonNull Context context) {
        Assert.test(context != null, "Context must not be null");

        if (_ctx == null) {
            // The application context is kept so that a static field never retains an Activity.
            _ctx = new DefaultSPXContext(context.getApplicationContext());

            // The launch event is tracked only on the first initialization; later calls just log a
            // warning.
            Analytics.track(_ctx, "launch", null);
        } else {
            SPXLog.w(TAG, "SpotX has already been initialized!");
        }
    }

    /**
     * Creates a new {@link SpotXAdBuilder} instance bound to the
     * specified channelID.
     *
     * @param channelID {@link String} The channel ID provided for
     * your application.
     * @return The {@link SpotXAdBuilder} that may be used to configure
     * your ad request.
     */
    public static SpotXAdBuilder newAdBuilder(String channelID) {
        Assert.test(_ctx != null, "SpotX has not been initialized!");

        return new SpotXAdBuilder(_ctx, channelID);
    }

    /**
     * Sets a 3rd party configuration value for the specified key
     *
     * @param key The configuration key
     * @param value The configuration value for the given key
     */
    public static void setConfigurationValue(@NonNull String key, @Nullable String value) {
        Assert.test(_ctx != null, "SpotX has not been initialized!");

        SharedPreferences.Editor settings = _ctx.getSettings().edit();
        // A null value removes an existing key; a null for an absent key goes to putString, which
        // stores null there.
        if ((value == null) && _ctx.getSettings().contains(key)) {
            settings.remove(key);
        } else {
            settings.putString(key, value);
        }

        settings.apply();
    }

    /**
     * Sets a 3rd party configuration value for the specified key
     *
     * @param key The configuration key
     * @param value The configuration value for the given key
     */
    public static void setConfigurationValue(@NonNull String key, boolean value) {
        Assert.test(_ctx != null, "SpotX has not been initialized!");

        SharedPreferences.Editor settings = _ctx.getSettings().edit();
        settings.putBoolean(key, value);
        settings.apply();
    }
}
