/*
 * Login and sign-up screen offering email, Facebook and Twitter sign-in plus print-subscription
 * login rows, all configured at runtime from cached UI metadata and colors. onCreate reads the
 * launch extras, picks one of four content setups (first save, new-subscriber purchase,
 * registration wall, existing subscriber) and styles the views. User actions go to a
 * LoginPresenter, which calls back through the ILoginView methods here. Social and email logins
 * may first pass through DataPrivacyActivity for consent, and resume in onActivityResult by
 * request code. The presenter hands errors in through coreException, which onDismiss reads to
 * either show the error or finish with RESULT_OK.
 */
package core2.maz.com.core2.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.torritra.customLayouts.image.MazImageView;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.mazapiclient.ApiManager;
import core2.maz.com.core2.data.api.requestmodel.AddSubscriptionModel;
import core2.maz.com.core2.data.api.requestmodel.AdditionalProviderData;
import core2.maz.com.core2.data.api.requestmodel.GoogleModel;
import core2.maz.com.core2.data.api.responsemodel.AfterExistSubLoginResponseModel;
import core2.maz.com.core2.data.api.responsemodel.AfterNewSubPurchaseResponseModel;
import core2.maz.com.core2.data.api.responsemodel.BBLoginResponse;
import core2.maz.com.core2.data.api.responsemodel.ExistingSubscriberResponseModel;
import core2.maz.com.core2.data.api.responsemodel.FirstSaveResponseModel;
import core2.maz.com.core2.data.api.responsemodel.GdprData;
import core2.maz.com.core2.data.api.responsemodel.LoginUiMetaData;
import core2.maz.com.core2.data.api.responsemodel.ResetPasswordResponse;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.UnifiedLoginColor;
import core2.maz.com.core2.data.model.UnifiedLoginStrings;
import core2.maz.com.core2.data.model.UnifiedLoginUrls;
import core2.maz.com.core2.features.audioplayer.audioutils.GlobalPlayerManager;
import core2.maz.com.core2.features.gdpr.DataPrivacyActivity;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.features.usersync.PurchaseSynUtils;
import core2.maz.com.core2.managers.FacebookManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.activities.BloombergExistingSubscriberActivity;
import core2.maz.com.core2.ui.activities.ForgotPasswordActivity;
import core2.maz.com.core2.ui.activities.PrintSubActivity;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.BConnectPreference;
import core2.maz.com.core2.utills.OnApiSuccessListener;
import core2.maz.com.core2.utills.UiUtil;
import core2.maz.com.core2.utills.exception.CoreException;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

