/*
 * Keeps a local list of the user's product purchases and subscriptions as one Gson-serialized JSON
 * value in the default SharedPreferences, and syncs that list with the server. Every change is a
 * read-modify-write: getPurchasedStoredRecords loads the whole list, the method edits it, and
 * savePurchasesRecord writes all of it back under the same key. Server data comes in through
 * callGetPurchasesMadeByUser, which turns content SKUs and subscriptions into PurchaseBeans and
 * passes each to storePurchasesRecord's duplicate rules. Stored print-subscription credentials go
 * out through linkPrintSubToLoginAppUserRequest; a successful link clears them and triggers a
 * fresh fetch. The reader methods build display strings or decide whether a print subscription is
 * active, and a persisted all-access flag overrides the stored dates.
 */
package core2.maz.com.core2.features.usersync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.constants.AppConfig;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.mazapiclient.MazConnectAPICallback;
import core2.maz.com.core2.data.api.mazapiclient.MazConnectAPIClient;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.BaseModel;
import core2.maz.com.core2.data.model.DurationModel;
import core2.maz.com.core2.data.model.GetPrintSubStatusRequestModel;
import core2.maz.com.core2.data.model.PrintSubCredentialModel;
import core2.maz.com.core2.data.model.PrintSubDataModel;
import core2.maz.com.core2.data.model.PurchaseBean;
import core2.maz.com.core2.data.model.PurchaseModel;
import core2.maz.com.core2.data.model.PurchaseRecord;
import core2.maz.com.core2.data.model.ResponseModel;
import core2.maz.com.core2.data.model.SendReceiptToServerRequest;
import core2.maz.com.core2.data.model.SubscribeDataModel;
import core2.maz.com.core2.data.model.SubscriptionModel;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.DateUtils;
import core2.maz.com.core2.utills.DirectoryUtils;
import core2.maz.com.core2.utills.Utils;
import core2.maz.com.core2.utills.asynctasks.FillNearestIssueToDurationAsynkTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Static helpers only; no instance state. The shared state is the preference key
 * "iap_sub_purchase_data" and the flags held by PersistentManager.
 */
public class PurchaseSynUtils {

    /**
     * Log tag used by getSubscriptionPurchase; cancelIapOrSubscription logs under its own literal
     * tag instead.
     */
    private static String TAG = "PurchaseSynUtils";

    /**
     * Appends one bean to the stored list unless the duplicate rules below reject it; an existing
     * record with the same SKU is kept and the new bean is dropped, so changed active flags or
     * dates for a known SKU are not written here.
     */
    public static void storePurchasesRecord(PurchaseBean purchaseBean) {

        ArrayList<PurchaseBean> purchaseBeansList = getPurchasedStoredRecords();

        // A missing key gives null, so start from a fresh list to keep the append and save steps
        // below working.
        if (purchaseBeansList == null || purchaseBeansList.size() == 0) {
            purchaseBeansList = new ArrayList<>();
        }


        // Products are deduplicated by SKU among product records only, ignoring case: storing
        // "abc" when "ABC" exists as a product adds nothing.
        if (purchaseBean.isIap()) {
            if (!isIapExist(purchaseBean)) {
                purchaseBeansList.add(purchaseBean);
            }
        } else {
            // Print-provider subscriptions skip the duplicate check, so each call adds another
            // print record.
            if (purchaseBean.isIap() || "print".equalsIgnoreCase(purchaseBean.getProvider())) {
                purchaseBeansList.add(purchaseBean);
            } else {
                // Other subscriptions are deduplicated by SKU among non-product, non-print records
                // only.
                if (!isSubscriptionExist(purchaseBean))
                    purchaseBeansList.add(purchaseBean);
            }
        }
        savePurchasesRecord(purchaseBeansList);

        // On staging builds with the alert-test setting on, each stored purchase is also appended
        // to the API detail log file for inspection.
        if (AppConfig.IS_STAGING && PersistentManager.isAlertTestEnableOnStaging()) {
            FileManager.writeContentInFile(DirectoryUtils.getApiDetailDirectoryFileObject(), DirectoryUtils.getApiDetailLogFileObject(), "\n\nPurchase Details : " + purchaseBean.toString() + "\n\n");
        }

    }

