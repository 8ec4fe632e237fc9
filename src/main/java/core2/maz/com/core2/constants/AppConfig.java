/*
 * Reads the bundled JSON configuration once, during class initialization, and turns it into
 * constants that stay fixed for the life of the process. load supplies the parsed object; the
 * three section objects come from it, with empty objects standing in for absent sections; each
 * public constant then reads one of them. Static fields initialize in the order written, so a
 * field may only read the fields above it.
 */
package core2.maz.com.core2.constants;

import android.content.Context;

import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.data.api.JacksonHandler;
import core2.maz.com.core2.data.model.ConfigurationObject;
import core2.maz.com.core2.data.model.DfpAdsConfig;
import core2.maz.com.core2.data.model.MobileConfig;
import core2.maz.com.core2.data.model.SubscriptionConfig;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Build settings of the app, read once from the bundled asset core2_config.json (the
 * ConfigurationObject shape). A missing or unreadable file leaves every value at its default.
 */
public class AppConfig {

    /**
     * Must stay the first field: MOBILE, SUBSCRIPTION and every constant below read CONFIG while
     * the class initializes.
     */
    private static final ConfigurationObject CONFIG = load();
    private static final MobileConfig MOBILE = CONFIG.getMobileConfig() != null ? CONFIG.getMobileConfig() : new MobileConfig();
    private static final SubscriptionConfig SUBSCRIPTION = CONFIG.getSubscriptionConfig() != null ? CONFIG.getSubscriptionConfig() : new SubscriptionConfig();
    /**
     * Reads MOBILE, so it has to come after it; the empty fallback objects let the getters below
     * run without null checks.
     */
    private static final DfpAdsConfig DFP_ADS = MOBILE.getDfpAdsConfig() != null ? MOBILE.getDfpAdsConfig() : new DfpAdsConfig();

    public static final String AppId = CONFIG.getkAppId() != null ? CONFIG.getkAppId() : "";
    public static final boolean IS_STAGING = CONFIG.isStaging();
    /**
     * No licence key is built in, so no Google purchase verifies.
     */
    public static final String KGOOGLE_LICENSE_KEY = "";
    public static final String GA_TRACKING_ID = MOBILE.getkAndroidGATrackingId() != null ? MOBILE.getkAndroidGATrackingId() : "";
    /**
     * Unlike GA_TRACKING_ID, this has no "" fallback and can be null when the key is absent.
     */
    public static final String KLOCALYTICS_APP_KEY = MOBILE.getkLocalyticsAppKey();
    public static final boolean isEnableFaceBookAnalytics = MOBILE.iskEnableFaceBookAnalytics();
    public static final int kAutoCacheItemLimitCount = MOBILE.getkAutoCacheItemLimitCount();
    public static final boolean DFP_BANNER_SIZE = DFP_ADS.iskGADAdSizeBanner();
    public static final boolean DFP_LARGE_BANNER_SIZE = DFP_ADS.iskGADAdSizeLargeBanner();
    public static final boolean DFP_MEDIUM_RECT_SIZE = DFP_ADS.iskGADAdSizeMediumRectangle();
    /**
     * Kept as text; the default "0" is used when the subscription section or the key is absent.
     */
    public static final String MINIMUM_DAYS_TO_VERIFY_LOGIN = SUBSCRIPTION.getkMinimumDaysToVerifySubscriberLogin() != null
            ? SUBSCRIPTION.getkMinimumDaysToVerifySubscriberLogin() : "0";
    public static final String[] SUBSCRIBER_LOGIN_TYPE_NAMES = SUBSCRIPTION.getkSubscriberLoginTypeNames() != null
            ? SUBSCRIPTION.getkSubscriberLoginTypeNames() : new String[0];
    /**
     * Per login type, the type number followed by its field placeholders; none are configured.
     */
    public static final String[][] kSubscriberLoginPlaceHolders = new String[0][];

    /**
     * The result is read once by CONFIG; a later call to load would not change any constant.
     */
    private static ConfigurationObject load() {
        // If the class is first touched before the application exists, the context is null and the
        // defaults stay for the rest of the process.
        Context context = MyApplication.getAppContext();
        if (context != null) {
            try (InputStream in = context.getAssets().open("core2_config.json")) {
                // The "\A" delimiter makes Scanner return the whole stream as one token; an empty
                // file makes next() throw, which ends at the catch below.
                return (ConfigurationObject) JacksonHandler.createResponse(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), ConfigurationObject.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ConfigurationObject();
    }
}
