/*
 * Drives the login and sign-up screen: it validates the email and password, sends authentication
 * requests, and reports results back through ILoginView. Each attempt first calls setApiCallCount
 * to reset the shared counters, shows one progress dialog, and sends a register or login request
 * to the MazConnect backend. When AppConstants.isBloomberg() is true, a second BConnect request
 * runs alongside it. Every callback reports to dismissProgressDialog, which closes the dialog only
 * after the expected number of calls has finished. Successful MazConnect responses go through
 * storeDataInSharedPreference, which saves the session, logs analytics and starts meter and
 * purchase sync.
 */
package core2.maz.com.core2.ui.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import core2.maz.com.core2.R;
import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.constants.AppConfig;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.apiclient.BConnectAPICallback;
import core2.maz.com.core2.data.api.apiclient.BConnectAPIClient;
import core2.maz.com.core2.data.api.mazapiclient.MazConnectAPICallback;
import core2.maz.com.core2.data.api.mazapiclient.MazConnectAPIClient;
import core2.maz.com.core2.data.api.requestmodel.Info;
import core2.maz.com.core2.data.api.requestmodel.LoginUser;
import core2.maz.com.core2.data.api.responsemodel.BBLoginResponse;
import core2.maz.com.core2.data.model.GdprModel;
import core2.maz.com.core2.data.model.LoginResponseModel;
import core2.maz.com.core2.data.model.RegisterUserModel;
import core2.maz.com.core2.data.model.SubscriberDataModel;
import core2.maz.com.core2.data.model.UserModel;
import core2.maz.com.core2.features.analytics.AnswersWrapper;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.features.usersync.MeterSynUtils;
import core2.maz.com.core2.features.usersync.PurchaseSynUtils;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.managers.ValidationManager;
import core2.maz.com.core2.ui.fragments.SaveFragment;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.UiUtil;
import core2.maz.com.core2.utills.exception.CoreException;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import retrofit2.Call;

/**
 * Presenter Of Login
 */
public class LoginPresenter implements ILoginPresenter {

    /**
     * View that receives every dialog, toast and navigation request; callbacks reach it
     * asynchronously after network replies.
     */
    private ILoginView iLoginView;
    /**
     * Number of callbacks that have reported to dismissProgressDialog in the current attempt.
     */
    private int count = 0;
    /**
     * Number of callbacks expected per attempt: 2 on Bloomberg (MazConnect plus BConnect),
     * otherwise 1.
     */
    private int apiCalls = 0;
    /**
     * Starts true for each attempt and becomes false once any callback reports failure.
     */
    private boolean isAPISuccess = true;
    private CoreException coreException;

    public LoginPresenter(ILoginView iLoginView) {
        this.iLoginView = iLoginView;
    }

    /**
     * Checks run in order, and only the first failing one shows its message. For example, a blank
     * email never reaches the password checks. The six-character minimum applies only outside
     * Bloomberg, so "abc12" is rejected there.
     */
    @Override
    public void handleLogInSignupWithEmail(String email, String password, int loginSignUpMode) {
        if (TextUtils.isEmpty(email)) {
            iLoginView.showAlertDialogWithListener(R.string.validation_blank_field_email);
        } else if (!ValidationManager.isValidEmail(email)) {
            iLoginView.showAlertDialogWithListener(R.string.validation_invalid_email_msg);
        } else if (TextUtils.isEmpty(password)) {
            iLoginView.showAlertDialogWithListener(R.string.validation_blank_field_password);
        } else if (!AppConstants.isBloomberg() && password.length() < 6) {
            iLoginView.showAlertDialogWithListener(R.string.validation_password);
        } else if (!AppUtils.isInternetAvailableOnDevice()) {
            iLoginView.showAlertDialog(R.string.no_internet_avaialble);
        } else {
            // Logs in directly only when GDPR consent is stored and either third-party consent is
            // given or the user has no print subscription. Otherwise the credentials are handed to
            // the privacy-policy flow.
            if (PersistentManager.isGdprConsent() && (PersistentManager.isThirdPartyGdprConsent() || !AppUtils.hasPrintSubscription())) {
                // user already given GDPR opt in
                makeCreateLoginCall(email, password, loginSignUpMode); // call the sign in service
            } else {
                // Carries email, password and mode so the privacy-policy screen can resume the
                // same login once consent is given.
                Bundle bundle = new Bundle();
                bundle.putString("email", email);
                bundle.putString("password", password);
                bundle.putInt("loginType", loginSignUpMode);
                iLoginView.callDataPrivacyPolicy(bundle); // otherwise, show GDPR opt in dialog
            }
        }
    }

