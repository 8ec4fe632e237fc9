/*
 * Sends app analytics to two reporting libraries through static methods. Each public log method
 * packs alternating name/value strings into a map with packageParameters. It then passes the map
 * to logFlurryEventNoCheck for Flurry and, for many events, a lower-cased variant to
 * logComScoreEventNoCheck. Page view, article, section, related and clipping events are instead
 * queued on FlurryHandler for EVENT_SETTLE_DELAY, so a newer event of the same kind replaces a
 * pending one before it is sent. Per-library LastEvents objects remember the last tracked
 * parameters of each event name so the queueing paths can skip repeats. initialize must run first;
 * until then the delayed methods log an error and return false.
 */
package com.torlelor.bbwa.analytics;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.debug.DebugUtils;
import com.comscore.metrics.EventType;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Final with a private constructor, so all state is static and shared by every caller in the
 * process.
 */
public final class AnalyticsManager {
    private static final String COMSCORE_CLIENT_ID = "YOUR_COMSCORE_CLIENT_ID";
    private static final String COMSCORE_PUBLISHER_SECRET = "YOUR_COMSCORE_PUBLISHER_SECRET";

    public static final String FLURRY_KEY_DEV = "YOUR_FLURRY_KEY_DEV";
    public static final String FLURRY_KEY_PHONE = "YOUR_FLURRY_KEY_PHONE";
    public static final String FLURRY_KEY_TABLET = "YOUR_FLURRY_KEY_TABLET";

    /**
     * What codes for FlurryHandler messages. Each kind has its own code so removeMessages can drop
     * a pending event of one kind without touching the others.
     */
    private static final int DELAYED_EVENT_PAGE = 0;
    private static final int DELAYED_EVENT_ARTICLE = 1;
    private static final int DELAYED_EVENT_SECTION = 2;
    private static final int DELAYED_EVENT_RELATED = 3;
    private static final int DELAYED_EVENT_CLIPPING = 4;
    /**
     * Settle time in milliseconds, 3000 being 3 seconds. A queued event is sent only if no newer
     * event of the same kind removes it within this window.
     */
    private static final long EVENT_SETTLE_DELAY = 3000l;

    // Activation results
    public static final String ACTIVATION_RESULT_CANCEL = "Back";
    public static final String ACTIVATION_RESULT_FAILURE = "Failed";
    public static final String ACTIVATION_RESULT_SUCCESS = "Activate";

    // Flurry
    private static final String FLURRY_PARAM_ACCOUNT = "Account";
    private static final String FLURRY_PARAM_AUDIO = "Audio";
    private static final String FLURRY_PARAM_ACTION = "Action";
    private static final String FLURRY_PARAM_ARTICLE = "Article";
    private static final String FLURRY_PARAM_AD_TYPE = "AdType";
    private static final String FLURRY_PARAM_HOVER = "Hover";
    private static final String FLURRY_PARAM_IMAGE = "Image";
    private static final String FLURRY_PARAM_ISSUE = "Issue";
    private static final String FLURRY_PARAM_METHOD = "Method";
    private static final String FLURRY_PARAM_NETWORK = "Network";
    private static final String FLURRY_PARAM_ORIENTATION = "Orientation";
    private static final String FLURRY_PARAM_OUTCOME = "Outcome";
    private static final String FLURRY_PARAM_PAGE_VIEW_TYPE = "Page View Type";
    private static final String FLURRY_PARAM_POLICY_SELECTED = "PolicySelected";
    private static final String FLURRY_PARAM_RELATED_COMPANY = "Company";
    private static final String FLURRY_PARAM_RELATED_RELATED_ARTICLE = "Related Article";
    private static final String FLURRY_PARAM_SECTION = "Section";
    private static final String FLURRY_PARAM_TIME_OF_DAY = "Time of Day";

    /**
     * Public values that callers can pass as event or parameter values, while the private keys
     * above stay internal to this class.
     */
    public static final String FLURRY_VALUE_YES = "Yes";
    public static final String FLURRY_VALUE_NO = "No";
    public static final String FLURRY_VALUE_SUBSCRIPTION_POLICY_TERMS_OF_SERVICE = "TOS";
    public static final String FLURRY_VALUE_SUBSCRIPTION_POLICY_PRIVATE = "Privacy";
    public static final String FLURRY_VALUE_RATING_PROMPT_LATER = "later";
    public static final String FLURRY_VALUE_RATING_PROMPT_RATED = "rated";
    public static final String FLURRY_VALUE_RATING_PROMPT_NEVER = "never";
    public static final String FLURRY_VALUE_ABOUT_TERMS_OF_SERVICE = "Terms of Service";
    public static final String FLURRY_VALUE_ABOUT_PRIVACY_POLICY = "Privacy Policy";
    public static final String FLURRY_VALUE_ABOUT_TELL_A_FRIEND = "Tell a Friend";
    public static final String FLURRY_VALUE_ABOUT_REPORT_PROBLEM = "Report a Problem";
    public static final String FLURRY_VALUE_ABOUT_FEEDBACK = "Feedback";
    public static final String FLURRY_VALUE_ABOUT_MOBILE_PRODUCTS = "Mobile Products";
    public static final String FLURRY_VALUE_ABOUT_ADVERTISE = "Advertise";
    public static final String FLURRY_VALUE_BUTTON_TYPE_BACK = "Back";
    public static final String FLURRY_VALUE_BUTTON_TYPE_UP = "Up";
    public static final String FLURRY_VALUE_HOVER_NOTE = "Note";
    public static final String FLURRY_VALUE_HOVER_TOC = "TOC";
    public static final String FLURRY_VALUE_HOVER_CLIPPINGS = "Clippings";
    public static final String FLURRY_VALUE_HOVER_COVER = "Cover";
    public static final String FLURRY_VALUE_HOVER_MY_DOWNLOADS = "My Downloads";
    public static final String FLURRY_VALUE_HOVER_HIGHLIGHTS = "Highlights";
    public static final String FLURRY_VALUE_ACCOUNT_SIGN_IN = "Signin";
    public static final String FLURRY_VALUE_ACCOUNT_FORGOT = "Forgot";
    public static final String FLURRY_VALUE_ACCOUNT_CREATE = "Create";
    public static final String FLURRY_VALUE_ACCOUNT_LOGOUT = "Logout";
    public static final String FLURRY_VALUE_ACCOUNT_LOGIN_EMAIL = "Email";
    public static final String FLURRY_VALUE_ACCOUNT_LOGIN_AUTOMATIC = "Automatic";
    public static final String FLURRY_VALUE_ACCOUNT_LOGIN_FACEBOOK = "Facebook";
    public static final String FLURRY_VALUE_ACCOUNT_LOGIN_TWITTER = "Twitter";
    public static final String FLURRY_VALUE_RELATED_METHOD_ARTICLE = "Article";
    public static final String FLURRY_VALUE_RELATED_METHOD_RELATED_TAB = "Related Tab";

    /**
     * logSectionEventDelayed uses the method string as a second key paired with the section name.
     * FLURRY_PARAM_SECTION_BY_AD instead switches that method to the ad parameter set.
     */
    public static final String FLURRY_PARAM_SECTION_BY_TAB = "Section By Tab";
    public static final String FLURRY_PARAM_SECTION_BY_SWIPE = "Section By Swipe";
    public static final String FLURRY_PARAM_SECTION_BY_TOC = "Section By TOC";
    public static final String FLURRY_PARAM_SECTION_BY_AD = "Section By Ad";
    public static final String FLURRY_PARAM_SECTION_BY_AUDIO = "Section By Audio";
    private static final String FLURRY_PARAM_SEARCH_TERM = "Search Term";
    private static final String FLURRY_PARAM_ARTICLE_SELECTED = "Article Selected";
    private static final String FLURRY_PARAM_INDEX_SELECTED = "Index Selected";
    public static final String FLURRY_PARAM_ISSUE_SELECTED = "Issue Selected";
    public static final String FLURRY_PARAM_DELETE_ISSUE = "Delete Issue";

    /**
     * When passed as the flurryEvent argument of the issue, note or clipping methods, each of
     * these becomes a parameter key, because those methods use that argument as a key rather than
     * as an event name.
     */
    public static final String FLURRY_PARAM_ISSUE_DOWNLOAD_STARTED = "Issue Download Started";
    public static final String FLURRY_PARAM_ISSUE_DOWNLOAD_COMPLETED = "Issue Download Completed";
    public static final String FLURRY_PARAM_NOTE_CREATED = "Created";
    public static final String FLURRY_PARAM_NOTE_UPDATED = "Updated";
    public static final String FLURRY_PARAM_NOTE_DELETED = "Deleted";
    public static final String FLURRY_PARAM_CLIPPINGS_CLIPPED = "Clipped";
    public static final String FLURRY_PARAM_CLIPPINGS_UNCLIPPED = "Unclipped";

    /**
     * Values for this key come from getFlurryUserType, which maps the stored subscription type
     * onto one of the labels below.
     */
    private static final String FLURRY_PARAM_USER_TYPE = "User Type";
    private static final String FLURRY_USER_TYPE_PRINT = "Print";
    private static final String FLURRY_USER_TYPE_IAP = "BBW+";
    private static final String FLURRY_USER_TYPE_BBA = "BBAnywhere";
    private static final String FLURRY_USER_TYPE_SAMSUNG_PROMO = "SamsungPromo";
    
    private static final String FLURRY_PARAM_DATE_OF_FIRST_RUN = "DateOfFirstRun";
    private static final String FLURRY_PARAM_SHARING_ATTEMPT = "Sharing Attempt";

    // Flurry Subscription event
    private static final String FLURRY_VALUE_SUBS_TYPE_IAP_RESTORE = "Existing BBW";
    private static final String FLURRY_VALUE_SUBS_TYPE_IAP_PURCHASE = "New Subscriber";
    private static final String FLURRY_VALUE_SUBS_TYPE_BBA = "BBAnywhere";
    private static final String FLURRY_VALUE_SUBS_TYPE_PRINT = "Print";

