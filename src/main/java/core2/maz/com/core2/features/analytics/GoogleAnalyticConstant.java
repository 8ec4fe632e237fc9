/*
 * Shared string constants for analytics tracking: display labels for screens, event categories,
 * actions and labels, plus a few attribute keys, separators and date patterns. Fields in an
 * interface are implicitly public, static and final, so the repeated modifiers change nothing, and
 * a class implementing this interface can use the names unqualified. Several names share a value:
 * "Settings", "Search", "Subscribe Section" and "Delete Cache" each appear twice. Editing one of
 * these constants therefore does not change its twin, and reports that compare strings may treat
 * both as one.
 */
package core2.maz.com.core2.features.analytics;

public interface GoogleAnalyticConstant {

    /**
     * These two values are lower-case snake-case keys, unlike the human-readable labels below, so
     * they read as identifiers rather than text shown in reports.
     */
    public static final String START_EVENT = "start_event";
    public static final String END_EVENT = "end_event";


    //**********Google Analytics Screen Labels*********
    public final static String EVENT_CATEGORY_SETTINGS="Settings";
    /**
     * Pairs with EVENT_CATEGORY_SETTINGS and with EVENT_LABEL_ON or EVENT_LABEL_OFF to form one
     * settings event of category, action and label.
     */
    public final static String EVENT_ACTION_AUTO_DOWNLOAD="Auto-Download";
    public final static String EVENT_LABEL_ON="Turn On";
    public final static String EVENT_LABEL_OFF="Turn Off";
    /**
     * Has the same value as EVENT_LABEL_DELETE_CACHE, so the action and the label of this event
     * read identically.
     */
    public static final String EVENT_ACTION_DELETE_CACHE = "Delete Cache";
    public static final String EVENT_LABEL_IMA_AD="AdTag";
    public static final String EVENT_LABEL_DELETE_CACHE = "Delete Cache";
    /**
     * Screen names from here down to SUBSCRIBE_SECTION_SCREEN are the kind of value
     * LocalyticsWrapper.sendScreenName places under its "ScreenName" attribute.
     */
    public static final String ONBORARDING_SCREEN = "Onboarding";
    public static final String SETTING_SCREEN = "Settings";
    public static final String SEARCH_SCREEN = "Search";
    public static final String SAVED_SCREEN="Saved Section";
    public static final String SUBSCRIBE_WINDOW_SCREEN = "Subscribe Window";
    public static final String SUBSCRIBE_SECTION_SCREEN = "Subscribe Section";
    /**
     * Subscription period labels, one per billing length from weekly to annual.
     */
    public static final String SUBSCRIPTION_TYPE_WEEKLY = "Weekly";
    public static final String SUBSCRIPTION_TYPE_MONTHLY = "Monthly";
    public static final String SUBSCRIPTION_TYPE_QUARTERLY = "Quarterly";
    public static final String SUBSCRIPTION_TYPE_HALF_YEARLY = "Half Yearly";
    public static final String SUBSCRIPTION_TYPE_ANNUALLY = "Annual";
    public static final String AUTHENTICATION_ACCESS_LOGOUT="Authenticated Access Log Out";
    //**********Google Analytics Action Label If category category is sponsor**********
    public static final String SPONSOR_SCREEN_VIEW="Sponsor Screen View";
    //**********Google Analytics Actions labels*********
    public static final String SPONSOR_SCREEN_ACTION="Sponsor Screen Action";
    /**
     * Date pattern with a numeric month, used by LocalyticsWrapper to print the start and end
     * times of a timed event in its staging log.
     */
    public static final String TIME_DURATION_FORMAT="dd/MM/yyyy hh:mm:ss";
    /**
     * Same layout as TIME_DURATION_FORMAT but with the short month name instead of the month
     * number; LocalyticsWrapper stamps each staging log record with it.
     */
    public static final String GOOGLE_ANALYTICS_DATE_TIME_STAMP = "dd/MMM/yyyy hh:mm:ss";

    /**
     * Action labels for account events; LocalyticsWrapper.sendRegistrationEventToLocalytics takes
     * such an action as its event name.
     */
    public static final String LOG_IN = "Log In";
    public static final String LOGOUT = "Log Out";
    public static final String REGISTER = "Register";


