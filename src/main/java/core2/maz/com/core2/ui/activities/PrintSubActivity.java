/*
 * Links a print subscription to the app by collecting one kind of subscriber credential and
 * sending it to a backend. In the default flow onCreate adds a single PrintSubLogin1 form chosen
 * by the intent's "type" index; when the AppConstants brand check is true it instead fills a
 * tabbed ViewPager with one form per login type. The done button and the local "doneCalled"
 * broadcast both enter checkGdprConditions, which either starts the privacy screen under request
 * 616 or runs checkValidation and then doneCalled. doneCalled reads the visible form's fields by
 * layout id and, per login type, does one of four things: links the credentials to the signed-in
 * user, posts the mSubscriberData JSON through WebServerRequest, calls the login API, or in the
 * branded flow stores the values in the bb* fields for validateSub, the login screen (request 1)
 * and addSub. Each success path ends with setResult(RESULT_OK) and finish(), after an OK dialog
 * except in addSub.
 */
package core2.maz.com.core2.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torritra.customLayouts.image.MazImageView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConfig;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.WebServiceManager;
import core2.maz.com.core2.data.api.apiclient.BConnectAPICallback;
import core2.maz.com.core2.data.api.apiclient.BConnectAPIClient;
import core2.maz.com.core2.data.api.mazapiclient.MazConnectAPICallback;
import core2.maz.com.core2.data.api.mazapiclient.MazConnectAPIClient;
import core2.maz.com.core2.data.api.requestmodel.AddSubscriptionModel;
import core2.maz.com.core2.data.api.responsemodel.GdprData;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.GetPrintSubStatusRequestModel;
import core2.maz.com.core2.data.model.LoginResponseModel;
import core2.maz.com.core2.data.model.PrintSubCredentialModel;
import core2.maz.com.core2.data.model.PrintSubDataModel;
import core2.maz.com.core2.data.model.RegisterUserModel;
import core2.maz.com.core2.data.model.SubscribeDataModel;
import core2.maz.com.core2.data.model.SubscriberDataModel;
import core2.maz.com.core2.data.model.UserModel;
import core2.maz.com.core2.data.model.ValidationError;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.gdpr.DataPrivacyActivity;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.managers.ValidationManager;
import core2.maz.com.core2.ui.fragments.PrintSubLogin1;
import core2.maz.com.core2.ui.login.LoginActivity;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.BConnectPreference;
import core2.maz.com.core2.utills.UiUtil;
import core2.maz.com.core2.utills.Utils;
import core2.maz.com.core2.utills.asynctasks.FillNearestIssueToDurationAsynkTask;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintSubActivity extends AppCompatActivity {

    /**
     * Shows one tab per pager page in the branded flow; the default flow hides it.
     */
    private TabLayout tabLayout;


    /**
     * Assigned only in handleBloombergUI, which runs only in the branded flow, so the user id and
     * key reads in validateSub's callback and in onActivityResult rely on that flow having run.
     */
    private BConnectPreference bConnectPreference;

    private ViewPager viewPager;

    /**
     * Spinner created by AppUtils.addProgressBar in handleBloombergUI and shown while the branded
     * validate and add requests run; the default flow uses progressContainer instead.
     */
    ProgressBar progressBar;
    /**
     * These form fields are not bound in onCreate: checkValidation, doneCalled and
     * onActivityResult look them up again from the current form's layout on each call, so they
     * refer to whichever form was read last.
     */
    EditText accountNumberEditText;
    EditText zipCodeEditText;

    EditText userEditText;
    EditText passwordEditText;

    EditText emailEditText;

    EditText firstNameEditText;
    EditText lastNameEditText;
    EditText address1EditText;
    EditText address2EditText;
    EditText cityEditText;
    EditText stateEditText;
    EditText countryEditText;

    /**
     * Request body shared by doneCalled, onActivityResult and WebServerRequest. Each attempt puts
     * subscriber_data, combo and brand_id, and put replaces existing keys, so the body holds only
     * the latest form. callLoginUserApi and WebServerRequest also store its text through
     * insertPrintSubscription, so it must be filled before those calls run.
     */
    private JSONObject mSubscriberData = new JSONObject();
    /**
     * Login type code of the form being read, refreshed from SUBSCRIBER_LOGIN_TYPES by
     * checkValidation and doneCalled. onActivityResult reads whatever value was stored last, so
     * the codes 1 to 6 tested in this class must stay in step across all these methods.
     */
    private int type = 1;
    /**
     * Branded form variant, default 2, replaced in onCreate by the intent's "type" extra. Value 1
     * builds a tab for every login type and reads the account form linLay_printSubB; value 2 drops
     * the last login type and reads linLay_printSub1. validateSub and addSubscription also pick
     * the provider string from it.
     */
    private int bbType = 2;

    MazImageView toolBarHeader;
    private FrameLayout printSubFragmentContainer;

    /**
     * Full-screen overlay shown during the default flow's network calls (login, link and
     * WebServerRequest) and hidden again in each of their callbacks.
     */
    private RelativeLayout progressContainer;
    /**
     * Starts as the uppercased "headerTitle" extra; the default flow then replaces it with the
     * "header" extra. It is passed to every form fragment, used in analytics labels and returned
     * to the caller in the result intent.
     */
    private String headerTitle = "";
    TextView toolbarText;
    TextView rightButton;

    /**
     * Parallel lists: index i of the codes matches index i of the display names, and the same
     * index is a pager page or the default flow's position. The default flow copies them from
     * cached subscriber metadata; the branded flow sets fixed codes 1, 2 and 3.
     */
    private List<Integer> SUBSCRIBER_LOGIN_TYPES = null;
    private List<String> SUBSCRIBER_LOGIN_TYPE_NAMES = null;
    /**
     * Index into SUBSCRIBER_LOGIN_TYPES for the default flow's single form, taken from the
     * intent's "type" extra; for example position 1 with codes [1, 2, 3] selects the email and zip
     * form.
     */
    private int position = 0;

    /**
     * Set by WebServerRequest only when its response carries both start_date and end_date, then
     * read in its onPostExecute.
     */
    private String startDate;
    private String endDate;


    /**
     * Builds the toolbar, fills the login type lists, sets up either the tabbed pager or the
     * single form, then applies branded setup. Order matters: the lists must exist before either
     * setup step indexes them, and rightButton and toolbarText must be found before
     * handleBloombergUI writes to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_sub);
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppUtils.setToolBarAndStatusBarColor(toolbar, PrintSubActivity.this);
        setSupportActionBar(toolbar);
        // The action bar title is blanked because the header is shown by toolbarText or by the
        // toolBarHeader logo instead.
        getSupportActionBar().setTitle("");

        printSubFragmentContainer = findViewById(R.id.printSubFragmentContainer);
        viewPager = findViewById(R.id.viewpager);

        toolbarText = findViewById(R.id.toolbar_title);
        toolBarHeader = findViewById(R.id.toolBarHeader);
        toolbarText.setText(AppUtils.changeStringCase(this.toolbarText.getText().toString()));
        if (AppConstants.isBloomberg()) {
            toolbarText.setVisibility(View.VISIBLE);
            toolBarHeader.setVisibility(View.GONE);
            toolbarText.setText("ALREADY A SUBSCRIBER");
        } else {
            toolbarText.setVisibility(View.GONE);
            toolBarHeader.setVisibility(View.VISIBLE);
        }

        // The logo is loaded only when a feed and a logo value are both cached; otherwise nothing
        // is loaded into toolBarHeader.
        Feed appFeed = CachingManager.getAppFeed();
        if (!AppUtils.isEmpty(appFeed) && !AppUtils.isEmpty(appFeed.getLogo())) {
            toolBarHeader.loadImage(appFeed.getLogo());
        }
        // A null or empty extra is stored as read; only a non-empty title is uppercased, so a null
        // from getString never reaches toUpperCase.
        if (getIntent() != null && getIntent().getExtras() != null) {
            headerTitle = getIntent().getExtras().getString("headerTitle");

            if (!TextUtils.isEmpty(headerTitle)) {
                headerTitle = headerTitle.toUpperCase();
            }
        }

        // Cached metadata is used only outside the branded flow; if its login types are null, both
        // lists stay null at this point.
        if (CachingManager.getSubscriberTypeMetaData() != null) {
            if (CachingManager.getSubscriberTypeMetaData().getLoginTypes() != null && !AppConstants.isBloomberg()) {
                SUBSCRIBER_LOGIN_TYPES = CachingManager.getSubscriberTypeMetaData().getLoginTypes();
                SUBSCRIBER_LOGIN_TYPE_NAMES = CachingManager.getSubscriberTypeMetaData().getLoginTypeNames();
            }
        }

        if (AppConstants.isBloomberg()) {

            // The branded flow uses fixed lists: code 1 is "Account Number", 2 is "Email & Zip", 3
            // is "Mailing Address". Arrays.asList returns fixed-size lists, so nothing can be
            // appended to them later.
            SUBSCRIBER_LOGIN_TYPES = new ArrayList<>();
            SUBSCRIBER_LOGIN_TYPE_NAMES = new ArrayList<>();
            SUBSCRIBER_LOGIN_TYPES = Arrays.asList(1, 2, 3);
            SUBSCRIBER_LOGIN_TYPE_NAMES = Arrays.asList("Account Number", "Email & Zip", "Mailing Address");
        }

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setBackgroundColor(CachingManager.getPrimaryColor(CachingManager.getAppFeed(), PrintSubActivity.this));
        tabLayout.setSelectedTabIndicatorColor(CachingManager.getSecondaryColor(CachingManager.getAppFeed(), PrintSubActivity.this));

        // The tab count only drives the tab mode below. Under the branded check with bbType 2 it
        // is 2, matching setupViewPagerForType2, which builds size - 1 = 2 tabs from the three
        // fixed codes; otherwise it is read from the cached metadata, which must then be present.
        int tabCount = 0;
        if (AppConstants.isBloomberg() && bbType == 2) {
            tabCount = 2;
        } else {

            tabCount = CachingManager.getSubscriberTypeMetaData().getLoginTypes().size();
        }

        // Phones scroll the tabs above two, tablets above five. Example: three login types give
        // MODE_SCROLLABLE on a phone and MODE_FIXED on a tablet.
        if (AppUtils.isSmartPhone(this)) {
            if (tabCount > 2) {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
        } else {
            if (tabCount > 5) {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
        }
        // The tab strip is linked before any adapter is set; the support TabLayout follows later
        // adapter changes, so tab titles appear once setupViewPager or setupViewPagerForType2
        // assigns one.
        tabLayout.setupWithViewPager(viewPager);
        // The view with id progressBar is the RelativeLayout overlay stored in progressContainer;
        // it starts hidden.
        progressContainer = findViewById(R.id.progressBar);
        progressContainer.setVisibility(View.GONE);
        rightButton = findViewById(R.id.printSubRightButton);
        checkBloomberg();

        // Branded flow: the single-form container is hidden and bbType comes from the "type"
        // extra, default 2. Value 1 builds a tab for every login type; any other value builds all
        // but the last.
        if (AppConstants.isBloomberg()) {
            printSubFragmentContainer.setVisibility(View.GONE);
            Intent intent = getIntent();
            if (intent.hasExtra("type")) {
                bbType = intent.getIntExtra("type", 2);
            }
            if (bbType == 1) {
                setupViewPager(viewPager);
            } else {
                setupViewPagerForType2(viewPager);
            }


        } else {

            // Default flow: tabs and pager are hidden and one form fragment goes into
            // printSubFragmentContainer.
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            // The launching intent must carry extras, since getExtras() is dereferenced here, and
            // the "type" index must be valid in SUBSCRIBER_LOGIN_TYPES. The "header" extra then
            // replaces the title read earlier.
            position = getIntent().getExtras().getInt("type");
            headerTitle = getIntent().getStringExtra("header");
            toolbarText.setText(headerTitle);
            FragmentManager fm = getSupportFragmentManager();
            // The form gets the login type code, mode 1, its index and the header; mode 1 is the
            // same value setupViewPager passes for its tabs.
            PrintSubLogin1 printSub = PrintSubLogin1.newInstance(SUBSCRIBER_LOGIN_TYPES.get(position), 1, position, headerTitle);
            // The fragment is added, not replaced, on every onCreate; onSaveInstanceState clears
            // its bundle, so no earlier fragment is restored next to it on recreation.
            fm.beginTransaction().add(R.id.printSubFragmentContainer, printSub, null).commit();

        }

        // It runs after the title text was set above, so for a signed-out user its "STEP 1 OF 2"
        // text replaces that title.
        if (AppConstants.isBloomberg()) {
            handleBloombergUI();
        }
    }

    /**
     * Lets any local sender of action "doneCalled" start the same path as the done button. A
     * NullPointerException from a form layout that is not in the view tree is printed instead of
     * crashing the activity.
     */
    private BroadcastReceiver mDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                checkGdprConditions();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Repeats the title/logo visibility toggle done in onCreate; both pager setup methods call it
     * as well.
     */
    private void checkBloomberg() {
        if (AppConstants.isBloomberg()) {
            toolbarText.setVisibility(View.VISIBLE);
            toolBarHeader.setVisibility(View.GONE);
        } else {
            toolbarText.setVisibility(View.GONE);
            toolBarHeader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle after super drops the saved fragment and view state, so recreation
        // receives an empty bundle and onCreate's new fragment is the only one. Typed field values
        // are therefore not kept across recreation.
        outState.clear();
    }

    @Override
    protected void onPause() {
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDoneReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed and removed in onPause, so a broadcast sent while the
        // activity is in the background is not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(mDoneReceiver,
                new IntentFilter("doneCalled"));
    }


    /**
     * Builds one tab per login type, each form created with mode 1. With the fixed codes [1, 2, 3]
     * this gives three pages, and the page index later selects the type in checkValidation and
     * doneCalled.
     */
    private void setupViewPager(ViewPager viewPager) {

        checkBloomberg();

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());


        int size = SUBSCRIBER_LOGIN_TYPES.size();

        for (int i = 0; i < size; i++) {

            adapter.addFragment(PrintSubLogin1.newInstance(SUBSCRIBER_LOGIN_TYPES.get(i), 1, i, headerTitle), SUBSCRIBER_LOGIN_TYPE_NAMES.get(i));

        }
        viewPager.setAdapter(adapter);
    }


    /**
     * Like setupViewPager, but with mode 2 and the last login type left out: the loop stops at
     * size - 1, so [1, 2, 3] yields pages for codes 1 and 2 only, and a list of one or zero
     * entries yields no pages.
     */
    private void setupViewPagerForType2(ViewPager viewPager) {
        checkBloomberg();

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());


        int size = SUBSCRIBER_LOGIN_TYPES.size();

        for (int i = 0; i < size - 1; i++) {

            adapter.addFragment(PrintSubLogin1.newInstance(SUBSCRIBER_LOGIN_TYPES.get(i), 2, i, headerTitle), SUBSCRIBER_LOGIN_TYPE_NAMES.get(i));

        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Creates the branded spinner, tints it with SRC_IN so the colour replaces the drawable's own,
     * and loads the stored preference. For a user not yet authenticated the toolbar reads "STEP 1
     * OF 2" and the right button "Next".
     */
    private void handleBloombergUI() {

        progressBar = AppUtils.addProgressBar(this);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
        bConnectPreference = BConnectPreference.get();
        if (!PersistentManager.isUserAuthenticationDone()) {
            toolbarText.setText("STEP 1 OF 2");
            rightButton.setText("Next");
        }
    }

    /**
     * Layout click handler; finishing without setResult returns RESULT_CANCELED to the caller.
     */
    public void printSubBackCall(View view) {
        finish();
    }


    /**
     * Layout click handler for the done button; it goes through the consent check rather than
     * straight to doneCalled, and a NullPointerException from a missing form layout is only
     * printed.
     */
    public void printSubDoneCall(View view) {


        try {
            checkGdprConditions();

        } catch (NullPointerException e) {

            e.printStackTrace();
        }
    }

    /**
     * Reports whether the visible form is filled well enough to submit, marking failed fields with
     * setError and requestFocus. Each form is found by its LinearLayout id in the whole activity,
     * so if that layout is absent findViewById returns null and the NullPointerException goes to
     * the caller. It also updates the type field, which doneCalled and onActivityResult read.
     */
    public boolean checkValidation() throws NullPointerException {

        if (!AppConstants.isBloomberg()) {

            // Default flow: the code is taken at the fixed position read in onCreate.
            type = SUBSCRIBER_LOGIN_TYPES.get(position);

            // Codes 1 and 4 share the account form; only the account number is validated, and the
            // zip code field is looked up but not checked.
            if (type == 1 || type == 4) {
                LinearLayout layout = this.findViewById(R.id.linLay_printSub1);
                accountNumberEditText = layout.findViewById(R.id.accNum);
                zipCodeEditText = layout.findViewById(R.id.zipCode1);

                ValidationError validationError = ValidationManager.validatePrintSubFields(accountNumberEditText.getText().toString());
                if (validationError != null) {
                    accountNumberEditText.setError(validationError.getValidationMessage());
                    accountNumberEditText.requestFocus();
                    return false;
                }
                return true;
            }
            // Code 2 checks only the email format; the zip code may be empty.
            if (type == 2) {
                LinearLayout layout = this.findViewById(R.id.linLay_printSub2);
                emailEditText = layout.findViewById(R.id.email2);
                zipCodeEditText = layout.findViewById(R.id.zipCode2);


                ValidationError validationError = ValidationManager.validateEmailId(emailEditText.getText().toString());
                if (validationError != null) {
                    emailEditText.setError(validationError.getValidationMessage());
                    emailEditText.requestFocus();
                    return false;
                }
                return true;
            }
            // Code 3 fails if any of seven fields is empty (city is not among them). Every
            // validator then runs, so each empty field is marked, and because each requestFocus
            // moves focus, the last failing field in the order below keeps it. Example: first name
            // and email empty, the rest filled: both are marked, focus ends on email, and false is
            // returned.
            if (type == 3) {
                LinearLayout layout = this.findViewById(R.id.linLay_printSub3);
                firstNameEditText = layout.findViewById(R.id.firstName);
                lastNameEditText = layout.findViewById(R.id.lastName);
                address1EditText = layout.findViewById(R.id.address1);
                address2EditText = layout.findViewById(R.id.address2);
                cityEditText = layout.findViewById(R.id.city);
                stateEditText = layout.findViewById(R.id.state);
                zipCodeEditText = layout.findViewById(R.id.zipCode);
                emailEditText = layout.findViewById(R.id.email3);

                if (firstNameEditText.getText().toString().equals("") || lastNameEditText.getText().toString().equals("") ||
                        address1EditText.getText().toString().equals("") || address2EditText.getText().toString().equals("") ||
                        stateEditText.getText().toString().equals("") ||
                        zipCodeEditText.getText().toString().equals("") || emailEditText.getText().toString().equals("")) {

                    ValidationError validationError1 = ValidationManager.validatePrintSubFields(firstNameEditText.getText().toString());
                    if (validationError1 != null) {
                        firstNameEditText.setError(validationError1.getValidationMessage());
                        firstNameEditText.requestFocus();
                    }

                    ValidationError validationError2 = ValidationManager.validatePrintSubFields(lastNameEditText.getText().toString());
                    if (validationError2 != null) {
                        lastNameEditText.setError(validationError2.getValidationMessage());
                        lastNameEditText.requestFocus();
                    }

                    ValidationError validationError3 = ValidationManager.validatePrintSubFields(address1EditText.getText().toString());
                    if (validationError3 != null) {
                        address1EditText.setError(validationError3.getValidationMessage());
                        address1EditText.requestFocus();
                    }

                    ValidationError validationError4 = ValidationManager.validatePrintSubFields(address2EditText.getText().toString());
                    if (validationError4 != null) {
                        address2EditText.setError(validationError4.getValidationMessage());
                        address2EditText.requestFocus();
                    }

                    ValidationError validationError5 = ValidationManager.validatePrintSubFields(stateEditText.getText().toString());
                    if (validationError5 != null) {
                        stateEditText.setError(validationError5.getValidationMessage());
                        stateEditText.requestFocus();
                    }

                    ValidationError validationError7 = ValidationManager.validatePrintSubFields(zipCodeEditText.getText().toString());
                    if (validationError7 != null) {
                        zipCodeEditText.setError(validationError7.getValidationMessage());
                        zipCodeEditText.requestFocus();
                    }

                    ValidationError validationError8 = ValidationManager.validateEmailId(emailEditText.getText().toString());
                    if (validationError8 != null) {
                        emailEditText.setError(validationError8.getValidationMessage());
                        emailEditText.requestFocus();
                    }
                    return false;
                }
                return true;
            }

            // Code 5 needs both user and password non-empty; otherwise each failing field is
            // marked and false is returned.
            if (type == 5) {
                LinearLayout layout = this.findViewById(R.id.linLay_printSub5);
                userEditText = layout.findViewById(R.id.user);
                passwordEditText = layout.findViewById(R.id.password);

                if (!TextUtils.isEmpty(userEditText.getText().toString()) &&
                        !TextUtils.isEmpty(passwordEditText.getText().toString())) {
                    return true;
                } else {
                    ValidationError userValidation = ValidationManager.validatePrintSubFields(userEditText.getText().toString());
                    if (userValidation != null) {
                        userEditText.setError(userValidation.getValidationMessage());
                        userEditText.requestFocus();
                    }
                    ValidationError passwordValidation = ValidationManager.validatePrintSubFields(passwordEditText.getText().toString());
                    if (passwordValidation != null) {
                        passwordEditText.setError(passwordValidation.getValidationMessage());
                        passwordEditText.requestFocus();
                    }
                    return false;
                }

            }

            // Code 6 needs both fields non-empty and a valid email. When either is empty the
            // fields are marked and control falls through to the final return false.
            if (type == 6) {
                LinearLayout layout = this.findViewById(R.id.linLay_printSub6);
                emailEditText = layout.findViewById(R.id.email);
                passwordEditText = layout.findViewById(R.id.password6);

                if (!TextUtils.isEmpty(emailEditText.getText().toString()) &&
                        !TextUtils.isEmpty((passwordEditText.getText()))) {
                    ValidationError emailValidation = ValidationManager.validateEmailId(emailEditText.getText().toString());
                    if (emailValidation != null) {
                        emailEditText.setError(emailValidation.getValidationMessage());
                        emailEditText.requestFocus();
                        return false;
                    }

                    return true;
                } else {
                    ValidationError emailValidation = ValidationManager.validatePrintSubFields(emailEditText.getText().toString());
                    if (emailValidation != null) {
                        emailEditText.setError(emailValidation.getValidationMessage());
                        emailEditText.requestFocus();
                    }
                    ValidationError passwordValidation = ValidationManager.validatePrintSubFields(passwordEditText.getText().toString());
                    if (passwordValidation != null) {
                        passwordEditText.setError(passwordValidation.getValidationMessage());
                        passwordEditText.requestFocus();
                    }
                }


            }


        } else {

            // Branded flow: the current tab index selects the code, so with bbType 2 page 0 is
            // code 1 and page 1 is code 2.
            int sub_types = viewPager.getCurrentItem();
            type = SUBSCRIBER_LOGIN_TYPES.get(sub_types);

            // Code 1 reads a different layout per bbType: linLay_printSubB for 1 and
            // linLay_printSub1 for 2. Only the account number is validated in both; any other
            // bbType reaches the final return false.
            if (type == 1) {
                if (bbType == 1) {
                    LinearLayout layout = this.findViewById(R.id.linLay_printSubB);
                    accountNumberEditText = layout.findViewById(R.id.accNum);
                    Editable account = accountNumberEditText.getText();
                    ValidationError validationError = ValidationManager.validatePrintSubFields(account.toString());
                    if (validationError != null) {
                        accountNumberEditText.setError(validationError.getValidationMessage());
                        accountNumberEditText.requestFocus();
                        return false;
                    }
                    return true;

                } else if (bbType == 2) {
                    LinearLayout layout = this.findViewById(R.id.linLay_printSub1);
                    accountNumberEditText = layout.findViewById(R.id.accNum);
                    Editable account = accountNumberEditText.getText();
                    zipCodeEditText = layout.findViewById(R.id.zipCode1);
                    Editable zip = zipCodeEditText.getText();


                    ValidationError validationError = ValidationManager.validatePrintSubFields(account.toString());
                    if (validationError != null) {
                        accountNumberEditText.setError(validationError.getValidationMessage());
                        accountNumberEditText.requestFocus();
                        return false;
                    }
                    return true;

                }
            } else if (type == 2) {
                LinearLayout layout = this.findViewById(R.id.linLay_printSub2);
                emailEditText = layout.findViewById(R.id.email2);
                Editable email = emailEditText.getText();
                zipCodeEditText = layout.findViewById(R.id.zipCode2);
                Editable zip = zipCodeEditText.getText();

                ValidationError validationError = ValidationManager.validateEmailId(email.toString());
                if (validationError != null) {
                    emailEditText.setError(validationError.getValidationMessage());
                    emailEditText.requestFocus();
                    return false;
                }
                return true;

            } else if (type == 3) {
                LinearLayout layout = this.findViewById(R.id.linLay_printSub3);
                firstNameEditText = layout.findViewById(R.id.firstName);
                Editable first = firstNameEditText.getText();
                lastNameEditText = layout.findViewById(R.id.lastName);
                Editable last = lastNameEditText.getText();
                address1EditText = layout.findViewById(R.id.address1);
                Editable add1 = address1EditText.getText();
                address2EditText = layout.findViewById(R.id.address2);
                Editable add2 = address2EditText.getText();
                cityEditText = layout.findViewById(R.id.city);
                Editable city = cityEditText.getText();
                stateEditText = layout.findViewById(R.id.state);
                Editable state = stateEditText.getText();
                zipCodeEditText = layout.findViewById(R.id.zipCode);
                Editable zip = zipCodeEditText.getText();
                emailEditText = layout.findViewById(R.id.email3);
                Editable email = emailEditText.getText();
                countryEditText = layout.findViewById(R.id.country);
                Editable country = countryEditText.getText();

                // Unlike the default flow's address rule, this passes when at least one of eight
                // fields is non-empty; address2 is not counted. Example: only city filled returns
                // true.
                return !first.toString().equals("") ||
                        !last.toString().equals("") ||
                        !add1.toString().equals("") ||
                        !city.toString().equals("") ||
                        !state.toString().equals("") ||
                        !zip.toString().equals("") ||
                        !email.toString().equals("") ||
                        !country.toString().equals("");

            }
        }
        // Reached for codes with no branch above, for code 6 with an empty field, and in the
        // branded flow for codes other than 1 to 3.
        return false;
    }

    /**
     * Submits the visible form. Without a network connection it shows an alert and stops. It
     * repeats most of checkValidation's field checks before sending. In the default flow signed-in
     * users have their credentials linked through callLinkPrintStubCredentialToAppUser, signed-out
     * users get mSubscriberData posted by WebServerRequest, and code 6 logs in through
     * callLoginUserApi; the branded flow stores values in the bb* fields and starts validateSub.
     */
    public void doneCalled() throws NullPointerException {
        if (!AppUtils.isInternetAvailableOnDevice()) {
            UiUtil.showAlertDialog(this, getResources().getString(R.string.no_internet_msg), false);
            return;
        }

        if (!AppConstants.isBloomberg()) {
            type = SUBSCRIBER_LOGIN_TYPES.get(position);
            GetPrintSubStatusRequestModel getPrintSubStatusRequestModel = new GetPrintSubStatusRequestModel();
            PrintSubCredentialModel printSubCredentialModel = new PrintSubCredentialModel();
            // The link request sets combo true and the publisher id from AppConfig.AppId, the same
            // values the JSON body carries as combo and brand_id.
            printSubCredentialModel.setCombo(true);
            printSubCredentialModel.setPublisherid(AppConfig.AppId);

            if (type == 1 || type == 4) {
                LinearLayout layout = this.findViewById(R.id.linLay_printSub1);
                accountNumberEditText = layout.findViewById(R.id.accNum);
                zipCodeEditText = layout.findViewById(R.id.zipCode1);

                ValidationError validationError = ValidationManager.validatePrintSubFields(accountNumberEditText.getText().toString());
                if (validationError != null) {
                    accountNumberEditText.setError(validationError.getValidationMessage());
                    accountNumberEditText.requestFocus();
                    return;
                }
                // SubscribeDataModel's six-argument form takes (type, account, zip, email, user,
                // password), as the calls in this class show; slots a form does not use get empty
                // strings.
                if (PersistentManager.isUserAuthenticationDone()) {
                    printSubCredentialModel.setSubscriberdata(new SubscribeDataModel(type,
                            accountNumberEditText.getText().toString().trim(),
                            zipCodeEditText.getText().toString().trim(),
                            "", "", ""));
                    getPrintSubStatusRequestModel.setCredentials(printSubCredentialModel);
                    callLinkPrintStubCredentialToAppUser(getPrintSubStatusRequestModel);
                } else {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("account", accountNumberEditText.getText().toString().trim());
                        object.put("zipCode", zipCodeEditText.getText().toString().trim());
                        // login_type is sent as a string built from the code, so code 4 posts "4"
                        // even though it shares the code 1 form.
                        object.put("login_type", "" + type);
                        mSubscriberData.put("subscriber_data", object);
                        mSubscriberData.put("combo", true);
                        mSubscriberData.put("brand_id", AppConfig.AppId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A new task is made per submission because an AsyncTask instance can be
                    // executed only once.
                    WebServerRequest mWebServerRequest = new WebServerRequest();
                    mWebServerRequest.execute();
                }
            } else if (type == 2) {
                LinearLayout layout = this.findViewById(R.id.linLay_printSub2);
                emailEditText = layout.findViewById(R.id.email2);
                zipCodeEditText = layout.findViewById(R.id.zipCode2);


                ValidationError validationError = ValidationManager.validateEmailId(emailEditText.getText().toString());
                if (validationError != null) {
                    emailEditText.setError(validationError.getValidationMessage());
                    emailEditText.requestFocus();
                    return;
                }


                if (PersistentManager.isUserAuthenticationDone()) {
                    printSubCredentialModel.setSubscriberdata(new SubscribeDataModel(type,
                            "", zipCodeEditText.getText().toString().trim(), emailEditText.getText().toString().trim(), "", ""));
                    getPrintSubStatusRequestModel.setCredentials(printSubCredentialModel);
                    callLinkPrintStubCredentialToAppUser(getPrintSubStatusRequestModel);
                } else {
                    JSONObject object = new JSONObject();

                    try {
                        object.put("email", emailEditText.getText().toString().trim());
                        object.put("zipCode", zipCodeEditText.getText().toString());
                        object.put("login_type", "2");

                        mSubscriberData.put("subscriber_data", object);
                        mSubscriberData.put("combo", true);
                        mSubscriberData.put("brand_id", AppConfig.AppId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    WebServerRequest mWebServerRequest = new WebServerRequest();
                    mWebServerRequest.execute();
                }
            } else if (type == 3) {
                LinearLayout layout = this.findViewById(R.id.linLay_printSub3);
                firstNameEditText = layout.findViewById(R.id.firstName);
                lastNameEditText = layout.findViewById(R.id.lastName);
                address1EditText = layout.findViewById(R.id.address1);
                address2EditText = layout.findViewById(R.id.address2);
                cityEditText = layout.findViewById(R.id.city);
                stateEditText = layout.findViewById(R.id.state);
                zipCodeEditText = layout.findViewById(R.id.zipCode);
                emailEditText = layout.findViewById(R.id.email3);

                // Same seven-field empty check as checkValidation; on failure fields are marked
                // and nothing is sent.
                if (firstNameEditText.getText().toString().equals("") || lastNameEditText.getText().toString().equals("") ||
                        address1EditText.getText().toString().equals("") || address2EditText.getText().toString().equals("") ||
                        stateEditText.getText().toString().equals("") ||
                        zipCodeEditText.getText().toString().equals("") || emailEditText.getText().toString().equals("")) {

                    ValidationError validationError1 = ValidationManager.validatePrintSubFields(firstNameEditText.getText().toString());
                    if (validationError1 != null) {
                        firstNameEditText.setError(validationError1.getValidationMessage());
                        firstNameEditText.requestFocus();
                    }

                    ValidationError validationError2 = ValidationManager.validatePrintSubFields(lastNameEditText.getText().toString());
                    if (validationError2 != null) {
                        lastNameEditText.setError(validationError2.getValidationMessage());
                        lastNameEditText.requestFocus();
                    }

                    ValidationError validationError3 = ValidationManager.validatePrintSubFields(address1EditText.getText().toString());
                    if (validationError3 != null) {
                        address1EditText.setError(validationError3.getValidationMessage());
                        address1EditText.requestFocus();
                    }

                    ValidationError validationError4 = ValidationManager.validatePrintSubFields(address2EditText.getText().toString());
                    if (validationError4 != null) {
                        cityEditText.setError(validationError4.getValidationMessage());
                        cityEditText.requestFocus();
                    }

                    ValidationError validationError5 = ValidationManager.validatePrintSubFields(stateEditText.getText().toString());
                    if (validationError5 != null) {
                        stateEditText.setError(validationError5.getValidationMessage());
                        stateEditText.requestFocus();
                    }

                    ValidationError validationError7 = ValidationManager.validatePrintSubFields(zipCodeEditText.getText().toString());
                    if (validationError7 != null) {
                        zipCodeEditText.setError(validationError7.getValidationMessage());
                        zipCodeEditText.requestFocus();
                    }

                    ValidationError validationError8 = ValidationManager.validateEmailId(emailEditText.getText().toString());
                    if (validationError8 != null) {
                        emailEditText.setError(validationError8.getValidationMessage());
                        emailEditText.requestFocus();
                    }
                } else {
                    // The address form uses another SubscribeDataModel constructor that takes the
                    // code as a string followed by nine fields, city included.
                    if (PersistentManager.isUserAuthenticationDone()) {
                        printSubCredentialModel.setSubscriberdata(new SubscribeDataModel(type + "", firstNameEditText.getText().toString().trim(),
                                lastNameEditText.getText().toString().trim(), address1EditText.getText().toString().trim(),
                                address2EditText.getText().toString().trim(), cityEditText.getText().toString().trim(),
                                stateEditText.getText().toString().trim(),
                                zipCodeEditText.getText().toString().trim(),
                                emailEditText.getText().toString().trim()));
                        getPrintSubStatusRequestModel.setCredentials(printSubCredentialModel);
                        callLinkPrintStubCredentialToAppUser(getPrintSubStatusRequestModel);
                    } else {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("firstname", firstNameEditText.getText().toString().trim());
                            object.put("lastname", lastNameEditText.getText().toString().trim());
                            object.put("address1", address1EditText.getText().toString().trim());
                            object.put("address2", address2EditText.getText().toString().trim());
                            object.put("city", cityEditText.getText().toString().trim());
                            object.put("state", stateEditText.getText().toString().trim());
                            object.put("zipCode", zipCodeEditText.getText().toString().trim());
                            object.put("email", emailEditText.getText().toString().trim());
                            object.put("login_type", "3");
                            mSubscriberData.put("subscriber_data", object);
                            mSubscriberData.put("combo", true);
                            mSubscriberData.put("brand_id", AppConfig.AppId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        WebServerRequest mWebServerRequest = new WebServerRequest();
                        mWebServerRequest.execute();
                    }
                }

            } else if (type == 5) {

                LinearLayout layout = this.findViewById(R.id.linLay_printSub5);
                userEditText = layout.findViewById(R.id.user);
                passwordEditText = layout.findViewById(R.id.password);

                if (!TextUtils.isEmpty(userEditText.getText().toString()) &&
                        !TextUtils.isEmpty(passwordEditText.getText().toString())) {

                    // Code 5 follows the same split as codes 1 to 3: a signed-in user links
                    // through the API, a signed-out user posts the JSON body.
                    if (PersistentManager.isUserAuthenticationDone()) {
                        printSubCredentialModel.setSubscriberdata(new SubscribeDataModel(type,
                                "", "", ""
                                , userEditText.getText().toString().trim(), passwordEditText.getText().toString().trim()));
                        getPrintSubStatusRequestModel.setCredentials(printSubCredentialModel);
                        callLinkPrintStubCredentialToAppUser(getPrintSubStatusRequestModel);
                    } else {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("user", userEditText.getText().toString());
                            object.put("password", passwordEditText.getText().toString());
                            object.put("login_type", "5");

                            mSubscriberData.put("subscriber_data", object);
                            mSubscriberData.put("combo", true);
                            mSubscriberData.put("brand_id", AppConfig.AppId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        WebServerRequest mWebServerRequest = new WebServerRequest();
                        mWebServerRequest.execute();
                    }
                } else {
                    ValidationError userValidation = ValidationManager.validatePrintSubFields(userEditText.getText().toString());
                    if (userValidation != null) {
                        userEditText.setError(userValidation.getValidationMessage());
                        userEditText.requestFocus();
                    }
                    ValidationError passwordValidation = ValidationManager.validatePrintSubFields(passwordEditText.getText().toString());
                    if (passwordValidation != null) {
                        passwordEditText.setError(passwordValidation.getValidationMessage());
                        passwordEditText.requestFocus();
                    }
                }
            } else if (type == 6) {
                // Code 6 logs in through callLoginUserApi whether or not the user is signed in.
                // mSubscriberData is filled first because the login success handler stores its
                // text with the print subscription. The login request carries a UserModel with id
                // 0 and the trimmed email and password, marked external.
                LinearLayout layout = this.findViewById(R.id.linLay_printSub6);
                emailEditText = layout.findViewById(R.id.email);
                passwordEditText = layout.findViewById(R.id.password6);

                if (!TextUtils.isEmpty(emailEditText.getText().toString()) &&
                        !TextUtils.isEmpty((passwordEditText.getText()))) {
                    ValidationError emailValidation = ValidationManager.validateEmailId(emailEditText.getText().toString());
                    if (emailValidation != null) {
                        emailEditText.setError(emailValidation.getValidationMessage());
                        emailEditText.requestFocus();
                        return;
                    }

                    JSONObject object = new JSONObject();
                    try {
                        object.put("email", emailEditText.getText().toString().trim());
                        object.put("password", passwordEditText.getText().toString().trim());
                        object.put("login_type", "6");
                        mSubscriberData.put("subscriber_data", object);
                        mSubscriberData.put("combo", true);
                        mSubscriberData.put("brand_id", AppConfig.AppId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UserModel mUserModel = new UserModel(0, emailEditText.getText().toString().trim(),
                            passwordEditText.getText().toString().trim(), "", "", "");
                    RegisterUserModel mRegisterUserModel = new RegisterUserModel();
                    mRegisterUserModel.setApp_user(mUserModel);
                    mRegisterUserModel.setExternal(true);
                    callLoginUserApi(mRegisterUserModel, 0, emailEditText.getText().toString().trim(), "Email");
                } else {
                    ValidationError emailValidation = ValidationManager.validatePrintSubFields(emailEditText.getText().toString());
                    if (emailValidation != null) {
                        emailEditText.setError(emailValidation.getValidationMessage());
                        emailEditText.requestFocus();
                    }
                    ValidationError passwordValidation = ValidationManager.validatePrintSubFields(passwordEditText.getText().toString());
                    if (passwordValidation != null) {
                        passwordEditText.setError(passwordValidation.getValidationMessage());
                        passwordEditText.requestFocus();
                    }
                }
            }
        } else {
            // Branded flow: each form copies its values into the bb* fields, shows the spinner,
            // starts validateSub and disables the right button. The button is enabled again only
            // by the error callbacks or a cancelled login, so a second tap cannot start a parallel
            // request.
            int sub_types = viewPager.getCurrentItem();
            type = SUBSCRIBER_LOGIN_TYPES.get(sub_types);

            if (type == 1) {
                if (bbType == 1) {
                    LinearLayout layout = this.findViewById(R.id.linLay_printSubB);
                    accountNumberEditText = layout.findViewById(R.id.accNum);
                    Editable account = accountNumberEditText.getText();
                    ValidationError validationError = ValidationManager.validatePrintSubFields(account.toString());
                    if (validationError != null) {
                        accountNumberEditText.setError(validationError.getValidationMessage());
                        accountNumberEditText.requestFocus();
                        return;
                    }
                    bbaccount = account.toString();
                    AppUtils.showProgressBar(progressBar);
                    validateSubscription(type);
                    rightButton.setEnabled(false);
                } else if (bbType == 2) {
                    LinearLayout layout = this.findViewById(R.id.linLay_printSub1);
                    accountNumberEditText = layout.findViewById(R.id.accNum);
                    Editable account = accountNumberEditText.getText();
                    zipCodeEditText = layout.findViewById(R.id.zipCode1);
                    Editable zip = zipCodeEditText.getText();

                    ValidationError validationError = ValidationManager.validatePrintSubFields(account.toString());
                    if (validationError != null) {
                        accountNumberEditText.setError(validationError.getValidationMessage());
                        accountNumberEditText.requestFocus();
                        return;
                    }
                    bbzip = zip.toString();
                    bbaccount = account.toString();
                    AppUtils.showProgressBar(progressBar);
                    validateSubscription(type);
                    rightButton.setEnabled(false);

                }
            } else if (type == 2) {
                LinearLayout layout = this.findViewById(R.id.linLay_printSub2);
                emailEditText = layout.findViewById(R.id.email2);
                Editable email = emailEditText.getText();
                zipCodeEditText = layout.findViewById(R.id.zipCode2);
                Editable zip = zipCodeEditText.getText();

                ValidationError validationError = ValidationManager.validateEmailId(email.toString());
                if (validationError != null) {
                    emailEditText.setError(validationError.getValidationMessage());
                    emailEditText.requestFocus();
                    return;
                }
                bbemail = email.toString();
                bbzip = zip.toString();
                AppUtils.showProgressBar(progressBar);
                validateSubscription(type);
                rightButton.setEnabled(false);

            } else if (type == 3) {
                LinearLayout layout = this.findViewById(R.id.linLay_printSub3);
                firstNameEditText = layout.findViewById(R.id.firstName);
                Editable first = firstNameEditText.getText();
                lastNameEditText = layout.findViewById(R.id.lastName);
                Editable last = lastNameEditText.getText();
                address1EditText = layout.findViewById(R.id.address1);
                Editable add1 = address1EditText.getText();
                address2EditText = layout.findViewById(R.id.address2);
                Editable add2 = address2EditText.getText();
                cityEditText = layout.findViewById(R.id.city);
                Editable city = cityEditText.getText();
                stateEditText = layout.findViewById(R.id.state);
                Editable state = stateEditText.getText();
                zipCodeEditText = layout.findViewById(R.id.zipCode);
                Editable zip = zipCodeEditText.getText();
                emailEditText = layout.findViewById(R.id.email3);
                Editable email = emailEditText.getText();
                countryEditText = layout.findViewById(R.id.country);
                Editable country = countryEditText.getText();

                // Nothing happens when all eight fields are empty: no error and no request.
                // Otherwise nine values, address2 included, are copied.
                if (first.toString().equals("") &&
                        last.toString().equals("") &&
                        add1.toString().equals("") &&
                        city.toString().equals("") &&
                        state.toString().equals("") &&
                        zip.toString().equals("") &&
                        email.toString().equals("") &&
                        country.toString().equals("")) {
                    return;
                } else {
                    bbname = first.toString();
                    bblast = last.toString();
                    bbadd1 = add1.toString();
                    bbadd2 = add2.toString();
                    bbcity = city.toString();
                    bbstate = state.toString();
                    bbzip = zip.toString();
                    bbemail = email.toString();
                    bbcountry = country.toString();
                    AppUtils.showProgressBar(progressBar);
                    validateSubscription(type);
                    rightButton.setEnabled(false);

                }

            }

        }
    }

    /**
     * Logs the user in with the given model and, on a successful response, records any print
     * subscription it carries and shows its message. emailId and eventName go to
     * storeDataInSharedPreference with the response. An empty or unsuccessful response only hides
     * the overlay.
     */
    public void callLoginUserApi(RegisterUserModel mRegisterUserModel, final int type,
                                 final String emailId, final String eventName) {
        progressContainer.setVisibility(View.VISIBLE);
        MazConnectAPIClient.getRequest().loginUser(mRegisterUserModel).enqueue(new MazConnectAPICallback<LoginResponseModel>() {
            @Override
            public void onSuccess(final LoginResponseModel response) {
                progressContainer.setVisibility(View.GONE);
                if (!AppUtils.isEmpty(response) && response.isSuccess()) {
                    Log.e(getClass().getSimpleName(), "onSuccess Response");
                    SubscriberDataModel dataModel = null;

                    boolean startDateValidCheckForLogin = false;

                    // Subscription data is recorded only when both dates are present: an
                    // issue-filling task runs from the start date, the CTA cache is cleared, the
                    // subscription is stored with mSubscriberData's text and the dates, and the
                    // next validation date is saved.
                    if (response.getSubscriberdata() != null) {
                        dataModel = response.getSubscriberdata();
                        if (!AppUtils.isEmpty(dataModel.getStartdate()) && !AppUtils.isEmpty(dataModel.getEnddate())) {
                            new FillNearestIssueToDurationAsynkTask(AppUtils.getMilliSecondsYearFormat(dataModel.getStartdate())).execute();
                            // A start date later than now selects the "not yet started" message.
                            // Example: a start date a month ahead sets startDateValidCheckForLogin
                            // true, yet the subscription is still stored above.
                            if (AppUtils.getMilliSecondsYearFormat(dataModel.getStartdate()) > Calendar.getInstance().getTimeInMillis()) {
                                startDateValidCheckForLogin = true;
                            } else {
                                startDateValidCheckForLogin = false;
                            }
                            MeteringManager.clearCtaCahce(PrintSubActivity.this);
                            PurchaseHelper.getInstance().insertPrintSubscription(mSubscriberData.toString(), dataModel.getStartdate(), dataModel.getEnddate());
                            AppUtils.storeDateForPrintSubValidation(PrintSubActivity.this, AppUtils.getNextValidationDate());
                        }
                    }

                    // Login data is saved for every successful response, with or without
                    // subscriber data.
                    AppUtils.storeDataInSharedPreference(response, "login", emailId, eventName);

                    AlertDialog.Builder builder = new AlertDialog.Builder(PrintSubActivity.this);
                    if (startDateValidCheckForLogin) {
                        builder.setTitle("");
                        builder.setMessage("Your subscription has not yet started.\nPlease log in on " + response.getSubscriberdata().getStartdate() + ".");
                    } else {
                        builder.setTitle((!AppUtils.isEmpty(response.getSubscriberdata()) ? response.getSubscriberdata().getUserMessageTitle() : ""));
                        builder.setMessage((!AppUtils.isEmpty(response.getSubscriberdata()) ? response.getSubscriberdata().getUserMessageDescription() : ""));
                    }
                    builder.setCancelable(false);
                    builder.setPositiveButton(PrintSubActivity.this.getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SubscriberDataModel dataModel = response.getSubscriberdata();
                            // The dialog only closes, leaving the user on this screen, when there
                            // is no subscriber data or a date is missing without active
                            // all-access; otherwise the activity returns RESULT_OK. Example: start
                            // date set, end date empty, all-access active: the activity finishes.
                            if (AppUtils.isEmpty(dataModel) ||
                                    ((AppUtils.isEmpty(dataModel.getStartdate()) || AppUtils.isEmpty(dataModel.getEnddate())) && !dataModel.isAllAccessActive())) {
                                dialog.dismiss();
                            } else {
                                // When events are to be logged the caller gets a bare RESULT_OK;
                                // otherwise the result intent carries isFromPrintSub, headerTitle
                                // and the current pager index.
                                if (Utils.isEventToBeLogged()) {
                                    setResult(RESULT_OK);
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra("isFromPrintSub", true);
                                    intent.putExtra("headerTitle", headerTitle);
                                    intent.putExtra("viewPagerItem", viewPager.getCurrentItem());
                                    setResult(RESULT_OK, intent);
                                }
                                finish();
                            }
                        }
                    });


                    AlertDialog alertDialog = builder.create();
                    // The reply can arrive after the activity has started finishing, and in that
                    // case the dialog is not shown at all.
                    if (!PrintSubActivity.this.isFinishing()) {
                        alertDialog.show();
                    }
                }

            }

            // Errors hide the overlay and show the message; the form keeps its values for another
            // try.
            @Override
            public void onError(String errorMessage) {
                progressContainer.setVisibility(View.GONE);

                UiUtil.showAlertDialog(PrintSubActivity.this, errorMessage, false);
            }
        });
    }

    /**
     * Calls validateSub and prints either checked exception it declares.
     */
    private void validateSubscription(int type){
        try {
            validateSub(type);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

    }
    /**
     * Snapshot of the branded form, written in doneCalled and read by validateSub and
     * addSubscription. Values carry over between attempts until a later form overwrites them.
     */
    private String bbname, bblast, bbadd1, bbadd2, bbcity, bbstate, bbzip, bbemail, bbcountry, bbaccount;
    /**
     * Builds the same AddSubscriptionModel as validateSub from the bb* fields and sends it through
     * addSub; onActivityResult calls it after the login screen returns RESULT_OK. Provider follows
     * bbType and the type is "PRINT".
     */
    private void addSubscription(int subType) {
        /*1 - account
        2 - email&zip
        3 - address
        */
        String provider = bbType == 1 ? "CDS" : "QSS";
        AddSubscriptionModel addSubscriptionModel = new AddSubscriptionModel();
        addSubscriptionModel.setProvider(provider);
        addSubscriptionModel.setType("PRINT");


        // Code 1 sends the account as subscription id, plus bbzip when bbType is not 1; code 2
        // sends the email and bbzip only if non-empty; any other code sends the full address.
        if (subType == 1){
            if (bbType==1){
                addSubscriptionModel.setSubscriptionId(bbaccount);
            }else {
                addSubscriptionModel.setSubscriptionId(bbaccount);
                addSubscriptionModel.setPostalCode(bbzip);
            }

        }else if (subType == 2){

            addSubscriptionModel.setSubscriptionEmail(bbemail);
            if (!TextUtils.isEmpty(bbzip))
                addSubscriptionModel.setPostalCode(bbzip);
        }else {
            addSubscriptionModel.setFirstName(bbname);
            addSubscriptionModel.setLastName(bblast);
            addSubscriptionModel.setAddress1(bbadd1);
            addSubscriptionModel.setAddress2(bbadd2);
            addSubscriptionModel.setCity(bbcity);
            addSubscriptionModel.setState(bbstate);
            addSubscriptionModel.setPostalCode(bbzip);
            addSubscriptionModel.setSubscriptionEmail(bbemail);
            addSubscriptionModel.setCountry(bbcountry);
        }

        try {
            addSub(addSubscriptionModel);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the subscription service to validate the model before it is added. On success a
     * signed-out user is sent to LoginActivity with isFromPrint and isRegistrationWall set, under
     * request code 1, and onActivityResult adds the subscription afterwards; a signed-in user's id
     * and key are read and addSub runs at once with the same model. On error the button is enabled
     * and the message shown.
     */
    private void validateSub(int subType) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        String provider = bbType == 1 ? "CDS" : "QSS";
        final AddSubscriptionModel addSubscriptionModel = new AddSubscriptionModel();
        addSubscriptionModel.setProvider(provider);
        addSubscriptionModel.setType("PRINT");

        if (subType == 1){
            if (bbType==1){
                addSubscriptionModel.setSubscriptionId(bbaccount);
            }else {
                addSubscriptionModel.setSubscriptionId(bbaccount);
                addSubscriptionModel.setPostalCode(bbzip);
            }

        }else if (subType == 2){

            addSubscriptionModel.setSubscriptionEmail(bbemail);
            if (!TextUtils.isEmpty(bbzip))
                addSubscriptionModel.setPostalCode(bbzip);
        }else {
            addSubscriptionModel.setFirstName(bbname);
            addSubscriptionModel.setLastName(bblast);
            addSubscriptionModel.setAddress1(bbadd1);
            addSubscriptionModel.setAddress2(bbadd2);
            addSubscriptionModel.setCity(bbcity);
            addSubscriptionModel.setState(bbstate);
            addSubscriptionModel.setPostalCode(bbzip);
            addSubscriptionModel.setSubscriptionEmail(bbemail);
            addSubscriptionModel.setCountry(bbcountry);
        }

        BConnectAPIClient
                .getRequest()
                .validateUserSubscriptions(addSubscriptionModel)
                .enqueue(new BConnectAPICallback<Object>(PrintSubActivity.this) {
                    @Override
                    public void onSuccess(Object o) {
                        Log.d("Success", "onSuccess() called with: o = [" + o + "]");

                        AppUtils.showToast("Request: " + addSubscriptionModel.toString() + " Response: " + o.toString());
                        AppUtils.hideProgressBar(progressBar);
                        if (!PersistentManager.isUserAuthenticationDone()) {
                            Intent openLogin = new Intent(PrintSubActivity.this, LoginActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isFromPrint",true);
                            bundle.putBoolean("isRegistrationWall",true);
                            openLogin.putExtras(bundle);
                            startActivityForResult(openLogin, 1);
                        } else {
                            // addSub needs userId and userKey, so they are refreshed from the
                            // preference just before the call.
                            userId = bConnectPreference.getUserId();
                            userKey = bConnectPreference.getUserKey();
                            try {
                                addSub(addSubscriptionModel);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(String errors) {
                        rightButton.setEnabled(true);
                        AppUtils.hideProgressBar(progressBar);
                        Log.d("Error", "onError() called with: errors = [" + errors + "]");

                        UiUtil.showAlertDialog(PrintSubActivity.this, errors, false);
                    }
                });

    }

    /**
     * Adds the subscription for the user identified by userKey and userId, which must be assigned
     * before this call; both callers do so. On success AppUtils.getSub is called with the model,
     * the next validation date is stored and the activity returns RESULT_OK; on error the spinner
     * is hidden, the button enabled and the message shown.
     */
    private void addSub(final AddSubscriptionModel addSubscriptionModel) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        BConnectAPIClient
                .getRequest()
                .addUserSubscriptions(userKey, userId, addSubscriptionModel)
                .enqueue(new BConnectAPICallback<Object>(PrintSubActivity.this) {
                    @Override
                    public void onSuccess(Object o) {
                        Log.d("Success", "onSuccess() called with: o = [" + o + "]");

                        AppUtils.showToast("Request: " + addSubscriptionModel.toString() + " Response: " + o.toString());

                        try {
                            AppUtils.getSub(PrintSubActivity.this, addSubscriptionModel);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                        AppUtils.storeDateForPrintSubValidation(PrintSubActivity.this, AppUtils.getNextValidationDate());
                        AppUtils.hideProgressBar(progressBar);
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(String errors) {
                        AppUtils.hideProgressBar(progressBar);
                        rightButton.setEnabled(true);
                        Log.d("Error", "onError() called with: errors = [" + errors + "]");

                        UiUtil.showAlertDialog(PrintSubActivity.this, errors, false);
                    }
                });

    }

    /**
     * Copied from the stored preference right before addSub runs; nothing else in this class sets
     * them.
     */
    String userId, userKey;

    /**
     * Request 616 is the privacy screen started by checkGdprConditions: RESULT_OK resumes
     * doneCalled. Request 1 is the login screen from validateSub: success adds the subscription,
     * any other result enables the button again. Other request codes resubmit the code 5 or 6
     * form, chosen by the last stored type.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 616) {
            if (resultCode == RESULT_OK) {
                doneCalled();
            }


        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                userId = bConnectPreference.getUserId();
                userKey = bConnectPreference.getUserKey();
                AppUtils.showProgressBar(progressBar);
                // type still holds the code doneCalled read before validateSub started, so
                // addSubscription builds the model for that same form.
                addSubscription(type);
            } else
                rightButton.setEnabled(true);
        } else if (type == 5) {
            LinearLayout layout = this.findViewById(R.id.linLay_printSub5);
            userEditText = layout.findViewById(R.id.user);
            passwordEditText = layout.findViewById(R.id.password);

            // Same link-or-post split as doneCalled's code 5 branch.
            if (PersistentManager.isUserAuthenticationDone()) {
                GetPrintSubStatusRequestModel getPrintSubStatusRequestModel = new GetPrintSubStatusRequestModel();
                PrintSubCredentialModel printSubCredentialModel = new PrintSubCredentialModel();
                printSubCredentialModel.setCombo(true);
                printSubCredentialModel.setPublisherid(AppConfig.AppId);
                printSubCredentialModel.setSubscriberdata(new SubscribeDataModel(type, "", "", ""
                        , userEditText.getText().toString().trim(), passwordEditText.getText().toString().trim()));
                getPrintSubStatusRequestModel.setCredentials(printSubCredentialModel);
                callLinkPrintStubCredentialToAppUser(getPrintSubStatusRequestModel);
            } else {
                JSONObject object = new JSONObject();
                try {
                    object.put("user", userEditText.getText().toString());
                    object.put("password", passwordEditText.getText().toString());
                    object.put("login_type", "5");

                    mSubscriberData.put("subscriber_data", object);
                    mSubscriberData.put("combo", true);
                    mSubscriberData.put("brand_id", AppConfig.AppId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                WebServerRequest mWebServerRequest = new WebServerRequest();
                mWebServerRequest.execute();
            }
        } else if (type == 6) {
            LinearLayout layout = this.findViewById(R.id.linLay_printSub6);
            emailEditText = layout.findViewById(R.id.email);
            passwordEditText = layout.findViewById(R.id.password6);

            // Here code 6 checks only the email format, then links or posts like code 5, instead
            // of going through the login API as doneCalled does.
            ValidationError emailValidation = ValidationManager.validateEmailId(emailEditText.getText().toString());
            if (emailValidation != null) {
                emailEditText.setError(emailValidation.getValidationMessage());
                emailEditText.requestFocus();
                return;
            }

            if (PersistentManager.isUserAuthenticationDone()) {
                GetPrintSubStatusRequestModel getPrintSubStatusRequestModel = new GetPrintSubStatusRequestModel();
                PrintSubCredentialModel printSubCredentialModel = new PrintSubCredentialModel();
                printSubCredentialModel.setCombo(true);
                printSubCredentialModel.setPublisherid(AppConfig.AppId);
                printSubCredentialModel.setSubscriberdata(new SubscribeDataModel(type, "", "",
                        emailEditText.getText().toString().trim(), "",
                        passwordEditText.getText().toString()));
                getPrintSubStatusRequestModel.setCredentials(printSubCredentialModel);
                callLinkPrintStubCredentialToAppUser(getPrintSubStatusRequestModel);
            } else {
                JSONObject object = new JSONObject();
                try {
                    object.put("email", emailEditText.getText().toString().trim());
                    object.put("password", passwordEditText.getText().toString().trim());
                    object.put("login_type", "6");

                    mSubscriberData.put("subscriber_data", object);
                    mSubscriberData.put("combo", true);
                    mSubscriberData.put("brand_id", AppConfig.AppId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                WebServerRequest mWebServerRequest = new WebServerRequest();
                mWebServerRequest.execute();
            }
        }
    }

    /**
     * Posts mSubscriberData to the print subscription URL off the UI thread and shows the answer
     * in a dialog. Fields set in doInBackground are read in onPostExecute, which AsyncTask runs on
     * the UI thread after the background work ends.
     */
    class WebServerRequest extends AsyncTask<Void, Void, Void> {
        String message;
        String title;

        /**
         * Starts true and is cleared only when the response has both dates; it selects the success
         * path and what the OK button does.
         */
        boolean datesNull = true;

        @Override
        protected void onPreExecute() {
            progressContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            String subscribeDataURL = AppConstants.getPrintSubUrl();

            try {
                // If the call returns null, title and message stay null and datesNull stays true,
                // so the dialog has no text and OK only dismisses it, unless an all-access value
                // already stored as true makes it count as success.
                String response = WebServiceManager.callWebService(subscribeDataURL, mSubscriberData.toString(), 0, 65000);
                if (response != null) {
                    Log.d("TAG", "doInBackground: " + response);
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.has("title")) {
                        title = jsonObject.getString("title");
                    }
                    String description = "";
                    if (jsonObject.has("description")) {
                        description = jsonObject.getString("description");
                    }

                    String start = "";
                    if (jsonObject.has("start_date")) {
                        start = jsonObject.getString("start_date");
                    }

                    String end = "";
                    if (jsonObject.has("end_date")) {
                        end = jsonObject.getString("end_date");
                    }

                    // A missing active key counts as false.
                    boolean activeAll_access = jsonObject.has("active") ? jsonObject.getBoolean("active") : false;
                    message = description;
                    // Either date empty counts as failure and logs an analytics event labelled
                    // with the header and the name at the pager's current index; only with both
                    // dates present are they copied into startDate and endDate.
                    if (start.equals("") || end.equals("")) {
                        GoogleAnalyaticHandler.logEventToGA("Subscriptions", "Authenticated Access Failure",
                                headerTitle + " |  " + SUBSCRIBER_LOGIN_TYPE_NAMES.get(viewPager.getCurrentItem()));
                    } else {
                        datesNull = false;
                        startDate = start;
                        endDate = end;
                    }

                    // All-access is stored true only when all_access and active are both true. If
                    // all_access is absent, the stored value is left as an earlier response set
                    // it.
                    if (jsonObject.has("all_access")) {
                        if (jsonObject.getBoolean("all_access") && activeAll_access) {
                            PersistentManager.setPrintSubAllAccessValue(true);
                        } else {
                            PersistentManager.setPrintSubAllAccessValue(false);
                        }
                    }

                }

            } catch (Exception e) {
                GoogleAnalyaticHandler.logEventToGA("Subscriptions", "Authenticated Access Failure",
                        headerTitle + " | " + SUBSCRIBER_LOGIN_TYPE_NAMES.get(viewPager.getCurrentItem()));
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            progressContainer.setVisibility(View.GONE);

            // Success when both dates were present or the stored all-access value is true; then
            // the issue task runs from startDate, the CTA cache is cleared, the subscription is
            // stored with the request body and dates, and the next validation date is saved.
            if (!datesNull || PersistentManager.getPrintSubAllAccessValue()) {

                new FillNearestIssueToDurationAsynkTask(AppUtils.getMilliSecondsYearFormat(startDate)).execute();
                MeteringManager.clearCtaCahce(PrintSubActivity.this);
                PurchaseHelper.getInstance().insertPrintSubscription(mSubscriberData.toString(), startDate, endDate);
                AppUtils.storeDateForPrintSubValidation(PrintSubActivity.this, AppUtils.getNextValidationDate());
                if (Utils.isEventToBeLogged()) {
                    GoogleAnalyaticHandler.logEventToGA("Subscriptions", "Authenticated Access",
                            headerTitle + " | " + AppConfig.SUBSCRIBER_LOGIN_TYPE_NAMES[viewPager.getCurrentItem()]);
                }

            }

            AlertDialog.Builder builder = new AlertDialog.Builder(PrintSubActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // OK repeats the success test above: on failure it only dismisses, on success
                    // it returns RESULT_OK (with the extras intent when events are not logged) and
                    // finishes.
                    if (datesNull && !PersistentManager.getPrintSubAllAccessValue()) {
                        dialog.dismiss();
                    } else {
                        if (Utils.isEventToBeLogged()) {
                            setResult(RESULT_OK);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("isFromPrintSub", true);
                            intent.putExtra("headerTitle", headerTitle);
                            intent.putExtra("viewPagerItem", viewPager.getCurrentItem());
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                        dialog.dismiss();
                    }
                }
            });

            AlertDialog alert = builder.create();
            if (!PrintSubActivity.this.isFinishing()) {
                alert.show();
            }

        }
    }

    /**
     * Checks privacy consent before submitting. Cached GDPR data without first-party consent gives
     * type 0; missing third-party consent when the data lists third parties gives type 2. With
     * neither missing, the form is validated and submitted at once. When consent is missing and
     * the form is valid, DataPrivacyActivity starts with that type under request 616, and
     * onActivityResult submits after it returns RESULT_OK.
     */
    private void checkGdprConditions() throws NullPointerException {
        boolean validationPassed;
        // This local type is the privacy screen's mode and hides the login type field of the same
        // name.
        int type = 0;
        GdprData gdprData = CachingManager.getGdprData();
        Intent intent = new Intent(PrintSubActivity.this, DataPrivacyActivity.class);

        // Example: with no cached GDPR data both consent branches are skipped, so a valid form
        // goes straight to doneCalled.
        if (!PersistentManager.isGdprConsent() && !AppUtils.isEmpty(gdprData)) {
            validationPassed = false;
        } else if (!PersistentManager.isThirdPartyGdprConsent() && !AppUtils.isEmpty(gdprData)
                && !AppUtils.isEmpty(gdprData.getPrivacy())
                && !AppUtils.isEmpty(gdprData.getPrivacy().getThird_party())) {
            validationPassed = false;
            type = 2;
        } else {
            // validationPassed is set true on this path, so the block below does not start the
            // privacy screen for it.
            if (checkValidation()) {
                doneCalled();
            }
            validationPassed = true;
        }

        // Consent still missing: ask for it first, the login continues in onActivityResult
        if (checkValidation() && !validationPassed) {
            intent.putExtra("type", type);
            startActivityForResult(intent, 616);
        }
    }

    /**
     * Links the entered print credentials to the current app user from Utils.getUserId() and shows
     * the service's message. A null body logs a failure event and returns without a dialog.
     */
    public void callLinkPrintStubCredentialToAppUser(final GetPrintSubStatusRequestModel getPrintSubStatusRequestModel) {
        progressContainer.setVisibility(View.VISIBLE);
        MazConnectAPIClient.getRequest()
                .linkPrintSubCredentialToAppUser(Utils.getUserId(), getPrintSubStatusRequestModel)
                .enqueue(new MazConnectAPICallback<PrintSubDataModel>() {
                    @Override
                    public void onSuccess(PrintSubDataModel printSubDataModel) {
                        progressContainer.setVisibility(View.GONE);
                        if (printSubDataModel == null) {
                            GoogleAnalyaticHandler.logEventToGA("Subscriptions", "Authenticated Access Failure",
                                    headerTitle + " | " + AppConfig.SUBSCRIBER_LOGIN_TYPE_NAMES[viewPager.getCurrentItem()]);
                            return;
                        }

                        // Failure here means both dates empty; one date alone is enough to
                        // continue. Example: start date set, end date empty gives datesNull false.
                        final boolean datesNull = TextUtils.isEmpty(printSubDataModel.getStartdate())
                                && TextUtils.isEmpty(printSubDataModel.getEnddate());
                        if (datesNull) {
                            GoogleAnalyaticHandler.logEventToGA("Subscriptions", "Authenticated Access Failure",
                                    headerTitle + " |  " + AppConfig.SUBSCRIBER_LOGIN_TYPE_NAMES[viewPager.getCurrentItem()]);
                        }
                        // Unlike WebServerRequest, the all-access value is overwritten from every
                        // non-null response.
                        PersistentManager.setPrintSubAllAccessValue(printSubDataModel.isAllAccessActive());

                        if (!datesNull || PersistentManager.getPrintSubAllAccessValue()) {
                            new FillNearestIssueToDurationAsynkTask(AppUtils.getMilliSecondsYearFormat(printSubDataModel.getStartdate())).execute();
                            MeteringManager.clearCtaCahce(PrintSubActivity.this);
                            // This overload stores the response model with the subscriber data
                            // that was sent, rather than the JSON body.
                            PurchaseHelper.getInstance().insertPrintSubscription(printSubDataModel,
                                    getPrintSubStatusRequestModel.getCredentials().getSubscriberdata());
                            AppUtils.storeDateForPrintSubValidation(PrintSubActivity.this, AppUtils.getNextValidationDate());
                            GoogleAnalyaticHandler.logEventToGA("Subscriptions", "Authenticated Access",
                                    headerTitle + " | " + AppConfig.SUBSCRIBER_LOGIN_TYPE_NAMES[viewPager.getCurrentItem()]);
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(PrintSubActivity.this);
                        builder.setTitle(printSubDataModel.getUserMessageTitle());
                        builder.setMessage(printSubDataModel.getUserMessageDescription());
                        // No setCancelable call here, so this dialog keeps the builder's default.
                        // OK closes only on failure; otherwise it returns a bare RESULT_OK and
                        // finishes.
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (datesNull && !PersistentManager.getPrintSubAllAccessValue()) {
                                    dialog.dismiss();
                                } else {
                                    setResult(RESULT_OK);
                                    finish();
                                    dialog.dismiss();
                                }
                            }
                        });

                        AlertDialog alert = builder.create();
                        if (!PrintSubActivity.this.isFinishing()) {
                            alert.show();
                        }
                    }

                    // Errors only hide the overlay; no message is shown.
                    @Override
                    public void onError(String errorMessage) {
                        progressContainer.setVisibility(View.GONE);
                    }
                });
    }


    /**
     * Pager adapter holding prebuilt fragments and their tab titles in two parallel lists. Every
     * page is added before setAdapter, since ViewPager expects getCount not to change without
     * notifyDataSetChanged.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance; FragmentPagerAdapter asks for it only when no
            // fragment for that position is already in the manager.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Appends to both lists together so index i of each refers to the same page.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Supplies the tab labels that the TabLayout linked in onCreate displays.
            return mFragmentTitleList.get(position);
        }
    }

}
