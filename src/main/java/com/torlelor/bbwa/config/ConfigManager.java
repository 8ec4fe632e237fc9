/*
 * Persists app settings and server-supplied state in the default SharedPreferences of one context,
 * behind a lazily created single instance returned by getInstance. Each setter opens an editor,
 * writes one or more keys whose names come from string resources, and calls apply, so the new
 * value is visible to the next read at once while the disk write happens in the background.
 * Getters read the same keys back with fixed defaults. Several getters rebuild data objects from
 * groups of keys and return null when a marker key, the status key or a positive size is absent.
 * Note settings differ: the caller supplies the raw key, and the value is stored as Gson JSON.
 */
package com.torlelor.bbwa.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.dataobjects.Config;
import com.torlelor.bbwa.dataobjects.SubscriptionResponse;
import com.torlelor.bbwa.dataobjects.UpdateInfo;
import com.torlelor.bbwa.login.TwitterAccessToken;
import com.torlelor.bbwa.reader.WebViewDimensions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * All state lives in the preference store, not in fields of this object, so a value written here
 * is seen by any other code that reads the same default preferences.
 */
public class ConfigManager {

    /**
     * Process-wide instance, created on the first getInstance call and reused afterwards; it keeps
     * the context passed on that first call.
     */
    private static ConfigManager configManager;
    /**
     * String tags a caller can pass as the subsType of setSubscriptionResponse, which stores the
     * tag verbatim for getSubscriptionType to return.
     */
    public static final String SUBS_TYPE_BBA = "BBA";
    public static final String SUBS_TYPE_INAPP_PURCHASE = "InAppPurchase";
    public static final String SUBS_TYPE_INAPP_RESTORE = "InAppRestore";
    public static final String SUBS_TYPE_PRINT_DOMESTIC = "PrintUS";
    public static final String SUBS_TYPE_PRINT_INTERNATIONAL = "PrintIntnl";
    public static final String SUBS_TYPE_SAMSUNG_PREVIEW = "SamsungPreview";


    /**
     * Cached store, filled in the constructor through getSharedPreferences, so the other methods
     * use the field directly without null checks.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Used both to open the store and to resolve every preference key from string resources;
     * getInstance passes the application context, so the instance does not hold on to an activity.
     */
    private Context appContext;
    /**
     * One Gson instance, reused by the note settings methods to serialise and parse.
     */
    private Gson gson;

    /**
     * appContext must be assigned before getSharedPreferences runs, because that call opens the
     * store from appContext.
     */
    private ConfigManager(Context context) {
        gson = new Gson();
        this.appContext = context;
        sharedPreferences = getSharedPreferences();
    }

    /**
     * Creates the instance on the first call only; later calls ignore their context argument and
     * return the first instance.
     */
    public static ConfigManager getInstance(Context context) {
        if (configManager == null) {
            configManager = new ConfigManager(context.getApplicationContext());
        }
        return configManager;
    }

