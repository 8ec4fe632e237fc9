package core2.maz.com.core2.constants;

/**
 * Shared keys, codes, formats and type tags used across the app; every field is implicitly public
 * static final, so values must stay stable wherever they are persisted or compared.
 */
public interface Constant {

    /**
     * Platform names sent or compared as plain strings; a change here must match the receiving
     * side.
     */
    String ANDROID_PLATFORM = "Android-Mobile";
    String AMAZON_PLATFORM = "Amazon-Mobile";

    /**
     * Request codes are matched in activity results, so each must stay distinct from the other
     * request codes declared here.
     */
    int LOGIN_REQUEST_CODE = 10003;
    String LOGIN = "Login";
    String LOG_IN = "Log In";

    String LASTVIEWED_KEY = "LastViewed";


    /**
     * Compile-time constant, so branches tested on it are fixed when the app is built.
     */
    boolean IS_FABRIC_ANSWER_ALLOWED = true;


    String IS_SAVE_KEY = "isSave";
    String IS_LOGS_TEST_ENABLE = "is_logs_test_enable";
    String IS_LOCALYTICS_LOG_ENABLE = "is_localytics_logs_enable";
    String IS_Bb = "isBb";
    String ANALYTICS_LOG_FILE_DIRCTORY_NAME = "Analytics";
    String ANALYTICS_LOG_FILE_NAME = "analytics_log.txt";
    String LOCALYTICS_LOG_FILE_NAME = "localytics_log.txt";
    String API_REQUEST_RESPONSE__LOG_FILE_NAME = "ApiRequestResponse.txt";
    String PDF_EXTENSTION = ".pdf";

    String PDF_TYPE_KEY = "pdf";
    String APDF_TYPE_KEY = "apdf";
    String ANSWER_PDF_OPEN_EVENT_NAME = "PDFOpen";
    String ANSWER_ARTICLE_OPEN_EVENT_NAME = "ArticleOpen";
    String ANSWER_IMAGE_OPEN_EVENT_NAME = "ImageOpen";
    String ANSWER_VIDEO_OPEN_EVENT_NAME = "VideoOpen";


    String EVENT_TYPE_KEY = "event_type";


    /**
     * Key for checking whether user is coming from menu list or not.
     */
    String ARG_IS_SUB_SECTION = "isSubSection";
    /**
     * Key for checking whether user is coming from search for checking calling fragment on back-pressed and creation time for animation purpose.
     */
    String IS_SEARCH_KEY = "isSearch";
    /**
     * Key for checking whether subscription will be shown in case of content is locked.
     * <p/>
     */
    String SUBSCRIPTION_INFO_KEY = "subscription_info_key";
    /**
     * Key for checking whether print subscription will be shown in case of content is locked.
     * <p/>
     */
    String PRINT_SUBSCRIPTION_TYPE = "print";
    /**
     * Same value as PRINT_SUBSCRIPTION_TYPE; either name matches the same "print" string.
     */
    String PRINT = "print";

    /**
     * Key for subscription help menu item.
     */
    String SUBSCRIPTION_HELP = "subscriptionHelp";


    String DEFAULT_SUBSCRIPTION_TYPE = "default";

    /**
     * Both print subscription formats are "MM/dd/yyyy", so a date written with one parses with the
     * other.
     */
    String PRINT_SUB_DATE_FORMAT = "MM/dd/yyyy";
    String PRINT_SUB_IS_ALL_ACCESS_KEY = "all_access";
    String PRINT_SUB_START_END_DATE_FORAMT = "MM/dd/yyyy";
    String PRINT_SUB_USER_INFO = "print_sub_user_info";

    /**
     * "dd/MMM/yyyy" uses month names, so parsing depends on the locale of the formatter.
     */
    String VIEW_METERING_DATE_FORMAT = "dd/MMM/yyyy";
    String DISPLAY_VIEW_METERING_DATE_FORMAT = "MMM dd";
    String ROKU_FORMAT_DATE_FORMAT = "dd/MM/yy";


    String IS_COMIMG_FROM_SAVE_FRAGMENT = "is_comimg_from_save_fragment";
    /**
     * As of now the purchase response object will be stored in this key
     */
    String IAP_SUB_PURCHASE_DATA = "iap_sub_purchase_data";


    /**
     * These three codes form a contiguous range, 1000 to 1002, apart from the other request codes
     * declared here.
     */
    int PRINT_SUB_THROUGH_LOGIN = 1000;
    int IN_APP_PURCHANSE_CODE = 1001;
    int SUBSCRIPTION_CODE = 1002;
    String IS_PRINT_SUB_LOGOUT_ENABLE_IN_STAGING = "is_print_sub_logout_enable";

    /** TemporaryUserModel object key. */
    String TEMPORARY_USER = "temp_user";
    String TEMPORARY_USER_AUTH_TOEKEN = "temp_user_auth_token";

