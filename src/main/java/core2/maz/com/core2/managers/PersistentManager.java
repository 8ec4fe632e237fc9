/*
 * Every getter and setter here reads or writes one key of a single private preferences file,
 * fetched again on each call through prefs(). Setters use apply(), so a following getter sees the
 * new value at once while the disk write finishes later. Most values are plain strings, booleans
 * or longs. The carousel positions and the subscription info are stored as Gson JSON strings.
 * getItemNotificationPayLoad alone reads from the activity's launch intent instead. Other classes
 * share state through these keys: FacebookManager stores the Facebook token here, and
 * MeteringManager reads the metering start date and the authentication flag.
 */
package core2.maz.com.core2.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.constants.Constant;
import core2.maz.com.core2.data.model.ItemNotification;
import core2.maz.com.core2.data.model.SubscriptionInfo;

import java.util.HashMap;

/**
 * Static front for the app's SharedPreferences: the signed-in user, consent, unlocks, metering
 * dates and UI settings.
 */
public class PersistentManager {

    /**
     * Every key in this class lives in this one file, so a key name must never be reused for
     * another type. getString on a key that was written with putLong, for example, throws
     * ClassCastException.
     */
    private static final String PREFS_NAME = "core2_preferences";

    /**
     * Android returns the same SharedPreferences object for the same name within a process, so
     * calling this on every access does not reload the file. It needs MyApplication's context to
     * be set before the first use.
     */
    private static SharedPreferences prefs() {
        return MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void storePass(String password) {
        prefs().edit().putString("password", password).apply();
    }

    /**
     * Forgets the Facebook sign-in data after a logout.
     */
    public static void clearFBData() {
        // One editor removes the three Facebook keys and clears the authentication flag, so a
        // reader never sees one change without the other. After this, isUserAuthenticationDone is
        // false, and MeteringManager.updateViewCount stops sending the viewed items to the meter
        // server.
        prefs().edit().remove("fb_email").remove("fb_token").remove("fb_first_name")
                .putBoolean("is_user_authentication_done", false).apply();
    }

    /**
     * The unlock state of a timed feed: a time in millis, "Locked" or "Expired"; empty when never
     * set.
     */
    public static String getFeedUnLockedTime(String identifier) {
        // There is one key for each feed, formed by appending the identifier to the prefix. For
        // example, identifier "abc" reads "feed_unlocked_time_abc".
        return prefs().getString("feed_unlocked_time_" + identifier, "");
    }

    public static void setFeedUnLockedTime(String identifier, String value) {
        prefs().edit().putString("feed_unlocked_time_" + identifier, value).apply();
    }

    /**
     * The date metering counts free views from, as text; null when never set.
     */
    public static String getFreeViewedCountStartingDate() {
        // This returns null rather than "" when unset. MeteringManager.updateViewCount treats both
        // null and empty as unset and writes the current date in dd/MMM/yyyy format.
        // MeteringManager.resetDate parses the value back with that same pattern, so any other
        // format written here stops the reset.
        return prefs().getString("free_viewed_count_starting_date", null);
    }

    public static void setFreeViewedCountStartingDate(String value) {
        prefs().edit().putString("free_viewed_count_starting_date", value).apply();
    }

    /**
     * This is stored as a long, so it must only be read with getLong.
     */
    public static void setCurrentDateInLong(long value) {
        prefs().edit().putLong("current_date", value).apply();
    }

    public static HashMap<String, Integer> getCarouselFragmentPosition() {
        // Gson returns null for a null string, which is the case when nothing was ever saved. The
        // next line turns that into an empty map, so callers can add positions without a null
        // check.
        HashMap<String, Integer> map = new Gson().fromJson(prefs().getString("carousel_fragment_position", null),
                new TypeToken<HashMap<String, Integer>>() {
                }.getType());
        return map == null ? new HashMap<String, Integer>() : map;
    }

    public static void setCarouselFragmentPosition(HashMap<String, Integer> map) {
        // The whole map is written back as one JSON string. Callers must first read it, change it
        // and then pass the full map, or the other entries are lost.
        prefs().edit().putString("carousel_fragment_position", new Gson().toJson(map)).apply();
    }

    public static SubscriptionInfo getSubscriptionInfo() {
        // This gives null when nothing was saved. It also gives null after
        // setSubscriptionInfo(null), because Gson writes that value as "null" and reads it back as
        // null.
        return new Gson().fromJson(prefs().getString("subscription_info", null), SubscriptionInfo.class);
    }

    public static void setSubscriptionInfo(SubscriptionInfo subscriptionInfo) {
        prefs().edit().putString("subscription_info", new Gson().toJson(subscriptionInfo)).apply();
    }

    /**
     * The item of the push notification that opened the given activity, or null.
     */
    public static ItemNotification getItemNotificationPayLoad(Context context) {
        // This uses the intent of the given activity rather than the preferences. A context that
        // is not an Activity, or an activity without an intent, gives null.
        if (context instanceof Activity && ((Activity) context).getIntent() != null)
            return (ItemNotification) ((Activity) context).getIntent().getSerializableExtra(Constant.PAYLOAD_ITEM_KEY);
        return null;
    }

    public static long getUserId() {
        // A stored id is a long, and 0 means that no user id was saved.
        return prefs().getLong("user_id", 0);
    }

    public static void setUserId(long value) {
        prefs().edit().putLong("user_id", value).apply();
    }

    public static String getAuthToken() {
        // Empty string rather than null when unset, so callers can test the value with
        // TextUtils.isEmpty.
        return prefs().getString("auth_token", "");
    }

    public static void setAuthToken(String value) {
        prefs().edit().putString("auth_token", value).apply();
    }

    public static String getDisplayName() {
        return prefs().getString("display_name", "");
    }

    public static void setDisplayName(String value) {
        prefs().edit().putString("display_name", value).apply();
    }

    public static String getTempUserId() {
        // The temporary user id and token are kept apart from user_id and auth_token, so setting
        // one pair leaves the other as it was.
        return prefs().getString("temp_user_id", "");
    }

    public static void setTempUserId(String value) {
        prefs().edit().putString("temp_user_id", value).apply();
    }

    public static String getTempUserAuthToken() {
        return prefs().getString("temp_user_auth_token", "");
    }

    public static void setTempUserAuthToken(String value) {
        prefs().edit().putString("temp_user_auth_token", value).apply();
    }

    public static String getFBEmail() {
        return prefs().getString("fb_email", "");
    }

    public static void setFBEmail(String value) {
        prefs().edit().putString("fb_email", value).apply();
    }

    public static String getFBToken() {
        // This is the token that FacebookManager saves on a successful Facebook login. clearFBData
        // removes it, and after that this returns "".
        return prefs().getString("fb_token", "");
    }

    public static void setFBToken(String value) {
        prefs().edit().putString("fb_token", value).apply();
    }

    public static String getFBFirstName() {
        return prefs().getString("fb_first_name", "");
    }

    public static String getPrintSubUserInfo() {
        return prefs().getString("print_sub_user_info", "");
    }

    public static void setPrintSubUserInfo(String value) {
        prefs().edit().putString("print_sub_user_info", value).apply();
    }

    public static String getNearestUnlockFeedIdentifiers() {
        return prefs().getString("nearest_unlock_feed_identifiers", "");
    }

    public static void setNearestUnlockFeedIdentifiers(String value) {
        prefs().edit().putString("nearest_unlock_feed_identifiers", value).apply();
    }

    public static String getPurchaseEndDateData() {
        // Unlike most string getters here, this one returns null rather than "" when unset, so
        // callers must check for null.
        return prefs().getString("purchase_end_date_data", null);
    }

    public static void setPurchaseEndDateData(String value) {
        prefs().edit().putString("purchase_end_date_data", value).apply();
    }

    public static String getMparticleMeteringCategoryInfo() {
        return prefs().getString("mparticle_metering_category_info", "");
    }

    public static void setMparticleMeteringCategoryInfo(String value) {
        prefs().edit().putString("mparticle_metering_category_info", value).apply();
    }

    public static String getSaveAllMenu() {
        return prefs().getString("save_all_menu", "");
    }

    public static void setSaveAllMenu(String value) {
        prefs().edit().putString("save_all_menu", value).apply();
    }

    /**
     * The test push payload picked in the debug section list, kept for the next notification
     * request.
     */
    public static void setFirstNotificationTypeRequest(String value) {
        // The value is kept until it is replaced; nothing in this class clears it.
        prefs().edit().putString("first_notification_type_request", value).apply();
    }

    public static String getRestorePurchaseFromScreenName() {
        return prefs().getString("restore_purchase_from_screen_name", "");
    }

    public static void setRestorePurchaseFromScreenName(String value) {
        prefs().edit().putString("restore_purchase_from_screen_name", value).apply();
    }

    public static String getItemTitle() {
        return prefs().getString("item_title", "");
    }

    public static void setItemTitle(String value) {
        prefs().edit().putString("item_title", value).apply();
    }

    public static String getConsumedFeed() {
        return prefs().getString("consumed_feed", "");
    }

    public static void setConsumedFeed(String value) {
        prefs().edit().putString("consumed_feed", value).apply();
    }

    public static String getLayoutThemeOnStaging() {
        return prefs().getString("layout_theme_on_staging", "");
    }

    public static String getMemberId() {
        return prefs().getString("member_id", "");
    }

    public static boolean isUserAuthenticationDone() {
        // This flag is false by default. setIsUserAuthenticationDone sets it, clearFBData turns it
        // off, and MeteringManager reads it before syncing views.
        return prefs().getBoolean("is_user_authentication_done", false);
    }

    public static void setIsUserAuthenticationDone(boolean value) {
        prefs().edit().putBoolean("is_user_authentication_done", value).apply();
    }

    public static boolean isUnifiedLogin() {
        return prefs().getBoolean("is_unified_login", false);
    }

    public static void setIsUnifiedLogin(boolean value) {
        prefs().edit().putBoolean("is_unified_login", value).apply();
    }

    public static boolean isGdprConsent() {
        // Consent defaults to false, so a fresh install counts as no consent until the setter is
        // called.
        return prefs().getBoolean("is_gdpr_consent", false);
    }

    public static void setIsGdprConsent(boolean value) {
        prefs().edit().putBoolean("is_gdpr_consent", value).apply();
    }

    public static boolean isThirdPartyGdprConsent() {
        // Third-party consent is kept apart from the general consent flag, so each must be set on
        // its own.
        return prefs().getBoolean("is_third_party_gdpr_consent", false);
    }

    public static void setIsThirdPartyGdprConsent(boolean value) {
        prefs().edit().putBoolean("is_third_party_gdpr_consent", value).apply();
    }

    public static boolean getPrintSubAllAccessValue() {
        return prefs().getBoolean("print_sub_all_access", false);
    }

    public static void setPrintSubAllAccessValue(boolean value) {
        prefs().edit().putBoolean("print_sub_all_access", value).apply();
    }

    public static void setIsPrintCredentials(boolean value) {
        prefs().edit().putBoolean("is_print_credentials", value).apply();
    }

    public static boolean getForeverSkip() {
        // Forever skip and temporary skip are separate keys, and setting one does not change the
        // other.
        return prefs().getBoolean("forever_skip", false);
    }

    public static void setForeverSkip(boolean value) {
        prefs().edit().putBoolean("forever_skip", value).apply();
    }

    public static void setTempSkip(boolean value) {
        prefs().edit().putBoolean("temp_skip", value).apply();
    }

    public static boolean isAutoCacheEnabled() {
        // The auto cache flag and the user's auto cache choice are stored separately, and both
        // default to false.
        return prefs().getBoolean("is_auto_cache_enabled", false);
    }

    public static void setIsAutoCacheEnabled(boolean value) {
        prefs().edit().putBoolean("is_auto_cache_enabled", value).apply();
    }

    public static boolean isAutoCacheUserEnabled() {
        return prefs().getBoolean("is_auto_cache_user_enabled", false);
    }

    public static void setIsAutoCacheUserEnabled(boolean value) {
        prefs().edit().putBoolean("is_auto_cache_user_enabled", value).apply();
    }

    public static boolean isCaptionsEnabled() {
        // The captions setting and the user's caption choice are two separate keys, and both
        // default to false.
        return prefs().getBoolean("is_captions_enabled", false);
    }

    public static void setIsCaptionsEnabled(boolean value) {
        prefs().edit().putBoolean("is_captions_enabled", value).apply();
    }

    public static boolean isCaptionUserEnabled() {
        return prefs().getBoolean("is_caption_user_enabled", false);
    }

    public static void setIsCaptionUserEnabled(boolean value) {
        prefs().edit().putBoolean("is_caption_user_enabled", value).apply();
    }

    public static boolean isAnalyticsLoggedEnableOnStaging() {
        // These staging flags decide nothing in this class. They only store and return a boolean
        // that is false until it is set.
        return prefs().getBoolean("analytics_logged_on_staging", false);
    }

    public static void setAnalyticsLoggedEnableOnStaging(boolean value) {
        prefs().edit().putBoolean("analytics_logged_on_staging", value).apply();
    }

    public static boolean isLocalyticsLogsEnableOnStaging() {
        return prefs().getBoolean("localytics_logs_on_staging", false);
    }

    public static void setLocalyticsLogsEnableOnStaging(boolean value) {
        prefs().edit().putBoolean("localytics_logs_on_staging", value).apply();
    }

    public static boolean isAlertTestEnableOnStaging() {
        return prefs().getBoolean("alert_test_on_staging", false);
    }

    public static boolean isLogsTestEnableOnStaging() {
        return prefs().getBoolean("logs_test_on_staging", false);
    }

    public static void setSubscriberPendingUpdate(String value) {
        // The value is stored as given, and a null value is handled the way SharedPreferences
        // handles a null string.
        prefs().edit().putString("subscriber_pending_update", value).apply();
    }
}