    //**********these are tracking categories for GA************
    public static final String BANNER_CATEGORY="Banners";
    /**
     * Category values, each meant as the categoryName or screenName_category argument of the
     * LocalyticsWrapper logging methods.
     */
    public static final String ADS="Ads";
    public static final String PURCHASE_CATEGORY = "Purchases";
    public static final String REGISTERATION = "Registration";
    public static final String ARTICLE_CATEGORY="Article";
    public static final String AUDIO_CATEGORY = "Audio";
    public static final String VIDEO_CATEGORY = "Video";
    /**
     * Ad view and ad action in feed are two separate labels, so a view and a tap on the same ad
     * are counted apart.
     */
    public static final String DISPLAY_AD_VIEW_IN_FEED="Display Ad View (in feed)";
    public static final String DISPLAY_AD_ACTION_IN_FEED="Display Ad Action (in feed)";
    /**
     * Holds the text "Time In Feed" even though the constant is named for issues; the string sent
     * is what reports show.
     */
    public static final String TIME_IN_ISSUE_CATEGORY="Time In Feed";
    public static final String METERING_CATEGORY="Metering";
    public static final String SUBSCRIPTION_CATEGORY="Subscriptions";


    // **************these are tracking Action for GA************
    public static final String SHARE_FROM_CONTENT="Share from Content";
    /**
     * Action labels start here; each is meant as the action argument, which LocalyticsWrapper uses
     * as the event name.
     */
    public static final String SHARE_FROM_FEED="Share from Feed";
    public static final String PURCHASE="Purchase";
    public static final String SECRET_UNLOCK="Secret Unlock ";
    public static final String DOWNLOADS="Downloads";
    public static final String UNLOCKED_FEED_UNIQUE_VIEWS="Unlocked Feed - Unique Views";
    public static final String SHARE="Share";
    public static final String SUBSCRIBE_SECTION="Subscribe Section";
    public static final String SUBSCRIBE_WINDOW="Subscribe Window";
    public static final String BANNER_ACTION="Banner Action";
    public static final String BANNER_BANNER_VIEW="Banner View";
    public static final String VIDEO_ADS_PLAY="Video Ad Play";
    public static final String VIDEO_ADS_SKIP="Video Ad Skip";
    /**
     * The locked and unlocked variants split the same article view or time-in-feed event by
     * whether the content was accessible.
     */
    public static final String GA_EVENT_ARTICLE_VIEW_LOCKED = "Article View (locked)";
    public static final String GA_EVENT_ARTICLE_VIEW_UNLOCKED = "Article View (unlocked)";
    public static final String GA_EVENT_TIME_IN_ISSUE_UNLOCKED = "Time in Feed (unlocked)";
    public static final String GA_EVENT_TIME_IN_ISSUE_LOCKED = "Time in Feed (locked)";

    /**
     * Each purchase call-to-action comes in a plain form plus active, inactive and expired forms,
     * so a state is reported by choosing a different string, not by adding an attribute.
     */
    public static final String GA_EVENT_SUBSCRIPTION_CTA = "Sub Purchase - CTA";
    public static final String GA_EVENT_PURCHASE_CTA = "Single Purchase - CTA";
    public static final String GA_EVENT_PURCHASE_CTA_ACTIVE = "Single Purchase - CTA (Active)";
    public static final String GA_EVENT_PURCHASE_CTA_INACTIVE = "Single Purchase - CTA (Inactive)";
    public static final String GA_EVENT_PURCHASE_CTA_EXPIRED = "Single Purchase - CTA (Expired)";

    public static final String GA_EVENT_SUBSCRIPTION_SUB_SECTION = "Sub Purchase - Sub Section";
    public static final String GA_EVENT_SUBSCRIPTION_SUB_WINDOW = "Sub Purchase - Sub Window";
    public static final String GA_EVENT_SUBSCRIPTION_CTA_ACTIVE = "Sub Purchase - CTA (Active)";
    public static final String GA_EVENT_SUBSCRIPTION_CTA_INACTIVE = "Sub Purchase - CTA (Inactive)";
    public static final String GA_EVENT_SUBSCRIPTION_CTA_EXPIRED = "Sub Purchase - CTA (Expired)";

