/*
 * Static helpers that decide subscription access from responses stored in ConfigManager and start
 * in-app billing flows through InAppBillingManager. Access checks use the stored subscription
 * response when it exists; when it does not, a stored preview response grants access only while it
 * is within its grace period. getSubscriptionOptions caches the product list in the static
 * availableProducts, and startSubscription reads that cache by index, so options must be fetched
 * before a purchase starts. Subscription changes are announced as a local broadcast on
 * ACTION_SUBSCRIPTION_UPDATE, the same action registerReceiver listens for.
 */
package com.torlelor.bbwa.subscription;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.dataobjects.SubscriptionResponse;
import com.torlelor.bbwa.dataobjects.SubscriptionValidationResult;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.subscription.inappbilling.IInAppBillingHost;
import com.torlelor.bbwa.subscription.inappbilling.InAppBillingManager;
import com.torlelor.bbwa.subscription.inappbilling.PurchasableProduct;

import java.util.Date;

public class SubscriptionHelper {
    private static String TAG = SubscriptionHelper.class.getSimpleName();

    /**
     * Error code put into the SubscriptionResponse that restorePlaySubscription builds when no
     * billing manager is passed.
     */
    public static final int ERROR_INVALID_ARGS = -4001;

    /**
     * Last non-empty "subs" product list, shared by all callers; a later null or empty fetch
     * leaves it unchanged, so older options stay usable.
     */
    private static PurchasableProduct[] availableProducts = null;

    private SubscriptionHelper() {
    }

    public static boolean hasValidSubscription(Context context) {
        ConfigManager configManager = ConfigManager.getInstance(context);
        return isSubscriptionValid(configManager);
    }

    /**
     * A stored subscription response decides alone through isValid(), even if a preview response
     * also exists. With no subscription response, a preview within its grace period gives true,
     * and no preview gives false.
     */
    public static boolean isSubscriptionValid(ConfigManager configManager) {
        boolean valid;

        SubscriptionResponse subscriptionResponse = configManager.getSubscriptionResponse();
        if (subscriptionResponse == null) {
            SubscriptionResponse previewResponse = configManager.getSubscriptionPreviewResponse();
            valid = previewResponse != null && previewResponse.isWithinGracePeriod();
        } else {
            valid = subscriptionResponse.isValid();
        }

        return valid;
    }

    public static boolean isIssueIncludedInSubscription(ConfigManager configManager, Issue issue) {
        return isIssueIncludedInSubscription(configManager, issue.getDate());
    }

    /**
     * Without a subscription response the date is ignored and the preview grace period decides, as
     * in isSubscriptionValid. With one, an issue counts if the response includes its date, or if
     * back issues were bought and the date is before the subscription start.
     */
    public static boolean isIssueIncludedInSubscription(ConfigManager configManager, Date issueDate) {
        boolean isIncluded = true;

        SubscriptionResponse subscriptionResponse = configManager.getSubscriptionResponse();
        SubscriptionResponse subscriptionPreviewResponse = configManager.getSubscriptionPreviewResponse();

        if (subscriptionResponse == null) {
            isIncluded = subscriptionPreviewResponse != null &&
                subscriptionPreviewResponse.isWithinGracePeriod();
        } else {
            isIncluded = subscriptionResponse.isIssueIncludedInSubscription(issueDate) ||
                (configManager.getBackIssuesPurchased() && subscriptionResponse.isPriorToStartDate(issueDate));
        }

        return isIncluded;
    }

    /**
     * A null latestIssue does nothing; the response is saved only when its start date was actually
     * moved, passing the current subscription type back unchanged.
     */
    public static void validateStartDateToIncludeLatestIssue(Context context, Issue latestIssue) {
        if (latestIssue != null) {
            ConfigManager configManager = ConfigManager.getInstance(context);
            SubscriptionResponse subscriptionResponse = configManager.getSubscriptionResponse();
            Date latestIssueDate = latestIssue.getDate();
            if (subscriptionResponse != null &&
                    adjustStartDateAgainstLatestDate(latestIssueDate, subscriptionResponse)) {
                ConfigManager.getInstance(context).setSubscriptionResponse(subscriptionResponse,
                        configManager.getSubscriptionType());
            }
        }
    }

    /**
     * Changes the given response in place: when isPriorToStartDate is true for the latest issue
     * date, startDate becomes that date in whole seconds, e.g. 86,400,500 ms becomes 86,400. The
     * return value tells callers whether to save it.
     */
    public static boolean adjustStartDateAgainstLatestDate(Date latestIssueDate, SubscriptionResponse subscriptionResponse) {
        boolean changed = false;
        if (latestIssueDate != null &&subscriptionResponse != null && subscriptionResponse.isPriorToStartDate(latestIssueDate)) {
            subscriptionResponse.result.startDate = (latestIssueDate.getTime() / 1000);
            changed = true;
        }
        return changed;
    }

