/*
 * Moves print-subscription rows from the local SQLite table into stored purchase records, then
 * empties that table. migrate opens the database and counts the rows. If there are any, it turns
 * the first row whose end date is today or later into a PurchaseBean saved through
 * PurchaseSynUtils, then deletes every row. For that row, outside single sign-on, the subscriber
 * email and password from the stored print user info are posted to the print-credentials API. A
 * response with success false starts a sign-out call that clears local account state. Both API
 * calls are enqueued with callbacks, so the table is emptied without waiting for any reply.
 */
package core2.maz.com.core2.data.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.login.LoginManager;

import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.constants.AppConfig;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.mazapiclient.MazConnectAPICallback;
import core2.maz.com.core2.data.api.mazapiclient.MazConnectAPIClient;
import core2.maz.com.core2.data.api.requestmodel.PrintCredentialsModel;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.LoginResponseModel;
import core2.maz.com.core2.data.model.LogoutResponseModel;
import core2.maz.com.core2.data.model.PurchaseBean;
import core2.maz.com.core2.data.model.RegisterUserModel;
import core2.maz.com.core2.data.model.UserModel;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.features.usersync.MeterSynUtils;
import core2.maz.com.core2.features.usersync.PurchaseSynUtils;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.fragments.SaveFragment;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.BConnectPreference;
import core2.maz.com.core2.utills.DateUtils;
import core2.maz.com.core2.utills.Utils;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class DatabaseMigrationUtils {
    /**
     * Asking for the writable database makes SQLiteOpenHelper create details.db through onCreate
     * if the file does not exist yet, so the print table is there to be counted.
     */
    public static void migrate( Context context ) {
        SqlLiteDataBaseFile sqlLiteDataBaseFile = new SqlLiteDataBaseFile(context);
        SQLiteDatabase sqLiteDatabase = sqlLiteDataBaseFile.getWritableDatabase();
        // Migrate Print Subcription Data to Preferences
        printSubscriptionDataMigration(sqlLiteDataBaseFile,sqLiteDatabase);
    }

    /**
     * Counting first lets an empty table skip both the read and the delete. Once any rows exist,
     * they are all deleted even when none was active or a row failed to parse, so the same rows
     * are never migrated twice.
     */
    private static void printSubscriptionDataMigration(final SqlLiteDataBaseFile sqlLiteDataBaseFile,
                                                       final SQLiteDatabase sqLiteDatabase) {

        int printSubscriptionRecordCount = getPrintSubscriptionRecordCount(sqLiteDatabase);
        AppUtils.showToast("printSubscriptionDataMigration - > Records Count " + printSubscriptionRecordCount);
        if ( printSubscriptionRecordCount > 0 ) {
            // Returns once its rows have been read; any API calls it started are only enqueued, so
            // the delete below does not wait for their responses.
            storeAllPrintSubcriptionRecordsInPreferece(sqLiteDatabase);
            // Clear Records after Migration
            SqlLiteDataBaseFile.deleteAllRecord(sqLiteDatabase,SqlLiteDataBaseFile.TABLE_PRINT_SUB);
        }

    }

    /**
     * Runs an unfiltered query and returns the cursor's row count. The finally block closes the
     * cursor even on the early return. The result is 0 only for an empty table or a null cursor.
     */
    public static int getPrintSubscriptionRecordCount( SQLiteDatabase sqlDatabase) {
        Cursor cursor = sqlDatabase.query(SqlLiteDataBaseFile.TABLE_PRINT_SUB, null, null, null, null, null, null);
        try {
            if ( null != cursor ) {
                return cursor.getCount();
            }
        } finally {
            if ( null != cursor ) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * Walks the rows in query order and migrates only the first active one; the break stops the
     * loop there. Rows that are expired, or that fail to parse, are only reported, and the loop
     * goes on to the next row.
     */
    public static void storeAllPrintSubcriptionRecordsInPreferece( SQLiteDatabase sqlDatabase ) {
        final Cursor cursor = sqlDatabase.query(SqlLiteDataBaseFile.TABLE_PRINT_SUB, null, null, null, null, null, null);
        try {
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    // A new formatter is built for each row. Because the pattern has no time part,
                    // parsed values fall on whole days.
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                    String startDate = cursor.getString(cursor.getColumnIndex(SqlLiteDataBaseFile.START_DATE));
                    String endDate = cursor.getString(cursor.getColumnIndex(SqlLiteDataBaseFile.END_DATE));

                    AppUtils.showToast("Read Print Sub records - > startDate : " + startDate + " endDate : " + endDate);
                    try {
                        // Both sides are parsed with the same pattern, so the test is by day. For
                        // example, an end date of 12/31/2030 against a current date of 06/01/2030
                        // compares positive and counts as active. An end date equal to today
                        // compares 0 and also counts as active.
                        if (sdf.parse(endDate).compareTo(sdf.parse(AppUtils.getCurrentDate())) >= 0) {
                            AppUtils.showToast("Read Print Sub records - > startDate : " + startDate + " endDate : "
                                    + endDate + " isActive : true");
                            // A print subscription is stored as a non-IAP purchase with an empty
                            // SKU, provider print and active set to true.
                            PurchaseBean purchaseBean = new PurchaseBean();
                            purchaseBean.setIap(false);
                            purchaseBean.setSkuCode("");
                            purchaseBean.setActive(true);
                            purchaseBean.setProvider("print");

                            // Start and end dates are turned into long values with the same
                            // MM/dd/yyyy pattern the row's text uses.
                            final long purchaseDateTime = DateUtils.getDateConversionToLong(startDate, "MM/dd/yyyy");
                            final long expirationDateTime = DateUtils.getDateConversionToLong(endDate, "MM/dd/yyyy");
                            purchaseBean.setPurchaseDateTime(purchaseDateTime);
                            purchaseBean.setExpiracyDateTime(expirationDateTime);
                            PurchaseSynUtils.storePurchasesRecord(purchaseBean);

                            // The row's user info is saved only when authentication is not done;
                            // otherwise the value already stored stays. checkIfPrintExists reads
                            // the stored value, not this local.
                            final String userInfo = cursor.getString(cursor.getColumnIndex(SqlLiteDataBaseFile.USER_INFO));
                            if ( !PersistentManager.isUserAuthenticationDone()) {
                                PersistentManager.setPrintSubUserInfo(userInfo);
                            }
                            if ( !AppUtils.isSingleSignOn() ) {
                                checkIfPrintExists();
                            }

                            // Add Record and come out of this loop
                            break;
                        } else {
                            AppUtils.showToast("Read Print Sub records - > startDate : " + startDate + " endDate : "
                                    + endDate + " isActive : false");
                        }
                    } catch ( Exception e ) {
                        // A failure in one row is logged and shown, and the loop moves on to the
                        // next row instead of ending the migration.
                        AppUtils.showToast( "Exception " + e.getStackTrace().toString());
                        Log.e( "DataMigration", e.getStackTrace().toString());
                    }

                } while (cursor.moveToNext());
            }
        } finally {
            if ( null != cursor ) {
                cursor.close();
            }
        }
    }

    /**
     * Expects the stored print user info to be JSON holding a subscriber_data object with email
     * and password. A missing key or bad JSON throws and is only logged, so no request goes out. A
     * token is passed only for an authenticated user, and whether it is there decides later if the
     * login response gets stored.
     */
    private static void checkIfPrintExists() {
        if (!TextUtils.isEmpty(PersistentManager.getPrintSubUserInfo())) {
            try {
                JSONObject printSubString = new JSONObject(PersistentManager.getPrintSubUserInfo());
                JSONObject subscriberData = printSubString.getJSONObject("subscriber_data");
                PrintCredentialsModel credentialsModel = new PrintCredentialsModel(subscriberData.getString("email"), subscriberData.getString("password"));
                String token = null;
                if(PersistentManager.isUserAuthenticationDone()){
                    token = Utils.getAuthToken();
                }
                callCreateUserFromPrintCredentials(credentialsModel, token, subscriberData.getString("email"));

            } catch (Exception exception) {
                Log.d("PrintCredentials","checkIfPrintExists: "+exception.toString());
            }
        }
    }


    /**
     * On a non-empty response the print-credentials flag is set whatever the outcome. If the call
     * succeeded, the login response is stored under the given email, but only when no token was
     * passed and the server reports the account did not already exist. If it failed, a sign-out
     * follows. Errors are only logged.
     */
    private static void callCreateUserFromPrintCredentials(PrintCredentialsModel credentialsModel, final String token, final String userEmail) {
        MazConnectAPIClient.getRequest().printCredentials(credentialsModel)
                .enqueue(new MazConnectAPICallback<LoginResponseModel>() {
            @Override
            public void onSuccess(LoginResponseModel responseModel) {
                Log.e(getClass().getSimpleName(), "onSuccess Response");
                if (!AppUtils.isEmpty(responseModel)) {

                    PersistentManager.setIsPrintCredentials(true);
                    if (responseModel.isSuccess()) {
                        if (AppUtils.isEmpty(token) && !responseModel.isAlready_exists()) {
                            AppUtils.storeDataInSharedPreference(responseModel, "login", userEmail, "Email");
                        }
                    }else {
                        makeLogoutApiCall();
                    }
                }
            }

            @Override
            public void onError(String errorMessage) {
                Log.d("onError", "onError: " + errorMessage);
            }
        });
    }

    /**
     * Builds the sign-out request for the user named by the stored Facebook email, and passes the
     * same email as the sign-out email.
     */
    private static void makeLogoutApiCall() {
        RegisterUserModel model = new RegisterUserModel();
        model.setApp_user(new UserModel(5, PersistentManager.getFBEmail(), "", "", "", ""));
        callSignOutApi(model, PersistentManager.getFBEmail());
    }


    /**
     * Sends the platform, auth token, email, app ID and Android ID. Each GDPR consent flag goes as
     * true when granted and as null otherwise, so false is never sent.
     */
    private static void callSignOutApi(RegisterUserModel registerUserModel, String email) {
        MazConnectAPIClient.getRequest().signOut(registerUserModel.getPlatform(), registerUserModel.getAuth_token(), email, AppConstants.APP_ID, Utils.getAndroidId(MyApplication.getAppContext()), PersistentManager.isGdprConsent() ? true:null, PersistentManager.isThirdPartyGdprConsent() ? true:null)
                .enqueue(new MazConnectAPICallback<LogoutResponseModel>() {
            @Override
            public void onSuccess(LogoutResponseModel responseModel) {
                // Local state is reset only for a non-empty response whose success field is true;
                // any other reply clears nothing.
                if (!AppUtils.isEmpty(responseModel) && responseModel.success) {
                    Log.e(getClass().getSimpleName(), "onSuccess Response");
                    PersistentManager.setIsGdprConsent(false);
                    PersistentManager.setIsThirdPartyGdprConsent(false);

                    // The Facebook SDK logout runs only while a Facebook token is stored, and it
                    // happens before the stored Facebook data is cleared.
                    if (!AppUtils.isEmpty(PersistentManager.getFBToken())) {
                        LoginManager.getInstance().logOut();
                    }

                    PersistentManager.clearFBData();
                    MyApplication.getAppContext().deleteFile("Save" + AppConfig.AppId);
                    GoogleAnalyaticHandler.sendLogoutEventToGA();

                    // Both cached save lists are cleared together, but only when the save list is
                    // non-null and non-empty.
                    if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty()) {
                        CachingManager.getSaveItemList().clear();
                        CachingManager.getSaveList().clear();
                    }

                    // Resets the user ID and auth token, drops the stored purchases, and clears
                    // print access and print user info. It then calls fetchAllPurchases with an
                    // empty string and clears the BConnect preferences.
                    PersistentManager.setUserId(0L);
                    PersistentManager.setAuthToken("");
                    PurchaseSynUtils.savePurchasesRecord(null);
                    PersistentManager.setPrintSubAllAccessValue(false);
                    PersistentManager.setPrintSubUserInfo("");
                    PurchaseHelper.getInstance().fetchAllPurchases("");
                    BConnectPreference.get().clear();

                    // Flags the save screen to launch login. If the server returned a token, it is
                    // kept with the user ID as temporary credentials and a meter sync request
                    // starts.
                    SaveFragment.isLaunchLoginActivity = true;
                    if(!TextUtils.isEmpty(responseModel.getAuth_token())) {
                        PersistentManager.setTempUserAuthToken(responseModel.getAuth_token());
                        PersistentManager.setTempUserId(String.valueOf(responseModel.getUser_id()));
                        MeterSynUtils.callRequestForGetMeterSyn();
                    }
                }
            }

            @Override
            public void onError(String errorMessage) {
                Log.d("onError", "onError: " + errorMessage);
            }
        });
    }
}
