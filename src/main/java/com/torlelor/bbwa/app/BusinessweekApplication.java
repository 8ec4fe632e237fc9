/*
 * Answers app-wide questions about the device class, orientation, screen sizes in pixels, network
 * state and the installed package, and starts the crash reporter and analytics. onCreate stores
 * the running application in a static field, and almost every static helper reads resources or
 * system services through it, so they may only be called once onCreate has run. The crash reporter
 * is started at most once per process, guarded by a synchronized flag. QA mode, the survey
 * settings and the Twitter credentials are read from ConfigManager or string resources on each
 * call.
 */
package com.torlelor.bbwa.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.dataobjects.Config;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.login.TwitterInfo;
import com.crittercism.app.Crittercism;

import java.util.Locale;

/**
 * The application singleton: device class, screen metrics, network state and app info for the
 * whole app. Subclasses put their own set-up after super.onCreate().
 */
public class BusinessweekApplication extends Application {
    private static final String TAG = BusinessweekApplication.class.getSimpleName();

    private static BusinessweekApplication instance;
    private static boolean crittercismInitialized;

    public static BusinessweekApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance must be set before the set-up calls below and before any static helper,
        // since all of them dereference it; isDebugBuild is the only helper here that checks it
        // for null.
        instance = this;
        initCrittercism();
        AnalyticsManager.initialize();
    }

    /**
     * Flips the QA mode that "bbdebug qamode" in search turns on and off.
     */
    public void toggleQAMode() {
        ConfigManager configManager = ConfigManager.getInstance(this);
        // Reads the stored flag and writes its negation, so two calls return QA mode to where it
        // started.
        configManager.setQAMode(!configManager.isQAMode());
    }

    //==============================================================================
    // Device class and orientation
    //==============================================================================

    /**
     * Tablets are devices whose smallest width is at least 600dp (resource bool is_tablet).
     */
    public static boolean isTablet() {
        return instance.getResources().getBoolean(R.bool.is_tablet);
    }

    /**
     * Extra large tablets are those with a smallest width of at least 720dp.
     */
    public static boolean isXLargeTablet() {
        return instance.getResources().getConfiguration().smallestScreenWidthDp >= 720;
    }

    public static boolean isNexus7() {
        // Lowercasing with Locale.US keeps the match independent of the device's default locale,
        // so a model such as "Nexus 7 (2013)" matches on any device.
        return Build.MODEL != null && Build.MODEL.toLowerCase(Locale.US).contains("nexus 7");
    }

    public static boolean isPortrait() {
        return instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape() {
        return instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static String getCurrentOrientation() {
        // Any orientation other than landscape, undefined included, is reported as "Portrait".
        return isLandscape() ? "Landscape" : "Portrait";
    }

    //==============================================================================
    // Screen metrics (pixels)
    //==============================================================================

    private static DisplayMetrics getDisplayMetrics() {
        return instance.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static float getScreenDensity() {
        return getDisplayMetrics().density;
    }

    public static int getScreenDensityDpi() {
        return getDisplayMetrics().densityDpi;
    }

    public static int getStatusBarHeight() {
        return getSystemDimension("status_bar_height");
    }

    public static int getNavigationBarHeight() {
        // The system keeps a separate navigation bar resource for landscape, so the name is chosen
        // from the current orientation.
        return getSystemDimension(isLandscape() ? "navigation_bar_height_landscape" : "navigation_bar_height");
    }

    private static int getSystemDimension(String name) {
        Resources resources = instance.getResources();
        int resourceId = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, and the height is then
        // reported as 0 pixels rather than failing.
        return (resourceId > 0) ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    public static int getActionBarHeight() {
        TypedValue typedValue = new TypedValue();
        // When the theme does not define actionBarSize the height is 0; otherwise the resolved
        // dimension is converted for this screen, e.g. 56dp at density 2.0 gives 112 pixels.
        if (instance.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, getDisplayMetrics());
        }
        return 0;
    }

    public static int convertDensityIndependentToPixels(int dp) {
        // Rounds rather than truncates: 3 dp at density 1.5 is 4.5 and gives 5 pixels, 10 dp gives
        // 15.
        return Math.round(dp * getScreenDensity());
    }

    //==============================================================================
    // Network
    //==============================================================================

    public static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the connectivity service is missing or no network is active; callers treat
        // both as offline.
        return (connectivityManager != null) ? connectivityManager.getActiveNetworkInfo() : null;
    }

    public static boolean isConnectivityAvailable() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * "Offline" without a connection, else the network type, e.g. "WIFI" or "MOBILE".
     */
    public static String getCurrentNetwork() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return "Offline";
        }
        // Any connected type other than Wi-Fi, including Ethernet or Bluetooth, is reported as
        // "Mobile".
        return (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) ? "WiFi" : "Mobile";
    }

    /**
     * A device without telephony only ever uses Wi-Fi, so it needs no data-usage disclaimer.
     */
    public static boolean isWiFiOnlyDevice() {
        return !instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    //==============================================================================
    // App info
    //==============================================================================

    public static String getDefaultLanguage() {
        return Locale.getDefault().getLanguage();
    }

    private static PackageInfo getPackageInfo() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package should not fail, but if it does the version helpers
            // fall back to "" and 0.
            return null;
        }
    }

    public static String getApplicationVersionName() {
        PackageInfo packageInfo = getPackageInfo();
        return (packageInfo != null && packageInfo.versionName != null) ? packageInfo.versionName : "";
    }

    public static int getApplicationBuildNumber() {
        PackageInfo packageInfo = getPackageInfo();
        return (packageInfo != null) ? packageInfo.versionCode : 0;
    }

    public static boolean isDebugBuild() {
        // Tests the debuggable flag of the installed package, not a compile-time constant.
        return instance != null && (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    //==============================================================================
    // Set-up
    //==============================================================================

    /**
     * Starts the crash reporter once, when an app id is configured.
     */
    public static synchronized void initCrittercism() {
        if (!crittercismInitialized) {
            String appId = instance.getString(R.string.crittercism_app_id);
            // An empty app id skips the reporter, yet the flag below is still set, so a later call
            // never tries again.
            if (!TextUtils.isEmpty(appId)) {
                Crittercism.initialize(instance, appId);
            }
            crittercismInitialized = true;
        }
    }

    /**
     * The survey runs only when the downloaded config enables it; no survey SDK is bundled, so an
     * enabled survey is only logged.
     */
    public static void initForeSee() {
        Config.ForeSeeConfig foreSeeConfig = ConfigManager.getInstance(instance).getForeSeeConfig();
        if (foreSeeConfig != null && foreSeeConfig.enabled) {
            // Only the configured launch count and age in days are logged.
            DebugUtils.Log.i(TAG, "Survey enabled after " + foreSeeConfig.launch_count + " launches and " + foreSeeConfig.age_in_days + " days.");
        }
    }

    public static TwitterInfo getTwitterInfo() {
        // Builds a new TwitterInfo from two string resources on each call.
        return new TwitterInfo(instance.getString(R.string.twitter_consumer_key), instance.getString(R.string.twitter_consumer_secret));
    }
}
