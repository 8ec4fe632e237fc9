/*
 * Wraps an IabHelper to run Google Play in-app billing: setup, subscription and archive purchases,
 * product listing and restoring earlier purchases. Outcomes are reported as local broadcasts whose
 * action strings come from resource ids. Each public operation first checks mInAppBillingHelper,
 * which dispose() sets to null, and reports the disposed state instead of calling the helper. A
 * subscription purchase takes three steps: initiateSubscriptionPurchase launches the flow, the
 * activity result must then be passed to handleActivityResult, which shows a progress dialog and
 * hands the result to the helper, and the purchase listener validates the receipt on a background
 * task that dismisses the dialog. An archive purchase first fetches SKUs from the server in
 * LoadArchiveSkuAsyncTask, then launches an in-app flow for the first archive SKU, while
 * retrieveProductList and restorePreviousInAppPurchase make their server and billing calls on the
 * calling thread.
 */
package com.torlelor.bbwa.subscription.inappbilling;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.app.StyledAlertDialog;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.dataobjects.ProductsListResponse;
import com.torlelor.bbwa.dataobjects.SubscriptionResponse;
import com.torlelor.bbwa.dataobjects.SubscriptionValidationResult;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.subscription.SubscriptionHelper;
import com.torlelor.bbwa.subscription.SubscriptionValidationAsyncTask;
import com.torlelor.bbwa.subscription.inappbilling.util.IabException;
import com.torlelor.bbwa.subscription.inappbilling.util.IabHelper;
import com.torlelor.bbwa.subscription.inappbilling.util.IabResult;
import com.torlelor.bbwa.subscription.inappbilling.util.Inventory;
import com.torlelor.bbwa.subscription.inappbilling.util.Purchase;
import com.torlelor.bbwa.subscription.inappbilling.util.SkuDetails;
import com.torlelor.bbwa.webservices.WebRequestExceptionHandler;
import com.torlelor.bbwa.webservices.WebServiceManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class InAppBillingManager {

    private static final String TAG = InAppBillingManager.class.getSimpleName();

    public final static int ERROR_DISPOSED = -3002; // an error that means the In-App Billing manager has been disposed.
    public final static int ERROR_NO_PREVIOUS_SUBSCRIPTION = -3001;  // an error that means no previous subscription found during a restore operation.
    public final static int ERROR_UNKNOWN = -3003;  // an error that is unknown
    public final static int ERROR_OK = 0;         // no error occurred
    /**
     * Request code shared by both the subscription flow and the archive purchase flow;
     * handleActivityResult forwards only results carrying this code to the helper.
     */
    public static final int REQUEST_CODE_INAPP_PURCHASE = 1010101;

    /**
     * Extra keys set by postLocalBroadcast; each is present only when its value is non-zero or
     * non-empty, so receivers must read them with defaults.
     */
    public final static String ERROR_CODE = "error_code";
    public final static String ERROR_MESSAGE = "error_message";
    public final static String ERROR_TITLE = "error_title";

    /**
     * Shared between handleActivityResult, which creates the dialog, and the subscription purchase
     * listener, which passes it to the validation task on success or dismisses and clears it on
     * failure.
     */
    ProgressDialog validatePurchaseProgressDialog = null;

    // The helper object
    private IabHelper mInAppBillingHelper = null;
    /**
     * Handed to the IabHelper constructor together with the application context and used nowhere
     * else in this class.
     */
    private static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlhPnNYtB7kYtjBwLX83V5YQy/xufxMpwAQLV3FiCtTNOrzpxy4ZP/aEABEyYWVqu4WozrtpIJE4uMuf/ueXgeHuAOM6HpOosllv75LDc3c0KwlEZUSEY3hCXwk9lzaaC791DcMdwAsbrZ4rNjwRAYrYgVvLWHYKndEK1EL7GFkZQaoL5HuCPThEulWbbKzcOgLUeYbprYlI2jzPP60OTN1TlgtVbkdaVKyQX9wcEmhHfqrtJkJm3exgO56xXHPVmdbCZ/jO0XMX9PH1MlW6agp0xsuUcDrVR4o/lwrK1k+YM/qeR4beX0+bVoGgCZlap2eHOqzm2vj3QbEYIZwv1eQIDAQAB";
    /**
     * Thirty-five days in milliseconds: 86,400,000 × 35 = 3,024,000,000, which is above
     * Integer.MAX_VALUE (2,147,483,647); the 35L literal makes the multiplication run in long, so
     * it does not wrap around as an int product would.
     */
    private static final long MAX_MONTH_DURATION_MS = 86400000 * 35L;

    /**
     * Creates the helper with the application context and starts setup; the outcome is announced
     * only through broadcasts, so receivers for the ready and failed actions must be registered to
     * learn it.
     */
    public InAppBillingManager() {
        mInAppBillingHelper = new IabHelper(BusinessweekApplication.getInstance(), BASE64_PUBLIC_KEY);
        try {
            mInAppBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isFailure()) {
                        // dispose() sets the field to null, so a setup that finishes on a disposed
                        // manager is reported as disposed rather than ready.
                        if (mInAppBillingHelper == null) {
                            notifyInAppBillingDisposed();
                        }
                        else {
                            notifyInAppBillingReady();
                        }
                    }
                    else {
                        // Forwards the helper's response code and message, so the broadcast
                        // carries ERROR_CODE whenever that code is non-zero.
                        notifyInAppBillingError(R.string.ACTION_INAPP_BILLING_FAILED, result.getResponse(), result.getMessage(), BusinessweekApplication.getInstance().getString(R.string.subscription_error_billing_failed_title));
                    }
                }
            });
        }
        catch (IllegalStateException e) {
            notifyInAppBillingReady();
        }
    }

    /**
     * The null check means a second call does nothing; after this every other method treats the
     * null field as the disposed state.
     */
    public void dispose() {
        if (mInAppBillingHelper != null) {
            mInAppBillingHelper.dispose();
            mInAppBillingHelper = null;
        }
    }

    /**
     * Returns true only when the helper handled a result with REQUEST_CODE_INAPP_PURCHASE; results
     * for other codes, or any result after dispose(), give false.
     */
    public boolean handleActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        boolean handled = false;

        if (mInAppBillingHelper != null) {

            if (requestCode == REQUEST_CODE_INAPP_PURCHASE) {
                // The dialog is stored in the shared field before the helper is called, because
                // the purchase listener set in initiateSubscriptionPurchase reads that field to
                // hand it on or dismiss it.
                validatePurchaseProgressDialog = StyledAlertDialog.show(context, R.string.subscription_validating, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });

                handled =  mInAppBillingHelper.handleActivityResult(requestCode, resultCode, data);
            }
            else {
                DebugUtils.Log.w(TAG, "InApp billing result ignored as not for me!");
            }
        }
        else {
            DebugUtils.Log.w(TAG, "InApp billing result ignored as already disposed");
        }
        return handled;
    }

    /**
     * fromPopup travels to the validation task and from there to the analytics call that logs the
     * new subscription.
     */
    public void initiateSubscriptionPurchase(final Activity act, String prodSKU, final boolean fromPopup) {
        if (mInAppBillingHelper == null) {
            notifyInAppBillingDisposed();
        }
        else {
            DebugUtils.Log.d(TAG, "init Subscription Purchase: sku=" + prodSKU);
            try {
                // On success the receipt is validated on the thread-pool executor, so it runs
                // alongside other AsyncTasks instead of queueing behind them on the serial default
                // executor.
                mInAppBillingHelper.launchSubscriptionPurchaseFlow(act, prodSKU, REQUEST_CODE_INAPP_PURCHASE, new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                        if (result.isSuccess()) {
                            (new ValidateInAppSubscriptionPurchaseAsyncTask(validatePurchaseProgressDialog, info, fromPopup, "InAppPurchase")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        else {
                            // dismiss the progress dialog
                            if (validatePurchaseProgressDialog != null) {
                                // Cleared after dismissal so a later failure does not dismiss the
                                // same dialog twice.
                                validatePurchaseProgressDialog.dismiss();
                                validatePurchaseProgressDialog = null;
                            }
                            notifyInAppBillingError(R.string.ACTION_INAPP_BILLING_FAILED, result.getResponse(), result.getMessage(), act.getString(R.string.subscription_error_billing_failed_title));
                        }
                    }
                });
            }
            catch (IllegalStateException e) {
                // ERROR_OK (0) as the code means postLocalBroadcast adds no ERROR_CODE extra; only
                // the exception message and the title are sent.
                notifyInAppBillingError(R.string.ACTION_INAPP_BILLING_FAILED, ERROR_OK, e.getMessage(), act.getString(R.string.subscription_error_billing_failed_title));
            }
        }
    }



	/**
	 * Performs the server fetch and the billing query on the calling thread. Returns null when the
	 * server list is unavailable, the helper is disposed or the query throws; otherwise an array,
	 * possibly empty, in the order the server listed the SKUs.
	 */
	public PurchasableProduct[] retrieveProductList(String productType)
	{
        List<PurchasableProduct> visibleProductList = new ArrayList<PurchasableProduct>();
        PurchasableProduct[] products = null;

        List<String> productSkus = getAvailableInAppProductSkus(productType);
        if(productSkus != null)
        {
            try {
                if (mInAppBillingHelper == null) {
                    return null;
                }
                // true asks for SKU details as well as purchases, limited to the SKUs the server
                // supplied.
                Inventory inventory = mInAppBillingHelper.queryInventory(true, productSkus);

                for (int i = 0; i < productSkus.size(); i++) {
                    SkuDetails skuDetails = inventory.getSkuDetails(productSkus.get(i));

                    // SKUs that the server lists but Play returns no details for are left out of
                    // the result.
                    if (skuDetails != null) {
                        // Display text joins description and price with one space, e.g.
                        // description "Monthly access" and price "$3.99" give "Monthly access
                        // $3.99".
                        String skuDesc = skuDetails.getDescription() + " " + skuDetails.getPrice();

                        PurchasableProduct product = new PurchasableProduct(skuDetails.getSku(), skuDesc, skuDetails.getType());
                        visibleProductList.add(product);
                    }
                }
            }
            catch (IabException e) {
                return null;
            } catch (IllegalStateException e) {
                return null;
            }
            // A correctly sized array is passed, so toArray fills and returns that same array.
            products = new PurchasableProduct[visibleProductList.size()];
            products = visibleProductList.toArray(products);
        }
        return products;
	}

    // get available list of product SKUs of the given type from the server
    protected List<String> getAvailableInAppProductSkus(String productType)
    {
        int retryCount = 0;
        Context appContext = BusinessweekApplication.getInstance();
        retryCount = appContext.getResources().getInteger(R.integer.subscription_submit_retry_limit);
        int retryIntervalMS = appContext.getResources().getInteger(R.integer.subscription_submit_retry_backoff_ms);

        // Retry limit and backoff come from integer resources and configure the handler that
        // decides, per exception, whether the request is repeated.
        WebRequestExceptionHandler exceptionHandler = new WebRequestExceptionHandler(retryCount, retryIntervalMS);
        List<String> availableInAppProducts = new ArrayList<String>();
        ResponseEntity<String> responseData = null;

        // Loops only to retry: every path breaks except an exception the handler answers with 1.
        while (true) {
            try {
                // retrieve the product list from the server
                responseData = WebServiceManager.getInstance(BusinessweekApplication.getInstance()).getProductList();

                // Only an HTTP 200 response is parsed; any other status, or a null response,
                // yields null.
                if (responseData != null && responseData.getStatusCode() == HttpStatus.OK) {
                    Gson gson = WebServiceManager.getGsonInstance();
                    ProductsListResponse productResponse = gson.fromJson(responseData.getBody(), ProductsListResponse.class);
                    // A null, invalid or empty parsed response yields null, while a valid list
                    // with no product of productType yields an empty list, so callers can tell the
                    // two apart.
                    if (productResponse != null && productResponse.isValid() && productResponse.getProductCount() > 0) {
                        // retrieve IDs of all products
                        for (int i = 0; i < productResponse.getProductCount(); i++) {
                            ProductsListResponse.Product product = productResponse.getProductAt(i);
                            // The type must equal productType exactly, e.g.
                            // IabHelper.ITEM_TYPE_INAPP from LoadArchiveSkuAsyncTask; each match
                            // contributes its id as a SKU.
                            if (product != null && product.getType().equals(productType)) {
                                availableInAppProducts.add(product.getId());
                            }
                        }
                    } else {
                        availableInAppProducts = null;
                    }

                    break;  // everything is good
                }
                else {
                    availableInAppProducts = null;
                }
                break;  // everything is good
            }
            catch (Exception e)
            {
                // 1 means the request should be retried
                if (exceptionHandler.handleWebRequestErrorWithRetryLogic(e) == 1) {
                    // just retry
                    continue;
                }
                else {
                    // not going to retry, so just set the return data to null and get out of the loop here
                    availableInAppProducts = null;
                    // A non-retried exception ends the loop with null, the same result as a bad
                    // response.
                    break;
                }
            }
        }

        return availableInAppProducts;
    }

    //**************************************************************************************************************/
    // utility methods to notify action results of In-App Billing (either successes or failures)

    public static void notifyInAppBillingReady() {
        DebugUtils.Log.d(TAG, "Notify InApp Billing is ready!");

        // Ready carries no extras, since the code is 0 and the message and title are null.
        int actionResId = R.string.ACTION_INAPP_BILLING_READY;
        postLocalBroadcast(actionResId, ERROR_OK, null, null);
    }

    /**
     * Classifies the validated subscription by its span: more than 35 days from start to end
     * counts as annual. For example, 365 days (31,536,000,000 ms) is annual, while 31 days
     * (2,678,400,000 ms) stays under the 3,024,000,000 ms limit and counts as monthly. The
     * response must be non-null with both dates set.
     */
    public static void notifySubscriptionValidationSuccess(boolean fromPopup, SubscriptionResponse dummyResponse) {
        DebugUtils.Log.d(TAG, "Notify Subscription validation success!");
        Date startDate = dummyResponse.getStartDate();
        if (dummyResponse.getEndDate().getTime() - startDate.getTime() > MAX_MONTH_DURATION_MS) {
            // It is an annual subscription!
            AnalyticsManager.logIapAnnualSubscriptionEvent(fromPopup, startDate);
        }
        else {
            // It is a monthly subscription
            AnalyticsManager.logIapMonthlySubscriptionEvent(fromPopup, startDate);
        }

        // notify a change in the subscription status
        SubscriptionHelper.notifySubscriptionUpdated(BusinessweekApplication.getInstance().getApplicationContext());
    }

    /**
     * Disposal reuses the failure action instead of a separate one; the code is 0, so only the
     * message extra is attached.
     */
    public static void notifyInAppBillingDisposed() {
        DebugUtils.Log.d(TAG, "Notify InApp Billing is disposed!");

        int actionResId = R.string.ACTION_INAPP_BILLING_FAILED;
        postLocalBroadcast(actionResId, ERROR_OK, "Disposed!", "");
    }

    /**
     * The action comes from a resource id, so callers choose between, e.g.,
     * ACTION_INAPP_BILLING_FAILED and ACTION_SUBSCRIPTION_VALIDATION_FAILED; the log line resolves
     * it to its string.
     */
    public static void notifyInAppBillingError(int errActionResId, int errCode, String errMessage, String errTitle) {
        DebugUtils.Log.d(TAG, "Notify inApp billing error: " + BusinessweekApplication.getInstance().getString(errActionResId) +
                ", code=" + errCode + ", msg=" + errMessage + ", title="  + errTitle);

        postLocalBroadcast(errActionResId, errCode, errMessage, errTitle);
    }

    /**
     * The action string is resolved from resources on every call, and the intent is sent through
     * LocalBroadcastManager, so it reaches only receivers registered in this process.
     */
    public static void postLocalBroadcast(int actionResId, int errCode, String errMessage, String errTitle) {
        Intent intent = new Intent(BusinessweekApplication.getInstance().getString(actionResId));

        // A zero code is not distinguishable from no code: receivers reading ERROR_CODE get their
        // own default.
        if (errCode != 0) {
            intent.putExtra(ERROR_CODE, errCode);
        }
        if (!TextUtils.isEmpty(errMessage)) {
            intent.putExtra(ERROR_MESSAGE, errMessage);
        }
        if (!TextUtils.isEmpty(errTitle)) {
            intent.putExtra(ERROR_TITLE, errTitle);
        }

        LocalBroadcastManager.getInstance(BusinessweekApplication.getInstance())
                .sendBroadcast(intent);
    }

    //**************************************************************************************************************/
    // methods to support restoring previous subscription through an In-App Billing query

    /**
     * @param context
     * @return a newly created SubscriptionValidationResult instance which encapsulates the result of the restoration.
     */
    public SubscriptionValidationResult restorePreviousInAppPurchase(Context context)
    {
        // Every branch and catch below assigns this, so the method returns a result object rather
        // than null.
        SubscriptionValidationResult validationResult = null;

        try {
            // make sure In-App Billing is not disposed yet
            if (mInAppBillingHelper == null) {
                // The disposed state uses ERROR_DISPOSED both as the response code and as the
                // error type.
                validationResult = new SubscriptionValidationResult(false,
                        new SubscriptionResponse(ERROR_DISPOSED,
                                context.getString(R.string.activation_play_restore_error_disposed),
                                context.getString(R.string.activation_play_restore_no_subscription_title)),
                        ERROR_DISPOSED);
            }
            else {
                List<String> ownedSKUs;
                Purchase currentPurchase;
                SubscriptionValidationResult currentValidation;
                // Holds the error type of the last subscription whose validation failed without a
                // response; 0 means none was seen.
                int errorType = 0;
                boolean hasArchivePurchase = false;

                // query all purchases of this user on this device
                Inventory inventory =  mInAppBillingHelper.queryInventory(false, null);

                // retrieve all owning skus to purchases (could be of different types: subscription or InApp)
                ownedSKUs = inventory.getAllOwnedSkus();

                // go through all purchases and see if there's any un-expired subscription purchase
                for (String sku : ownedSKUs) {
                    // get purchase information of this sku
                    currentPurchase = inventory.getPurchase(sku);

                    // Each owned subscription is validated in turn with the InAppRestore method
                    // type. A valid result replaces whatever was kept, so the last valid one wins.
                    // A failed result with a response is kept only if nothing is kept yet. A
                    // failed result without one only updates errorType.
                    if (currentPurchase.getItemType().equals(IabHelper.ITEM_TYPE_SUBS)) {
                        InAppSubscriptionPurchaseValidator validator = new InAppSubscriptionPurchaseValidator(currentPurchase, "InAppRestore");
                        currentValidation = validator.validate();

                        // check if the found purchase item is valid/active
                        if (currentValidation.isValid()) {
                            // we found an active subscription for this user - we should use this as the validation result
                            validationResult = currentValidation;
                        }
                        else if (currentValidation.hasResponse()) {
                            // keep the first result that has a response unless a valid one has been found already
                            if (validationResult == null) {
                                validationResult = currentValidation;
                            }
                        }
                        else {
                            // this is not a valid purchase either so, keep the error type for now and continue
                            errorType = currentValidation.getErrorType();
                        }
                    } else if (currentPurchase.getItemType().equals(IabHelper.ITEM_TYPE_INAPP)) {
                        // In-app items count only as archive purchases, recognised by SKU through
                        // isArchiveSku; other in-app items are ignored.
                        if (isArchivePurchase(currentPurchase)) {
                            hasArchivePurchase = true;
                        }
                    }
                }

                // Priority: a kept result first, then a recorded error type, then the archive-only
                // case, then nothing found.
                if (validationResult != null) {
                    // Back-issue access is recorded here only together with a valid subscription.
                    if (validationResult.isValid() && hasArchivePurchase) {
                        // we found back issues archive purchase and a valid subscription needs the user to have access to back issues
                        ConfigManager.getInstance(BusinessweekApplication.getInstance().getApplicationContext()).setBackIssuesPurchased(true);
                    }
                    // The kept result's response is rewrapped in a result flagged true with error
                    // type 0.
                    validationResult = new SubscriptionValidationResult(true, validationResult.getResponse(), 0);   // set errorType to ERROR_OK means operation succeeded
                }
                else if (errorType != 0)
                {
                    // No result was kept but a validation failed, so its error type serves both as
                    // the response code and as the result's error type.
                    validationResult = new SubscriptionValidationResult(false,
                            new SubscriptionResponse(errorType,
                                    context.getString(R.string.activation_play_restore_no_subscription_message),
                                    context.getString(R.string.activation_play_restore_no_subscription_title)),
                            errorType);
                }
                else if (hasArchivePurchase) {
                    // if no valid subscription is found, but we do have back issue archive purchase, let's return
                    // ERROR_NO_PREVIOUS_SUBSCRIPTION but record the purchase state of back issues archive
                    ConfigManager.getInstance(BusinessweekApplication.getInstance().getApplicationContext()).setBackIssuesPurchased(true);

                    // Archive owned but no subscription: the back-issue flag is still saved, and
                    // the returned result matches the nothing-found branch below, including error
                    // type -2007.
                    validationResult = new SubscriptionValidationResult(false,
                            new SubscriptionResponse(ERROR_NO_PREVIOUS_SUBSCRIPTION,
                                    context.getString(R.string.activation_play_restore_no_subscription_body),
                                    context.getString(R.string.activation_play_restore_no_subscription_title)),
                            -2007);
                }
                else {
                    // otherwise, report that no previous subscription was found
                    validationResult = new SubscriptionValidationResult(false,
                            new SubscriptionResponse(ERROR_NO_PREVIOUS_SUBSCRIPTION,
                                    context.getString(R.string.activation_play_restore_no_subscription_body),
                                    context.getString(R.string.activation_play_restore_no_subscription_title)),
                            -2007);
                }
            }
        }
        catch (IabException e) {
            // A billing query failure reports the helper's own response code and message under
            // error type -2004.
            validationResult = new SubscriptionValidationResult(false,
                    new SubscriptionResponse(e.getResult().getResponse(), e.getResult().getMessage(), context.getString(R.string.activation_play_restore_error)),
                    -2004);
        }
        catch (IllegalStateException e) {
            // An IllegalStateException gets ERROR_UNKNOWN as its code and the same error type,
            // -2004, as a billing failure.
            validationResult = new SubscriptionValidationResult(false,
                    new SubscriptionResponse(ERROR_UNKNOWN,e.getMessage(), context.getString(R.string.activation_play_restore_error)),
                    -2004);
        }

        return validationResult;
    }

    //**************************************************************************************************************/
    // variables and methods to support purchasing back issue archive as an In-App purchase

    // archive SKUs are recognized by containing "archive"; Google's static testing SKUs (android.test.*) are
    // treated as archive SKUs as well, e.g. android.test.purchased or android.test.cancelled
    private boolean isArchivePurchase(Purchase purchase) {
        // A null purchase gives false; otherwise the decision rests on the SKU alone.
        boolean result = false;

        if (purchase != null) {
            String sku = purchase.getSku();

            result = isArchiveSku(sku);
        }

        return result;
    }

    private boolean isArchiveSku(String sku) {
        boolean result = false;

        if (!TextUtils.isEmpty(sku)) {
            // Substring tests, so e.g. "back_archive_1" and "android.test.purchased" both count; a
            // null or empty SKU never does.
            if (sku.contains("archive") || sku.contains("android.test.")) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Results, including errors, arrive later as broadcasts or through the subscription-updated
     * notification, not as a return value.
     */
    public void initiateArchivePurchase(final Activity act) {
        if (mInAppBillingHelper == null) {
            notifyInAppBillingDisposed();
        }
        else {
            // load the product list from the server first, as the actual archive SKU is needed to initiate the purchase
            DebugUtils.Log.d(TAG, "Loading archive sku...");

            (new LoadArchiveSkuAsyncTask(act)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Non-static, so onPostExecute can reach the manager's helper and SKU checks; it keeps the
     * activity to launch the flow and to read strings.
     */
    private class LoadArchiveSkuAsyncTask extends AsyncTask<Void, Void, List<String>> {
        private Activity activity = null;

        public LoadArchiveSkuAsyncTask(Activity act) {
            activity = act;
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            // The server fetch runs on the background thread; null means the list could not be
            // loaded.
            return getAvailableInAppProductSkus(IabHelper.ITEM_TYPE_INAPP);
        }

        @Override
        protected void onPostExecute(List<String> skuList) {
            // Set only once a purchase flow has launched, so false after the loop means no SKU
            // passed isArchiveSku, which includes an empty list.
            boolean archivePurchaseTriggered = false;

            if (skuList != null) {
                // look for an archive SKU
                for(int i=0; i<skuList.size(); i++) {
                    String sku = skuList.get(i);

                    if (isArchiveSku((sku))) {
                        // Checked again because the manager can be disposed while the SKU list
                        // loads.
                        if (mInAppBillingHelper == null) {
                            notifyInAppBillingDisposed();
                            return;
                        }
                        else {
                            DebugUtils.Log.d(TAG, "Initiate archive purchaing of " + sku);

                            try {
                                // Uses launchPurchaseFlow for a one-time item rather than the
                                // subscription flow; both flows share REQUEST_CODE_INAPP_PURCHASE.
                                mInAppBillingHelper.launchPurchaseFlow(activity, sku, REQUEST_CODE_INAPP_PURCHASE, new IabHelper.OnIabPurchaseFinishedListener() {
                                    @Override
                                    public void onIabPurchaseFinished(IabResult result, Purchase purchaseInfo) {
                                        // An already-owned archive counts as success, so buying it
                                        // again simply restores back-issue access.
                                        if (result.isSuccess() || result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                                            ConfigManager.getInstance(activity).setBackIssuesPurchased(true);

                                            // Consume testing purchases automatically so that the same product can be bought over and over
                                            if (isTestingPurchase((purchaseInfo))) {
                                                // Consuming a testing purchase lets the same item be
                                                // bought again; the outcome is only logged and does
                                                // not affect the success notice below.
                                                mInAppBillingHelper.consumeAsync(purchaseInfo, new IabHelper.OnConsumeFinishedListener() {
                                                    @Override
                                                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                                                        if (result.isSuccess()) {
                                                            DebugUtils.Log.d(TAG, "Testing purchase " + purchase.getSku() + " consumed successfully!");
                                                        } else {
                                                            DebugUtils.Log.d(TAG, "Consuming testing purchase " + purchase.getSku() + " failed: " + result.getMessage());
                                                        }
                                                    }
                                                });
                                            }

                                            // it is a success of back issues purchase!
                                            SubscriptionHelper.notifySubscriptionUpdated(activity);

                                        } else {
                                            notifyInAppBillingError(R.string.ACTION_INAPP_BILLING_FAILED, result.getResponse(), result.getMessage(), activity.getString(R.string.subscription_error_billing_failed_title));
                                        }
                                    }
                                });

                                archivePurchaseTriggered = true;

                            }
                            catch (IllegalStateException e) {
                                // Returns before the no-archive check below, so this is the only
                                // error broadcast.
                                notifyInAppBillingError(R.string.ACTION_INAPP_BILLING_FAILED, ERROR_OK, e.getMessage(), activity.getString(R.string.subscription_error_billing_failed_title));
                                return;
                            }
                        }

                        // no need to iterate further, getting out of the loop now
                        break;
                    }
                }

                if (!archivePurchaseTriggered) {
                    // none of the provided skus is an archive
                    notifyInAppBillingError(R.string.ACTION_INAPP_BILLING_FAILED, -2003,
                            activity.getString(R.string.subscription_error_billing_failed_no_archive_sku),
                            activity.getString(R.string.subscription_error_billing_failed_title));
                }
            }
            else {
                // can't load the list of available SKUs for this product!
                notifyInAppBillingError(R.string.ACTION_INAPP_BILLING_FAILED, -2006,
                        activity.getString(R.string.subscription_error_billing_failed_get_sku),
                        activity.getString(R.string.subscription_error_billing_failed_title));
            }
        }
    }

    /**
     * Broader than isArchiveSku: any SKU containing "test" matches, e.g. android.test.purchased; a
     * null receipt or an empty SKU gives false.
     */
    private boolean isTestingPurchase(Purchase receipt) {
        // a testing purchase must have been from testing SKU
        boolean result = false;

        if (receipt != null && !TextUtils.isEmpty(receipt.getSku())) {
            String sku = receipt.getSku();
            if (sku.contains("test"))
                result = true;
        }

        return result;
    }

    /**
     * Static nested, so it keeps no reference to the manager; the superclass receives a validator
     * built from the receipt and methodType, and this class keeps the dialog and fromPopup for the
     * outcome.
     */
    private static class ValidateInAppSubscriptionPurchaseAsyncTask extends SubscriptionValidationAsyncTask {
        private ProgressDialog mProgressDialog = null;
        private boolean mFromPopup = false;

        public ValidateInAppSubscriptionPurchaseAsyncTask(ProgressDialog progressDialog, Purchase receipt, boolean fromPopup, String methodType) {
            super(new InAppSubscriptionPurchaseValidator(receipt, methodType));

            mProgressDialog = progressDialog;
            mFromPopup = fromPopup;
        }

        @Override
        protected void onPostExecute(SubscriptionValidationResult result) {
            if (result == null) {
                // A missing result is reported under ACTION_SUBSCRIPTION_VALIDATION_FAILED with
                // code -2005.
                notifyInAppBillingError(R.string.ACTION_SUBSCRIPTION_VALIDATION_FAILED, -2005, BusinessweekApplication.getInstance().getString(R.string.subscription_error_billing_failed_validate), BusinessweekApplication.getInstance().getString(R.string.subscription_error_billing_failed_title));
            }
            else {
                // Success needs all three conditions, since notifySubscriptionValidationSuccess
                // reads dates from the response.
                if (result.isValid() && result.getErrorType() == 0 && result.hasResponse()) {
                    notifySubscriptionValidationSuccess(mFromPopup, result.getResponse());
                }
                else {
                    // The result supplies its own error type and dialog texts; an error type of 0
                    // leaves ERROR_CODE out of the broadcast.
                    notifyInAppBillingError(R.string.ACTION_SUBSCRIPTION_VALIDATION_FAILED, result.getErrorType(), result.getErrorDialogMessage(), result.getErrorDialogTitle());
                }
            }

            // Dismissed after either outcome; the dialog is null when no activity result created
            // one.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }
}