    /**
     * True only with a stored subscription response, only for issues before its start date, and
     * only until back issues have been bought.
     */
    public static boolean isBackIssueAvailableForPurchase(ConfigManager configManager, Issue issue) {
        SubscriptionResponse subscriptionResponse = configManager.getSubscriptionResponse();

        return subscriptionResponse != null &&
                subscriptionResponse.isPriorToStartDate(issue.getDate()) &&
                !configManager.getBackIssuesPurchased();
    }

    /**
     * Descriptions come back in availableProducts order, so the position a user picks is the
     * typeIndex startSubscription expects. Returns null if no list has ever been fetched; a null
     * manager just reuses the cache.
     */
    public static String[] getSubscriptionOptions(Context context, final InAppBillingManager inAppBillingMgr) {
        if (inAppBillingMgr != null) {
            PurchasableProduct[] availableOptions = inAppBillingMgr.retrieveProductList("subs");
            if (availableOptions != null && availableOptions.length > 0) {
                availableProducts = availableOptions;
            }
        }

        String[] results = null;
        if (availableProducts != null && availableProducts.length > 0) {
            results = new String[availableProducts.length];
            for (int i = 0; i < availableProducts.length; i++) {
                results[i] = availableProducts[i].getDescription();
            }
        }
        return results;
    }

    /**
     * Bad arguments throw IllegalArgumentException. An empty cache is not thrown but reported as
     * an ACTION_INAPP_BILLING_FAILED broadcast. An index past the cached list throws
     * IndexOutOfBoundsException.
     */
    public static void startSubscription(Context context,
                                         int typeIndex,
                                         final InAppBillingManager inAppBillingMgr,
                                         boolean updateParentAppearance) {
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Context must be Activity when calling startSubscription()");
        }
        if (inAppBillingMgr == null) {
            throw new IllegalArgumentException("InAppBillingMgr can not be null when calling startSubscription()");
        }
        if (typeIndex < 0) {
            throw new IllegalArgumentException("typeIndex can not be <0 when calling startSubscription()");
        }
        // availableProducts stays null until getSubscriptionOptions has fetched a non-empty list.
        if (availableProducts == null) {
            InAppBillingManager.postLocalBroadcast(R.string.ACTION_INAPP_BILLING_FAILED, 0,
                    "No products available", "");
            return;
        } else if (typeIndex >= availableProducts.length) {
            throw new IndexOutOfBoundsException("Bad typeIndex when calling startSubscription()");
        }

        inAppBillingMgr.initiateSubscriptionPurchase((Activity) context,
                availableProducts[typeIndex].getSku(),
                updateParentAppearance);
    }

    /**
     * With no manager this returns a failed result that carries ERROR_INVALID_ARGS and localized
     * messages instead of throwing; otherwise the manager does the whole restore.
     */
    public static SubscriptionValidationResult restorePlaySubscription(Context context,
                                                                       final InAppBillingManager inAppBillingHelper) {
        SubscriptionValidationResult result;
        if (inAppBillingHelper == null) {
            result = new SubscriptionValidationResult(false,
                    new SubscriptionResponse(ERROR_INVALID_ARGS,
                            context.getString(R.string.activation_play_restore_internal_null_helper),
                            context.getString(R.string.activation_play_restore_no_subscription_title)),
                    -2006);
        } else {
            result = inAppBillingHelper.restorePreviousInAppPurchase(context);
        }
        return result;
    }

    public static void startBackIssuePurchase(Context context) {
        // The analytics event is logged first, so it is recorded even when one of the context
        // checks below throws.
        AnalyticsManager.logIapArchiveEvent();

        if(!(context instanceof Activity)) {
            throw new IllegalArgumentException("Context must be Activity when doing in-app purchase");
        }

        // The context must be both an Activity, for the purchase flow, and an IInAppBillingHost
        // that supplies a non-null manager.
        if(!(context instanceof IInAppBillingHost)) {
            throw new IllegalArgumentException("Context must be IInAppBillingHost when doing in-app purchase");
        }

        InAppBillingManager mgr = ((IInAppBillingHost) context).getInAppBillingManager();
        if(mgr == null) {
            throw new IllegalArgumentException("Context can not return null inAppBillingMgr when doing in-app purchase");
        }

        mgr.initiateArchivePurchase((Activity) context);
    }

    /**
     * Registration is held by the process-wide LocalBroadcastManager, so unregisterReceiver
     * removes it whichever context is passed there.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(getSubscriptionUpdateAction(context)));
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Registering and broadcasting both read the action from this one string resource, so the two
     * always match.
     */
    private static String getSubscriptionUpdateAction(Context context) {
        return context.getString(R.string.ACTION_SUBSCRIPTION_UPDATE);
    }

    /**
     * Notifies all receivers that subscription has been changed.
     * @param callingContext  Calling context. Can not be null.
     */
    public static void notifySubscriptionUpdated(Context callingContext) {
        String action = getSubscriptionUpdateAction(callingContext);
        DebugUtils.Log.d(TAG, "Broadcasting local notif: " + action);
        // Delivered only within this process, to receivers added through registerReceiver.
        LocalBroadcastManager.getInstance(callingContext).sendBroadcast(new Intent(action));
    }
}