    /**
     * Reloads the list from preferences rather than reusing the caller's copy, so it sees only
     * what was last saved. A null SKU on the new bean would throw on the comparison.
     */
    private static boolean isIapExist(PurchaseBean purchaseBeanNew) {
        ArrayList<PurchaseBean> purchaseBeansList = getPurchasedStoredRecords();
        if (purchaseBeansList == null || purchaseBeansList.size() == 0) {
            return false;
        }
        for (PurchaseBean previouslyStoredPurchaseBean : purchaseBeansList) {
            if (previouslyStoredPurchaseBean.isIap()) {
                if (purchaseBeanNew.getSkuCode().equalsIgnoreCase(previouslyStoredPurchaseBean.getSkuCode())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same lookup as isIapExist, restricted to subscriptions whose provider is not print, so a
     * print record never blocks a store-subscription SKU.
     */
    private static boolean isSubscriptionExist(PurchaseBean purchaseBeanNew) {
        ArrayList<PurchaseBean> purchaseBeansList = getPurchasedStoredRecords();
        if (purchaseBeansList == null || purchaseBeansList.size() == 0) {
            return false;
        }

        for (PurchaseBean previouslyStoredPurchaseBean : purchaseBeansList) {
            if (!previouslyStoredPurchaseBean.isIap()) {
                if (!"print".equalsIgnoreCase(previouslyStoredPurchaseBean.getProvider())) {
                    if (purchaseBeanNew.getSkuCode().equalsIgnoreCase(previouslyStoredPurchaseBean.getSkuCode())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Replaces the whole stored list: the list is wrapped in a PurchaseRecord, serialized to JSON
     * and written with commit(), which blocks until the write finishes, so a read right after sees
     * the new list.
     */
    public static void savePurchasesRecord(ArrayList<PurchaseBean> purchaseBeansList) {
        Context context = MyApplication.getAppContext();
        Gson gson = new Gson();
        PurchaseRecord purchaseRecord = new PurchaseRecord();
        purchaseRecord.setPurchasesList(purchaseBeansList);
        String json = gson.toJson(purchaseRecord);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("iap_sub_purchase_data", json);
        edit.commit();
    }

    /**
     * Gson returns null for the empty default string, so this gives null when nothing was ever
     * saved; callers must check for null as well as an empty list.
     */
    public static ArrayList<PurchaseBean> getPurchasedStoredRecords() {
        Context context = MyApplication.getAppContext();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String purchasesStringList = pref.getString("iap_sub_purchase_data", "");
        Gson gson = new Gson();
        PurchaseRecord purchaseRecord = gson.fromJson(purchasesStringList, PurchaseRecord.class);
        if (purchaseRecord == null)
            return null;
        else
            return purchaseRecord.getPurchasesList();
    }

    /**
     * Removes at most one stored record whose SKU matches, ignoring case. An empty or null SKU
     * returns at once, and only the isIap branch edits the list; with false the stored records are
     * left as they are.
     */
    public static void cancelIapOrSubscription(String expiredOrCanceledPurchaseSku, boolean isIap) {
        if (TextUtils.isEmpty(expiredOrCanceledPurchaseSku)) {
            return;
        }
        ArrayList<PurchaseBean> previouslyStoredPurchaseBeansList = getPurchasedStoredRecords();
        if (previouslyStoredPurchaseBeansList != null) {

            if (isIap) {
                // This means it is a product purchase.

                int expiredOrCanceledRecord = -1;
                int i = 0;
                // Every match overwrites the index, so the last match wins: for stored SKUs [A, B,
                // a] and input "A" the index ends at 2 and only that entry is removed. Matching
                // runs over all records, not only products.
                for (PurchaseBean purchaseBean : previouslyStoredPurchaseBeansList) {
                    if (expiredOrCanceledPurchaseSku.equalsIgnoreCase(purchaseBean.getSkuCode())) {
                        expiredOrCanceledRecord = i;
                    }
                    i++;
                }
                Log.e("PurchaseUtils", "Cancel type : IsIAP : " + isIap + " expiredOrCanceledRecord Position : " + expiredOrCanceledRecord);

                if (expiredOrCanceledRecord != -1) {
                    Log.e("PurchaseUtils", "Cancel type : IsIAP : " + isIap + " expiredOrCanceledRecord Details : " + previouslyStoredPurchaseBeansList.get(expiredOrCanceledRecord).toString());

                    previouslyStoredPurchaseBeansList.remove(expiredOrCanceledRecord);

                    Log.e("PurchaseUtils", "Cancel type : IsIAP : " + isIap + " expiredOrCanceledRecord Record deleted");

                }


                // Saved even when nothing matched, which rewrites the same list unchanged.
                savePurchasesRecord(previouslyStoredPurchaseBeansList);

            }
        }
    }

    /**
     * Sends the receipt for the current user and returns at once; both callbacks are empty, so
     * neither the outcome nor any error reaches the caller.
     */
    public static void callSendReceiptToServer(SendReceiptToServerRequest sendReceiptToServerRequest) {
        MazConnectAPIClient
                .getRequest()
                .sendReceiptToServer(Utils.getUserId(), sendReceiptToServerRequest)
                .enqueue(new MazConnectAPICallback<ResponseModel>() {
                    @Override
                    public void onSuccess(ResponseModel responseModel) {
                    }

                    @Override
                    public void onError(String message) {

                    }
                });
    }

    /**
     * Sends nothing unless user authentication is done and the build check in AppConstants is
     * false. The product type is "content" for a content product and "subscription" otherwise.
     */
    public static void createRequestForSendReceiptOnServer(boolean isContentProduct, String purchaseToken, String productId) {
        if (PersistentManager.isUserAuthenticationDone() && !AppConstants.isBloomberg()) {
            SendReceiptToServerRequest sendReceiptToServerRequest = new SendReceiptToServerRequest();
            sendReceiptToServerRequest.setPurchase_token(purchaseToken);
            sendReceiptToServerRequest.setProduct_type(isContentProduct ? "content" : "subscription");
            sendReceiptToServerRequest.setProduct_id(productId);
            callSendReceiptToServer(sendReceiptToServerRequest);
        }
    }

    /**
     * Fetches the server's purchases for the current user; the request body is an empty BaseModel.
     * Results are merged into the local list, never replacing it, then the store purchases are
     * re-queried.
     */
    public static void callGetPurchasesMadeByUser() {
        BaseModel baseModel = new BaseModel();
        MazConnectAPIClient
                .getRequest()
                .getPurchasesMadeByUser(Utils.getUserId(), baseModel)
                .enqueue(new MazConnectAPICallback<PurchaseModel>() {
                    @Override
                    public void onSuccess(PurchaseModel purchaseModel) {
                        // Each content SKU becomes a product bean with purchase time 0;
                        // storePurchasesRecord skips SKUs already stored as products.
                        if (!AppUtils.isEmpty(purchaseModel)) {
                            if (purchaseModel.getContent() != null && purchaseModel.getContent().size() > 0) {
                                for (String contentSku : purchaseModel.getContent()) {
                                    PurchaseBean purchaseBean = new PurchaseBean();
                                    purchaseBean.setIap(true);
                                    purchaseBean.setSkuCode(contentSku);
                                    purchaseBean.setPurchaseDateTime(0);
                                    storePurchasesRecord(purchaseBean);
                                }
                            }
                            if (purchaseModel.getSubscriptions() != null && purchaseModel.getSubscriptions().size() > 0) {
                                for (SubscriptionModel subscriptionModel : purchaseModel.getSubscriptions()) {
                                    PurchaseBean purchaseBean = new PurchaseBean();
                                    purchaseBean.setIap(false);
                                    purchaseBean.setSkuCode(subscriptionModel.getProduct_id());
                                    purchaseBean.setActive(subscriptionModel.isIs_active());
                                    purchaseBean.setProvider(subscriptionModel.getProvider());
                                    // A subscription may list several durations; each one that
                                    // passes the all-access check overwrites the bean's dates, so
                                    // with durations [d1, d2] the bean ends up with d2's start and
                                    // end.
                                    for (DurationModel durationModel : subscriptionModel.getDurations()) {
                                        // An active print subscription with any all-access
                                        // duration sets a persisted flag; from then on this and
                                        // later durations skip the date copy, and isPrintSubActive
                                        // returns true without checking dates.
                                        if(  "print".equalsIgnoreCase(subscriptionModel.getProvider()) && durationModel.isAllAccess() && subscriptionModel.isIs_active()){
                                            PersistentManager.setPrintSubAllAccessValue(true);
                                        }
                                        if (!PersistentManager.getPrintSubAllAccessValue()) {

                                            String startDateString = durationModel.getStart_date();
                                            String endDateString = durationModel.getEnd_date();
                                            // Print subscriptions come with a different date format
                                            long startDateTimeMillies = TextUtils.isEmpty(startDateString) ? 0 : DateUtils.getDateConversionToLong(startDateString, "print".equalsIgnoreCase(subscriptionModel.getProvider()) ? "MM/dd/yyyy" : "yyyy-MM-dd'T'HH:mm:ss.SSS");

                                            // Empty date strings map to 0 rather than being
                                            // parsed; print dates are parsed as MM/dd/yyyy, others
                                            // as ISO-style timestamps with milliseconds.
                                            long endDateTimeMillies = TextUtils.isEmpty(endDateString) ? 0 : DateUtils.getDateConversionToLong(endDateString, "print".equalsIgnoreCase(subscriptionModel.getProvider()) ? "MM/dd/yyyy" : "yyyy-MM-dd'T'HH:mm:ss.SSS");
                                            purchaseBean.setPurchaseDateTime(startDateTimeMillies);
                                            purchaseBean.setExpiracyDateTime(endDateTimeMillies);
                                        }
                                    }

                                    // Stored once per subscription, after all its durations; a
                                    // non-print SKU already stored is not updated, while print
                                    // subscriptions are appended each time.
                                    storePurchasesRecord(purchaseBean);
                                }
                            }
                        }
                        // Runs after any successful response, including an empty one, so the local
                        // store purchases are always re-queried after a server sync.
                        PurchaseHelper.getInstance().fetchAllPurchases("");
                    }

                    @Override
                    public void onError(String message) {
                        // Failures only show the message as a toast; the stored list is left
                        // untouched.
                        AppUtils.showToast(message);
                    }
                });
    }


    /**
     * Drops print-subscription records marked active and saves; inactive print records stay.
     * Removal goes through the iterator so the loop can delete while walking the list.
     */
    public static void logoutPrintSubscription() {
        ArrayList<PurchaseBean> purchaseBeansList = getPurchasedStoredRecords();
        if (purchaseBeansList == null || purchaseBeansList.size() == 0) {
            return;
        }
        for (Iterator<PurchaseBean> iterator = purchaseBeansList.iterator(); iterator.hasNext(); ) {
            PurchaseBean purchaseBean = iterator.next();
            if (purchaseBean.isActive()) {
                if ("print".equalsIgnoreCase(purchaseBean.getProvider())) {
                    iterator.remove();
                }
            }
        }
        savePurchasesRecord(purchaseBeansList);
    }

    /**
     * Describes only the first non-product print record found, with both dates formatted as
     * timestamps; without one the result is the empty string.
     */
    public static String getPrintSubscriptionList() {

        ArrayList<PurchaseBean> purchaseBeansList = getPurchasedStoredRecords();
        if (purchaseBeansList == null || purchaseBeansList.size() == 0) {
            return "";
        }
        String message = "";
        for (Iterator<PurchaseBean> iterator = purchaseBeansList.iterator(); iterator.hasNext(); ) {
            PurchaseBean purchaseBean = iterator.next();
            if (!purchaseBean.isIap()) {
                if ("print".equalsIgnoreCase(purchaseBean.getProvider())) {
                    message = "\nPrint Subscriber.\nStart:" + DateUtils.convertLongToDate(purchaseBean.getPurchaseDateTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS") + " End:" + DateUtils.convertLongToDate(purchaseBean.getExpiracyDateTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS");
                    break;
                }
            }
        }
        return message;
    }

    /**
     * The first record marked active ends the loop, product or subscription. With a non-null SKU
     * and expiry 0 or -1 only the start is shown; with another expiry both dates are shown; with a
     * null SKU the message stays empty. Any exception is logged and whatever message was built so
     * far is returned.
     */
    public static String getSubscriptionPurchase() {
        String message = "";
        try {
            ArrayList<PurchaseBean> purchaseBeansList = getPurchasedStoredRecords();
            if (purchaseBeansList == null || purchaseBeansList.size() == 0) {
                return "";
            }

            for (Iterator<PurchaseBean> iterator = purchaseBeansList.iterator(); iterator.hasNext(); ) {
                PurchaseBean purchaseBean = iterator.next();

                if (purchaseBean.isActive()) {
                    String subSku = purchaseBean.getSkuCode();
                    long startDate = purchaseBean.getPurchaseDateTime();
                    long exprieryDate = purchaseBean.getExpiracyDateTime();

                    String startDateMessage = AppUtils.getDateFromMillis(startDate);
                    if ((exprieryDate != -1 && exprieryDate != 0) || subSku == null) {
                        if (subSku != null) {
                            String endDateMessage = AppUtils.getDateFromMillis(exprieryDate);
                            message = "\n\nSubscription Purchase: " + subSku + "\nStart:" + startDateMessage + " End:Optional(" + endDateMessage + ")";
                        }
                    } else {
                        message = "\n\nSubscription Purchase: " + subSku + "\nStart:" + startDateMessage;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getSubscriptionPurchase : " + e.getStackTrace().toString());
        }
        return message;
    }

    /**
     * Lists every product record, one "Purchased product:" line each ending in a newline: SKUs x
     * and y give two lines in stored order; no products gives "".
     */
    public static String getProductPurchase() {
        ArrayList<PurchaseBean> purchaseBeansList = getPurchasedStoredRecords();
        if (purchaseBeansList == null || purchaseBeansList.size() == 0) {
            return "";
        }
        String message = "";
        for (Iterator<PurchaseBean> iterator = purchaseBeansList.iterator(); iterator.hasNext(); ) {
            PurchaseBean purchaseBean = iterator.next();
            if (purchaseBean.isIap()) {
                message += "Purchased product:" + purchaseBean.getSkuCode() + "\n";
            }
        }
        return message;
    }


    /**
     * The app-level print-subscription check must pass first; then the persisted all-access flag
     * wins over any dates.
     */
    public static boolean isPrintSubActive() {
        if (!AppUtils.hasPrintSubscription()) {
            return false;
        }
        if (PersistentManager.getPrintSubAllAccessValue()) {
            return true;
        }
        // Today's date is formatted as MM/dd/yyyy and parsed back below, which drops the time of
        // day, so an expiry falling at any moment of today still counts as active.
        String todayDate_MMddyy = DateUtils.getCurrentDateTime("MM/dd/yyyy");
        ArrayList<PurchaseBean> purchaseBeansList = getPurchasedStoredRecords();
        if (purchaseBeansList == null || purchaseBeansList.size() == 0) {
            return false;
        }
        boolean isActive = false;
        for (Iterator<PurchaseBean> iterator = purchaseBeansList.iterator(); iterator.hasNext(); ) {
            PurchaseBean purchaseBean = iterator.next();
            // Null entries are skipped. An active print record qualifies when its expiry is not
            // before today; an expiry of 0 is the 1970 epoch and never qualifies.
            if (purchaseBean != null && !purchaseBean.isIap()) {
                if (purchaseBean.isActive()) {
                    if ("print".equalsIgnoreCase(purchaseBean.getProvider())) {
                        long exp_date = purchaseBean.getExpiracyDateTime();
                        Date expiracyDate = new Date(exp_date);
                        if (expiracyDate.compareTo(DateUtils.getDateObject(todayDate_MMddyy, "MM/dd/yyyy")) >= 0) {
                            isActive = true;
                            break;
                        }
                    }
                }
            }
        }
        return isActive;
    }

   /**
    * Does nothing when the AppConstants build check is true or no print-subscription user info is
    * stored.
    */
   public static void linkPrintSubToLoginAppUserRequest() {
       if(AppConstants.isBloomberg()){
           return;
       }
        if (!TextUtils.isEmpty(PersistentManager.getPrintSubUserInfo())) {
            try {
                // The stored info is JSON with a "subscriber_data" object whose "login_type" is a
                // numeric string choosing which credential fields are sent.
                JSONObject jsonRoot = new JSONObject(PersistentManager.getPrintSubUserInfo());
                JSONObject jsonobjectMain = jsonRoot.getJSONObject("subscriber_data");
                String loginTypeString = jsonobjectMain.getString("login_type");
                int loginType = Integer.parseInt(loginTypeString);

                GetPrintSubStatusRequestModel getPrintSubStatusRequestModel = new GetPrintSubStatusRequestModel();
                PrintSubCredentialModel printSubCredentialModel = new PrintSubCredentialModel();
                printSubCredentialModel.setCombo(true);
                printSubCredentialModel.setPublisherid(AppConfig.AppId);
                SubscribeDataModel subscribeDataModel = null;
                // Types 1, 2, 5 and 6 use the six-argument constructor with unused slots as empty
                // strings; type 3 uses the string-typed constructor with the full name and
                // address. Any other type leaves the subscriber data null, and the request is
                // still sent.
                switch (loginType) {

                    case 1:
                        subscribeDataModel = new SubscribeDataModel(loginType, jsonobjectMain.getString("account"), jsonobjectMain.getString("zipCode"), "", "", "");
                        break;
                    case 2:
                        subscribeDataModel = new SubscribeDataModel(loginType, "", jsonobjectMain.getString("zipCode"), jsonobjectMain.getString("email"), "", "");
                        break;
                    case 3:
                        subscribeDataModel = new SubscribeDataModel(String.valueOf(loginType), jsonobjectMain.getString("firstname"), jsonobjectMain.getString("lastname"), jsonobjectMain.getString("address1"), jsonobjectMain.getString("address2"), jsonobjectMain.getString("city"), jsonobjectMain.getString("state"), jsonobjectMain.getString("zipCode"), jsonobjectMain.getString("email"));
                        break;
                    case 5:
                        subscribeDataModel = new SubscribeDataModel(loginType, "", "", "", jsonobjectMain.getString("user"), jsonobjectMain.getString("password"));
                        break;
                    case 6:
                        subscribeDataModel = new SubscribeDataModel(loginType, "", "", jsonobjectMain.getString("email"), "", jsonobjectMain.getString("password"));
                        break;
                }
                printSubCredentialModel.setSubscriberdata(subscribeDataModel);
                getPrintSubStatusRequestModel.setCredentials(printSubCredentialModel);

                // Reached only if every key read above exists; a missing key or a non-numeric type
                // throws into the empty catch, so no request goes out and the stored info is kept
                // for a later try.
                callLinkPrintStubCredentialToAppUser(getPrintSubStatusRequestModel);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Links the print credentials to the current app user; errors are ignored, and only a response
     * carrying a start date counts as success.
     */
    public static void callLinkPrintStubCredentialToAppUser(GetPrintSubStatusRequestModel getPrintSubStatusRequestModel) {
        MazConnectAPIClient
                .getRequest()
                .linkPrintSubCredentialToAppUser(Utils.getUserId(), getPrintSubStatusRequestModel)
                .enqueue(new MazConnectAPICallback<PrintSubDataModel>() {
                    @Override
                    public void onSuccess(PrintSubDataModel printSubDataModel) {
                        if (printSubDataModel.getStartdate() != null && printSubDataModel.getStartdate() != null) {
                            handlingAfterPrintSubHandling();
                        }
                    }

                    @Override
                    public void onError(String message) {
                    }
                });
    }

    /**
     * Clears the stored print user info first so the link request is not rebuilt from the same
     * credentials, then, for an authenticated user outside the AppConstants build check,
     * re-queries store purchases and the server purchase list so the newly linked subscription
     * lands in the local records.
     */
    private static void handlingAfterPrintSubHandling() {
        PersistentManager.setPrintSubUserInfo("");
        if (PersistentManager.isUserAuthenticationDone() && !AppConstants.isBloomberg()) {
            PurchaseHelper.getInstance().fetchAllPurchases("");
            PurchaseSynUtils.callGetPurchasesMadeByUser();
        }
    }

    /**
     * Records an active purchase for the SKU without any store transaction. Expiry 0 makes
     * getSubscriptionPurchase show only a start date, and storePurchasesRecord's duplicate rules
     * still apply.
     */
    public static void allowFakePurchase(String sku, boolean isIap) {
        PurchaseBean purchaseBean = new PurchaseBean();
        purchaseBean.setIap(isIap);
        purchaseBean.setSkuCode(sku);
        purchaseBean.setPurchaseDateTime(Calendar.getInstance().getTimeInMillis());
        purchaseBean.setExpiracyDateTime(0);
        purchaseBean.setActive(true);
        // When the app feed's subscriptions are not all-access, a background task is started with
        // the current time to fill the nearest issue for that duration; it runs separately from
        // the store call below.
        if (!CachingManager.getAppFeed().isSubscriptionAllAccess()) {
            FillNearestIssueToDurationAsynkTask fillNearestIssueToDurationAsynkTask = new FillNearestIssueToDurationAsynkTask(Calendar.getInstance().getTimeInMillis());
            fillNearestIssueToDurationAsynkTask.execute();
        }

        storePurchasesRecord(purchaseBean);

    }

    /**
     * Marks every non-product, non-print subscription inactive and saves, leaving products and
     * print records as they are; an empty or missing list returns without writing.
     */
    public static void resetIsActiveForAllSubscriptionExceptPrintSub() {
        ArrayList<PurchaseBean> purchaseBeansList = getPurchasedStoredRecords();
        if (purchaseBeansList == null || purchaseBeansList.size() == 0) {
            return;
        }
        for (Iterator<PurchaseBean> iterator = purchaseBeansList.iterator(); iterator.hasNext(); ) {
            PurchaseBean purchaseBean = iterator.next();
            if (!purchaseBean.isIap()) {
                if (!"print".equalsIgnoreCase(purchaseBean.getProvider())) {
                    purchaseBean.setActive(false);
                }
            }
        }
        savePurchasesRecord(purchaseBeansList);
    }
}
