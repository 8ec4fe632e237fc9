/*
 * Signs a user in or up with the Facebook email, OAuth token and first name already held in
 * PersistentManager, so those must be stored before loginWithFacebook runs. When the kSingleSignOn
 * boolean resource is set, the request JSON is built by hand; otherwise a FacebookRequestContainer
 * is serialized through ParseManager. Both paths post to the email/Facebook signup URL and parse
 * the reply into a LoginResponseModel. A failed reply throws CoreException "2003". On success,
 * storeDataInSharedPreference logs analytics, saves the session, marks the user authenticated and
 * uploads saved-article progress.
 */
package core2.maz.com.core2.data.api;

import core2.maz.com.core2.R;
import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.constants.Constant;
import core2.maz.com.core2.data.api.mazapiclient.ApiManager;
import core2.maz.com.core2.data.api.mazapiclient.ApiUtils;
import core2.maz.com.core2.data.api.requestmodel.FBSignUpLoginRequestModel;
import core2.maz.com.core2.data.api.requestmodel.FacebookRequestContainer;
import core2.maz.com.core2.data.api.responsemodel.LoginResponseModel;
import core2.maz.com.core2.data.api.responsemodel.MasterResponse;
import core2.maz.com.core2.features.analytics.AnswersWrapper;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.utills.Utils;
import core2.maz.com.core2.utills.exception.CoreException;

/**
 *This class will handle all login and registration process.
 */
public class LoginAndRegistrationManger {

    private static void storeDataInSharedPreference(LoginResponseModel userData, String
                                                    facebookEmailId, String loginType, String password) throws CoreException {

        // A normal login always counts as a login event. Other types use the server's
        // already-exists flag: for example, "facebook" with already_exists false is logged as a
        // sign-up.
        if (loginType.equalsIgnoreCase(Constant.NORMAL_LOGIN_TYPE)) {
            AnswersWrapper.logLoginEvent(loginType);

        } else {
            if (userData.isAlready_exists()) {
                AnswersWrapper.logLoginEvent(loginType);

            } else {

                AnswersWrapper.logSignUpEvent(loginType);

            }
        }

        // These writes come before the authenticated flag is set, so the flag is only turned on
        // once every earlier step has finished without throwing.
        PersistentManager.setUserId(userData.getUser_id());
        PersistentManager.setAuthToken(userData.getAuth_token());
        PersistentManager.setDisplayName(userData.getDisplay_name());
        // The password is stored exactly as passed. The Facebook paths pass "" on single sign-on
        // and null otherwise.
        PersistentManager.storePass(password);

        // A null value skips the write and keeps any earlier stored Facebook email. Both Facebook
        // paths pass null.
        if (facebookEmailId != null) {
            PersistentManager.setFBEmail(facebookEmailId);
        }
        PersistentManager.setIsUserAuthenticationDone(true);

        //Registration analytics event with status.
        GoogleAnalyaticHandler.sendRegistrationEventToGA(loginType, userData.isAlready_exists());

        // Sends the saved articles progress to the server after login/signup.
        ApiManager.callSaveArticlesProgressApi(Utils.getUserId(), ApiUtils.getArticlesProgressRequest(MyApplication.getAppContext()), true);
    }


    public static void loginWithFacebook() throws CoreException {
        String requestContainerObject = null;
        String responseJson = null;
        MasterResponse responseContainer = null;
        LoginResponseModel loginResponseModel = null;

        // Single sign-on flow builds the request json directly.
        if (MyApplication.getInstance().getResources().getBoolean(R.bool.kSingleSignOn)) {
            String facebookEmailId = PersistentManager.getFBEmail();
            String fbOauthToken = PersistentManager.getFBToken();
            String displayName = PersistentManager.getFBFirstName();
            String appId = AppConstants.APP_ID;
            String platform = "Android";
            String includeSubscription = "true";
            // The user-supplied values are escaped, but appId is not. A null value from escapeJson
            // is concatenated as the text null inside quotes. This body also carries printsub and
            // platform fields next to app_user.
            String requestJson = "{" +
                    "\"app_user\":" +
                    "{" +
                    "\"email\":" + "\"" + escapeJson(facebookEmailId) + "\"" + "," +
                    "\"fb_oauth_token\":" + "\"" + escapeJson(fbOauthToken) + "\"" + "," +
                    "\"display_name\":" + "\"" + escapeJson(displayName) + "\"" + "," +
                    " \"app_id\": " + "\"" + appId + "\", " +
                    "\"app_type\": " + "\"" + "ComboApp" + "\"" +
                    "}, " +
                    "\"printsub\":" + "\"" + includeSubscription + "\"" + ", " +
                    "\"platform\": " + "\"" + platform + "\"" +
                    "}";
            responseJson = WebServiceManager.callWebService(AppConstants.URL_EMAIL_FACEBOOK_SIGNUP, requestJson, 0, 30000);
            responseContainer = ParseManager.prepareWebServiceResponseObject(LoginResponseModel.class, responseJson);
            loginResponseModel = (LoginResponseModel) responseContainer;
            // On failure the server's error text becomes the exception message, and nothing is
            // persisted.
            if (!loginResponseModel.isSuccess()) {
                throw new CoreException("2003", loginResponseModel.getError());
            }
            String emailID = null;
            storeDataInSharedPreference(loginResponseModel, emailID, Constant.FACEBOOK_LOGIN_TYPE, "");
            return;
        }


        // This path sends only the app_user object built by createFacebookRequestContainer,
        // serialized by JacksonHandler through ParseManager.
        requestContainerObject = ParseManager.prepareJsonRequest(createFacebookRequestContainer());


        String emailID = null;

        responseJson = WebServiceManager.callWebService(AppConstants.URL_EMAIL_FACEBOOK_SIGNUP, requestContainerObject, 0, 30000);
        responseContainer = ParseManager.prepareWebServiceResponseObject(LoginResponseModel.class, responseJson);
        loginResponseModel = (LoginResponseModel) responseContainer;
        if (!loginResponseModel.isSuccess()) {
            throw new CoreException("2003", loginResponseModel.getError());
        }

        storeDataInSharedPreference(loginResponseModel, emailID, Constant.FACEBOOK_LOGIN_TYPE, null);
    }

    // Escapes a value for use inside a json string literal; null stays null.
    private static String escapeJson(String value) {
        // A null input returns null instead of throwing, so callers can pass unset preference
        // values straight through.
        if (value == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            // Quotes and backslashes get a leading backslash, so a"b becomes a\"b.
            if (c == '"' || c == '\\') {
                builder.append('\\').append(c);
            } else if (c < 0x20) {
                builder.append(String.format("\\u%04x", (int) c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Reads the same three PersistentManager values as the single sign-on branch but sets no
     * printsub or platform fields.
     */
    private static FacebookRequestContainer createFacebookRequestContainer() {
        FacebookRequestContainer requestContainer = new FacebookRequestContainer();
        FBSignUpLoginRequestModel facebookRequestModel = new FBSignUpLoginRequestModel();

        facebookRequestModel.setApp_id(AppConstants.APP_ID);
        facebookRequestModel.setApp_type("ComboApp");

        facebookRequestModel.setEmail(PersistentManager.getFBEmail());
        facebookRequestModel.setFb_oauth_token(PersistentManager.getFBToken());


        facebookRequestModel.setDisplay_name(PersistentManager.getFBFirstName());
        requestContainer.setApp_user(facebookRequestModel);

        return requestContainer;
    }
}
