package core2.maz.com.core2.features.analytics;

import static core2.maz.com.core2.application.MyApplication.TrackerName.APP_TRACKER;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.HitBuilders.TimingBuilder;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import core2.maz.com.core2.R;
import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.constants.AppConfig;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.data.model.SubscriptionInfo;
import core2.maz.com.core2.data.model.Subscriptions;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.DateUtils;
import core2.maz.com.core2.utills.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so the timer maps below are shared by all callers for the life of the
 * process, and a start in one screen can be ended from another as long as the key string matches.
 */
public class GoogleAnalyaticHandler {

    /**
     * Platform labels sent as custom dimension 1 on every hit; getPlatformType picks one from
     * AppConstants.isAmazon.
     */
    private static final String PLATFORM_TYPE_AMAZON = "Amazon-Mobile";
    private static final String PLATFORM_TYPE_ANDROID = "Android-Mobile";

    /**
     * Open general timers, including time-in-feed, keyed by action. Each map holds at most one
     * builder per action, so starting the same action again overwrites the earlier start time and
     * only the latest start is measured. The capacity of 4 is only an initial sizing hint, and the
     * maps grow as needed.
     */
    private static Map<String, TimingBuilder> sessionList = new HashMap<String, TimingBuilder>(4);
    /**
     * Each media type has its own map, so equal action strings in different categories cannot
     * collide, and each start/end pair reads and writes only its own map.
     */
    private static Map<String, TimingBuilder> pdfSessionList = new HashMap<String, TimingBuilder>(4);
    private static Map<String, TimingBuilder> videoSessionList = new HashMap<String, TimingBuilder>(4);
    private static Map<String, TimingBuilder> audioSessionList = new HashMap<String, TimingBuilder>(4);
    private static Map<String, TimingBuilder> imageOpenSessionList = new HashMap<String, TimingBuilder>(4);
    private static Map<String, TimingBuilder> articleSessionList = new HashMap<String, TimingBuilder>(4);

    /**
     * Evaluated on every call, so each hit reflects the current value of AppConstants.isAmazon.
     */
    private static String getPlatformType() {
        if (AppConstants.isAmazon) {
            return PLATFORM_TYPE_AMAZON;
        } else {
            return PLATFORM_TYPE_ANDROID;
        }
    }

    /**
     * Sends an unlabelled event, with the label set to the empty string, to both trackers. It then
     * forwards the event to LocalyticsWrapper and, on staging with logging enabled, writes it to
     * logcat and the analytics file. Each tracker gets its own freshly built hit map.
     */
    public static void logEventToGA(final String category, final String action) {

        MyApplication.getInstance().getClientTracker(APP_TRACKER)
                .send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel("")
                        .setCustomDimension(1, getPlatformType())
                        .build());

