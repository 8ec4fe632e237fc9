/*
 * Links an existing print subscriber to the app through one tabbed login form per entry in
 * AppConfig.SUBSCRIBER_LOGIN_TYPES, submitting the visible tab when Done is tapped or a local
 * "doneCalled" broadcast arrives. In the default flow, doneCalled packs the fields into
 * mSubscriberData; WebServerRequest posts it, stores any returned dates and shows the server's
 * message, and login type 6 with single sign-on goes through CommonLoginAsyncTask instead. In the
 * flagged flow, where the AppConstants flag check is true, doneCalled copies the fields into the
 * bb fields and validateSub checks them with the API. On success validateSub either calls addSub
 * directly or first opens LoginActivity, and onActivityResult then continues with addSubscription.
 * The type, bbType, isLogin and bb fields carry state between these asynchronous callbacks, so
 * they must be set before each request starts.
 */
package core2.maz.com.core2.activities;

import android.app.Dialog;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.apiclient.BConnectAPICallback;
import core2.maz.com.core2.apiclient.BConnectAPIClient;
import core2.maz.com.core2.constants.AppConfig;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.exception.CoreException;
import core2.maz.com.core2.fragments.PrintSubLogin1;
import core2.maz.com.core2.managers.CachingManager;
import core2.maz.com.core2.managers.LoginAndRegistrationManger;
import core2.maz.com.core2.managers.MParticleHandler;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.managers.ValidationManager;
import core2.maz.com.core2.managers.WebServiceManager;
import core2.maz.com.core2.model.ValidationError;
import core2.maz.com.core2.purchases.PurchaseHelper;
import core2.maz.com.core2.requestmodel.AddSubscriptionModel;
import core2.maz.com.core2.responsemodel.LoginResponseModel;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.BConnectPreference;
import core2.maz.com.core2.utills.FillNearestIssueToDurationAsynkTask;
import core2.maz.com.core2.utills.UiUtil;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintSubActivity extends AppCompatActivity
{
	/**
	 * The pager's current item index is used directly as an index into
	 * AppConfig.SUBSCRIBER_LOGIN_TYPES, so page order must match that array.
	 */
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private RelativeLayout progressContainer;

	/**
	 * Written by WebServerRequest in the background only when both returned dates are non-empty,
	 * and read afterwards in onPostExecute.
	 */
	private String startDate;
	private String endDate;

	TextView toolbarText;
	TextView rightButton;
	/**
	 * These EditText references are looked up again from the current tab's layout on every submit,
	 * so they point at whichever tab was last submitted.
	 */
	EditText accountNumberEditText;
	EditText zipCodeEditText;
	EditText emailEditText;
	EditText passwordEditText;
	EditText firstNameEditText;
	EditText lastNameEditText;
	EditText address1EditText;
	EditText address2EditText;
	EditText cityEditText;
	EditText stateEditText;
	EditText countryEditText;
	EditText userEditText;
	ProgressBar progressBar;
	/**
	 * Read from BConnectPreference after login and passed to addUserSubscriptions; addSub uses
	 * whatever values they hold when it runs.
	 */
	String userId, userKey;
	/**
	 * Hold the form values between validateSub and the later addSubscription that runs after
	 * LoginActivity returns, so a second model can be rebuilt from them.
	 */
	private String bbaccount, bbzip, bbemail, bbname, bblast, bbadd1, bbadd2, bbcity, bbstate, bbcountry;
	/**
	 * Assigned only in handleBloombergUI, so it is non-null only in the flagged flow;
	 * onActivityResult and the success path of validateSub dereference it.
	 */
	private BConnectPreference bConnectPreference;

	/**
	 * One object is reused for every submit; each put of "subscriberdata", "combo" and
	 * "publisherid" replaces the value from the previous attempt rather than adding to it.
	 */
	private JSONObject mSubscriberData = new JSONObject();
	/**
	 * The login type of the tab at the last submit (default 1); onActivityResult reads it to
	 * decide which model to build or which form to resend.
	 */
	private int type = 1;
	/**
	 * Set once in handleBloombergUI; in validateSub's success path, false sends the user to
	 * LoginActivity before the subscription is added.
	 */
	private boolean isLogin = false;
	/**
	 * Taken from the "type" intent extra in the flagged flow, default 2. A value of 1 builds the
	 * full pager with fragment mode 1 and provider "CDS"; any other value builds the shortened
	 * pager and uses "QSS".
	 */
	private int bbType = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_sub);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		AppUtils.setToolBarAndStatusBarColor(toolbar, this);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");
		toolbarText = (TextView)findViewById(R.id.toolbar_title);
		// The layout's title text is case-converted here, and the flagged flow then replaces it
		// with a fixed string.
		toolbarText.setText(AppUtils.changeStringCase(toolbarText.getText().toString()));

		if (AppConstants.isBloomberg()) {
			toolbarText.setText("ALREADY A SUBSCRIBER");
		}

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// bbType is read only in the flagged flow; elsewhere it stays at 2 and the full pager is
		// always used.
		if (AppConstants.isBloomberg()) {
			Intent incomingIntent = getIntent();
			if (incomingIntent.hasExtra("type")) {
				bbType = incomingIntent.getIntExtra("type", 2);
			}
			if (bbType == 1) {
				setupViewPager(viewPager);
			} else {
				setupViewPagerForType2(viewPager);
			}
		} else {
			setupViewPager(viewPager);
		}

		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setBackgroundColor(CachingManager.getPrimaryColor(CachingManager.getAppFeed(),this));
		tabLayout.setSelectedTabIndicatorColor(CachingManager.getSecondaryColor(CachingManager.getAppFeed(),this));

		// The tab count decides the tab mode: phones scroll above 2 tabs and tablets above 5. For
		// example, 4 login types give scrollable tabs on a phone and fixed tabs on a tablet. For
		// the shortened pager the count is taken as 2, which keeps phones fixed.
		int loginTypeLength = AppConfig.SUBSCRIBER_LOGIN_TYPES.length;
		if(AppConstants.isBloomberg() && bbType == 2) {
			loginTypeLength = 2;
		}
		if(AppUtils.isSmartPhone(this)){
			if(loginTypeLength > 2)
				tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
			else
				tabLayout.setTabMode(TabLayout.MODE_FIXED);
		}
		else{
			if(loginTypeLength > 5)
				tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
			else
				tabLayout.setTabMode(TabLayout.MODE_FIXED);
		}
		// Must run after the adapter is set, because the tab titles come from
		// ViewPagerAdapter.getPageTitle.
		tabLayout.setupWithViewPager(viewPager);
		progressContainer = (RelativeLayout) findViewById(R.id.progressBar);
		// Stays hidden until WebServerRequest.onPreExecute shows it; the flagged flow uses
		// progressBar instead.
		progressContainer.setVisibility(View.GONE);
		rightButton = (TextView) findViewById(R.id.printSubRightButton);

		// Runs after rightButton is found, because handleBloombergUI may change its text.
		if (AppConstants.isBloomberg()) {
			handleBloombergUI();
		}
	}

	@Override
	protected void onResume() {
		// Registered here and unregistered in onPause, so a "doneCalled" broadcast submits the
		// form only while the activity is in the foreground, and each register is matched by one
		// unregister.
		LocalBroadcastManager.getInstance(this).registerReceiver(mDoneReceiver,
				new IntentFilter("doneCalled"));
		super.onResume();
	}

	/**
	 * Any local "doneCalled" broadcast takes the same submit path as the Done button.
	 */
	private BroadcastReceiver mDoneReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			doneCalled();
		}
	};

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mDoneReceiver);
		super.onPause();
	}

	/**
	 * progressBar is created only here, so only the flagged flow has one. The flows that show,
	 * hide or touch it all run after this setup. A user who has not logged in sees "STEP 1 OF 2"
	 * and a "Next" button, because a login step will follow.
	 */
	private void handleBloombergUI() {
		progressBar = AppUtils.addProgressBar(this);
		progressBar.getIndeterminateDrawable().setColorFilter(
				Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
		bConnectPreference = BConnectPreference.get();

		isLogin = PersistentManager.isUserAuthenticationDone();
		if(!isLogin){
			toolbarText.setText("STEP 1 OF 2");
			rightButton.setText("Next");
		}

	}

	/**
	 * Adds one PrintSubLogin1 page per login type in mode 1, titled from
	 * SUBSCRIBER_LOGIN_TYPE_NAMES at the same index, so the names array must be at least as long
	 * as the types array.
	 */
	private void setupViewPager(ViewPager viewPager)
	{
		PrintSubActivity.ViewPagerAdapter adapter = new PrintSubActivity.ViewPagerAdapter(getSupportFragmentManager());
		for(int i=0;i<AppConfig.SUBSCRIBER_LOGIN_TYPES.length;i++){
			adapter.addFragment(PrintSubLogin1.newInstance(AppConfig.SUBSCRIBER_LOGIN_TYPES[i],1), AppConfig.SUBSCRIBER_LOGIN_TYPE_NAMES[i]);
		}

		viewPager.setAdapter(adapter);
	}

	/**
	 * Builds the same pages in mode 2 but drops the last type. Indexes 0..n-2 still match
	 * SUBSCRIBER_LOGIN_TYPES, so doneCalled's index lookup stays valid.
	 */
	private void setupViewPagerForType2(ViewPager viewPager) {
		PrintSubActivity.ViewPagerAdapter adapter = new PrintSubActivity.ViewPagerAdapter(getSupportFragmentManager());
		// all login types except the last one
		for(int i=0;i<AppConfig.SUBSCRIBER_LOGIN_TYPES.length - 1 ;i++){
			adapter.addFragment(PrintSubLogin1.newInstance(AppConfig.SUBSCRIBER_LOGIN_TYPES[i],2), AppConfig.SUBSCRIBER_LOGIN_TYPE_NAMES[i]);
		}

		viewPager.setAdapter(adapter);
	}

	/**
	 * Takes a View so it can be bound as a click handler. In the flagged flow it starts the
	 * existing-subscriber activity before finishing; otherwise it only finishes.
	 */
	public void printSubBackCall(View view)
	{
		if(AppConstants.isBloomberg()) {
			Intent i = new Intent(this, BloombergExistingSubscriberActivity.class);
			startActivity(i);
		}
		finish();
	}

	/**
	 * Click-handler signature for the Done control; it shares all of its logic with the broadcast
	 * receiver through doneCalled.
	 */
	public void printSubDoneCall(View view)
	{
		doneCalled();
	}

	/**
	 * Checks connectivity first, so nothing is validated or sent while offline; the user only sees
	 * the no-internet alert.
	 */
	public void doneCalled() {
		if (!AppUtils
				.isInternetAvailableOnDevice()) {
			UiUtil.showAlertDialog(PrintSubActivity.this,
					getResources().getString(R.string.no_internet_msg), false);

		} else {
			if(!AppConstants.isBloomberg()) {
				// Example: page 1 of a pager built from types {1, 2, 3} gives type 2, so the email
				// and zip form in R.id.login2 is read.
				int currentPagerItem = viewPager.getCurrentItem();
				type = AppConfig.SUBSCRIBER_LOGIN_TYPES[currentPagerItem];

				if (type == 1) {
					// Each login type reads from its own container id, because several tabs reuse
					// child ids such as accNum and zipCode.
					LinearLayout linearLayout = (LinearLayout) findViewById(R.id.login1);
					accountNumberEditText = (EditText) linearLayout.findViewById(R.id.accNum);
					Editable accNumber = accountNumberEditText.getText();

					zipCodeEditText = (EditText) linearLayout.findViewById(R.id.zipCode1);
					Editable zipCode = zipCodeEditText.getText();

					// Only the account number is validated; the zip code is sent exactly as typed,
					// even when empty.
					ValidationError validationError = ValidationManager
							.validatePrintSubFields(accNumber.toString());
					if (validationError != null) {
						accountNumberEditText.setError(validationError.getValidationMessage());
						accountNumberEditText.requestFocus();
					} else {
						JSONObject innerJsonObject = new JSONObject();
						try {
							innerJsonObject.put("account", accNumber.toString());
							innerJsonObject.put("zipCode", zipCode.toString());
							innerJsonObject.put("logintype", "1");
							mSubscriberData.put("subscriberdata", innerJsonObject);
							mSubscriberData.put("combo", true);
							mSubscriberData.put("publisherid", "317");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A new task is created on every submit because an AsyncTask instance can
						// be executed only once.
						new WebServerRequest().execute();
					}
				} else if (type == 2) {
					LinearLayout linearLayout = (LinearLayout) findViewById(R.id.login2);
					emailEditText = (EditText) linearLayout.findViewById(R.id.email2);
					Editable email = emailEditText.getText();

					zipCodeEditText = (EditText) linearLayout.findViewById(R.id.zipCode2);
					Editable zipCode = zipCodeEditText.getText();

					ValidationError validationError = ValidationManager.validateEmailId(email.toString());
					if (validationError != null) {
						emailEditText.setError(validationError.getValidationMessage());
						emailEditText.requestFocus();
					} else {
						JSONObject innerJsonObject = new JSONObject();
						try {
							innerJsonObject.put("email", email.toString());
							innerJsonObject.put("zipCode", zipCode.toString());
							innerJsonObject.put("logintype", "2");
							mSubscriberData.put("subscriberdata", innerJsonObject);
							mSubscriberData.put("combo", true);
							mSubscriberData.put("publisherid", "317");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						new WebServerRequest().execute();
					}
				} else if (type == 3) {
					LinearLayout linearLayout = (LinearLayout) findViewById(R.id.login3);
					firstNameEditText = (EditText) linearLayout.findViewById(R.id.firstName);
					Editable firstName = firstNameEditText.getText();

					lastNameEditText = (EditText) linearLayout.findViewById(R.id.lastName);
					Editable lastName = lastNameEditText.getText();

					address1EditText = (EditText) linearLayout.findViewById(R.id.address1);
					Editable address1 = address1EditText.getText();

					address2EditText = (EditText) linearLayout.findViewById(R.id.address2);
					Editable address2 = address2EditText.getText();

					cityEditText = (EditText) linearLayout.findViewById(R.id.city);
					Editable city = cityEditText.getText();

					stateEditText = (EditText) linearLayout.findViewById(R.id.state);
					Editable state = stateEditText.getText();

					zipCodeEditText = (EditText) linearLayout.findViewById(R.id.zipCode);
					Editable zipCode = zipCodeEditText.getText();

					emailEditText = (EditText) linearLayout.findViewById(R.id.email3);
					Editable email3 = emailEditText.getText();

					// When any required field is empty, each field is validated and every failing
					// one gets an error. Focus ends on the last failing field, because each
					// requestFocus overrides the one before. Example: an empty first name and city
					// both show errors and focus lands on city. address2 is optional and never
					// checked.
					if (firstName.toString().equals("") || lastName.toString().equals("") ||
							address1.toString().equals("") || city.toString().equals("") ||
							state.toString().equals("") || zipCode.toString().equals("") ||
							email3.toString().equals("")) {
						ValidationError validationError = ValidationManager.validatePrintSubFields(firstName.toString());
						if (validationError != null) {
							firstNameEditText.setError(validationError.getValidationMessage());
							firstNameEditText.requestFocus();
						}
						validationError = ValidationManager.validatePrintSubFields(lastName.toString());
						if (validationError != null) {
							lastNameEditText.setError(validationError.getValidationMessage());
							lastNameEditText.requestFocus();
						}
						validationError = ValidationManager.validatePrintSubFields(address1.toString());
						if (validationError != null) {
							address1EditText.setError(validationError.getValidationMessage());
							address1EditText.requestFocus();
						}
						validationError = ValidationManager.validatePrintSubFields(city.toString());
						if (validationError != null) {
							cityEditText.setError(validationError.getValidationMessage());
							cityEditText.requestFocus();
						}
						validationError = ValidationManager.validatePrintSubFields(state.toString());
						if (validationError != null) {
							stateEditText.setError(validationError.getValidationMessage());
							stateEditText.requestFocus();
						}
						validationError = ValidationManager.validatePrintSubFields(zipCode.toString());
						if (validationError != null) {
							zipCodeEditText.setError(validationError.getValidationMessage());
							zipCodeEditText.requestFocus();
						}
						validationError = ValidationManager.validateEmailId(email3.toString());
						if (validationError != null) {
							emailEditText.setError(validationError.getValidationMessage());
							emailEditText.requestFocus();
						}
					} else {
						JSONObject innerJsonObject = new JSONObject();
						try {
							innerJsonObject.put("firstname", firstName.toString());
							innerJsonObject.put("lastname", lastName.toString());
							innerJsonObject.put("address1", address1.toString());
							innerJsonObject.put("address2", address2.toString());
							innerJsonObject.put("city", city.toString());
							innerJsonObject.put("state", state.toString());
							innerJsonObject.put("zipCode", zipCode.toString());
							innerJsonObject.put("email", email3.toString());
							innerJsonObject.put("logintype", "3");
							mSubscriberData.put("subscriberdata", innerJsonObject);
							mSubscriberData.put("combo", true);
							mSubscriberData.put("publisherid", "317");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						new WebServerRequest().execute();
					}
				} else if (type == 5) {

					LinearLayout linearLayout = (LinearLayout) findViewById(R.id.login5);
					userEditText = (EditText) linearLayout.findViewById(R.id.user);
					Editable user = userEditText.getText();

					passwordEditText = (EditText) linearLayout.findViewById(R.id.password);
					Editable password = passwordEditText.getText();

					// Both fields are required; each empty one gets its own error, and nothing is
					// sent until both are filled.
					if (user.toString().equals("") || password.toString().equals("")) {
						ValidationError validationError = ValidationManager.validatePrintSubFields(user.toString());
						if (validationError != null) {
							userEditText.setError(validationError.getValidationMessage());
							userEditText.requestFocus();
						}
						validationError = ValidationManager.validatePrintSubFields(password.toString());
						if (validationError != null) {
							passwordEditText.setError(validationError.getValidationMessage());
							passwordEditText.requestFocus();
						}
					} else {
						JSONObject innerJsonObject = new JSONObject();
						try {
							innerJsonObject.put("user", user.toString());
							innerJsonObject.put("password", password.toString());
							innerJsonObject.put("logintype", "5");
							mSubscriberData.put("subscriberdata", innerJsonObject);
							mSubscriberData.put("combo", true);
							mSubscriberData.put("publisherid", "317");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						new WebServerRequest().execute();
					}


				} else if (type == 6) {

					LinearLayout linearLayout = (LinearLayout) findViewById(R.id.login6);
					emailEditText = (EditText) linearLayout.findViewById(R.id.email);
					Editable email = emailEditText.getText();

					passwordEditText = (EditText) linearLayout.findViewById(R.id.password6);
					Editable password = passwordEditText.getText();
					// Emptiness is checked first with the generic validator, and the email format
					// is checked only once both fields are non-empty.
					if (email.toString().equals("") || password.toString().equals("")) {
						ValidationError validationError = ValidationManager.validatePrintSubFields(email.toString());
						if (validationError != null) {
							emailEditText.setError(validationError.getValidationMessage());
							emailEditText.requestFocus();
						}
						validationError = ValidationManager.validatePrintSubFields(password.toString());
						if (validationError != null) {
							passwordEditText.setError(validationError.getValidationMessage());
							passwordEditText.requestFocus();
						}
					} else {
						ValidationError validationError = ValidationManager.validateEmailId(email.toString());

						if (validationError != null) {
							emailEditText.setError(validationError.getValidationMessage());
							emailEditText.requestFocus();
						}
						else{
							JSONObject innerJsonObject = new JSONObject();
							try {
								innerJsonObject.put("email", email.toString());
								innerJsonObject.put("password", password.toString());
								innerJsonObject.put("logintype", "6");
								mSubscriberData.put("subscriberdata", innerJsonObject);
								mSubscriberData.put("combo", true);
								mSubscriberData.put("publisherid", "317");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// With single sign-on, the email and password go to
							// CommonLoginAsyncTask; mSubscriberData is still filled but is not
							// posted on this path.
							if(AppUtils.isSingleSignOn()){
								CommonLoginAsyncTask asyncTask = new CommonLoginAsyncTask(email.toString(), password.toString());
								asyncTask.execute();
							}
							else {
								new WebServerRequest().execute();
							}
						}
					}

				}
			}
			else {
                // The flagged flow copies the valid input into the bb fields and starts
                // validateSubscription. It disables rightButton so a second request cannot start
                // while one is pending; the button is re-enabled by the error callbacks or when
                // LoginActivity returns without RESULT_OK.
                int currentPagerItem = viewPager.getCurrentItem();
                type = AppConfig.SUBSCRIBER_LOGIN_TYPES[currentPagerItem];

                if (type == 1) {
                    if (bbType == 1) {
						// With bbType 1 the account number comes from the R.id.loginb container
						// and no zip code is collected, so validateSub sends the account id alone.
						LinearLayout linearLayout = (LinearLayout) findViewById(R.id.loginb);
						accountNumberEditText = (EditText) linearLayout.findViewById(R.id.accNum);
						Editable accNumber = accountNumberEditText.getText();

						ValidationError validationError = ValidationManager
								.validatePrintSubFields(accNumber.toString());
						if (validationError != null) {
							accountNumberEditText.setError(validationError.getValidationMessage());
							accountNumberEditText.requestFocus();
						} else {
							bbaccount = accNumber.toString();
							AppUtils.showProgressBar(progressBar);
							validateSubscription(1);
							rightButton.setEnabled(false);
						}
					} else if (bbType == 2) {

						LinearLayout linearLayout = (LinearLayout) findViewById(R.id.login1);
						accountNumberEditText = (EditText) linearLayout.findViewById(R.id.accNum);
						Editable accNumber = accountNumberEditText.getText();

						zipCodeEditText = (EditText) linearLayout.findViewById(R.id.zipCode1);
						Editable zipCode = zipCodeEditText.getText();

						ValidationError validationError = ValidationManager
								.validatePrintSubFields(accNumber.toString());
						if (validationError != null) {
							accountNumberEditText.setError(validationError.getValidationMessage());
							accountNumberEditText.requestFocus();
						} else {
							bbzip = zipCode.toString();
							bbaccount = accNumber.toString();
							AppUtils.showProgressBar(progressBar);
							validateSubscription(1);
							rightButton.setEnabled(false);
                        }
                    }
                } else if (type == 2) {
                    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.login2);
                    emailEditText = (EditText) linearLayout.findViewById(R.id.email2);
                    Editable email = emailEditText.getText();

                    zipCodeEditText = (EditText) linearLayout.findViewById(R.id.zipCode2);
                    Editable zipCode = zipCodeEditText.getText();

                    ValidationError validationError = ValidationManager.validateEmailId(email.toString());
                    if (validationError != null){
                        emailEditText.setError(validationError.getValidationMessage());
                        emailEditText.requestFocus();
                    }
					else {
						// The zip code may be empty here; validateSub and addSubscription then
						// leave the postal code out of the model.
						bbemail = email.toString();
						bbzip = zipCode.toString();
						AppUtils.showProgressBar(progressBar);
						validateSubscription(2);
						rightButton.setEnabled(false);
                    }
                } else if (type == 3) {
                    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.login3);
                    firstNameEditText = (EditText) linearLayout.findViewById(R.id.firstName);
                    Editable firstName = firstNameEditText.getText();

                    lastNameEditText = (EditText) linearLayout.findViewById(R.id.lastName);
                    Editable lastName = lastNameEditText.getText();

                    address1EditText = (EditText) linearLayout.findViewById(R.id.address1);
                    Editable address1 = address1EditText.getText();

                    address2EditText = (EditText) linearLayout.findViewById(R.id.address2);
                    Editable address2 = address2EditText.getText();

                    cityEditText = (EditText) linearLayout.findViewById(R.id.city);
                    Editable city = cityEditText.getText();

                    stateEditText = (EditText) linearLayout.findViewById(R.id.state);
                    Editable state = stateEditText.getText();

                    zipCodeEditText = (EditText) linearLayout.findViewById(R.id.zipCode);
                    Editable zipCode = zipCodeEditText.getText();

                    emailEditText = (EditText) linearLayout.findViewById(R.id.email3);
                    Editable email3 = emailEditText.getText();

					countryEditText = (EditText) linearLayout.findViewById(R.id.country);
					Editable country = countryEditText.getText();

                    // proceeds as soon as any field is filled
                    if (!firstName.toString().equals("") || !lastName.toString().equals("") || !address1.toString().equals("") || !city.toString().equals("") || !state.toString().equals("") || !zipCode.toString().equals("") || !email3.toString().equals("") || !country.toString().equals("")) {
                        // All fields, including the optional address2, are copied so that
                        // validateSub and addSubscription build identical models.
                        bbname = firstName.toString();
						bblast = lastName.toString();
						bbadd1 = address1.toString();
						bbadd2 = address2.toString();
						bbcity = city.toString();
						bbstate = state.toString();
						bbzip = zipCode.toString();
						bbemail = email3.toString();
						bbcountry = country.toString();
						AppUtils.showProgressBar(progressBar);
						validateSubscription(3);
						rightButton.setEnabled(false);
                    }
                }

            }
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from validateSub's startActivityForResult to LoginActivity. On
		// RESULT_OK, the credentials saved by that login are read and addSubscription rebuilds the
		// model from the bb fields, using type from the original submit.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				userId = bConnectPreference.getUserId();
				userKey = bConnectPreference.getUserKey();
				AppUtils.showProgressBar(progressBar);
				addSubscription(type);
			} else {
				// If login is cancelled or fails, the subscription is not added and the button
				// disabled in doneCalled is enabled again so the user can retry.
				rightButton.setEnabled(true);
			}

		} else {
			// For any other request code, the last submitted type 5 or 6 form is read again and
			// posted through WebServerRequest; other types do nothing here.
			if (type == 5) {
				LinearLayout linearLayout = (LinearLayout) findViewById(R.id.login5);
				userEditText = (EditText) linearLayout.findViewById(R.id.user);
				Editable user = userEditText.getText();

				passwordEditText = (EditText) linearLayout.findViewById(R.id.password);
				Editable password = passwordEditText.getText();

				JSONObject innerJsonObject = new JSONObject();
				try {
					innerJsonObject.put("user", user.toString());
					innerJsonObject.put("password", password.toString());
					innerJsonObject.put("logintype", "5");
					mSubscriberData.put("subscriberdata", innerJsonObject);
					mSubscriberData.put("combo", true);
					mSubscriberData.put("publisherid", "317");
					Log.d("TAG", "printSubDoneCall: logintype 5");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new WebServerRequest().execute();
			} else if (type == 6) {

				LinearLayout linearLayout = (LinearLayout) findViewById(R.id.login6);
				emailEditText = (EditText) linearLayout.findViewById(R.id.email);
				Editable email = emailEditText.getText();

				passwordEditText = (EditText) linearLayout.findViewById(R.id.password);
				Editable password = passwordEditText.getText();

				ValidationError validationError = ValidationManager.validateEmailId(email.toString());

				if (validationError != null) {
					emailEditText.setError(validationError.getValidationMessage());
					emailEditText.requestFocus();
				} else {
					JSONObject innerJsonObject = new JSONObject();
					try {
						innerJsonObject.put("email", email.toString());
						innerJsonObject.put("password", password.toString());
						innerJsonObject.put("logintype", "6");
						mSubscriberData.put("subscriberdata", innerJsonObject);
						mSubscriberData.put("combo", true);
						mSubscriberData.put("publisherid", "317");
						Log.d("TAG", "printSubDoneCall: logintype 6");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					new WebServerRequest().execute();
				}
			}
	    }
		}

	/**
	 * Keeps fragments and titles in two parallel lists that addFragment appends to together, so
	 * one position indexes both. Every page is added before setAdapter, and nothing notifies the
	 * adapter of later additions.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleList = new ArrayList<>();

		public ViewPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		public void addFragment(Fragment fragment, String title) {
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}
	}

	/**
	 * Posts mSubscriberData to the print-subscription URL off the main thread, then reports the
	 * server's title and message in a dialog.
	 */
	class WebServerRequest extends AsyncTask<Void, Void, Void>
	{
		String message,title;
		/**
		 * Stays true unless the response has non-empty start and end dates; onPostExecute treats
		 * false as a successful link.
		 */
		boolean datesNull = true;
		@Override
		protected Void doInBackground(Void... voids)
		{
			String result = null;
			String printSubUrl = AppConstants.getPrintSubUrl();
			// A 65 000 ms (65 s) timeout for the web service call.
			int CONNECTION_TIMEOUT  = 65000;

			try {
				// Any exception leaves result null, so title and message stay null and
				// onPostExecute still shows the dialog, with no dates stored.
				result = WebServiceManager.callWebService(printSubUrl,
						mSubscriberData.toString(),
						0, CONNECTION_TIMEOUT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(result != null)
			{
				Log.d("TAG", "doInBackground: "+result);
				//try parse the string to a JSON object
				try {
					JSONObject jObject = new JSONObject(result);
					// getString throws if a key is missing, which skips the remaining reads. Title
					// and message are read first, so they survive a missing "enddate", but
					// "allAccess" is persisted only when all four earlier keys are present.
					title = jObject.getString("userMessageTitle");
					message = jObject.getString("userMessageDescription");
					String sDate = jObject.getString("startdate");
					String eDate = jObject.getString("enddate");
					// Both dates must be non-empty. Example: startdate "x" with enddate "" leaves
					// datesNull true, so nothing is stored and the activity stays open.
					if(!sDate.equals("") && !eDate.equals("")){
						datesNull = false;
						startDate = sDate;
						endDate = eDate;
					}

					if(jObject.has("allAccess")){
						PersistentManager.setPrintSubAllAccessValue(jObject.getBoolean("allAccess"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			// Runs on the main thread, so it can hide the progress overlay and show the dialog.
			progressContainer.setVisibility(View.GONE);
			if(!datesNull)
			{
				// Only after dated success: the start date in milliseconds starts the
				// nearest-issue task, the metering CTA cache is cleared, and the request JSON is
				// stored with both dates.
				new FillNearestIssueToDurationAsynkTask(AppUtils.
						getMilliSecondsYearFormat(startDate)).execute();
				MeteringManager.clearCtaCahce(PrintSubActivity.this);
				PurchaseHelper.getInstance(PrintSubActivity.this).insertPrintSubscription(mSubscriberData.toString(), startDate, endDate);
				AppUtils.storeDateForPrintSubValidation(PrintSubActivity.this,AppUtils.getNextValidationDate());//Store Next Date for validation
			}

			// The analytics event is logged after every request, whether or not it succeeded.
			MParticleHandler.logEventToMParticleServer("App","SubscriberLogin");
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					PrintSubActivity.this);

			// Setting Dialog Title
			alertDialog.setTitle(title);

			// Setting Dialog Message
			alertDialog.setMessage(message);

			alertDialog.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// OK closes the activity only after a dated success; otherwise only
							// the dialog is dismissed, so the user can correct the form and submit
							// again.
							if(!datesNull){
								finish();
							}else {
								dialog.dismiss();
							}
						}
					});

			// Showing Alert Message
			alertDialog.create().show();
		}

		@Override
		protected void onPreExecute()
		{
			progressContainer.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * This logs in with email and password in the background. A CoreException message is shown in
	 * an alert. Any other exception shows a general login error in the same alert.
	 */
	public class CommonLoginAsyncTask  extends AsyncTask<Void,Void,Void> {

		private Exception exception = null;
		Dialog dialog = null;
		String error = null;
		LoginResponseModel loginResponseModel = null;

		private String email;
		private  String password;
		private int loginType;

		public CommonLoginAsyncTask(String email,String password) {
			this.email = email;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is shown before the background login starts and is dismissed in
			// onPostExecute.
			dialog = UiUtil.showProgressDialog(PrintSubActivity.this);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				LoginAndRegistrationManger.logInWithEmailId(email, password);

			}catch (CoreException e){
				exception = e;
				error = e.getExceptionMessage();
			}catch (Exception e){
				e.printStackTrace();
				exception = e;
				error = "Unable to log in. Please try again.";
			}


			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			if(dialog != null){
				UiUtil.dismissDialog(dialog);
			}

			// A null error means logInWithEmailId returned without throwing, which is treated as
			// success and closes the activity.
			if(error != null){
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PrintSubActivity.this);
				alertDialogBuilder.setTitle("Alert");
				alertDialogBuilder.setMessage(error);
				alertDialogBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				} );
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}else {
				finish();
			}

		}
	}

	/**
	 * Sends the model with userKey and userId, which must already be set by onActivityResult or by
	 * validateSub's success path. The call is queued asynchronously, so the method returns before
	 * either callback runs.
	 */
	private void addSub(final AddSubscriptionModel addSubscriptionModel) throws UnsupportedEncodingException, NoSuchAlgorithmException
	{
		BConnectAPIClient.getRequest().addUserSubscriptions(userKey,userId,addSubscriptionModel).enqueue(new BConnectAPICallback<Object>(this) {

			@Override
			public void onError(String errorMessage) {
				// On failure the spinner is hidden and the button enabled again, so the same input
				// can be resubmitted.
				AppUtils.hideProgressBar(progressBar);
				rightButton.setEnabled(true);
				Log.d("Error", "onError() called with: " + "errors = [" + errorMessage + "]");
				UiUtil.showAlertDialog(PrintSubActivity.this,errorMessage,false);
			}

			@Override
			public void onSuccess(Object o) {
				Log.d("Success", "onSuccess() called with: " + "o = [" + o + "]");
				AppUtils.showToast("Request: "+addSubscriptionModel.toString()+" Response: "+o.toString());
				try {
					// Any checked exception from getSub is only printed, and the success path
					// still stores the next validation date and finishes.
					AppUtils.getSub(PrintSubActivity.this, addSubscriptionModel);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				AppUtils.storeDateForPrintSubValidation(PrintSubActivity.this,AppUtils.getNextValidationDate());//Store Next Date for validation


				AppUtils.hideProgressBar(progressBar);
				finish();
			}
		});
	}

	/**
	 * Wraps validateSub so callers in doneCalled need not handle its checked exceptions; these are
	 * printed and not shown to the user.
	 */
	private void validateSubscription(final int type) {
		try {
			validateSub(type);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds the same model that validateSub sent, from the bb fields; it is used after
	 * LoginActivity returns, when validateSub's model is no longer available.
	 */
	private void addSubscription(final int type)
	{
        // Must stay identical to the builder in validateSub so the subscription that is added
        // matches the one that was validated. Example: bbType 1 with type 1 gives provider "CDS",
        // a subscription id from bbaccount and no postal code.
        String provider = bbType == 1 ? "CDS" : "QSS";

        AddSubscriptionModel addSubscriptionModel = new AddSubscriptionModel();
		addSubscriptionModel.setProvider(provider);
		addSubscriptionModel.setType("PRINT");

		if(type == 1) {
			if(bbType == 1)
			{
                addSubscriptionModel.setSubscriptionId(bbaccount);
            } else {
            	addSubscriptionModel.setSubscriptionId(bbaccount);
            	addSubscriptionModel.setPostalCode(bbzip);
            }
		}
		else if(type == 2)
		{
			addSubscriptionModel.setSubscriptionEmail(bbemail);
			if(!TextUtils.isEmpty(bbzip))
				addSubscriptionModel.setPostalCode(bbzip);
		}
		else
		{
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
	 * Builds the model from the bb fields and asks the API to validate it. On success, a user who
	 * is not logged in is sent to LoginActivity with "isFromPrint" and request code 1, and the
	 * flow resumes in onActivityResult. A logged-in user goes straight to addSub with this same
	 * model.
	 */
	private void validateSub(final int type) throws UnsupportedEncodingException, NoSuchAlgorithmException {

		String provider = bbType == 1 ? "CDS" : "QSS";
		final AddSubscriptionModel addSubscriptionModel = new AddSubscriptionModel();
		addSubscriptionModel.setProvider(provider);
		addSubscriptionModel.setType("PRINT");

		if(type == 1) {
			if(bbType == 1)
			{
				addSubscriptionModel.setSubscriptionId(bbaccount);
			} else {
				addSubscriptionModel.setSubscriptionId(bbaccount);
				addSubscriptionModel.setPostalCode(bbzip);
			}
		}
		else if(type == 2)
		{
			addSubscriptionModel.setSubscriptionEmail(bbemail);
			if(!TextUtils.isEmpty(bbzip))
				addSubscriptionModel.setPostalCode(bbzip);
		}
		else
		{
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
		BConnectAPIClient.getRequest().validateUserSubscriptions(addSubscriptionModel).enqueue(new BConnectAPICallback<Object>(this) {
			@Override
			public void onError(String errorMessage) {
				// A failed validation re-enables the button and hides the spinner, leaving the
				// form as entered.
				rightButton.setEnabled(true);
				AppUtils.hideProgressBar(progressBar);
				Log.d("Error", "onError() called with: " + "errors = [" + errorMessage + "]");
				UiUtil.showAlertDialog(PrintSubActivity.this,errorMessage,false);

			}

			@Override
			public void onSuccess(Object o) {
				Log.d("Success", "onSuccess() called with: " + "o = [" + o + "]");
				AppUtils.showToast("Request: "+addSubscriptionModel.toString()+" Response: "+o.toString());
				AppUtils.hideProgressBar(progressBar);

				if(!isLogin)
				{
					Intent i = new Intent(PrintSubActivity.this, LoginActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("isFromPrint",true);
					i.putExtras(bundle);
					// The result comes back to onActivityResult with request code 1, which calls
					// addSubscription after a successful login.
					startActivityForResult(i,1);
				}else{
					// Credentials are read here, before addSub uses the userKey and userId fields.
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
		});
	}
}
