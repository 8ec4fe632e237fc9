// Stand-in for the Play Store's in-app billing service (not served by any registry): a billing service that
// answers unpaid. Nothing binds it by itself: a test hands it to the app with its own call (e.g. Robolectric's
// ShadowApplication.setComponentNameAndServiceForBindService).
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Billing is supported, the user owns nothing, no product details are known, every purchase is
 * cancelled by the user, and nothing can be consumed.
 */
public class UnpaidBillingService extends IInAppBillingService.Stub {
    /**
     * Response codes the app reads back from the billing calls. They must match the values it
     * checks.
     */
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        // An empty list rather than a missing key, so the answer is valid and lists no products.
        result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        // No buy intent is put in the bundle, so there is nothing to launch and the app sees a
        // user cancel.
        result.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        // All three lists are present, empty and of equal length. No continuation token is set, so
        // one call returns everything.
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Nothing is owned, so consuming always fails.
        return RESULT_ITEM_NOT_OWNED;
    }
}
