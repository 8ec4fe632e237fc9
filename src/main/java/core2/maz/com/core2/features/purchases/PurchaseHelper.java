/*
 * Decides whether a content menu is locked and records purchases from the Google or Amazon store,
 * print subscriptions and store subscriptions as PurchaseBean entries held by PurchaseSynUtils. A
 * shared instance keeps the store manager created in purchasesSetup, which must run before the
 * Google path of startPurchaseProcess, fetchAllPurchases, getSkuDetail or getSubDetail uses
 * googleIapManager. Google purchase results go through handleActivityResultForGoogle into
 * insertEntitlement or insertGoogleAppPurchase, which store a record, send the receipt to the
 * server and may open the login screen. isLocked later reads those records back through
 * checkDatabase, checkSubscriber, checkPrintSub and checkDurationBased, after the secret-code,
 * Bloomberg and print all-access checks.
 */
package core2.maz.com.core2.features.purchases;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;

import core2.maz.com.core2.R;
import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.constants.AppConfig;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.requestmodel.AddSubscriptionModel;
import core2.maz.com.core2.data.api.requestmodel.AdditionalProviderData;
import core2.maz.com.core2.data.api.requestmodel.GoogleModel;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.GooglePurchase;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.data.model.PrintSubDataModel;
import core2.maz.com.core2.data.model.PurchaseBean;
import core2.maz.com.core2.data.model.SubscribeDataModel;
import core2.maz.com.core2.features.analytics.AnswersWrapper;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.apprate.AppRatePreference;
import core2.maz.com.core2.features.purchases.amazon.AmazonIapManager;
import core2.maz.com.core2.features.purchases.amazon.AmazonListner;
import core2.maz.com.core2.features.purchases.google.GoogleIapManager;
import core2.maz.com.core2.features.purchases.google.GoogleSecurityFile;
import core2.maz.com.core2.features.secretunlock.SecretUnlock;
import core2.maz.com.core2.features.usersync.PurchaseSynUtils;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.activities.BaseActivity;
import core2.maz.com.core2.ui.activities.ImageViewActivity;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.activities.PdfViewerActivity;
import core2.maz.com.core2.ui.activities.SubscriptionActivity;
import core2.maz.com.core2.ui.login.LoginActivity;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.BConnectPreference;
import core2.maz.com.core2.utills.DateUtils;
import core2.maz.com.core2.utills.asynctasks.FillNearestIssueToDurationAsynkTask;
import core2.maz.com.core2.utills.exception.CoreException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHelper {
    /**
     * Created on the first getInstance call. The constructor is public, so code that calls it
     * directly gets an instance without the managers set up on the shared one.
     */
    public static PurchaseHelper instance;
    /**
     * Set only by purchasesSetup on the Google path. It stays null on Amazon builds.
     */
    private GoogleIapManager googleIapManager;
    private AmazonIapManager amazonIapManager;
    /**
     * Set only on the Amazon path and registered with PurchasingService, so Amazon purchase
     * responses reach this listener.
     */
    private AmazonListner purchasingListener;
    private String TAG = PurchaseHelper.class.getSimpleName();
    /**
     * Assigned only in the Amazon branch of startPurchaseProcess. insertEntitlement,
     * insertSubscription and the Bloomberg branch of insertGoogleAppPurchase read it as their
     * context.
     */
    Activity activity;

    public static PurchaseHelper getInstance() {
        if (instance == null) {
            instance = new PurchaseHelper();
        }
        return instance;
    }

    public PurchaseHelper() {
    }

    /**
     * Creates exactly one store manager, chosen by AppConstants.isAmazon. Amazon registers the
     * listener so asynchronous purchase and update responses are delivered. Google builds its
     * manager with the license key and calls setUp before any purchase call.
     */
    public void purchasesSetup(Context context) {
        if (AppConstants.isAmazon) {
            amazonIapManager = new AmazonIapManager(context);
            purchasingListener = new AmazonListner(amazonIapManager);

            PurchasingService.registerListener(context, purchasingListener);
        } else {
            googleIapManager = new GoogleIapManager(context, AppConfig.KGOOGLE_LICENSE_KEY);
            googleIapManager.setUp();
        }
    }

    /**
     * Same result as isLocked(menu, isSync). When isSync is true, a locally stored IAP record for
     * the menu does not unlock it.
     */
    public boolean isLockedCheckedForDisplayCta(Menu menu, boolean isSync) {
        return isLocked(menu, isSync);
    }

    /**
     * Passes isSync as false, so a locally stored IAP purchase for the menu unlocks it.
     */
    public boolean isLocked(Menu menu) {
        return isLocked(menu, false);
    }

    /**
     * Checks whether the menu needs an entitlement the user does not have.
     *
     * When isSync is true, a purchase found in the local purchase records
     * for the menu's IAP is not taken into account.
     *
     * @param menu
     * @param isSync
     * @return true if the menu is locked
     */
    public boolean isLocked(Menu menu, boolean isSync) {
        // A valid secret code unlocks every menu, including a null or special one, before any feed
        // or purchase data is read.
        if (hasSecretCode()) {
            return false;
        }
        // On Bloomberg builds the menu itself is never examined. The menu is unlocked by an active
        // subscription in the preference, or otherwise by checkSubscriber.
        if (AppConstants.isBloomberg()) {
            BConnectPreference preference = BConnectPreference.get();
            if (preference != null && preference.getIsActiveSub()) {
                return false;
            }
            return !checkSubscriber();
        } else {
            // Treated as false when no app feed is cached yet.
            boolean bIsSubscriptionAllAccess = (CachingManager.getAppFeed() == null) ? false :
                    CachingManager.getAppFeed().isSubscriptionAllAccess();
            String bNearestUnlockFeedIdentifiers = PersistentManager.getNearestUnlockFeedIdentifiers();
            //if menu is null return false as no entitlement will be needed when menu is null

            if (menu == null) {
                return false;
            }
            if (!menu.isLocked()) {
                return false;
            }
            if (PersistentManager.getPrintSubAllAccessValue() && !menu.isSpecial()) {
                return false;
            }
            Log.e(TAG, "isLocked: " + bNearestUnlockFeedIdentifiers);
            // Matching uses substring containment on the stored string. For example, a stored
            // value containing "issue-12" also unlocks a menu whose identifier is "issue-1".
            if (bNearestUnlockFeedIdentifiers != null && !bNearestUnlockFeedIdentifiers.isEmpty()
                    && bNearestUnlockFeedIdentifiers.contains(menu.getIdentifier())) {
                return false;
            }
            // An empty string means no matching local record. checkDatabase returns either the
            // identifier or an empty string.
            String isPurchased = "";
            if (menu.getMenuAccess() != null && menu.getMenuAccess().getIap() != null) {
                isPurchased = checkDatabase(menu.getMenuAccess().getIap().getIdentifier());
            }
            if (isSync) {
                isPurchased = "";
            }
            // The local purchase record is ignored when isSync is set

            if (!isPurchased.equals("")) {
                return false;
            }

            // By this point a special menu has failed the secret-code, nearest-identifier and
            // local-IAP checks, and print all-access never applies to it, so it is locked.
            if (menu.isSpecial()) {
                return true;
            } else {
                // With a print subscription or single sign-on, an active print record covering the
                // cover date unlocks the menu first. An empty cover date skips that check. A date
                // parse failure falls through to the subscription checks.
                if (AppUtils.hasPrintSubscription() || MyApplication.getInstance().getResources().getBoolean(R.bool.kSingleSignOn)) {
                    try {
                        if (menu.getCoverDate() == null || menu.getCoverDate().equals("")) {
                        } else {
                            if (checkPrintSub(menu.getCoverDate())) {
                                return false;
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (bIsSubscriptionAllAccess) {//All Access True
                        return !checkSubscriber();
                    } else {
                        try {
                            // Stores the subscriber state on MainActivity as a side effect before
                            // the duration check. checkDurationBased returns true when no record
                            // covers the cover date, meaning the menu is locked.
                            MainActivity.isActiveSubscription = checkSubscriber();
                            return checkDurationBased(menu.getCoverDate());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (!CachingManager.getAppFeed().isSubscriptionAllAccess()) {
                    try {
                        MainActivity.isActiveSubscription = checkSubscriber();
                        return checkDurationBased(menu.getCoverDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    return !checkSubscriber();
                }
                // Reached only after a ParseException in one of the duration checks, so a cover
                // date that cannot be parsed leaves the menu locked.
                return true;
            }
        }
    }

    /**
     * Check in DB the SKU, return the SKU if its already present.
     */
    public String checkDatabase(String identifier) {
        // Compares SKU codes case-insensitively and returns the argument, not the stored casing.
        // For example, "Issue_01" matches a stored "issue_01" and returns "Issue_01". An empty
        // identifier or an empty record list gives an empty string.
        if (TextUtils.isEmpty(identifier)) {
            return "";
        }
        ArrayList<PurchaseBean> purchaseBeenNew = PurchaseSynUtils.getPurchasedStoredRecords();
        if (purchaseBeenNew == null || purchaseBeenNew.size() == 0) {
            return "";
        }
        for (PurchaseBean pb : purchaseBeenNew) {
            if (pb != null) {
                if (pb.getSkuCode().equalsIgnoreCase(identifier)) {
                    return identifier;
                }
            }
        }
        return "";
    }

    /**
     * Stores the SKU in BaseActivity.sku for later callbacks. On Amazon the result arrives
     * asynchronously through the registered listener, so this always returns true. On Google it
     * returns whether the manager could start the flow.
     */
    public boolean startPurchaseProcess(Activity activity, String sku, String isPurchasedThroughCTA) {
        BaseActivity.sku = sku;
        if (AppConstants.isAmazon) {
            this.activity = activity;
            PurchasingService.purchase(sku);
            return true;
        } else {
            if (googleIapManager.startPurchase(activity, sku, isPurchasedThroughCTA, "combo")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Handles the result of a Google purchase flow.
     * On a verified purchase it stores the purchase, sends the receipt to the server
     * and logs the purchase event, including whether it was made from the subscription screen
     * and whether it was an in-app purchase or a subscription.
     *
     * @param context
     */
    public boolean handleActivityResultForGoogle(int requestCode, int resultCode, Intent data, Context context) {
        // Request code 1001 results are stored as IAP entitlements and 1002 results as
        // subscriptions. False comes back only for a failed 1001 result, empty purchase data or a
        // failed signature check. Other request codes, null data and non-OK 1002 results all
        // return true.
        if (requestCode == 1001 && data != null) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (resultCode != Activity.RESULT_OK || AppUtils.isEmpty(purchaseData)) {
                return false; // error
            }
            try {
                // The signature is checked against GoogleIapManager.mSignatureBase64 before any
                // JSON is parsed, so unverified data is never stored.
                if (!GoogleSecurityFile.verifyPurchase(GoogleIapManager.mSignatureBase64, purchaseData, dataSignature)) {
                    Log.e(TAG, "Error in verifying purchase");
                    return false;
                } else {
                    // All three fields are read before anything is stored. A missing field throws,
                    // nothing is recorded, and the swallowed exception still returns true.
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    long time = jo.getLong("purchaseTime");
                    String purchaseToken = jo.getString("purchaseToken");
                    PurchaseBean purchaseBean = new PurchaseBean();
                    purchaseBean.setIap(true);
                    purchaseBean.setSkuCode(sku);
                    purchaseBean.setPurchaseDateTime(time);
                    insertEntitlement(purchaseBean);
                    GoogleAnalyaticHandler.purchaseLogEvent(sku);
                    PurchaseSynUtils.createRequestForSendReceiptOnServer(true, purchaseToken, sku);
                    AnswersWrapper.logPurchaseEvent(sku, isPurchaseFromSubscriptionWindow(context), true);
                    // Runs after the entitlement is stored, so the login screen opens with the
                    // purchase already recorded locally.
                    callLoginWallInCaseOfBloomberg(context);
                    AppConstants.isSubscritpionPurchasedChecked = false;
                    MeteringManager.clearCtaCahce(context);
                }
            } catch (JSONException e) {
            }
        } else if (requestCode == 1002 & data != null) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (resultCode == Activity.RESULT_OK && !AppUtils.isEmpty(purchaseData)) {
                try {
                    if (!GoogleSecurityFile.verifyPurchase(GoogleIapManager.mSignatureBase64, purchaseData, dataSignature)) {
                        Log.e(TAG, "Error in verifying purchase");
                        return false;
                    } else {
                        // The subscription is stored and broadcast before the JSON is parsed for
                        // the receipt. If productId or purchaseToken is missing, the local record
                        // remains but no receipt is sent.
                        GooglePurchase purchase = new GooglePurchase(purchaseData, dataSignature);
                        this.insertGoogleAppPurchase(purchase, true);
                        callLoginWallInCaseOfBloomberg(context);
                        GoogleAnalyaticHandler.subscriptionLogEvent(purchase.getSku());
                        //send receipt to server
                        JSONObject jo = new JSONObject(purchaseData);
                        String purchaseToken = jo.getString("purchaseToken");
                        String productId = jo.getString("productId");
                        PurchaseSynUtils.createRequestForSendReceiptOnServer(true, purchaseToken, productId);
                        MeteringManager.clearCtaCahce(context);

                        AnswersWrapper.logPurchaseEvent(purchase.getSku(), isPurchaseFromSubscriptionWindow(context), false);
                        // For duration-based feeds, starts the background task that maps the
                        // purchase time to the nearest issue, as insertSubscription does.
                        if (!CachingManager.getAppFeed().isSubscriptionAllAccess()) {
                            FillNearestIssueToDurationAsynkTask asyncTask = new FillNearestIssueToDurationAsynkTask(purchase.getPurchaseTime());
                            asyncTask.execute();
                        }
                        // Marks that a subscription was bought, for the app-rate preference.
                        AppRatePreference.setIsSubscriptionPurchase(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (CoreException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * True for SubscriptionActivity, or for MainActivity when its pager shows the last page. For
     * example, an adapter count of 5 gives a last index of 4, so current item 4 returns true.
     */
    private boolean isPurchaseFromSubscriptionWindow(Context context) {
        if (context instanceof SubscriptionActivity) {
            return true;
        } else if (context instanceof MainActivity) {
            int count = ((MainActivity) context).viewPager.getAdapter().getCount() - 1;
            int currentItem = ((MainActivity) context).viewPager.getCurrentItem();
            if (count == currentItem)
                return true;
        }
        return false;
    }

    /**
     * Opens the login screen after a purchase when the user is not authenticated yet.
     *
     * @param context
     */
    public void callLoginWallInCaseOfBloomberg(Context context) {
        // The context must be an Activity because of this cast. Non-Bloomberg builds open the
        // login screen only when the user is not authenticated and user sync is on, using a
        // slide-up animation. Bloomberg builds open it for result with request code 1, and only
        // from the four activity types listed.
        Activity activity = (Activity) context;
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, LoginActivity.class);
        if ((!AppConstants.isBloomberg()) && (!PersistentManager.isUserAuthenticationDone()) && AppUtils.isUserSyncOn()) {
            bundle.putBoolean("isNewSubscriber", true);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        } else if (AppConstants.isBloomberg() && (!PersistentManager.isUserAuthenticationDone())) {
            bundle.putBoolean("isNewSubscriber", true);
            bundle.putBoolean("isBb", true);
            intent.putExtras(bundle);
            if (context instanceof MainActivity) {
                ((MainActivity) context).startActivityForResult(intent, 1);
            } else if (context instanceof PdfViewerActivity) {
                ((PdfViewerActivity) context).startActivityForResult(intent, 1);
            } else if (context instanceof ImageViewActivity) {
                ((ImageViewActivity) context).startActivityForResult(intent, 1);
            } else if (context instanceof SubscriptionActivity) {
                ((SubscriptionActivity) context).startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Broadcasts "purchase-success" with isSub false only on Amazon, using the activity saved by
     * startPurchaseProcess. The record is stored on both stores.
     */
    public void insertEntitlement(PurchaseBean purchaseBean) {
        Intent intent = new Intent("purchase-success");
        intent.putExtra("message", "Purchase has been successful, db updated!");
        intent.putExtra("isSub", false);
        if (AppConstants.isAmazon) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
        PurchaseSynUtils.storePurchasesRecord(purchaseBean);
    }

    /**
     * On Amazon it broadcasts with isSub true through the saved activity's application context.
     * Duration-based feeds start the nearest-issue task from the record's purchase time before the
     * record is stored.
     */
    public void insertSubscription(PurchaseBean purchaseBean) {
        Intent intent = new Intent("purchase-success");
        intent.putExtra("message", "Purchase has been successful, db updated!");
        intent.putExtra("isSub", true);
        if (AppConstants.isAmazon) {
            LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
        }
        if (!CachingManager.getAppFeed().isSubscriptionAllAccess()) {
            FillNearestIssueToDurationAsynkTask asyncTask = new FillNearestIssueToDurationAsynkTask(purchaseBean.getPurchaseDateTime());
            asyncTask.execute();
        }
        PurchaseSynUtils.storePurchasesRecord(purchaseBean);
    }

    /**
     * Print records have no SKU, are active, and use provider "print". checkPrintSub and the
     * digital-subscriber checks tell them apart by that provider. Both dates are parsed as
     * MM/dd/yyyy.
     */
    public void insertPrintSubscription(String startDate, String expDate) {
        PurchaseBean pb = new PurchaseBean();
        pb.setIap(false);
        pb.setSkuCode("");
        pb.setActive(true);
        pb.setProvider("print");
        long purchaseTime = DateUtils.getDateConversionToLong(startDate, "MM/dd/yyyy");
        long expiryDate = DateUtils.getDateConversionToLong(expDate, "MM/dd/yyyy");
        pb.setPurchaseDateTime(purchaseTime);
        pb.setExpiracyDateTime(expiryDate);
        PurchaseSynUtils.storePurchasesRecord(pb);
    }

    /**
     * Stores the same record as the two-date overload and also saves the username for the print
     * subscription.
     */
    public void insertPrintSubscription(String username, String startDate, String expDate) {
        insertPrintSubscription(startDate, expDate);
        PersistentManager.setPrintSubUserInfo(username);
    }

    /**
     * Builds the same print record from the model's start and end dates.
     */
    public void insertPrintSubscription(PrintSubDataModel printSubDataModel, SubscribeDataModel subscribeDataModel) {
        PurchaseBean pb = new PurchaseBean();
        pb.setIap(false);
        pb.setSkuCode("");
        pb.setActive(true);
        pb.setProvider("print");
        long purchaseTime = DateUtils.getDateConversionToLong(printSubDataModel.getStartdate(), "MM/dd/yyyy");
        long expiryDate = DateUtils.getDateConversionToLong(printSubDataModel.getEnddate(), "MM/dd/yyyy");
        pb.setPurchaseDateTime(purchaseTime);
        pb.setExpiracyDateTime(expiryDate);
        PurchaseSynUtils.storePurchasesRecord(pb);
    }

    /**
     * This method tells if  digital (non print) subscription is available or not
     * return true if subscription is availale
     * else false
     */
    public boolean checkOnlyDigitalSubscriber() {
        // True only when some record is active, not an IAP, and not from provider "print". Any
        // exception while reading the records gives false.
        boolean bIsDigitalSubApplicable = false;
        try {
            ArrayList<PurchaseBean> purchaseBeenNew = PurchaseSynUtils.getPurchasedStoredRecords();
            if (purchaseBeenNew == null || purchaseBeenNew.size() == 0) {
                return false;
            }
            for (PurchaseBean pb : purchaseBeenNew) {
                if (pb != null) {
                    if ((!pb.isIap()) && !"print".equalsIgnoreCase(pb.getProvider())) {
                        if (pb.isActive()) {
                            bIsDigitalSubApplicable = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            bIsDigitalSubApplicable = false;
            Log.d(TAG, "checkOnlyDigitalSubscriber : " + ex.getStackTrace().toString());
        }
        return bIsDigitalSubApplicable;
    }


    /**
     * Checks out the subscription -> User has take IAP subscription or NP subscription.
     * digital(non print) subscription || print subscription
     */
    public boolean checkSubscriber() {
        // Adds two shortcuts before the record scan: Bloomberg's active-subscription preference
        // and the print all-access flag. The scan itself matches checkOnlyDigitalSubscriber, and
        // an exception leaves the result false.
        if (AppConstants.isBloomberg()) {
            if (BConnectPreference.get().getIsActiveSub()) {
                return true;
            }
        }
        if (PersistentManager.getPrintSubAllAccessValue()) {
            return true;
        }
        boolean isSubscriptionAvailable = false;
        try {
            ArrayList<PurchaseBean> purchaseBeenNew = PurchaseSynUtils.getPurchasedStoredRecords();
            if (purchaseBeenNew == null || purchaseBeenNew.size() == 0) {
                return false;
            }
            for (PurchaseBean pb : purchaseBeenNew) {
                if (pb != null) {
                    if ((!pb.isIap()) && !"print".equalsIgnoreCase(pb.getProvider())) {
                        if (pb.isActive()) {
                            isSubscriptionAvailable = true;
                            break;
                        }
                    }
                }
            }

        } catch (Exception ex) {
            Log.d(TAG, "checkSubscriber() : " + ex.getStackTrace().toString());
        }
        return isSubscriptionAvailable;
    }

    /**
     * A null purchase is ignored. Bloomberg builds register the purchase token as a Google digital
     * subscription, but only when called from a purchase callback. The record is then stored as an
     * active non-IAP subscription and broadcast with isSub true through the application context.
     */
    public void insertGoogleAppPurchase(GooglePurchase purchase, boolean isFromPurchaseCallBack) throws CoreException {
        if (purchase != null) {
            //do bloomberg stuff here
            if (AppConstants.isBloomberg() && isFromPurchaseCallBack) {
                AddSubscriptionModel asm = new AddSubscriptionModel();
                asm.setProvider("GOOGLE");
                asm.setType("DIGITAL");
                asm.setSubscriptionId(purchase.getToken());
                AdditionalProviderData apd = new AdditionalProviderData();
                GoogleModel gm = new GoogleModel();
                gm.setPackageName(purchase.getPackageName());
                gm.setProductId(purchase.getSku());
                apd.setGoogle(gm);
                asm.setAdditionalProviderData(apd);
                AppUtils.addBBDigitalSub(activity, asm);
            }
            PurchaseBean purchaseBean = new PurchaseBean();
            purchaseBean.setIap(false);
            purchaseBean.setSkuCode(purchase.getSku());
            purchaseBean.setPurchaseDateTime(purchase.getPurchaseTime());
            // An expiry of 0 makes checkDurationBased treat the subscription as open-ended,
            // covering every cover date from the purchase day on.
            purchaseBean.setExpiracyDateTime(0);
            purchaseBean.setActive(true);
            PurchaseSynUtils.storePurchasesRecord(purchaseBean);

            Intent intent = new Intent("purchase-success");
            intent.putExtra("message", "Purchase has been successful, db updated!");
            intent.putExtra("isSub", true);
            LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(intent);
            Log.e(TAG, "insertGoogleAppPurchase: purchaseSuccessfulBroadcast");

        }
    }

    /**
     * Returns true when the cover date is locked. Every non-IAP record counts, whether active or
     * not and including print. An expiry of -1 or 0 means no end. Otherwise the start is inclusive
     * and the expiry exclusive. For example, with purchase 100 and expiry 200, cover 150 unlocks
     * and cover 200 stays locked.
     */
    public boolean checkDurationBased(String coverDate) throws ParseException {
        boolean isPurchasedAvailable = true;
        ArrayList<PurchaseBean> purchaseBeenNew = PurchaseSynUtils.getPurchasedStoredRecords();
        if (purchaseBeenNew == null || purchaseBeenNew.size() == 0) {
            return true;
        }
        long menuDateLong = AppUtils.getMilliSeconds(coverDate);
        for (PurchaseBean pb : purchaseBeenNew) {
            if (pb != null) {
                if (!pb.isIap()) {
                    long purchaseDatelong = pb.getPurchaseDateTime();
                    long expiredDatelong = pb.getExpiracyDateTime();
                    // Adjusts the stored purchase time through AppUtils.getDate before the
                    // comparison with the cover date.
                    purchaseDatelong = AppUtils.getDate(purchaseDatelong);
                    if (expiredDatelong != -1 && expiredDatelong != 0) {
                        if ((menuDateLong >= purchaseDatelong) && (menuDateLong < expiredDatelong)) {
                            isPurchasedAvailable = false;
                            break;
                        }
                    } else {
                        if ((menuDateLong >= purchaseDatelong)) {
                            isPurchasedAvailable = false;
                            break;
                        }
                    }
                }
            }
        }
        return isPurchasedAvailable;
    }

    /**
     * Opposite sense to checkDurationBased: true means an active print record covers the cover
     * date. The start is inclusive and the expiry exclusive. An expiry of 0 becomes the epoch,
     * which never falls after a cover date, so such a record never matches here.
     */
    public boolean checkPrintSub(String coverDate) throws ParseException {
        boolean isPurchasedAvailable = false;
        ArrayList<PurchaseBean> purchaseBeenNew = PurchaseSynUtils.getPurchasedStoredRecords();
        if (purchaseBeenNew == null || purchaseBeenNew.size() == 0) {
            return false;
        }
        // Reformats the cover date to MM/dd/yyyy so it parses in the same format the print dates
        // were stored with.
        coverDate = AppUtils.parseDateToMMddyyyy(coverDate);
        Date menuDateLong = DateUtils.getDateObject(coverDate, "MM/dd/yyyy");
        for (PurchaseBean pb : purchaseBeenNew) {
            if (pb != null) {
                if ((!pb.isIap()) && pb.isActive() && "print".equalsIgnoreCase(pb.getProvider())) {
                    long purchaseDateTime = pb.getPurchaseDateTime();
                    Date purchaseDate = new Date(purchaseDateTime);
                    long expiracyDateTime = pb.getExpiracyDateTime();
                    Date expiryDate = new Date(expiracyDateTime);
                    if (menuDateLong.compareTo(purchaseDate) >= 0) {
                        if (expiryDate.compareTo(menuDateLong) > 0) {
                            isPurchasedAvailable = true;
                            break;
                        }
                    }
                }
            }
        }
        return isPurchasedAvailable;
    }

    /**
     * Delegates to PurchaseSynUtils, which decides from its own print records.
     */
    public boolean isPrintSubActive() {
        return PurchaseSynUtils.isPrintSubActive();
    }

    /**
     * Remove the Print Sub recrord on Logout
     */

    public void deleteAllRecordFromPrintSubTable() {
        PurchaseSynUtils.logoutPrintSubscription();
        PersistentManager.setPrintSubAllAccessValue(false);

    }


    /**
     * Logout of Print Subscription, log to ga depending upon the same
     */


    public void logOutPrintSub() {
        // The log-out event is sent when print all-access was on, which is also cleared here, or
        // when single sign-on is off.
        if (PersistentManager.getPrintSubAllAccessValue()) {
            GoogleAnalyaticHandler.logEventToGA("Subscriptions", "Authenticated Access Log Out");
            PersistentManager.setPrintSubAllAccessValue(false);
        } else if (!AppUtils.isSingleSignOn()) {
            GoogleAnalyaticHandler.logEventToGA("Subscriptions", "Authenticated Access Log Out");
        }

        // Authenticated non-Bloomberg users reload their purchases from the server. Everyone else
        // has their print records removed locally.
        if (PersistentManager.isUserAuthenticationDone() && !AppConstants.isBloomberg()) {
            PurchaseSynUtils.callGetPurchasesMadeByUser();
        } else {
            PurchaseSynUtils.logoutPrintSubscription();
        }
    }

    /**
     * Overwrites the dates on every active print record in the stored list and saves the whole
     * list back. An empty date string becomes 0, which makes checkPrintSub reject that record.
     */
    public void updatePrintSubInfo(String userName, String startDate, String expDate) {
        PersistentManager.setPrintSubUserInfo(userName);
        ArrayList<PurchaseBean> purchaseBeenNew = PurchaseSynUtils.getPurchasedStoredRecords();
        for (PurchaseBean pb : purchaseBeenNew) {
            if (pb.isActive() && "print".equalsIgnoreCase(pb.getProvider())) {
                long purchaseTime = TextUtils.isEmpty(startDate) ? 0 : DateUtils.getDateConversionToLong(startDate, "MM/dd/yyyy");
                long expiryDate = TextUtils.isEmpty(expDate) ? 0 : DateUtils.getDateConversionToLong(expDate, "MM/dd/yyyy");
                pb.setPurchaseDateTime(purchaseTime);
                pb.setExpiracyDateTime(expiryDate);
            }
        }
        PurchaseSynUtils.savePurchasesRecord(purchaseBeenNew);
    }

    /**
     * Amazon saves the calling screen name and asks for the full purchase history, with results
     * arriving asynchronously, so it always returns true. Google returns whether restorePurchases
     * for this package succeeded.
     */
    public boolean fetchAllPurchases(String fromScreen) {
        if (AppConstants.isAmazon) {
            PersistentManager.setRestorePurchaseFromScreenName(fromScreen);
            PurchasingService.getPurchaseUpdates(true);
            return true;
        } else {
            if (googleIapManager.restorePurchases(MyApplication.getAppContext().getPackageName(), fromScreen)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so a bundle without "0" also passes this check.
     * Each price is cached by productId. A missing price, productId or description throws, and the
     * catch stops the loop, so later entries are skipped.
     */
    public void getSkuDetail(ArrayList<String> skuList) {
        Bundle bundle = googleIapManager.getSkuDetail(skuList);
        if (bundle != null && bundle.getInt("0") == 0) {
            try {
                ArrayList<String> skuDetailsList = bundle.getStringArrayList("DETAILS_LIST");
                if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    for (String skuDetail : skuDetailsList) {
                        JSONObject jo = new JSONObject(skuDetail);
                        String price = jo.getString("price");
                        String sku = jo.getString("productId");
                        jo.getString("description");
                        CachingManager.setPriceList(sku, price);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same parsing and caching as getSkuDetail, for the subscription details the manager returns
     * without a SKU list.
     */
    public void getSubDetail() {
        Bundle bundle = googleIapManager.getSubDetail();
        if (bundle != null && bundle.getInt("0") == 0) {
            try {
                ArrayList<String> skuDetailsList = bundle.getStringArrayList("DETAILS_LIST");
                if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    for (String skuDetail : skuDetailsList) {
                        JSONObject jo = new JSONObject(skuDetail);
                        String price = jo.getString("price");
                        String sku = jo.getString("productId");
                        jo.getString("description");
                        CachingManager.setPriceList(sku, price);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * True for an active print subscription, any subscriber state that checkSubscriber accepts, or
     * a valid secret code.
     */
    public boolean isAnySubcriptionPurchasedByUser() {
        if (isPrintSubActive() || checkSubscriber() || hasSecretCode()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a new SecretUnlock on each call and returns whether its stored code is valid.
     * isLocked runs this first on every call.
     */
    public boolean hasSecretCode() {
        SecretUnlock secretUnlock = new SecretUnlock(MyApplication.getAppContext());
        if (secretUnlock.isCodeValid()) {
            return true;
        }
        return false;
    }
}