    /**
     * Method to handle Api Call for create or login
     *
     * @param email
     * @param password
     * @param loginSignUpMode
     */
    public void makeCreateLoginCall(String email, String password, int loginSignUpMode) {
        // Must run before any request is enqueued, because the callbacks increment the counters
        // this resets.
        setApiCallCount();
        executeCommonLoginAsyncTask(email, password, "", "", loginSignUpMode);
        // Mode 0 maps to the BConnect login call and mode 1 to the create call; the MazConnect
        // request has already been sent for either mode.
        if (AppConstants.isBloomberg()) {
            if (loginSignUpMode == 0)
                callUserLoginEmailApi(email, password);
            else if (loginSignUpMode == 1)
                callUserCreateApi(email, password);
        }
    }

    @Override
    public void handleTwitterApiCall(String token, String tokenSecret, int loginType) {
        // Uses the fixed type 4 for the MazConnect request whatever loginType is passed; the email
        // argument is null for Twitter.
        setApiCallCount();
        executeCommonLoginAsyncTask(null, null, token, tokenSecret, 4);
        if (AppConstants.isBloomberg()) {
            callTwitterLoginApi(token, tokenSecret);
        }
    }

    @Override
    public void performClickOnFacebookButton() {
        // Resets the counters before the view starts Facebook authentication, since
        // handleFaceBookApiCall does not reset them itself.
        setApiCallCount();
        iLoginView.facebookButtonClick();
    }

    @Override
    public void handleFaceBookApiCall() {
        // Type 2 reads the Facebook email and token from PersistentManager, so they must be stored
        // before this runs.
        executeCommonLoginAsyncTask(null, null, "", "", 2);
        if (AppConstants.isBloomberg()) {
            callFacebookLoginApi(PersistentManager.getFBToken());
        }
    }

    @Override
    public void performCancelLoginDialogOperation() {
        iLoginView.cancelLoginDialog();
    }

    @Override
    public void performClickToOpenEmailPrivacyPolicy() {
        iLoginView.openEmailPrivacyPolicy();
    }

    @Override
    public void performClickToOpenTermsOfUse() {
        iLoginView.openTermsOfUse();
    }

    @Override
    public void performClickToOpenFaceBookPrivacyPolicy() {
        iLoginView.openFacebookPrivacyPolicy();
    }

    @Override
    public void performClickToShowCreateAnAccountDialog() {
        iLoginView.showCreateAccountDialog();
    }

    @Override
    public void performClickToShowForgotPasswordDialog() {
        iLoginView.showForgotPasswordDialog();
    }

    @Override
    public void handleClickOnHaveAccount() {
        iLoginView.clickOnHaveAccount();
    }

    @Override
    public void handleClickOnDoNotHaveAccount() {
        iLoginView.clickOnDoNotHaveAccount();
    }

    private void callUserLoginEmailApi(String email, String password) {
        // With an empty email or password nothing is sent and no callback reports to the dialog
        // counter.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            Info info = new Info();
            info.setEmail(email);
            info.setPassword(password);
            LoginUser params = new LoginUser();
            params.setInfo(info);
            // Encoding or hashing exceptions are only printed and are not shown to the view.
            try {
                userLoginEmailAPI(params);
            } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
    }

