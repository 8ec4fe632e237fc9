/*
 * Static entry points that send saved-article, reading-progress, logout and image requests through
 * the shared MazConnectAPIClient service. The article and logout methods enqueue a Retrofit call
 * with a MazConnectAPICallback and react in onSuccess or onError; most only log, while the
 * saved-list fetch rebuilds cached state and a successful logout resets stored session data. The
 * image helpers call execute instead, so they block the calling thread and must run off the
 * Android main thread. Every method relies on MazConnectAPIClient having been set up so that
 * getRequest returns a service.
 */
package core2.maz.com.core2.data.api.mazapiclient;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.login.LoginManager;

import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.constants.AppConfig;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.api.requestmodel.ArticleProgressRequestModel;
import core2.maz.com.core2.data.api.requestmodel.SaveAllArticleRequestData;
import core2.maz.com.core2.data.api.requestmodel.SaveArticleRequestModel;
import core2.maz.com.core2.data.api.responsemodel.SavedArticlesResponseModel;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.LogoutResponseModel;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.data.model.RegisterUserModel;
import core2.maz.com.core2.data.model.ResponseModel;
import core2.maz.com.core2.data.model.UserModel;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.features.usersync.MeterSynUtils;
import core2.maz.com.core2.features.usersync.PurchaseSynUtils;
import core2.maz.com.core2.features.usersync.RememberSpot;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.fragments.SaveFragment;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.BConnectPreference;
import core2.maz.com.core2.utills.OnApiSuccessListener;
import core2.maz.com.core2.utills.Utils;
import core2.maz.com.core2.utills.asynctasks.HandleSaveAsynkTask;

