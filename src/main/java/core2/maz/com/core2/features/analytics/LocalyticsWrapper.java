/*
 * Static helpers that forward app analytics events to the Localytics SDK. Each public method first
 * returns with no effect when AppConfig.KLOCALYTICS_APP_KEY is null or empty. Otherwise it builds
 * a string attribute map that always contains "PlatformName", then tags the event. When
 * AppConfig.IS_STAGING is set and PersistentManager enables staging logs, it also writes a
 * readable record to logcat and appends it to a file through FileManager. The class keeps no state
 * of its own; user details come from PersistentManager at call time.
 */
package core2.maz.com.core2.features.analytics;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.localytics.android.Customer;
import com.localytics.android.Localytics;

import core2.maz.com.core2.constants.AppConfig;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.utills.DateUtils;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsWrapper {
    /**
     * Staging records are written with Log.e under this tag, so they show at error level whatever
     * their content.
     */
    public final static String TAG = "Localytics-screen";

    /**
     * Chosen from AppConstants.isAmazon alone, so every event from one build carries the same
     * platform value.
     */
    private static String getPlatformType() {
        if(AppConstants.isAmazon){
            return "Amazon-Mobile";
        }else {
            return "Android-Mobile";
        }
    }

    /**
     * Every screen view is tagged under the single event name "ScreenName"; the actual screen
     * travels as an attribute, so screens are told apart by that attribute, not by the event name.
     */
    public static void sendScreenName(String screenName) {
        if (TextUtils.isEmpty(AppConfig.KLOCALYTICS_APP_KEY)) {
            return;
        }
        Map<String, String> values = new HashMap<String, String>();
        values.put("PlatformName", getPlatformType());
        values.put("ScreenName", screenName);
        Localytics.tagEvent("ScreenName", values);
        if (PersistentManager.isLocalyticsLogsEnableOnStaging() && AppConfig.IS_STAGING) {
            String log = "[ TimeStamp : " + DateUtils.getCurrentDateTime(GoogleAnalyticConstant.GOOGLE_ANALYTICS_DATE_TIME_STAMP) + "]," +
                    "\n[ Method Name : " + "sendScreenName" + " ]," +
                    "\n[ ScreenName: " + screenName + " ]," +
                    "\n[ PlatformType : " + getPlatformType() + " ] " + "\n\n";
            Log.e(TAG, log);
            FileManager.appendTextInLocalyticsFile(log);
        }


    }

    /**
     * Reports a login or registration. actionName becomes the event name, and isLogin picks
     * tagCustomerLoggedIn (true) or tagCustomerRegistered (false).
     */
    public static void sendRegistrationEventToLocalytics(String categoryName, String actionName, String label, boolean isLogin) {
        if (TextUtils.isEmpty(AppConfig.KLOCALYTICS_APP_KEY)) {
            return;
        }
        String currentLocalyticsEventName = actionName;

        Map<String, String> values = new HashMap<String, String>();
        values.put("Category", categoryName);
        values.put("Label", label);
        values.put("PlatformName", getPlatformType());

        // TextUtils.isEmpty is true for both null and "", so the first name and email sent are
        // never null.
        String fName = TextUtils.isEmpty(PersistentManager.getFBFirstName()) ? "" : PersistentManager.getFBFirstName();
        String lName = "";
        String email = TextUtils.isEmpty(PersistentManager.getFBEmail()) ? "" : PersistentManager.getFBEmail();

        // Concatenating with "" turns the user id into text whatever type PersistentManager
        // returns. The last name is always sent as an empty string.
        Customer customer = new Customer.Builder().setCustomerId("" + PersistentManager.getUserId())
                .setFirstName(fName)
                .setLastName(lName)
                .setEmailAddress(email)
                .build();
        // The email profile attribute is set at application scope before the customer event is
        // tagged, so it is in place when that event is recorded.
        Localytics.setProfileAttribute("Email", email, Localytics.ProfileScope.APPLICATION);
        if (isLogin) {
            Localytics.tagCustomerLoggedIn(customer, currentLocalyticsEventName, values);
        } else {
            Localytics.tagCustomerRegistered(customer, currentLocalyticsEventName, values);
        }
        if (PersistentManager.isLocalyticsLogsEnableOnStaging() && AppConfig.IS_STAGING) {
            String log = "[ TimeStamp : " + DateUtils.getCurrentDateTime(GoogleAnalyticConstant.GOOGLE_ANALYTICS_DATE_TIME_STAMP) + "]," +
                    "\n [ Method Name : " + "sendRegistrationEventToLocalytics" + " ]," +
                    "\n[ Category Name : " + categoryName + " ]," +
                    "\n[ action : " + currentLocalyticsEventName + " ]," +
                    "\n,[ PlatformType : " + getPlatformType() + " ]" + "\n\n" +
                    ",[ Label : " + label + " ]";
            Log.e(TAG, log);
            FileManager.appendTextInLocalyticsFile(log);
        }
    }


    /**
     * Category goes in as an attribute and action becomes the event name, so one action sent under
     * different categories is still a single event type.
     */
    public static void logEventToLocalytics(String screenName_category, String action) {
        if (TextUtils.isEmpty(AppConfig.KLOCALYTICS_APP_KEY)) {
            return;
        }
        String currentLocalyticsScreenName = screenName_category;
        String currentLocalyticsEventName = action;
        Map<String, String> values = new HashMap<String, String>();
        values.put("Category", currentLocalyticsScreenName);
        values.put("PlatformName", getPlatformType());
        Localytics.tagEvent(currentLocalyticsEventName, values);

        if (PersistentManager.isLocalyticsLogsEnableOnStaging() && AppConfig.IS_STAGING) {
            String log = "[ TimeStamp : " + DateUtils.getCurrentDateTime(GoogleAnalyticConstant.GOOGLE_ANALYTICS_DATE_TIME_STAMP) + "]," +
                    "\n [ Method Name : " + "logEventToLocalytics" + " ]," +
                    "\n[ Category Name : " + currentLocalyticsScreenName + " ]," +
                    "\n[ action : " + currentLocalyticsEventName + " ]," +
                    "\n,[ PlatformType : " + getPlatformType() + " ]" + "\n\n";
            Log.e(TAG, log);
            FileManager.appendTextInLocalyticsFile(log);
        }
    }


    /**
     * Same as the two-argument form, plus a "Label" attribute. A null label is stored as a null
     * map value, which HashMap permits.
     */
    public static void logEventToLocalytics(String screenName_category, String action, String label) {
        if (TextUtils.isEmpty(AppConfig.KLOCALYTICS_APP_KEY)) {
            return;
        }
        String currentLocalyticsScreenName = screenName_category;
        String currentLocalyticsEventName = action;

        Map<String, String> values = new HashMap<String, String>();
        values.put("Category", currentLocalyticsScreenName);
        values.put("Label", label);
        values.put("PlatformName", getPlatformType());

        Localytics.tagEvent(currentLocalyticsEventName, values);

        if (PersistentManager.isLocalyticsLogsEnableOnStaging() && AppConfig.IS_STAGING) {
            String log = "[ Method Name : " + "logEventToLocalytics" + " ]," +
                    "\n[ Category Name : " + currentLocalyticsScreenName + " ]," +
                    "\n[ action : " + currentLocalyticsEventName + " ]," +
                    "\n[ label :  " + label + " ]" +
                    "," + "\n[ PlatformType : " + getPlatformType() + " ] " + "\n\n";
            Log.e(TAG, log);
            FileManager.appendTextInLocalyticsFile(log);
        }
    }

    /**
     * Reuses a Google Analytics timing builder as the source of names. The user-timing parameters
     * "&utc", "&utv" and "&utl" give the category, the event name and the label, and any key not
     * set on the builder yields null.
     */
    public static void sendEndTimeEventToLocalytics(HitBuilders.TimingBuilder builder, long diff, long startTime, long endTime) {
        if (TextUtils.isEmpty(AppConfig.KLOCALYTICS_APP_KEY)) {
            return;
        }
        // build() is called once per value; each call returns a fresh parameter map from the same
        // builder.
        String currentLocalyticsScreenName = builder.build().get("&utc");
        String currentLocalyticsEventName = builder.build().get("&utv");
        String label = builder.build().get("&utl");
        Map<String, String> values = new HashMap<String, String>();
        values.put("Category", currentLocalyticsScreenName);
        values.put("Label", label);
        // EventLength carries diff unchanged, while the log below shows diff / 1000 with integer
        // division. For example, diff 12500 is sent as "12500" and logged as 12.
        values.put("EventLength", String.valueOf(diff));
        values.put("PlatformName", getPlatformType());

        Localytics.tagEvent(currentLocalyticsEventName, values);
        if (PersistentManager.isLocalyticsLogsEnableOnStaging() && AppConfig.IS_STAGING) {
            String log = "[ TimeStamp : " + DateUtils.getCurrentDateTime(GoogleAnalyticConstant.GOOGLE_ANALYTICS_DATE_TIME_STAMP) + "]," +
                    "\n[ Method Name : " + "sendEndTimeEventToLocalytics" + " ]," +
                    "\n[ eventName : " + currentLocalyticsEventName + " ]," +
                    "\n[ Start Time : " + DateUtils.convertLongToDate(startTime, GoogleAnalyticConstant.TIME_DURATION_FORMAT) + " ]," +
                    "\n[ End Time : " + DateUtils.convertLongToDate(endTime, GoogleAnalyticConstant.TIME_DURATION_FORMAT) + " ]," +
                    "\n[ label : " + builder.build().get("&utl") + " ]," +
                    "\n[ Difference Time : " + (diff / 1000) + " ]," +
                    "\n[ PlatformType : " + getPlatformType() + " ] " +
                    "\n\n";
            Log.e(TAG, log);
            FileManager.appendTextInLocalyticsFile(log);
        }


    }


    /**
     * Reports a purchase with path and identifier as the first two SDK arguments and an empty
     * string as the third.
     */
    public static void transactionEvent(String path, String identifier, float price) {
        if (TextUtils.isEmpty(AppConfig.KLOCALYTICS_APP_KEY)) {
            return;
        }
        Map<String, String> values = new HashMap<String, String>();
        values.put("PlatformName", getPlatformType());
        double itemPrice = price;
        // Casting to long drops the fraction toward zero, so a price of 4.99 is tagged as 4, while
        // the staging log prints the full 4.99.
        Localytics.tagPurchased(path, identifier, "", (long) itemPrice, values);
        if (PersistentManager.isLocalyticsLogsEnableOnStaging() && AppConfig.IS_STAGING) {
            String log = "[ TimeStamp : " + DateUtils.getCurrentDateTime(GoogleAnalyticConstant.GOOGLE_ANALYTICS_DATE_TIME_STAMP) + "]," +
                    "\n[ Method Name : " + "purchaseEvent" + " ]," +
                    " [ Sku Code : " + identifier + " ],[ PlatformType : " + getPlatformType() + " ," +
                    " [ Quantity : 1 ]" + " ," +
                    "[ TransactionRevenue : " + price + " ]," +
                    "\n [ Path : " + path + " ] " +
                    "\n\n";
            Log.e(TAG, log);
            FileManager.appendTextInLocalyticsFile(log);
        }

    }

    /**
     * Only hands the push token to the SDK when a key is configured; unlike the other methods, it
     * writes no staging log.
     */
    public static void setPushRegistrationId(String registrationId) {
        if (TextUtils.isEmpty(AppConfig.KLOCALYTICS_APP_KEY)) {
            return;
        }
        Localytics.setPushRegistrationId(registrationId);

    }
}