    /** Key for identifying the calling fragment for navigation while back button pressed. */
    String FRAGMENT_IDENTIFIER_KEY = "fragmentIdentifier";


    String IS_ANY_CHANGE_IN_LAYOUT_THEME_VALUE = "is_any_change_in_layout_theme";
    String CATEGORY = "Category";


    /**
     * Key for homescreen title text.
     * <p/>
     */
    String HEADER_TITLE = "headerTitle";

    String BLOOMBERG_FORGOT_URL = "https://login.publisher.example/iframe/password/forgot";


    String GOOGLE_PURCHASE_DATA="google_purchase_data";
    String IS_COMIMG_FROM_SETTING = "is_comimg_from_setting";

    String IS_ALERT_TEST_ENABLE = "is_alert_test_enable";
    String IS_ANALYTICS_ALERT_TEST_ENABLE="is_analytics_alert_enable";

    /**
     * EU, NA and the rest are short names; toString returns the long name, such as
     * "NORTH_AMERICA", not the constant name.
     */
    enum Continent {
        EU("EUROPE"),
        NA("NORTH_AMERICA"),
        SA("SOUTH_AMERICA"),
        AF("AFRICA"),
        AS("ASIA"),
        OC("OCEANIA"),
        AN("ANTARCTICA");

        private String stringValue;

        Continent(String toString) {
            stringValue = toString;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    };



    String CONTENT_URL_KEY = "content_url";
    String MENUS_KEY = "menus";
    String MENU_KEY = "menu";
    String MODULE_KEY = "module";
    String POSITION_KEY = "position";




    /**
     * Numeric item types: 10 web, 20 pdf, 30 video, 40 image, 50 image view, 60 deep link, 70
     * audio.
     */
    int VIDEO_TYPE = 30;
    /**
     * AUDIO_TYPE and REQUEST_CODE_BB_PRINT_SUBSCRIPTION both equal 70; they are kept apart only
     * because they are compared in different places.
     */
    int AUDIO_TYPE = 70;
    int PDF_TYPE = 20;
    int WEB_TYPE = 10;

    String WEB_URL_KEY = "web_url_key";


    String SECTION_IDENTIFIER_KEY = "sectionIdentifier";
    String IS_SECTION_KEY = "is_section_key";


    String SAVE_CLICK_EVENT_TYPE = "shave_click";
    String ROW_CLICK_EVENT_TYPE = "row_click";
    String AUDIO_CLICK_EVENT_TYPE = "audio_click";

    /**
     * A zero held as a string for comparison against string values.
     */
    String ZERO = "0";

    String CENTER_GRAVITY = "center";


    //Save Image
    String SAVED_IMAGE = "saved.png";
    String SAVED_FILL_IMAGES = "saved_filled.png";
    String SUBSCRIBE_SUBSCRIPTION_TYPE = "subscribe";
    String SUBSCRIPTION_LOGO = "subscriptionLogo.png";
    String DIRECTORY_NAME_SAVE_IMAGE = "saved_images";
    String DIRECTORY_NAME_SAVE_FILLED_IMAGE = "saved_filled_images";
    String HEARST_PDF_VIEW = "hearst_pdf_view";
    String HEARST_TEXT_VIEW = "hearst_text_view";

    String GIT_BRANCH_NAME = "Branch Name : ";
    String GIT_CL_NUMBER = "CL : ";
    /**
     * "HH" is the 24-hour clock, so 13:05 and 01:05 format differently.
     */
    String MODIFIED_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    String CURRENT_DATE = "current_date";
    String INDEX_POSITION = "indexPosition";
    String PAYLOAD_ITEM_KEY = "payload_item";

    String DEEPLINK_SAVE = "save";
    String DEEPLINK_REGISTER = "register";
    String DEEPLINK_SUB = "sub";
    String DEEPLINK_SETTINGS = "settings";

    String NOTIFICATION_MESSGAE_KEY = "notification_msg";


    /**
     * Key for setting the device token for push notification.
     */
    String DEVICE_TOKEN = "deviceToken";
    String SCREEN_NAME = "ScreenName";
    String PLATFORM_NAME = "PlatformName";
    String LABEL = "Label";
    String LAYOUT_THEME_VALUE = "layoutTheme";
    String ITEM_TYPE = "item_type";

    String RESET_PASSWORD_TYPE = "resetPasswordType";
    String IS_SKIPPED_Pressed = "is_skipped_pressed";

    /**
     * Passwords are held to a count of 6 characters wherever this constant is checked.
     */
    int PASSWORD_LENGHT_COUNT = 6;

    String KEY_TYPE_DEEP_LINK = "deeplink";
    String DEEP_LINK_CONTENT_URL_KEY = "deep_link_content_url";
    String DEEP_LINK_EVENT_FOR_HPUB_TYPE = "deep_link_event_for_hpub_type";
    String DEEP_LINK_EVENT_TYPE = "deep_link_event_type";
    String DEEP_LINK_OTHER_EVENT_TYPE = "deep_link_other_event_type";