import java.io.File;
import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class ApiManager {

    /**
     * The server's answer is only logged, so local saved lists are not changed here whether the
     * delete succeeds or fails.
     */
    public static void callDeleteSavedArticleApi(String userId, String articleId, String platform, String authToken) {
        MazConnectAPIClient.getRequest().deleteSavedArticleApi(userId, articleId, platform, authToken).enqueue(new MazConnectAPICallback<ResponseModel>() {
            @Override
            public void onSuccess(ResponseModel response) {
                Log.e(getClass().getSimpleName(), "onSuccess Response");
            }

            @Override
            public void onError(String message) {
                Log.e(getClass().getSimpleName(), "onError");
            }
        });
    }

    public static void callSaveArticleApi(String articleId) {
        // The platform tag is amazon_mobile on Amazon builds and android_mobile otherwise; the
        // saved-list fetch and the progress request use the same rule.
        SaveArticleRequestModel requestModel = new SaveArticleRequestModel(AppConstants.isAmazon ? "amazon_mobile" : "android_mobile", Utils.getAuthToken());
        MazConnectAPIClient.getRequest().saveArticleApi(Utils.getUserId(), articleId, requestModel).enqueue(new MazConnectAPICallback<ResponseModel>() {
            @Override
            public void onSuccess(ResponseModel response) {
                Log.e(getClass().getSimpleName(), "onSuccess Response");
            }

            @Override
            public void onError(String message) {
                Log.e(getClass().getSimpleName(), "onError");
            }
        });
    }

    /**
     * itemdis goes into the request body unchanged, next to the stored auth token and the numeric
     * user id turned into text.
     */
    public static void callSaveAllArticlesApi(String itemdis) {
        SaveAllArticleRequestData requestData = new SaveAllArticleRequestData(PersistentManager.getAuthToken(), String.valueOf(PersistentManager.getUserId()), itemdis);
        MazConnectAPIClient.getRequest().saveAllArticlesApi(requestData).enqueue(new MazConnectAPICallback<ResponseModel>() {
            @Override
            public void onSuccess(ResponseModel response) {
                Log.e(getClass().getSimpleName(), "onSuccess Response");
            }

            @Override
            public void onError(String message) {
                Log.e(getClass().getSimpleName(), "onError");
            }
        });
    }

    /**
     * Only a successful upload with isSyncData true goes on to RememberSpot's syncData; on error
     * nothing follows, so that step is skipped.
     */
    public static void callSaveArticlesProgressApi(String userId, ArticleProgressRequestModel requestModel, boolean isSyncData) {
        MazConnectAPIClient.getRequest().saveArticlesProgressApi(userId, requestModel).enqueue(new MazConnectAPICallback<ResponseModel>() {
            @Override
            public void onSuccess(ResponseModel response) {
                Log.e(getClass().getSimpleName(), "onSuccess Response");
                if (isSyncData) {
                    RememberSpot.getInstance(MyApplication.getAppContext()).syncData();
                }
            }

            @Override
            public void onError(String message) {
                Log.e(getClass().getSimpleName(), "onError");
            }
        });
    }

    /**
     * Fetches the user's saved articles and mirrors them locally: converts the contents to Menu
     * items, queues a background save for each item whose archive file is missing, writes the raw
     * response under the Save plus app id feed name, and refreshes the item and identifier caches.
     */
    public static void getSaveArticlesFromServer() {
        MazConnectAPIClient.getRequest().getSavedArticlesApi(Utils.getUserId(), AppConstants.isAmazon ? "amazon_mobile" : "android_mobile",
                Utils.getAuthToken()).enqueue(new MazConnectAPICallback<SavedArticlesResponseModel>() {
            @Override
            public void onSuccess(SavedArticlesResponseModel response) {
                Log.e(getClass().getSimpleName(), "onSuccess Response");
                // An empty response, or contents that convert to null or an empty list, returns
                // early and leaves the earlier caches and stored feed as they were.
                if (AppUtils.isEmpty(response)) {
                    return;
                }
                ArrayList<Menu> menuList = ApiUtils.prepareMenuList(response.getContents());

                if (menuList == null || menuList.isEmpty()) {
                    return;
                }

                for (Menu menu :
                        menuList) {
                    String bundlePath = FileManager.getFolderOnExternalDirectory("Archive") + File.separator + menu.getIdentifier();
                    final File jsonFile = new File(bundlePath);
                    // Existing archive files are kept, so only identifiers with no file on disk
                    // start a save task; the tasks run in parallel on the shared thread pool
                    // rather than the serial default executor.
                    if (!jsonFile.exists())
                        new HandleSaveAsynkTask(menu, 3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                // The stored text is response.toString(), so what lands on disk depends on that
                // model's toString.
                AppFeedManager.writeMenu("Save" + AppConfig.AppId, response.toString());
                CachingManager.setSaveItemList(menuList);
                // Identifiers are collected in the order of the Menu list, so position i in both
                // caches refers to the same article.
                ArrayList<String> itemIds = new ArrayList<>();
                if (!menuList.isEmpty()) {
                    for (Menu menu :
                            menuList) {
                        itemIds.add(menu.getIdentifier());
                    }
                    CachingManager.setSaveList(itemIds);
                }
            }

            @Override
            public void onError(String message) {
                Log.e(getClass().getSimpleName(), "onError");
            }
        });
    }

    /**
     * The request model carries the stored Facebook email; callSignOutApi reads platform and auth
     * token from it, and the same email is also sent as its own parameter.
     */
    public static void logoutFromApp(Context context, final OnApiSuccessListener onApiSuccessListener) {
        RegisterUserModel registerUserModel = new RegisterUserModel();
        registerUserModel.setApp_user(new UserModel(5, PersistentManager.getFBEmail(), "", "", "", ""));
        callSignOutApi(registerUserModel, PersistentManager.getFBEmail(), context, onApiSuccessListener);
    }

    private static void callSignOutApi(RegisterUserModel userModel, String email, final Context context, final OnApiSuccessListener onApiSuccessListener) {
        // Each consent flag is sent as true when granted and as null otherwise, never as false.
        MazConnectAPIClient.getRequest().signOut(userModel.getPlatform(), userModel.getAuth_token(), email, AppConstants.APP_ID, Utils.getAndroidId(context),
                PersistentManager.isGdprConsent() ? true : null, PersistentManager.isThirdPartyGdprConsent() ? true : null)
                .enqueue(new MazConnectAPICallback<LogoutResponseModel>() {
                    @Override
                    public void onSuccess(LogoutResponseModel response) {
                        // Only a non-empty response with success set clears local state; a failed
                        // response with error text shows that text as a toast, and one without
                        // error text does nothing.
                        if (!AppUtils.isEmpty(response) && response.success) {
                            Log.e(getClass().getSimpleName(), "onSuccess Response");
                            // Consent flags, the Facebook session, the saved feed file, the
                            // caches, credentials, purchase records and preferences are all reset
                            // before the listener hears of success.
                            PersistentManager.setIsGdprConsent(false);
                            PersistentManager.setIsThirdPartyGdprConsent(false);
                            // The Facebook SDK logout runs only when a Facebook token is stored.
                            if (!AppUtils.isEmpty(PersistentManager.getFBToken()))
                                LoginManager.getInstance().logOut();

                            PersistentManager.clearFBData();
                            MyApplication.getAppContext().deleteFile("Save" + AppConfig.AppId);
                            GoogleAnalyaticHandler.sendLogoutEventToGA();
                            // The item list is cleared along with the id list, but the check looks
                            // only at the id list being non-null and non-empty.
                            if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty()) {
                                CachingManager.getSaveItemList().clear();
                                CachingManager.getSaveList().clear();
                            }
                            // User id 0 and an empty token replace the stored credentials.
                            PersistentManager.setUserId(0L);
                            PersistentManager.setAuthToken("");
                            PurchaseSynUtils.savePurchasesRecord(null);
                            PersistentManager.setPrintSubAllAccessValue(false);
                            PersistentManager.setPrintSubUserInfo("");
                            // Purchases are fetched again with an empty argument after the stored
                            // purchase record was reset.
                            PurchaseHelper.getInstance().fetchAllPurchases("");
                            BConnectPreference.get().clear();
                            SaveFragment.isLaunchLoginActivity = true;
                            // A returned auth token and user id are kept as temporary credentials for the meter sync.
                            if (!TextUtils.isEmpty(response.getAuth_token())) {
                                PersistentManager.setTempUserAuthToken(response.getAuth_token());
                                PersistentManager.setTempUserId(String.valueOf(response.getUser_id()));
                                MeterSynUtils.callRequestForGetMeterSyn();

                            }
                            // The listener is optional and runs last, after every reset and after
                            // the meter sync request has been started.
                            if (onApiSuccessListener != null) onApiSuccessListener.onSuccess();

                        } else if (!AppUtils.isEmpty(response) && !AppUtils.isEmpty(response.getError())) {
                            Toast.makeText(context, response.getError(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // Transport or HTTP failures show the callback's message as a toast and
                        // leave all local state unchanged.
                        AppUtils.showToast(message);
                    }
                });
    }

    /**
     * Runs the request synchronously with execute, so IOException and other failures reach the
     * caller; returns null when the body is empty, otherwise decodes the stream through
     * FileManager's scaler with 1024 and 768 as its bounds.
     */
    public static Bitmap getBitmap(String bitmapurl) throws Exception {
        Bitmap contentImage = null;
        Call<ResponseBody> bitmapCall = MazConnectAPIClient.getRequest().downloadBitmap(bitmapurl);
        ResponseBody body = bitmapCall.execute().body();
        if (!AppUtils.isEmpty(body))
            contentImage = FileManager.getScaledDownBitmapFromUri(body.byteStream(), 1024, 768);
        return contentImage;
    }

    public static void downloadAndSaveImage(String imageUrl, String fileName) throws Exception {
        StringBuilder previewImageNameWithSize = null;
        if (imageUrl != null && imageUrl.length() > 0) {
            int startPoint = imageUrl.lastIndexOf(".");
            if (startPoint != -1) {
                previewImageNameWithSize = new StringBuilder(imageUrl);
                previewImageNameWithSize.insert(startPoint, "-2048");
            }
        }
        FileManager.getImagePath(getBitmap(previewImageNameWithSize.toString()), fileName);
    }

    /**
     * Unlike downloadAndSaveImage, the URL is fetched unchanged, with no size suffix inserted.
     */
    public static void downloadAndSaveSponsorImage(String imageUrl, String fileName) throws Exception {
        FileManager.getImagePath(getBitmap(imageUrl), fileName);
    }

    /**
     * Overload that hands the bitmap and a target folder to FileManager.getImage rather than
     * getImagePath.
     */
    public static void downloadAndSaveSponsorImage(String imageUrl, String fileName, String folderName) throws Exception {
        FileManager.getImage(getBitmap(imageUrl), fileName, folderName);
    }
}