    /**
     * Metering labels mark the start and the end of a meter.
     */
    public static final String GA_EVENT_METERING_METER_START = "Meter - Start";
    public static final String GA_EVENT_METERING_METER_EXPIRED = "Meter - Expired";

    public static final String VIDEO_USER_INITIATED="VideoUserInitiated";
    public static final String ARCHIVE_FROM_SAVED_QUEUE="Archive from Saved/Queue";
    public static final String COMMENTED_POSTED="Comment Posted";
    public static final String AUTHENTICATION_ACCESS="Authenticated Access";
    public static final String AUTHENTICATION_ACCESS_FAILURE="Authenticated Access Failure";
    public static final String NOTIFICATION_CATEGORY="Notifications";
    public static final String NOTIFICATION_OPEN="Notification Open";
    public static final String NOTIFICATION_SAVE="Notification Save";
    public static final String NOTIFICATION_SHARE="Notification Share";
    public static final String DOWNLOAD="Download";
    public static final String DELETE_DOWNLOAD="Delete Download";
    public static final String MAZ_INTERNAL="MAZ Internal";
    public static final String PRINT="Print";
    public static final String SAVE="Save";
    public static final String SEARCH="Search";
    public static final String SEARCH_QUERY="Search Query";
    public static final String EMAIL="Email";
    public static final String SHARE_DESTINATION="Share Destination";
    /**
     * Share destination names, reported alongside SHARE_DESTINATION.
     */
    public static final String FACEBOOK="Facebook";
    public static final String TWITTER="Twitter";
    public static final String GIGYA="Gigya";
    public static final String IMAGE="Image";
    public static final String PDF="PDF";
    public static final String CLIPPING_SCISSIORS_BUTTON="Clippings (Scissors) Button";
    public static final String CLIPPING_GESTURE="Clippings Gesture";
    public static final String CLIPPING_SHARE="Clippings Share";
    public static final String SUB_SECTION="Sub Section";
    public static final String SUB_WINDOW="Sub Window";
    /**
     * Progress milestones at 25, 50 and 75 percent use "> N%" wording, and the last step uses "to
     * Completion" wording; the audio and video groups that follow use the same ladder.
     */
    public static final String ARTICLE_VIEWED_25_ACTION_EVENT="Article Read > 25%";
    public static final String ARTICLE_VIEWED_50_ACTION_EVENT="Article Read > 50%";
    public static final String ARTICLE_VIEWED_75_ACTION_EVENT="Article Read > 75%";
    public static final String ARTICLE_VIEWED_100_ACTION_EVENT="Article Read to Completion";
    public static final String AUDIO_PLAYED_25_ACTION_EVENT="Audio Played > 25%";
    public static final String AUDIO_PLAYED_50_ACTION_EVENT="Audio Played > 50%";
    public static final String AUDIO_PLAYED_75_ACTION_EVENT="Audio Played > 75%";
    public static final String AUDIO_PLAYED_100_ACTION_EVENT="Audio Played to Completion";
    public static final String VIDEO_PLAYED_25_ACTION_EVENT="Video Played > 25%";
    public static final String VIDEO_PLAYED_50_ACTION_EVENT="Video Played > 50%";
    public static final String VIDEO_PLAYED_75_ACTION_EVENT="Video Played > 75%";
    public static final String VIDEO_PLAYED_100_ACTION_EVENT="Video Played to Completion";

    //Mparticle logging variables
    public static final String DELIMETER = " | ";
    /**
     * Ends with " - " so it can be used as a prefix with the rest of the value appended.
     */
    public static final String RESTORE_PURCHASE = "Restore Purchases - ";
    /**
     * Attribute key rather than a display label, so it must match the key name expected by the
     * receiving analytics service.
     */
    public static final String MPARTICLE_ARTICLE_TITLE = "article_title";

    public static final String SUB = "Sub";

    /**
     * Another lower-case key, following the same naming style as START_EVENT.
     */
    public static final String METER_VIEW_TIME_STATE = "meter_view_time_state";

    public static final String SAVED_SECTION_TEXT = "Saved";

}
