/*
 * Runs the sign-in screen, offering Facebook, Twitter and email login, email sign-up and a
 * password-reset request, styled from cached LoginUiMetaData. Each request starts a
 * CommonLoginAsyncTask and, when the AppConstants flag tested throughout is true, also a
 * BConnectAPIClient call. The activity shares one progress dialog between those requests, and two
 * counters decide when it may close. Closing the dialog with its dismiss listener still attached
 * runs onDismiss, which reports an error, confirms a reset, or sets the result and finishes.
 * setApiCallCount must run before each request so the counters and the stored error start clean.
 */
package core2.maz.com.core2.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import core2.maz.com.core2.R;
import core2.maz.com.core2.apiclient.BConnectAPICallback;
import core2.maz.com.core2.apiclient.BConnectAPIClient;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.exception.CoreException;
import core2.maz.com.core2.managers.CachingManager;
import core2.maz.com.core2.managers.FacebookManager;
import core2.maz.com.core2.managers.LoginAndRegistrationManger;
import core2.maz.com.core2.managers.MParticleHandler;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.managers.ValidationManager;
import core2.maz.com.core2.model.ValidationError;
import core2.maz.com.core2.requestmodel.AddSubscriptionModel;
import core2.maz.com.core2.requestmodel.AdditionalProviderData;
import core2.maz.com.core2.requestmodel.GoogleModel;
import core2.maz.com.core2.requestmodel.Info;
import core2.maz.com.core2.requestmodel.LoginUser;
import core2.maz.com.core2.responsemodel.BBLoginResponse;
import core2.maz.com.core2.responsemodel.LoginUiMetaData;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.BConnectPreference;
import core2.maz.com.core2.utills.UiUtil;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * <p/>
 * Allows User to Login to the app
 */
public class LoginActivity extends Activity implements DialogInterface.OnDismissListener {

    @BindView(R.id.textViewLogInWithEmail)
    TextView login;
    @BindView(R.id.textViewHaveAccount)
    TextView textViewHaveAccount;
    @BindView(R.id.textViewDonotHaveAccount)
    TextView textViewNotHaveAccount;
    @BindView(R.id.textViewCreateAccount)
    TextView createAccount;
    @BindView(R.id.textViewResetPassword)
    TextView resetPassword;
    @BindView(R.id.textViewEmailPrivacyPolicy)
    TextView textViewEmailPrivacyPolicy;
    @BindView(R.id.textViewEmailForgotPassword)
    TextView textViewEmailForgotPassword;
    @BindView(R.id.textViewFacebookPrivacyPolicy)
    TextView fbPrivacy;
    @BindView(R.id.editTextLoginEmail)
    EditText loginEmail;
    @BindView(R.id.editTextLoginPassword)
    EditText loginPassword;
    @BindView(R.id.fbContainer)
    LinearLayout fbContainer;
    @BindView(R.id.emailContainer)
    LinearLayout emailContainer;
    @BindView(R.id.txt_login_header)
    TextView txt_login_header;
    @BindView(R.id.txt_email_header)
    TextView txt_email_header;
    @BindView(R.id.txt_reset_header)
    TextView txt_reset_header;
    @BindView(R.id.editTextResetEmail)
    EditText resetEmail;
    @BindView(R.id.forgotPasswordContainer)
    LinearLayout forgorPasswordContainer;
    @BindView(R.id.textViewUseAnEmailLogin)
    TextView useEmailLogin;
    @BindView(R.id.textViewUseAnEmailCreate)
    TextView useEmailCreate;
    @BindView(R.id.imageViewFacebookClose)
    ImageView imageClose;
    @BindView(R.id.linLay_facebook)
    LinearLayout linLay_facebook;
    @BindView(R.id.linLay_twitter)
    LinearLayout linLay_twitter;


    @BindView(R.id.relLay_forgotPassword)
    RelativeLayout relLay_forgotPassword;

    /**
     * Number of request completions reported to dismissProgressDialog since the last
     * setApiCallCount.
     */
    private int count = 0;
    /**
     * Number of completions needed before the progress dialog closes: 2 when the AppConstants flag
     * is set (background task plus REST call), otherwise 1.
     */
    private int apiCalls = 0;
    /**
     * Read once when the activity is built. When it is null, all styling falls back to the
     * defaults in handleMCData and the layout's own visibility is kept.
     */
    LoginUiMetaData loginUiMetaData = CachingManager.getLoginUiMetaData();
    /**
     * Becomes false as soon as any completion reports failure and stays false until
     * setApiCallCount resets it.
     */
    private boolean isAPISuccess = true;
    private boolean isFirstSave = false;
    private boolean isRegistrationWall = false;
    private boolean isNewSubscriber = false;
    private boolean isFromPrint = false;
    /**
     * Stays -1 only when the starting intent has no extras, because Bundle.getInt returns 0 for a
     * missing key. getIntentObjectSendToPreviousActivity returns no data while it is -1.
     */
    private int selectedMenuItemPositon = -1;
    private String eventType = "", identifier = "", deepLinkContentUrl = "";
    private TwitterAuthClient mTwitterAuthClient;
    private CommonLoginAsyncTask commonLoginAsyncTask;
    /**
     * Request type of the latest executeCommonLoginAsyncTask call, read by onDismiss: 0 email
     * login, 1 email sign-up, 2 Facebook, 3 password reset, 4 Twitter.
     */
    private int loginType;

