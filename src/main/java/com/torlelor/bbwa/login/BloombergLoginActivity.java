/*
 * Signs the user in by email and password, Facebook or Twitter; registers a new user after the
 * terms are accepted; requests a password reset; and shows the stored account with a sign-out
 * button. One view flipper switches between five panes chosen by the index constants, and onResume
 * picks the sign-in or account pane by peeking for a stored auth token. Sign-in, registration and
 * reset each run in their own AsyncTask, whose field also marks it as busy. A successful sign-in
 * stores one device account, returns its extras as the authenticator result and finishes with
 * RESULT_OK. Results that arrive while the activity is paused are parked in onPostExecuteRunnable
 * and replayed on the next resume.
 */
package com.torlelor.bbwa.login;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.app.StyledAlertBaseListener;
import com.torlelor.bbwa.app.StyledAlertDialog;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.customviews.AnimatedViewFlipper;
import com.torlelor.bbwa.customviews.CustomToast;
import com.torlelor.bbwa.customviews.LoadingCircle;
import com.torlelor.bbwa.dataobjects.LoginCreateUserInfo;
import com.torlelor.bbwa.dataobjects.LoginInfo;
import com.torlelor.bbwa.dataobjects.LoginUserDetail;
import com.torlelor.bbwa.dataobjects.LoginUserId;
import com.torlelor.bbwa.subscription.SubscriptionLegalDialogFragment;
import com.torlelor.bbwa.webservices.WebServiceManager;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterMethod;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Extends AccountAuthenticatorActivity so that setAccountInfo can hand the account bundle back
 * through setAccountAuthenticatorResult to whatever started the add-account flow.
 */
public class BloombergLoginActivity extends AccountAuthenticatorActivity
{
    /**
     * Optional intent extra read in onCreate. When it is absent, the auth_account_type string
     * resource is used as the account type.
     */
    private static final String ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE";
    private static final String TWITTER_OAUTH_VERIFIER = "oauth_verifier";
    /**
     * Bundle key under which onSaveInstanceState stores the flipper's current child index, so
     * onRestoreInstanceState can show the same pane again.
     */
    private static final String DISPLAYED_CHILD = "DISPLAYED_CHILD";

    /**
     * These five values are child indexes of login_view_flipper, so they must follow the order of
     * the children in that layout. Index 0 is also the pane shown when no index was saved.
     */
    private static final int SIGN_IN_VIEW = 0;
    private static final int REGISTER_ACCOUNT_VIEW = 1;
    private static final int TERMS_OF_SERVICE_VIEW = 2;
    private static final int FORGOT_PASSWORD_VIEW = 3;
    private static final int ACCOUNT_VIEW = 4;
    /**
     * Only registration checks this: "abc12" (5 characters) is rejected and "abc123" (6) is
     * accepted. Sign-in sends whatever non-empty password was typed.
     */
    private static final int MINIMUM_PASSWORD_LENGTH = 6;
    /**
     * Milliseconds for which userCreatedToast stays set after it is shown, so repeated back
     * presses during account creation do not stack toasts.
     */
    private static final int TOAST_DELAY = 2000;

    /**
     * Created with the activity on the main thread, so posted runnables run there. Only the toast
     * reset in onBackPressed uses it.
     */
    private Handler handler = new Handler();
    private String accountType;
    private AnimatedViewFlipper viewFlipper;
    private LoadingCircle loadingCircle;
    /**
     * True between onResume and onPause. Every onPostExecute checks it to decide whether to touch
     * the UI now or defer through onPostExecuteRunnable.
     */
    private boolean isVisible;
    /**
     * Holds at most one deferred result. A second task finishing while paused replaces the first
     * one's runnable.
     */
    private Runnable onPostExecuteRunnable;
    /**
     * Built in onCreate as "<scheme>://<host>" from two string resources. It is passed to Twitter
     * as the OAuth callback and matched against incoming intent data in onNewIntent.
     */
    private String twitterCallback;
    private UiLifecycleHelper uiLifecycleHelper;
    /**
     * Set on the Facebook button click and cleared once statusCallback handles an open or an
     * error. Session state changes that the user did not start through the button therefore start
     * no sign-in.
     */
    private boolean facebookLoginClicked;

    /**
     * Null while no email, Facebook or Twitter sign-in is running. Every start point checks for
     * null first, so two sign-ins cannot overlap.
     */
    private RequestLoginAsyncTask requestLoginAsyncTask;
    /**
     * Null when idle. createNewUser starts only if it is null, and the task's onPostExecute clears
     * it once the result is shown.
     */
    private RequestLoginCreateUserAsyncTask requestLoginCreateUserAsyncTask;
    /**
     * Null when idle. The forgot-password button starts a reset only if it is null.
     */
    private RequestLoginResetPasswordAsyncTask requestLoginResetPasswordAsyncTask;
    private AsyncTwitterFactory asyncTwitterFactory;
    /**
     * Set when a new Twitter OAuth flow starts. onNewIntent needs it to exchange the verifier, and
     * cancelRequests shuts it down.
     */
    private AsyncTwitter asyncTwitter;
    /**
     * Received in gotOAuthRequestToken and set to null in onNewIntent after one callback intent,
     * so a repeated redirect is ignored.
     */
    private RequestToken requestToken;
    /**
     * Stored by gotOAuthAccessToken, then read by gotUserDetail to get the token and secret for
     * the server sign-in.
     */
    private AccessToken accessToken;

    private ViewGroup signInLayout;
    private EditText signInEmail;
    private EditText signInPassword;
    private Button signInButton;
    private Button signInFacebookButton;
    private Button signInTwitterButton;

    private ViewGroup registerLayout;
    private EditText registerEmail;
    private EditText registerPassword;
    private EditText registerVerifyPassword;
    private EditText registerFirstName;
    private EditText registerLastName;
    private CheckBox registerEmailPromoCheckBox;
    private Button registerButton;

    private Button termsOfServiceAgreeButton;

    private ViewGroup forgotPasswordLayout;
    private EditText forgotPasswordEmail;
    private Button forgotPasswordButton;

    private ViewGroup accountLayout;
    private TextView accountEmail;
    private TextView accountFirstName;
    private TextView accountLastName;

    /**
     * Non-null for TOAST_DELAY milliseconds after the "account being created" toast is shown. Back
     * presses in that window show nothing new.
     */
    private Toast userCreatedToast;

