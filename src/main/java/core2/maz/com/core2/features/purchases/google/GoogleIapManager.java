/*
 * Talks to the Google Play in-app billing service, API version 3, over a bound connection. setUp
 * binds to the Play Store's billing service, and the IInAppBillingService proxy arrives later in
 * onServiceConnected; until then, and after unbindSrevice, mService is null. With it, the class
 * reads the first active subscription, launches buy flows whose results return to the calling
 * activity under request codes 1001 or 1002, and restores purchases by paging through owned in-app
 * items and then subscriptions. Each restored item is verified against the static public key
 * before it is recorded locally and sent to the server. getResponseCodeFromBundle normalizes each
 * bundle's response code, and getResponseDesc turns codes into log text.
 */
package core2.maz.com.core2.features.purchases.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.GooglePurchase;
import core2.maz.com.core2.data.model.PurchaseBean;
import core2.maz.com.core2.data.model.SubInfo;
import core2.maz.com.core2.data.model.Subscriptions;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.features.usersync.PurchaseSynUtils;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.utills.asynctasks.FillNearestIssueToDurationAsynkTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleIapManager {

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    /**
     * Codes at or below this value are helper errors, and getResponseDesc indexes them by their
     * distance from it.
     */
    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    /**
     * Shared instance filled by getInstance; the instance it creates has neither a context nor a
     * key.
     */
    public static GoogleIapManager instance;
    /**
     * Static, so the two-argument constructor replaces the key for every instance;
     * restorePurchases verifies all signatures against it.
     */
    public static String mSignatureBase64 = null;
    String TAG = GoogleIapManager.class.getSimpleName();
    Context mContext;
    /**
     * Null until onServiceConnected runs, and again after a disconnect or unbindSrevice.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;

    public GoogleIapManager() {
    }

    public GoogleIapManager(Context context, String key) {
        this.mContext = context;
        this.mSignatureBase64 = key;
    }

    /**
     * The activity argument is ignored; the first call creates the instance and every later call
     * returns that same one.
     */
    public static GoogleIapManager getInstance(Activity mActivity) {
        if (instance == null) {
            instance = new GoogleIapManager();
        }
        return instance;
    }

    /**
     * Needs mContext, which only the two-argument constructor sets. Binding is asynchronous:
     * mService is assigned only when onServiceConnected fires, so calls made right after setUp can
     * still see null.
     */
    public void setUp() {

        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "Billing service disconnected.");
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Binds only when a Play Store package resolves the billing intent; otherwise nothing is
        // bound and mService stays null.
        List<ResolveInfo> list = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (list != null && !list.isEmpty()) {
            // service available to handle that Intent
            mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Maps a code to text such as "7:Item Already Owned". Helper codes index their table by
     * IABHELPER_ERROR_BASE - code, so -1003 gives index 3 and "-1003:Purchase signature
     * verification failed". Codes outside both tables fall back: 9 gives "9:Unknown", and -1011
     * gives index 11, past the 11 entries, so "-1011:Unknown IAB Helper Error".
     */
    public static String getResponseDesc(int code) {
        String[] iab_msgs = ("0:OK/1:User Canceled/2:Unknown/" +
                "3:Billing Unavailable/4:Item unavailable/" +
                "5:Developer Error/6:Error/7:Item Already Owned/" +
                "8:Item not owned").split("/");
        String[] iabhelper_msgs = ("0:OK/-1001:Remote exception during initialization/" +
                "-1002:Bad response received/" +
                "-1003:Purchase signature verification failed/" +
                "-1004:Send intent failed/" +
                "-1005:User cancelled/" +
                "-1006:Unknown purchase response/" +
                "-1007:Missing token/" +
                "-1008:Unknown error/" +
                "-1009:Subscriptions not available/" +
                "-1010:Invalid consumption attempt").split("/");

        if (code <= IABHELPER_ERROR_BASE) {
            int index = IABHELPER_ERROR_BASE - code;
            if (index >= 0 && index < iabhelper_msgs.length) return iabhelper_msgs[index];
            else return String.valueOf(code) + ":Unknown IAB Helper Error";
        } else if (code < 0 || code >= iab_msgs.length)
            return String.valueOf(code) + ":Unknown";
        else
            return iab_msgs[code];
    }

    /**
     * Unbinds only when both a connection and a context exist, then clears context, connection and
     * service, leaving this instance without a context.
     */
    public void unbindSrevice() {
        if (mServiceConn != null) {
            Log.d("GoogleIapManager", "Unbinding from service.");
            if (mContext != null)
                mContext.unbindService(mServiceConn);
        }
        if (mContext != null)
            mContext = null;
        mServiceConn = null;
        mService = null;
    }

    public String getActiveSubs() {


        try {
            // No continuation token is passed, so only the first page of owned subscriptions is
            // read and only its first entry is used.
            Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), "subs", null);

            int response = getResponseCodeFromBundle(ownedItems);
            if (response == 0) {
                ArrayList<String> subsList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                if (subsList.size() > 0 && !subsList.isEmpty()) {
                    JSONObject joProduct = new JSONObject(subsList.get(0));
                    // getString throws JSONException when productId is missing; that and a
                    // RemoteException both end in the null return below.
                    if (joProduct.getString("productId") != null && !(joProduct.getString("productId").isEmpty())) {
                        return joProduct.getString("productId");
                    }
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Unable to get active subs");
        } catch (JSONException e) {
            Log.e(TAG, "Unable to parse json");
        }

        return null;
    }

    /**
     * Same lookup as getActiveSubs, but returns the first subscription's product id and
     * purchaseTime in milliseconds as a SubInfo, or null when there is none or the call or parsing
     * fails.
     */
    public SubInfo getActiveSubsInfo() {
        try {
            Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), "subs", null);

            int response = getResponseCodeFromBundle(ownedItems);
            if (response == 0) {
                ArrayList<String> subsList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                if (subsList.size() > 0 && !subsList.isEmpty()) {
                    JSONObject joProduct = new JSONObject(subsList.get(0));
                    if (joProduct.getString("productId") != null && !(joProduct.getString("productId").isEmpty())) {
                        SubInfo info = new SubInfo();
                        info.setSku(joProduct.getString("productId"));
                        info.setPurchaseTime(joProduct.getLong("purchaseTime"));
                        return info;
                    }
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Unable to get active subs");
        } catch (JSONException e) {
            Log.e(TAG, "Unable to parse json");
        }

        return null;
    }

    /**
     * s is the product id and itemType selects in-app or subscription billing. Returns false when
     * the buy intent cannot be obtained or sent; when mService is null nothing is launched and
     * true is still returned.
     */
    public boolean startPurchase(Activity mActivity, String s, String itemType, String developerPayload) {
        try {

            if (mService != null) {
                Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), s, itemType,
                        developerPayload);
                int response = getResponseCodeFromBundle(buyIntentBundle);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    Log.e(TAG, "Unable to buy item, Error response: "
                            + getResponseDesc(response));
                    return false;
                } else {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    // Request code 1001 marks in-app items and 1002 everything else, so the
                    // activity's result handler tells them apart by these values.
                    if (itemType.equalsIgnoreCase(ITEM_TYPE_INAPP)) {
                        mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                1001,
                                new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                    } else {
                        mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                1002,
                                new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                    }
                }
            }


        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, e.getMessage());
            return false;
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception while starting purchase");
            return false;
        } catch (Exception e) {
            Log.e(TAG, "Remote Exception while starting purchase");
            return false;
        }

        return true;
    }

    /**
     * A missing RESPONSE_CODE counts as OK and a Long is narrowed to int. Any other type throws a
     * RuntimeException, which startPurchase and the subscription loop of restorePurchases catch
     * but the in-app loop does not.
     */
    private int getResponseCodeFromBundle(Bundle bundle) {
        Object responseCode = bundle.get("RESPONSE_CODE");
        if (responseCode == null) {
            Log.d(TAG, "Bundle with null response code, assuming OK (known issue)");
            return BILLING_RESPONSE_RESULT_OK;
        } else if (responseCode instanceof Integer) {
            return ((Integer) responseCode).intValue();
        } else if (responseCode instanceof Long) {
            return (int) ((Long) responseCode).longValue();
        } else {
            Log.e(TAG, "Unexpected type for bundle response code.");
            Log.e(TAG, responseCode.getClass().getName());
            throw new RuntimeException("Unexpected type for bundle response code: " + responseCode.getClass().getName());
        }
    }

    /**
     * Pages through owned in-app items, then subscriptions, requesting each page with the previous
     * page's continuation token until none comes back. Any non-zero response code returns false at
     * once, possibly after earlier pages were already recorded. Returns false up front when the
     * service is not bound, otherwise true after both loops.
     */
    public boolean restorePurchases(String packageName, String restorePurchaseFromScreenName) {
        if (mService == null)
            return false;
        String continuationToken1 = null;
        Bundle ownedItems;
        do {
            try {
                ownedItems = mService.getPurchases(3, packageName, "inapp", continuationToken1);
                int response = getResponseCodeFromBundle(ownedItems);
                if (response != 0)
                    return false;
                else {
                    if (!TextUtils.isEmpty(restorePurchaseFromScreenName)) {
                        // Logged once per page of in-app results, and only when a screen name was
                        // given.
                        GoogleAnalyaticHandler.logEventToGA("Purchases", "Restore Purchases" + " - " + restorePurchaseFromScreenName);
                    }
                    ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                    // Purchase data and signature lists are paired by index; each entry is
                    // recorded only if its signature verifies against mSignatureBase64.
                    if (ownedSkus != null && ownedSkus.size() > 0 && purchaseDataList != null && purchaseDataList.size() > 0) {
                        for (int i = 0; i < ownedSkus.size(); i++) {
                            if (GoogleSecurityFile.verifyPurchase(mSignatureBase64, ownedSkus.get(i), purchaseDataList.get(i))) {
                                JSONObject jsonObject = new JSONObject(ownedSkus.get(i));
                                PurchaseBean mPurchaseBean = new PurchaseBean();
                                mPurchaseBean.setIap(true);
                                mPurchaseBean.setSkuCode(jsonObject.getString("productId"));
                                mPurchaseBean.setPurchaseDateTime(jsonObject.getInt("purchaseTime"));
                                // Stored as a local entitlement, then the purchase token goes to
                                // the server, with true marking an in-app item.
                                PurchaseHelper.getInstance().insertEntitlement(mPurchaseBean);
                                PurchaseSynUtils.createRequestForSendReceiptOnServer(true, jsonObject.getString("purchaseToken"), jsonObject.getString("productId"));
                            } else {
                                Log.e(TAG, "Unable to verify");
                            }
                        }
                    }
                    // An exception above skips this line, so a failed first page ends the loop,
                    // while a failed later page keeps the old token and the same page is requested
                    // again.
                    continuationToken1 = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                }
            } catch (RemoteException e) {
                Log.e(TAG, "Unable to Get Previous Purchases");
            } catch (JSONException e) {
                Log.e(TAG, "Unable to retrieve data from response");
            }
        } while (continuationToken1 != null);

        boolean isSubscribe = false;
        String continuationToken = null;
        do {
            try {

                if (mService != null) {
                    ownedItems = mService.getPurchases(3, packageName, "subs",
                            continuationToken);
                    int response = getResponseCodeFromBundle(ownedItems);
                    if (response != 0) {
                        return false;
                    } else {

                        ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        if (ownedSkus != null && ownedSkus.size() > 0 && purchaseDataList != null && purchaseDataList.size() > 0) {
                            for (int i = 0; i < ownedSkus.size(); i++) {
                                if (GoogleSecurityFile.verifyPurchase(mSignatureBase64, ownedSkus.get(i), purchaseDataList.get(i))) {
                                    // Set by any verified subscription on any page; it decides the
                                    // reset after the loop.
                                    isSubscribe = true;
                                    GooglePurchase mGooglePurchase = new GooglePurchase(ownedSkus.get(i), null);
                                    PurchaseHelper.getInstance().insertGoogleAppPurchase(mGooglePurchase, true);
                                    // Passing false marks a subscription in the server request.
                                    PurchaseSynUtils.createRequestForSendReceiptOnServer(false, mGooglePurchase.getToken(), mGooglePurchase.getSku());
                                    // When the app feed does not grant all-access through
                                    // subscriptions, an async task fills in the issues matching
                                    // the subscription's duration, starting from its purchase
                                    // time.
                                    if (!CachingManager.getAppFeed().isSubscriptionAllAccess()) {
                                        FillNearestIssueToDurationAsynkTask asynkTask = new FillNearestIssueToDurationAsynkTask(mGooglePurchase.getPurchaseTime());
                                        asynkTask.execute();
                                    }
                                    isSubscribe = true;
                                } else {
                                    Log.e(TAG, "Unable to verify");
                                }
                            }
                        }

                        continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                    }
                }

            } catch (RemoteException e) {
                Log.e(TAG, "Unable to Get Previous Purchases");
            } catch (JSONException e) {
                Log.e(TAG, "Unable to retrieve data from response");
            } catch (Exception e) {

            }
        } while (continuationToken != null);

        // With no verified subscription on any page and no completed user authentication, every
        // subscription except the print one is marked inactive; for an authenticated user nothing
        // is reset here.
        if (!(isSubscribe) && !(PersistentManager.isUserAuthenticationDone())) {
            PurchaseSynUtils.resetIsActiveForAllSubscriptionExceptPrintSub();
        }
        return true;
    }

    /**
     * Queries in-app product details for the given ids and returns the raw response bundle, or
     * null when the service is not bound or the call fails.
     */
    public Bundle getSkuDetail(ArrayList<String> skuList) {
        Bundle skuDetails = null;
        String packageName = MyApplication.getInstance().getPackageName();
        try {

            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
            if (mService != null) {
                skuDetails = mService.getSkuDetails(3, packageName, "inapp", querySkus);
            }
        } catch (RemoteException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return skuDetails;
    }

    /**
     * Returns the raw subscription details bundle, or null when the service is not bound or the
     * call fails.
     */
    public Bundle getSubDetail() {
        Bundle skuDetails = null;
        String packageName = MyApplication.getInstance().getPackageName();
        try {

            Bundle querySkus = new Bundle();

            ArrayList<String> skuList = new ArrayList<String>();
            // Ids come from each subscription's iap identifier in the cached app feed; with no
            // subscriptions an empty id list is queried.
            ArrayList<Subscriptions> subscriptions = CachingManager.getAppFeed().getSubscriptions();
            if (subscriptions != null && !subscriptions.isEmpty()) {
                for (Subscriptions sub : subscriptions) {
                    skuList.add(sub.getIap().getIdentifier());
                }

            }

            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
            if (mService != null) {
                skuDetails = mService.getSkuDetails(3, packageName, "subs", querySkus);
            }
        } catch (RemoteException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return skuDetails;
    }

    public interface OnIabSetupFinishedListener {
        /**
         * Called to notify that setup is complete.
         *
         * @param response The result of the setup process.
         */
        public void onIabSetupFinished(int response);
    }
}
