/*
 * Wraps the Google Play in-app billing AIDL service: setUp binds to it, and the connection
 * callback stores the binder in mService, which every query then calls with API version 3. The
 * queries read the first owned subscription, fetch product or subscription details as raw bundles,
 * page owned items into PurchaseHelper, and launch a purchase flow from an activity. Binding is
 * asynchronous, so callers must wait for onServiceConnected before querying; a disconnect or
 * unbindSrevice clears mService again. Reply bundles are decoded by getResponseCodeFromBundle, and
 * getResponseDesc turns codes into log text.
 */
package core2.maz.com.core2.purchases.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.managers.CachingManager;
import core2.maz.com.core2.model.GooglePurchase;
import core2.maz.com.core2.model.SubInfo;
import core2.maz.com.core2.model.Subscriptions;
import core2.maz.com.core2.purchases.PurchaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleIapManager {

    /**
     * Helper-side error codes lie below this value (-1001, -1002, ...), so they never collide with
     * the service's non-negative codes; getResponseDesc splits on it.
     */
    public static final int IABHELPER_ERROR_BASE        = -1000;

    /**
     * The service's success code; any other value means the call failed.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS =  "subs";
    public static GoogleIapManager instance = null;
    /**
     * Supplies the package name, the package manager and the binding; only the two-argument
     * constructor sets it, and unbindSrevice clears it.
     */
    Context mContext;

    public static String mSignatureBase64 = null;

    String TAG = GoogleIapManager.class.getSimpleName();
    private ServiceConnection mServiceConn;
    /**
     * Set when the service connects and nulled on disconnect or unbind; every billing call goes
     * through it.
     */
    private IInAppBillingService mService;


    /**
     * Lazily creates the shared instance with the no-argument constructor, which sets no context
     * or signature; the null check has no lock, so calls are expected from one thread.
     */
    public static GoogleIapManager getInstance(Activity activity) {
        if (instance==null){
            instance=new GoogleIapManager();

        }
        return instance;
    }

    /**
     * The signature goes into a static field, so each use of this constructor overwrites it for
     * every instance.
     */
    public GoogleIapManager(Context context, String signature){
        mContext = context;
        mSignatureBase64 = signature;
    }

    public GoogleIapManager() {

    }

    public static interface OnIabSetupFinishedListener {
        public void onIabSetupFinished(int responseCodeResult);
    }

    /**
     * Reads RESPONSE_CODE from a reply: a missing entry counts as OK, an Integer is returned as
     * is, a Long is narrowed by cast, and any other type throws RuntimeException. That exception
     * passes through the handlers of getActiveSubs, getActiveSubsInfo and the in-app loop of
     * restorePurchases.
     */
    private int getResponseCodeFromBundle(Bundle bundle) {
        Object responseCode = bundle.get("RESPONSE_CODE");
        if (responseCode == null) {
            Log.d(TAG, "Bundle with null response code, assuming OK (known issue)");
            return BILLING_RESPONSE_RESULT_OK;
        } else if (responseCode instanceof Integer) {
            return ((Integer)responseCode).intValue();
        } else if (responseCode instanceof Long) {
            return (int)((Long)responseCode).longValue();
        } else {
            Log.e(TAG, "Unexpected type for bundle response code.");
            Log.e(TAG, responseCode.getClass().getName());
            throw new RuntimeException("Unexpected type for bundle response code: " + responseCode.getClass().getName());
        }
    }

    /**
     * Formats a code as 'code:text'. Codes at or below -1000 index the helper table by their
     * distance from the base, so -1003 gives index 3, '-1003:Purchase signature verification
     * failed', and -1012 falls past the 11 entries to '-1012:Unknown IAB Helper Error'. Codes 0 to
     * 8 index the service table directly; -999 to -1 and 9 upward give 'code:Unknown'.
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
     * Returns the productId of the first purchase on the first page of owned subscriptions. It
     * returns null when the reply is not OK, the list is empty, or the id is empty or missing, and
     * also when a RemoteException or JSONException is caught and logged.
     */
    public String getActiveSubs() {
        String active_subs_item = null;
        try {
            Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_SUBS, null);
            int response = getResponseCodeFromBundle(ownedItems);
            if (response == GoogleIapManager.BILLING_RESPONSE_RESULT_OK){
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                if (ownedSkus.size() > 0) {
                    if (!ownedSkus.isEmpty()) {
                        JSONObject ownedItemData = new JSONObject(ownedSkus.get(0));
                        if (ownedItemData.getString("productId") != null && !ownedItemData.getString("productId").isEmpty())
                            active_subs_item=ownedItemData.getString("productId");
                    }
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Unable to get active subs");
        } catch (JSONException e) {
            Log.e(TAG, "Unable to parse json");
        }
        return active_subs_item;
    }


    /**
     * Same query as getActiveSubs, but returns a SubInfo with the first subscription's productId
     * and purchaseTime. If purchaseTime is missing, the JSONException is caught after the SubInfo
     * was built, so it comes back with only the SKU set; other caught failures give null.
     */
    public SubInfo getActiveSubsInfo() {
        SubInfo activeSubsInfo = null;
        try {
            Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_SUBS, null);
            int response = getResponseCodeFromBundle(ownedItems);
            if (response == GoogleIapManager.BILLING_RESPONSE_RESULT_OK){
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                if (ownedSkus.size() > 0) { // get the first one only
                    if (!ownedSkus.isEmpty()) {
                        JSONObject ownedItemData = new JSONObject(ownedSkus.get(0));
                        if (ownedItemData.getString("productId") != null && !ownedItemData.getString("productId").isEmpty()) {
                            activeSubsInfo = new SubInfo();
                            activeSubsInfo.setSku(ownedItemData.getString("productId"));
                            activeSubsInfo.setPurchaseTime(ownedItemData.getLong("purchaseTime"));
                            return activeSubsInfo;
                        }
                    }
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Unable to get active subs");
        } catch (JSONException e) {
            Log.e(TAG, "Unable to parse json");
        }
        return activeSubsInfo;
    }



    /**
     * Asks for details of the given SKUs as in-app items, taking the package name from
     * MyApplication rather than mContext. Returns the reply unchecked, so the caller must read its
     * response code, or null after any exception, including DeadObjectException when the service
     * process has died.
     */
    public Bundle getSkuDetail(ArrayList<String> skuList) {

        String packageName = MyApplication.getInstance().getPackageName();

        try {
            // Look for details of the specified SKUs on the server
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

            Bundle skuDetails = mService.getSkuDetails(3,
                    packageName, "inapp", querySkus);
            return skuDetails;
        } catch (DeadObjectException deadObject) {

        }catch (RemoteException e){

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Collects each cached feed subscription's iap identifier and asks for their details as
     * subscriptions; a null or empty subscription list still sends an empty list. Any exception,
     * for example from a subscription without an iap, yields null.
     */
    public Bundle getSubDetail() {
        String packageName = MyApplication.getInstance().getPackageName();

        Bundle skuDetails;
        try {

            Bundle querySkus = new Bundle();
            ArrayList<String> skuList = new ArrayList<String>();
            ArrayList<Subscriptions> subs_list = CachingManager.getAppFeed().getSubscriptions();
            if(subs_list != null && !subs_list.isEmpty()){
                for(Subscriptions subs : subs_list )
                {
                    skuList.add(subs.getIap().getIdentifier());
                }
            }

            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
            skuDetails = mService.getSkuDetails(3,
                    packageName, "subs", querySkus);

            return skuDetails;
        } catch (DeadObjectException deadObject) {

        }catch (RemoteException e){

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies owned in-app items and then owned subscriptions into PurchaseHelper, following the
     * continuation token that each reply carries. Returns false if the service is unbound or any
     * page's code is non-zero, and true after both passes.
     */
    public boolean restorePurchases(String packageName) {
        if (mService == null)
            return false;

        String continuationToken = null;
        do {
        try {
            Bundle ownedItems = mService.getPurchases(3, packageName,
                    ITEM_TYPE_INAPP, continuationToken);
            int response = getResponseCodeFromBundle(ownedItems);
            if (response != 0) {
                return false;
            }

            ArrayList<String> ownedSkus =
                    ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> purchaseDataList =
                    ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");


            for (int i = 0; i < ownedSkus.size(); ++i) {
                JSONObject o = new JSONObject(ownedSkus.get(i));
                // productId fills both the first and third arguments, and the user argument is the
                // fixed string Userid.
                PurchaseHelper.getInstance(null).insertEntitlement(o.getString("productId"), "Userid", o.getString("productId"), o.getInt("purchaseTime"));
            }
            // A null token means the last page was read; otherwise the loop fetches the page it
            // points to.
            continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        }catch (RemoteException e) {
            Log.e(TAG, "Unable"
                    + " to Get Previous Purchases");
        } catch (JSONException j) {
            Log.e(TAG, "Unable to retrieve data from response");
        }
        } while (continuationToken != null);



        // The in-app loop exits only on a null token, so this pass starts from the first page of
        // subscriptions.
        do {
            try {
                Bundle ownedItems = mService.getPurchases(3, packageName,
                        ITEM_TYPE_SUBS, continuationToken);
                int response = getResponseCodeFromBundle(ownedItems);
                if (response != 0) {
                    return false;
                }

                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");


                for (int i = 0; i < ownedSkus.size(); ++i) {
                    // Each raw purchase JSON string is wrapped whole, with null as the second
                    // argument.
                    GooglePurchase purchase = new GooglePurchase(ownedSkus.get(i),null);
                    PurchaseHelper.getInstance(null).insertGoogleAppPurchase(purchase);
                }
                continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
            }catch (RemoteException e) {
                Log.e(TAG, "Unable"
                        + " to Get Previous Purchases");
            } catch (JSONException j) {
                Log.e(TAG, "Unable to retrieve data from response");
            } catch (Exception e) {}
        } while (continuationToken != null);


        return true;
    }


    /**
     * Binds to the billing service only if the package manager resolves the bind intent; otherwise
     * mService stays null. onServiceConnected runs later on the main thread, so mService is not
     * ready when this returns. Requires mContext to be set.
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
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limiting the intent to the Play Store package makes it explicit, since the platform will
        // not bind implicit service intents.
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> intentServices = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (intentServices != null && !intentServices.isEmpty()) {

            mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        }
    }


    /**
     * Gets a buy intent for productId of the given type, with jsonUserdata as payload, and
     * launches it from the activity. In-app items use request code 1001 and any other type 1002,
     * so the activity must handle both results. Returns true once launched and false on a non-OK
     * code or any exception.
     */
    public boolean startPurchase(Activity activity, String productId, String type, String jsonUserdata) {

        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(),
                    productId, type, jsonUserdata);
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                Log.e(TAG, "Unable to buy item, Error response: " + getResponseDesc(response));
                return false;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The comparison ignores case, so INAPP also selects 1001; a null type throws, is
            // caught, and the method returns false.
            if (type.equalsIgnoreCase("inapp"))
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
            else
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1002, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
            return true;
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, e.getMessage());
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception while starting purchase");
        }catch ( Exception e){
            Log.e(TAG, "Remote Exception while starting purchase");
        }
        return false;
    }


    /**
     * Unbinds only if a connection exists and the context is still set, then clears the context,
     * connection and binder; later queries need a context and setUp again.
     */
    public void unbindSrevice() {

        if (mServiceConn != null) {
            Log.d("GoogleIapManager", "Unbinding from service.");
            if (mContext != null)
                mContext.unbindService(mServiceConn);
        }

        mContext = null;
        mServiceConn = null;
        mService = null;
    }
}