public class LoginActivity extends AppCompatActivity implements DialogInterface.OnDismissListener, ILoginView {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.emailContainer)
    LinearLayout emailContainer;
    @BindView(R.id.image_email_header)
    MazImageView emailHeader;
    @BindView(R.id.toolBarHeader)
    MazImageView toolBarHeader;
    @BindView(R.id.emailBackground)
    RelativeLayout emailBackground;
    @BindView(R.id.login_container)
    LinearLayout loginContainer;
    @BindView(R.id.editTextLoginEmail)
    EditText loginEmail;
    @BindView(R.id.editTextLoginPassword)
    EditText loginPassword;
    @BindView(R.id.fbContainer)
    LinearLayout fbContainer;
    @BindView(R.id.tv_cancel)
    TextView cancel;
    @BindView(R.id.tv_terms_of_use)
    TextView tv_terms_of_use;
    @BindView(R.id.txt_email_header)
    TextView txt_email_header;
    @BindView(R.id.textViewEmailForgotPassword)
    TextView textViewEmailForgotPassword;
    @BindView(R.id.textViewLogInWithEmail)
    TextView login;
    @BindView(R.id.textViewCreateAccount)
    TextView createAccount;
    @BindView(R.id.textViewHaveAccount)
    TextView textViewHaveAccount;
    @BindView(R.id.textViewDonotHaveAccount)
    TextView textViewNotHaveAccount;
    @BindView(R.id.tv_otherLoginOptions)
    TextView otherLoginOptions;
    @BindView(R.id.textViewFacebookPrivacyPolicy)
    TextView fbPrivacy;
    @BindView(R.id.linLay_facebook)
    LinearLayout linLay_facebook;
    @BindView(R.id.linLay_twitter)
    LinearLayout linLay_twitter;
    @BindView(R.id.listViewLoginOptions)
    LinearLayout linearLayout;
    @BindView(R.id.printSubLoginButton)
    TextView mPrintSubLoginButton;
    @BindView(R.id.restore_border_top)
    View restoreBorderTop;
    private BConnectPreference bConnectPreference;
    /**
     * Launch-mode flags copied from the intent extras in onCreate; isFirstSave, isNewSubscriber
     * and isRegistrationWall choose the content setup, in that order of priority.
     */
    private boolean isFirstSave = false, isRegistrationWall = false, isFromPrintSubs = false, isNewSubscriber = false, isFromPrint = false;
    private String headerTitle;
    private int viewPagerItem;
    private int loginType;
    /**
     * Error handed in by the presenter through passCoreExceptionObjectToView; onDismiss shows it
     * and then resets it to null.
     */
    public CoreException coreException;
    private MenuItem skip;
    /**
     * Stays -1 only when the launching intent had no extras at all, because Bundle.getInt returns
     * 0 for a missing key; -1 makes getIntentObjectSendToPreviousActivity return null.
     */
    private int selectedMenuItemPositon = -1;
    private String eventType = "";
    private String identifier = "";
    private String deepLinkContentUrl = "";
    /**
     * isSkip is the "allow skip" value from the metadata, set in setData; isSkippedPress records
     * that the user actually chose skip, so the result intent can carry is_skipped_pressed.
     */
    private boolean isSkip = false, isSkippedPress = false, isComingFromSaveFragment = false, isComingFromSetting = false;
    private TwitterAuthClient mTwitterAuthClient;
    /**
     * Read once from the cache when the activity object is built, so later cache updates are not
     * seen by this instance; every use below guards against it being null.
     */
    LoginUiMetaData loginUiMetaData = CachingManager.getLoginUiMetaData();
    public Dialog dialog;
    private boolean isComingFromBb = false;
    public LoginPresenter loginPresenter;
    /**
     * Filled from the "isFromPrintSub" extra and reported to the presenter via
     * checkIfFromPrintSub; distinct from isFromPrintSubs, which comes from a different extra key
     * and only affects the cancel button in onCreateOptionsMenu.
     */
    private boolean isFromPrintSub = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the keyboard stays hidden when the window first appears,
        // even with the email field present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_layout);
        // The presenter is built before ButterKnife binds the views; anything it calls back into
        // must not run before bind completes further down.
        loginPresenter = new LoginPresenter(this);
        AppUtils.setStatusBarColor(this);
        ButterKnife.bind(this);
        setFinishOnTouchOutside(false);

        bConnectPreference = BConnectPreference.get();
        // Missing keys fall back to Bundle defaults (false, 0 or null), so a caller only needs to
        // pass the flags it cares about.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            isFromPrintSub = extras.getBoolean("isFromPrintSub");
            headerTitle = extras.getString("headerTitle");
            viewPagerItem = extras.getInt("viewPagerItem");
            isFirstSave = extras.getBoolean("isFirstSave");
            isComingFromBb = extras.getBoolean("isBb", false);
            isRegistrationWall = extras.getBoolean("isRegistrationWall");
            isFromPrintSubs = extras.getBoolean("isFromPrintSubs");
            isNewSubscriber = extras.getBoolean("isNewSubscriber");
            isFromPrint = extras.getBoolean("isFromPrint");
            selectedMenuItemPositon = extras.getInt("position");
            eventType = extras.getString("event_type");
            identifier = extras.getString("identifier");
            isComingFromSaveFragment = extras.getBoolean("is_comimg_from_save_fragment", false);
            isComingFromSetting = extras.getBoolean("is_comimg_from_setting", false);
            deepLinkContentUrl = extras.getString("deep_link_content_url");
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Feed feed = CachingManager.getAppFeed();
        if (!AppUtils.isEmpty(feed)) {
            toolbar.setBackgroundColor(CachingManager.getColor(feed.getPrimaryColor()));
        }
        if (!AppUtils.isEmpty(feed) && !AppUtils.isEmpty(feed.getLogo())) {
            toolBarHeader.loadImage(feed.getLogo());
        }

        // Only on a fresh start; because onSaveInstanceState clears but still supplies a bundle, a
        // recreated activity gets a non-null empty bundle and skips this call.
        if (savedInstanceState == null) {
            FacebookManager.initializeFacebookCallback(this);
        }
        handleTwitterIntegration();

        setColors();


        // Exactly one setup runs. Example: an intent with both isFirstSave and isRegistrationWall
        // true takes the first-save branch only; with none of the three flags set the
        // existing-subscriber layout is used.
        if (isFirstSave) {
            setFirstSaveData();
        } else if (isNewSubscriber) {
            setAfterNewSubPurchaseData();
        } else if (isRegistrationWall) {
            setAfterExistingSubsLogin();
        } else {
            setExistingSubscriberData();
        }

        // Overrides the header text that setFirstSaveData just set, but only for a first save that
        // came from the flagged caller and only when barrier text exists.
        if (isFirstSave && isComingFromBb) {
            if (loginUiMetaData != null && loginUiMetaData.getBarrierHeaderText() != null) {
                txt_email_header.setText(loginUiMetaData.getBarrierHeaderText());
            }
        }

        if (loginUiMetaData != null && loginUiMetaData.getUnifiedLoginColor() != null) {
            setPrintSubLoginButtonBackground(loginUiMetaData.getUnifiedLoginColor());
        }

        // Builds one clickable row per configured login type; if no type names are cached, the
        // print-options heading and its top border are hidden instead.
        if (CachingManager.getSubscriberTypeMetaData() != null && CachingManager.getSubscriberTypeMetaData().getLoginTypeNames() != null && !CachingManager.getSubscriberTypeMetaData().getLoginTypeNames().isEmpty()) {
            if (CachingManager.getSubscriberTypeMetaData().getLoginTypes() != null && !CachingManager.getSubscriberTypeMetaData().getLoginTypes().isEmpty()) {
                final ArrayList<Integer> listTypes = CachingManager.getSubscriberTypeMetaData().getLoginTypes();
                final ArrayList<String> listTypesname = CachingManager.getSubscriberTypeMetaData().getLoginTypeNames();
                // Rows are indexed by listTypes but labelled from listTypesname at the same index,
                // so the names list must have at least as many entries as the types list.
                for (int i = 0; i < listTypes.size(); i++) {
                    final int position = i;
                    // Inflated with a null parent, so layout params from the row XML root are not
                    // applied until addView gives it the container's defaults.
                    View v = LayoutInflater.from(this).inflate(R.layout.login_option_items, null);
                    TextView title = v.findViewById(R.id.login_title);
                    View border = v.findViewById(R.id.border);
                    if(loginUiMetaData!=null) {
                        if(loginUiMetaData.getUnifiedLoginColor()!=null) {
                            title.setTextColor(CachingManager.getColor(loginUiMetaData.getUnifiedLoginColor().getTxtButtonColor()));
                        }
                        if(loginUiMetaData.getUnifiedLoginColor()!=null && loginUiMetaData.getUnifiedLoginColor().getBorderColor()!=null)
                            border.setBackgroundColor(CachingManager.getColor(loginUiMetaData.getUnifiedLoginColor().getBorderColor()));
                    }
                    title.setText(listTypesname.get(i));
                    v.setTag(listTypesname.get(i));
                    linearLayout.addView(v);
                    // The click passes the row index as "type" and the row name as "header";
                    // request code 1000 brings the result back to onActivityResult, which may
                    // reopen this screen as a registration wall.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent inSub = new Intent(LoginActivity.this, PrintSubActivity.class);
                            inSub.putExtra("type", position);
                            inSub.putExtra("header", listTypesname.get(position));
                            Bundle bundle = new Bundle();
                            bundle.putString("headerTitle", "Print");
                            inSub.putExtras(bundle);
                            startActivityForResult(inSub, 1000);
                        }
                    });

                }
            }
        } else {
            otherLoginOptions.setVisibility(View.GONE);
            restoreBorderTop.setVisibility(View.GONE);
        }

        // In the variant flagged by AppConstants the print-options list is always hidden;
        // otherwise the dedicated print-sub button is hidden unless a print subscription is
        // active, and onResume can show it again.
        if (AppConstants.isBloomberg()) {
            linearLayout.setVisibility(View.GONE);
            restoreBorderTop.setVisibility(View.GONE);
        } else {
            if (!PurchaseSynUtils.isPrintSubActive()) {
                mPrintSubLoginButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super drops everything, including view state that super saved, so a
        // recreated screen rebuilds entirely from the intent extras and cache.
        outState.clear();
    }

    /**
     * Recolors the print-sub button text, stroke and fill from the unified login colors, mutating
     * the existing background drawable in place.
     */
    private void setPrintSubLoginButtonBackground(UnifiedLoginColor unifiedLoginColor) {

        mPrintSubLoginButton.setTextColor(CachingManager.getColor(unifiedLoginColor.getTxtButtonColor()));

        int strokeWidth = (int) AppUtils.dipToPixels(this, 1);

        // Requires the button background to resolve, through getCurrent, to a GradientDrawable;
        // the 1dp stroke is converted to pixels for the current screen density first.
        GradientDrawable drawableBackground = (GradientDrawable) mPrintSubLoginButton.getBackground().getCurrent();
        drawableBackground.setStroke(strokeWidth, CachingManager.getColor(unifiedLoginColor.getBorderColor())); //set stroke width and stroke color
        drawableBackground.setColor(CachingManager.getColor(unifiedLoginColor.getBgHighlightColor()));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private int getLeftRightPadding() {
        return (int) getResources().getDimension(R.dimen.dp5);
    }

    private int getBottomPadding() {
        DisplayMetrics display = AppUtils.getDisplayMetrics(this);
        // Portrait (height greater than width) gets the dp0 dimension and landscape gets dp20; a
        // square display counts as landscape.
        int bottomPadding = (int) (display.heightPixels > display.widthPixels ? getResources().getDimension(R.dimen.dp0) : getResources().getDimension(R.dimen.dp20));
        return bottomPadding;
    }

    /**
     * Single handler for all bound buttons; the email login and create-account cases pass the
     * trimmed field values with mode 0 for login and 1 for sign-up.
     */
    @OnClick({R.id.textViewLogInWithEmail, R.id.tv_terms_of_use, R.id.textViewFacebookPrivacyPolicy, R.id.textViewEmailForgotPassword, R.id.textViewCreateAccount, R.id.tv_cancel, R.id.textViewDonotHaveAccount, R.id.textViewHaveAccount, R.id.linLay_twitter, R.id.linLay_facebook})
    public void onClick(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Intent intent;
        boolean privacyAgree = true;
        int type = 0;
        GdprData gdprData;
        switch (view.getId()) {
            case R.id.textViewLogInWithEmail:
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                loginPresenter.handleLogInSignupWithEmail(loginEmail.getText().toString().trim(), loginPassword.getText().toString().trim(), 0);
                break;
            case R.id.textViewCreateAccount:
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                loginPresenter.handleLogInSignupWithEmail(loginEmail.getText().toString().trim(), loginPassword.getText().toString().trim(), 1);
                break;
            case R.id.tv_cancel:
                // A registration wall that does not allow skipping asks for confirmation first,
                // since cancelling there discards the print-subscription state.
                if (isRegistrationWall && !isSkip) {
                    showCancelPrintSubDialog();
                } else {
                    finish();
                }
                break;
            case R.id.textViewDonotHaveAccount:
                loginPresenter.handleClickOnDoNotHaveAccount();
                break;
            case R.id.linLay_facebook:
                // Consent gate before Facebook login. If consent is missing and partner privacy
                // data exists, DataPrivacyActivity opens with type 0; if consent is done but
                // third-party consent is missing and third-party data exists, it opens with type
                // 2; otherwise login starts at once. Request code 611 resumes login in
                // onActivityResult.
                intent = new Intent(LoginActivity.this, DataPrivacyActivity.class);
                gdprData = CachingManager.getGdprData();
                if (PersistentManager.isGdprConsent() || AppUtils.isEmpty(gdprData) || AppUtils.isEmpty(gdprData.getPrivacy()) || AppUtils.isEmpty(gdprData.getPrivacy().getPartner())) {
                    if (!PersistentManager.isThirdPartyGdprConsent() && !AppUtils.isEmpty(gdprData) && !AppUtils.isEmpty(gdprData.getPrivacy()) && !AppUtils.isEmpty(gdprData.getPrivacy().getThird_party())) {
                        type = 2;
                    } else {
                        privacyAgree = false;
                        loginPresenter.performClickOnFacebookButton();
                    }
                }
                if (privacyAgree) {
                    intent.putExtra("type", type);
                    startActivityForResult(intent, 611);
                }
                break;
            case R.id.linLay_twitter:
                // Same consent gate as the Facebook case, but resuming with
                // handleTwitterButtonClick through request code 612.
                intent = new Intent(LoginActivity.this, DataPrivacyActivity.class);
                gdprData = CachingManager.getGdprData();
                if (PersistentManager.isGdprConsent() || AppUtils.isEmpty(gdprData) || AppUtils.isEmpty(gdprData.getPrivacy()) || AppUtils.isEmpty(gdprData.getPrivacy().getPartner())) {
                    if (!PersistentManager.isThirdPartyGdprConsent() && !AppUtils.isEmpty(gdprData) && !AppUtils.isEmpty(gdprData.getPrivacy()) && !AppUtils.isEmpty(gdprData.getPrivacy().getThird_party())) {
                        type = 2;
                    } else {
                        privacyAgree = false;
                        handleTwitterButtonClick();
                    }
                }
                if (privacyAgree) {
                    intent.putExtra("type", type);
                    startActivityForResult(intent, 612);
                }
                break;
            case R.id.textViewHaveAccount:
                loginPresenter.handleClickOnHaveAccount();
                break;
            case R.id.textViewFacebookPrivacyPolicy:
                loginPresenter.performClickToOpenFaceBookPrivacyPolicy();
                break;
            case R.id.tv_terms_of_use:
                loginPresenter.performClickToOpenTermsOfUse();
                break;
            case R.id.textViewEmailForgotPassword:
                loginPresenter.performClickToShowForgotPasswordDialog();
                break;
        }
    }

    /**
     * The client created here is also needed in onActivityResult, which forwards every result to
     * it so the Twitter authorize flow can complete.
     */
    private void handleTwitterIntegration() {
        mTwitterAuthClient = new TwitterAuthClient();
    }

    /**
     * Two-step Twitter flow: authorize, then read the token and secret from the active session,
     * show progress, and request the account email. Both the success and the failure of the email
     * request continue to the presenter call with login type 4, so a missing email does not block
     * login; a failed authorize only prints the stack trace.
     */
    private void handleTwitterButtonClick() {
        mTwitterAuthClient.authorize(this, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {

                TwitterSession session =
                        TwitterCore.getInstance().getSessionManager().getActiveSession();
                TwitterAuthToken authToken = session.getAuthToken();
                final String tokenTwitter = authToken.token;
                final String secret = authToken.secret;

                loginPresenter.showProgressDialog();

                TwitterAuthClient authClient = new TwitterAuthClient();
                authClient.requestEmail(session, new Callback<String>() {
                    @Override
                    public void success(Result<String> result) {
                        Log.i("Email", "RESULT:" + result.data);
                        // Stores the Twitter email through the same setter used for Facebook
                        // emails, so later code reads a single email slot whichever provider
                        // supplied it.
                        PersistentManager.setFBEmail(result.data);
                        loginPresenter.handleTwitterApiCall(tokenTwitter, secret, 4);
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        Log.i("Email", "RESULT:");
                        loginPresenter.handleTwitterApiCall(tokenTwitter, secret, 4);
                    }
                });
            }

            @Override
            public void failure(TwitterException exception) {
                exception.printStackTrace();
            }

        });
    }

    /**
     * Starts from fixed defaults (black header text, white button text, black buttons, black text
     * buttons, light grey border) and replaces each one only when the metadata supplies a
     * non-empty value.
     */
    private void setColors() {
        UnifiedLoginColor colors;
        String hTextColor = "#000000";
        String btTxtColor = "#ffffff";
        String bgColor, btnColor = "#000000", txtBtnColor = "#000000", borderColor = "#cccccc";
        if (loginUiMetaData != null && loginUiMetaData.getUnifiedLoginColor() != null) {
            colors = loginUiMetaData.getUnifiedLoginColor();
            if (colors.getHeaderTextColor() != null && !colors.getHeaderTextColor().isEmpty()) {
                hTextColor = colors.getHeaderTextColor();
            }
            if (colors.getButtonTextColor() != null && !colors.getButtonTextColor().isEmpty()) {
                btTxtColor = colors.getButtonTextColor();
            }
            if (colors.getBgColor() != null && !colors.getBgColor().isEmpty()) {
                bgColor = colors.getBgColor();
            }
            if (colors.getButtonColor() != null && !colors.getButtonColor().isEmpty()) {
                btnColor = colors.getButtonColor();
            }
            if (!TextUtils.isEmpty(colors.getTxtButtonColor()))
                txtBtnColor = colors.getTxtButtonColor().trim();
            if (!TextUtils.isEmpty(colors.getBorderColor())) borderColor = colors.getBorderColor();

            // These two backgrounds are only set when color metadata exists, and they read the
            // metadata directly rather than the defaulted locals.
            loginContainer.setBackgroundColor(CachingManager.getColor(colors.getBgColor()));
            linearLayout.setBackgroundColor(CachingManager.getColor(colors.getBgHighlightColor()));
        }

        txt_email_header.setTextColor(CachingManager.getColor(hTextColor));
        otherLoginOptions.setTextColor(CachingManager.getColor(hTextColor));
        createAccount.setTextColor(CachingManager.getColor(btTxtColor));
        login.setTextColor(CachingManager.getColor(btTxtColor));
        tv_terms_of_use.setTextColor(CachingManager.getColor(txtBtnColor));
        fbPrivacy.setTextColor(CachingManager.getColor(txtBtnColor));
        textViewHaveAccount.setTextColor(CachingManager.getColor(txtBtnColor));
        textViewNotHaveAccount.setTextColor(CachingManager.getColor(txtBtnColor));
        textViewEmailForgotPassword.setTextColor(CachingManager.getColor(txtBtnColor));
        restoreBorderTop.setBackgroundColor(CachingManager.getColor(borderColor));

        setButtonBackgroundColor(createAccount, CachingManager.getColor(btnColor));
        setButtonBackgroundColor(login, CachingManager.getColor(btnColor));
    }

    /**
     * New-subscriber setup: applies the purchase metadata through setData and always hides the
     * print-options list and heading, since the user has just bought.
     */
    private void setAfterNewSubPurchaseData() {
        if (loginUiMetaData != null && loginUiMetaData.getAfterNewSubPurchaseResponseModel() != null) {
            AfterNewSubPurchaseResponseModel loginPurchaseResponseModel = loginUiMetaData.getAfterNewSubPurchaseResponseModel();
            setData(loginPurchaseResponseModel.getUnifiedLoginStrings(), null, loginPurchaseResponseModel.isEm(), loginPurchaseResponseModel.isFb(), loginPurchaseResponseModel.isTw(), loginPurchaseResponseModel.isAllowSkip(), loginPurchaseResponseModel.getHeaderImage());
            otherLoginOptions.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);

        }
    }

    private void setAfterExistingSubsLogin() {
        if (loginUiMetaData != null && loginUiMetaData.getAfterExistSubLoginResponseModel() != null) {
            AfterExistSubLoginResponseModel loginPurchaseResponseModel = loginUiMetaData.getAfterExistSubLoginResponseModel();
            setData(loginPurchaseResponseModel.getUnifiedLoginStrings(), null, loginPurchaseResponseModel.isEm(), loginPurchaseResponseModel.isFb(), loginPurchaseResponseModel.isTw(), loginPurchaseResponseModel.isAllowSkip(), loginPurchaseResponseModel.getHeaderImage());
        }
        // Runs even without metadata, so the print-options heading is always hidden on a
        // registration wall.
        otherLoginOptions.setVisibility(View.GONE);

        if (AppConstants.isBloomberg()) {
            mPrintSubLoginButton.setVisibility(View.GONE);
        }
    }

    /**
     * First-save setup; URLs are passed to setData as null because setData does not use them.
     */
    private void setFirstSaveData() {
        if (loginUiMetaData != null && loginUiMetaData.getFirstSaveResponseModel() != null) {
            FirstSaveResponseModel firstSaveResponseModel = loginUiMetaData.getFirstSaveResponseModel();
            UnifiedLoginStrings loginStrings = firstSaveResponseModel.getUnifiedLoginStrings();
            UnifiedLoginUrls loginUrls = loginUiMetaData.getUnifiedLoginUrls();
            setData(loginStrings, null, firstSaveResponseModel.isEm(), firstSaveResponseModel.isFb(), firstSaveResponseModel.isTw(), firstSaveResponseModel.isAllowSkip(), firstSaveResponseModel.getHeaderImage());
        }
    }

    /**
     * Existing-subscriber setup hides both the email and social sections, leaving only the
     * print-subscription options, whose heading takes the login header text.
     */
    private void setExistingSubscriberData() {
        fbContainer.setVisibility(View.GONE);
        emailContainer.setVisibility(View.GONE);
        if (loginUiMetaData != null && loginUiMetaData.getExistingSubscriberResponseModel() != null) {
            ExistingSubscriberResponseModel existingSubscriberResponseModel = loginUiMetaData.getExistingSubscriberResponseModel();
            if (!AppUtils.isEmpty(existingSubscriberResponseModel) && !AppUtils.isEmpty(existingSubscriberResponseModel.getUnifiedLoginStrings())) {
                UnifiedLoginStrings loginStrings = existingSubscriberResponseModel.getUnifiedLoginStrings();
                if (!AppUtils.isEmpty(loginStrings.getLoginHeader())) {
                    String header = loginStrings.getLoginHeader();
                    otherLoginOptions.setText(header);
                }
                if (!AppUtils.isEmpty(existingSubscriberResponseModel.getHeaderImage())) {
                    String headerImage = existingSubscriberResponseModel.getHeaderImage();
                    emailHeader.loadImage(headerImage);
                }
            }
        }
    }


    @Override
    protected void onResume() {
        // Runs before super.onResume so that returning from PrintSubActivity shows the logout
        // state at once; the global audio player is paused while this screen is visible.
        updatePrintSubscriptionStatusOnUI();
        super.onResume();
        GlobalPlayerManager.sendPausePlayer(this);
    }

    /**
     * Handles the three drawable kinds a button background may be; any other kind keeps its color
     * unchanged.
     */
    private void setButtonBackgroundColor(TextView button, int color) {
        Drawable drawable = button.getBackground();
        if (drawable instanceof ShapeDrawable) {
            ((ShapeDrawable) drawable).getPaint().setColor(color);
        } else if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(color);
        } else if (drawable instanceof ColorDrawable) {
            ((ColorDrawable) drawable).setColor(color);
        }
    }

    /**
     * Reveals the email section and asks for the keyboard on the email field; SHOW_IMPLICIT means
     * the system may decline to show it.
     */
    @Override
    public void showCreateAccountDialog() {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        emailContainer.setVisibility(View.VISIBLE);
        imm.showSoftInput(loginEmail, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Switches to login mode: login button, forgot password and the "no account" link shown;
     * create-account and "have account" hidden. clickOnDoNotHaveAccount is the exact mirror.
     */
    @Override
    public void clickOnHaveAccount() {
        login.setVisibility(View.VISIBLE);
        createAccount.setVisibility(View.GONE);
        textViewHaveAccount.setVisibility(View.GONE);
        textViewNotHaveAccount.setVisibility(View.VISIBLE);
        textViewEmailForgotPassword.setVisibility(View.VISIBLE);
    }

    @Override
    public void clickOnDoNotHaveAccount() {
        login.setVisibility(View.GONE);
        createAccount.setVisibility(View.VISIBLE);
        textViewHaveAccount.setVisibility(View.VISIBLE);
        textViewNotHaveAccount.setVisibility(View.GONE);
        textViewEmailForgotPassword.setVisibility(View.GONE);
    }

    @Override
    public void cancelLoginDialog() {
        // The result intent may be null when no menu position was passed in; the caller then gets
        // RESULT_CANCELED with no data.
        setResult(RESULT_CANCELED, getIntentObjectSendToPreviousActivity());
        finish();
    }

    @Override
    public void openEmailPrivacyPolicy() {
        // Nothing happens when the cached URL set or the policy URL is missing.
        UnifiedLoginUrls urls = CachingManager.getUnifiedLoginUrls();
        String url = urls != null ? urls.getPolicyUrl() : null;
        if (!AppUtils.isEmpty(url)) {
            AppUtils.openIntentForURL(LoginActivity.this, url);
        }
    }

    @Override
    public void openTermsOfUse() {
        UnifiedLoginUrls urls = CachingManager.getUnifiedLoginUrls();
        String url = urls != null ? urls.getTermsUrl() : null;
        if (!AppUtils.isEmpty(url)) {
            AppUtils.openIntentForURL(LoginActivity.this, url);
        }
    }

    @Override
    public void openFacebookPrivacyPolicy() {
        UnifiedLoginUrls urls = CachingManager.getUnifiedLoginUrls();
        // Opens the same cached policy URL as openEmailPrivacyPolicy.
        String fb_url = urls != null ? urls.getPolicyUrl() : null;
        if (!AppUtils.isEmpty(fb_url)) {
            AppUtils.openIntentForURL(LoginActivity.this, fb_url);
        }
    }

    /**
     * Outside the flagged variant: no metadata or an external reset API opens
     * ForgotPasswordActivity with type 1; showMultipleForgotPassword gives type 2; otherwise a
     * configured web URL is opened in place of the activity, and with no URL type 1 is used.
     * Request code 751 returns the heading and message shown afterwards. The flagged variant
     * always opens a fixed web page.
     */
    @Override
    public void showForgotPasswordDialog() {
        if (!AppConstants.isBloomberg()) {
            String emailText = loginEmail.getText().toString();
            ResetPasswordResponse restorePasswordMetaData = CachingManager.getRestorePasswordMetaData();
            boolean canStartForgotPasswordActivity = true;
            int resetPasswordType = 1;// 1, 2;
            if (!AppUtils.isEmpty(restorePasswordMetaData)) {
                if (restorePasswordMetaData.isExtForgotPasswordAPI()) {
                    // external forgot password API: default screen is shown
                } else {
                    if (restorePasswordMetaData.isShowMultipleForgotPassword()) {
                        resetPasswordType = 2;
                    } else {
                        if (!AppUtils.isEmpty(restorePasswordMetaData.getExtForgotPasswordWebUrl())) {
                            AppUtils.openIntentForURL(LoginActivity.this, restorePasswordMetaData.getExtForgotPasswordWebUrl());
                            canStartForgotPasswordActivity = false;
                        }
                    }
                }
            }
            if (canStartForgotPasswordActivity) {
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                Bundle bundle = new Bundle();
                // The typed email is passed through so the reset screen can prefill it; an empty
                // field becomes an empty string.
                bundle.putString("emailText", AppUtils.isEmpty(emailText) ? "" : emailText);
                bundle.putInt("resetPasswordType", resetPasswordType);
                intent.putExtras(bundle);
                startActivityForResult(intent, 751);
            }
        } else {
            AppUtils.openIntentForURL(this, "https://login.sample-portal.example/iframe/password/forgot");
        }
    }

    /**
     * Shows the heading and message returned by ForgotPasswordActivity in a single-button dialog
     * that only closes itself.
     */
    private void showResetPasswordDialog(String heading, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(heading).setMessage(message).setNegativeButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Rebuilds the caller's context (menu position, event type, identifier, deep link) so the
     * previous screen can continue where it left off; is_skipped_pressed is added only after a
     * skip choice.
     */
    private Intent getIntentObjectSendToPreviousActivity() {
        Intent intent = null;
        if (selectedMenuItemPositon != -1) {
            intent = new Intent();
            Bundle extras = new Bundle();
            extras.putInt("position", selectedMenuItemPositon);
            extras.putString("event_type", eventType);
            extras.putString("identifier", identifier);
            extras.putString("deep_link_content_url", deepLinkContentUrl);
            if (isSkippedPress)
                extras.putBoolean("is_skipped_pressed", true);
            intent.putExtras(extras);
        }
        return intent;
    }

    /**
     * Error path: any code except "2008" clears the stored connect preferences, shows the message
     * and resets the field so the next dismiss takes the success path. Success path: sets
     * RESULT_OK and, in the flagged variant, submits any pending digital subscription before
     * finishing.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (coreException != null) {
            if (!coreException.getExceptionCode().equalsIgnoreCase("2008"))
                bConnectPreference.clear();
            Toast.makeText(this, coreException.getExceptionMessage(), Toast.LENGTH_SHORT).show();
            coreException = null;
        } else {
            setResult(RESULT_OK, getIntentObjectSendToPreviousActivity());
            AddSubscriptionModel addSubscriptionModel = null;
            if (AppConstants.isBloomberg()) {
                // A pending store purchase is recorded in this private preferences file; it is
                // sent only when activeSub is true and a token exists, and activeSub is then reset
                // so it is not sent again.
                SharedPreferences sharedPref = getSharedPreferences("BBDigitalSub", Context.MODE_PRIVATE);
                Boolean isActiveSub = sharedPref.getBoolean("activeSub", false);
                if (isActiveSub) {
                    String tokenBBDig = sharedPref.getString("token", null);
                    String packageBBDig = sharedPref.getString("package", null);
                    String productId = sharedPref.getString("productId", null);
                    if (tokenBBDig != null) {
                        addSubscriptionModel = new AddSubscriptionModel();
                        addSubscriptionModel.setProvider("GOOGLE");
                        addSubscriptionModel.setType("DIGITAL");
                        addSubscriptionModel.setSubscriptionId(tokenBBDig);
                        AdditionalProviderData additionalProviderData = new AdditionalProviderData();
                        GoogleModel googleModel = new GoogleModel();
                        googleModel.setPackageName(packageBBDig);
                        googleModel.setProductId(productId);
                        additionalProviderData.setGoogle(googleModel);
                        addSubscriptionModel.setAdditionalProviderData(additionalProviderData);

                        AppUtils.addBBDigitalSub(this, addSubscriptionModel);
                        sharedPref.edit().putBoolean("activeSub", false).commit();
                    }
                }

                // Stores the next validation date and fetches the subscription state whether or
                // not a pending purchase was found, so getSub may get a null model.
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

    @Override
    public void showToastOnUiThread(final String message) {
        // The presenter may call this from a background callback, so the toast is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void showAlertDialog(int message) {
        UiUtil.showAlertDialog(this, getResources().getString(message), false);
    }

    @Override
    public void showAlertDialog(String message) {
        UiUtil.showAlertDialog(this, message, false);
    }

    @Override
    public void showAlertDialogWithListener(int message) {
        UiUtil.showAlertDialogWithListener(this, getResources().getString(message), null);
    }

    @Override
    public void onBackPressed() {
        // Leaving an unskippable registration wall before authentication, while a print
        // subscription is active, discards the saved purchase records and all-access flag, the
        // same as confirming the cancel dialog.
        if (isRegistrationWall && !isSkip && !PersistentManager.isUserAuthenticationDone() && PurchaseSynUtils.isPrintSubActive()) {
            isFromPrintSub = false;
            PurchaseSynUtils.savePurchasesRecord(null);
            PersistentManager.setPrintSubAllAccessValue(false);
        }

        setResult(RESULT_CANCELED, getIntentObjectSendToPreviousActivity());
        super.onBackPressed();
    }

    @Override
    public void facebookButtonClick() {
        // Starts the Facebook SDK login; its result arrives through the callback manager that
        // onActivityResult forwards to.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile, email"));
    }

    @Override
    public boolean checkIfFromPrintSub() {
        return isFromPrintSub;
    }

    @Override
    public boolean isLoginSkip() {
        return isSkip;
    }

    @Override
    public String getHeaderTitle() {
        return headerTitle;
    }

    @Override
    public int getViewPagerItem() {
        return viewPagerItem;
    }

    /**
     * Same consent gate as the social buttons, for email login or sign-up; the bundle carries
     * email, password and loginType, is forwarded to DataPrivacyActivity and comes back under
     * request code 613 to resume the call.
     */
    @Override
    public void callDataPrivacyPolicy(Bundle bundle) {
        Intent intent = new Intent(LoginActivity.this, DataPrivacyActivity.class);
        boolean privacyAgree = true;
        int type = 0;
        GdprData gdprData = CachingManager.getGdprData();
        if (PersistentManager.isGdprConsent() || AppUtils.isEmpty(gdprData) || AppUtils.isEmpty(gdprData.getPrivacy()) || AppUtils.isEmpty(gdprData.getPrivacy().getPartner())) {
            if (!PersistentManager.isThirdPartyGdprConsent() && !AppUtils.isEmpty(gdprData) && !AppUtils.isEmpty(gdprData.getPrivacy()) && !AppUtils.isEmpty(gdprData.getPrivacy().getThird_party())) {
                type = 2;
            } else {
                privacyAgree = false;
                loginPresenter.makeCreateLoginCall(bundle.getString("email"), bundle.getString("password"), bundle.getInt("loginType"));
            }
        }
        if (privacyAgree) {
            intent.putExtra("type", type);
            intent.putExtras(bundle);
            startActivityForResult(intent, 613);
        }

    }

    /**
     * Records the logged-in user's key and id, plus the email when present, and marks the
     * connected login flag that onDismiss clears on most errors.
     */
    @Override
    public void saveUserData(BBLoginResponse response) {
        bConnectPreference.setUserKey(response.getUserKey());
        bConnectPreference.setUserId(response.getUserId());
        if (response.getEmail() != null)
            PersistentManager.setFBEmail(response.getEmail());
        bConnectPreference.setBConnectIsLogin(true);
    }

    @Override
    public void updateLoginTypeValueInActivity(int loginType) {
        this.loginType = loginType;
    }

    /**
     * A null argument is ignored, so a pending error can only be cleared by onDismiss.
     */
    @Override
    public void passCoreExceptionObjectToView(CoreException coreException) {
        if (coreException != null)
            this.coreException = coreException;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 611 and 612 resume social login after consent, 613 resumes email login
        // with the returned credentials, 751 shows the reset-password outcome, 812 closes this
        // screen, and 1000 handles a print-sub login row. All are acted on only for RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 611:
                    loginPresenter.performClickOnFacebookButton();
                    break;
                case 612:
                    handleTwitterButtonClick();
                    break;
                case 613:
                    if (!AppUtils.isEmpty(data) && !AppUtils.isEmpty(data.getExtras())) {
                        Bundle bundle = data.getExtras();
                        loginPresenter.makeCreateLoginCall(bundle.getString("email"), bundle.getString("password"), bundle.getInt("loginType"));
                    }
                    break;
                case 751:
                    if (!AppUtils.isEmpty(data) && !AppUtils.isEmpty(data.getExtras())) {
                        Bundle bundle = data.getExtras();
                        showResetPasswordDialog(bundle.getString("heading"), bundle.getString("message"));
                    }
                    break;
                case 812:
                    finish();
                    break;
                // After a print-sub login without app authentication, a new instance of this
                // screen opens as a registration wall carrying the returned header and page
                // extras; in both cases this instance finishes.
                case 1000:
                    if (!PersistentManager.isUserAuthenticationDone()) {
                        Intent in = new Intent(this, LoginActivity.class);
                        Bundle b = new Bundle();
                        if (!AppUtils.isEmpty(data) && !AppUtils.isEmpty(data.getExtras())) {
                            Bundle bundle = data.getExtras();
                            b.putBoolean("isFromPrintSub", bundle.getBoolean("isFromPrintSub"));
                            b.putString("headerTitle", bundle.getString("headerTitle"));
                            b.putInt("viewPagerItem", bundle.getInt("viewPagerItem"));
                        }
                        b.putBoolean("isRegistrationWall", true);
                        b.putBoolean("isFromPrintSubs", true);
                        in.putExtras(b);
                        startActivityForResult(in, 10003);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    }
                    finish();
                    break;
            }
        }

        // Forwarded for every request and result code, OK or not, so the Facebook and Twitter SDKs
        // can finish their own login flows.
        CallbackManager callbackManager = FacebookManager.getCallbackManager();
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The skip action uses a custom action view, so its click listener is set on that view rather
     * than through onOptionsItemSelected. Clicking it opens the save dialog for a first save and
     * the subscriber dialog for a registration wall or new subscriber.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        skip = menu.findItem(R.id.skip);
        skip.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFirstSave) {
                    showSaveDialog();
                } else if (isRegistrationWall) {
                    showAfterSubscriberLogin();
                } else if (isNewSubscriber) {
                    showAfterSubscriberLogin();
                }
            }
        });
        // The visibility rules below run in order and later ones win. Example: registration wall
        // from print subs with skip allowed hides cancel, then shows it again; skip is finally
        // hidden whenever isSkip is false, as set by setData during onCreate.
        if (isComingFromSaveFragment || isComingFromSetting) {
            skip.setVisible(false);
            cancel.setVisibility(View.VISIBLE);
        }

        if (isRegistrationWall && isSkip) {
            cancel.setVisibility(View.GONE);
        } else if (isNewSubscriber) {
            cancel.setVisibility(View.GONE);
        }

        if (isFromPrintSubs || isFromPrint) {
            if (isSkip) {
                cancel.setVisibility(View.VISIBLE);
            }
        }

        if (isFirstSave && isComingFromBb) {
            skip.setVisible(false);
        }

        if (!isSkip) {
            skip.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Both skip choices set isSkippedPress before building the result so the extra is included;
     * "Yes Skip" stores a temporary skip and "Skip Forever" a permanent one.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Are you sure want to skip?");
        builder.setMessage("You can go into the settings at any time to complete this step.");
        builder.setNeutralButton("Yes Skip", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isSkippedPress = true;
                Intent intent = getIntentObjectSendToPreviousActivity();
                setResult(RESULT_OK, intent);
                PersistentManager.setTempSkip(true);
                finish();
            }
        }).setNegativeButton("Don't skip", null).setPositiveButton("Skip Forever", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isSkippedPress = true;
                Intent intent = getIntentObjectSendToPreviousActivity();
                setResult(RESULT_OK, intent);
                PersistentManager.setForeverSkip(true);
                finish();
            }
        }).show();
    }

    /**
     * Finishes without calling setResult, so the caller sees the default RESULT_CANCELED with no
     * data.
     */
    private void showAfterSubscriberLogin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Are you sure want to skip?");
        builder.setMessage("You can go into the settings at any time to complete this step.");
        builder.setNeutralButton("Yes Skip", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isSkippedPress = true;
                finish();
            }
        }).setNegativeButton("Don't skip", null).show();
    }

    /**
     * Not cancelable, so the user must choose; confirming discards the print-subscription state
     * like onBackPressed does.
     */
    private void showCancelPrintSubDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Are you sure want to Cancel?");
        builder.setMessage("In order to successfully log in you need to complete this step.");
        builder.setNeutralButton("Yes, Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isFromPrintSub = false;
                PurchaseSynUtils.savePurchasesRecord(null);
                PersistentManager.setPrintSubAllAccessValue(false);
                finish();
            }
        }).setNegativeButton("Don’t Cancel", null).show();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Applies only the strings that are present, keeping layout text for missing ones. em, fb and
     * tw hide their sections, and the social container goes only when both social options are off;
     * an active print subscription or single sign-on with email enabled hides the print-options
     * list.
     */
    private void setData(UnifiedLoginStrings strings, UnifiedLoginUrls urls, boolean em, boolean fb, boolean tw, boolean isSkip, String headerImage) {
        if (strings != null) {
            if (strings.getTxtSignUp() != null) {
                createAccount.setText(strings.getTxtSignUp().trim());
            }
            if (strings.getTxtLogin() != null) {
                login.setText(strings.getTxtLogin().trim());
            }
            if (strings.getLoginHeader() != null) {
                txt_email_header.setText(strings.getLoginHeader());
            }
            if (strings.getTxtExistingAccount() != null) {
                textViewHaveAccount.setText(strings.getTxtExistingAccount().trim());
            }
            if (strings.getTxtNoAccount() != null) {
                textViewNotHaveAccount.setText(strings.getTxtNoAccount().trim());
            }
            if (strings.getSubscriberHeader() != null) {
                otherLoginOptions.setText(strings.getSubscriberHeader());
            }
        }
        if (headerImage != null && !headerImage.isEmpty()) {
            emailHeader.loadImage(headerImage);
        }
        if (!em) {
            emailContainer.setVisibility(View.GONE);
        }
        if (!fb) {
            linLay_facebook.setVisibility(View.GONE);
        }
        if (!tw) {
            linLay_twitter.setVisibility(View.GONE);
        }
        if (!fb && !tw) {
            fbContainer.setVisibility(View.GONE);
        }
        // Stored for the menu, cancel and back handling, which decide whether this screen may be
        // left without logging in.
        this.isSkip = isSkip;
        if (PurchaseSynUtils.isPrintSubActive()) {
            linearLayout.setVisibility(View.GONE);
            otherLoginOptions.setVisibility(View.GONE);
            restoreBorderTop.setVisibility(View.GONE);
        }
        if (CachingManager.isSingleSignOn() && em) {
            linearLayout.setVisibility(View.GONE);
            otherLoginOptions.setVisibility(View.GONE);
            restoreBorderTop.setVisibility(View.GONE);
        }
    }

    /**
     * The tag "2" puts the print-sub button in logout mode, which printSubLoginCall checks;
     * nothing here switches it back to login mode.
     */
    public void updatePrintSubscriptionStatusOnUI() {
        if (PurchaseSynUtils.isPrintSubActive()) {
            mPrintSubLoginButton.setVisibility(View.VISIBLE);
            mPrintSubLoginButton.setTag("2");
            mPrintSubLoginButton.setText("LOG OUT");
        }
    }

    /**
     * Outside the flagged variant the tag decides the action: "2" logs out of the print
     * subscription, any other value opens PrintSubActivity. The flagged variant opens its
     * subscriber screen with request code 812, which closes this screen on success.
     */
    public void printSubLoginCall(View view) {
        if (!AppConstants.isBloomberg()) {
            if (view.getTag().equals("2")) {
                view.setTag("1");
                ((TextView) view).setTransformationMethod(null);
                PurchaseHelper.getInstance().logOutPrintSub();

                // With an app login, the button is hidden and the options list shown only after
                // the logout API reports success; without one, the swap happens at once.
                if (PersistentManager.isUserAuthenticationDone()) {
                    ApiManager.logoutFromApp(this, new OnApiSuccessListener() {
                        @Override
                        public void onSuccess() {
                            mPrintSubLoginButton.setVisibility(View.GONE);
                            linearLayout.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    mPrintSubLoginButton.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                }
            } else {
                Intent inSub = new Intent(this, PrintSubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("headerTitle", "Print");
                inSub.putExtras(bundle);
                startActivity(inSub);
            }
        } else {
            startActivityForResult(new Intent(this, BloombergExistingSubscriberActivity.class), 812);
        }
    }

    /**
     * Lets the presenter use this activity as a Context and Activity without holding the concrete
     * class.
     */
    @Override
    public Activity getLoginActivity() {
        return this;
    }
}