        MyApplication.getInstance().getMasterTracker()
                .send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel("")
                        .setCustomDimension(1, getPlatformType())
                        .build());

        LocalyticsWrapper.logEventToLocalytics(category, action);

        // Both conditions are required: the persisted toggle has no effect on builds where
        // AppConfig.IS_STAGING is false, so no file appends happen there.
        if (PersistentManager.isAnalyticsLoggedEnableOnStaging() && AppConfig.IS_STAGING) {
            String methodCall = "[ TimeStamp : " + DateUtils.getCurrentDateTime("dd/MMM/yyyy hh:mm:ss") + "]," + "\n [ Method Name : logEventToGA ]," + "\n[ Category Name : " + category + " ]," + "\n[ action : " + action + " ]," + "\n," + "[ PlatformType : " + getPlatformType() + " ]" + "\n" + "\n";
            Log.e("Analytics", methodCall);
            FileManager.appendTextInAnalyticsFile(methodCall);
        }
    }

    /**
     * Labelled event that is always forwarded to LocalyticsWrapper; it delegates to logEvent with
     * isLocalytics set to true.
     */
    public static void logEventToGA(final String category, final String action, final String label) {
        logEvent(category, action, label, true);
    }

    /**
     * Core labelled event sender. Every timed-event start method calls it with isLocalytics false,
     * so the start is counted as a plain event on both trackers but is not sent to
     * LocalyticsWrapper. The matching end sends its timing data there through
     * sendEndTimeEventToLocalytics instead.
     */
    public static void logEvent(final String category, final String action, final String label, boolean isLocalytics) {

        MyApplication.getInstance().getClientTracker(APP_TRACKER).send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setCustomDimension(1, getPlatformType())
                .build());

        MyApplication.getInstance().getMasterTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setCustomDimension(1, getPlatformType())
                .build());

        if (isLocalytics)
            LocalyticsWrapper.logEventToLocalytics(category, action, label);

        if (PersistentManager.isAnalyticsLoggedEnableOnStaging() && AppConfig.IS_STAGING) {
            String methodCall = "[ Method Name : logEventToGA ]," + "\n[ Category Name : " + category + " ]," + "\n[ action : " + action
                    + " ]," + "\n[ label :  " + label + " ]," + "\n[ PlatformType : " + getPlatformType() + " ]" + " \n\n";
            Log.e("Analytics-screen", methodCall);
            FileManager.appendTextInAnalyticsFile(methodCall);
        }
    }

    /**
     * Sends a screen view to both trackers by setting the tracker's screen name, sending the hit,
     * then resetting the name to null. A value set on a Google Analytics Tracker is attached to
     * every later hit it sends, so without the reset, later event hits would carry this screen
     * name too.
     */
    public static void logScreenView(String screenName, String fileName) {

        Tracker clientTracker = MyApplication.getInstance().getClientTracker(APP_TRACKER);
        clientTracker.setScreenName(screenName);
        clientTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, getPlatformType()).build());
        clientTracker.setScreenName(null);

        // The master tracker gets the same set-send-reset sequence, so both trackers record
        // identical screen views.
        Tracker masterTracker = MyApplication.getInstance().getMasterTracker();
        masterTracker.setScreenName(screenName);
        masterTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, getPlatformType()).build());
        masterTracker.setScreenName(null);

        if (PersistentManager.isAnalyticsLoggedEnableOnStaging() && AppConfig.IS_STAGING) {
            String methodCall = "[ TimeStamp : " + DateUtils.getCurrentDateTime("dd/MMM/yyyy hh:mm:ss") + "]," + "\n[ Method Name : logScreenView ]," + "\n[ ScreenName: " + screenName + " ]," + "\n[ PlatformType : " + getPlatformType() + " ]" + " \n\n";
            Log.e("Analytics-screen", methodCall);
            FileManager.appendTextInAnalyticsFile(methodCall);
        }
    }

    /**
     * Opens a general timer. The builder's value holds the start time in epoch milliseconds until
     * endTimedEvent replaces it with the elapsed time. It is stored under the action, so
     * endTimedEvent must be given the identical action string. A plain event with the same
     * category, action and label is sent at once so that the start itself is counted.
     */
    public static void startTimedEvent(String category, String action, String label) {

        long startTime = Calendar.getInstance().getTimeInMillis();
        TimingBuilder builder = new HitBuilders.TimingBuilder()
                .setCategory(category)
                .setVariable(action)
                .setLabel(label)
                .setCustomDimension(1, getPlatformType())
                .setValue(startTime);

        // Replaces any open timer with the same action; the earlier start time is dropped and
        // never sent.
        sessionList.put(action, builder);
        logEvent(category, action, label, false);

        if (PersistentManager.isAnalyticsLoggedEnableOnStaging() && AppConfig.IS_STAGING) {
            String methodCall = "[ TimeStamp : " + DateUtils.getCurrentDateTime("dd/MMM/yyyy hh:mm:ss") + "]," + "\n[ Method Name : startTimedEvent ]," + "\n" + " [ Category Name : " + category + " ]," + " \n" + " [ action : " + action
                    + " ]," + "\n" + " [ label :  " + label + " ]," + " \n" + " [ PlatformType : " + getPlatformType() + " ,"
                    + "\n" + " [ Start Time : " + DateUtils.convertLongToDate(startTime, "dd/MM/yyyy hh:mm:ss") + " ]"
                    + " \n\n";
            Log.e("Analytics", methodCall);
            FileManager.appendTextInAnalyticsFile(methodCall);
        }
    }

    /**
     * Opens the PDF view timer, labelled with the item's path from getItemPath. A second
     * "(offline)" timer is added when the device has no connection at this moment. A null menu
     * starts nothing.
     */
    public static void setPdfStartTimeEvent(boolean isLock, Menu menu) {

        if (menu != null) {

            // Example: isLock true gives the key "PDF View (locked)", and setPdfEndTime must
            // rebuild exactly this string to close it.
            String action = "PDF View (" + (isLock ? "locked" : "unlocked") + ")";
            String path = getItemPath(menu);

            startPdfTimedEvent("PDF", action, path);
            if (!AppUtils.isInternetAvailableOnDevice())
                startPdfTimedEvent("PDF", "PDF View (offline)", path);
        }
    }

    /**
     * Closes the timers opened by setPdfStartTimeEvent. isLock must match the value passed at
     * start because it selects the map key. The offline key is closed only if the device is
     * offline when this runs, not according to whether an offline timer was opened;
     * endPdfTimedEvent skips keys with no open timer.
     */
    public static void setPdfEndTime(boolean isLock) {

        String action = "PDF View (" + (isLock ? "locked" : "unlocked") + ")";
        endPdfTimedEvent(action);

        if (!AppUtils.isInternetAvailableOnDevice())
            endPdfTimedEvent("PDF View (offline)");
    }

    /**
     * Same as startTimedEvent, but stores the builder in pdfSessionList, so only endPdfTimedEvent
     * can close it.
     */
    private static void startPdfTimedEvent(String category, String action, String label) {
        long startTime = Calendar.getInstance().getTimeInMillis();
        TimingBuilder builder = new HitBuilders.TimingBuilder()
                .setCategory(category)
                .setVariable(action)
                .setLabel(label)
                .setCustomDimension(1, getPlatformType())
                .setValue(startTime);

        pdfSessionList.put(action, builder);
        logEvent(category, action, label, false);

        if (PersistentManager.isAnalyticsLoggedEnableOnStaging() && AppConfig.IS_STAGING) {
            String methodCall = "[ TimeStamp : " + DateUtils.getCurrentDateTime("dd/MMM/yyyy hh:mm:ss") + "]," + "\n[ Method Name : startPdfTimedEvent ]," + "\n" + " [ Category Name : " + category + " ]," + " \n" + " [ action : " + action
                    + " ]," + "\n" + " [ label :  " + label + " ]," + " \n" + " [ PlatformType : " + getPlatformType() + " ,"
                    + "\n" + " [ Start Time : " + DateUtils.convertLongToDate(startTime, "dd/MM/yyyy hh:mm:ss") + " ]"
                    + " \n\n";
            Log.e("Analytics", methodCall);
            FileManager.appendTextInAnalyticsFile(methodCall);
        }
    }

    /**
     * Closes a PDF timer. The start time comes back from the built hit's "&utt" parameter, the
     * Measurement Protocol user timing time, which still holds the value set at start. Example:
     * started at 10,000 ms and ended at 55,500 ms gives diffTime 45,500, which is sent as the
     * timing value. An unknown key does nothing.
     */
    private static void endPdfTimedEvent(String eventName) {
        if (pdfSessionList.get(eventName) != null) {

            TimingBuilder builder = pdfSessionList.get(eventName);
            Map<String, String> params = builder.build();
            // Long.parseLong works only because the value is still the start time here; after
            // setValue(diffTime) the same parameter would hold the elapsed time.
            long startTime = Long.parseLong(params.get("&utt"));
            long endTime = Calendar.getInstance().getTimeInMillis();
            long diffTime = endTime - startTime;

            // This overwrites the stored start time, which is why the entry is removed below:
            // reading it again would treat the elapsed time as a start time.
            builder.setValue(diffTime);
            // The builder is built once per tracker, so each send gets its own parameter map with
            // the elapsed value.
            MyApplication.getInstance().getClientTracker(APP_TRACKER).send(builder.build());
            MyApplication.getInstance().getMasterTracker().send(builder.build());
            LocalyticsWrapper.sendEndTimeEventToLocalytics(builder, diffTime, startTime, endTime);

            if (PersistentManager.isAnalyticsLoggedEnableOnStaging() && AppConfig.IS_STAGING) {

                String methodCall = getContent("endPdfTimedEvent", startTime, endTime, diffTime, builder);
                FileManager.appendTextInAnalyticsFile(methodCall);
            }

            // Removal makes a second end call for the same key a no-op until a new start.
            pdfSessionList.remove(eventName);
        }
    }

    //-----------------------  Start and End for Audio  ------------------

    public static void startAudioTimedEvent(String category, String action, String label) {

        // Opens an audio timer in audioSessionList, keyed by action. A single playback through
        // setAudioStartTimeEvent can open up to four of these at once, each under a different
        // action.
        long startTime = Calendar.getInstance().getTimeInMillis();
        TimingBuilder builder = new HitBuilders.TimingBuilder()
                .setCategory(category)
                .setVariable(action)
                .setLabel(label)
                .setCustomDimension(1, getPlatformType())
                .setValue(startTime);

        audioSessionList.put(action, builder);
        logEvent(category, action, label, false);

        if (PersistentManager.isAnalyticsLoggedEnableOnStaging() && AppConfig.IS_STAGING) {
            String methodCall = "[ TimeStamp : " + DateUtils.getCurrentDateTime("dd/MMM/yyyy hh:mm:ss") + "]," + "\n[ Method Name : startAudioTimedEvent ]," + "\n" + " [ Category : " + category + " ]," + " \n" + " [ action : " + action
                    + " ]," + "\n" + "  [ label :  " + label + " ]," + " \n" + " [ PlatformType : " + getPlatformType() + ","
                    + "\n" + " [ Start Time : " + DateUtils.convertLongToDate(startTime, "dd/MM/yyyy hh:mm:ss") + " ]"
                    + " \n\n";
            Log.e("Analytics", methodCall);
            Log.d("AudioSessionList", "startAudioTimedEvent: " + label);
            FileManager.appendTextInAnalyticsFile(methodCall);
        }
    }

    /**
     * Closes an audio timer with the same computation and removal as endPdfTimedEvent. It formats
     * its own staging record, in which "&utv" is the action, "&utc" the category and "&utl" the
     * label, with the difference shown in whole seconds.
     */
    public static void endAudioTimedEvent(String eventName) {
        if (audioSessionList.get(eventName) != null) {

            TimingBuilder builder = audioSessionList.get(eventName);
            Map<String, String> params = builder.build();
            long startTime = Long.parseLong(params.get("&utt"));
            long endTime = Calendar.getInstance().getTimeInMillis();
            long diffTime = endTime - startTime;

            builder.setValue(diffTime);
            MyApplication.getInstance().getClientTracker(APP_TRACKER).send(builder.build());
            MyApplication.getInstance().getMasterTracker().send(builder.build());
            LocalyticsWrapper.sendEndTimeEventToLocalytics(builder, diffTime, startTime, endTime);

            if (PersistentManager.isAnalyticsLoggedEnableOnStaging() && AppConfig.IS_STAGING) {
                String methodCall = "[ TimeStamp : " + DateUtils.getCurrentDateTime("dd/MMM/yyyy hh:mm:ss") + "],"
                        + "[ Method Name : endAudioTimedEvent]," + "\n [ Duplicate -> eventName for testing purpose " + eventName + " ]," + "\n"
                        + " [ action : " + builder.build().get("&utv") + " ]," + "\n" + " [ Category : "
                        + builder.build().get("&utc") + " ]," + "\n" + " [ label : " + builder.build().get("&utl") + " ]," + "\n"
                        + " [ PlatformType : " + getPlatformType() + " ," + "\n" + " [ Start Time : "
                        + DateUtils.convertLongToDate(startTime, "dd/MM/yyyy hh:mm:ss") + " ]," + "\n" + " [ End Time : "
                        + DateUtils.convertLongToDate(endTime, "dd/MM/yyyy hh:mm:ss") + " ]," + "\n" + " [ Difference Time : "
                        + diffTime / 1000 + " ] \n\n";
                Log.e("Analytics", methodCall);
                Log.d("AudioSessionList", "endAudioTimedEvent: " + builder.build().get("&utl"));
                FileManager.appendTextInAnalyticsFile(methodCall);
            }

            audioSessionList.remove(eventName);

        }
    }

    //-----------------------  Start and End for Video  ------------------

    public static void startVideoTimedEvent(String category, String action, String label) {

        // Opens a video timer in videoSessionList. setVideoStartTimeEvent can open up to four at
        // once (main, saved, search and autoplay), each under a distinct action.
        long startTime = Calendar.getInstance().getTimeInMillis();
        TimingBuilder builder = new HitBuilders.TimingBuilder()
                .setCategory(category)
                .setVariable(action)
                .setLabel(label)
                .setCustomDimension(1, getPlatformType())
                .setValue(startTime);

        videoSessionList.put(action, builder);
        logEvent(category, action, label, false);

        if (PersistentManager.isAnalyticsLoggedEnableOnStaging() && AppConfig.IS_STAGING) {
            String methodCall = "[ TimeStamp : " + DateUtils.getCurrentDateTime("dd/MMM/yyyy hh:mm:ss") + "]," + "\n[ Method Name : startVideoTimedEvent ]," + "\n" + " [ Category : " + category + " ]," + " \n" + " [ action : " + action
                    + " ]," + "\n" + "  [ label :  " + label + " ]," + " \n" + " [ PlatformType : " + getPlatformType() + ","
                    + "\n" + " [ Start Time : " + DateUtils.convertLongToDate(startTime, "dd/MM/yyyy hh:mm:ss") + " ]"
                    + " \n\n";
            Log.e("Analytics", methodCall);
            FileManager.appendTextInAnalyticsFile(methodCall);
        }
    }

    /**
     * Closes a video timer with the same computation, record format and removal as
     * endAudioTimedEvent.
     */
    public static void endVideoTimedEvent(String eventName) {
        if (videoSessionList.get(eventName) != null) {

            TimingBuilder builder = videoSessionList.get(eventName);
            Map<String, String> params = builder.build();
            long startTime = Long.parseLong(params.get("&utt"));
            long endTime = Calendar.getInstance().getTimeInMillis();
            long diffTime = endTime - startTime;

            builder.setValue(diffTime);
            MyApplication.getInstance().getClientTracker(APP_TRACKER).send(builder.build());
            MyApplication.getInstance().getMasterTracker().send(builder.build());
            LocalyticsWrapper.sendEndTimeEventToLocalytics(builder, diffTime, startTime, endTime);

            if (PersistentManager.isAnalyticsLoggedEnableOnStaging() && AppConfig.IS_STAGING) {
                String methodCall = "[ TimeStamp : " + DateUtils.getCurrentDateTime("dd/MMM/yyyy hh:mm:ss") + "],"
                        + "[ Method Name : endVideoTimedEvent]," + "\n [ Duplicate -> eventName for testing purpose " + eventName + " ]," + "\n"
                        + " [ action : " + builder.build().get("&utv") + " ]," + "\n" + " [ Category : "
                        + builder.build().get("&utc") + " ]," + "\n" + " [ label : " + builder.build().get("&utl") + " ]," + "\n"
                        + " [ PlatformType : " + getPlatformType() + " ," + "\n" + " [ Start Time : "
                        + DateUtils.convertLongToDate(startTime, "dd/MM/yyyy hh:mm:ss") + " ]," + "\n" + " [ End Time : "
                        + DateUtils.convertLongToDate(endTime, "dd/MM/yyyy hh:mm:ss") + " ]," + "\n" + " [ Difference Time : "
                        + diffTime / 1000 + " ] \n\n";
                Log.e("Analytics", methodCall);
                FileManager.appendTextInAnalyticsFile(methodCall);
            }

            videoSessionList.remove(eventName);

        }
    }


    /**
     * Builds the staging record shared by the general, PDF and image end methods and writes it to
     * logcat; the caller appends the returned text to the analytics file. Difference Time is whole
     * seconds by integer division: 45,500 ms prints as 45, and anything under 1,000 ms prints as
     * 0.
     */
    private static String getContent(String methodName, long startTime, long endTime, long diffTime, TimingBuilder builder) {
        String methodCall = "[ TimeStamp : " + DateUtils.getCurrentDateTime("dd/MMM/yyyy hh:mm:ss") + "],"
                + "\n[ Method Name : " + methodName + " ]," + "\n" + " [ action : " + builder.build().get("&utv")
                + " ]," + "\n" + " [ Category : " + builder.build().get("&utc") + " ]," + "\n" + " [ label : "
                + builder.build().get("&utl") + " ]," + "\n" + " [ PlatformType : " + getPlatformType() + " ," + "\n"
                + " [ Start Time : " + DateUtils.convertLongToDate(startTime, "dd/MM/yyyy hh:mm:ss") + " ]," + "\n"
                + " [ End Time : " + DateUtils.convertLongToDate(endTime, "dd/MM/yyyy hh:mm:ss") + " ]," + "\n"
                + " [ Difference Time : " + diffTime / 1000 + " ] \n\n";

        Log.e("Analytics", methodCall);
        return methodCall;
    }

    /**
     * Closes a timer opened by startTimedEvent, including the time-in-feed timer, whose key is the
     * category name saved by TimeInFeedStartLogEvent.
     */
    public static void endTimedEvent(String eventName) {
        if (sessionList.get(eventName) != null) {

            TimingBuilder builder = sessionList.get(eventName);
            Map<String, String> params = builder.build();
            long startTime = Long.parseLong(params.get("&utt"));
            long endTime = Calendar.getInstance().getTimeInMillis();
            long diffTime = endTime - startTime;

            builder.setValue(diffTime);
            MyApplication.getInstance().getClientTracker(APP_TRACKER).send(builder.build());
            MyApplication.getInstance().getMasterTracker().send(builder.build());
            LocalyticsWrapper.sendEndTimeEventToLocalytics(builder, diffTime, startTime, endTime);

            if (PersistentManager.isAnalyticsLoggedEnableOnStaging() && AppConfig.IS_STAGING) {
                String methodCall = getContent("endTimedEvent", startTime, endTime, diffTime, builder);
                FileManager.appendTextInAnalyticsFile(methodCall);
            }
            sessionList.remove(eventName);
        }

    }


    /**
     * Returns the price of the first feed subscription whose in-app identifier equals identifier,
     * ignoring case. It returns 0 for an empty identifier, a missing cached feed, a feed without
     * subscriptions, or no match. transactionEvent uses it only when a subscription arrives
     * without a positive price.
     */
    public static float getSubscriptionPrice(String identifier) {
        Feed feed = CachingManager.getAppFeed();
        if (TextUtils.isEmpty(identifier)) {
            return 0;
        } else {
            if (feed == null) {
                return 0;
            } else {
                if (feed.getSubscriptions() != null && feed.getSubscriptions().size() != 0) {
                    for (Subscriptions subscriptionsObj : feed.getSubscriptions()) {
                        if (subscriptionsObj.getIap() != null && !TextUtils.isEmpty(subscriptionsObj.getIap().getIdentifier()) && identifier.equalsIgnoreCase(subscriptionsObj.getIap().getIdentifier())) {
                            return subscriptionsObj.getIap().getPrice();
                        }
                    }
                } else {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Rounds half up to the given number of decimal places by scaling with 10 to the power of
     * places. Example with places 2: 9.987 becomes 998.7, Math.round gives 999, and 999 / 100
     * returns 9.99. A negative places value throws IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) {
            throw new IllegalArgumentException();
        } else {
            long factor = (long) Math.pow(10.0D, (double) places);
            value *= (double) factor;
            long tmp = Math.round(value);
            return (double) tmp / (double) factor;
        }
    }

    // ----------------------  for subscription and purchase ------------------------

    public static String getCompletePath(Menu item) {
        // Builds the root-first title path of item as getItemPath does, then appends
        // PersistentManager.getItemTitle() when that title is set and not already in the path.
        // Example: ancestors "Shows" and "Season 1", item "Episode 3" and stored title "Clip" give
        // "Shows | Season 1 | Episode 3 | Clip".
        ArrayList<String> pathCaregory = new ArrayList<>();
        String path = null;
        Menu parent = getParent(item);
        String itemName = Utils.getTitleForAnalytics(item);
        if (parent == null) {
            pathCaregory.add(itemName);
        } else {
            // A parent with an empty identifier stops the walk before it starts, leaving the list
            // empty so that only the item's own title is used.
            if (!TextUtils.isEmpty(parent.getIdentifier())) {
                recursiveCheckParent(parent, pathCaregory);
            }
        }
        // The item title is added only if no ancestor already has the same title, so an item
        // titled like its parent appears once. Inserting at index 0 and then reversing places it
        // last.
        if (!pathCaregory.contains(itemName)) {
            pathCaregory.add(0, itemName);
        }
        {
            // The titles were collected from the item up to the root, so reversing makes the path
            // read from the root down.
            Collections.reverse(pathCaregory);
            path = TextUtils.join(" | ", pathCaregory);

        }

        // The contains check is a substring test on the joined text, not a whole-segment match: a
        // stored title "Season" is not appended to a path that already contains "Season 1".
        if (!TextUtils.isEmpty(PersistentManager.getItemTitle())) {
            if (!path.contains(PersistentManager.getItemTitle())) {
                String mergePath = path + " | " + PersistentManager.getItemTitle();
                return mergePath;
            } else {
                return path;
            }
        } else {
            return path;
        }

    }

    /**
     * Same path as getCompletePath, but without the stored item title. Example: "Episode 3" under
     * "Season 1" under "Shows" collects ["Season 1", "Shows"], gains "Episode 3" at index 0, and
     * after reversing returns "Shows | Season 1 | Episode 3". A null menu returns null, and an
     * item with no parent returns just its title.
     */
    public static String getItemPath(Menu menu) {
        ArrayList<String> category = new ArrayList<>();
        if (menu == null)
            return null;

        Menu parent = getParent(menu);
        String itemName = Utils.getTitleForAnalytics(menu);
        if (parent == null) {
            category.add(itemName);
        } else {
            if (!TextUtils.isEmpty(parent.getIdentifier())) {
                recursiveCheckParent(parent, category);
            }
        }

        if (!category.contains(itemName)) {
            category.add(0, itemName);
        }
        Collections.reverse(category);
        return TextUtils.join(" | ", category);
    }

    /**
     * Appends the title of item, then of each ancestor in turn, nearest first. It stops at the
     * first missing parent or the first parent with an empty identifier, using one stack frame per
     * level of the menu tree.
     */
    private static void recursiveCheckParent(Menu item, ArrayList<String> caregory) {
        String itemName = Utils.getTitleForAnalytics(item);
        caregory.add(itemName);

        Menu itemParentRef = getParent(item);
        if (itemParentRef != null) {
            if (!TextUtils.isEmpty(itemParentRef.getIdentifier())) {
                recursiveCheckParent(itemParentRef, caregory);
            }
        }
    }

    /**
     * Looks up the parent through AppFeedManager by identifier; a null item or an empty identifier
     * returns null without a lookup.
     */
    private static Menu getParent(Menu item) {

        if (item != null && !TextUtils.isEmpty(item.getIdentifier())) {
            return AppFeedManager.getParent(item.getIdentifier());
        }
        return null;
    }

    /**
     * Logs a completed subscription using the context saved in PersistentManager before the
     * purchase flow. With no saved info, nothing is logged or cleared. Without an item identifier,
     * the screen view and event describe the subscribe window or section; with one, they describe
     * the item's path and its free-access state. In both cases a subscription transaction is sent
     * and the saved info is cleared.
     */
    public static void subscriptionLogEvent(String sku) {
        Menu item = null;
        SubscriptionInfo subscriptionInfo = PersistentManager.getSubscriptionInfo();
        if (subscriptionInfo == null)
            return;


        if (TextUtils.isEmpty(subscriptionInfo.getIdentifier())) {
            String categoryName = subscriptionInfo.getCategoryName();
            // actionName feeds only the screen name; the event action is chosen separately just
            // below.
            String actionName = "Sub Section".equals(subscriptionInfo.getScreenName()) ?
                    "Subscribe Section" : "Subscribe Window";
            // An sku that is not in the cached feed yields "default", giving a screen name such as
            // "Sub | default | Subscribe Window".
            String subScreenName = getSubscriptionType(sku);

            logScreenView("Sub | " + subScreenName + " | " + actionName, "");

            if ("Sub Section".equalsIgnoreCase(subscriptionInfo.getScreenName())) {
                logEventToGA(categoryName, "Sub Purchase - Sub Section", subScreenName);
            } else {
                logEventToGA(categoryName, "Sub Purchase - Sub Window", subScreenName);
            }

            transactionEvent(subScreenName, sku, true, subscriptionInfo.getPrice());
        } else {

            item = getMenuItem(subscriptionInfo.getIdentifier());
            String categoryName = subscriptionInfo.getCategoryName();
            String actionName = getActionForSubscription(item);

            // The path is computed twice, once for the screen label and once inside the event
            // label; both include any stored item title.
            String _label = getCompletePath(item);
            String sku_label = getSubscriptionType(sku);
            String labelCTA = sku_label + " | " + getCompletePath(item);

            logScreenView("Sub | " + sku_label + " | " + _label, "");

            // Items with neither timed access nor metering get the generic CTA action; otherwise
            // getActionForSubscription reports whether free access is inactive, active or expired.
            if (!AppUtils.isTimeAccess(item) && !MeteringManager.isMeteringExist()) {

                logEventToGA(categoryName, "Sub Purchase - CTA", labelCTA);
            } else {
                logEventToGA(categoryName, actionName, labelCTA);
            }
            transactionEvent(sku_label, sku, true, subscriptionInfo.getPrice());
        }
        // Clearing stops the same saved context from being attached to a later purchase.
        PersistentManager.setSubscriptionInfo(null);
    }

    /**
     * Logs a single-item purchase from the saved SubscriptionInfo. Only info with an item
     * identifier produces an event, a screen view and a non-subscription transaction; info without
     * one is cleared without logging anything. The event label is the item's feed title when
     * present, otherwise its analytics title.
     */
    public static void purchaseLogEvent(String sku) {
        Menu item = null;
        SubscriptionInfo subscriptionInfo = PersistentManager.getSubscriptionInfo();
        if (subscriptionInfo == null)
            return;
        if (!TextUtils.isEmpty(subscriptionInfo.getIdentifier())) {

            item = getMenuItem(subscriptionInfo.getIdentifier());
            String categoryName = subscriptionInfo.getCategoryName();
            String actionName = getActionForPurchases(item);

            /** Label for Event call */
            String labeleventCall = TextUtils.isEmpty(item.getFeedTitle()) ?
                    Utils.getTitleForAnalytics(item) : item.getFeedTitle();

            if (!AppUtils.isTimeAccess(item) && !MeteringManager.isMeteringExist()) {

                logEventToGA(categoryName, "Single Purchase - CTA", labeleventCall);
            } else {
                logEventToGA(categoryName, actionName, labeleventCall);
            }

            /** Label for Screen call */
            String labelScreen;

            // For content shown as a section, the screen label is the item title followed by its
            // feed title; otherwise it is the full path. The same label names the product in the
            // transaction.
            if (AppFeedManager.isContentAsSection(item.getIdentifier()))
                labelScreen = Utils.getTitleForAnalytics(item) + " | " + item.getFeedTitle();
            else
                labelScreen = getCompletePath(item);


            logScreenView("Purchase | " + labelScreen, "");
            transactionEvent(labelScreen, sku, false, subscriptionInfo.getPrice());
        }
        // The saved info is cleared even when no identifier was present, so it is used at most
        // once.
        PersistentManager.setSubscriptionInfo(null);
    }

    /**
     * Maps an sku to a duration label through the first feed subscription whose in-app identifier
     * matches, ignoring case. It returns "default" for an empty sku, no cached feed, no
     * subscriptions or no match.
     */
    private static String getSubscriptionType(String sku) {

        if (!TextUtils.isEmpty(sku) && CachingManager.getAppFeed() != null
                && CachingManager.getAppFeed().getSubscriptions() != null
                && CachingManager.getAppFeed().getSubscriptions().size() > 0) {
            ArrayList<Subscriptions> subscriptionsList = null;
            subscriptionsList = CachingManager.getAppFeed().getSubscriptions();
            if (subscriptionsList != null) {
                for (Subscriptions obj : subscriptionsList) {
                    if (obj.getIap() != null && obj.getIap().getIdentifier().equalsIgnoreCase(sku)) {
                        return AppUtils.getDuration(obj.getDuration());
                    }
                }
            }
        }
        return "default";
    }

    /**
     * Chooses the CTA state for a subscription event. With metering, the count is the viewed
     * count, and the state is Expired when no free accesses remain and Active otherwise. Without
     * metering, the count is timed times 1000 minus the stored unlock value, where "Expired" and
     * "Locked" count as empty. Example: timed 30 with stored "30000" gives 0, so Inactive; stored
     * "Expired" gives 30000 and Expired; stored "12000" gives 18000 and Active.
     */
    private static String getActionForSubscription(Menu item) {

        int freeViewCount = 0;
        int freeViewsCount = 0;
        int timedAccess = (item == null || item.getMenuAccess() == null) ? 0 : item.getMenuAccess().getTimed();
        // This value is used only in the non-metering branch below; with metering, the count comes
        // from MeteringManager.getViewedCount instead.
        freeViewsCount = MeteringManager.isMeteringExist() ? MeteringManager.getFreeViewsCount() : timedAccess * 1000;


        String activatedTime = PersistentManager.getFeedUnLockedTime(item.getIdentifier());
        String tempActivatedTime = "Expired".equalsIgnoreCase(activatedTime) ? "" :
                "Locked".equalsIgnoreCase(activatedTime) ? "" : activatedTime;


        freeViewCount = freeViewsCount;
        long meteringCount = 0;
        if (MeteringManager.isMeteringExist()) {
            meteringCount = MeteringManager.getViewedCount();
        } else {
            // Any stored value other than empty, "Expired" or "Locked" must be a decimal integer,
            // or Integer.parseInt throws NumberFormatException. The subtraction is done in int and
            // widened to long only on assignment.
            meteringCount = freeViewCount - (TextUtils.isEmpty(tempActivatedTime) ? 0 : Integer.parseInt(tempActivatedTime));
        }

        if (meteringCount == 0) {

            return "Sub Purchase - CTA (Inactive)";
        } else {
            if (MeteringManager.isMeteringExist()) {
                if (MeteringManager.getRemaningFreeAccessCount() == 0) {
                    return "Sub Purchase - CTA (Expired)";
                } else {
                    return "Sub Purchase - CTA (Active)";
                }
            } else {
                if ("Expired".equalsIgnoreCase(activatedTime)) {
                    return "Sub Purchase - CTA (Expired)";
                } else {
                    return "Sub Purchase - CTA (Active)";
                }
            }
        }


    }

    /**
     * Same decision as getActionForSubscription, returning "Single Purchase" action names, so a
     * change to the state rules applies to both methods.
     */
    private static String getActionForPurchases(Menu item) {

        int freeViewCount = 0;
        int freeViewsCount = 0;
        int timedAccess = (item == null || item.getMenuAccess() == null) ? 0 : item.getMenuAccess().getTimed();
        freeViewsCount = MeteringManager.isMeteringExist() ? MeteringManager.getFreeViewsCount() : timedAccess * 1000;


        String activatedTime = PersistentManager.getFeedUnLockedTime(item.getIdentifier());
        String tempActivatedTime = "Expired".equalsIgnoreCase(activatedTime) ? "" :
                "Locked".equalsIgnoreCase(activatedTime) ? "" : activatedTime;

        freeViewCount = freeViewsCount;
        long meteringCount = 0;
        if (MeteringManager.isMeteringExist()) {
            meteringCount = MeteringManager.getViewedCount();
        } else {
            meteringCount = freeViewCount - (TextUtils.isEmpty(tempActivatedTime) ? 0 : Integer.parseInt(tempActivatedTime));
        }

        if (meteringCount == 0) {

            return "Single Purchase - CTA (Inactive)";
        } else {
            if (MeteringManager.isMeteringExist()) {
                if (MeteringManager.getRemaningFreeAccessCount() == 0) {
                    return "Single Purchase - CTA (Expired)";
                } else {
                    return "Single Purchase - CTA (Active)";
                }
            } else {
                if ("Expired".equalsIgnoreCase(activatedTime)) {
                    return "Single Purchase - CTA (Expired)";
                } else {
                    return "Single Purchase - CTA (Active)";
                }
            }
        }
    }

    //---------------------- start for Metering  ---------

    public static void meteringStartLogEvent(String identifier) {

        // Logs "Meter - Start" for the item resolved from identifier, labelled with its complete
        // path.
        Menu menu = getMenuItem(identifier);
        String itemName = getCompletePath(menu);
        String category_type = "Metering";

        logEventToGA(category_type, "Meter - Start", itemName);
    }

    /**
     * Logs "Meter - Start" for menu only when the stored unlock value of lastParentLockedMenu
     * equals its timed access times 1000, written as text. Example: timed 60 logs only if the
     * stored value is exactly "60000"; empty, "Expired", "Locked" or any other number logs
     * nothing. lastParentLockedMenu and its menu access must be non-null.
     */
    public static void meteringStartLogEvent(Menu lastParentLockedMenu, Menu menu) {

        String unlockTimeStamp = PersistentManager.getFeedUnLockedTime(lastParentLockedMenu.getIdentifier());
        if (!TextUtils.isEmpty(unlockTimeStamp) && !"Expired".equalsIgnoreCase(unlockTimeStamp) && !"Locked".equalsIgnoreCase(unlockTimeStamp)) {

            String finalTimeStamp = String.valueOf(lastParentLockedMenu.getMenuAccess().getTimed() * 1000);
            if (!TextUtils.isEmpty(finalTimeStamp)) {
                if (unlockTimeStamp.equalsIgnoreCase(finalTimeStamp)) {
                    String itemName = getCompletePath(menu);
                    String category_type = "Metering";
                    logEventToGA(category_type, "Meter - Start", itemName);
                }
            }
        }
    }

    /**
     * Both expired-meter methods send the same event; this one first resolves the menu from its
     * identifier through getMenuItem.
     */
    public static void meteringExpiredViewLogEvent(String menuIdentifier) {
        Menu menu = getMenuItem(menuIdentifier);
        String itemName = getCompletePath(menu);
        logEventToGA("Metering", "Meter - Expired", itemName);
    }

    public static void meteringExpiredLogEvent(Menu item) {
        String itemName = getCompletePath(item);
        logEventToGA("Metering", "Meter - Expired", itemName);
    }

    /**
     * Produces the same text as getCompletePath, including any stored item title.
     */
    public static String createLabelFromMenu(Menu menu) {
        String menuName = getCompletePath(menu);
        return menuName;
    }

    //------------------------- For TimeInFeed------------------

    public static void TimeInFeedStartLogEvent(Menu selMenu, String categoryName) {
        // Starts the time-in-feed timer, with categoryName as both the event action and the timer
        // key, and the item's complete path as the label. The key is saved in PersistentManager so
        // that endTimeInFeedEvent can find it without the caller passing it again; a new start
        // replaces the saved key.
        if (selMenu == null)
            return;

        String itemPath = getCompletePath(selMenu);
        PersistentManager.setMparticleMeteringCategoryInfo(categoryName);
        startTimedEvent("Time In Feed", categoryName, itemPath);

    }

    /**
     * Variant for content shown as a section: the label is the selected item's title and feed
     * title, not a parent path, and rootSuperParentMenu only guards against null. Example: title
     * "Live" and feed title "Morning" give "Live | Morning"; with no title the label starts with "
     * | ", and with neither it stays empty.
     */
    public static void loggedTimeInFeedEventForContentAsSection(Menu rootSuperParentMenu, String categoryName, Menu selMenu) {
        if (rootSuperParentMenu == null)
            return;

        String itemPath = "";

        if (!AppUtils.isEmpty(selMenu) && !TextUtils.isEmpty(selMenu.getTitle()))
            itemPath += selMenu.getTitle();

        if (!AppUtils.isEmpty(selMenu) && !TextUtils.isEmpty(selMenu.getFeedTitle()))
            itemPath += " | " + selMenu.getFeedTitle();

        PersistentManager.setMparticleMeteringCategoryInfo(categoryName);
        startTimedEvent("Time In Feed", categoryName, itemPath);

    }

    /**
     * Ends the time-in-feed timer only when the first parent exists and is not of type "menu" and
     * a selection exists; in every other case it returns without ending anything.
     */
    public static void timeInFeedStopLogEvent(ArrayList<Menu> parentListMenu, Menu selMenu) {


        if (parentListMenu == null || parentListMenu.isEmpty() || parentListMenu.get(0) == null)
            return;
        if ("menu".equalsIgnoreCase(parentListMenu.get(0).getType()))
            return;

        if (selMenu == null)
            return;

        endTimeInFeedEvent();
    }

    /**
     * Ends the timer whose key TimeInFeedStartLogEvent saved, then clears the saved key so that a
     * repeated call does nothing. With no saved key, no hit is sent.
     */
    public static void endTimeInFeedEvent() {
        String categoryName = PersistentManager.getMparticleMeteringCategoryInfo();
        if (!TextUtils.isEmpty(categoryName)) {
            endTimedEvent(categoryName);
            PersistentManager.setMparticleMeteringCategoryInfo("");
        }

    }

    //------------------------- end for TimeInFeed------------------

    public static void screenNameLogEvent(Menu item, boolean isLocked) {
        // Screen view named by the item path, prefixed with "Locked | " for locked items, for
        // example "Locked | Shows | Season 1 | Episode 3". It uses the same set-send-reset
        // sequence as logScreenView so the name does not stick to later hits.
        String screenName = isLocked ? "Locked" + " | " : "";
        screenName = screenName + getItemPath(item);


        Tracker clientTracker = MyApplication.getInstance().getClientTracker(APP_TRACKER);
        clientTracker.setScreenName(screenName);
        clientTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, getPlatformType()).build());
        clientTracker.setScreenName(null);

        Tracker masterTracker = MyApplication.getInstance().getMasterTracker();
        masterTracker.setScreenName(screenName);
        masterTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, getPlatformType()).build());
        masterTracker.setScreenName(null);

        if (PersistentManager.isAnalyticsLoggedEnableOnStaging() && AppConfig.IS_STAGING) {
            String methodCall = "[ TimeStamp : " + DateUtils.getCurrentDateTime("dd/MMM/yyyy hh:mm:ss") + "]," + "\n[ Method Name : screenNameLogEvent ]," + "\n[ ScreenName : " + screenName + " ]," + "\n[ PlatformType : " + getPlatformType() + " \n\n";
            Log.e("Analytics", methodCall);
            FileManager.appendTextInAnalyticsFile(methodCall);
        }
    }

    /**
     * Sends an enhanced ecommerce purchase, carried on a screen view hit, to both trackers and to
     * LocalyticsWrapper, but only when the boolean resource kLogPurchaseEvents is true. Revenue is
     * the given price rounded to two places. For subscriptions, a price that is not positive falls
     * back to the cached feed price for sku; single purchases without a positive price record 0.
     * Example: a price of 4.999 rounds to 5.0.
     */
    public static void transactionEvent(String labelName, String sku, boolean isSubscription, float price) {

        if (!MyApplication.getAppContext().getResources().getBoolean(R.bool.kLogPurchaseEvents))
            return;
        double revenue = 0;

        if (isSubscription) {
            if (price > 0) {
                revenue = round(price, 2);
            } else {
                float priceFloat = getSubscriptionPrice(sku);
                if (priceFloat > 0) {
                    revenue = round(priceFloat, 2);
                }
            }

        } else {
            if (price > 0) {
                revenue = round(price, 2);
            }

        }


        // ProductImpression.
        Product product = new Product()
                .setId(sku)
                .setName(labelName)
                .setCategory("")
                .setBrand("")
                .setVariant("")
                .setPrice(revenue)
                .setCouponCode("")
                .setQuantity(1);
        // Build a ProductAction and set the action type to "purchase" along with
        // any additional desired ProductAction fields.
        ProductAction productAction = new ProductAction("purchase")
                .setTransactionRevenue(revenue)
                .setTransactionId("" + System.currentTimeMillis())
                .setTransactionCouponCode("")
                .setTransactionAffiliation("");

        // The product and purchase action travel on one screen view builder, which is built once
        // per tracker. The transaction id is the current time in milliseconds as text, so two
        // purchases logged in the same millisecond share an id.
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(productAction);

        Tracker clientTracker = MyApplication.getInstance().getClientTracker(APP_TRACKER);
        // "&cu" is the currency code parameter. A value set on a Tracker stays for every later hit
        // it sends, so USD remains set on both trackers after this call.
        clientTracker.set("&cu", "USD");
        clientTracker.send(builder.setCustomDimension(1, getPlatformType()).build());

        Tracker masterTracker = MyApplication.getInstance().getMasterTracker();
        masterTracker.set("&cu", "USD");
        masterTracker.send(builder.setCustomDimension(1, getPlatformType()).build());

        // LocalyticsWrapper receives the rounded revenue narrowed back to float.
        LocalyticsWrapper.transactionEvent(labelName, sku, (float) revenue);

        if (PersistentManager.isAnalyticsLoggedEnableOnStaging() && AppConfig.IS_STAGING) {
            String methodCall =
                    "[ TimeStamp : " + DateUtils.getCurrentDateTime("dd/MMM/yyyy hh:mm:ss") + "]," + "\n[ Method Name : purchaseEvent ],"
                            + " [ Sku Code : " + sku + " ]," + "[ PlatformType : " + getPlatformType() + " ," + " [ Quantity : 1 ] ,"
                            + "[ TransactionRevenue : " + revenue + " ]," + "\n [ Path : " + labelName + " ]" + " \n\n";
            Log.e("Analytics", methodCall);
            FileManager.appendTextInAnalyticsFile(methodCall);
        }

    }

    /**
     * Finds a menu by identifier, first directly through AppFeedManager.getItem and otherwise in
     * the modular menu list of its parent. The loop does not stop at a match, so with duplicate
     * identifiers (compared ignoring case) the last one wins. Returns null when neither lookup
     * finds it.
     */
    private static Menu getMenuItem(String identifier) {
        Menu item = AppFeedManager.getItem(identifier);
        if (item == null) {
            Menu parent = AppFeedManager.getParent(identifier);
            if (parent != null) {
                ArrayList<Menu> list = AppFeedManager.getModularMenuList(parent.getIdentifier());
                for (Menu cMenu : list) {
                    if (identifier.equalsIgnoreCase(cMenu.getIdentifier())) {
                        item = cMenu;
                    }
                }
            }
        }
        return item;
    }

    //-----------------------  Start and End for ArticleView  ------------------

    private static void startArticleViewTimedEvent(String category, String action, String label) {

        // Opens an article timer in articleSessionList. In-article link opens use the same map
        // under the fixed action "In-Article Link Open".
        long startTime = Calendar.getInstance().getTimeInMillis();
        TimingBuilder builder = new HitBuilders.TimingBuilder()
                .setCategory(category)
                .setVariable(action)
                .setLabel(label)
                .setCustomDimension(1, getPlatformType())
                .setValue(startTime);

        articleSessionList.put(action, builder);
        logEvent(category, action, label, false);

        if (PersistentManager.isAnalyticsLoggedEnableOnStaging() && AppConfig.IS_STAGING) {
            String methodCall = "[ TimeStamp : " + DateUtils.getCurrentDateTime("dd/MMM/yyyy hh:mm:ss") + "]," + "\n[ Method Name : startArticleViewTimedEvent ]," + "\n" + "[ Category Name : " + category + " ]," + "\n" + "[ action : " + action + " ]," + "\n" + "[ label : " + label + " ]," + "\n" + "[ Start Time : " + DateUtils.convertLongToDate(startTime, "dd/MM/yyyy hh:mm:ss") + " ]," + "\n" + "[ PlatformType : " + getPlatformType() + " ] " + "\n\n";
            Log.e("Analytics", methodCall);
            FileManager.appendTextInAnalyticsFile(methodCall);
        }
    }


    /**
     * Closes an article timer with the same computation and removal as the other end methods. Its
     * staging record prints the key and label rather than the action and category.
     */
    private static void endArticleViewTimedEvent(String eventName) {
        if (articleSessionList.get(eventName) != null) {
            TimingBuilder builder = articleSessionList.get(eventName);
            Map<String, String> params = builder.build();
            long startTime = Long.parseLong(params.get("&utt"));
            long endTime = Calendar.getInstance().getTimeInMillis();
            long diffTime = endTime - startTime;

            builder.setValue(diffTime);
            MyApplication.getInstance().getClientTracker(APP_TRACKER).send(builder.build());
            MyApplication.getInstance().getMasterTracker().send(builder.build());
            LocalyticsWrapper.sendEndTimeEventToLocalytics(builder, diffTime, startTime, endTime);

            if (PersistentManager.isAnalyticsLoggedEnableOnStaging() && AppConfig.IS_STAGING) {
                String methodCall = "[ TimeStamp : " + DateUtils.getCurrentDateTime("dd/MMM/yyyy hh:mm:ss") + "]," + "\n[ Method Name : endArticleViewTimedEvent ]," + "\n" + "[ eventName : " + eventName + " ]," + "\n" + "[ Start Time : " + DateUtils.convertLongToDate(startTime, "dd/MM/yyyy hh:mm:ss") + " ]," + "\n" + "[ End Time : " + DateUtils.convertLongToDate(endTime, "dd/MM/yyyy hh:mm:ss") + " ]," + "\n" + "[ label : " + builder.build().get("&utl") + " ]," + "\n" + "[ Difference Time : " + diffTime / 1000 + " ]," + "\n" + "[ PlatformType : " + getPlatformType() + " ] " + "\n\n";
                Log.e("Analytics", methodCall);
                FileManager.appendTextInAnalyticsFile(methodCall);
            }
            articleSessionList.remove(eventName);
        }
    }

    //-----------------------  ArticleView Ends  -----------------

    //  --------  Audio Start/End TimeEvent   --------------------------

    public static void setAudioStartTimeEvent(boolean isLock, Menu menu, int position, boolean isSavedItem, boolean isAutoPlay, boolean isSearch) {

        // Opens one audio timer per applicable view of a playback: the lock state, plus saved,
        // search and autoplay variants. Labels are the complete path, or "Saved | title" or
        // "Search | title". Example: an unlocked saved item "Talk" opens "Audio Play (unlocked)"
        // labelled "Saved | Talk" and "Audio Play (saved)" labelled "Talk". setAudioEndTimeEvent
        // must get the same four flags to close exactly these keys.
        String action = "Audio Play (" + (isLock ? "locked" : "unlocked") + ")";

        String itemName1 = Utils.getTitleForAnalytics(menu);
        Log.d("AudioSessionList", "itemName: " + itemName1);

        String categoryName = "";
        if (!isSavedItem && !isSearch)
            categoryName = getCompletePath(menu);
        else
            categoryName = (isSavedItem ? "Saved" : "Search") + " | " + itemName1;


        startAudioTimedEvent("Audio", action, categoryName);

        if (isSavedItem) {
            String savedTitle = "Audio Play (saved)";
            startAudioTimedEvent("Audio", savedTitle, itemName1);
        }
        if (isSearch) {
            // Audio and video search keys contain a space before the closing parenthesis, and the
            // end method builds the identical string; the two must stay character-for-character in
            // step.
            startAudioTimedEvent("Audio", "Audio Play (search - " + (isLock ? "locked" : "unlocked") + " )", itemName1);
        }


        if (isAutoPlay) {
            String categoryNameAutoPlay;
            if (!isSavedItem && !isSearch)
                categoryNameAutoPlay = getCompletePath(menu);
            else
                categoryNameAutoPlay = (isSavedItem ? "Saved" : "Search") + " | " + itemName1;


            // Autoplay from search is labelled with the bare title; otherwise it uses the same
            // label rule as the main play timer.
            startAudioTimedEvent("Audio", !isSearch ? "Audio Autoplay (" + (isLock ? "locked" : "unlocked") + ")" : "Audio Autoplay (search - " + (isLock ? "locked" : "unlocked") + " )", isSearch ? itemName1 : categoryNameAutoPlay);

        }

    }

    /**
     * Closes the keys opened by setAudioStartTimeEvent, rebuilding each one from isLock,
     * isSavedItem, isSearch and isAutoPlay; a key with no open timer is skipped.
     */
    public static void setAudioEndTimeEvent(boolean isLock, Menu menu, int position, boolean isSavedItem, boolean isAutoPlay, boolean isSearch) {
        String lockTitle = "Audio Play (" + (isLock ? "locked" : "unlocked") + ")";
        endAudioTimedEvent(lockTitle);

        if (isSavedItem) {
            String savedTitle = "Audio Play (saved)";
            endAudioTimedEvent(savedTitle);
        }


        if (isSearch) {
            endAudioTimedEvent("Audio Play (search - " + (isLock ? "locked" : "unlocked") + " )");
        }

        if (isAutoPlay) {
            endAudioTimedEvent(!isSearch ? "Audio Autoplay (" + (isLock ? "locked" : "unlocked") + ")" : "Audio Autoplay (search - " + (isLock ? "locked" : "unlocked") + " )");
        }
    }


    //  --------  Video Start/End TimeEvent   --------------------------

    public static void setVideoStartTimeEvent(boolean isLock, Menu menu, int position, boolean isSavedItem, boolean isAutoPlay, boolean isSearch) {

        // The one-based position appears only in the simulated-live label when the item has a
        // parent. Example: position 2 gives a label such as "3 | Shows | Channel".
        int previousPos = position + 1;
        // Three exclusive kinds choose the main action: "live" items; "fake" items or items whose
        // parent is "fake", reported as Simulated Live; and everything else, reported as Video
        // Play. setVideoEndTimeEvent repeats the same test, so type and parent must resolve the
        // same way at end for the keys to match.
        if ("live".equalsIgnoreCase(menu.getType())) {

            Menu liveParent = AppFeedManager.getParent(menu.getIdentifier());
            String path = "";
            // A live item without a parent is labelled with its own path plus its feed title; with
            // a parent, the parent's path alone is used.
            if (liveParent == null) {
                path = getCompletePath(menu);
                if (!TextUtils.isEmpty(menu.getFeedTitle())) {
                    path += " | " + menu.getFeedTitle();
                }
            } else {
                path = getCompletePath(liveParent);
            }


            // The lock state is part of the key, so end must be called with the same isLock.
            startVideoTimedEvent("Video", "Live Play (" + (isLock ? "locked" : "unlocked") + ")", path);

        } else if ("fake".equalsIgnoreCase(menu.getType()) || (!AppUtils.isEmpty(AppFeedManager.getParent(menu.getIdentifier())) && "fake".equalsIgnoreCase(AppFeedManager.getParent(menu.getIdentifier()).getType()))) {

            Menu liveParent = AppFeedManager.getParent(menu.getIdentifier());
            String path = "";
            if (liveParent == null) {
                path = getCompletePath(menu);
                if (!TextUtils.isEmpty(menu.getFeedTitle())) {
                    path += " | " + menu.getFeedTitle();
                }
            } else {
                path = previousPos + " | " + getCompletePath(liveParent);
            }


            startVideoTimedEvent("Video", "Simulated Live Play (" + (isLock ? "locked" : "unlocked") + ")", path);
        } else {

            // Ordinary video follows the audio label rule: the complete path, or "Saved | title"
            // or "Search | title".
            String title = !isSavedItem && !isSearch ? getCompletePath(menu) : (isSavedItem ? "Saved" : "Search") + " | " + Utils.getTitleForAnalytics(menu);

            startVideoTimedEvent("Video", "Video Play (" + (isLock ? "locked" : "unlocked") + ")", title);
        }


        // The saved, search and autoplay timers are added on top of the main timer for all three
        // kinds, including live.
        if (isSavedItem)
            startVideoTimedEvent("Video", "Video Play (saved)", Utils.getTitleForAnalytics(menu));

        if (isSearch) {
            String itemName = Utils.getTitleForAnalytics(menu);
            startVideoTimedEvent("Video", "Video Play (search - " + (isLock ? "locked" : "unlocked") + " )", itemName);
        }

        if (isAutoPlay) {
            String itemName = Utils.getTitleForAnalytics(menu);
            String path = !isSavedItem && !isSearch ? getCompletePath(menu) : (isSavedItem ? "Saved" : "Search") + " | " + Utils.getTitleForAnalytics(menu);
            startVideoTimedEvent("Video", !isSearch ? "Video Autoplay (" + (isLock ? "locked" : "unlocked") + ")" : "Video Autoplay (search - " + (isLock ? "locked" : "unlocked") + " )", isSearch ? itemName : path);
        }


    }

    /**
     * Closes the keys opened by setVideoStartTimeEvent. The lock flag and the three variant flags
     * must match those given at start, and the menu must classify as the same kind.
     */
    public static void setVideoEndTimeEvent(boolean isLock, Menu menu, int position, boolean isSavedItem, boolean isAutoPlay, boolean isSearch) {
        if ("live".equalsIgnoreCase(menu.getType()))
            endVideoTimedEvent("Live Play (" + (isLock ? "locked" : "unlocked") + ")");

        else if ("fake".equalsIgnoreCase(menu.getType()) || (!AppUtils.isEmpty(AppFeedManager.getParent(menu.getIdentifier())) && "fake".equalsIgnoreCase(AppFeedManager.getParent(menu.getIdentifier()).getType()))) {
            endVideoTimedEvent("Simulated Live Play (" + (isLock ? "locked" : "unlocked") + ")");
        } else
            endVideoTimedEvent("Video Play (" + (isLock ? "locked" : "unlocked") + ")");

        if (isSavedItem)
            endVideoTimedEvent("Video Play (saved)");

        if (isSearch)
            endVideoTimedEvent("Video Play (search - " + (isLock ? "locked" : "unlocked") + " )");

        if (isAutoPlay)
            endVideoTimedEvent(!isSearch ? "Video Autoplay (" + (isLock ? "locked" : "unlocked") + ")" : "Video Autoplay (search - " + (isLock ? "locked" : "unlocked") + " )");

    }


    /**
     * Maps a sign-in method to a Registration event on the trackers and LocalyticsWrapper. "login"
     * always logs "Log In" with "Email", whatever isLogin is. "email", "facebook" and "twitter",
     * in any case, log "Log In" or "Register" according to isLogin with a capitalised method
     * label. Any other value logs nothing, and actionMethod must be non-null because it is
     * dereferenced first.
     */
    public static void sendRegistrationEventToGA(String actionMethod, boolean isLogin) {
        if (actionMethod.equalsIgnoreCase("login")) {
            logEventToGA("Registration", "Log In", "Email");
            LocalyticsWrapper.sendRegistrationEventToLocalytics("Registration", "Log In", "Email", true);
        } else {
            if (actionMethod.equalsIgnoreCase("email") || actionMethod.equalsIgnoreCase("facebook") || actionMethod.equalsIgnoreCase("twitter")) {
                String methodtype = "";

                if (actionMethod.equalsIgnoreCase("facebook")) {
                    methodtype = "Facebook";
                } else if (actionMethod.equalsIgnoreCase("twitter")) {
                    methodtype = "Twitter";
                } else
                    methodtype = actionMethod.equalsIgnoreCase("email") ? "Email" : "";

                if (isLogin) {
                    logEventToGA("Registration", "Log In", methodtype);
                    LocalyticsWrapper.sendRegistrationEventToLocalytics("Registration", "Log In", methodtype, isLogin);
                } else {
                    logEventToGA("Registration", "Register", methodtype);
                    LocalyticsWrapper.sendRegistrationEventToLocalytics("Registration", "Register", methodtype, isLogin);

                }

            }
        }

    }

    /**
     * Unlabelled Registration event recorded when the user signs out.
     */
    public static void sendLogoutEventToGA() {
        logEventToGA("Registration", "Log Out");
        LocalyticsWrapper.logEventToLocalytics("Registration", "Log Out");
    }

    /**
     * Labels the event with the item path from getItemPath, without the stored item title.
     */
    public static void sendMazInternalEvent(Menu item) {
        String itemName = getItemPath(item);
        logEventToGA("MAZ Internal", "Unlocked Feed - Unique Views", itemName);
        LocalyticsWrapper.logEventToLocalytics("MAZ Internal", "Unlocked Feed - Unique Views", itemName);

    }

    //  --------  Start/End Image Open  --------------------------

    public static void setImageOpenStartTimeEvent(boolean isLock, Menu menu, boolean isSavedItem, boolean isSearch, boolean isFromScroll) {

        // Opens image-view timers, with labels following the audio rule but built with
        // getItemPath. An "(offline)" timer is added when there is no connection. Swipe opens add
        // swipe variants: saved items get the "(saved)" swipe timer instead of the lock-state one.
        // Image search keys have no space before the closing parenthesis, unlike audio and video.
        String action = "Image View (" + (isLock ? "locked" : "unlocked") + ")";

        String itemName = Utils.getTitleForAnalytics(menu);
        String categoryName = !isSavedItem && !isSearch ? getItemPath(menu) : (isSavedItem ? "Saved" : "Search") + " | " + Utils.getTitleForAnalytics(menu);

        startImageOpenTimedEvent("Image", action, categoryName);

        // Connectivity is sampled now; setImageOpenEndTimeEvent samples it again on its own.
        if (!AppUtils.isInternetAvailableOnDevice())
            startImageOpenTimedEvent("Image", "Image View (offline)", categoryName);

        if (isSavedItem) {
            String savedTitle = "Image View (saved)";
            startImageOpenTimedEvent("Image", savedTitle, itemName);
        }
        if (isSearch)
            startImageOpenTimedEvent("Image", "Image View (search - " + (isLock ? "locked" : "unlocked") + ")", Utils.getTitleForAnalytics(menu));


        if (isFromScroll) {

            // The swipe timers use the same label as the main image timer, or the bare title for
            // the saved swipe timer.
            String itemCategoryName = !isSavedItem && !isSearch ? categoryName : (isSavedItem ? "Saved" : "Search") + " | " + Utils.getTitleForAnalytics(menu);

            if (!isSavedItem)
                startImageOpenTimedEvent("Image", "Image View from Swipe (" + (isLock ? "locked" : "unlocked") + ")", itemCategoryName);
            if (!AppUtils.isInternetAvailableOnDevice())
                startImageOpenTimedEvent("Image", "Image View from Swipe (offline)", itemCategoryName);
            if (isSavedItem) {
                String savedTitle = "Image View from Swipe (saved)";
                startImageOpenTimedEvent("Image", savedTitle, itemName);
            }

        }
    }

    /**
     * Opens an image timer in imageOpenSessionList, keyed by action; only
     * endImageOpenedTimedEvent, reached through setImageOpenEndTimeEvent, closes it.
     */
    public static void startImageOpenTimedEvent(String category, String action, String label) {

        long startTime = Calendar.getInstance().getTimeInMillis();
        TimingBuilder builder = new HitBuilders.TimingBuilder()
                .setCategory(category)
                .setVariable(action)
                .setLabel(label)
                .setCustomDimension(1, getPlatformType())
                .setValue(startTime);

        imageOpenSessionList.put(action, builder);
        logEvent(category, action, label, false);

        if (PersistentManager.isAnalyticsLoggedEnableOnStaging() && AppConfig.IS_STAGING) {
            String methodCall = "[ TimeStamp : " + DateUtils.getCurrentDateTime("dd/MMM/yyyy hh:mm:ss") + "]," + "\n[ Method Name : startImageTimedEvent ]," + "\n" + " [ Category Name : " + category + " ]," + " \n" + " [ action : " + action
                    + " ]," + "\n" + "  [ label :  " + label + " ]," + " \n" + " [ PlatformType : " + getPlatformType() + ","
                    + "\n" + " [ Start Time : " + DateUtils.convertLongToDate(startTime, "dd/MM/yyyy hh:mm:ss") + " ]"
                    + " \n\n";
            Log.e("Analytics", methodCall);
            FileManager.appendTextInAnalyticsFile(methodCall);
        }
    }


    /**
     * Closes the image keys rebuilt from the flags. As with PDF, the offline keys are closed only
     * if the device is offline when this runs, and the swipe keys only when isFromScroll is true
     * here.
     */
    public static void setImageOpenEndTimeEvent(boolean isLock, boolean isSavedItem, boolean isSearch, boolean isFromScroll) {
        String lockTitle = "Image View (" + (isLock ? "locked" : "unlocked") + ")";
        endImageOpenedTimedEvent(lockTitle);

        if (!AppUtils.isInternetAvailableOnDevice())
            endImageOpenedTimedEvent("Image View (offline)");

        if (isSavedItem) {
            String savedTitle = "Image View (saved)";
            endImageOpenedTimedEvent(savedTitle);
        }

        if (isSearch)
            endImageOpenedTimedEvent("Image View (search - " + (isLock ? "locked" : "unlocked") + ")");

        if (isFromScroll) {
            if (!isSavedItem) {
                String lockTitleFromSwipe = "Image View from Swipe (" + (isLock ? "locked" : "unlocked") + ")";
                endImageOpenedTimedEvent(lockTitleFromSwipe);
            }
            if (!AppUtils.isInternetAvailableOnDevice())
                endImageOpenedTimedEvent("Image View from Swipe (offline)");

            if (isSavedItem) {
                String savedTitle = "Image View from Swipe (saved)";
                endImageOpenedTimedEvent(savedTitle);
            }


        }


    }


    /**
     * Closes an image timer with the same computation as endPdfTimedEvent and writes the shared
     * getContent record.
     */
    private static void endImageOpenedTimedEvent(String eventName) {
        if (imageOpenSessionList.get(eventName) != null) {

            TimingBuilder builder = imageOpenSessionList.get(eventName);
            Map<String, String> params = builder.build();
            long startTime = Long.parseLong(params.get("&utt"));
            long endTime = Calendar.getInstance().getTimeInMillis();
            long diffTime = endTime - startTime;

            builder.setValue(diffTime);
            MyApplication.getInstance().getClientTracker(APP_TRACKER).send(builder.build());
            MyApplication.getInstance().getMasterTracker().send(builder.build());
            LocalyticsWrapper.sendEndTimeEventToLocalytics(builder, diffTime, startTime, endTime);

            if (PersistentManager.isAnalyticsLoggedEnableOnStaging() && AppConfig.IS_STAGING) {

                String methodCall = getContent("endImageOpenedTimedEvent", startTime, endTime, diffTime, builder);
                FileManager.appendTextInAnalyticsFile(methodCall);
            }

            imageOpenSessionList.remove(eventName);
        }
    }

    //  -------- Article Start/End TimeEvent  --------------------------

    public static void setArticleViewStartTimeEvent(boolean isLock, Menu menu, boolean isSavedItem, boolean isSearch, boolean isFromSwipe) {

        // Opens article timers under the same rules as images, plus a swipe search variant.
        // Example: an unlocked article opened by swipe from search while online opens four keys:
        // "Article View (unlocked)", "Article View (search - unlocked)", "Article View from Swipe
        // (unlocked)" and "Article View from Swipe (search - unlocked)". The first and third are
        // labelled "Search | title"; the others use the bare title.
        String action = "Article View (" + (isLock ? "locked" : "unlocked") + ")";

        String itemName = Utils.getTitleForAnalytics(menu);
        String categoryName = !isSavedItem && !isSearch ? getItemPath(menu) : (isSavedItem ? "Saved" : "Search") + " | " + Utils.getTitleForAnalytics(menu);

        startArticleViewTimedEvent("Article", action, categoryName);

        if (!AppUtils.isInternetAvailableOnDevice())
            startArticleViewTimedEvent("Article", "Article View (offline)", categoryName);

        if (isSavedItem) {
            String savedTitle = "Article View (saved)";
            startArticleViewTimedEvent("Article", savedTitle, itemName);
        }
        if (isSearch) {
            startArticleViewTimedEvent("Article", "Article View (search - " + (isLock ? "locked" : "unlocked") + ")", itemName);
        }

        if (isFromSwipe) {
            String itemCategoryName = !isSavedItem && !isSearch ? categoryName : (isSavedItem ? "Saved" : "Search") + " | " + Utils.getTitleForAnalytics(menu);

            if (!isSavedItem)
                startArticleViewTimedEvent("Article", "Article View from Swipe (" + (isLock ? "locked" : "unlocked") + ")", itemCategoryName);
            if (!AppUtils.isInternetAvailableOnDevice())
                startArticleViewTimedEvent("Article", "Article View from Swipe (offline)", itemCategoryName);
            if (isSavedItem) {
                String savedTitle = "Article View from Swipe (saved)";
                startArticleViewTimedEvent("Article", savedTitle, itemName);
            }
            if (isSearch)
                startArticleViewTimedEvent("Article", "Article View from Swipe (search - " + (isLock ? "locked" : "unlocked") + ")", itemName);
        }

    }

    /**
     * Closes the article keys rebuilt from the same flags used at start; endArticleViewTimedEvent
     * skips any key with no open timer.
     */
    public static void setArticleViewEndTimeEvent(boolean isLock, boolean isSavedItem, boolean isSearch, boolean isFromSwipe) {

        String lockTitle = "Article View (" + (isLock ? "locked" : "unlocked") + ")";
        endArticleViewTimedEvent(lockTitle);

        if (!AppUtils.isInternetAvailableOnDevice())
            endArticleViewTimedEvent("Article View (offline)");

        if (isSavedItem) {
            String savedTitle = "Article View (saved)";
            endArticleViewTimedEvent(savedTitle);

        }

        if (isSearch)
            endArticleViewTimedEvent("Article View (search - " + (isLock ? "locked" : "unlocked") + ")");


        if (isFromSwipe) {

            if (!isSavedItem) {
                String lockTitleFromSwipe = "Article View from Swipe (" + (isLock ? "locked" : "unlocked") + ")";
                endArticleViewTimedEvent(lockTitleFromSwipe);
            }
            if (!AppUtils.isInternetAvailableOnDevice())
                endArticleViewTimedEvent("Article View from Swipe (offline)");

            if (isSavedItem) {
                String savedTitle = "Article View from Swipe (saved)";
                endArticleViewTimedEvent(savedTitle);
            }


            if (isSearch) {
                endArticleViewTimedEvent("Article View from Swipe (search - " + (isLock ? "locked" : "unlocked") + ")");
            }

        }

    }

    /**
     * Times an in-article link open under one fixed key, labelled with the item path and the URL,
     * so opening a second link before closing the first replaces its timer.
     */
    public static void setArticleLinkOpenViewStartTimeEvent(Menu item, String urlString) {
        String path = getItemPath(item);

        String label = path + " | " + urlString;
        startArticleViewTimedEvent("Article", "In-Article Link Open", label);
    }

    /**
     * Closes the link timer, and does nothing if none is open.
     */
    public static void setArticleLinkOpenViewEndTimeEvent() {
        endArticleViewTimedEvent("In-Article Link Open");

    }

    /**
     * Sends cumulative milestone events, where each threshold reached also logs the lower ones.
     * Example: 60 logs "> 25%" and "> 50%", 99 logs all three thresholds, and exactly 100 adds "to
     * Completion". Values below 25 or above 100 log nothing, and nothing here remembers which
     * milestones were already sent.
     */
    public static void sendAudioPlayedInPercentageEvent(String path, int playedPercent) {
        if (playedPercent == 100) {
            logEventToGA("Audio", "Audio Played > 25%", path);
            logEventToGA("Audio", "Audio Played > 50%", path);
            logEventToGA("Audio", "Audio Played > 75%", path);
            logEventToGA("Audio", "Audio Played to Completion", path);

        } else if (playedPercent >= 25 && playedPercent < 50) {
            logEventToGA("Audio", "Audio Played > 25%", path);
        } else if (playedPercent >= 50 && playedPercent < 75) {
            logEventToGA("Audio", "Audio Played > 25%", path);
            logEventToGA("Audio", "Audio Played > 50%", path);
        } else if (playedPercent >= 75 && playedPercent < 100) {
            logEventToGA("Audio", "Audio Played > 25%", path);
            logEventToGA("Audio", "Audio Played > 50%", path);
            logEventToGA("Audio", "Audio Played > 75%", path);
        }
    }

    /**
     * Same milestone rule as audio, with Video event names and the caller's path as the label.
     */
    public static void sendVideoPlayedInPercentageEvent(String path, int playedPercent) {
        if (playedPercent == 100) {
            logEventToGA("Video", "Video Played > 25%", path);
            logEventToGA("Video", "Video Played > 50%", path);
            logEventToGA("Video", "Video Played > 75%", path);
            logEventToGA("Video", "Video Played to Completion", path);

        } else if (playedPercent >= 25 && playedPercent < 50) {
            logEventToGA("Video", "Video Played > 25%", path);
        } else if (playedPercent >= 50 && playedPercent < 75) {
            logEventToGA("Video", "Video Played > 25%", path);
            logEventToGA("Video", "Video Played > 50%", path);
        } else if (playedPercent >= 75 && playedPercent < 100) {
            logEventToGA("Video", "Video Played > 25%", path);
            logEventToGA("Video", "Video Played > 50%", path);
            logEventToGA("Video", "Video Played > 75%", path);
        }
    }

    /**
     * Same milestone rule for article reading; the label is the item path, or "Saved | title" or
     * "Search | title" for saved or search reads.
     */
    public static void sendArticleViewInPercentageEvent(Menu menu, int playedPercent, boolean isSavedItem, boolean isSearch) {
        String categoryName = !isSavedItem && !isSearch ? getItemPath(menu) : (isSavedItem ? "Saved" : "Search") + " | " + Utils.getTitleForAnalytics(menu);
        if (playedPercent == 100) {
            logEventToGA("Article", "Article Read > 25%", categoryName);
            logEventToGA("Article", "Article Read > 50%", categoryName);
            logEventToGA("Article", "Article Read > 75%", categoryName);
            logEventToGA("Article", "Article Read to Completion", categoryName);


        } else if (playedPercent >= 25 && playedPercent < 50) {
            logEventToGA("Article", "Article Read > 25%", categoryName);
        } else if (playedPercent >= 50 && playedPercent < 75) {
            logEventToGA("Article", "Article Read > 25%", categoryName);
            logEventToGA("Article", "Article Read > 50%", categoryName);
        } else if (playedPercent >= 75 && playedPercent < 100) {
            logEventToGA("Article", "Article Read > 25%", categoryName);
            logEventToGA("Article", "Article Read > 50%", categoryName);
            logEventToGA("Article", "Article Read > 75%", categoryName);
        }
    }
}