    private static final String FLURRY_PARAM_NEW_MONTHLY_SUBSCRIPTION = "NewMonthlySubscriptions";
    private static final String FLURRY_PARAM_NEW_ANNUAL_SUBSCRIPTION = "NewAnnualSubscriptions";
    private static final String FLURRY_PARAM_SAMSUNG_PROMO = "Samsung Promo";
    private static final String FLURRY_PARAM_BB_ANYWHERE_VALIDATION = "BBAnywhereValidation";
    private static final String FLURRY_PARAM_PRINT_VALIDATION = "PrintValidation";
    private static final String FLURRY_PARAM_PRINT_VALIDATION_METHOD = "PrintValidationMethod";
    private static final String FLURRY_PARAM_PRINT_LOCATION = "PrintLocation";
    private static final String FLURRY_PARAM_SUBSCRIBER_TYPE = "SubscriberType";
    private static final String FLURRY_PARAM_SUBSCRIPTION_CONVERSION = "SubscriptionConversion";
    
    private static final String FLURRY_PARAM_DOWNLOADED = "Downloaded";
    private static final String FLURRY_PARAM_EMBED_CODE = "EmbedCode";
    private static final String FLURRY_PARAM_ISSUE_COVER = "Issue-Cover";
    private static final String FLURRY_PARAM_FONT_SIZE = "Font Size";
    private static final String FLURRY_PARAM_CLIPPING_READ = "Read";

    private static final String FLURRY_PARAM_ARTICLE_VISITED_ALL = "ArticleVisited-All";

    // ComScore page access values
    public static final String COMSCORE_VALUE_PAGE_ACCESS_CLICK = "click";
    public static final String COMSCORE_VALUE_PAGE_ACCESS_SWIPE = "swipe";

    // Flurry issue download method
    private static final String FLURRY_PARAM_DOWNLOAD_METHOD = "Download Method";

    private static final String FLURRY_PARAM_BUTTON_TYPE = "Button Type";

    private static final String FLURRY_PARAM_DOWNLOAD_FAILED = "DownloadFailed";

    private static final String FLURRY_PARAM_DOWNLOAD_TYPE = "DownloadType";

    // ComScore
    private static final String COMSCORE_PARAM_BB_CL_EVENT = "bb_cl_event";
    private static final String COMSCORE_PARAM_BB_CATEGORY = "bb_category";
    private static final String COMSCORE_PARAM_BB_GROUPID = "bb_groupid";
    private static final String COMSCORE_PARAM_BB_TITLE = "bb_title";
    private static final String COMSCORE_PARAM_BB_C_TYPE = "bb_c_type";
    private static final String COMSCORE_PARAM_BB_ISSUE = "bb_issue";
    private static final String COMSCORE_PARAM_BB_USERTYPE = "bb_usertype";
    private static final String COMSCORE_PARAM_BB_USERID = "bb_userid";
    private static final String COMSCORE_PARAM_BB_VERSION = "bb_version";
    
    private static final String COMSCORE_PARAM_BB_NETWORK = "bb_network";
    private static final String COMSCORE_PARAM_ORIENTATION = "Orientation";

    private static final String COMSCORE_PARAM_BB_PUB_D = "bb_pub_d";
    private static final String COMSCORE_PARAM_BB_AUTHOR = "bb_author";
    private static final String COMSCORE_PARAM_BB_AUDIO = "bb_audio";
    private static final String COMSCORE_PARAM_BB_SEARCH = "bb_search";

    private static final String COMSCORE_PARAM_BB_SECTION = "bb_section";
    private static final String COMSCORE_PARAM_BB_VIDEO = "bb_video";
    private static final String COMSCORE_PARAM_BB_AUDIODOWNLOAD = "bb_audiodownload";
    private static final String COMSCORE_PARAM_BB_ISSUE_EVENT = "bb_issue_event";
    private static final String COMSCORE_PARAM_NS_SITE = "ns_site";

    private static final String COMSCORE_PARAM_PAGE_ACCESS = "page_access";

    private static final String COMSCORE_PARAM_IN_APP_PURCHASE = "in_app_purchase";
    private static final String COMSCORE_PARAM_KRUX_USER_ID = "krux_user_id";

    private static final String COMSCORE_USER_TYPE_SAMSUNG_PROMO = "samsung promo";

    public static final String COMSCORE_VALUE_SOURCE_SEARCH_INDEX = "source.searchindex";
    public static final String COMSCORE_VALUE_SOURCE_SEARCH_CURRENT = "source.searchcurrent";
    public static final String COMSCORE_VALUE_SOURCE_SEARCH_OTHER = "source.searchother";
    public static final String COMSCORE_VALUE_SOURCE_MENU = "source.menu";
    public static final String COMSCORE_VALUE_SOURCE_CLIP = "source.clip";

    public static final String COMSCORE_VALUE_INFO_TERMS_OF_SERVICE = "info.termsofservice";
    public static final String COMSCORE_VALUE_INFO_FEEDBACK = "info.feedback";
    public static final String COMSCORE_VALUE_INFO_PRIVACY_POLICY = "info.privacypolicy";
    public static final String COMSCORE_VALUE_INFO_TELL_A_FRIEND = "info.tellafriend";
    public static final String COMSCORE_VALUE_INFO_REPORT_PROBLEM = "info.reportproblem";
    public static final String COMSCORE_VALUE_INFO_ADVERTISE = "info.advertise";
    public static final String COMSCORE_VALUE_CLIP_ADD = "clip.add";
    public static final String COMSCORE_VALUE_CLIP_REMOVED = "clip.removed";
    public static final String COMSCORE_VALUE_ACCOUNT_SIGN_IN_EMAIL = "account.signin.email";
    public static final String COMSCORE_VALUE_ACCOUNT_SIGN_IN_FACEBOOK = "account.signin.facebook";
    public static final String COMSCORE_VALUE_ACCOUNT_SIGN_IN_TWITTER = "account.signin.twitter";
    public static final String COMSCORE_VALUE_ACCOUNT_SIGN_IN_AUTOMATIC_EMAIL = "account.signin.automatic.email";
    public static final String COMSCORE_VALUE_ACCOUNT_SIGN_IN_AUTOMATIC_FACEBOOK = "account.signin.automatic.facebook";
    public static final String COMSCORE_VALUE_ACCOUNT_SIGN_IN_AUTOMATIC_TWITTER = "account.signin.automatic.twitter";
    public static final String COMSCORE_VALUE_ACCOUNT_SIGN_IN_AUTOMATIC_UNKNOWN = "account.signin.automatic.unknown";
    public static final String COMSCORE_VALUE_ACCOUNT_SIGN_UP = "account.signup";
    public static final String COMSCORE_VALUE_ACCOUNT_REAUTHENTICATE = "account.reauthenticate";
    public static final String COMSCORE_VALUE_ACCOUNT_LOGOUT = "account.logout";
    public static final String COMSCORE_VALUE_ISSUE_ARCHIVE_AUTO = "issue.archive.auto";
    public static final String COMSCORE_VALUE_ISSUE_ARCHIVE_MANUAL = "issue.archive.manual";

    /**
     * COMSCORE_VALUE_ISSUE_OPEN is compared in logIssueEvent; passing it as comScoreEvent there
     * clears the whole comScore repeat history.
     */
    public static final String COMSCORE_VALUE_ISSUE_DOWNLOAD_ATTEMPT = "issue.download.attempt";
    public static final String COMSCORE_VALUE_ISSUE_DOWNLOAD_COMPLETE = "issue.download.complete";
    public static final String COMSCORE_VALUE_ISSUE_OPEN = "issue.open";

    // Flurry events
    private static final String NOTE_EVENT = "Note";
    private static final String CLIPPING_EVENT = "Clipping";

    /**
     * Event names are also the keys inside LastEvents and the selectors in Event.createEvent, so
     * renaming one changes both what is logged and how repeats are matched.
     */
    private static final String PAGE_VIEW_EVENT = "Page View";
    private static final String PAGE_ACCESS_EVENT = "Page Access";
    private static final String ISSUE_EVENT = "Issue";
    private static final String TOC_EVENT = "TOC";
    private static final String ARTICLE_EVENT = "Article";
    private static final String RELATED_EVENT = "Related";
    private static final String AUDIO_EVENT = "Audio";
    private static final String SECTION_EVENT = "Section";
    private static final String ACCOUNT_EVENT = "BB_Account";
    private static final String SUBSCRIPTION_EVENT = "Subscription";
    private static final String ABOUT_EVENT = "About";
    private static final String POPUP_INLINE_EVENT = "PopupInLine";
    private static final String POPUP_THUMBNAIL_EVENT = "PopupThumbnail";
    private static final String NAV_BUTTON_EVENT = "NavButton";
    private static final String SPEN_EVENT = "S Pen";

    private static final String WIDGET_EVENT = "Widget";
    private static final String INDEX_EVENT = "Index";
    private static final String FONT_EVENT = "Font";
    private static final String COVER_VIDEO_EVENT = "Cover Video";
    private static final String VIDEO_EVENT = "Video";
    private static final String GALLERY_EVENT = "Gallery";
    private static final String SEARCH_EVENT = "Search";

    private static final String RATING_PROMPT = "RatingPrompt";

    // Utils
    private static final String KRUX_USER_ID_WHEN_AD_TRACKING_LIMITED = "DNT";

    /**
     * Year, abbreviated month and day. The in-app subscription methods format start dates with
     * this pattern in UTC.
     */
    private static final String UTC_DATE_FORMAT = "yyyy-MMM-dd";

    private static final String TAG = AnalyticsManager.class.getSimpleName();
    public static final boolean COMSCORE_ENABLED = false;


    /**
     * Written by the background thread in initializeAdvertisingId only when ad tracking is not
     * limited and the ID is non-null. While it is null, getKruxUserId falls back to
     * KRUX_USER_ID_WHEN_AD_TRACKING_LIMITED.
     */
    private static String advertisingId;

    // Utility classes
    private static ComScoreHandler comScoreHandler;
    /**
     * Created lazily by initialize. Every delayed method treats a null handler as "not
     * initialized" and returns false without queueing.
     */
    private static FlurryHandler flurryHandler;
    private static boolean comScoreInitialized;

    /**
     * One history per library, so resetting or matching one library's events leaves the other's
     * alone. Each instance also serves as the lock for the code that reads or updates it while
     * queueing.
     */
    private static LastEvents comScoreLastEvents;
    private static LastEvents flurryLastEvents;