    /**
     * Opens the default preferences for the stored context on first use and caches them; it is
     * public, so callers can read the same store directly.
     */
    public SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.appContext);
        }
        return sharedPreferences;
    }

    /**
     * On the first call no time is stored, so the method records the current time but still
     * returns 0. Example: the first call stores the current time T and returns 0, and every later
     * call returns T.
     */
    public long getAppFirstLaunchTime() {
        long firstLaunchTime = sharedPreferences.getLong(appContext.getString(R.string.pref_key_app_first_launch_time), 0);
        // 0 is the default for a missing key and doubles as the marker for "not yet recorded".
        if (firstLaunchTime == 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(appContext.getString(R.string.pref_key_app_first_launch_time), System.currentTimeMillis());
            editor.apply();
        }
        return firstLaunchTime;
    }

    /**
     * Stores the config text exactly as given; no parsing or validation happens here.
     */
    public void setAppConfig(String appConfig) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(appContext.getString(R.string.pref_key_app_config), appConfig);
        editor.apply();
    }

    public String getAppConfig() {
        // Returns an empty string, not null, when no config has been stored.
        return sharedPreferences.getString(appContext.getString(R.string.pref_key_app_config), "");
    }

    public void setBloombergUniqueId(String buid) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(appContext.getString(R.string.pref_key_bloomberg_unique_id), buid);
        editor.apply();
    }

    public String getBloombergUniqueId() {
        // Returns null until an identifier has been stored.
        return sharedPreferences.getString(appContext.getString(R.string.pref_key_bloomberg_unique_id), null);
    }

    public void setStreamCoverVideo(boolean enabled) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(appContext.getString(R.string.pref_key_stream_cover_video), enabled);
        editor.apply();
    }

    public boolean isStreamCoverVideo() {
        // Defaults to false until a value has been stored.
        return sharedPreferences.getBoolean(appContext.getString(R.string.pref_key_stream_cover_video), false);
    }

    /**
     * A null config is ignored, so any previously stored rating values stay in place. Otherwise
     * the downloaded marker and the five fields are written in one apply.
     */
    public void setAppRatingConfig(Config.AppRatingConfig ratingConfig) {

        if (ratingConfig != null) {

            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The marker is what getAppRatingConfig checks; without it, stored fields would be
            // treated as absent.
            editor.putBoolean(appContext.getString(R.string.pref_key_app_rating_config_downloaded), true);
            editor.putBoolean(appContext.getString(R.string.pref_key_app_rating_config_enabled), ratingConfig.rating_enabled);
            editor.putInt(appContext.getString(R.string.pref_key_app_rating_config_min_uses_until_prompt), ratingConfig.minimum_uses_until_prompt);
            editor.putInt(appContext.getString(R.string.pref_key_app_rating_config_min_days_until_prompt), ratingConfig.minimum_days_until_prompt);
            editor.putInt(appContext.getString(R.string.pref_key_app_rating_config_min_pageviews_until_prompt), ratingConfig.minimum_pageviews_until_prompt);
            editor.putInt(appContext.getString(R.string.pref_key_app_rating_config_min_days_before_reminding), ratingConfig.minimum_days_before_reminding);
            editor.apply();
        }
    }

    /**
     * Returns null until setAppRatingConfig has stored a config. This lets callers tell "no config
     * yet" apart from a stored config whose fields are all false or 0.
     */
    public Config.AppRatingConfig getAppRatingConfig() {

        boolean configDownloaded = sharedPreferences.getBoolean(appContext.getString(R.string.pref_key_app_rating_config_downloaded), false);

        if (configDownloaded) {

            boolean ratingEnabled = sharedPreferences.getBoolean(appContext.getString(R.string.pref_key_app_rating_config_enabled), false);
            int minUsesUntilPrompt = sharedPreferences.getInt(appContext.getString(R.string.pref_key_app_rating_config_min_uses_until_prompt), 0);
            int minDaysUntilPrompt = sharedPreferences.getInt(appContext.getString(R.string.pref_key_app_rating_config_min_days_until_prompt), 0);
            int minPageviewsUntilPrompt = sharedPreferences.getInt(appContext.getString(R.string.pref_key_app_rating_config_min_pageviews_until_prompt), 0);
            int minDaysBeforeReminding = sharedPreferences.getInt(appContext.getString(R.string.pref_key_app_rating_config_min_days_before_reminding), 0);

            return new Config.AppRatingConfig(ratingEnabled, minUsesUntilPrompt, minDaysUntilPrompt, minPageviewsUntilPrompt, minDaysBeforeReminding);
        }
        return null;
    }

    public void setUserSignedIn(boolean isSignedIn) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(appContext.getString(R.string.pref_key_user_signed_in), isSignedIn);
        editor.apply();
    }

    public boolean isUserSignedIn() {
        return sharedPreferences.getBoolean(appContext.getString(R.string.pref_key_user_signed_in), false);
    }

    /**
     * Writes all three values in one apply. When an argument is null, the getter returns null for
     * that field.
     */
    public void setTwitterAccessToken(String twitterAccessToken, String twitterAccessTokenSecret, String twitterScreenName) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(appContext.getString(R.string.pref_key_twitter_access_token), twitterAccessToken);
        editor.putString(appContext.getString(R.string.pref_key_twitter_access_token_secret), twitterAccessTokenSecret);
        editor.putString(appContext.getString(R.string.pref_key_twitter_screen_name), twitterScreenName);
        editor.apply();
    }

    /**
     * Always returns a token object, even before anything is stored; in that case all three fields
     * are null, so callers must check the fields rather than the returned reference.
     */
    public TwitterAccessToken getTwitterAccessToken() {
        String twitterAccessToken = sharedPreferences.getString(appContext.getString(R.string.pref_key_twitter_access_token), null);
        String twitterAccessTokenSecret = sharedPreferences.getString(appContext.getString(R.string.pref_key_twitter_access_token_secret), null);
        String twitterScreenName = sharedPreferences.getString(appContext.getString(R.string.pref_key_twitter_screen_name), null);
        return new TwitterAccessToken(twitterAccessToken, twitterAccessTokenSecret, twitterScreenName);
    }

    /**
     * A null config is ignored and earlier values are kept; otherwise the downloaded marker and
     * the three fields are written together.
     */
    public void setForeSeeConfig(Config.ForeSeeConfig foreSeeConfig) {

        if (foreSeeConfig != null) {

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(appContext.getString(R.string.pref_key_foresee_config_downloaded), true);
            editor.putBoolean(appContext.getString(R.string.pref_key_foresee_enabled), foreSeeConfig.enabled);
            editor.putInt(appContext.getString(R.string.pref_key_foresee_launch_count), foreSeeConfig.launch_count);
            editor.putInt(appContext.getString(R.string.pref_key_foresee_age_in_days), foreSeeConfig.age_in_days);
            editor.apply();
        }
    }

    /**
     * Returns null until setForeSeeConfig has stored a config, so a stored config with enabled
     * false and counts of 0 can be told apart from none.
     */
    public Config.ForeSeeConfig getForeSeeConfig() {

        boolean configDownloaded = sharedPreferences.getBoolean(appContext.getString(R.string.pref_key_foresee_config_downloaded), false);

        if (configDownloaded) {

            boolean foreSeeEnabled = sharedPreferences.getBoolean(appContext.getString(R.string.pref_key_foresee_enabled), false);
            int foreSeeLaunchesRequired = sharedPreferences.getInt(appContext.getString(R.string.pref_key_foresee_launch_count), 0);
            int foreSeeAgeInDays = sharedPreferences.getInt(appContext.getString(R.string.pref_key_foresee_age_in_days), 0);

            return new Config.ForeSeeConfig(foreSeeEnabled, foreSeeLaunchesRequired, foreSeeAgeInDays);
        }
        return null;
    }

    public void setHighlightsIssueListEnabled(boolean enabled) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(appContext.getString(R.string.pref_key_highlights_issue_list), enabled);
        editor.apply();
    }

    public boolean isHighlightsIssueListEnabled() {
        // Defaults to false until a value has been stored.
        return sharedPreferences.getBoolean(appContext.getString(R.string.pref_key_highlights_issue_list), false);
    }

    public void setDataUsageDisclaimerAccepted(boolean accepted) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(appContext.getString(R.string.pref_key_data_usage_disclaimer_accepted), accepted);
        editor.apply();
    }

    /**
     * The stored flag stays false until the accept is recorded, so an unanswered disclaimer reads
     * as not accepted.
     */
    public boolean getDataUsageDisclaimerAccepted() {
        return sharedPreferences.getBoolean(appContext.getString(R.string.pref_key_data_usage_disclaimer_accepted), false);
    }

    public void setLanguageDisclaimerAccepted(boolean accepted) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(appContext.getString(R.string.pref_key_language_disclaimer_accepted), accepted);
        editor.apply();
    }

    /**
     * Defaults to false, like the data usage flag above.
     */
    public boolean getLanguageDisclaimerAccepted() {
        return sharedPreferences.getBoolean(appContext.getString(R.string.pref_key_language_disclaimer_accepted), false);
    }

    public void setFreeSubscriptionDialogShown(boolean shown) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(appContext.getString(R.string.pref_free_subscription_dialog_shown), shown);
        editor.apply();
    }

    /**
     * Defaults to false, so the dialog counts as not yet shown.
     */
    public boolean getFreeSubscriptionDialogShown() {
        return sharedPreferences.getBoolean(appContext.getString(R.string.pref_free_subscription_dialog_shown), false);
    }

    public void setDefaultRenderFont(int selectedFontType) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(appContext.getString(R.string.pref_key_default_render_font), selectedFontType);
        editor.apply();
    }

    public int getDefaultRenderFont() {
        // Falls back to the default_render_font_type integer resource when no font has been
        // stored, so the default can differ by resource configuration.
        return sharedPreferences.getInt(appContext.getString(R.string.pref_key_default_render_font), appContext.getResources().getInteger(R.integer.default_render_font_type));
    }

    /**
     * This switch and the next three default to true when their key has never been written.
     */
    public boolean getAutoArchiveSetting() {
        return sharedPreferences.getBoolean(appContext.getString(R.string.pref_key_auto_archive), true);
    }

    public boolean getAutoDownloadSetting() {
        return sharedPreferences.getBoolean(appContext.getString(R.string.pref_key_auto_download), true);
    }

    public boolean areSpenFeaturesEnabled() {
        return sharedPreferences.getBoolean(appContext.getString(R.string.pref_key_spen_features), true);
    }

    public boolean getAutoDownloadOverCellularSetting() {
        return sharedPreferences.getBoolean(appContext.getString(R.string.pref_key_auto_download_over_cellular_data), true);
    }

    public void setComScoreUserId(String userId) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(appContext.getString(R.string.pref_key_comscore_userid), userId);
        editor.apply();
    }

    public String getComScoreUserId() {
        // Returns null until an identifier has been stored.
        return sharedPreferences.getString(appContext.getString(R.string.pref_key_comscore_userid), null);
    }

    /**
     * updateInfo must be non-null. All eight fields are written in one apply and replace the
     * previous update state as a whole.
     */
    public void setUpdateInfo(UpdateInfo updateInfo) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(appContext.getString(R.string.pref_key_update_update_exists), updateInfo.updateExists());
        editor.putBoolean(appContext.getString(R.string.pref_key_update_user_must_update), updateInfo.userMustUpdate());
        editor.putString(appContext.getString(R.string.pref_key_update_latest_version), updateInfo.getLatestVersion());
        editor.putString(appContext.getString(R.string.pref_key_update_download_url), updateInfo.getDownloadUrl());
        editor.putBoolean(appContext.getString(R.string.pref_key_update_do_nag), updateInfo.doNag());
        editor.putInt(appContext.getString(R.string.pref_key_update_nag_frequency), updateInfo.getNagFrequency());
        editor.putString(appContext.getString(R.string.pref_key_update_nag_message), updateInfo.getNagMessage());
        editor.putString(appContext.getString(R.string.pref_key_update_suggestion), updateInfo.getSuggestion());
        editor.apply();
    }

    /**
     * Always returns an object. With nothing stored it describes no update: updateExists and
     * userMustUpdate are false, the latest version is "1.0", nagging is off with a frequency of 0,
     * and the URL, message and suggestion are empty.
     */
    public UpdateInfo getUpdateInfo() {

        boolean updateExists = sharedPreferences.getBoolean(appContext.getString(R.string.pref_key_update_update_exists), false);
        boolean userMustUpdate = sharedPreferences.getBoolean(appContext.getString(R.string.pref_key_update_user_must_update), false);
        String latestVersion = sharedPreferences.getString(appContext.getString(R.string.pref_key_update_latest_version), "1.0");
        String downloadUrl = sharedPreferences.getString(appContext.getString(R.string.pref_key_update_download_url), "");
        boolean doNag = sharedPreferences.getBoolean(appContext.getString(R.string.pref_key_update_do_nag), false);
        int nagFrequency = sharedPreferences.getInt(appContext.getString(R.string.pref_key_update_nag_frequency), 0);
        String nagMessage = sharedPreferences.getString(appContext.getString(R.string.pref_key_update_nag_message), "");
        String suggestion = sharedPreferences.getString(appContext.getString(R.string.pref_key_update_suggestion), "");

        return new UpdateInfo(updateExists, userMustUpdate, latestVersion, downloadUrl, doNag, nagFrequency, nagMessage, suggestion);
    }

    public void setUpdateLastDisplayed(long lastDisplayedTimestamp) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(appContext.getString(R.string.pref_key_update_last_displayed), lastDisplayedTimestamp);
        editor.apply();
    }

    public long getUpdateLastDisplayed() {

        // Returns 0 when no display time has been recorded.
        return sharedPreferences.getLong(appContext.getString(R.string.pref_key_update_last_displayed), 0);
    }

    public void setUpdateVersionLastDisplayed(String version) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(appContext.getString(R.string.pref_key_update_version_last_displayed), version);
        editor.apply();
    }

    public String getUpdateVersionLastDisplayed() {

        // Returns "0" when no version has been recorded.
        return sharedPreferences.getString(appContext.getString(R.string.pref_key_update_version_last_displayed), "0");
    }

    public void setFreeSubscriptionAvailable(boolean isAvailable) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(appContext.getString(R.string.pref_key_subscription_free_available), isAvailable);
        editor.apply();
    }

    public boolean isFreeSubscriptionAvailable() {
        // Defaults to true, so a free subscription counts as available until false is stored.
        return sharedPreferences.getBoolean(appContext.getString(R.string.pref_key_subscription_free_available), true);
    }

    /**
     * subscriptionResponse must be non-null. The stored response is merged into it first, and then
     * its status, start and end seconds and token are written together with the type tag in one
     * apply.
     */
    public void setSubscriptionResponse(SubscriptionResponse subscriptionResponse, String subsType) {

        // The stored response is null when no status has been stored yet. This read must come
        // before the editor writes, because it needs the values this call is about to replace.
        subscriptionResponse.merge(getSubscriptionResponse());

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(appContext.getString(R.string.pref_key_subscription_status), subscriptionResponse.getStatus());
        editor.putLong(appContext.getString(R.string.pref_key_subscription_start_date), subscriptionResponse.getStartDateSeconds());
        editor.putLong(appContext.getString(R.string.pref_key_subscription_end_date), subscriptionResponse.getEndDateSeconds());
        editor.putString(appContext.getString(R.string.pref_key_subscription_token), subscriptionResponse.getToken());
        editor.putString(appContext.getString(R.string.pref_key_subscription_type), subsType);
        editor.apply();
    }

    /**
     * The status key alone decides whether a response exists; when it is absent the result is
     * null. When it is present, a missing start, end or token falls back to 0, 0 and an empty
     * string.
     */
    public SubscriptionResponse getSubscriptionResponse() {
        SubscriptionResponse subscriptionResponse = null;

        if (sharedPreferences.contains(appContext.getString(R.string.pref_key_subscription_status))) {
            String status = sharedPreferences.getString(appContext.getString(R.string.pref_key_subscription_status), "invalid");
            long startDate = sharedPreferences.getLong(appContext.getString(R.string.pref_key_subscription_start_date), 0);
            long endDate = sharedPreferences.getLong(appContext.getString(R.string.pref_key_subscription_end_date), 0);
            String token = sharedPreferences.getString(appContext.getString(R.string.pref_key_subscription_token), "");

            subscriptionResponse = new SubscriptionResponse(status, startDate, endDate, token);
        }

        return subscriptionResponse;
    }

    public String getSubscriptionType() {
        // Returns an empty string when no subscription type has been stored.
        return sharedPreferences.getString(appContext.getString(R.string.pref_key_subscription_type), "");
    }

    /**
     * Writes the preview response under its own keys without merging, so it replaces any earlier
     * preview and leaves the main subscription keys untouched. The argument must be non-null.
     */
    public void setSubscriptionPreviewResponse(SubscriptionResponse subscriptionResponse) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(appContext.getString(R.string.pref_key_subscription_preview_status), subscriptionResponse.getStatus());
        editor.putLong(appContext.getString(R.string.pref_key_subscription_preview_start_date), subscriptionResponse.getStartDateSeconds());
        editor.putLong(appContext.getString(R.string.pref_key_subscription_preview_end_date), subscriptionResponse.getEndDateSeconds());
        editor.putString(appContext.getString(R.string.pref_key_subscription_preview_token), subscriptionResponse.getToken());
        editor.apply();
    }

    /**
     * Same layout and null rule as getSubscriptionResponse, but on the preview keys.
     */
    public SubscriptionResponse getSubscriptionPreviewResponse() {
        SubscriptionResponse subscriptionResponse = null;

        if (sharedPreferences.contains(appContext.getString(R.string.pref_key_subscription_preview_status))) {
            String status = sharedPreferences.getString(appContext.getString(R.string.pref_key_subscription_preview_status), "invalid");
            long startDate = sharedPreferences.getLong(appContext.getString(R.string.pref_key_subscription_preview_start_date), 0);
            long endDate = sharedPreferences.getLong(appContext.getString(R.string.pref_key_subscription_preview_end_date), 0);
            String token = sharedPreferences.getString(appContext.getString(R.string.pref_key_subscription_preview_token), "");

            subscriptionResponse = new SubscriptionResponse(status, startDate, endDate, token);
        }

        return subscriptionResponse;
    }

    /**
     * True only when a preview response is stored and its isWithinGracePeriod check passes; with
     * nothing stored the result is false.
     */
    public boolean getSubscriptionPreviewEnabled() {
        SubscriptionResponse subscriptionResponse = getSubscriptionPreviewResponse();
        return (subscriptionResponse != null && subscriptionResponse.isWithinGracePeriod());

    }

    public void setShowBackIssueToast(boolean shown) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(appContext.getString(R.string.pref_key_show_back_issues_toast), shown);
        editor.apply();
    }

    /**
     * Defaults to true when the flag has never been written; the contains check and the getBoolean
     * default lead to the same result.
     */
    public boolean getShowBackIssueToast() {
        boolean shown = true;

        if (sharedPreferences.contains(appContext.getString(R.string.pref_key_show_back_issues_toast))) {
            shown = sharedPreferences.getBoolean(appContext.getString(R.string.pref_key_show_back_issues_toast), true);
        }
        return shown;
    }

    public void setBackIssuesPurchased(boolean purchased) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(appContext.getString(R.string.pref_key_back_issues_purchased), purchased);
        editor.apply();
    }

    /**
     * Defaults to false when the flag has never been written.
     */
    public boolean getBackIssuesPurchased() {
        boolean shown = false;

        if (sharedPreferences.contains(appContext.getString(R.string.pref_key_back_issues_purchased))) {
            shown = sharedPreferences.getBoolean(appContext.getString(R.string.pref_key_back_issues_purchased), false);
        }
        return shown;
    }

    public void setShowExpiredDialog(boolean showExpiredDialog) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(appContext.getString(R.string.pref_key_show_expired_dialog), showExpiredDialog);
        editor.apply();
    }

    /**
     * Defaults to false, so the dialog is shown only after true has been stored.
     */
    public boolean getShowExpiredDialog() {
        boolean showExpiredDialog = false;

        if (sharedPreferences.contains(appContext.getString(R.string.pref_key_show_expired_dialog))) {
            showExpiredDialog = sharedPreferences.getBoolean(appContext.getString(R.string.pref_key_show_expired_dialog), false);
        }
        return showExpiredDialog;
    }

    public void setLatestIssueOpened(String latestIssueId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(appContext.getString(R.string.pref_key_latest_issue_id), latestIssueId);
        editor.apply();
    }

    /**
     * Compares the given id with the stored one and returns false when nothing or an empty string
     * is stored. Example: stored "A" with argument "A" gives true, while argument "B" or null
     * gives false.
     */
    public boolean wasLatestIssueOpened(String latestIssueId) {
        String openedLatestIssueId = sharedPreferences.getString(appContext.getString(R.string.pref_key_latest_issue_id), null);
        return (!TextUtils.isEmpty(openedLatestIssueId) && openedLatestIssueId.equals(latestIssueId));
    }

    public void setReaderVersion(int currentReaderVersion) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(appContext.getString(R.string.pref_key_reader_version), currentReaderVersion);
        editor.apply();
    }

    public int getReaderVersion() {
        // Returns 0 when no reader version has been recorded.
        return sharedPreferences.getInt(appContext.getString(R.string.pref_key_reader_version), 0);
    }

    /**
     * A null argument is ignored; otherwise all four sizes are written in one apply.
     */
    public void setWebViewDimensions(WebViewDimensions webViewDimensions) {
        if (webViewDimensions != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(appContext.getString(R.string.pref_key_webview_portrait_width), webViewDimensions.portraitWidth);
            editor.putInt(appContext.getString(R.string.pref_key_webview_portrait_height), webViewDimensions.portraitHeight);
            editor.putInt(appContext.getString(R.string.pref_key_webview_landscape_width), webViewDimensions.landscapeWidth);
            editor.putInt(appContext.getString(R.string.pref_key_webview_landscape_height), webViewDimensions.landscapeHeight);
            editor.apply();
        }
    }

    /**
     * Returns null unless all four sizes are positive. Because a missing key reads as 0, any
     * unstored size also gives null. Example: 800, 1200, 1200, 0 gives null, while 800, 1200,
     * 1200, 800 gives an object.
     */
    public WebViewDimensions getWebViewDimensions() {
        int portWidth = sharedPreferences.getInt(appContext.getString(R.string.pref_key_webview_portrait_width), 0);
        int portHeight = sharedPreferences.getInt(appContext.getString(R.string.pref_key_webview_portrait_height), 0);
        int landWidth = sharedPreferences.getInt(appContext.getString(R.string.pref_key_webview_landscape_width), 0);
        int landHeight = sharedPreferences.getInt(appContext.getString(R.string.pref_key_webview_landscape_height), 0);

        return (portWidth > 0 && portHeight > 0 && landWidth > 0 && landHeight > 0) ?
                new WebViewDimensions(portWidth, portHeight, landWidth, landHeight) :
                null;
    }

    public void setWidgetFeed(String feed) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(appContext.getString(R.string.pref_key_widget_feed), feed);
        editor.apply();
    }

    public String getWidgetFeed() {
        // Returns null when no feed has been stored.
        String widgetFeed = sharedPreferences.getString(appContext.getString(R.string.pref_key_widget_feed), null);
        return widgetFeed;
    }

    /**
     * nameKey is used directly as the preference key rather than resolved from resources, so it
     * must not clash with the resource-named keys. An empty key or null object is ignored;
     * otherwise Gson serialises the object to JSON.
     */
    public void setNoteSettings(String nameKey, Object settingsObject) {
        if (!TextUtils.isEmpty(nameKey) && settingsObject != null) {
            String settingsJson = gson.toJson(settingsObject);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(nameKey, settingsJson);
            editor.apply();
        }
    }

    /**
     * Returns null for an empty key, a null class, a missing entry, or JSON that Gson cannot parse
     * into settingsClass. The result is typed as Object, so the caller must cast it.
     */
    public Object getNoteSettings(String nameKey, Class<?> settingsClass) {
        Object settingsObject = null;
        if (!TextUtils.isEmpty(nameKey) && settingsClass != null) {
            String settingsJson = sharedPreferences.getString(nameKey, null);
            if (settingsJson != null) {
                try {
                    settingsObject = gson.fromJson(settingsJson, settingsClass);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        return settingsObject;
    }

    public void setQAMode(boolean qaMode) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(appContext.getString(R.string.pref_key_qa_mode), qaMode);
        editor.apply();
    }

    public boolean isQAMode() {
        // Defaults to false until a value has been stored.
        return sharedPreferences.getBoolean(appContext.getString(R.string.pref_key_qa_mode), false);
    }

}
