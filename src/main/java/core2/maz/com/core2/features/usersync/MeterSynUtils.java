package core2.maz.com.core2.features.usersync;

import android.text.TextUtils;
import android.util.Log;

import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.mazapiclient.MazConnectAPICallback;
import core2.maz.com.core2.data.api.mazapiclient.MazConnectAPIClient;
import core2.maz.com.core2.data.model.GetMeterResponseModel;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;

/**
 * Reads the meter status of the temporary user (kept after sign-out) from the meters API: the
 * items the server has counted become the app's viewed items.
 */
public class MeterSynUtils {
    private static final String TAG = MeterSynUtils.class.getSimpleName();

    public static void callRequestForGetMeterSyn() {
        String userId = PersistentManager.getTempUserId();
        String authToken = PersistentManager.getTempUserAuthToken();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(authToken)) {
            return;
        }
        MazConnectAPIClient.getRequest().getMeterStatus(userId, authToken, authToken,
                AppConstants.isAmazon ? "amazon_mobile" : "android_mobile")
                .enqueue(new MazConnectAPICallback<GetMeterResponseModel>() {
                    @Override
                    public void onSuccess(GetMeterResponseModel response) {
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