    static {
        // Built in the static initializer rather than in initialize, so logFlurryEvent and
        // logIssueEvent can use them even before the handlers exist.
        comScoreLastEvents = new LastEvents();
        flurryLastEvents = new LastEvents();
    }

    /**
     * Private so the class is used only through its static members.
     */
    private AnalyticsManager() {
    }

    /**
     * Creates each handler at most once, so repeated calls keep the existing handlers and their
     * queued messages. The no-argument Handler constructor binds a handler to the calling thread's
     * Looper and throws if that thread has none. initialize must therefore run on a Looper thread,
     * and every delayed event is later delivered on that thread.
     */
    public static void initialize() {
        if (comScoreHandler == null) {
            comScoreHandler = new ComScoreHandler();
        }

        if (flurryHandler == null) {
            flurryHandler = new FlurryHandler();
        }

        if (!comScoreInitialized) {
        }
    }

    /**
     * Performs the lookup on a new thread because the Play services advertising ID call blocks and
     * may not run on the main thread. Each listed failure is only printed, which leaves
     * advertisingId at its previous value.
     */
    private static void initializeAdvertisingId() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(BusinessweekApplication.getInstance().getApplicationContext());
                    // When the user has limited ad tracking, the ID is not stored, so
                    // getKruxUserId keeps returning its fallback.
                    if (!adInfo.isLimitAdTrackingEnabled()) {
                        if (adInfo.getId() != null) {
                            advertisingId = adInfo.getId();
                        }
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reads the subscription type from ConfigManager on each call and maps it onto a Flurry label.
     * PrintUS and PrintIntnl map to FLURRY_USER_TYPE_PRINT, BBA to FLURRY_USER_TYPE_BBA, and
     * InAppPurchase and InAppRestore to FLURRY_USER_TYPE_IAP. The preview type maps to the promo
     * label. For example, PrintIntnl yields FLURRY_USER_TYPE_PRINT.
     */
    public static String getFlurryUserType() {
        String subscriptionType = ConfigManager.getInstance(BusinessweekApplication.getInstance()
                .getApplicationContext()).getSubscriptionType();

        // Starting from an empty string means an unrecognised or null type still returns a value.
        // packageParameters keeps empty strings, so the User Type key is still sent, just empty.
        String flurryUserType = "";

        // equals is called on the literals, so a null subscription type falls through every branch
        // instead of throwing.
        if ("PrintUS".equals(subscriptionType)
                || "PrintIntnl".equals(subscriptionType)) {
            flurryUserType = FLURRY_USER_TYPE_PRINT;
        } else if ("BBA".equals(subscriptionType)) {
            flurryUserType = FLURRY_USER_TYPE_BBA;
        } else if ("InAppPurchase".equals(subscriptionType)
                || "InAppRestore".equals(subscriptionType)) {
            flurryUserType = FLURRY_USER_TYPE_IAP;
        } else if ("SamsungPreview".equals(subscriptionType)) {
            flurryUserType = FLURRY_USER_TYPE_SAMSUNG_PROMO;
        }

        return flurryUserType;
    }


    /**
     * The comScore part is skipped when event is null, but the Flurry About event is always
     * logged. A null page only drops the Page View Type key and leaves an empty map.
     */
    public static void logAboutEvent(String page, String event) {
        // comscore event
        if (event != null) {
            // For comScore, orientation and network are lower-cased with Locale.US so the result
            // does not depend on the device locale's case rules. The Flurry maps in this class
            // receive these values unchanged.
            HashMap<String, String> comScoreParams = packageParameters(
                    COMSCORE_PARAM_BB_CL_EVENT,
                    event,
                    COMSCORE_PARAM_ORIENTATION,
                    BusinessweekApplication.getCurrentOrientation().toLowerCase(Locale.US),
                    COMSCORE_PARAM_BB_NETWORK,
                    BusinessweekApplication.getCurrentNetwork().toLowerCase(Locale.US));

            logComScoreEventNoCheck(ABOUT_EVENT, EventType.HIDDEN, comScoreParams);
        }

        // flurry event
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_PAGE_VIEW_TYPE,
                page);

        logFlurryEventNoCheck(ABOUT_EVENT, flurryParams);
    }

    /**
     * Flurry only, with orientation and network in their original case, unlike the comScore maps.
     */
    public static void logAboutOpenSettingsEvent() {
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_ACTION,
                "Opened",
                FLURRY_PARAM_ORIENTATION,
                BusinessweekApplication.getCurrentOrientation(),
                FLURRY_PARAM_NETWORK,
                BusinessweekApplication.getCurrentNetwork());

