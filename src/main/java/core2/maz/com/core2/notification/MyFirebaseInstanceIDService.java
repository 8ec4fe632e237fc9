/*
 * Registers this device's push token with the app's server. sendRegistrationToServer builds a
 * request from the token, the app id, a key and the stored default country, turns it into JSON
 * with ParseManager, posts it to URL_PUSH_NOTIFICATION through WebServiceManager and parses the
 * reply into PushNotificationResponseContainer. sendRegistrationToServerWithOutCountry posts a
 * JSON body the caller has already built. Both catch CoreException and only print its stack trace,
 * so callers never learn whether registration worked. onTokenRefresh is empty, so a token reaches
 * the server only when something calls one of these static methods.
 */
package core2.maz.com.core2.notification;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;

import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.exception.CoreException;
import core2.maz.com.core2.managers.ParseManager;
import core2.maz.com.core2.managers.WebServiceManager;
import core2.maz.com.core2.requestmodel.PushNotificationRequestContainer;
import core2.maz.com.core2.responsemodel.PushNotificationResponseContainer;
import core2.maz.com.core2.utills.BConnectPreference;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
    }

    /**
     * Assembles the registration body, reading the country from the BConnectPreference singleton
     * at call time, so a change of the stored country is picked up on the next call.
     */
    private static PushNotificationRequestContainer preparePushNotificationRequestModel(String token)
    {

        PushNotificationRequestContainer pushNotificationRequestContainer = new PushNotificationRequestContainer();
        pushNotificationRequestContainer.setCombo_app_id(AppConstants.APP_ID);
        pushNotificationRequestContainer.setKey("YOUR_PUSH_NOTIFICATION_KEY");
        pushNotificationRequestContainer.setToken(token);
        pushNotificationRequestContainer.setCountry(BConnectPreference.get().getDefaultCountryAlpha());

        return pushNotificationRequestContainer;
    }

    public static void sendRegistrationToServer(String token)
    {
        try
        {
            PushNotificationResponseContainer pushNotificationResponseContainer;

            PushNotificationRequestContainer pushNotificationRequestContainer = preparePushNotificationRequestModel(token);

            String jsonRequest = ParseManager.prepareJsonRequest(pushNotificationRequestContainer);
            Log.e("Hello dev", "Push notification registration request prepared");
            String jsonResponse = WebServiceManager.callWebService(AppConstants.URL_PUSH_NOTIFICATION, jsonRequest,0, 30000);

            pushNotificationResponseContainer = (PushNotificationResponseContainer) ParseManager.prepareWebServiceResponseObject(PushNotificationResponseContainer.class, jsonResponse);


        }
        catch (CoreException pushNotificationException)
        {
            pushNotificationException.printStackTrace();
        }
    }

    /**
     * The caller supplies the whole JSON body, so unlike sendRegistrationToServer no app id, key
     * or country is added here.
     */
    public static void sendRegistrationToServerWithOutCountry(String jsonRequest)
    {
        try
        {
            PushNotificationResponseContainer pushNotificationResponseContainer;

            String jsonResponse = WebServiceManager.callWebService(AppConstants.URL_PUSH_NOTIFICATION, jsonRequest,0, 30000);

            pushNotificationResponseContainer = (PushNotificationResponseContainer) ParseManager.prepareWebServiceResponseObject(PushNotificationResponseContainer.class, jsonResponse);


        }
        catch (CoreException pushNotificationException)
        {
            pushNotificationException.printStackTrace();
        }
    }
}