    private void userLoginEmailAPI(LoginUser params) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Enqueued asynchronously; exactly one of the two callbacks reports to
        // dismissProgressDialog.
        Call<BBLoginResponse> call = BConnectAPIClient.getRequest().userLoginEmail(params);
        call.enqueue(new BConnectAPICallback<BBLoginResponse>() {
            @Override
            public void onSuccess(BBLoginResponse o) {
                Log.d("Success", "onSuccess() called with: o = [" + o + "]");
                // The view saves the BConnect response before the success is counted toward
                // closing the dialog.
                iLoginView.saveUserData(o);
                dismissProgressDialog(true);
                AppUtils.showToast(o.toString());
            }

            @Override
            public void onError(String errors) {
                Log.d("Error", "onError() called with: errors = [" + errors + "]");
                // Counts as a failure, so when the last call finishes the dialog closes without
                // notifying the activity's dismiss listener.
                dismissProgressDialog(false);
                iLoginView.showAlertDialog(errors);
            }
        });
    }

    private void callUserCreateApi(String email, String password) {
        // Same guard as the login path: empty input sends nothing and leaves the counter short.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            Info info = new Info();
            info.setEmail(email);
            info.setPassword(password);
            LoginUser params = new LoginUser();
            params.setInfo(info);
            try {
                userCreateAPI(params);
            } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the account-creation request and handles its callbacks the same way as
     * userLoginEmailAPI.
     */
    private void userCreateAPI(LoginUser params) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        Call<BBLoginResponse> call = BConnectAPIClient.getRequest().userCreate(params);
        call.enqueue(new BConnectAPICallback<BBLoginResponse>() {
            @Override
            public void onSuccess(BBLoginResponse o) {
                Log.d("Success", "onSuccess() called with: o = [" + o + "]");
                iLoginView.saveUserData(o);
                dismissProgressDialog(true);
                AppUtils.showToast(o.toString());
            }

            @Override
            public void onError(String errors) {
                Log.d("Error", "onError() called with: errors = [" + errors + "]");
                dismissProgressDialog(false);
                iLoginView.showAlertDialog(errors);
            }
        });
    }

    /**
     * Builds the BConnect Twitter payload from the token and secret; unlike the email path, it
     * performs no emptiness check.
     */
    private void callTwitterLoginApi(String token, String tokenSecret) {
        Info info = new Info();
        info.setToken(token);
        info.setTwitterSecret(tokenSecret);
        LoginUser params = new LoginUser();
        params.setInfo(info);
        try {
            userTwitterLoginAPI(params);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    private void userTwitterLoginAPI(LoginUser params) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // The dialog already exists from executeCommonLoginAsyncTask, so this only re-shows it if
        // it is hidden.
        showProgressDialog();
        Call<BBLoginResponse> call = BConnectAPIClient.getRequest().userTwitterLogin(params);
        call.enqueue(new BConnectAPICallback<BBLoginResponse>() {
            @Override
            public void onSuccess(BBLoginResponse o) {
                Log.d("Success", "onSuccess() called with: o = [" + o + "]");
                iLoginView.saveUserData(o);
                dismissProgressDialog(true);
                AppUtils.showToast(o.toString());
            }

            @Override
            public void onError(String errors) {
                Log.d("Error", "onError() called with: errors = [" + errors + "]");
                dismissProgressDialog(false);
                // The Twitter error path is the only one that shows the error both as a toast and
                // as an alert.
                AppUtils.showToast(errors);
                iLoginView.showAlertDialog(errors);
            }
        });
    }

    /**
     * The Facebook BConnect payload carries only the token read by handleFaceBookApiCall.
     */
    private void callFacebookLoginApi(String token) {
        Info info = new Info();
        info.setToken(token);
        LoginUser params = new LoginUser();
        params.setInfo(info);
        try {
            userFacebookLoginAPI(params);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    private void userFacebookLoginAPI(LoginUser params) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        Call<BBLoginResponse> call = BConnectAPIClient.getRequest().userFacebookLogin(params);
        call.enqueue(new BConnectAPICallback<BBLoginResponse>() {
            @Override
            public void onSuccess(BBLoginResponse o) {
                Log.d("Success", "onSuccess() called with: o = [" + o + "]");
                iLoginView.saveUserData(o);
                dismissProgressDialog(true);
                AppUtils.showToast(o.toString());
            }

            @Override
            public void onError(String errors) {
                Log.d("Error", "onError() called with: errors = [" + errors + "]");
                dismissProgressDialog(false);
                iLoginView.showAlertDialog(errors);
            }
        });
    }

    /**
     * Prepares one attempt. For example, on Bloomberg apiCalls becomes 2, so the dialog stays open
     * until both the MazConnect and BConnect callbacks arrive.
     */
    public void setApiCallCount() {
        this.count = 0;
        this.apiCalls = (AppConstants.isBloomberg()) ? 2 : 1;
        this.isAPISuccess = true;
        this.coreException = null;
    }

    /**
     * Progress Dialog
     */
    public Dialog dialog;

    /**
     * Display Progress Dialog
     */
    public void showProgressDialog() {
        // Creates the dialog lazily and reuses it until dismissProgressDialog clears it after the
        // last call.
        if (dialog == null) {
            dialog = UiUtil.showProgressDialog(iLoginView.getLoginActivity());
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // The cast requires the login activity to implement DialogInterface.OnDismissListener,
        // otherwise it throws ClassCastException.
        dialog.setOnDismissListener((DialogInterface.OnDismissListener) iLoginView.getLoginActivity());
    }

    /**
     * Dismiss Progress Dialog
     */
    public void dismissProgressDialog(boolean isSuccess) {
        // Each callback adds one, whether it succeeded or not.
        count++;
        if (!isSuccess) {
            isAPISuccess = false;
        }
        // For example, on Bloomberg the first callback makes count 1 and nothing closes; the
        // second makes count 2 and the dialog closes. The MazConnect callbacks always pass true,
        // so only BConnect errors clear isAPISuccess.
        if (count >= apiCalls) {
            if (dialog != null) {
                if (!isAPISuccess) {
                    // Removing the listener before dismissal stops the activity's onDismiss from
                    // running after a failed attempt.
                    dialog.setOnDismissListener(null);
                }
                UiUtil.dismissDialog(dialog);
                dialog.setOnDismissListener(null);
                // Cleared so the next attempt builds a fresh dialog; later callbacks past apiCalls
                // find it null and do nothing.
                dialog = null;
            }
        }
    }

    /**
     * Execute Common Login
     *
     * @param emailId
     * @param password
     * @param fbToken
     * @param loginType
     */
    private void executeCommonLoginAsyncTask(String emailId, String password, String fbToken, String twitterSecret, int loginType) {
        // Shows the dialog before any request so every callback path has one to close.
        showProgressDialog();
        // EmailId Login and SignUp
        if (loginType == 0) {
            UserModel usermodel2 = new UserModel(loginType, emailId, password, "", "", "");
            // Needed here because callLoginUserApi, unlike callRegisterUserApi, does not attach
            // GDPR consent itself.
            GdprModel gdprModel = new GdprModel(PersistentManager.isGdprConsent(), PersistentManager.isThirdPartyGdprConsent());
            usermodel2.setGdpr(gdprModel);
            RegisterUserModel userrequest = new RegisterUserModel();
            // On Bloomberg, email login goes to the register endpoint with force set; elsewhere it
            // uses the login endpoint.
            if (AppConstants.isBloomberg())
                userrequest.setForce(true);
            userrequest.setApp_user(usermodel2);
            if (AppConstants.isBloomberg())
                callRegisterUserApi(userrequest, 1, emailId, "Email");
            else
                callLoginUserApi(userrequest, 0, emailId, "Email");
        }
        // EmailId SignUp
        else if (loginType == 1) {
            RegisterUserModel userrequest = new RegisterUserModel();
            // Sign-up always uses the register endpoint; force is set only on Bloomberg.
            userrequest.setApp_user(new UserModel(loginType, emailId, password, "", "", ""));
            if (AppConstants.isBloomberg())
                userrequest.setForce(true);
            callRegisterUserApi(userrequest, 1, emailId, "Email");
        }
        // Twitter Login and SignUp
        else if (loginType == 4) {
            RegisterUserModel userrequest = new RegisterUserModel();
            // The Twitter token goes in the fifth constructor slot and the secret in the sixth;
            // emailId is null on this path.
            userrequest.setApp_user(new UserModel(loginType, emailId, "", "", fbToken, twitterSecret));
            callRegisterUserApi(userrequest, 1, emailId, "Twitter");
        }
        // FaceBook Login and SignUp
        else if (loginType == 2) {
            RegisterUserModel userrequest = new RegisterUserModel();
            // The Facebook token goes in the fourth slot. The email comes from PersistentManager,
            // but the email passed on is null, so it is not saved again.
            userrequest.setApp_user(new UserModel(loginType, PersistentManager.getFBEmail(), "", PersistentManager.getFBToken(), "", ""));
            callRegisterUserApi(userrequest, 1, emailId, "Facebook");
        }
    }

    /**
     * Call REST API to Login User
     *
     * @param registerUserModel
     * @param serviceID
     * @param email
     * @param eventParam        specifies whether user login using facebook/twitter/email
     */
    public void callLoginUserApi(RegisterUserModel registerUserModel, int serviceID,
                                 final String email, final String eventParam) {
        Call<LoginResponseModel> call1 = MazConnectAPIClient.getRequest().loginUser(registerUserModel);
        call1.enqueue(new MazConnectAPICallback<LoginResponseModel>() {
            @Override
            public void onSuccess(LoginResponseModel loginResponseModel) {
                // Saves the session only when the body is present and reports success; the stored
                // auth type is "login".
                if (!AppUtils.isEmpty(loginResponseModel) && loginResponseModel.isSuccess()) {
                    Log.e(getClass().getSimpleName(), "onSuccess Response");
                    storeDataInSharedPreference(loginResponseModel, "login", email, eventParam);
                } else {
                    // Both a null response and one with isSuccess false land here. With a null
                    // response no error text is available, so the exception carries none.
                    CoreException exception = new CoreException("2008", loginResponseModel != null ? loginResponseModel.getError() : null);
                    iLoginView.passCoreExceptionObjectToView(exception);
                }
                // Reported as success in both branches, so a rejected login still counts toward
                // closing the dialog normally.
                dismissProgressDialog(true);
            }

            @Override
            public void onError(String errors) {
                // Network errors also count as success for the dialog; the error text is passed to
                // the view as a CoreException with code "2008".
                dismissProgressDialog(true);
                CoreException exception = new CoreException("2008", errors);
                iLoginView.passCoreExceptionObjectToView(exception);
            }
        });
    }

    /**
     * Call REST API to register User
     *
     * @param registerUserModel
     * @param serviceID
     * @param email
     * @param eventParam        specifies whether user signup using facebook/twitter/email
     */
    public void callRegisterUserApi(RegisterUserModel registerUserModel, int serviceID,
                                    final String email, final String eventParam) {
        // Replaces any GDPR data on app_user with the current stored consent, so every register
        // request carries it. This requires getApp_user() to be non-null, which all callers here
        // ensure.
        GdprModel gdprModel = new GdprModel(PersistentManager.isGdprConsent(), PersistentManager.isThirdPartyGdprConsent());
        registerUserModel.getApp_user().setGdpr(gdprModel);

        Call<LoginResponseModel> call1 = MazConnectAPIClient.getRequest().registerUser(registerUserModel);
        call1.enqueue(new MazConnectAPICallback<LoginResponseModel>() {
            @Override
            public void onSuccess(LoginResponseModel loginResponseModel) {
                if (!AppUtils.isEmpty(loginResponseModel) && loginResponseModel.isSuccess()) {
                    Log.e(getClass().getSimpleName(), "onSuccess Response");
                    // Every register path, including Twitter and Facebook, passes auth type
                    // "email"; only eventParam tells the methods apart.
                    storeDataInSharedPreference(loginResponseModel, "email", email, eventParam);
                } else {
                    CoreException exception = new CoreException("2008", loginResponseModel != null ? loginResponseModel.getError() : null);
                    iLoginView.passCoreExceptionObjectToView(exception);
                }

                dismissProgressDialog(true);
            }

            @Override
            public void onError(String errors) {
                // As in the login call, an error is counted as success for dialog purposes before
                // the exception reaches the view.
                dismissProgressDialog(true);
                Log.e(getClass().getSimpleName(), "onError");
                CoreException exception = new CoreException("2008", errors);
                iLoginView.passCoreExceptionObjectToView(exception);
            }
        });
    }

    /**
     * Method to store user data in shared pref
     *
     * @param loginResponseModel
     * @param authType           specifies whether user login, signup using facebook/twitter/email
     * @param authId             specifies whether user login using facebook then email of the authenticated user or null
     * @param eventParam         specifies whether user register using facebook/twitter/email
     */
    private void storeDataInSharedPreference(LoginResponseModel loginResponseModel, String authType, String authId, String eventParam) {
        try {
            // A "login" auth type always logs a login event; otherwise the server's already_exists
            // flag chooses between login and sign-up.
            if (authType.equalsIgnoreCase("login")) {
                AnswersWrapper.logLoginEvent(authType);
            } else {
                if (loginResponseModel.isAlready_exists()) {
                    AnswersWrapper.logLoginEvent(authType);
                } else {
                    AnswersWrapper.logSignUpEvent(authType);
                }
            }
            if (AppConfig.isEnableFaceBookAnalytics) {
                logFBLoginEvent(eventParam);
            }

            // Clears a static flag on SaveFragment once authentication succeeds.
            SaveFragment.isLaunchLoginActivity = false;
            // The GA subscription event fires only for the print-subscription flow when login was
            // not skipped and the app is not Bloomberg. Its label joins the header title with the
            // login-type name indexed by the current pager page.
            if (iLoginView.checkIfFromPrintSub() && !iLoginView.isLoginSkip() && !AppConstants.isBloomberg()) {
                GoogleAnalyaticHandler.logEventToGA("Subscriptions",
                        "Authenticated Access", iLoginView.getHeaderTitle() + " | " + AppConfig.SUBSCRIBER_LOGIN_TYPE_NAMES[iLoginView.getViewPagerItem()]);
            }

            // Persists the identity and token; the later steps depend on these values being
            // stored.
            PersistentManager.setUserId(loginResponseModel.getUser_id());
            PersistentManager.setAuthToken(loginResponseModel.getAuth_token());
            PersistentManager.setIsUnifiedLogin(loginResponseModel.isUnified_login());
            PersistentManager.setDisplayName(loginResponseModel.getDisplay_name());

            if (loginResponseModel != null && loginResponseModel.getSubscriberdata() != null) {
                SubscriberDataModel subscriberDataModel = loginResponseModel.getSubscriberdata();
                // A print subscription is recorded only when both the start and end dates are
                // non-empty.
                if (!AppUtils.isEmpty(subscriberDataModel.getStartdate()) && !AppUtils.isEmpty(subscriberDataModel.getEnddate()))
                    PurchaseHelper.getInstance().insertPrintSubscription(subscriberDataModel.getStartdate(), subscriberDataModel.getEnddate());
                // Only ever sets all-access to true; a response without it leaves any earlier
                // stored value unchanged.
                if (subscriberDataModel.isAllAccessActive()) {
                    PersistentManager.setPrintSubAllAccessValue(true);
                }

                if (!TextUtils.isEmpty(subscriberDataModel.getUserMessageDescription()))
                    iLoginView.showToastOnUiThread(loginResponseModel.getSubscriberdata().getUserMessageDescription());
            }
            // For email flows the email address is stored under the FB email key; Twitter passes
            // null and skips this step.
            if (authId != null) {
                PersistentManager.setFBEmail(authId);
            }
            // Marks the user authenticated only after the identity fields are saved, then starts
            // meter sync.
            PersistentManager.setIsUserAuthenticationDone(true);
            MeterSynUtils.callRequestForGetMeterSyn();
            if (!AppConstants.isBloomberg()) {
                // Outside Bloomberg, stored print-subscription info is linked to the new account;
                // without it, local and server purchases are fetched instead.
                if (!TextUtils.isEmpty(PersistentManager.getPrintSubUserInfo())) {
                    PurchaseSynUtils.linkPrintSubToLoginAppUserRequest();
                } else {
                    PurchaseHelper.getInstance().fetchAllPurchases("");
                    PurchaseSynUtils.callGetPurchasesMadeByUser();
                }
            }

            // Sends a GA registration event whose outcome depends on the auth type and the
            // already_exists flag.
            GoogleAnalyaticHandler.sendRegistrationEventToGA(authType, loginResponseModel.isAlready_exists());
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Method to Log Facebook Login Event
     *
     * @param eventParam
     */
    private void logFBLoginEvent(String eventParam) {
        // The bundle records "Email", "Twitter" or "Facebook" as the registration method for the
        // Facebook completion event.
        Bundle bundle = new Bundle();
        bundle.putString("fb_registration_method", eventParam);
        logFbEvent("fb_mobile_complete_registration", bundle);
    }

    private void logFbEvent(String eventName, Bundle bundle) {
        // Goes through the application-wide event logger held by MyApplication.
        MyApplication.getInstance().getAppLoggerInstance().logEvent(eventName, bundle);
    }

}
