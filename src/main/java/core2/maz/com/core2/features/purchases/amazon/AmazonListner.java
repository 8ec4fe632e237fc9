/*
 * Receives the Amazon Appstore in-app purchasing callbacks and routes them to the AmazonIapManager
 * passed to the constructor. User-data and product-data responses are only logged. Successful or
 * already-made purchases, and each subscription or entitled receipt in a purchase-updates
 * response, go to handlePurchase, with analytics events alongside. Purchase updates arrive in
 * pages: while a response reports more, another getPurchaseUpdates(false) request is issued and
 * this callback runs again, and only the last page triggers showRestoreState. An empty page may
 * stamp the current time into the stored end-date JSON.
 */
package core2.maz.com.core2.features.purchases.amazon;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import core2.maz.com.core2.constants.AppConfig;
import core2.maz.com.core2.data.api.JacksonHandler;
import core2.maz.com.core2.data.model.SubInfo;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.activities.BaseActivity;
import core2.maz.com.core2.utills.exception.CoreException;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonListner implements PurchasingListener {
    private static final String TAG = "AmazonListner";

    /**
     * Receives every receipt this listener accepts, plus the restore-state call; set once by the
     * constructor.
     */
    private AmazonIapManager amazonIapManager;
    public AmazonListner(AmazonIapManager amazonIapManager) {
        this.amazonIapManager = amazonIapManager;
    }


    @Override
    public void onUserDataResponse(UserDataResponse response) {

        final UserDataResponse.RequestStatus status = response.getRequestStatus();

        // Only SUCCESSFUL reads user data. FAILED has no break, so it falls into the NOT_SUPPORTED
        // case and the status line is logged twice.
        switch (status) {
            case SUCCESSFUL:
                Log.e(TAG, "UserId : " + response.getUserData().getUserId());
                break;

            case FAILED:
                Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

            case NOT_SUPPORTED:
                Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");
                break;
        }
    }

    /**
     * onProductDataResponse is called when Amazon Appstore responds to a
     * product data request.
     */
    @Override
    public void onProductDataResponse(final ProductDataResponse response) {

        final ProductDataResponse.RequestStatus status = response.getRequestStatus();

        Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:

                Log.d(TAG, "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");

                // Only the unavailable SKUs are read here; the product data itself is not stored
                // or passed on.
                final Set<String> productSkus = response.getUnavailableSkus();

                for (final String sku : productSkus) {
                    Log.v(TAG, "Unavailable SKU:" + sku);
                }
                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onProductDataResponse: failed, should retry request");
                break;
        }
    }

    /**
     * onPurchaseResponse is called when Amazon Appstore responds to a
     * PurchasingService.purchase.
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        // The request id and user data are read before the status is checked, so they are read for
        // every status, including failures.
        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        Log.d(TAG, "onPurchaseResponse: requestId (" + requestId + ") userId (" + userId + ") purchaseRequestStatus (" + status
                + ")");

        switch (status) {
            case SUCCESSFUL:

                final Receipt receipt = response.getReceipt();
                // The receipt goes to the manager before the analytics event is logged.
                amazonIapManager.handlePurchase(receipt,response.getUserData());
                // Product type is compared by its enum name: an ENTITLED receipt logs a one-time
                // purchase event, and any other type, for example SUBSCRIPTION, logs a
                // subscription event. Both events use the static BaseActivity.sku rather than the
                // receipt's own SKU.
                if(!(String.valueOf(receipt.getProductType()).equalsIgnoreCase("ENTITLED"))){

                    GoogleAnalyaticHandler.subscriptionLogEvent(BaseActivity.sku);

                }else {
                    GoogleAnalyaticHandler.purchaseLogEvent(BaseActivity.sku);
                }
                break;

            case ALREADY_PURCHASED:
                Log.i(TAG, "onPurchaseResponse: already purchased, you should verify the subscription purchase on your side and make sure the purchase was granted to customer");
                // Handled like a fresh purchase so the entitlement is granted again, but no
                // analytics event is logged.
                amazonIapManager.handlePurchase(response.getReceipt(),response.getUserData());
                break;

            case INVALID_SKU:
                Log.d(TAG, "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onPurchaseResponse: failed so remove purchase request from local storage");
                break;
        }
    }

    /**
     * onPurchaseUpdatesResponse is called when Amazon Appstore responds to a
     * PurchasingService.getPurchaseUpdates call.
     */
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {

        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                for (final Receipt receipt : response.getReceipts()) {
                    // Holds the product type's enum name, not a SKU. Only SUBSCRIPTION and
                    // ENTITLED receipts are handed on; others, such as consumables, are skipped.
                    final String sku = String.valueOf(receipt.getProductType());
                    if (sku.equalsIgnoreCase("SUBSCRIPTION") || sku.equalsIgnoreCase("ENTITLED")) {
                        // A restore event tagged with the stored screen name is logged once per
                        // matching receipt, and only when that name is non-empty.
                        if (!TextUtils.isEmpty(PersistentManager.getRestorePurchaseFromScreenName())) {
                            GoogleAnalyaticHandler.logEventToGA("Purchases", "Restore Purchases" + " - " + PersistentManager.getRestorePurchaseFromScreenName(), "");
                        }
                        amazonIapManager.handlePurchase(receipt,response.getUserData());

                    }
                }

                // The check is per page, so the last page of a multi-page response can be empty
                // even after earlier pages carried receipts.
                if(response.getReceipts().size() == 0){
                    if(AppConfig.IS_STAGING)
                    {
                        // Staging builds only: asks the manager to revoke with a fixed argument
                        // before the end-date update.
                        amazonIapManager.revokePurchase("ee");
                    }
                    if(PersistentManager.getPurchaseEndDateData() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(PersistentManager.getPurchaseEndDateData());
                            // Only an endDate of 0 is replaced, so a stored {"endDate":0} becomes
                            // {"endDate":<current millis>} once and later empty pages leave it
                            // alone. A missing or non-numeric endDate throws JSONException, which
                            // is printed and leaves storage unchanged.
                            if (jsonObject.getInt("endDate") == 0) {
                                jsonObject.put("endDate", System.currentTimeMillis());
                                PersistentManager.setPurchaseEndDateData(jsonObject.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // if there are more purchase updates, initiate another request to
                // get more updates.
                if (response.hasMore()) {
                    // Passing false continues from the last position instead of starting over, and
                    // this callback then runs again for the next page.
                    PurchasingService.getPurchaseUpdates(false);

                } else {
                    // Runs once, after the final page, so the restore state follows all pages
                    // handled.
                    amazonIapManager.showRestoreState();
                }

                break;

            case FAILED:
                Log.d(TAG, "onProductDataResponse: failed request");
                break;

            case NOT_SUPPORTED:
                Log.d(TAG, "onProductDataResponse: in not supported");
                break;
        }
    }

    /**
     * Builds a SubInfo from BaseActivity.sku and the receipt's purchase date and id, then writes
     * its JSON into the same persisted slot as the purchase end-date data, replacing what was
     * there. Runs off the main thread; a serialization failure is printed and nothing is written.
     */
    private class StoreSingleSignOnData extends AsyncTask<Void, Void, Void> {
        Receipt receipt;

        StoreSingleSignOnData(Receipt receipt) {
            this.receipt = receipt;
        }

        @Override
        protected Void doInBackground(Void... params) {
            SubInfo info = new SubInfo();
            info.setSku(BaseActivity.sku);
            info.setPurchaseTime(receipt.getPurchaseDate().getTime());
            info.setReceiptId(receipt.getReceiptId());
            try {
                PersistentManager.setPurchaseEndDateData(JacksonHandler.createJson(info));
            } catch (CoreException e) {
                e.printStackTrace();
            }
            return null;
        }

    }
}