    /**
     * Given both to UiLifecycleHelper and to each session open request, so it sees every Facebook
     * session state change while the activity is alive.
     */
    private Session.StatusCallback statusCallback = new Session.StatusCallback()
    {
        @Override
        public void call(Session session, SessionState state, Exception exception)
        {
            // Acts only on an opened session after a button click. The Facebook access token
            // becomes the single parameter of a FACEBOOK sign-in task.
            if (facebookLoginClicked && state.isOpened())
            {
                String facebookAccessToken = session.getAccessToken();

                if (!TextUtils.isEmpty(facebookAccessToken))
                {
                    String authToken = null;
                    Context context = BloombergLoginActivity.this;
                    AccountManager accountManager = AccountManager.get(BloombergLoginActivity.this);

                    //Try and peek at the auth token
                    Account[] accounts = accountManager.getAccountsByType(context.getString(R.string.auth_account_type));
                    // Only the first account of the type is examined, which is enough because
                    // setAccountInfo leaves at most one account of that type.
                    if (accounts.length > 0)
                    {
                        Account account = accounts[0];
                        // If the account already holds a token, the user is treated as signed in
                        // and no Facebook sign-in request is sent.
                        authToken = accountManager.peekAuthToken(account, getString(R.string.auth_comment_token_type));
                    }

                    //If we don't already have an auth token, initiate the facebook login
                    if (authToken == null && requestLoginAsyncTask == null)
                    {
                        // Runs only when no token is stored and no other sign-in task is running.
                        // The loading state disables all three sign-in buttons until
                        // onPostExecute.
                        setSignInViewLoading(true);
                        requestLoginAsyncTask = new RequestLoginAsyncTask(LoginType.FACEBOOK);
                        requestLoginAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, facebookAccessToken);
                    }
                }

                // Cleared even when the access token was empty, so later session callbacks are
                // ignored until the button is tapped again.
                facebookLoginClicked = false;
            }
            else if (facebookLoginClicked && exception != null)
            {
                // A Facebook error shows the network message when there is no connectivity and the
                // Facebook error message otherwise. In both cases the click flag is reset.
                if (!BusinessweekApplication.isConnectivityAvailable())
                {
                    StyledAlertDialog.show(BloombergLoginActivity.this, R.string.login_dialog_title_sign_in_error, R.string.login_dialog_body_sign_in_network_error, R.string.ok, 0, 0, null);
                }
                else
                {
                    StyledAlertDialog.show(BloombergLoginActivity.this, R.string.login_dialog_title_sign_in_error, R.string.login_dialog_body_oauth_facebook_error, R.string.ok, 0, 0, null);
                }
                facebookLoginClicked = false;
            }
        }
    };

    /**
     * Plain launch intent. The account type then defaults in onCreate.
     */
    public static Intent createIntent(Context context)
    {
        Intent intent = new Intent(context, BloombergLoginActivity.class);
        return intent;
    }

    /**
     * A null account type is left out of the extras, so onCreate falls back to the resource value
     * exactly as with the one-argument overload.
     */
    public static Intent createIntent(Context context, String accountType)
    {
        Intent intent = new Intent(context, BloombergLoginActivity.class);

        if (accountType != null)
        {
            intent.putExtra(ARG_ACCOUNT_TYPE, accountType);
        }

        return intent;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Receives the browser redirect that ends Twitter authorization. It continues the flow
        // only if the URI starts with twitterCallback, no Twitter token is saved yet, and the
        // request token from this flow is still pending.
        super.onNewIntent(intent);
        TwitterAccessToken tempTwitterAccessToken = ConfigManager.getInstance(this).getTwitterAccessToken();
        Uri uri = intent.getData();

        //Check that the intent is valid for the Twitter callback, and we haven't already logged in to Twitter
        if (uri != null && uri.toString().startsWith(twitterCallback) && !tempTwitterAccessToken.isLoggedIn() && asyncTwitter != null && requestToken != null)
        {
            // For redirect data such as "<callback>?oauth_verifier=abc", this reads "abc". A
            // redirect without the parameter, for example when the user denied access, shows the
            // Twitter error dialog instead.
            String oauthVerifier = uri.getQueryParameter(TWITTER_OAUTH_VERIFIER);

            if (!TextUtils.isEmpty(oauthVerifier))
            {
                setSignInViewLoading(true);
                // The access token arrives asynchronously in the gotOAuthAccessToken listener
                // added by the Twitter button handler. The spinner stays on until the chain ends
                // or fails.
                asyncTwitter.getOAuthAccessTokenAsync(requestToken, oauthVerifier);
            }
            else
            {
                StyledAlertDialog.show(BloombergLoginActivity.this, R.string.login_dialog_title_sign_in_error, R.string.login_dialog_body_oauth_twitter_error, R.string.ok, 0, 0, null);
            }

            // Cleared on both branches, so each request token is used for at most one exchange
            // attempt.
            requestToken = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait and tablets may rotate. Rotation then reaches
        // onConfigurationChanged or recreates the activity, depending on the manifest.
        if (!BusinessweekApplication.isTablet())
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //Setup the Facebook session lifecycle handler
        uiLifecycleHelper = new UiLifecycleHelper(this, statusCallback);
        // The helper must receive every lifecycle call (onCreate, onResume, onPause,
        // onSaveInstanceState, onDestroy, onActivityResult) to keep the Facebook session
        // consistent, and each override below forwards it.
        uiLifecycleHelper.onCreate(savedInstanceState);
        twitterCallback = getString(R.string.oauth_twitter_callback_scheme) + "://" + getString(R.string.oauth_twitter_callback_host);
        setContentView(R.layout.login_activity_layout);
        // Used by createAccountIntent and setAccountInfo as the type of the stored account.
        accountType = getIntent().getStringExtra(ARG_ACCOUNT_TYPE);

        if (accountType == null)
        {
            accountType = getString(R.string.auth_account_type);
        }

        //Get the UI components used in the view
        viewFlipper = (AnimatedViewFlipper) findViewById(R.id.login_view_flipper);
        loadingCircle = (LoadingCircle) findViewById(R.id.login_loading_circle);

        //Initialize the sign in components
        signInLayout = (ViewGroup) findViewById(R.id.login_sign_in_layout);
        signInEmail = (EditText) findViewById(R.id.login_sign_in_email);
        signInPassword = (EditText) findViewById(R.id.login_sign_in_password);
        signInButton = (Button) findViewById(R.id.login_sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                String email = signInEmail.getText().toString();
                String password = signInPassword.getText().toString();

                // An empty field or a running sign-in makes the tap do nothing, with no message.
                // Otherwise the email and password become the two task parameters, in that order.
                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password) && requestLoginAsyncTask == null)
                {
                    setSignInViewLoading(true);
                    requestLoginAsyncTask = new RequestLoginAsyncTask(LoginType.EMAIL);
                    requestLoginAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email, password);
                }
            }
        });
        signInFacebookButton = (Button) findViewById(R.id.login_facebook_buton);
        signInFacebookButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Must be set before opening, because the status callback may fire during the open
                // call itself and ignores states while the flag is false.
                facebookLoginClicked = true;

                Session session = Session.getActiveSession();
                // A session that is neither opened nor closed, such as a newly created one, is
                // opened for reading with the basic_info and email permissions. Otherwise a new
                // active session is opened with the login UI allowed.
                if (!session.isOpened() && !session.isClosed())
                {
                    session.openForRead(new Session.OpenRequest(BloombergLoginActivity.this).setPermissions(Arrays.asList("basic_info", "email")).setCallback(statusCallback));
                }
                else
                {
                    Session.openActiveSession(BloombergLoginActivity.this, true, statusCallback);
                }
            }
        });
        signInTwitterButton = (Button) findViewById(R.id.login_twitter_button);
        signInTwitterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                //Check to see if a user has already logged in to Twitter
                TwitterAccessToken twitterAccessToken = ConfigManager.getInstance(BloombergLoginActivity.this).getTwitterAccessToken();

                //New Twitter login
                if (!twitterAccessToken.isLoggedIn())
                {
                    // Each tap builds a new AsyncTwitter with its own listener. The flow runs:
                    // request token, browser, onNewIntent verifier, access token, showUser,
                    // gotUserDetail, and finally a TWITTER sign-in task.
                    final AsyncTwitter twitter = getAsyncTwitterInstance();

                    //Container for async handling calls for results
                    twitter.addListener(new TwitterAdapter()
                    {
                        @Override
                        public void gotOAuthRequestToken(final RequestToken token)
                        {
                            // twitter4j calls listeners on its own worker threads, so field writes
                            // and UI changes are posted to the UI thread.
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    setSignInViewLoading(false);
                                    requestToken = token;
                                    // Turns the spinner off and opens the authentication URL in
                                    // the browser. The user returns through the callback redirect
                                    // handled by onNewIntent.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(token.getAuthenticationURL())));
                                }
                            });
                        }

                        @Override
                        public void gotOAuthAccessToken(final AccessToken token)
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    accessToken = token;
                                    // Fetches the user's profile. The result arrives in
                                    // gotUserDetail, which needs the screen name for the account.
                                    twitter.showUser(token.getUserId());
                                }
                            });
                        }

                        @Override
                        public void gotUserDetail(final User user)
                        {
                            // Without a stored access token from this flow there are no
                            // credentials to send, so the profile is ignored.
                            if (accessToken != null)
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        String tkn = accessToken.getToken();
                                        String scret = accessToken.getTokenSecret();
                                        String sName = user.getScreenName();

                                        //If all the parameters for Twitter are valid, initiate the Twitter request
                                        if (!TextUtils.isEmpty(tkn) && !TextUtils.isEmpty(scret) && !TextUtils.isEmpty(sName) && requestLoginAsyncTask == null)
                                        {
                                            setSignInViewLoading(true);
                                            requestLoginAsyncTask = new RequestLoginAsyncTask(LoginType.TWITTER);

                                            //The screen name is passed with a leading '@'
                                            requestLoginAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tkn, scret, ("@" + sName));
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onException(TwitterException e, TwitterMethod method)
                        {
                            final int errorCode = e.getErrorCode();

                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    setSignInViewLoading(false);

                                    // Only error code -1 shows the network dialog. Any other
                                    // Twitter error just stops the spinner.
                                    if (errorCode == -1)
                                    {
                                        StyledAlertDialog.show(BloombergLoginActivity.this, R.string.login_dialog_title_sign_in_error, R.string.login_dialog_body_sign_in_network_error, R.string.ok, 0, 0, null);
                                    }
                                }
                            });
                        }
                    });

                    // Kept in the field so onNewIntent can finish the exchange and cancelRequests
                    // can shut it down.
                    asyncTwitter = twitter;
                    setSignInViewLoading(true);
                    // First step of OAuth. The callback URL tells Twitter where to redirect after
                    // the user authorizes.
                    twitter.getOAuthRequestTokenAsync(twitterCallback);
                }
                //If the user has already logged in previously, re-auth with the access token
                else if (requestLoginAsyncTask == null)
                {
                    // Reuses the saved token, secret and screen name without any browser step. If
                    // this sign-in fails, clearAuthTokens erases the saved token, so the next tap
                    // starts a full OAuth flow.
                    setSignInViewLoading(true);
                    requestLoginAsyncTask = new RequestLoginAsyncTask(LoginType.TWITTER);
                    requestLoginAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, twitterAccessToken.token, twitterAccessToken.secret, twitterAccessToken.screenName);
                }
            }
        });
        View registerNewAccountText = findViewById(R.id.login_register_new_account_text);
        registerNewAccountText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Leaving the sign-in pane cancels any running sign-in and restores the buttons,
                // so its result cannot finish the activity while the user is registering.
                if (requestLoginAsyncTask != null)
                {
                    requestLoginAsyncTask.cancel(true);
                    requestLoginAsyncTask = null;
                    setSignInViewLoading(false);
                }

                viewFlipper.setDisplayedChild(REGISTER_ACCOUNT_VIEW);
                registerEmail.requestFocus();
            }
        });
        View forgotPasswordText = findViewById(R.id.login_forgot_password_text);
        forgotPasswordText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Same cancellation as for registration, so a late sign-in result cannot interrupt
                // the reset pane.
                if (requestLoginAsyncTask != null)
                {
                    requestLoginAsyncTask.cancel(true);
                    requestLoginAsyncTask = null;
                    setSignInViewLoading(false);
                }

                viewFlipper.setDisplayedChild(FORGOT_PASSWORD_VIEW);
                forgotPasswordEmail.requestFocus();
            }
        });

        //Initialize the register components
        registerLayout = (ViewGroup) findViewById(R.id.login_register_layout);
        registerEmail = (EditText) findViewById(R.id.login_register_email);
        registerPassword = (EditText) findViewById(R.id.login_register_password);
        registerVerifyPassword = (EditText) findViewById(R.id.login_register_verify_password);
        registerFirstName = (EditText) findViewById(R.id.login_register_first_name);
        registerLastName = (EditText) findViewById(R.id.login_register_last_name);
        registerEmailPromoCheckBox = (CheckBox) findViewById(R.id.login_register_checkbox_email_promotion);
        registerButton = (Button) findViewById(R.id.login_register_button);
        registerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Context context = view.getContext();
                String email = registerEmail.getText().toString();
                String password = registerPassword.getText().toString();
                String verifyPassword = registerVerifyPassword.getText().toString();

                // Checks run in order and only the first failure is reported: email format, then
                // the length of at least six characters, then the match with the confirmation
                // field.
                if (!validateEmailAddress(email))
                {
                    StyledAlertDialog.show(context, R.string.login_dialog_title_invalid_email, R.string.login_dialog_body_invalid_email, R.string.ok, 0, 0, null);
                }
                else if (password.length() < MINIMUM_PASSWORD_LENGTH)
                {
                    StyledAlertDialog.show(context, R.string.login_dialog_title_invalid_password, R.string.login_dialog_body_invalid_password, R.string.ok, 0, 0, null);
                }
                else if (!password.equals(verifyPassword))
                {
                    StyledAlertDialog.show(context, R.string.login_dialog_title_error, R.string.login_dialog_body_password_mismatch, R.string.ok, 0, 0, null);
                }
                else
                {
                    // Hides the keyboard before moving to the terms pane. The actual registration
                    // is started only by the agree button there.
                    InputMethodManager imm = (InputMethodManager) BloombergLoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    viewFlipper.setDisplayedChild(TERMS_OF_SERVICE_VIEW);
                }
            }
        });
        String boldText = getString(R.string.login_label_privacy_bold_text);
        // The bold text is put into the privacy label through its format string, and
        // setSubstringUnderline then underlines that same text inside the result.
        String privacyText = String.format(getString(R.string.login_label_privacy), boldText);
        View.OnClickListener onClickPrivacyText = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Looks the dialog up by its class-name tag, so quick repeated taps open a single
                // privacy dialog and log one analytics event.
                Fragment fragment = getFragmentManager().findFragmentByTag(SubscriptionLegalDialogFragment.class.getSimpleName());

                if (fragment == null)
                {
                    SubscriptionLegalDialogFragment
                            .newInstance(1)
                            .show(getFragmentManager(), SubscriptionLegalDialogFragment.class.getSimpleName());
                    AnalyticsManager.logAboutEvent("Privacy Policy", "info.privacypolicy");
                }
            }
        };
        TextView registerPrivacyText = (TextView) findViewById(R.id.login_register_privacy_text);
        registerPrivacyText.setText(setSubstringUnderline(privacyText, boldText));
        registerPrivacyText.setOnClickListener(onClickPrivacyText);

        //Initialize the terms of service component
        TextView termsOfServiceText = (TextView) findViewById(R.id.login_terms_of_service_text);
        // The terms pane shows the eula.html asset turned into styled text.
        termsOfServiceText.setText(readHtmlFile(this, "eula.html"));
        termsOfServiceAgreeButton = (Button) findViewById(R.id.login_terms_of_service_agree_button);
        termsOfServiceAgreeButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                createNewUser();
            }
        });

        //Initialize the forgot your password components
        forgotPasswordLayout = (ViewGroup) findViewById(R.id.login_forgot_password_layout);
        forgotPasswordEmail = (EditText) findViewById(R.id.login_forgot_password_email);
        forgotPasswordButton = (Button) findViewById(R.id.login_forgot_password_button);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                String email = forgotPasswordEmail.getText().toString();

                // An invalid or empty email only shows a dialog. A valid one starts a reset unless
                // one is already running.
                if (validateEmailAddress(email))
                {
                    if (requestLoginResetPasswordAsyncTask == null)
                    {
                        // Stays disabled until the reset task's onPostExecute or a back press
                        // re-enables it.
                        forgotPasswordButton.setEnabled(false);
                        loadingCircle.setVisibility(View.VISIBLE);
                        requestLoginResetPasswordAsyncTask = new RequestLoginResetPasswordAsyncTask();
                        requestLoginResetPasswordAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email);
                    }
                }
                else
                {
                    Context context = view.getContext();
                    StyledAlertDialog.show(context, R.string.login_dialog_title_invalid_email, R.string.login_dialog_body_invalid_email, R.string.ok, 0, 0, null);
                }
            }
        });

        //Initialize the account component
        accountLayout = (ViewGroup) findViewById(R.id.login_account_layout);
        accountEmail = (TextView) findViewById(R.id.login_account_email);
        accountFirstName = (TextView) findViewById(R.id.login_account_first_name);
        accountLastName = (TextView) findViewById(R.id.login_account_last_name);

        TextView accountPrivacyText = (TextView) findViewById(R.id.login_account_privacy_text);
        accountPrivacyText.setText(setSubstringUnderline(privacyText, boldText));
        accountPrivacyText.setOnClickListener(onClickPrivacyText);

        final Button accountChangePasswordButton = (Button) findViewById(R.id.login_account_change_password_button);
        accountChangePasswordButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Context context = view.getContext();

                // Changing the password is left to the web page in login_web_url, opened through
                // an ACTION_VIEW intent.
                String url = context.getString(R.string.login_web_url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            }
        });
        final Button accountSignOutButton = (Button) findViewById(R.id.login_account_sign_out_button);
        accountSignOutButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // Both buttons stay disabled while the asynchronous account removal runs, so
                // removal cannot be started twice.
                accountChangePasswordButton.setEnabled(false);
                accountSignOutButton.setEnabled(false);
                loadingCircle.setVisibility(View.VISIBLE);

                Context context = view.getContext();
                AccountManager accountManager = AccountManager.get(context);
                Account[] accounts = accountManager.getAccountsByType(context.getString(R.string.auth_account_type));

                if (accounts.length > 0)
                {
                    Account account = accounts[0];
                    // With a null handler, AccountManager runs this callback on the main thread,
                    // which lets it update views directly.
                    accountManager.removeAccount(account, new AccountManagerCallback<Boolean>()
                    {

                        @Override
                        public void run(AccountManagerFuture<Boolean> future)
                        {
                            boolean successfulLogout = false;

                            try
                            {
                                // A failed or cancelled removal throws here and counts as
                                // unsuccessful. The account pane then stays, with its buttons
                                // enabled again.
                                successfulLogout = future.getResult().booleanValue();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            loadingCircle.setVisibility(View.GONE);
                            accountChangePasswordButton.setEnabled(true);
                            accountSignOutButton.setEnabled(true);

                            if (successfulLogout)
                            {
                                // After a successful removal it shows the sign-in pane, drops the
                                // Facebook session and the saved Twitter token, marks the user
                                // signed out and logs the logout.
                                viewFlipper.setDisplayedChild(SIGN_IN_VIEW);
                                clearAuthTokens();
                                ConfigManager.getInstance(BloombergLoginActivity.this).setUserSignedIn(false);
                                // Log Logout Event
                                AnalyticsManager.logAccountEvent("Logout", null, "account.logout");
                            }

                        }
                    }, null);
                }
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        //Set Flurry analytics
        String appVersionName = BusinessweekApplication.getApplicationVersionName();
        int appBuildNumber = BusinessweekApplication.getApplicationBuildNumber();
        String versionName = getString(R.string.settings_app_version);
        // The version label is the settings_app_version format filled with the version name and
        // the build number.
        FlurryAgent.setVersionName(String.format(versionName, appVersionName, appBuildNumber));

        if (BusinessweekApplication.isTablet())
        {
            // Tablets and phones report under separate session keys. Each session started here is
            // ended in onStop.
            FlurryAgent.onStartSession(this, "FLURRY_API_KEY_TABLET");
        }
        else
        {
            FlurryAgent.onStartSession(this, "FLURRY_API_KEY_PHONE");
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Shows the saved pane without animation. If the key is missing, getInt returns 0, which
        // is SIGN_IN_VIEW.
        int displayedChild = savedInstanceState.getInt(DISPLAYED_CHILD);
        viewFlipper.setAnimationEnabled(false);
        viewFlipper.setDisplayedChild(displayedChild);
        viewFlipper.setAnimationEnabled(true);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        uiLifecycleHelper.onResume();
        isVisible = true;

        // Replays a result that came while paused. The runnable calls onPostExecute again, which
        // now takes the visible branch. Clearing the slot prevents a second replay.
        if (onPostExecuteRunnable != null)
        {
            runOnUiThread(onPostExecuteRunnable);
            // setDisplayedView runs after the replay, so a sign-out or sign-in made in another
            // screen still chooses the right pane on resume.
            onPostExecuteRunnable = null;
        }

        //Set the initial view when the activity is run
        setDisplayedView();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        uiLifecycleHelper.onPause();
        // From here until the next resume, task results are deferred rather than applied.
        isVisible = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        uiLifecycleHelper.onSaveInstanceState(outState);

        if (viewFlipper != null)
        {
            // The guard keeps a save that runs before onCreate has set up the views from failing.
            outState.putInt(DISPLAYED_CHILD, viewFlipper.getDisplayedChild());
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        uiLifecycleHelper.onDestroy();
        // Stops Twitter and cancels every task, so no background result tries to update a
        // destroyed activity.
        cancelRequests();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the Facebook helper finish a login that ran in another activity. The result reaches
        // statusCallback.
        uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        boolean handled = false;

        //If an API call is in process, cancel it when the back button is pressed
        if (loadingCircle != null && loadingCircle.getVisibility() == View.VISIBLE)
        {
            //You cannot cancel a user creation
            if (viewFlipper != null && viewFlipper.getDisplayedChild() == TERMS_OF_SERVICE_VIEW)
            {
                // Shows the "account being created" toast once per TOAST_DELAY. Back is consumed
                // either way, so the activity does not close mid-registration.
                if (userCreatedToast == null)
                {
                    userCreatedToast = CustomToast.createStyledToast(this, getString(R.string.login_toast_user_account_being_created), false);
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            userCreatedToast = null;
                        }
                    }, TOAST_DELAY);
                }

                handled = true;
            }
            else
            {
                // Cancels every request and re-enables every action button on all panes, since the
                // spinner may belong to sign-in or password reset.
                cancelRequests();
                registerButton.setEnabled(true);
                termsOfServiceAgreeButton.setEnabled(true);
                forgotPasswordButton.setEnabled(true);
                setSignInViewLoading((false));
                handled = true;
            }
        }
        else if (viewFlipper != null)
        {
            // Without a request running, back moves up one pane: register goes to sign-in and
            // clears the form, terms goes to register with its input kept, and forgot-password
            // goes to sign-in and clears the email. Sign-in and account panes fall through to the
            // default back action.
            switch (viewFlipper.getDisplayedChild())
            {
                case REGISTER_ACCOUNT_VIEW:
                    viewFlipper.setDisplayedChild(SIGN_IN_VIEW);
                    resetRegistrationForm();
                    handled = true;
                    break;
                case TERMS_OF_SERVICE_VIEW:
                    viewFlipper.setDisplayedChild(REGISTER_ACCOUNT_VIEW);
                    handled = true;
                    break;
                case FORGOT_PASSWORD_VIEW:
                    viewFlipper.setDisplayedChild(SIGN_IN_VIEW);
                    forgotPasswordEmail.setText(null);
                    handled = true;
                    break;
                default:
                    break;
            }
        }

        //For every other case, just call super
        if (!handled)
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Padding is read again from dimension resources on every configuration change, because
        // their values may depend on the new orientation.
        int topPadding = getResources().getDimensionPixelOffset(R.dimen.login_top_padding);
        int bottomPadding = getResources().getDimensionPixelOffset(R.dimen.login_bottom_padding);
        signInLayout.setPadding(0, topPadding, 0, bottomPadding);
        registerLayout.setPadding(0, topPadding, 0, bottomPadding);
        forgotPasswordLayout.setPadding(0, topPadding, 0, bottomPadding);
        accountLayout.setPadding(0, topPadding, 0, bottomPadding);
    }

    /**
     * cancel(true) may interrupt a blocking network call. Nulling each field lets new requests
     * start, and late onPostExecute calls of cancelled tasks never run.
     */
    private void cancelRequests()
    {
        if (asyncTwitter != null)
        {
            asyncTwitter.shutdown();
            asyncTwitter = null;
        }

        if (requestLoginAsyncTask != null)
        {
            requestLoginAsyncTask.cancel(true);
            requestLoginAsyncTask = null;
        }

        if (requestLoginCreateUserAsyncTask != null)
        {
            requestLoginCreateUserAsyncTask.cancel(true);
            requestLoginCreateUserAsyncTask = null;
        }

        if (requestLoginResetPasswordAsyncTask != null)
        {
            requestLoginResetPasswordAsyncTask.cancel(true);
            requestLoginResetPasswordAsyncTask = null;
        }
    }

    /**
     * Used after sign-out and after any failed sign-in. It removes the Facebook token and sets the
     * saved Twitter token, secret and name to null.
     */
    private void clearAuthTokens()
    {
        //Remove any Facebook auth session information if the user logged in with Facebook
        Session session = Session.getActiveSession();
        if (session != null && !session.isClosed())
        {
            // Only a session that is not closed is cleared. A null or closed session has no token
            // left to remove.
            session.closeAndClearTokenInformation();
        }

        //Remove any Twitter auth session information if the user logged in with Twitter
        ConfigManager.getInstance(BloombergLoginActivity.this).setTwitterAccessToken(null, null, null);
    }

    /**
     * The factory is created once and reused. Each call returns an AsyncTwitter with the consumer
     * key and secret from the application.
     */
    private AsyncTwitter getAsyncTwitterInstance()
    {
        if (asyncTwitterFactory == null)
        {
            asyncTwitterFactory = new AsyncTwitterFactory();
        }

        TwitterInfo twitterInfo = BusinessweekApplication.getTwitterInfo();
        AsyncTwitter twitter = asyncTwitterFactory.getInstance();
        twitter.setOAuthConsumer(twitterInfo.key, twitterInfo.secret);
        return twitter;
    }

    /**
     * Reads the register fields, which still hold their values while the terms pane is shown. The
     * null check means a second tap during a running request does nothing.
     */
    private void createNewUser()
    {
        if (requestLoginCreateUserAsyncTask == null)
        {
            registerButton.setEnabled(false);
            termsOfServiceAgreeButton.setEnabled(false);
            loadingCircle.setVisibility(View.VISIBLE);

            String email = registerEmail.getText().toString();
            String password = registerPassword.getText().toString();
            String firstName = null;
            String lastName = null;

            // An empty first or last name is sent as null rather than "", so the server receives
            // no name at all.
            if (registerFirstName.getText().toString().length() > 0)
            {
                firstName = registerFirstName.getText().toString();
            }
            if (registerLastName.getText().toString().length() > 0)
            {
                lastName = registerLastName.getText().toString();
            }

            // Registration data is packed into one LoginCreateUserInfo, which is the single
            // parameter of the create-user task.
            boolean emailPromotion = registerEmailPromoCheckBox.isChecked();
            LoginCreateUserInfo createUserInfo = new LoginCreateUserInfo(email, password, firstName, lastName, emailPromotion);
            requestLoginCreateUserAsyncTask = new RequestLoginCreateUserAsyncTask();
            requestLoginCreateUserAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, createUserInfo);
        }
    }

    /**
     * Chooses the pane from the first stored account. With no account, the current pane is kept.
     */
    private void setDisplayedView()
    {
        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccountsByType(getString(R.string.auth_account_type));

        if (accounts.length > 0)
        {
            Account account = accounts[0];
            String authToken = accountManager.peekAuthToken(account, getString(R.string.auth_comment_token_type));

            // A token present means signed in: fill the account pane and show it. Missing names
            // are shown with the "not provided" label.
            if (!TextUtils.isEmpty(authToken))
            {
                String firstName = accountManager.getUserData(account, "FIRST_NAME");
                String lastName = accountManager.getUserData(account, "LAST_NAME");
                accountEmail.setText(account.name);
                accountFirstName.setText(firstName != null ? firstName : getString(R.string.login_label_not_provided));
                accountLastName.setText(lastName != null ? lastName : getString(R.string.login_label_not_provided));


                // Switches only when needed and without animation, so resuming on the account pane
                // causes no visible transition.
                if (viewFlipper.getDisplayedChild() != ACCOUNT_VIEW)
                {
                    viewFlipper.setAnimationEnabled(false);
                    viewFlipper.setDisplayedChild(ACCOUNT_VIEW);
                    viewFlipper.setAnimationEnabled(true);
                }
            }
            else
            {
                //Prefill the email for email logins and leave the account view without animation
                String loginType = accountManager.getUserData(account, "LOGIN_TYPE");

                // Prefills the email only for an EMAIL account and only if the field is empty,
                // then moves focus to the password. Facebook and Twitter account names are never
                // prefilled.
                if (signInEmail.getText().length() == 0 && !TextUtils.isEmpty(account.name) && LoginType.EMAIL.toString().equals(loginType))
                {
                    signInEmail.setText(account.name);
                    signInPassword.requestFocus();
                }

                // The token is gone, for example after sign-out elsewhere, so a stale account pane
                // is replaced by sign-in without animation.
                if (viewFlipper.getDisplayedChild() == ACCOUNT_VIEW)
                {
                    viewFlipper.setAnimationEnabled(false);
                    viewFlipper.setDisplayedChild(SIGN_IN_VIEW);
                    viewFlipper.setAnimationEnabled(true);
                }
            }
        }
    }

    /**
     * Used by every sign-in path, so all three sign-in buttons are disabled while any one of them
     * is running.
     */
    private void setSignInViewLoading(boolean loading)
    {
        signInButton.setEnabled(!loading);
        signInFacebookButton.setEnabled(!loading);
        signInTwitterButton.setEnabled(!loading);
        loadingCircle.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void resetRegistrationForm()
    {
        registerEmail.setText(null);
        registerPassword.setText(null);
        registerVerifyPassword.setText(null);
        registerFirstName.setText(null);
        registerLastName.setText(null);
        // After a reset the promotion checkbox is checked again.
        registerEmailPromoCheckBox.setChecked(true);
    }

    private boolean validateEmailAddress(String email)
    {
        boolean validEmailAddress = false;

        if (!TextUtils.isEmpty(email))
        {
            validEmailAddress = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }

        return validEmailAddress;
    }

    /**
     * Underlines the first occurrence of substring. For "Read our Privacy Policy" and "Privacy
     * Policy", start is 9 and end is 9 + 14 = 23.
     */
    private Spannable setSubstringUnderline(String text, String substring)
    {
        int startIndex = text.indexOf(substring);
        int endIndex = startIndex + substring.length();
        Spannable wordToSpan = new SpannableString(text);
        wordToSpan.setSpan(new UnderlineSpan(), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return wordToSpan;
    }

    /**
     * Lines are joined without line breaks, which suits HTML because layout comes from tags. If an
     * IOException occurs, whatever was read so far is still parsed and returned.
     */
    private Spanned readHtmlFile(Context context, String path)
    {
        StringBuffer stringBuffer = new StringBuffer();

        try
        {
            InputStream inputStream = context.getAssets().open(path);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"));
            String str;

            while ((str = bufferedReader.readLine()) != null)
            {
                stringBuffer.append(str);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return Html.fromHtml(stringBuffer.toString());
    }

    /**
     * The user key serves both as the AccountManager auth token and as the USER_KEY extra.
     * setAccountInfo later reads each from its own extra.
     */
    private Intent createAccountIntent(String email, String loginType, String userId, String userKey, String firstName, String lastName)
    {
        Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, email);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        intent.putExtra(AccountManager.KEY_AUTHTOKEN, userKey);
        intent.putExtra("LOGIN_TYPE", loginType);
        intent.putExtra("USER_ID", userId);
        intent.putExtra("USER_KEY", userKey);
        intent.putExtra("FIRST_NAME", firstName);
        intent.putExtra("LAST_NAME", lastName);
        return intent;
    }

    /**
     * Keeps a single account of this type. The same name with the same login type only refreshes
     * its token and user data. The same name with another login type is overwritten in place. Any
     * other existing account is removed before the new one is added.
     * The extras are always passed back to the authenticator result.
     */
    private void setAccountInfo(Intent intent)
    {
        String authAccount = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        String authToken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
        String loginType = intent.getStringExtra("LOGIN_TYPE");
        String userId = intent.getStringExtra("USER_ID");
        String userKey = intent.getStringExtra("USER_KEY");
        String firstName = intent.getStringExtra("FIRST_NAME");
        String lastName = intent.getStringExtra("LAST_NAME");
        AccountManager accountManager = AccountManager.get(BloombergLoginActivity.this);
        Account[] accounts = accountManager.getAccountsByType(accountType);
        boolean reauthenticating = false;

        //If there is an existing account either set the auth token (same account) or remove it (new account)
        if (accounts.length > 0)
        {
            Account existingAccount = accounts[0];
            String existingLoginType = accountManager.getUserData(existingAccount, "LOGIN_TYPE");

            if (existingAccount.name != null && existingAccount.name.equals(authAccount) && existingLoginType != null && existingLoginType.equals(loginType))
            {
                reauthenticating = true;
                accountManager.setAuthToken(existingAccount, getString(R.string.auth_comment_token_type), authToken);
                accountManager.setUserData(existingAccount, "LOGIN_TYPE", loginType);
                accountManager.setUserData(existingAccount, "USER_ID", userId);
                accountManager.setUserData(existingAccount, "USER_KEY", userKey);
                accountManager.setUserData(existingAccount, "FIRST_NAME", firstName);
                accountManager.setUserData(existingAccount, "LAST_NAME", lastName);

                //Log the authentication
                AnalyticsManager.logAccountEvent(null, null, "account.reauthenticate");
            }
            else if (existingAccount.name == null || !existingAccount.name.equals(authAccount))
            {
                // Only a different account name leads to removal, which is asynchronous with no
                // callback. A same name with a new login type keeps the account, so the
                // addAccountExplicitly call below fails and the loop overwrites the user data
                // instead.
                accountManager.removeAccount(existingAccount, null, null);
            }
        }

        //If there isn't an existing account with the same credentials, create or replace one
        if (!reauthenticating)
        {
            Bundle userData = new Bundle();
            userData.putString("LOGIN_TYPE", loginType);
            userData.putString("USER_ID", userId);
            userData.putString("USER_KEY", userKey);
            userData.putString("FIRST_NAME", firstName);
            userData.putString("LAST_NAME", lastName);

            final Account account = new Account(authAccount, accountType);
            // If the account already exists, addAccountExplicitly returns false. Each key is then
            // written one by one so that LOGIN_TYPE and the other data still match the new
            // sign-in.
            if (!accountManager.addAccountExplicitly(account, null, userData))
            {
                for (String key : userData.keySet())
                {
                    accountManager.setUserData(account, key, userData.getString(key));
                }
            }
            // The token is set after the add or overwrite, so onResume's setDisplayedView will
            // find it and show the account pane.
            accountManager.setAuthToken(account, getString(R.string.auth_comment_token_type), authToken);

            //Log the signin
            String action = null;
            String method = null;
            String label = null;

            // Login types map to analytics events. Anything else, such as UNKNOWN, leaves action
            // null and logs nothing.
            if (loginType != null)
            {
                //Log the signup/signin type
                if (loginType.equals(LoginType.EMAIL.toString()))
                {
                    action = "Signin";
                    method = "Email";
                    label = "account.signin.email";
                }
                else if (loginType.equals(LoginType.FACEBOOK.toString()))
                {
                    action = "Signin";
                    method = "Facebook";
                    label = "account.signin.facebook";
                }
                else if (loginType.equals(LoginType.TWITTER.toString()))
                {
                    action = "Signin";
                    method = "Twitter";
                    label = "account.signin.twitter";
                }
                else if (loginType.equals(LoginType.CREATE_NEW_USER.toString()))
                {
                    action = "Create";
                    label = "account.signup";
                }
            }

            if (action != null && label != null)
            {
                AnalyticsManager.logAccountEvent(action, method, label);
            }
        }

        // Runs on both paths, so whatever started the add-account flow always receives the account
        // name, type and token bundle.
        setAccountAuthenticatorResult(intent.getExtras());
    }

    private void setLoginSuccessResult()
    {
        //Set the result for successful login
        Intent intent = new Intent();
        // The caller reads the tag_login_successful boolean from this result intent.
        intent.putExtra(getString(R.string.tag_login_successful), true);
        setResult(RESULT_OK, intent);
    }

    /**
     * Carries a status code from doInBackground to onPostExecute. The intent is non-null only when
     * the status is SUCCESS.
     */
    private static class ResultWrapper
    {
        public final Integer statusCode;
        public final Intent intent;

        public ResultWrapper(Integer statusCode, Intent intent)
        {
            this.statusCode = statusCode;
            this.intent = intent;
        }
    }

    private class RequestLoginAsyncTask extends AsyncTask<String, Void, ResultWrapper>
    {
        /**
         * These codes are local to the sign-in task. 400, 401 and 403 responses become
         * EMAIL_AUTH_ERROR, OAUTH_TOKEN_ERROR and FORBIDDEN_ERROR.
         */
        private static final int SUCCESS = 0;
        private static final int EMAIL_AUTH_ERROR = 1;
        private static final int OAUTH_TOKEN_ERROR = 2;
        private static final int FORBIDDEN_ERROR = 3;
        private static final int MISC_ERROR = -1;

        private LoginType loginType;

        public RequestLoginAsyncTask(LoginType loginType)
        {
            this.loginType = loginType;
        }

        @Override
        protected ResultWrapper doInBackground(String... params)
        {
            // Every path that does not end in SUCCESS or a recognized HTTP error returns
            // MISC_ERROR, which onPostExecute shows as a network error.
            Integer statusCode = MISC_ERROR;
            Intent intent = null;
            Activity context = BloombergLoginActivity.this;

            // A cancelled task or a finishing activity skips all network work and returns
            // MISC_ERROR.
            if (!isCancelled() && context != null && !context.isFinishing())
            {
                ResponseEntity<String> responseEntity = null;

                try
                {
                    if (loginType != null)
                    {
                        String email;
                        String password;

                        switch (loginType)
                        {
                            case EMAIL:
                                // Parameters are positional by type: EMAIL is (email, password),
                                // FACEBOOK is (token), and TWITTER is (token, secret,
                                // "@screenName").
                                email = params[0];
                                password = params[1];
                                LoginInfo loginInfo = new LoginInfo(email, password);

                                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password))
                                {
                                    responseEntity = WebServiceManager.getInstance(context).requestLoginEmail(loginInfo);
                                }
                                break;
                            case FACEBOOK:
                                String facebookAccessToken = params[0];

                                if (!TextUtils.isEmpty(facebookAccessToken))
                                {
                                    responseEntity = WebServiceManager.getInstance(context).requestLoginFacebook(facebookAccessToken);
                                }
                                break;
                            case TWITTER:
                                String twitterAccessToken = params[0];
                                String twitterAccessTokenSecret = params[1];

                                if (!TextUtils.isEmpty(twitterAccessToken) && !TextUtils.isEmpty(twitterAccessTokenSecret))
                                {
                                    responseEntity = WebServiceManager.getInstance(context).requestLoginTwitter(twitterAccessToken, twitterAccessTokenSecret);
                                }
                                break;
                        }
                    }
                }
                catch (RestClientException e)
                {
                    // The HTTP status is found by searching the exception message. A message like
                    // "401 Unauthorized" gives OAUTH_TOKEN_ERROR, and a message with none of the
                    // three codes keeps MISC_ERROR.
                    String message = e.getMessage();

                    if (message != null)
                    {
                        if (message.contains("400"))
                        {
                            statusCode = EMAIL_AUTH_ERROR;
                        }
                        else if (message.contains("401"))
                        {
                            statusCode = OAUTH_TOKEN_ERROR;
                        }
                        else if (message.contains("403"))
                        {
                            statusCode = FORBIDDEN_ERROR;
                        }
                    }
                }
                catch (Exception e)
                {
                    statusCode = MISC_ERROR;
                }

                // Sign-in takes two calls: the first returns a user id and key, and the second
                // uses them to fetch the user details. Any non-OK step leaves the status at
                // MISC_ERROR.
                if (responseEntity != null && responseEntity.getStatusCode() == HttpStatus.OK)
                {

                    try
                    {
                        String response = responseEntity.getBody();
                        LoginUserId loginUserId = WebServiceManager.getGsonInstance().fromJson(response, LoginUserId.class);

                        if (loginUserId != null && loginUserId.isValid())
                        {
                            String userId = loginUserId.getUserId();
                            String userKey = loginUserId.getUserKey();
                            ResponseEntity<String> userDetailResponseEntity = WebServiceManager.getInstance(context).requestLoginUserDetail(userId, userKey);

                            if (userDetailResponseEntity != null && userDetailResponseEntity.getStatusCode() == HttpStatus.OK)
                            {
                                response = userDetailResponseEntity.getBody();
                                LoginUserDetail loginUserDetail = WebServiceManager.getGsonInstance().fromJson(response, LoginUserDetail.class);

                                if (loginUserDetail != null && loginUserDetail.isValid())
                                {
                                    //We need to check if it's a Facebook login that doesn't have an email address
                                    String email = null;

                                    // The account name depends on the login type. Facebook uses
                                    // the server email if it has one, Twitter uses the "@" screen
                                    // name, and email logins use the server email.
                                    switch (loginType)
                                    {
                                        case FACEBOOK:
                                            if (!TextUtils.isEmpty(loginUserDetail.getEmail()))
                                            {
                                                email = loginUserDetail.getEmail();
                                            }
                                            else
                                            {
                                                // Runs a blocking Graph "me" request on this worker
                                                // thread and takes the first non-empty value of
                                                // username, full name or first name as the account
                                                // name.
                                                Request request = Request.newMeRequest(Session.getActiveSession(), null);
                                                try
                                                {
                                                    Response facebookResponse = Request.executeAndWait(request);
                                                    GraphUser facebookUser = facebookResponse.getGraphObjectAs(GraphUser.class);

                                                    if (!TextUtils.isEmpty(facebookUser.getUsername()))
                                                    {
                                                        email = facebookUser.getUsername();
                                                    }
                                                    else if (!TextUtils.isEmpty(facebookUser.getName()))
                                                    {
                                                        email = facebookUser.getName();
                                                    }
                                                    else if (!TextUtils.isEmpty(facebookUser.getFirstName()))
                                                    {
                                                        email = facebookUser.getFirstName();
                                                    }
                                                }
                                                catch (Exception e)
                                                {
                                                    e.printStackTrace();
                                                }
                                            }
                                            break;
                                        case TWITTER:
                                            // The screen name becomes the account name. Token,
                                            // secret and name are saved so that the Twitter button
                                            // can sign in again without a browser step.
                                            email = params[2];

                                            if (!TextUtils.isEmpty(email))
                                            {
                                                ConfigManager.getInstance(BloombergLoginActivity.this).setTwitterAccessToken(params[0], params[1], email);
                                            }

                                            break;
                                        default:
                                            email = loginUserDetail.getEmail();
                                            break;
                                    }

                                    // An empty name here leaves MISC_ERROR even though both server
                                    // calls succeeded, so no account can be stored without a name.
                                    if (!TextUtils.isEmpty(email))
                                    {
                                        String type = loginType != null ? loginType.toString() : LoginType.UNKNOWN.toString();
                                        intent = createAccountIntent(email, type, userId, userKey, loginUserDetail.getFirstName(), loginUserDetail.getLastName());
                                        statusCode = SUCCESS;
                                    }
                                }
                            }
                        }
                    }
                    catch (JsonSyntaxException e)
                    {
                        statusCode = MISC_ERROR;
                    }
                }
            }

            return new ResultWrapper(statusCode, intent);
        }

        @Override
        protected void onPostExecute(final ResultWrapper resultWrapper)
        {
            // A finishing activity drops the result. A paused one defers it through
            // onPostExecuteRunnable, and onResume replays it by calling this method again.
            if (!isFinishing())
            {
                if (isVisible)
                {
                    setSignInViewLoading(false);
                    boolean success = false;

                    if (resultWrapper.statusCode == SUCCESS)
                    {
                        success = true;
                        // The account is stored before the result is set and the activity
                        // finishes, so the authenticator result bundle is in place when finish()
                        // returns it.
                        setAccountInfo(resultWrapper.intent);
                        setLoginSuccessResult();
                        ConfigManager.getInstance(BloombergLoginActivity.this).setUserSignedIn(true);
                        finish();
                    }
                    else if (resultWrapper.statusCode == EMAIL_AUTH_ERROR)
                    {
                        StyledAlertDialog.show(BloombergLoginActivity.this, R.string.login_dialog_title_sign_in_error, R.string.login_dialog_body_invalid_credentials, R.string.ok, 0, 0, null);
                    }
                    else if (resultWrapper.statusCode == OAUTH_TOKEN_ERROR)
                    {
                        // A 401 error shows a message for the service that was used. An email
                        // sign-in with this code shows the invalid-credentials message.
                        switch (loginType)
                        {
                            case FACEBOOK:
                                StyledAlertDialog.show(BloombergLoginActivity.this, R.string.login_dialog_title_sign_in_error, R.string.login_dialog_body_oauth_facebook_error, R.string.ok, 0, 0, null);
                                break;
                            case TWITTER:
                                StyledAlertDialog.show(BloombergLoginActivity.this, R.string.login_dialog_title_sign_in_error, R.string.login_dialog_body_oauth_twitter_error, R.string.ok, 0, 0, null);
                                break;
                            default:
                                StyledAlertDialog.show(BloombergLoginActivity.this, R.string.login_dialog_title_sign_in_error, R.string.login_dialog_body_invalid_credentials, R.string.ok, 0, 0, null);
                                break;
                        }
                    }
                    else if (resultWrapper.statusCode == FORBIDDEN_ERROR){
                        StyledAlertDialog.show(BloombergLoginActivity.this, R.string.login_dialog_title_sign_in_error, R.string.login_dialog_body_account_locked, R.string.ok, 0, 0, null);
                    }
                    else
                    {
                        StyledAlertDialog.show(BloombergLoginActivity.this, R.string.login_dialog_title_sign_in_error, R.string.login_dialog_body_sign_in_network_error, R.string.ok, 0, 0, null);
                    }

                    if (!success)
                    {
                        //If the async task wasn't successful, assume the OAuth token credentials are invalid
                        clearAuthTokens();
                    }

                    // Cleared only once the result has been shown. While a result is deferred, the
                    // field stays set and blocks new sign-ins until it is replayed.
                    requestLoginAsyncTask = null;
                }
                else
                {
                    onPostExecuteRunnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onPostExecute(resultWrapper);
                        }
                    };
                }
            }
        }
    }

    /**
     * Registers a user, then fetches the new user's details the same way sign-in does, and stores
     * the account with the CREATE_NEW_USER login type.
     */
    private class RequestLoginCreateUserAsyncTask extends AsyncTask<LoginCreateUserInfo, Void, ResultWrapper>
    {
        private static final int SUCCESS = 0;
        private static final int CONFLICT_ERROR = 1;
        private static final int MISC_ERROR = -1;

        @Override
        protected ResultWrapper doInBackground(LoginCreateUserInfo... params)
        {
            Integer statusCode = MISC_ERROR;
            Intent intent = null;
            LoginCreateUserInfo createUserInfo = params[0];
            Activity context = BloombergLoginActivity.this;

            if (!isCancelled() && createUserInfo != null && context != null && !context.isFinishing())
            {
                ResponseEntity<String> responseEntity = null;

                try
                {
                    responseEntity = WebServiceManager.getInstance(context).requestLoginCreateUser(createUserInfo);
                }
                catch (RestClientException e)
                {
                    String message = e.getMessage();

                    // A "409" in the exception message means the email is already registered. Any
                    // other failure keeps MISC_ERROR.
                    if (message != null && message.contains("409"))
                    {
                        statusCode = CONFLICT_ERROR;
                    }
                }
                catch (Exception e)
                {
                    statusCode = MISC_ERROR;
                }

                if (responseEntity != null && responseEntity.getStatusCode() == HttpStatus.OK)
                {
                    try
                    {
                        String response = responseEntity.getBody();
                        LoginUserId loginUserId = WebServiceManager.getGsonInstance().fromJson(response, LoginUserId.class);

                        if (loginUserId != null && loginUserId.isValid())
                        {
                            String userId = loginUserId.getUserId();
                            String userKey = loginUserId.getUserKey();
                            ResponseEntity<String> userDetailResponseEntity = WebServiceManager.getInstance(context).requestLoginUserDetail(userId, userKey);

                            if (userDetailResponseEntity != null && userDetailResponseEntity.getStatusCode() == HttpStatus.OK)
                            {
                                response = userDetailResponseEntity.getBody();
                                LoginUserDetail loginUserDetail = WebServiceManager.getGsonInstance().fromJson(response, LoginUserDetail.class);

                                // Only a non-null email is required from the details response, and
                                // it becomes the account name.
                                if (loginUserDetail != null && loginUserDetail.getEmail() != null)
                                {
                                    intent = createAccountIntent(loginUserDetail.getEmail(), LoginType.CREATE_NEW_USER.toString(), userId, userKey, loginUserDetail.getFirstName(), loginUserDetail.getLastName());
                                    statusCode = SUCCESS;
                                }
                            }
                        }
                    }
                    catch (JsonSyntaxException e)
                    {
                        statusCode = MISC_ERROR;
                    }
                }
            }

            return new ResultWrapper(statusCode, intent);
        }

        @Override
        protected void onPostExecute(final ResultWrapper resultWrapper)
        {
            if (!isFinishing())
            {
                if (isVisible)
                {
                    loadingCircle.setVisibility(View.GONE);

                    // On success the same steps as sign-in run: store the account, set the result,
                    // mark the user signed in and finish.
                    if (resultWrapper.statusCode == SUCCESS)
                    {
                        setAccountInfo(resultWrapper.intent);
                        setLoginSuccessResult();
                        ConfigManager.getInstance(BloombergLoginActivity.this).setUserSignedIn(true);
                        finish();


                    }
                    else if (resultWrapper.statusCode == CONFLICT_ERROR)
                    {
                        // Returns to the register pane with its input kept. onPositiveButtonClick
                        // clears the form to try another email, and onNeutralButtonClick opens the
                        // forgot-password pane.
                        viewFlipper.setDisplayedChild(REGISTER_ACCOUNT_VIEW);
                        StyledAlertDialog.show(BloombergLoginActivity.this, R.string.login_dialog_title_registration, R.string.login_dialog_body_registration_error, R.string.retry, R.string.ok, R.string.login_button_forgot_password, new StyledAlertBaseListener()
                        {
                            @Override
                            public void onPositiveButtonClick(DialogInterface dialog, int which)
                            {
                                resetRegistrationForm();
                                registerEmail.requestFocus();
                            }

                            @Override
                            public void onNeutralButtonClick(DialogInterface dialog, int which)
                            {
                                viewFlipper.setDisplayedChild(FORGOT_PASSWORD_VIEW);
                                forgotPasswordEmail.requestFocus();
                                resetRegistrationForm();

                            }
                        });
                    }
                    else
                    {
                        viewFlipper.setDisplayedChild(REGISTER_ACCOUNT_VIEW);
                        // Other failures offer retry, which calls createNewUser again with the
                        // kept form data. This works because the task field is cleared below
                        // before the user can tap.
                        StyledAlertDialog.show(BloombergLoginActivity.this, R.string.login_dialog_title_server_error, R.string.login_dialog_body_registration_network_error, R.string.retry, R.string.cancel, 0, new StyledAlertBaseListener()
                        {
                            @Override
                            public void onPositiveButtonClick(DialogInterface dialog, int which)
                            {
                                createNewUser();
                            }
                        });
                    }

                    // Re-enabled on every outcome. On success the activity is already finishing.
                    registerButton.setEnabled(true);
                    termsOfServiceAgreeButton.setEnabled(true);
                    requestLoginCreateUserAsyncTask = null;
                }
                else
                {
                    onPostExecuteRunnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onPostExecute(resultWrapper);
                        }
                    };
                }
            }
        }
    }

    /**
     * Asks the server to send a reset email. The result is true only when the response is HTTP 200
     * OK.
     */
    private class RequestLoginResetPasswordAsyncTask extends AsyncTask<String, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(String... params)
        {
            boolean emailSent = false;
            String email = params[0];
            Activity context = BloombergLoginActivity.this;

            // A cancelled task, an empty email or a finishing activity skips the request and
            // reports false.
            if (!isCancelled() && !TextUtils.isEmpty(email) && context != null && !context.isFinishing())
            {
                ResponseEntity<String> responseEntity = WebServiceManager.getInstance(context).requestLoginResetPassword(email);

                if (responseEntity != null && responseEntity.getStatusCode() == HttpStatus.OK)
                {
                    emailSent = true;
                }
            }

            return emailSent;
        }

        @Override
        protected void onPostExecute(final Boolean emailSent)
        {
            if (!isFinishing())
            {
                if (isVisible)
                {
                    loadingCircle.setVisibility(View.GONE);

                    // On success it returns to sign-in, clears the email, confirms that the email
                    // was sent and logs the event. On failure the pane and its input stay for
                    // another try.
                    if (emailSent)
                    {
                        viewFlipper.setDisplayedChild(SIGN_IN_VIEW);
                        forgotPasswordEmail.setText(null);
                        StyledAlertDialog.show(BloombergLoginActivity.this, R.string.login_dialog_title_email_sent, R.string.login_dialog_body_email_sent, R.string.ok, 0, 0, null);

                        // After password reset requested send analytic log
                        AnalyticsManager.logAccountEvent("Forgot", null, null);
                    }
                    else
                    {
                        StyledAlertDialog.show(BloombergLoginActivity.this, R.string.login_dialog_title_error, R.string.login_dialog_body_reset_password_error, R.string.ok, 0, 0, null);
                    }

                    // Re-enables the button that was disabled when the reset began, and clears the
                    // field so a later reset can start.
                    forgotPasswordButton.setEnabled(true);
                    requestLoginResetPasswordAsyncTask = null;
                }
                else
                {
                    onPostExecuteRunnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onPostExecute(emailSent);
                        }
                    };
                }
            }
        }
    }
}
