/*
 * Hands the device's push token to the Localytics wrapper and registers it with the app's push
 * notification server. onTokenRefresh only passes the fresh token to the wrapper.
 * sendRegistrationToServer also builds a request with the app id, key, token and default country,
 * serialises it to JSON and posts it. sendRegistrationToServerWithOutCountry posts JSON that the
 * caller prepared. Both posting methods parse the reply into a PushNotificationResponseContainer
 * and swallow failures.
 */
package core2.maz.com.core2.features.notification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.ParseManager;
import core2.maz.com.core2.data.api.WebServiceManager;
import core2.maz.com.core2.data.api.requestmodel.PushNotificationRequestContainer;
import core2.maz.com.core2.data.api.responsemodel.PushNotificationResponseContainer;
import core2.maz.com.core2.features.analytics.LocalyticsWrapper;
import core2.maz.com.core2.utills.BConnectPreference;
import core2.maz.com.core2.utills.exception.CoreException;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        LocalyticsWrapper.setPushRegistrationId(refreshedToken);
    }

    public static void sendRegistrationToServer(String token) {
        try {
            LocalyticsWrapper.setPushRegistrationId(token);
            // The request model is serialised to JSON before it is sent.
            String json = ParseManager.prepareJsonRequest(preparePushNotificationRequestModel(token));
            // A failure in serialising, calling or parsing surfaces as a CoreException, which is
            // only printed, so the caller gets no sign that registration failed.
            PushNotificationResponseContainer response = (PushNotificationResponseContainer) ParseManager.prepareWebServiceResponseObject(PushNotificationResponseContainer.class, WebServiceManager.callWebService(AppConstants.URL_PUSH_NOTIFICATION, json, 0, 30000));

        } catch (CoreException e) {
            e.printStackTrace();
        }
    }

    private static PushNotificationRequestContainer preparePushNotificationRequestModel(String token) {
        PushNotificationRequestContainer pushNotificationRequestContainer = new PushNotificationRequestContainer();
        pushNotificationRequestContainer.setCombo_app_id(AppConstants.APP_ID);
        pushNotificationRequestContainer.setKey("YOUR_PUSH_NOTIFICATION_KEY");
        pushNotificationRequestContainer.setToken(token);
        // The country is read from the stored preferences at call time, so it reflects the current
        // default country.
        pushNotificationRequestContainer.setCountry(BConnectPreference.get().getDefaultCountryAlpha());
        return pushNotificationRequestContainer;
    }

    public static void sendRegistrationToServerWithOutCountry(String json) {
        try {

            // The JSON goes out exactly as given; whatever fields it holds, a country or none, are
            // up to the caller.
            PushNotificationResponseContainer response = (PushNotificationResponseContainer) ParseManager.prepareWebServiceResponseObject(PushNotificationResponseContainer.class, WebServiceManager.callWebService(AppConstants.URL_PUSH_NOTIFICATION, json, 0, 30000));

        } catch (CoreException e) {
            e.printStackTrace();
        }
    }
}