    /**
     * Set by the background task when a CoreException is thrown and cleared by setApiCallCount.
     * onDismiss treats a non-null value as a failed request.
     */
    public CoreException coreException;
    /**
     * Single progress dialog reused by every request. dismissProgressDialog sets it to null so the
     * next showProgressDialog builds a new one.
     */
    public Dialog dialog;
    private BConnectPreference bConnectPreference;
    /**
     * Filled by the Twitter authorize callback and read later by the background task (type 4) and
     * callTwitterLoginApi.
     */
    private String twitterToken;
    private String twitterSecret;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the keyboard stays hidden when the window first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_layout);
        AppUtils.setStatusBarColor(this);
        ButterKnife.bind(this);
        // Touching outside the window does not close the activity, so leaving goes through the
        // close image or back, which both return RESULT_CANCELED.
        setFinishOnTouchOutside(false);
        if (AppUtils.isSmartPhone(this))
            setBottomPadding();
        bConnectPreference = BConnectPreference.get();
        // Missing booleans read as false and missing strings as null, so each flag only changes
        // the header text when the caller set it.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            isFirstSave = extras.getBoolean("isFirstSave");
            isRegistrationWall = extras.getBoolean("isRegistrationWall");
            isNewSubscriber = extras.getBoolean("isNewSubscriber");
            isFromPrint = extras.getBoolean("isFromPrint");
            selectedMenuItemPositon = extras.getInt("position");
            eventType = extras.getString("event_type");
            identifier = extras.getString("identifier");
            deepLinkContentUrl = extras.getString("deep_link_content_url");
        }
        // The Facebook callback is set up only on a fresh start and is not repeated when the
        // activity is recreated with saved state.
        if (savedInstanceState == null) {
            FacebookManager.initializeFacebookCallback(LoginActivity.this);
        }
        // Order matters: the Twitter client must exist before onActivityResult can forward to it,
        // and handleMCData styles views that ButterKnife.bind has already attached.
        handleTwitterIntegration();
        handleMCData();
        handleTypeOfLogin();
    }

    /**
     * Shows the Facebook and Twitter rows according to the metadata flags. When email is the only
     * method, the email form replaces the social panel; otherwise the use-email links appear
     * beside the social rows.
     */
    private void handleTypeOfLogin() {
        if (loginUiMetaData != null) {
            if (loginUiMetaData.isFb()) {
                linLay_facebook.setVisibility(View.VISIBLE);
            } else {
                linLay_facebook.setVisibility(View.GONE);
            }
            if (loginUiMetaData.isTw()) {
                linLay_twitter.setVisibility(View.VISIBLE);
            } else {
                linLay_twitter.setVisibility(View.GONE);
            }
            if (loginUiMetaData.isEm()) { // Email visible
                if (!loginUiMetaData.isFb() && !loginUiMetaData.isTw()) { // if email is visible but FB and Twitter not
                    fbContainer.setVisibility(View.GONE);
                    emailContainer.setVisibility(View.VISIBLE);
                } else {
                    useEmailCreate.setVisibility(View.VISIBLE);
                    useEmailLogin.setVisibility(View.VISIBLE);
                }
            } else {
                useEmailCreate.setVisibility(View.GONE);
                useEmailLogin.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks every color and header string from the metadata when present and non-empty, otherwise
     * from the defaults below. The header strings contain a literal backslash followed by n, which
     * is turned into a real line break before display. Color.parseColor throws on a malformed
     * color string, so bad metadata fails here.
     */
    private void handleMCData() {

        String txt_login_header = "#000000";
        String txt_button = "#ffffff";
        String bg_color = "#F1F1F5";
        String button_color = "#000000";
        String link_color = "#000000";
        String txt_first_save = "REGISTER FOR A FREE ACCOUNT TO\\nSAVE ARTICLES TO READ LATER OFFLINE";
        String txt_registration_wall = "REGISTER FOR A FREE ACCOUNT\\nTO ACCESS 2 MORE FREE ARTICLES";
        String txt_new_subscriber = "REGISTER TO SYNC YOUR SUBSCRIPTION\\nACROSS DEVICES AND THE WEB";
        String txt_url = "One last step! Register a free account\\nto enjoy on all your favorite devices";

        if (loginUiMetaData != null) {

            if (loginUiMetaData.getHeaderTextColor() != null && !loginUiMetaData.getHeaderTextColor().isEmpty()) {
                txt_login_header = loginUiMetaData.getHeaderTextColor();
            }
            if (loginUiMetaData.getButtonTextColor() != null && !loginUiMetaData.getButtonTextColor().isEmpty()) {
                txt_button = loginUiMetaData.getButtonTextColor();
            }
            if (loginUiMetaData.getBgColor() != null && !loginUiMetaData.getBgColor().isEmpty()) {
                bg_color = loginUiMetaData.getBgColor();
            }
            if (loginUiMetaData.getButtonColor() != null && !loginUiMetaData.getButtonColor().isEmpty()) {
                button_color = loginUiMetaData.getButtonColor();
            }
            if (loginUiMetaData.getTxtFirstSave() != null && !loginUiMetaData.getTxtFirstSave().isEmpty()) {
                txt_first_save = loginUiMetaData.getTxtFirstSave().trim();
            }
            if (loginUiMetaData.getTxtRegistrationWall() != null && !loginUiMetaData.getTxtRegistrationWall().isEmpty()) {
                txt_registration_wall = loginUiMetaData.getTxtRegistrationWall().trim();
            }
            if (loginUiMetaData.getTxtNewSubscriber() != null && !loginUiMetaData.getTxtNewSubscriber().isEmpty()) {
                txt_new_subscriber = loginUiMetaData.getTxtNewSubscriber().trim();
                // The new-subscriber text also replaces the fallback header text, so both prompts
                // match whenever the metadata supplies it.
                txt_url = loginUiMetaData.getTxtNewSubscriber().trim();
            }

            if (!TextUtils.isEmpty(loginUiMetaData.getTextLinkColor())) {
                link_color = loginUiMetaData.getTextLinkColor().trim();
            }
        }

        this.txt_login_header.setTextColor(Color.parseColor(txt_login_header));
        this.txt_email_header.setTextColor(Color.parseColor(txt_login_header));
        this.txt_reset_header.setTextColor(Color.parseColor(txt_login_header));
        createAccount.setTextColor(Color.parseColor(txt_button));
        login.setTextColor(Color.parseColor(txt_button));
        resetPassword.setTextColor(Color.parseColor(txt_button));
        forgorPasswordContainer.setBackgroundColor(Color.parseColor(bg_color));
        emailContainer.setBackgroundColor(Color.parseColor(bg_color));
        fbContainer.setBackgroundColor(Color.parseColor(bg_color));
        useEmailLogin.setTextColor(Color.parseColor(link_color));
        useEmailCreate.setTextColor(Color.parseColor(link_color));
        fbPrivacy.setTextColor(Color.parseColor(link_color));
        textViewHaveAccount.setTextColor(Color.parseColor(link_color));
        textViewNotHaveAccount.setTextColor(Color.parseColor(link_color));
        textViewEmailForgotPassword.setTextColor(Color.parseColor(link_color));
        textViewEmailPrivacyPolicy.setTextColor(Color.parseColor(link_color));

        setButtonBackgroundColor(createAccount, Color.parseColor(button_color));
        setButtonBackgroundColor(login, Color.parseColor(button_color));
        setButtonBackgroundColor(resetPassword, Color.parseColor(button_color));

        // First true flag wins: first save, then registration wall, then new subscriber; with none
        // set the new-subscriber text is used unless the screen came from print. Example:
        // isFromPrint true and the others false leaves txt_url.
        String titleTextPrompt = txt_url;
        if (isFirstSave)
            titleTextPrompt = txt_first_save.replace("\\n", "\n");
        else if (isRegistrationWall)
            titleTextPrompt = txt_registration_wall.replace("\\n", "\n");
        else if (isNewSubscriber)
            titleTextPrompt = txt_new_subscriber.replace("\\n", "\n");
        else if (!isFromPrint)
            titleTextPrompt = txt_new_subscriber.replace("\\n", "\n");

        this.txt_login_header.setText(titleTextPrompt);
        this.txt_email_header.setText(titleTextPrompt);
        this.txt_reset_header.setText(getString(R.string.kEnterYourEmailText));

        // Button labels are replaced only when the metadata gives them; otherwise the layout's
        // text stays.
        if (loginUiMetaData != null) {
            if (loginUiMetaData.getTxtSignUp() != null) {
                this.createAccount.setText(loginUiMetaData.getTxtSignUp().trim());
            }

            if (loginUiMetaData.getTxtLogin() != null) {
                this.login.setText(loginUiMetaData.getTxtLogin().trim());
            }
        }
    }

    /**
     * Recolors the button's existing background in place for the three drawable types handled
     * here; any other background type is left unchanged.
     */
    private void setButtonBackgroundColor(TextView textView, int color) {
        Drawable mDrawable = textView.getBackground();
        if (mDrawable instanceof ShapeDrawable) {
            ((ShapeDrawable) mDrawable).getPaint().setColor(color);
        } else if (mDrawable instanceof GradientDrawable) {
            ((GradientDrawable) mDrawable).setColor(color);
        } else if (mDrawable instanceof ColorDrawable) {
            ((ColorDrawable) mDrawable).setColor(color);
        }
    }

    /**
     * Sets up the Twitter row: authorize first, then take the token and secret from the active
     * session, then ask for the email. Whether or not the email arrives, makeTwitterApiCall runs,
     * so the login still goes ahead without it.
     */
    private void handleTwitterIntegration() {
        mTwitterAuthClient = new TwitterAuthClient();
        final LinearLayout linLay_twitter = (LinearLayout) findViewById(R.id.linLay_twitter);
        linLay_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTwitterAuthClient.authorize(LoginActivity.this, new Callback<TwitterSession>() {

                    @Override
                    public void failure(TwitterException e) {
                        // An authorization failure only prints the stack trace; no dialog has been
                        // shown yet, so nothing needs closing.
                        e.printStackTrace();
                    }

                    @Override
                    public void success(Result<TwitterSession> result) {
                        // The token comes from the session manager's active session, not from
                        // result, and is kept in fields for the background task.
                        TwitterSession session = Twitter.getSessionManager().getActiveSession();
                        TwitterAuthToken authToken = session.getAuthToken();
                        twitterToken = authToken.token;
                        twitterSecret = authToken.secret;
                        /*grant email permission*/
                        showProgressDialog();
                        TwitterAuthClient authClient = new TwitterAuthClient();
                        authClient.requestEmail(session, new Callback<String>() {
                            @Override
                            public void failure(TwitterException exc) {
                                Log.i("Email", "RESULT:");
                                makeTwitterApiCall();
                            }

                            @Override
                            public void success(Result<String> result) {
                                Log.i("Email", "RESULT:" + result.data);
                                // The returned email is stored through the same PersistentManager
                                // setter used for Facebook email.
                                PersistentManager.setFBEmail(result.data);
                                makeTwitterApiCall();
                            }
                        });
                    }
                });
            }
        });
    }

    private int getLeftRightPadding() {
        return (int) this.getResources().getDimension(R.dimen.dp5);
    }

    /**
     * Returns the dp0 dimension when the screen is taller than wide and dp20 otherwise.
     */
    private int getBottomPadding() {
        DisplayMetrics displayMetrics = AppUtils.getDisplayMetrics(this);
        boolean landScapeMode = displayMetrics.heightPixels > displayMetrics.widthPixels;
        if (landScapeMode) return (int) this.getResources().getDimension(R.dimen.dp0);
        else return (int) this.getResources().getDimension(R.dimen.dp20);
    }

    private void setBottomPadding() {
        // Applied to the close image on phones only; onConfigurationChanged repeats it so the
        // padding follows rotation.
        imageClose.setPadding(getLeftRightPadding(), 0, getLeftRightPadding(), getBottomPadding());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CallbackManager callBackManager = FacebookManager.getCallbackManager();
        // Forward the result to the Facebook callback
        if (callBackManager != null) {
            // The Facebook callback manager may not exist yet, so the result is forwarded only
            // when it does.
            callBackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        // mTwitterAuthClient is always created in onCreate, so the Twitter client sees every
        // activity result here.
        mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles Click Event of Facebook Button, Use an Email to Login and Register,Sign up Button
     * and Privacy policy Text
     *
     * @param view Instance of View
     */
    @OnClick({R.id.linLay_facebook, R.id.textViewUseAnEmailLogin, R.id.textViewUseAnEmailCreate, R.id.textViewCreateAccount, R.id.textViewResetPassword, R.id.textViewEmailForgotPassword,
            R.id.textViewLogInWithEmail, R.id.textViewEmailPrivacyPolicy, R.id.textViewFacebookPrivacyPolicy,
            R.id.textViewHaveAccount, R.id.textViewDonotHaveAccount, R.id.imageViewFacebookClose})
    public void onClick(View view) {
        // Looked up once per click because several branches show or hide the keyboard for the
        // clicked view's window.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (view.getId()) {
            case R.id.linLay_facebook:
                handleOnFacebookButtonClick();
                break;
            case R.id.textViewUseAnEmailLogin:
                fbContainer.setVisibility(View.GONE);
                emailContainer.setVisibility(View.VISIBLE);
                // Switches the email form into login mode before opening the keyboard on the email
                // field.
                handleClickOnHaveAccont();
                imm.showSoftInput(loginEmail, InputMethodManager.SHOW_IMPLICIT);
                break;
            case R.id.textViewUseAnEmailCreate:
                createAccount();
                break;
            case R.id.imageViewFacebookClose:
                // The result carries the stored position and event data when the caller provided
                // them.
                setResult(RESULT_CANCELED, getIntentObjectSendToPreviousActivity());
                finish();
                break;
            case R.id.textViewCreateAccount:
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Mode 1 is sign-up and mode 0 (below) is login; both use the same validation and
                // request path.
                handleLogInSignupWithEmail(1);
                break;
            case R.id.textViewResetPassword:
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                handleForgotPassword();
                break;
            case R.id.textViewEmailForgotPassword:
                handleClickOnForgotPassword();
                break;
            case R.id.textViewLogInWithEmail:
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                handleLogInSignupWithEmail(0);
                break;
            case R.id.textViewHaveAccount:
                handleClickOnHaveAccont();
                break;
            case R.id.textViewDonotHaveAccount:
                handleClickOnDoNotHaveAccount();
                break;
            case R.id.textViewEmailPrivacyPolicy:
            case R.id.textViewFacebookPrivacyPolicy:
                // Uses the app's privacy URL resource, falling back to the AppConstants link when
                // the resource is empty.
                String url = getString(R.string.kprivacyUrl);
                if (url != null && !url.isEmpty())
                    AppUtils.openIntentForURL(this, url);
                else
                    AppUtils.openIntentForURL(this, AppConstants.PRIVACY_POLICY);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the email form without changing its login/sign-up mode, so it keeps whatever mode the
     * form was last in.
     */
    private void createAccount() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        fbContainer.setVisibility(View.GONE);
        emailContainer.setVisibility(View.VISIBLE);
        imm.showSoftInput(loginEmail, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Puts the email form in login mode: login button and forgot-password link shown, sign-up
     * button hidden, and the link switches to the sign-up prompt.
     */
    private void handleClickOnHaveAccont() {
        login.setVisibility(View.VISIBLE);
        createAccount.setVisibility(View.GONE);
        textViewHaveAccount.setVisibility(View.GONE);
        textViewNotHaveAccount.setVisibility(View.VISIBLE);
        textViewEmailForgotPassword.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of handleClickOnHaveAccont: sign-up button shown, login button and forgot-password
     * link hidden.
     */
    private void handleClickOnDoNotHaveAccount() {
        login.setVisibility(View.GONE);
        createAccount.setVisibility(View.VISIBLE);
        textViewHaveAccount.setVisibility(View.VISIBLE);
        textViewNotHaveAccount.setVisibility(View.GONE);
        textViewEmailForgotPassword.setVisibility(View.GONE);
    }

    /**
     * When the AppConstants flag is off, shows the in-app reset form with the login email copied
     * in; when it is on, opens an external reset page instead.
     */
    private void handleClickOnForgotPassword() {
        if (!AppConstants.isBloomberg()) {
            fbContainer.setVisibility(View.GONE);
            emailContainer.setVisibility(View.GONE);
            forgorPasswordContainer.setVisibility(View.VISIBLE);
            //show the email if was already typed in to login email field
            String emailText = loginEmail.getText().toString();
            if (emailText != null) {
                resetEmail.setText(emailText);
            } else {
                resetEmail.setText("");
            }
        } else {
            String url = "https://login.news.example/iframe/password/forgot";
            AppUtils.openIntentForURL(this, url);
        }
    }

    /**
     * Validates the reset email and shows the error on the field itself. Only a valid address with
     * network access starts a type 3 request.
     */
    private void handleForgotPassword() {
        String emailId = resetEmail.getText().toString();
        ValidationError validationError = ValidationManager.validateEmailId(emailId);
        if (validationError != null) {
            resetEmail.setError(validationError.getValidationMessage());
            resetEmail.requestFocus();
        } else {
            if (AppUtils.isInternetAvailableOnDevice()) {
                setApiCallCount();
                executeCommonLoginAsyncTask(emailId, null, 3);
            } else {
                UiUtil.showAlertDialog(this,
                        "No Network Available",
                        false);
            }
        }
    }

    /**
     * Presents User to a Login/Sign-up Screen
     *
     * @param mode Specifies if it is a Login or Signup Request
     */
    private void handleLogInSignupWithEmail(int mode) {
        // Checks the email before the password and stops at the first error, so a bad email hides
        // any password problem.
        String emailId = loginEmail.getText().toString();
        String pass = loginPassword.getText().toString();
        ValidationError emailError = ValidationManager.validateEmailId(emailId);
        if (emailError != null) {
            UiUtil.showAlertDialogWithListener(this, emailError.getValidationMessage(), null);
        } else {
            ValidationError passwordError = ValidationManager.validatePassword(pass);
            if (passwordError != null) {
                UiUtil.showAlertDialogWithListener(this, passwordError.getValidationMessage(), null);
            } else {
                if (AppUtils.isInternetAvailableOnDevice()) {
                    // Counters are reset before any request starts, so completions from this round
                    // are counted from zero.
                    setApiCallCount();
                    executeCommonLoginAsyncTask(emailId, pass, mode);
                    // With the flag set, the REST call runs beside the background task, which is
                    // why setApiCallCount expects two completions.
                    if (AppConstants.isBloomberg()) {
                        if (mode == 0) {
                            callUserLoginEmailApi(emailId, pass);
                        } else if (mode == 1) {
                            callUserCreateApi(emailId, pass);
                        }
                    }

                } else {
                    UiUtil.showAlertDialog(this,
                            "No Network Available",
                            false);
                }
            }
        }
    }

    /**
     * Wraps the credentials in Info inside a LoginUser for the create call. Empty input sends
     * nothing, and encoding or hashing errors are only printed.
     */
    private void callUserCreateApi(String emailId, String pass) {
        if (!TextUtils.isEmpty(emailId) && !TextUtils.isEmpty(pass)) {
            Info info = new Info();
            info.setEmail(emailId);
            info.setPassword(pass);
            LoginUser loginUser = new LoginUser();
            loginUser.setInfo(info);
            try {
                userCreateAPI(loginUser);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same wrapping as callUserCreateApi but for the email login endpoint.
     */
    private void callUserLoginEmailApi(String emailId, String password) {
        if (!TextUtils.isEmpty(emailId) && !TextUtils.isEmpty(password)) {
            Info info = new Info();
            info.setEmail(emailId);
            info.setPassword(password);
            LoginUser loginUser = new LoginUser();
            loginUser.setInfo(info);
            try {
                userLoginEmailAPI(loginUser);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Method will be called when an asynchronous operation is to be performed
     *
     * @param emailId   EmailID entered by the User
     * @param pass      Password entered by the User
     * @param loginType Specifies if it is a Login or Signup Request
     */

    public void executeCommonLoginAsyncTask(String emailId, String pass, int loginType) {
        // The dialog is shown before the task starts so its completion always has a dialog to
        // count against.
        showProgressDialog();
        // Stored on the activity because onDismiss needs the type after the task has ended.
        this.loginType = loginType;
        commonLoginAsyncTask = new CommonLoginAsyncTask(emailId, pass, loginType);
        commonLoginAsyncTask.execute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // Sets the cancelled result before the default back handling closes the activity.
        setResult(RESULT_CANCELED, getIntentObjectSendToPreviousActivity());
        super.onBackPressed();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (AppUtils.isSmartPhone(this))
            setBottomPadding();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // A stored CoreException clears the BConnect preferences and shows its message, leaving
        // the activity open for another try.
        if (coreException != null) {
            bConnectPreference.clear();
            Toast.makeText(this, coreException.getExceptionMessage(), Toast.LENGTH_SHORT).show();
        } else {
            // A successful reset returns from the reset form to the email form and confirms the
            // email was sent, without finishing.
            if (loginType == 3) {
                fbContainer.setVisibility(View.GONE);
                emailContainer.setVisibility(View.VISIBLE);
                forgorPasswordContainer.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle("Email Sent")
                        .setMessage("Please check your email for instructions on how to reset your password.")
                        .setNegativeButton("Dismiss",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                builder.show();
            } else {
                // Logs one analytics event per request type; type 3 never reaches here.
                if (loginType == 2) { //fb
                    MParticleHandler.logEventToMParticleServer("App",
                            "Login",
                            "fb");
                } else if (loginType == 4) {
                    MParticleHandler.logEventToMParticleServer("App",
                            "Login",
                            "twitter");

                } else if (loginType == 1) { //email sign up
                    MParticleHandler.logEventToMParticleServer("App",
                            "SignUp",
                            "email");
                } else if (loginType == 0) {
                    MParticleHandler.logEventToMParticleServer("App",
                            "Login",
                            "email");
                }

                // Set before finish so the caller receives RESULT_OK with the position data when
                // present.
                setResult(RESULT_OK, getIntentObjectSendToPreviousActivity());
                if (AppConstants.isBloomberg()) {
                    // A stored purchase is sent only when its active flag and token are both
                    // present; the flag is then cleared so the same purchase is not sent twice.
                    SharedPreferences preferences = getSharedPreferences("BBDigitalSub", MODE_PRIVATE);
                    Boolean activeSub = preferences.getBoolean("activeSub", false);
                    AddSubscriptionModel addSubscriptionModel = null;
                    if (activeSub) {
                        String orderId = preferences.getString("token", null);
                        if (orderId != null) {
                            addSubscriptionModel = new AddSubscriptionModel();
                            addSubscriptionModel.setProvider("GOOGLE");
                            addSubscriptionModel.setType("DIGITAL");
                            addSubscriptionModel.setSubscriptionId(orderId);
                            AdditionalProviderData providerData = new AdditionalProviderData();
                            GoogleModel googleModel = new GoogleModel();
                            googleModel.setPackageName(preferences.getString("package", null));
                            googleModel.setProductId(preferences.getString("productId", null));
                            providerData.setGoogle(googleModel);
                            addSubscriptionModel.setAdditionalProviderData(providerData);
                            AppUtils.addBBDigitalSub(this, addSubscriptionModel);
                            preferences.edit().putBoolean("activeSub", false).commit();
                        }
                    }
                    // The validation date and subscription fetch run whether or not a purchase was
                    // sent; addSubscriptionModel may be null here.
                    AppUtils.storeDateForPrintSubValidation(this, AppUtils.getNextValidationDate());
                    try {
                        AppUtils.getSub(this, addSubscriptionModel);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                }
                finish();
            }
        }
    }

    /**
     * Displays Login/Registering Dialog
     */
    public void showProgressDialog() {
        // Reuses an existing dialog and shows it only if hidden, so nested calls from the Twitter
        // path do not stack dialogs.
        if (dialog == null) {
            dialog = UiUtil.showProgressDialog(this);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // Re-attached on every call because dismissProgressDialog removes the listener whenever it
        // closes the dialog.
        dialog.setOnDismissListener(this);
    }

    /**
     * Show Facebook Dialog
     */
    public void handleOnFacebookButtonClick() {
        // Starts the counters for the Facebook round; the Facebook SDK result arrives through
        // onActivityResult.
        setApiCallCount();
        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList("public_profile, email"));
    }

    /**
     * Method will be called after the Twitter email request completes
     */
    private void makeTwitterApiCall() {
        // Reached after the email request whether it succeeded or not, so the counters are reset
        // here rather than at authorization.
        setApiCallCount();
        executeCommonLoginAsyncTask(null, null, 4);
        if (AppConstants.isBloomberg()) {
            callTwitterLoginApi(twitterToken, twitterSecret);
        }
    }

    /**
     * Sends the stored Twitter token and secret to the REST API; encoding or hashing errors are
     * only printed.
     */
    private void callTwitterLoginApi(String twitterToken, String twitterSecret) {
        Info info = new Info();
        info.setToken(twitterToken);
        info.setTwitterSecret(twitterSecret);
        LoginUser loginUser = new LoginUser();
        loginUser.setInfo(info);
        try {
            userTwitterLoginAPI(loginUser);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method will be called in result to Facebook Login
     *
     * @param authToken Facebook access token
     */
    public void callFacebookLoginApi(String authToken) {
        // Sends the Facebook access token to the REST API; encoding or hashing errors are only
        // printed.
        Info info = new Info();
        info.setToken(authToken);
        LoginUser loginUser = new LoginUser();
        loginUser.setInfo(info);
        try {
            userFacebookLoginAPI(loginUser);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * An AsyncTask to perform blocking operation on a background thread
     */
    public class CommonLoginAsyncTask extends AsyncTask<Void, Void, Void> {
        private String email, password;
        /**
         * Shadows the activity's loginType and selects which LoginAndRegistrationManger call runs
         * in doInBackground.
         */
        private int loginType;
        /**
         * True only when an exception other than CoreException escapes a call.
         */
        private boolean failed = false;

        /**
         * Creates a task for the given request
         *
         * @param emailId   EmailID entered by the User
         * @param pass      Password entered by the User
         * @param loginType Specifies the type of request
         */
        public CommonLoginAsyncTask(String emailId, String pass, int loginType) {
            this.email = emailId;
            this.password = pass;
            this.loginType = loginType;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPreExecute() {
        }

        /**
         * Perform Blocking Operation on the Secondary Thread
         *
         * @return The Parameters to be Received in onPostExecute
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Types are tested independently, but each task holds one type, so exactly one
                // branch runs for types 0 to 4.
                if (this.loginType == 0) {
                    if (AppConstants.isBloomberg()) {
                        LoginAndRegistrationManger.signUpWithEmailId(email, password, true);
                    } else {
                        LoginAndRegistrationManger.logInWithEmailId(email, password);
                    }
                }
                if (this.loginType == 1) {
                    LoginAndRegistrationManger.signUpWithEmailId(email, password, true);
                }
                if (this.loginType == 2) {
                    LoginAndRegistrationManger.loginWithFacebook();
                }
                if (this.loginType == 4) {
                    // Reads the activity's Twitter fields directly, so they must be set before the
                    // task starts.
                    LoginAndRegistrationManger.loginWithTwitter(twitterToken, twitterSecret);
                }
                if (this.loginType == 3) {
                    LoginAndRegistrationManger.forgotPassword(email);
                }
            } catch (CoreException e) {
                // A CoreException is kept for onDismiss to report. Any other exception is printed
                // and marks the request as failed.
                coreException = e;
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        /**
         * Will be called on the UI Thread after the Background Execution
         *
         * @param aVoid Result of doInBackground
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            // The background task counts as a success here unless a non-CoreException was thrown.
            // A CoreException is reported later through onDismiss, not through this flag.
            dismissProgressDialog(!failed);
            if (coreException == null && !failed) {
                // Sets RESULT_OK without the position data; onDismiss later replaces it with a
                // result that carries that data.
                setResult(RESULT_OK);
            }
        }
    }

    /**
     * set userKey and userId to SharedPreference
     *
     * @param bbLoginResponse login response
     */
    private void saveUserData(BBLoginResponse bbLoginResponse) {
        // Stores the user key and id, keeps the email only when the response has one, then marks
        // the BConnect session as logged in.
        bConnectPreference.setUserKey(bbLoginResponse.getUserKey());
        bConnectPreference.setUserId(bbLoginResponse.getUserId());
        if (bbLoginResponse.getEmail() != null) {
            PersistentManager.setFBEmail(bbLoginResponse.getEmail());
        }
        bConnectPreference.setBConnectIsLogin(true);
    }

    /**
     * Method to dismis the progress dialog if all the async tasks are done
     */
    public void dismissProgressDialog(boolean isSuccess) {
        // Each completion increments the count. Example with the flag set: the task finishing
        // gives 1 of 2 and keeps the dialog; the REST callback gives 2 of 2 and closes it.
        count++;
        if (!isSuccess) {
            isAPISuccess = false;
        }
        if (count >= apiCalls) {
            if (dialog != null) {
                // After any failure the listener is removed before closing, so onDismiss runs only
                // when every completion in the round succeeded.
                if (!isAPISuccess) {
                    dialog.setOnDismissListener(null);
                }
                UiUtil.dismissDialog(dialog);
                // Cleared again after closing so an old dialog cannot call onDismiss later.
                dialog.setOnDismissListener(null);
                dialog = null;
            }
        }
    }

    /**
     * Resets the API call counters before a new request
     */
    private void setApiCallCount() {
        // Also clears coreException so an error from an earlier round does not reach onDismiss.
        count = 0;
        if (AppConstants.isBloomberg()) {
            apiCalls = 2;
        } else {
            apiCalls = 1;
        }
        isAPISuccess = true;
        coreException = null;
    }

    /**
     * get the intent object to be passed to the the previous activity
     */
    private Intent getIntentObjectSendToPreviousActivity() {
        // Returns null when no menu position was passed, so the result then carries no data.
        Intent intent = null;
        if (selectedMenuItemPositon != -1) {
            intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("position", selectedMenuItemPositon);
            bundle.putString("event_type", eventType);
            bundle.putString("identifier", identifier);
            bundle.putString("deep_link_content_url", deepLinkContentUrl);
            intent.putExtras(bundle);
        }
        return intent;
    }

    /**
     * API Request
     */

    private void userCreateAPI(LoginUser loginuser) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // On success the response is saved and counted as a success; on error it is counted as a
        // failure, which keeps onDismiss from running, and the message is shown.
        BConnectAPICallback<BBLoginResponse> callback = new BConnectAPICallback<BBLoginResponse>(LoginActivity.this) {
            @Override
            public void onSuccess(BBLoginResponse bbLoginResponse) {
                Log.d("Success", "onSuccess() called with: o = [" + bbLoginResponse + "]");
                saveUserData(bbLoginResponse);
                dismissProgressDialog(true);
                AppUtils.showToast(bbLoginResponse.toString());
            }

            @Override
            public void onError(String errorMsg) {
                Log.d("Error", "onError() called with: errors = [" + errorMsg + "]");
                dismissProgressDialog(false);
                UiUtil.showAlertDialog(LoginActivity.this, errorMsg, false);
            }
        };
        BConnectAPIClient.getRequest().
                userCreate(loginuser).
                enqueue(callback);
    }

    private void userLoginEmailAPI(LoginUser loginuser) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Same handling as userCreateAPI, sent to the email login endpoint.
        BConnectAPICallback<BBLoginResponse> callback = new BConnectAPICallback<BBLoginResponse>(LoginActivity.this) {
            @Override
            public void onSuccess(BBLoginResponse bbLoginResponse) {
                Log.d("Success", "onSuccess() called with: o = [" + bbLoginResponse + "]");
                saveUserData(bbLoginResponse);
                dismissProgressDialog(true);
                AppUtils.showToast(bbLoginResponse.toString());
            }

            @Override
            public void onError(String errorMsg) {
                Log.d("Error", "onError() called with: errors = [" + errorMsg + "]");
                dismissProgressDialog(false);
                UiUtil.showAlertDialog(LoginActivity.this, errorMsg, false);
            }
        };
        BConnectAPIClient.getRequest().
                userLoginEmail(loginuser).
                enqueue(callback);
    }

    private void userFacebookLoginAPI(LoginUser loginuser) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Same handling as userCreateAPI, sent to the Facebook login endpoint.
        BConnectAPICallback<BBLoginResponse> callback = new BConnectAPICallback<BBLoginResponse>(LoginActivity.this) {
            @Override
            public void onSuccess(BBLoginResponse bbLoginResponse) {
                Log.d("Success", "onSuccess() called with: o = [" + bbLoginResponse + "]");
                saveUserData(bbLoginResponse);
                dismissProgressDialog(true);
                AppUtils.showToast(bbLoginResponse.toString());
            }

            @Override
            public void onError(String errorMsg) {
                Log.d("Error", "onError() called with: errors = [" + errorMsg + "]");
                dismissProgressDialog(false);
                UiUtil.showAlertDialog(LoginActivity.this, errorMsg, false);
            }
        };
        BConnectAPIClient.getRequest().
                userFacebookLogin(loginuser).
                enqueue(callback);
    }

    private void userTwitterLoginAPI(LoginUser loginuser) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Shows the progress dialog itself, although makeTwitterApiCall has already shown it, so
        // only the dialog's listener is re-attached.
        showProgressDialog();
        BConnectAPICallback<BBLoginResponse> callback = new BConnectAPICallback<BBLoginResponse>(LoginActivity.this) {
            @Override
            public void onSuccess(BBLoginResponse bbLoginResponse) {
                Log.d("Success", "onSuccess() called with: o = [" + bbLoginResponse + "]");
                saveUserData(bbLoginResponse);
                dismissProgressDialog(true);
                AppUtils.showToast(bbLoginResponse.toString());
            }

            @Override
            public void onError(String errorMsg) {
                Log.d("Error", "onError() called with: errors = [" + errorMsg + "]");
                dismissProgressDialog(false);
                // Unlike the other endpoints, the error is shown both as a toast and as an alert.
                AppUtils.showToast(errorMsg);
                UiUtil.showAlertDialog(LoginActivity.this, errorMsg, false);
            }
        };
        BConnectAPIClient.getRequest().
                userTwitterLogin(loginuser).
                enqueue(callback);
    }

}