    String IS_COMMING_FROM_DEEP_LINK = "isComingFromDeepLink";

    String IS_LINK_OPEN_FROM_ARTICLE_ON_CLICK = "is_link_open_on_article_click";

    /**
     * This is the parameter for to get the screen status for  screen that will return from.
     */
    String RESTORE_PURCHASE_SCREEN_STATE = "restorePurchaseScreenState";
    String EXPIRED = "Expired";
   String LOCKED = "Locked";
    String FREE = "Free";

    String ENTITLED = "ENTITLED";


    /**
     * String type tags; "menu" appears both here and as MENU_KEY, so the two are interchangeable
     * by value.
     */
    String AD_TYPE_KEY = "ad";
    String VID_TYPE_KEY = "vid";
    String SVIDEO_TYPE_KEY = "svideo";
    String MENU_TYPE_KEY = "menu";
    String LIVE_TYPE_KEY = "live";
    String HPUB_TYPE_KEY = "hpub";
    String EXTRA_TYPE_KEY = "extra";
    String FAKE_TYPE_KEY = "fake";
    String HEADER_TYPE_KEY = "header";
    String VIDEO_TYPE_KEY = "video";
    String IMAGE_TYPE_KEY = "image";
    String ARTICLE_TYPE_KEY = "article";
    String AUDIO_TYPE_KEY = "audio";
    String GALLERY_TYPE_KEY = "gallery";


    int IMAGE_TYPE = 40;
    int IMAGE_VIEW_TYPE =50;
    int DEEP_LINK_TYPE =60;
    /**
     * Delimiter "^"; as a regex it anchors the start of input, so splitting on it by regex needs
     * quoting.
     */
    String DELEMETER = "^";
    /**
     * Key for checking article notification type.
     */
    int ARTICLE_DEEPLINK_NOTIFCATION_TYPE = 1;
    /**
     * Key for checking article notification id.
     */
    String ARTICLE_ID_KEY = "articleId";
    String NOTIFICATION_LURL_KEY = "notification_lurl";
    String NOTIFICATION_KEY = "notification";
    String NOTIFICATION_TYPE = "notificaiton_type";
    String ARTICL_NOTIFCATION_TYPE = "article_type_notification";
    /**
     * Event type for an article in a notification payload that does not exist in the device database.
     */
    String ARTICLE_NOT_EXIST_EVENT_TYPE="articleNotExistEvent";

    /**
     * Metering request codes 80 and 85 differ from the CTA login codes 60 and 65 and from the
     * share code 3241.
     */
    int REQUEST_CODE_IN_CASE_OF_METERING_SUBCRIPTION_ACTIVITY = 80;
    int REQUEST_CODE_IN_CASE_OF_AUDIO_METERING_SUBCRIPTION_ACTIVITY = 85;


    int REQUEST_CODE_BB_PRINT_SUBSCRIPTION = 70;
    String EVENT_LENGTH = "EventLength";


    String NORMAL_LOGIN_TYPE = "login";
    String FACEBOOK_LOGIN_TYPE = "facebook";
    String TWITTER_LOGIN_TYPE = "twitter";
    String EMAIL_LOGIN_TYPE = "email";


    String EMAIL_TEXT = "emailText";
    /**
     * Request code for the native share option
     */
    int REQUEST_CODE_SHARE = 3241;


    /**
     * DEEP_LINK_TYPE is also 60; it is an item type, not a request code, so the two do not collide
     * in result handling.
     */
    int LOGIN_REQUEST_CODE_FOR_CTA = 60;

    int LOGIN_REQUEST_CODE_FOR_AUDIO_CTA = 65;

    /**
     * Prefixed with the app id so the broadcast action stays separate from other apps' broadcasts.
     */
    String RATE_US_DIALOG_BROADCAST_EVENT = AppConfig.AppId+"rate_us_dialog";
    String PURCHASE_SUCCESS_BROADCAST_EVENT = "purchase-success";
    String SYNC_COMPLETE_BROADCAST_EVENT = "sync-complete";

    String LOCALYTICS_LOG_FILE_DIRCTORY_NAME = "Localytics";
    String API_REQUEST_RESPONSE_LOG_FILE_DIRCTORY_NAME = "ApiRequestResponse";
    String LOCALYTICS_LOGS_REPORT = "Localytics Logs Report";
    String API_LOGS_REPORT = "Api Request Response Logs Report";
    String ANALYTICS_LOGS_REPORT = "Analytics Logs Report";

    String ACTION_NEW_ITEMS = "action_new_items";

    String LEFT_GRAVITY = "left";

    String IDENTIFIER = "identifier";

    String CAROUSEL_POSITION_KEY = "carousel_position";

}
