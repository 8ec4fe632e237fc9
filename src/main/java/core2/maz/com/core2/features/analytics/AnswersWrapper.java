/*
 * Sends analytics events through the Answers singleton, one static method per kind of event. Each
 * method builds its event with chained builder calls and logs it at once. Several methods read
 * MeteringManager.isMeteringExist() at call time to pick an event name, a screen label or an
 * attribute, so the same call can log differently as that state changes. logContentViewEvent
 * chains into logCustomEvent, so one content view logs two events.
 */
package core2.maz.com.core2.features.analytics;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.SearchEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.crashlytics.android.answers.SignUpEvent;

import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.utills.Utils;

/**
 * Wrapper Around Fabric Answers.
 */
public class AnswersWrapper {
    /**
     * Attribute key under which logPurchaseEvent records the screen label it picks from the
     * METERING_EVENT_* constants.
     */
    private static final String PURCHASE_SCREEN_KEY = "screenName";
    private static final String METERING_NAME_VIEW = "Meter Content View";
    private static final String METERING_NAME_TIME = "Meter Content Time";
    public static final String METERING_EVENT_SUBS = "Subscription Options";
    public static final String METERING_EVENT_CTA = "CTA";
    public static final String METERING_EVENT_CTA_TIMED = "CTA Timed";

    /**
     * Expects a non-null menu. Its id and type, plus the title from Utils.getTitleForAnalytics, go
     * into a custom event named ClipShare.
     */
    public static void logClipShareEvent(Menu menu){
        String title = Utils.getTitleForAnalytics(menu);

        Answers.getInstance().logCustom(new CustomEvent("ClipShare")
                .putCustomAttribute("Content ID", menu.getIdentifier())
                .putCustomAttribute("Content name", title)
                .putCustomAttribute("Content type",menu.getType()));

    }
    public static void logContentViewEvent(Menu menu, String title){
        // A null menu logs nothing, neither the content view nor the custom event. The Timed
        // attribute is the string true exactly when metering exists.
        if(menu!=null) {
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName(title)
                    .putCustomAttribute("Timed", MeteringManager.isMeteringExist() ? "true" : "false")
            );
            logCustomEvent(menu);
        }
    }

    public static void logCustomEvent(Menu menu) {
        //This method should be used to log all types of custom events for articles/ads
        String title = Utils.getTitleForAnalytics(menu);

        // When metering exists the name is Meter Content View; otherwise it is Meter Content Time.
        String customEventName = MeteringManager.isMeteringExist() ? METERING_NAME_VIEW : METERING_NAME_TIME;

        Answers.getInstance().logCustom(new CustomEvent(customEventName)
                .putCustomAttribute("Content ID", menu.getIdentifier())
                .putCustomAttribute("Content name", title)
                .putCustomAttribute("Content type",menu.getType()));
    }

    public static void logSearchEvent(String searchQuery) {
        Answers.getInstance().logSearch(new SearchEvent().putQuery(searchQuery));
    }

    public static void logShareEvent(Menu menu) {
        String title = Utils.getTitleForAnalytics(menu);
        Answers.getInstance().logShare(new ShareEvent()
                .putMethod("Share")
                .putContentName(title)
                .putContentType(menu.getType())
                .putContentId(menu.getIdentifier())
        );
    }

    public static void logLoginEvent(String method) {
        Answers.getInstance().logLogin(new LoginEvent()
                .putMethod(method)
                .putSuccess(true)
        );
    }

    public static void logSignUpEvent(String method) {
        Answers.getInstance().logSignUp(new SignUpEvent()
                .putMethod(method)
                .putSuccess(true)
        );
    }

    public static void logPurchaseEvent(String itemId, boolean isSubscriptionOption, boolean isInapp) {
        // A subscription option always wins. Otherwise, metering present gives CTA and metering
        // absent gives CTA Timed. Example: isSubscriptionOption false with metering present logs
        // screenName CTA.
        String screenName = isSubscriptionOption ? METERING_EVENT_SUBS : MeteringManager.isMeteringExist() ? METERING_EVENT_CTA : METERING_EVENT_CTA_TIMED;
        // The item type is inapp or subs, and success is recorded as true.
        String type = isInapp ? "inapp" : "subs";
        Answers.getInstance().logPurchase(new PurchaseEvent()
                        .putItemType(type)
                        .putItemId(itemId)
                        .putSuccess(true)
                        .putCustomAttribute(PURCHASE_SCREEN_KEY, screenName)
        );

    }

}
