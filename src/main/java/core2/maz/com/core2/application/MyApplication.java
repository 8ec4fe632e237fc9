package core2.maz.com.core2.application;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.torlelor.bbwa.app.BusinessweekApplication;

import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConfig;
import core2.maz.com.core2.data.api.apiclient.BConnectAPIClient;
import core2.maz.com.core2.data.api.apiclient.BConnectAPIRequest;
import core2.maz.com.core2.features.purchases.PurchaseHelper;

import java.util.HashMap;

/**
 * The Application of both halves: it is the BusinessweekApplication object, so both singletons are
 * the one live object. Adds core2's start-up, its analytics trackers, the Facebook event logger and
 * the audio player's flags.
 */
public class MyApplication extends BusinessweekApplication {

    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Audio player flags are static and process-wide; they are only ever set here.
     */
    private static boolean audioPlay;
    private static boolean isAudioPlaying;
    private static boolean isLockedAudioPlaying;
    private static boolean isToBeResumed;

    private final HashMap<TrackerName, Tracker> trackers = new HashMap<>();
    private Tracker masterTracker;
    private AppEventsLogger appEventsLogger;

    @Override
    public void onCreate() {
        // The parent's start-up runs first; the core2 clients and purchases are set up after it,
        // on this same object.
        super.onCreate();
        BConnectAPIClient.init(BConnectAPIRequest.class, this);
        PurchaseHelper.getInstance().purchasesSetup(this);
    }

    public static MyApplication getInstance() {
        // A null instance casts to null; an instance that is not a MyApplication would throw
        // ClassCastException.
        return (MyApplication) BusinessweekApplication.getInstance();
    }

    /**
     * The application context, or null before the application is created.
     */
    public static Context getAppContext() {
        return getInstance() == null ? null : getInstance().getApplicationContext();
    }

    /**
     * The screen density (pixels per dp).
     */
    public static float getScale() {
        // Throws NullPointerException when called before the application exists, since the context
        // is then null.
        return getAppContext().getResources().getDisplayMetrics().density;
    }

    public static void setAudioPlay(boolean audioPlay) {
        MyApplication.audioPlay = audioPlay;
    }

    public static void setIsAudioPlaying(boolean isAudioPlaying) {
        MyApplication.isAudioPlaying = isAudioPlaying;
    }

    public static void setIsLockedAudioPlaying(boolean isLockedAudioPlaying) {
        MyApplication.isLockedAudioPlaying = isLockedAudioPlaying;
    }

    public static void setIsToBeResumed(boolean isToBeResumed) {
        MyApplication.isToBeResumed = isToBeResumed;
    }

    /**
     * The app's own Google Analytics tracker, made on first use from the configured tracking id.
     */
    public synchronized Tracker getClientTracker(TrackerName trackerName) {
        // Synchronized, so two threads cannot both make a tracker for one name. Every name gets a
        // tracker with the same GA_TRACKING_ID.
        if (!trackers.containsKey(trackerName))
            trackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker(AppConfig.GA_TRACKING_ID));
        return trackers.get(trackerName);
    }

    /**
     * The platform's tracker that every app reports to as well.
     */
    public synchronized Tracker getMasterTracker() {
        // Made once per process and reused afterwards.
        if (masterTracker == null)
            masterTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.kMasterGATrackingId));
        return masterTracker;
    }

    /**
     * One logger is made lazily and reused for every event.
     */
    public synchronized AppEventsLogger getAppLoggerInstance() {
        if (appEventsLogger == null)
            appEventsLogger = AppEventsLogger.newLogger(this);
        return appEventsLogger;
    }
}
