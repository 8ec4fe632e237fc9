package core2.maz.com.core2.constants;

import android.content.Context;

import core2.maz.com.core2.R;
import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.data.model.Menu;

/**
 * App-wide constants, server addresses and the shared state of deep links and walls.
 */
public class AppConstants {

    public static final String APP_ID = AppConfig.AppId;
    /**
     * Sent instead of a password on BConnect builds; this build has none.
     */
    public static final String MAZ_API_KEY = "";
    public static final String CURRENCY_SYMBOL = "$";
    /**
     * True on Amazon store builds; this build is for Google Play.
     */
    public static final boolean isAmazon = false;

    /**
     * Built once when the class loads. A later change of core2.base.url does not reach these three
     * URLs, but the get*Url methods read it on every call.
     */
    public static final String URL_EMAIL_FACEBOOK_SIGNUP = getBaseUrl() + "user_sync/api/v1/app_users/single_sign_on";
    public static final String URL_PUSH_NOTIFICATION = getBaseUrl() + "push_notifications/register";
    public static final String URL_SUBSCRIPTION_UPDATE = getBaseUrl() + "subscriber_update";

    /**
     * Shared across screens and reset to these defaults on every process start.
     */
    public static boolean showAd = true;
    public static Menu currDeeplinkMenu;
    public static int currentDetailItemPosition;
    public static boolean isDeeplinkAccessed;
    public static boolean isComeFromWebvieActivity;
    public static boolean isAlreadyShowedRegisterationWall;
    public static boolean isAlreadyShowedSubscritpionWall;
    public static boolean isSubscritpionPurchasedChecked;
    /** Video ad state of the video screen: which video of the session plays, and ad pauses. */
    public static int currVideoNum;
    public static boolean isPauseFromAd;
    public static boolean isResumedFromAd;

    /**
     * Builds that sign in through BConnect instead of the user sync API; this one does not.
     */
    public static boolean isBloomberg() {
        return false;
    }

    /**
     * The server of the feeds and of the user sync API: the system property core2.base.url when
     * set, else the string resource core2_base_url. Always ends with a slash.
     */
    public static String getBaseUrl() {
        String url = System.getProperty("core2.base.url");
        if (url == null || url.isEmpty()) {
            Context context = MyApplication.getAppContext();
            // Before the application exists, a localhost address is used instead.
            url = context != null ? context.getString(R.string.core2_base_url) : "http://localhost:8080/core2/";
        }
        // For example, "host/core2" becomes "host/core2/", so paths can be appended without a
        // separator.
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * The app API (secret unlock codes) under the base URL, without a closing slash.
     */
    public static String getAPiBAseUrl() {
        // For example, "host/core2/" gives "host/core2/api".
        return getBaseUrl() + "api";
    }

    /**
     * The print subscriber status API under the base URL.
     */
    public static String getPrintSubUrl() {
        return getBaseUrl() + "printsub/subscriber_status";
    }
}