        logFlurryEventNoCheck(ABOUT_EVENT, flurryParams);
    }

    /**
     * comScore only; the flag chooses between settings.autoarchive.on and settings.autoarchive.off
     * as the bb_cl_event value.
     */
    public static void logAboutAutoArchive(boolean enable) {
        HashMap<String, String> comScoreParams = packageParameters(
                COMSCORE_PARAM_BB_CL_EVENT,
                enable ? "settings.autoarchive.on" : "settings.autoarchive.off",
                COMSCORE_PARAM_ORIENTATION,
                BusinessweekApplication.getCurrentOrientation().toLowerCase(Locale.US),
                COMSCORE_PARAM_BB_NETWORK,
                BusinessweekApplication.getCurrentNetwork().toLowerCase(Locale.US));

        logComScoreEventNoCheck(ABOUT_EVENT, EventType.HIDDEN, comScoreParams);
    }

    /**
     * Each library is handled on its own: a null comScoreEvent skips comScore and a null
     * flurryEvent skips Flurry, so a caller can report to just one of them. A null flurryMethod
     * only drops the Method key from the Flurry map.
     */
    public static void logAccountEvent(String flurryEvent, String flurryMethod, String comScoreEvent) {
        // comscore event
        if (comScoreEvent != null) {
            HashMap<String, String> comScoreParams = packageParameters(
                    COMSCORE_PARAM_BB_CL_EVENT,
                    comScoreEvent,
                    COMSCORE_PARAM_ORIENTATION,
                    BusinessweekApplication.getCurrentOrientation().toLowerCase(Locale.US),
                    COMSCORE_PARAM_BB_NETWORK,
                    BusinessweekApplication.getCurrentNetwork().toLowerCase(Locale.US));

            logComScoreEventNoCheck(ACCOUNT_EVENT, EventType.HIDDEN, comScoreParams);
        }

        // flurry event
        if (flurryEvent != null) {
            // The hour of day and the first-launch date are taken from AnalyticsUtils when this
            // runs, along with the current network in its original case.
            HashMap<String, String> flurryParams = packageParameters(
                    FLURRY_PARAM_ACCOUNT,
                    flurryEvent,
                    FLURRY_PARAM_METHOD,
                    flurryMethod,
                    FLURRY_PARAM_TIME_OF_DAY,
                    AnalyticsUtils.getHourOfDay(),
                    FLURRY_PARAM_DATE_OF_FIRST_RUN,
                    AnalyticsUtils.getAppFirstLaunchDate(),
                    FLURRY_PARAM_NETWORK,
                    BusinessweekApplication.getCurrentNetwork());
            logFlurryEventNoCheck(ACCOUNT_EVENT, flurryParams);
        }
    }


    /**
     * Same as logArticleEventDelayedExclusive with isExclusive true, so queueing an article also
     * removes any pending section message.
     */
    public static boolean logArticleEventDelayed(String id, String title, String pubDate, String section, ArrayList<Story.Author> authors, String issueDate, String issueTitle,
                                                 String issueSubscriptionType, String containerType) {
        return logArticleEventDelayedExclusive(true, id, title, pubDate, section, authors, issueDate, issueTitle, issueSubscriptionType, containerType);
    }

    /**
     * Builds the Flurry article map from title, issue string, raw orientation and section, then
     * queues it through logArticleEventExclusive. Returns true only if a message was queued. It
     * returns false when the handlers do not exist yet or when the map equals the last tracked
     * article.
     */
    public static boolean logArticleEventDelayedExclusive(boolean isExclusive, String id, String title, String pubDate, String section, ArrayList<Story.Author> authors, String issueDate, String issueTitle,
                                                          String issueSubscriptionType, String containerType) {
        DebugUtils.Log.d(TAG, "Queueing event " + ARTICLE_EVENT);
        boolean result = false;

        // Until initialize has created both handlers, nothing is queued and the method returns
        // false.
        if ((comScoreHandler != null) && (flurryHandler != null)) {
            // AnalyticsUtils combines the issue date and title into the string stored under
            // ArticleVisited-All.
            String issue = AnalyticsUtils.generateIssueString(issueDate, issueTitle);
            String orientation = BusinessweekApplication.getCurrentOrientation();
            HashMap<String, String> flurryParams = packageParameters(
                    FLURRY_PARAM_ARTICLE, title,
                    FLURRY_PARAM_ARTICLE_VISITED_ALL, issue,
                    FLURRY_PARAM_ORIENTATION, orientation,
                    FLURRY_PARAM_SECTION, section);

            result = logArticleEventExclusive(isExclusive, flurryParams, flurryLastEvents, flurryHandler);
        } else {
            DebugUtils.Log.e(TAG, "Analytics not initialized");
        }

        return result;
    }

    /**
     * Holds the lastEvents lock, so the history update and the message replacement are not
     * interleaved with other queueing calls on the same history. The section history is always
     * cleared so a following identical section counts as new, but a pending section message is
     * removed only when isExclusive. Example: opening article A and then B within 3 s leaves only
     * B queued; calling again for B right away returns false and keeps B's message pending.
     */
    private static boolean logArticleEventExclusive(boolean isExclusive, HashMap<String, String> params, LastEvents lastEvents, Handler handler) {
        synchronized (lastEvents) {
            // cancel any section event processing
            lastEvents.reset(SECTION_EVENT);

            if (isExclusive) {
                // cancel any queued section event
                handler.removeMessages(DELAYED_EVENT_SECTION);
            }

            // always update with LATEST page view
            lastEvents.reset(PAGE_VIEW_EVENT);

            // skip an event identical to the last tracked one
            if (lastEvents.sameAsLastEvent(ARTICLE_EVENT, params)) {
                DebugUtils.Log.d(TAG, ARTICLE_EVENT + " event same as last, not queued");
            } else {
                lastEvents.track(ARTICLE_EVENT, params);

                // schedule event
                handler.removeMessages(DELAYED_EVENT_ARTICLE);
                // Only one article message is pending at a time: the older one has just been
                // removed. The new message carries the same map object that was stored in the
                // history.
                Message message = handler.obtainMessage(DELAYED_EVENT_ARTICLE);
                message.obj = params;
                // FlurryHandler.handleMessage delivers it after EVENT_SETTLE_DELAY unless a later
                // call removes it first.
                handler.sendMessageDelayed(message, EVENT_SETTLE_DELAY);

                return true;
            }

            return false;
        }
    }

    /**
     * Drops the Flurry history and any pending messages for section, article and page view events.
     * After this, the next identical article or section is queued again instead of being treated
     * as a repeat.
     */
    public static void cancelArticleOrSectionEventDelayed() {
        if (comScoreHandler != null) {
        }
        if (flurryHandler != null) {
            synchronized (flurryLastEvents) {
                // cancel any article or section processing
                flurryLastEvents.reset(SECTION_EVENT);
                flurryLastEvents.reset(ARTICLE_EVENT);
                flurryLastEvents.reset(PAGE_VIEW_EVENT);
                flurryHandler.removeMessages(DELAYED_EVENT_SECTION);
                flurryHandler.removeMessages(DELAYED_EVENT_ARTICLE);
                flurryHandler.removeMessages(DELAYED_EVENT_PAGE);
            }
        }
        DebugUtils.Log.d(TAG, "Cancelled article or section event");
    }

    /**
     * Reports audio playback right away to both libraries. comScore gets a media string built from
     * url and title, the section as category and the issue string. Flurry gets only the title and
     * the section.
     */
    public static void logAudioEvent(String url, String title, String section, String issueDate, String issueTitle) {
        String orientation = BusinessweekApplication.getCurrentOrientation().toLowerCase(Locale.US);

        // comscore event
        HashMap<String, String> comScoreParams = packageParameters(
               COMSCORE_PARAM_BB_AUDIO,
                AnalyticsUtils.generateMediaString(url, title),
                COMSCORE_PARAM_BB_TITLE,
                title,
                COMSCORE_PARAM_BB_C_TYPE,
                "audio",
                COMSCORE_PARAM_BB_CATEGORY,
                section,
                COMSCORE_PARAM_BB_ISSUE,
                AnalyticsUtils.generateIssueString(issueDate, issueTitle),
                COMSCORE_PARAM_ORIENTATION,
                orientation,
                COMSCORE_PARAM_BB_NETWORK,
                BusinessweekApplication.getCurrentNetwork().toLowerCase(Locale.US));
        logComScoreEventNoCheck(AUDIO_EVENT, EventType.VIEW, comScoreParams);

        // flurry event
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_AUDIO, title,
                FLURRY_PARAM_SECTION, section);
        logFlurryEventNoCheck(AUDIO_EVENT, flurryParams);
    }

    /**
     * comScore only, as a hidden event; the title is sent unchanged under bb_audiodownload
     * together with the issue string.
     */
    public static void logAudioDownloadEvent(String title, String issueDate, String issueTitle) {
        String orientation = BusinessweekApplication.getCurrentOrientation().toLowerCase(Locale.US);
        HashMap<String, String> comScoreParams = packageParameters(
                COMSCORE_PARAM_BB_AUDIODOWNLOAD,
                title,
                COMSCORE_PARAM_BB_ISSUE,
                AnalyticsUtils.generateIssueString(issueDate, issueTitle),
                COMSCORE_PARAM_ORIENTATION,
                orientation,
                COMSCORE_PARAM_BB_NETWORK,
                BusinessweekApplication.getCurrentNetwork().toLowerCase(Locale.US));
        logComScoreEventNoCheck(AUDIO_EVENT, EventType.HIDDEN, comScoreParams);
    }

    /**
     * comScore always receives the clipping with full article metadata and an author string built
     * by AnalyticsUtils; a null comScoreEvent only drops the bb_cl_event key. Flurry is logged
     * only when flurryEvent is non-null, with flurryEvent as the key and the title as the value,
     * for example Clipped mapped to the title.
     */
    public static void logClippingEvent(String flurryEvent, String id, String title, String pubDate, String section, ArrayList<Story.Author> authors, String issueDate, String issueTitle,
                                        String comScoreEvent) {
        String orientation = BusinessweekApplication.getCurrentOrientation().toLowerCase(Locale.US);

        // comscore event
        HashMap<String, String> comScoreParams = packageParameters(
                COMSCORE_PARAM_BB_GROUPID,
                id,
                COMSCORE_PARAM_BB_TITLE,
                title,
                COMSCORE_PARAM_BB_PUB_D,
                pubDate,
                COMSCORE_PARAM_BB_C_TYPE,
                "story",
                COMSCORE_PARAM_BB_CATEGORY,
                section,
                COMSCORE_PARAM_BB_ISSUE,
                AnalyticsUtils.generateIssueString(issueDate, issueTitle),
                COMSCORE_PARAM_BB_AUTHOR,
                AnalyticsUtils.generateAuthorString(authors),
                COMSCORE_PARAM_BB_CL_EVENT,
                comScoreEvent,
                COMSCORE_PARAM_ORIENTATION,
                orientation,
                COMSCORE_PARAM_BB_NETWORK,
                BusinessweekApplication.getCurrentNetwork().toLowerCase(Locale.US));

        logComScoreEventNoCheck(CLIPPING_EVENT, EventType.HIDDEN, comScoreParams);

        // flurry event
        if (flurryEvent != null) {
            HashMap<String, String> flurryParams = packageParameters(
                    flurryEvent,
                    title);
            logFlurryEventNoCheck(CLIPPING_EVENT, flurryParams);
        }
    }

    /**
     * Queues a Flurry Clipping event whose only parameter is the title under Read. Returns false
     * until initialize has created both handlers.
     */
    public static boolean logClippingArticleEventDelayed(String id, String title, String pubDate, String section, ArrayList<Story.Author> authors, String issueDate, String issueTitle,
                                                         String issueSubscriptionType, String containerType) {
        DebugUtils.Log.d(TAG, "Queueing event " + CLIPPING_EVENT);
        boolean result = false;

        if ((comScoreHandler != null) && (flurryHandler != null)) {
            HashMap<String, String> flurryParams = packageParameters(
                    FLURRY_PARAM_CLIPPING_READ, title);

            result = logClippingArticleEventDelayed(flurryParams, flurryLastEvents, flurryHandler);
        } else {
            DebugUtils.Log.e(TAG, "Analytics not initialized");
        }

        return result;
    }

    /**
     * Unlike the article and section paths, this leaves the history and messages of every other
     * event kind alone. It works only on the clipping entry and on DELAYED_EVENT_CLIPPING
     * messages, under the lastEvents lock.
     */
    private static boolean logClippingArticleEventDelayed(HashMap<String, String> params, LastEvents lastEvents, Handler handler) {
        synchronized (lastEvents) {
            // cancel any clipping article processing
            handler.removeMessages(DELAYED_EVENT_CLIPPING);

            // skip an event identical to the last tracked one
            if (lastEvents.sameAsLastEvent(CLIPPING_EVENT, params)) {
                DebugUtils.Log.d(TAG, "Clipping article event same as last, not queued");
            } else {
                lastEvents.track(CLIPPING_EVENT, params);

                // cancel any clipping article processing
                handler.removeMessages(DELAYED_EVENT_CLIPPING);

                // schedule event
                Message message = flurryHandler.obtainMessage(DELAYED_EVENT_CLIPPING);
                message.obj = params;
                handler.sendMessageDelayed(message, EVENT_SETTLE_DELAY);

                return true;
            }

            return false;
        }
    }

    /**
     * Clears the Flurry clipping history and any pending clipping message. Article, section and
     * page view events are not touched.
     */
    public static void cancelClippingArticleEventDelayed() {
        if (comScoreHandler != null) {
        }
        if (flurryHandler != null) {
            synchronized (flurryLastEvents) {
                // cancel any clipping article  processing
                flurryLastEvents.reset(CLIPPING_EVENT);
                flurryHandler.removeMessages(DELAYED_EVENT_CLIPPING);
            }
        }
        DebugUtils.Log.d(TAG, "Cancelled clipping article event");
    }

    /**
     * For the cover video, the fixed label Highlights stands in as the media title, the title
     * issue label and the category, and highlights.video is the section. Flurry gets only the
     * method and the raw orientation.
     */
    public static void logCoverVideoEvent(String url, String issueDate, String issueTitle, String method) {
        String orientation = BusinessweekApplication.getCurrentOrientation().toLowerCase(Locale.US);

        // comscore event
        HashMap<String, String> comScoreParams = packageParameters(
                COMSCORE_PARAM_BB_VIDEO,
                AnalyticsUtils.generateMediaString(url, "Highlights"),
                COMSCORE_PARAM_BB_TITLE,
                AnalyticsUtils.generateIssueString(issueDate, "Highlights"),
                COMSCORE_PARAM_BB_C_TYPE,
                "video",
                COMSCORE_PARAM_BB_CATEGORY,
                "Highlights",
                COMSCORE_PARAM_BB_SECTION,
                "highlights.video",
                COMSCORE_PARAM_BB_ISSUE,
                AnalyticsUtils.generateIssueString(issueDate, issueTitle),
                COMSCORE_PARAM_ORIENTATION,
                orientation,
                COMSCORE_PARAM_BB_NETWORK,
                BusinessweekApplication.getCurrentNetwork().toLowerCase(Locale.US));
        logComScoreEventNoCheck(COVER_VIDEO_EVENT, EventType.VIEW, comScoreParams);

        // flurry event
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_METHOD, method,
                FLURRY_PARAM_ORIENTATION, BusinessweekApplication.getCurrentOrientation());
        logFlurryEventNoCheck(COVER_VIDEO_EVENT, flurryParams);
    }

    /**
     * fontSize must be non-null because it is lower-cased for the comScore value font.<size>. For
     * example, Large gives font.large, while Flurry receives Large unchanged under Font Size.
     */
    public static void logFontEvent(String issueDate, String issueTitle, String fontSize) {
        String orientation = BusinessweekApplication.getCurrentOrientation().toLowerCase(Locale.US);
        HashMap<String, String> comScoreParams = packageParameters(
                COMSCORE_PARAM_BB_ISSUE,
                AnalyticsUtils.generateIssueString(issueDate, issueTitle),
                COMSCORE_PARAM_BB_CL_EVENT,
                "font." + fontSize.toLowerCase(Locale.US),
                COMSCORE_PARAM_ORIENTATION,
                orientation,
                COMSCORE_PARAM_BB_NETWORK,
                BusinessweekApplication.getCurrentNetwork().toLowerCase(Locale.US));
        logComScoreEventNoCheck(FONT_EVENT, EventType.HIDDEN, comScoreParams);

        // flurry event
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_FONT_SIZE, fontSize);
        logFlurryEventNoCheck(FONT_EVENT, flurryParams);
    }

    /**
     * Flurry only; pageNumber becomes the image label, so page 3 gives image.3, sent with the
     * titles and the raw orientation.
     */
    public static void logGalleryEvent(String articleTitle, String sectionTitle, int pageNumber) {
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_ARTICLE, articleTitle,
                FLURRY_PARAM_SECTION, sectionTitle,
                FLURRY_PARAM_IMAGE, "image." + pageNumber,
                FLURRY_PARAM_ORIENTATION, BusinessweekApplication.getCurrentOrientation());
        logFlurryEventNoCheck(GALLERY_EVENT, flurryParams);
    }

    /**
     * Flurry only, logged immediately. logPopupThumbnailEvent builds the same three-key map under
     * a different event name.
     */
    public static void logPopupInlineEvent(String issueTitle, String articleTitle, String sectionTitle) {
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_ISSUE, issueTitle,
                FLURRY_PARAM_ARTICLE, articleTitle,
                FLURRY_PARAM_SECTION, sectionTitle);
        logFlurryEventNoCheck(POPUP_INLINE_EVENT, flurryParams);
    }

    public static void logPopupThumbnailEvent(String issueTitle, String articleTitle, String sectionTitle) {
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_ISSUE, issueTitle,
                FLURRY_PARAM_ARTICLE, articleTitle,
                FLURRY_PARAM_SECTION, sectionTitle);
        logFlurryEventNoCheck(POPUP_THUMBNAIL_EVENT, flurryParams);
    }

    /**
     * Flurry only; the hover value is stored under the Hover key of SPEN_EVENT.
     */
    public static void logHoverEvent(String hover) {
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_HOVER, hover);
        logFlurryEventNoCheck(SPEN_EVENT, flurryParams);
    }

    /**
     * Flurry only; the company name is logged under Index Selected in the Index event.
     */
    public static void logIndexCompanyEvent(String company) {
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_INDEX_SELECTED, company);
        logFlurryEventNoCheck(INDEX_EVENT, flurryParams);
    }

    /**
     * Sends the issue event to both libraries and may then clear repeat history.
     * COMSCORE_VALUE_ISSUE_OPEN empties comScoreLastEvents and FLURRY_PARAM_ISSUE_SELECTED empties
     * flurryLastEvents. The first article, section or page view in the new issue therefore never
     * matches one from an earlier issue. The Flurry map uses flurryEvent as its key and the
     * formatted issue date as the value.
     */
    public static void logIssueEvent(String flurryEvent, String issueDate, String issueTitle, String comScoreEvent) {
        // comscore event
        String orientation = BusinessweekApplication.getCurrentOrientation().toLowerCase(Locale.US);
        HashMap<String, String> comScoreParams = packageParameters(
                COMSCORE_PARAM_BB_ISSUE_EVENT,
                comScoreEvent,
                COMSCORE_PARAM_BB_ISSUE,
                AnalyticsUtils.generateIssueString(issueDate, issueTitle),
                COMSCORE_PARAM_ORIENTATION,
                orientation,
                COMSCORE_PARAM_BB_NETWORK,
                BusinessweekApplication.getCurrentNetwork().toLowerCase(Locale.US));
        logComScoreEventNoCheck(ISSUE_EVENT, EventType.HIDDEN, comScoreParams);

        // flurry event
        HashMap<String, String> flurryParams = packageParameters(
                flurryEvent,
                AnalyticsUtils.formatDate(issueDate));
        logFlurryEventNoCheck(ISSUE_EVENT, flurryParams);

        // reset page view
        if (COMSCORE_VALUE_ISSUE_OPEN.equals(comScoreEvent))  {
            comScoreLastEvents.reset();
        }
        if (FLURRY_PARAM_ISSUE_SELECTED.equals(flurryEvent)) {
            flurryLastEvents.reset();
        }
    }

    /**
     * comScore gets a download string from AnalyticsUtils that combines comScoreEvent with a
     * normalized method. Flurry gets the original type and method, plus the network and the result
     * of getFlurryUserType.
     */
    public static void logIssueDownloadEvent(String flurryEvent, String issueDate, String issueTitle, String downloadType, String downloadMethod, String comScoreEvent) {
        // normalize COMSCORE download method
        String normalizedComScoreDownloadMethod = downloadMethod;
        // For comScore, any non-empty method becomes manual when the download type is
        // Subscription: type Subscription with method auto yields manual, and an empty method
        // stays as it is. Because equals is called on downloadType, it must be non-null whenever
        // downloadMethod is non-empty.
        if (!TextUtils.isEmpty(downloadMethod) && downloadType.equals("Subscription")) {
            normalizedComScoreDownloadMethod = "manual";
        }

        // comscore event
        HashMap<String, String> comScoreParams = packageParameters(
                COMSCORE_PARAM_BB_ISSUE,
                AnalyticsUtils.generateIssueString(issueDate, issueTitle),
                COMSCORE_PARAM_BB_ISSUE_EVENT,
                AnalyticsUtils.generateIssueDownloadString(comScoreEvent, normalizedComScoreDownloadMethod),
                COMSCORE_PARAM_ORIENTATION,
                BusinessweekApplication.getCurrentOrientation().toLowerCase(Locale.US),
                COMSCORE_PARAM_BB_NETWORK,
                BusinessweekApplication.getCurrentNetwork().toLowerCase(Locale.US));
        logComScoreEventNoCheck(ISSUE_EVENT, EventType.HIDDEN, comScoreParams);

        // flurry event
        HashMap<String, String> flurryParams = packageParameters(
                flurryEvent,
                AnalyticsUtils.formatDate(issueDate),
                FLURRY_PARAM_DOWNLOAD_TYPE,
                downloadType,
                FLURRY_PARAM_DOWNLOAD_METHOD,
                downloadMethod,
                FLURRY_PARAM_NETWORK,
                BusinessweekApplication.getCurrentNetwork(),
                FLURRY_PARAM_USER_TYPE,
                getFlurryUserType());
        logFlurryEventNoCheck(ISSUE_EVENT, flurryParams);
    }

    /**
     * Flurry only; the failure code goes under DownloadFailed in the Issue event, with no date,
     * network or user type.
     */
    public static void logIssueAutoDownloadFailedEvent(String failedCode) {
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_DOWNLOAD_FAILED,
                failedCode);
        logFlurryEventNoCheck(ISSUE_EVENT, flurryParams);
    }

    /**
     * flurryEvent is a value here, such as FLURRY_VALUE_BUTTON_TYPE_BACK, stored under Button
     * Type.
     */
    public static void logNavButtonEvent(String flurryEvent) {
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_BUTTON_TYPE,
                flurryEvent);
        logFlurryEventNoCheck(NAV_BUTTON_EVENT, flurryParams);
    }

    /**
     * flurryEvent becomes the key, such as FLURRY_PARAM_NOTE_CREATED, with the note title as its
     * value.
     */
    public static void logNoteEvent(String flurryEvent, String title) {
        HashMap<String, String> flurryParams = packageParameters(
                flurryEvent, title);
        logFlurryEventNoCheck(NOTE_EVENT, flurryParams);
    }

    /**
     * comScore only; comScoreEvent goes under page_access, for example
     * COMSCORE_VALUE_PAGE_ACCESS_SWIPE, together with the issue string.
     */
    public static void logPageAccessEvent(String issueDate, String issueTitle, String comScoreEvent) {
        String orientation = BusinessweekApplication.getCurrentOrientation().toLowerCase(Locale.US);
        HashMap<String, String> comScoreHiddenParams = packageParameters(
                COMSCORE_PARAM_BB_ISSUE,
                AnalyticsUtils.generateIssueString(issueDate, issueTitle),
                COMSCORE_PARAM_PAGE_ACCESS,
                comScoreEvent,
                COMSCORE_PARAM_ORIENTATION,
                orientation,
                COMSCORE_PARAM_BB_NETWORK,
                BusinessweekApplication.getCurrentNetwork().toLowerCase(Locale.US));

        logComScoreEventNoCheck(PAGE_ACCESS_EVENT, EventType.HIDDEN, comScoreHiddenParams);
    }

    /**
     * Unlike the article and section paths, there is no repeat check. Every call records the map
     * as the latest page view and replaces any pending page message, so only the last page view
     * within EVENT_SETTLE_DELAY reaches Flurry. Only flurryHandler has to exist.
     */
    public static boolean logPageViewEventDelayed(String issueDate) {
        DebugUtils.Log.d(TAG, "Queueing event " + PAGE_VIEW_EVENT);
        boolean result = false;

        if (flurryHandler != null) {
            Map<String, String> flurryParams = packageParameters(
                    FLURRY_PARAM_USER_TYPE,
                    getFlurryUserType(),
                    FLURRY_PARAM_ISSUE,
                    AnalyticsUtils.formatDate(issueDate),
                    FLURRY_PARAM_ORIENTATION,
                    BusinessweekApplication.getCurrentOrientation(),
                    FLURRY_PARAM_NETWORK,
                    BusinessweekApplication.getCurrentNetwork()
                    );
            synchronized (flurryLastEvents) {
                flurryLastEvents.track(PAGE_VIEW_EVENT, flurryParams);
                flurryHandler.removeMessages(DELAYED_EVENT_PAGE);
                Message message = flurryHandler.obtainMessage(DELAYED_EVENT_PAGE);
                message.obj = flurryParams;
                // When delivered, logFlurryEventNoCheck also counts a Flurry page view, because
                // the event name is PAGE_VIEW_EVENT.
                flurryHandler.sendMessageDelayed(message, EVENT_SETTLE_DELAY);
                result = true;
            }
        } else {
            DebugUtils.Log.e(TAG, "Analytics not initialized");
        }
        return result;
    }

    /**
     * comScore gets the outcome appended to ratingPrompt., so later gives ratingPrompt.later.
     * Flurry gets the outcome unchanged under Outcome.
     */
    public static void logRatingPromptEvent(String outcome) {
        // comscore event
        String orientation = BusinessweekApplication.getCurrentOrientation().toLowerCase(Locale.US);
        HashMap<String, String> comScoreParams = packageParameters(
                COMSCORE_PARAM_BB_CL_EVENT,
                "ratingPrompt." + outcome,
                COMSCORE_PARAM_ORIENTATION,
                orientation,
                COMSCORE_PARAM_BB_NETWORK,
                BusinessweekApplication.getCurrentNetwork().toLowerCase(Locale.US));
        logComScoreEventNoCheck(RATING_PROMPT, EventType.HIDDEN, comScoreParams);

        // flurry event
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_OUTCOME, outcome);
        logFlurryEventNoCheck(RATING_PROMPT, flurryParams);
    }

    /**
     * Immediate variant; logRelatedEventDelayed builds the same four-key map but queues it
     * instead.
     */
    public static void logRelatedEvent(String articleTitle, String company, String method, String relatedArticleTitle) {
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_ARTICLE, articleTitle,
                FLURRY_PARAM_RELATED_COMPANY, company,
                FLURRY_PARAM_METHOD, method,
                FLURRY_PARAM_RELATED_RELATED_ARTICLE, relatedArticleTitle);
        logFlurryEventNoCheck(RELATED_EVENT, flurryParams);
    }

    /**
     * Like the page view path, there is no repeat check. Each call records the map and replaces
     * any pending related message, so rapid calls collapse into the last one.
     */
    public static boolean logRelatedEventDelayed(String articleTitle, String company, String method, String relatedArticleTitle) {
        DebugUtils.Log.d(TAG, "Queueing event " + RELATED_EVENT);
        boolean result = false;

        if (flurryHandler != null) {
            Map<String, String> flurryParams = packageParameters(
                    FLURRY_PARAM_ARTICLE, articleTitle,
                    FLURRY_PARAM_RELATED_COMPANY, company,
                    FLURRY_PARAM_METHOD, method,
                    FLURRY_PARAM_RELATED_RELATED_ARTICLE, relatedArticleTitle);
            synchronized (flurryLastEvents) {
                flurryLastEvents.track(RELATED_EVENT, flurryParams);
                flurryHandler.removeMessages(DELAYED_EVENT_RELATED);
                Message message = flurryHandler.obtainMessage(DELAYED_EVENT_RELATED);
                message.obj = flurryParams;
                flurryHandler.sendMessageDelayed(message, EVENT_SETTLE_DELAY);
                result = true;
            }
        } else {
            DebugUtils.Log.e(TAG, "Analytics not initialized");
        }
        return result;
    }

    /**
     * title is the chosen result. It goes to comScore as bb_title and to Flurry under Article
     * Selected, next to the search term.
     */
    public static void logSearchEvent(String title, String issueDate, String issueTitle, String searchQuery) {
        // comscore event
        String orientation = BusinessweekApplication.getCurrentOrientation().toLowerCase(Locale.US);
        HashMap<String, String> comScoreParams = packageParameters(
                COMSCORE_PARAM_BB_TITLE,
                title,
                COMSCORE_PARAM_BB_ISSUE,
                AnalyticsUtils.generateIssueString(issueDate, issueTitle),
                COMSCORE_PARAM_BB_SEARCH,
                searchQuery,
                COMSCORE_PARAM_ORIENTATION,
                orientation,
                COMSCORE_PARAM_BB_NETWORK,
                BusinessweekApplication.getCurrentNetwork().toLowerCase(Locale.US));
        logComScoreEventNoCheck(SEARCH_EVENT, EventType.HIDDEN, comScoreParams);

        // flurry event
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_SEARCH_TERM, searchQuery,
                FLURRY_PARAM_ARTICLE_SELECTED, title);
        logFlurryEventNoCheck(SEARCH_EVENT, flurryParams);
    }

    /**
     * The debug line logs the method rather than the event name. Returns false until both handlers
     * exist, and also when the map equals the last tracked section.
     */
    public static boolean logSectionEventDelayed(String section, String method, String adType,
                                                 String issueDate, String issueTitle, String comScoreEvent) {
        DebugUtils.Log.d(TAG, "Queueing event " + method);
        boolean result = false;

        if ((comScoreHandler != null) && (flurryHandler != null)) {
            HashMap<String, String> flurryParams = null;
            boolean isSectionAd = false;
            // Sections reached through an ad use a different map: the section under Section By Ad
            // plus the ad type. Otherwise the section is stored under Section and again under the
            // method key. For example, method Section By Swipe with section Markets gives
            // {Section: Markets, Section By Swipe: Markets}, and a null adType simply drops
            // AdType.
            if (FLURRY_PARAM_SECTION_BY_AD.equals(method)) {
                isSectionAd = true;
            }

            if (isSectionAd) {
                flurryParams = packageParameters(
                        FLURRY_PARAM_SECTION_BY_AD, section,
                        FLURRY_PARAM_AD_TYPE, adType);
            } else {
                flurryParams = packageParameters(
                        FLURRY_PARAM_SECTION, section,
                        method, section);
            }
            result = logSectionDelayed(flurryParams, flurryLastEvents, flurryHandler);
        } else {
            DebugUtils.Log.e(TAG, "Analytics not initialized");
        }
        return result;
    }

    /**
     * Works like the article path in reverse. The article history and any pending article message
     * are always dropped, the page view history is cleared, and a repeat of the last section
     * returns false. A new section replaces any pending section message, so swiping through
     * several sections within EVENT_SETTLE_DELAY logs only the last one.
     */
    private static boolean logSectionDelayed(HashMap<String, String> params, LastEvents lastEvents, Handler handler) {
        synchronized (lastEvents) {
            // cancel any article processing
            lastEvents.reset(ARTICLE_EVENT);
            handler.removeMessages(DELAYED_EVENT_ARTICLE);

            // always update with LATEST page view
            lastEvents.reset(PAGE_VIEW_EVENT);

            // skip an event identical to the last tracked one
            if (lastEvents.sameAsLastEvent(SECTION_EVENT, params)) {
                DebugUtils.Log.d(TAG, SECTION_EVENT + " event same as last, not queued");
            } else {
                lastEvents.track(SECTION_EVENT, params);

                // cancel any other section processing
                handler.removeMessages(DELAYED_EVENT_SECTION);

                // schedule event
                Message message = handler.obtainMessage(DELAYED_EVENT_SECTION);
                message.obj = params;
                handler.sendMessageDelayed(message, EVENT_SETTLE_DELAY);

                return true;
            }

            return false;
        }
    }

    /**
     * Logged immediately under the Article event name for both libraries. comScore gets
     * share.android in bb_cl_event with full article metadata, and Flurry gets only the title
     * under Sharing Attempt.
     */
    public static void logSharingEvent(String id, String title, String pubDate, String section, String issueDate, String issueTitle) {
        String orientation = BusinessweekApplication.getCurrentOrientation().toLowerCase(Locale.US);

        HashMap<String, String> comScoreParams = packageParameters(
                COMSCORE_PARAM_BB_GROUPID,
                id,
                COMSCORE_PARAM_BB_TITLE,
                title,
                COMSCORE_PARAM_BB_PUB_D,
                pubDate,
                COMSCORE_PARAM_BB_C_TYPE,
                "story",
                COMSCORE_PARAM_BB_CATEGORY,
                section,
                COMSCORE_PARAM_BB_ISSUE,
                AnalyticsUtils.generateIssueString(issueDate, issueTitle),
                COMSCORE_PARAM_BB_CL_EVENT,
                "share.android",
                COMSCORE_PARAM_ORIENTATION,
                orientation,
                COMSCORE_PARAM_BB_NETWORK,
                BusinessweekApplication.getCurrentNetwork().toLowerCase(Locale.US));

        logComScoreEventNoCheck(ARTICLE_EVENT, EventType.HIDDEN, comScoreParams);

        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_SHARING_ATTEMPT,
                title);
        logFlurryEventNoCheck(ARTICLE_EVENT, flurryParams);
    }

    /**
     * comScore is skipped for a null comScoreEvent, while Flurry is always logged. When
     * flurryEvent is null, Flurry receives an empty map because packageParameters drops null
     * values.
     */
    public static void logSubscriptionEvent(String flurryEvent, String comScoreEvent) {
        // comscore event
        if (comScoreEvent != null) {

            String orientation = BusinessweekApplication.getCurrentOrientation().toLowerCase(Locale.US);

            HashMap<String, String> comScoreParams = packageParameters(
                    COMSCORE_PARAM_BB_CL_EVENT,
                    comScoreEvent,
                    COMSCORE_PARAM_ORIENTATION,
                    orientation,
                    COMSCORE_PARAM_BB_NETWORK,
                    BusinessweekApplication.getCurrentNetwork().toLowerCase(Locale.US)
            );
            logComScoreEventNoCheck(SUBSCRIPTION_EVENT, EventType.HIDDEN, comScoreParams);
        }

        // flurry event
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_POLICY_SELECTED,
                flurryEvent);

        logFlurryEventNoCheck(SUBSCRIPTION_EVENT, flurryParams);
    }

    /**
     * No-argument overload. comScore gets getComScoreUserType under in_app_purchase. Flurry gets
     * the device manufacturer and model joined by a space, so maker Acme and model X1 give Acme
     * X1.
     */
    public static void logSubscriptionEvent() {
        // comscore event
        HashMap<String, String> comScoreParams = packageParameters(
                COMSCORE_PARAM_IN_APP_PURCHASE,
                getComScoreUserType()
        );
        logComScoreEventNoCheck(SUBSCRIPTION_EVENT, EventType.HIDDEN, comScoreParams);

        // flurry event
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_SAMSUNG_PROMO,
                Build.MANUFACTURER + " " + Build.MODEL);

        logFlurryEventNoCheck(SUBSCRIPTION_EVENT, flurryParams);
    }

    /**
     * The print activation methods all send the same key set. They differ only in location, US or
     * International, and in validation method: Email, Mailing Address or Account. hasPopup selects
     * Popup or IssueDrawer as the conversion source.
     */
    public static void logDomesticPrintActivationFromEmailEvent(String activationResult, boolean hasPopup) {
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_SUBSCRIBER_TYPE,
                FLURRY_USER_TYPE_PRINT,
                FLURRY_PARAM_PRINT_LOCATION,
                "US",
                FLURRY_PARAM_PRINT_VALIDATION,
                activationResult,
                FLURRY_PARAM_SUBSCRIPTION_CONVERSION,
                hasPopup ? "Popup" : "IssueDrawer",
                FLURRY_PARAM_PRINT_VALIDATION_METHOD,
                "Email");

        logFlurryEventNoCheck(SUBSCRIPTION_EVENT, flurryParams);
    }

    public static void logDomesticPrintActivationFromAddressEvent(String activationResult, boolean hasPopup) {
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_SUBSCRIBER_TYPE,
                FLURRY_USER_TYPE_PRINT,
                FLURRY_PARAM_PRINT_LOCATION,
                "US",
                FLURRY_PARAM_PRINT_VALIDATION,
                activationResult,
                FLURRY_PARAM_SUBSCRIPTION_CONVERSION,
                hasPopup ? "Popup" : "IssueDrawer",
                FLURRY_PARAM_PRINT_VALIDATION_METHOD,
                "Mailing Address");

        logFlurryEventNoCheck(SUBSCRIPTION_EVENT, flurryParams);
    }

    public static void logDomesticPrintActivationFromAccountEvent(String activationResult, boolean hasPopup) {
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_SUBSCRIBER_TYPE,
                FLURRY_USER_TYPE_PRINT,
                FLURRY_PARAM_PRINT_LOCATION,
                "US",
                FLURRY_PARAM_PRINT_VALIDATION,
                activationResult,
                FLURRY_PARAM_SUBSCRIPTION_CONVERSION,
                hasPopup ? "Popup" : "IssueDrawer",
                FLURRY_PARAM_PRINT_VALIDATION_METHOD,
                "Account");

        logFlurryEventNoCheck(SUBSCRIPTION_EVENT, flurryParams);
    }

    /**
     * International counterpart of the account activation; only the PrintLocation value differs
     * from the domestic one.
     */
    public static void logInternationalPrintActivationFromAccountEvent(String activationResult, boolean hasPopup) {
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_SUBSCRIBER_TYPE,
                FLURRY_USER_TYPE_PRINT,
                FLURRY_PARAM_PRINT_LOCATION,
                "International",
                FLURRY_PARAM_PRINT_VALIDATION,
                activationResult,
                FLURRY_PARAM_SUBSCRIPTION_CONVERSION,
                hasPopup ? "Popup" : "IssueDrawer",
                FLURRY_PARAM_PRINT_VALIDATION_METHOD,
                "Account");

        logFlurryEventNoCheck(SUBSCRIPTION_EVENT, flurryParams);
    }

    public static void logInternationalPrintActivationFromEmailEvent(String activationResult, boolean hasPopup) {
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_SUBSCRIBER_TYPE,
                FLURRY_USER_TYPE_PRINT,
                FLURRY_PARAM_PRINT_LOCATION,
                "International",
                FLURRY_PARAM_PRINT_VALIDATION,
                activationResult,
                FLURRY_PARAM_SUBSCRIPTION_CONVERSION,
                hasPopup ? "Popup" : "IssueDrawer",
                FLURRY_PARAM_PRINT_VALIDATION_METHOD,
                "Email");

        logFlurryEventNoCheck(SUBSCRIPTION_EVENT, flurryParams);
    }

    /**
     * Uses FLURRY_PARAM_BB_ANYWHERE_VALIDATION in place of the print validation keys and sends no
     * location or validation method.
     */
    public static void logAnywhereActivationEvent(String activationResult, boolean hasPopup) {
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_SUBSCRIBER_TYPE,
                FLURRY_USER_TYPE_BBA,
                FLURRY_PARAM_BB_ANYWHERE_VALIDATION,
                activationResult,
                FLURRY_PARAM_SUBSCRIPTION_CONVERSION,
                hasPopup ? "Popup" : "IssueDrawer");

        logFlurryEventNoCheck(SUBSCRIPTION_EVENT, flurryParams);
    }


    /**
     * A new formatter is built on every call, so calls from different threads never share one,
     * since SimpleDateFormat is not thread-safe. Formatting in UTC means the reported start day
     * does not shift with the device time zone, while the month abbreviation follows the default
     * locale.
     */
    public static void logIapMonthlySubscriptionEvent(boolean hasPopup, Date startDate) {
        SimpleDateFormat sdf = new SimpleDateFormat(UTC_DATE_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_SUBSCRIBER_TYPE,
                FLURRY_VALUE_SUBS_TYPE_IAP_PURCHASE,
                FLURRY_PARAM_NEW_MONTHLY_SUBSCRIPTION,
                sdf.format(startDate),
                FLURRY_PARAM_SUBSCRIPTION_CONVERSION,
                hasPopup ? "Popup" : "IssueDrawer");

        logFlurryEventNoCheck(SUBSCRIPTION_EVENT, flurryParams);
    }

    /**
     * Annual counterpart of the monthly event: same formatter and conversion source, but a
     * different date key.
     */
    public static void logIapAnnualSubscriptionEvent(boolean hasPopup, Date startDate) {
        SimpleDateFormat sdf = new SimpleDateFormat(UTC_DATE_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_SUBSCRIBER_TYPE,
                FLURRY_VALUE_SUBS_TYPE_IAP_PURCHASE,
                FLURRY_PARAM_NEW_ANNUAL_SUBSCRIPTION,
                sdf.format(startDate),
                FLURRY_PARAM_SUBSCRIPTION_CONVERSION,
                hasPopup ? "Popup" : "IssueDrawer");

        logFlurryEventNoCheck(SUBSCRIPTION_EVENT, flurryParams);
    }

    /**
     * A restored purchase reports FLURRY_VALUE_SUBS_TYPE_IAP_RESTORE as the subscriber type and
     * carries no date.
     */
    public static void logIapSubscriptionRestoreEvent(boolean hasPopup) {
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_SUBSCRIBER_TYPE,
                FLURRY_VALUE_SUBS_TYPE_IAP_RESTORE,
                FLURRY_PARAM_SUBSCRIPTION_CONVERSION,
                hasPopup ? "Popup" : "IssueDrawer");

        logFlurryEventNoCheck(SUBSCRIPTION_EVENT, flurryParams);
    }

    /**
     * The conversion source is fixed to IssueDrawer here, regardless of how the purchase was
     * started.
     */
    public static void logIapArchiveEvent() {
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_ACTION,
                "Archive Purchased",
                FLURRY_PARAM_SUBSCRIPTION_CONVERSION,
                "IssueDrawer");

        logFlurryEventNoCheck(SUBSCRIPTION_EVENT, flurryParams);
    }

    /**
     * Goes through logFlurryEvent instead of logging directly, so the history for TOC_EVENT is
     * consulted and updated before sending.
     */
    public static void logTocEvent(String section, String title) {
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_SECTION, section,
                FLURRY_PARAM_ARTICLE, title);
        logFlurryEvent(TOC_EVENT, flurryParams);
    }

    /**
     * sectionTitle is used twice: as the comScore category, and in a bb_section value made from
     * AnalyticsUtils.formatSectionName followed by .story.video. Flurry receives the url as the
     * embed code.
     */
    public static void logVideoEvent(String url, String title, String articleTitle, String sectionTitle, String issueDate, String issueTitle) {
        String orientation = BusinessweekApplication.getCurrentOrientation().toLowerCase(Locale.US);
        HashMap<String, String> comScoreParams = packageParameters(
                COMSCORE_PARAM_BB_VIDEO,
                AnalyticsUtils.generateMediaString(url, title),
                COMSCORE_PARAM_BB_TITLE,
                title,
                COMSCORE_PARAM_BB_CATEGORY,
                sectionTitle,
                COMSCORE_PARAM_BB_C_TYPE,
                "video",
                COMSCORE_PARAM_BB_SECTION,
                AnalyticsUtils.formatSectionName(sectionTitle) + ".story.video",
                COMSCORE_PARAM_BB_ISSUE,
                AnalyticsUtils.generateIssueString(issueDate, issueTitle),
                COMSCORE_PARAM_ORIENTATION,
                orientation,
                COMSCORE_PARAM_BB_NETWORK,
                BusinessweekApplication.getCurrentNetwork().toLowerCase(Locale.US));
        logComScoreEventNoCheck(VIDEO_EVENT, EventType.VIEW, comScoreParams);

        // flurry event
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_EMBED_CODE, url,
                FLURRY_PARAM_ARTICLE, articleTitle,
                FLURRY_PARAM_SECTION, sectionTitle);
        logFlurryEventNoCheck(VIDEO_EVENT, flurryParams);
    }

    /**
     * Flurry only; the downloaded string is stored under Downloaded exactly as given.
     */
    public static void logWidgetArticleEvent(String articleTitle, String downloaded) {
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_ARTICLE, articleTitle,
                FLURRY_PARAM_DOWNLOADED, downloaded);
        logFlurryEventNoCheck(WIDGET_EVENT, flurryParams);
    }

    /**
     * Flurry only; issueDate is logged unformatted under Issue-Cover, unlike the issue methods,
     * which pass it through AnalyticsUtils.formatDate.
     */
    public static void logWidgetCoverEvent(String issueDate, String downloaded) {
        HashMap<String, String> flurryParams = packageParameters(
                FLURRY_PARAM_ISSUE_COVER, issueDate,
                FLURRY_PARAM_DOWNLOADED, downloaded);
        logFlurryEventNoCheck(WIDGET_EVENT, flurryParams);
    }

    // Logging implementation
    private static void logFlurryEvent(String event, HashMap<String, String> params) {
        // The check and the record happen under the flurryLastEvents lock, but the send happens
        // after the lock is released, so the library call never runs while holding it. A repeat of
        // the last tracked event of the same name returns early and is not sent.
        synchronized (flurryLastEvents) {
            if (flurryLastEvents.sameAsLastEvent(event, params)) {
                DebugUtils.Log.d(TAG,"Flurry: Same event as last one, ignoring.");
                return;
            }

            flurryLastEvents.track(event, params);
        }
        logFlurryEventNoCheck(event, params);
    }

    /**
     * Sends immediately, without checking or updating the history. Any exception from the library
     * is swallowed so analytics cannot break the caller. A page view event also counts a Flurry
     * page view.
     */
    private static void logFlurryEventNoCheck(String event, HashMap<String, String> params) {
        DebugUtils.Log.d(TAG, "Flurry: " + printParams(event, params));
        try {
            FlurryAgent.logEvent(event, params);
            if (PAGE_VIEW_EVENT.equals(event)) {
                FlurryAgent.onPageView();
            }
        } catch (Exception e) {
        }
    }

    private static void logComScoreEvent(String event, EventType type, HashMap<String, String> params) {
    }

    private static void logComScoreEventNoCheck(String event, EventType type, HashMap<String, String> params) {
    }

    // ComScore
    protected static String getComScoreNsSite() {
        // The site name depends only on whether the device is a tablet.
        return BusinessweekApplication.isTablet() ? "businessweek-android-tablet" : "businessweek-android-handset";
    }

    /**
     * Returns the stored comScore user ID, creating and saving one when ConfigManager has none.
     * The new ID joins, with dots, a prefix chosen by tablet or handset, a random UUID and the
     * current time in whole seconds. It is then saved with setComScoreUserId.
     */
    protected static String getComScoreUserId() {
        ConfigManager configManager = ConfigManager.getInstance(BusinessweekApplication.getInstance());
        String userId = configManager.getComScoreUserId();
        if (userId == null) {
            String format = BusinessweekApplication.isTablet() ? "712.%s.%s" : "711.%s.%s";
            // Dividing milliseconds by 1000 truncates to whole seconds, so 1500 ms gives 1.
            userId = String.format(format, (UUID.randomUUID().toString()), (Calendar.getInstance().getTimeInMillis() / 1000));
            configManager.setComScoreUserId(userId);
        }
        return userId;
    }

    /**
     * Joins the version name and build number as name (build), so name X with build 7 gives X (7).
     */
    protected static String getComScoreAppVersion() {
        String appVersion = BusinessweekApplication.getApplicationVersionName();
        int buildNumber = BusinessweekApplication.getApplicationBuildNumber();
        return String.format("%s (%s)", appVersion, buildNumber);
    }

    protected static String getComScoreUserType() {
        return COMSCORE_USER_TYPE_SAMSUNG_PROMO;
    }

    /**
     * Returns the fallback constant whenever advertisingId is null, including before the
     * background lookup has finished.
     */
    private static String getKruxUserId() {
        String userId = KRUX_USER_ID_WHEN_AD_TRACKING_LIMITED;

        if (advertisingId != null) {
            userId = advertisingId;
        }
        return userId;
    }

    // Utils
    private static HashMap<String, String> packageParameters(String... params) {
        // Arguments are read as name, value pairs, and an odd trailing argument is ignored because
        // the division rounds down. A pair with a null name or value is skipped, so (Section,
        // Markets, Method, null) yields only {Section=Markets}. Empty strings are kept.
        int numParams = params.length / 2;
        // The initial capacity is the pair count, or 1 when there are no pairs.
        HashMap<String, String> map = new HashMap<String, String>(numParams == 0 ? 1 : numParams);
        for (int i = 0; i < numParams; i++) {
            String name = params[i * 2];
            String value = params[i * 2 + 1];
            if ((name != null) && (value != null)) {
                map.put(name, value);
            }
        }
        return map;
    }

    /**
     * Debug text only: the event name, then each entry as [key: value]. The key order follows the
     * HashMap and is not stable between runs.
     */
    private static String printParams(String event, Map<String, String> params) {
        StringBuilder b = new StringBuilder();
        b.append(event).append(" event");
        Set<String> keys = params.keySet();
        for (String key: keys) {
            b.append(" [").append(key).append(": ").append(params.get(key)).append("]");
        }
        return b.toString();
    }

    /**
     * Per-library memory of the last tracked parameters for each event name. It does no locking of
     * its own; the queueing callers synchronize on the instance.
     */
    private static class LastEvents {

        /**
         * Keyed by event name; a value can be null when createEvent does not know the name.
         */
        private Map<String, Event> lastEvents;

        public LastEvents() {
            lastEvents = new HashMap<String, Event>();
        }

        /**
         * Builds a new Event from the incoming parameters and compares it with the stored one. If
         * either is null, the result is false, so the event is treated as new.
         */
        protected boolean sameAsLastEvent(String name, Map<String, String> params) {
            Event event = Event.createEvent(name, params);
            Event lastEvent = lastEvents.get(name);

            return ((lastEvent != null) & (event != null)) ? lastEvent.isSameEvent(event) : false;
        }

        /**
         * Overwrites any earlier entry for that name. The map passed in is kept by reference
         * through the Event constructor, not copied.
         */
        protected void track(String name, Map<String, String> params) {
            lastEvents.put(name, Event.createEvent(name, params));
        }

        /**
         * Clears every name at once, which logIssueEvent does when a new issue is opened or
         * selected.
         */
        protected void reset() {
            lastEvents.clear();
        }

        /**
         * Forgets one event name, so the next event of that kind cannot match anything and counts
         * as new.
         */
        protected void reset(String name) {
            lastEvents.remove(name);
        }
    }

    /**
     * Wraps a parameter map for comparison. The subclasses limit matching to events of their own
     * kind.
     */
    private abstract static class Event {
        protected Map<String, String> params;

        public Event(Map<String, String> params) {
            this.params = params;
        }

        /**
         * Maps an event name to its subclass. Any name other than the page view, article, section
         * and related names returns null.
         */
        public static Event createEvent(String name, Map<String, String> params) {
            Event event = null;
            if (PAGE_VIEW_EVENT.equals(name)) {
                event = new PageEvent(params);
            } else if (ARTICLE_EVENT.equals(name)) {
                event = new ArticleEvent(params);
            } else if (SECTION_EVENT.equals(name)) {
                event = new SectionEvent(params);
            } else if (RELATED_EVENT.equals(name)) {
                event = new RelatedEvent(params);
            }
            return event;
        }

        /**
         * Two events match when both maps have exactly the same keys and every value is equal. For
         * example, {Article=A, Section=S} matches {Section=S, Article=A}, but a different Section
         * value or an extra key does not. A null value in the argument's map never matches.
         */
        public boolean isSameEvent(Event event) {
            boolean result;
            Set<String> newKeys = params.keySet();
            Set<String> keys = event.params.keySet();
            // Equal sizes plus every key of one map being in the other means the two key sets are
            // identical.
            if (newKeys.size() == keys.size()) {
                result = true;

                // both events must have the same keys
                for (String key : keys) {
                    if (!newKeys.contains(key)) {
                        result = false;
                        break;
                    }
                }

                if (result) {
                    for (String key : keys) {
                        String value = event.params.get(key);
                        String newValue = params.get(key);

                        if ((value == null) || !value.equals(newValue)) {
                            result = false;
                            break;
                        }
                    }
                }
            } else {
                result = false;
            }
            return result;
        }

    }

    /**
     * The subclasses differ only in type. Each override accepts only an Event of its own class, so
     * a page view never matches an article even when the parameters are equal.
     */
    private static class PageEvent extends Event {

        public PageEvent(Map<String, String> params) {
            super(params);
        }

        public boolean isSameEvent(Event event) {
            return (event instanceof PageEvent) ? super.isSameEvent(event) : false;
        }
    }

    private static class ArticleEvent extends Event {

        public ArticleEvent(Map<String, String> params) {
            super(params);
        }

        public boolean isSameEvent(Event event) {
            return (event instanceof ArticleEvent) ? super.isSameEvent(event) : false;
        }
    }

    private static class SectionEvent extends Event {

        public SectionEvent(Map<String, String> params) {
            super(params);
        }

        public boolean isSameEvent(Event event) {
            return (event instanceof SectionEvent) ? super.isSameEvent(event) : false;
        }
    }

    private static class RelatedEvent extends Event {

        public RelatedEvent(Map<String, String> params) {
            super(params);
        }

        public boolean isSameEvent(Event event) {
            return (event instanceof RelatedEvent) ? super.isSameEvent(event) : false;
        }
    }

    // Handlers
    private static class FlurryHandler extends Handler {
        /**
         * Runs on the Looper thread the handler was created on and sends the queued map for the
         * kind encoded in message.what. It neither reads nor updates LastEvents, because the
         * history was recorded when the event was queued. Codes not listed fall through and are
         * ignored.
         */
        public void handleMessage(Message message) {
            switch (message.what) {
            case DELAYED_EVENT_PAGE:
                // The raw HashMap cast matches message.obj, which the queueing methods always fill
                // with a map from packageParameters.
                AnalyticsManager.logFlurryEventNoCheck(PAGE_VIEW_EVENT, (HashMap) message.obj);
                break;
            case DELAYED_EVENT_ARTICLE:
                AnalyticsManager.logFlurryEventNoCheck(ARTICLE_EVENT, (HashMap) message.obj);
                break;
            case DELAYED_EVENT_SECTION:
                AnalyticsManager.logFlurryEventNoCheck(SECTION_EVENT, (HashMap) message.obj);
                break;
            case DELAYED_EVENT_RELATED:
                AnalyticsManager.logFlurryEventNoCheck(RELATED_EVENT, (HashMap) message.obj);
                break;
            case DELAYED_EVENT_CLIPPING:
                AnalyticsManager.logFlurryEventNoCheck(CLIPPING_EVENT, (HashMap) message.obj);
                break;
            }
        }
    }

    private static class ComScoreHandler extends Handler {
        public void handleMessage(Message message) {
        }
    }
}
