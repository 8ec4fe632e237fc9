/*
 * Two fire-and-forget calls to the meters API through MazConnectAPIClient. One posts the
 * viewed-item list under the current user id; the other fetches the server's list and, when the
 * reply has no error, passes its contents to MeteringManager.setViewedItems. Results arrive
 * asynchronously in enqueue callbacks, and there are no retries: failures are only logged.
 */
package core2.maz.com.core2.features.usersync;

import android.text.TextUtils;
import android.util.Log;

import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.mazapiclient.MazConnectAPICallback;
import core2.maz.com.core2.data.api.mazapiclient.MazConnectAPIClient;
import core2.maz.com.core2.data.model.GetMeterResponseModel;
import core2.maz.com.core2.data.model.SaveMeterRequestModel;
import core2.maz.com.core2.data.model.SaveMeterResponseModel;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.utills.Utils;

import java.util.List;

/**
 * Keeps the meter on the meters API: the signed-in user's counted items are posted as views are
 * counted, and read back (for the signed-in user, else the temporary user kept after sign-out);
 * the items the server has counted are added to the app's viewed items.
 */
public class MeterSynUtils {
    private static final String TAG = MeterSynUtils.class.getSimpleName();

    public static void callRequestForSaveMeterSyn(List<String> viewedItems) {
        // The whole list goes in one request model under Utils.getUserId(); a successful reply is
        // not read.
        MazConnectAPIClient.getRequest().saveMeterStatus(Utils.getUserId(), new SaveMeterRequestModel(viewedItems))
                .enqueue(new MazConnectAPICallback<SaveMeterResponseModel>() {
                    @Override
                    public void onSuccess(SaveMeterResponseModel response) {
                    }

                    @Override
                    public void onError(String message) {
                        Log.e(TAG, "Unable to save meter status: " + message);
                    }
                });
    }

    public static void callRequestForGetMeterSyn() {
        String userId = Utils.getUserId();
        String authToken = Utils.getAuthToken();
        // The read is sent only when both a user id and an auth token exist.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(authToken)) {
            return;
        }
        // The auth token fills two parameters, and the last argument names the platform:
        // amazon_mobile on Amazon builds, otherwise android_mobile.
        MazConnectAPIClient.getRequest().getMeterStatus(userId, authToken, authToken,
                AppConstants.isAmazon ? "amazon_mobile" : "android_mobile")
                .enqueue(new MazConnectAPICallback<GetMeterResponseModel>() {
                    @Override
                    public void onSuccess(GetMeterResponseModel response) {
                        // A non-empty error takes precedence over contents and is only logged. An
                        // error, a null response or null contents all leave the stored viewed
                        // items unchanged.
                        if (response != null && !TextUtils.isEmpty(response.getError())) {
                            Log.e(TAG, "Meter status: " + response.getError());
                        } else if (response != null && response.getContents() != null) {
                            MeteringManager.setViewedItems(response.getContents());
                        }
                    }

                    @Override
                    public void onError(String message) {
                        Log.e(TAG, "Unable to read meter status: " + message);
                    }
                });
    }
}
