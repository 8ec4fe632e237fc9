/*
 * Holds the fixed screen names, event names, categories and subscription-period labels used for
 * analytics calls to mParticle, so every sender uses the same strings. Nearly all of them are
 * literal constants. SAVED_SECTION_TEXT is the only value computed at runtime, from the cached app
 * feed and the app resources.
 */
package core2.maz.com.core2.constants;

import android.text.TextUtils;

import core2.maz.com.core2.R;
import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.data.cache.CachingManager;

/**
 * This interface is used to store event constants to log in the mParticle
 */
public interface MparticleConstant {

    String SAVED_SCREEN = "Saved Section";
    /**
     * Interface fields are static and final, so this is computed once, when the interface is first
     * initialized, and does not follow later feed changes. It uses the feed's saved label. It
     * falls back to the default_saved_label string when there is no feed or the label is null or
     * empty. MyApplication's context must be available by then.
     */
    String SAVED_SECTION_TEXT = CachingManager.getAppFeed() == null?
            MyApplication.getAppContext().getResources().getString(R.string.default_saved_label) : (TextUtils.isEmpty(CachingManager.getAppFeed().getSavedLabel())? MyApplication.getAppContext().getResources().getString(R.string.default_saved_label) : CachingManager.getAppFeed().getSavedLabel());
    String SETTING_SCREEN = "Settings";
    String SEARCH_SCREEN = "Search";
    String SUBSCRIBE_WINDOW_SCREEN = "Subscribe Window";
    String SUBSCRIBE_SECTION_SCREEN = "Subscribe Section";
    String SUB_SECTION = "Sub Section";
    String SUB_WINDOW = "Sub Window";

    String PURCHASE = "Purchase";

    String SUB = "Sub";
    String SUBSCRIBE_SECTION = "Subscribe Section";
    String SUBSCRIBE_WINDOW = "Subscribe Window";

    /**
     * Separator for building combined names, with a space on each side of the bar.
     */
    String MPARTICLE_DELIMETER = " | ";

    String MPARTICLE_EVENT_ARTICLE_VIEW_UNLOCKED = "Article View (unlocked)";
    String MPARTICLE_EVENT_ARTICLE_VIEW_LOCKED = "Article View (locked)";

    String MPARTICLE_EVENT_SUBSCRIPTION_CTA = "Sub Purchase - CTA";
    String MPARTICLE_EVENT_PURCHASE_CTA = "Single Purchase - CTA";
    String MPARTICLE_EVENT_SUBSCRIPTION_SUB_SECTION = "Sub Purchase - Sub Section";
    String MPARTICLE_EVENT_SUBSCRIPTION_SUB_WINDOW = "Sub Purchase - Sub Window";

    String MPARTICLE_ARTICLE_CATEGORY = "Article";
    String MPARTICLE_ARTICLE_TITLE = "article_title";

    String MPARTICLE_SUBSCRIPTION_CATEGORY = "Subscriptions";
    String MPARTICLE_PURCHASE_CATEGORY = "Purchases";

    String END_EVENT = "end_event";
    String START_EVENT = "start_event";

    /**
     * Variants of the CTA events that carry the subscription state (active, inactive or expired)
     * in the event name.
     */
    String MPARTICLE_EVENT_SUBSCRIPTION_CTA_ACTIVE = "Sub Purchase - CTA (Active)";
    String MPARTICLE_EVENT_PURCHASE_CTA_ACTIVE = "Single Purchase - CTA (Active)";
    String MPARTICLE_EVENT_SUBSCRIPTION_CTA_INACTIVE = "Sub Purchase - CTA (Inactive)";
    String MPARTICLE_EVENT_PURCHASE_CTA_INACTIVE = "Single Purchase - CTA (Inactive)";
    String MPARTICLE_EVENT_SUBSCRIPTION_CTA_EXPIRED = "Sub Purchase - CTA (Expired)";
    String MPARTICLE_EVENT_PURCHASE_CTA_EXPIRED = "Single Purchase - CTA (Expired)";

    String MPARTICLE_TIME_IN_ISSUE_CATEGORY = "Time In Feed";

    /**
     * These event names differ in case from the category string above, so copy them exactly.
     */
    String MPARTICLE_EVENT_TIME_IN_ISSUE_LOCKED = "Time in Feed (locked)";
    String MPARTICLE_EVENT_TIME_IN_ISSUE_UNLOCKED = "Time in Feed (unlocked)";
    String METER_VIEW_TIME_STATE = "meter_view_time_state";

    /**
     * Labels for the length of a subscription period.
     */
    String SUBSCRIPTION_TYPE_ANNUALLY = "Annual";
    String SUBSCRIPTION_TYPE_WEEKLY = "Weekly";
    String SUBSCRIPTION_TYPE_MONTHLY = "Monthly";

    String SUBSCRIPTION_TYPE_HALF_YEARLY = "Half Yearly";
    String SUBSCRIPTION_TYPE_QUARTERLY = "Quarterly";

    String MPARTICLE_METERING_CATEGORY = "Metering";
    String MPARTICLE_EVENT_METERING_METER_START = "Meter - Start";
    String MPARTICLE_EVENT_METERING_METER_EXPIRED = "Meter - Expired";

    String MPARTICLE_BANNER_CATEGORY = "Banners";
    String MPARTICLE_EVENT_BANNER_BANNER_VIEW = "Banner View";

}
