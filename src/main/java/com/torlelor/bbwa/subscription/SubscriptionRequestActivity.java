/*
 * Runs one subscription activation request on a background task and reports the outcome: on
 * success it finishes with RESULT_OK, and on failure it shows a dialog offering retry, Wi-Fi
 * settings or exit. Static factory methods build the launching Intent, storing a mode and a string
 * array of parameters that the validator later reads back by index. onCreate picks the path from
 * the mode. Free and parameter-based modes start RequestSubscriptionAsyncTask at once, while
 * MODE_GOOGLE_PLAY first registers a local broadcast receiver and waits for the billing manager to
 * report ready or failed. Results that arrive while the activity is hidden are held in
 * cachedResult and shown on the next onResume.
 */
package com.torlelor.bbwa.subscription;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BaseActivity;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.customviews.CustomToast;
import com.torlelor.bbwa.dataobjects.SubscriptionInfo;
import com.torlelor.bbwa.dataobjects.SubscriptionResponse;
import com.torlelor.bbwa.dataobjects.SubscriptionValidationResult;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.subscription.inappbilling.IInAppBillingHost;
import com.torlelor.bbwa.subscription.inappbilling.InAppBillingManager;
import com.torlelor.bbwa.text.CustomTypefaceSpan;
import com.torlelor.bbwa.webservices.WebServiceManager;

import org.springframework.http.ResponseEntity;

/**
 * Activity for processing subscription requests. This class supports mulitple
 * types of subscription requests, so it's best to use the static methods below
 * when starting this activity to make the appropriate Intent.
 * 
 */
public class SubscriptionRequestActivity extends BaseActivity implements IInAppBillingHost {
	/**
	 * Activity result code for alerting the calling Activity that the
	 * subscription activation was successful.
	 */
	public static final int ACTIVATION_REQUEST_CODE = 22848283;
	
	/**
	 * Indicates that wifi settings were launched.
	 */
	private static final int WIFI_REQUEST_CODE = 22848284;
	
	private static final String TAG = SubscriptionRequestActivity.class.getSimpleName();
	private static final String MODE_KEY = "mode";
	private static final String PARAMS_KEY = "params";
	private static final String PARAMS_FROM_POPUP = "fromPopup";
	private static final String INFO_KEY = "info";

	/**
	 * Mode values are carried under MODE_KEY, and every reader falls back to 0 when the key is
	 * absent. An Intent from createIntent, which sets no mode, therefore runs as MODE_FREE.
	 */
	private static final int MODE_FREE = 0; 
	private static final int MODE_DOM_PRINT_EMAIL = 1; 
	private static final int MODE_DOM_PRINT_ADDRESS = 2; 
	private static final int MODE_DOM_PRINT_ACCOUNT = 3; 
	private static final int MODE_INT_PRINT_ACCOUNT = 4; 
	private static final int MODE_INT_PRINT_EMAIL = 5; 
	private static final int MODE_ANYWHERE = 6; 
	private static final int MODE_GOOGLE_PLAY = 7; 
	
	/**
	 * Static so that doRetry can resend the same free request after onCreate has read it from the
	 * Intent; each onCreate overwrites it, with null when the Intent carries no INFO_KEY extra.
	 */
	private static SubscriptionInfo info = null;
	
	/**
	 * Holds a result delivered while the activity was not visible; onResume shows it once and then
	 * clears it.
	 */
	private SubscriptionValidationResult cachedResult = null;

	/**
	 * Created only in MODE_GOOGLE_PLAY, exposed through getInAppBillingManager and disposed in
	 * onDestroy.
	 */
	private InAppBillingManager inAppBillingMgr = null;
	
	private InAppBillingBroadcastReceiver broadcastReceiver = null;
	
	/**
	 * 
	 * Uses the supplied SubscriptionInfo data to issue a free Samsung Preview 
	 * subscription request.
	 * 
	 * @param _info Pre-validated SubscriptionInfo object.
	 * @param fromPopup Indicates whether the activity was launched from a popup.
	 */
	public static Intent createIntent(Context context, SubscriptionInfo _info, boolean fromPopup){
		// Sets no MODE_KEY, so readers see 0, MODE_FREE, and the SubscriptionInfo travels as a
		// Serializable extra.
		Intent intent = new Intent(context, SubscriptionRequestActivity.class);
		
		intent.putExtra(INFO_KEY, _info);
		intent.putExtra(PARAMS_FROM_POPUP, fromPopup);
		
		return intent;
	}

	/**
	 * Each restore factory packs its arguments into PARAMS_KEY in the exact order
	 * TraditionalSubscriptionValidator.validateSubscription reads them by index. Changing one side
	 * without the other sends fields to the wrong web service argument.
	 */
	public static Intent restoreDomesticPrintSubscriptionFromAccount(Context context, String customerNum, boolean fromPopup){
		Intent intent = new Intent(context, SubscriptionRequestActivity.class);
		
		intent.putExtra(MODE_KEY, MODE_DOM_PRINT_ACCOUNT);
		intent.putExtra(PARAMS_KEY, new String[] {customerNum});
		intent.putExtra(PARAMS_FROM_POPUP, fromPopup);

		return intent;
	}
	
	public static Intent restoreDomesticPrintSubscriptionFromEmail(Context context, String emailAddress, String pin, boolean fromPopup){
		Intent intent = new Intent(context, SubscriptionRequestActivity.class);
		
		intent.putExtra(MODE_KEY, MODE_DOM_PRINT_EMAIL);
		intent.putExtra(PARAMS_KEY, new String[] {emailAddress, pin});
		intent.putExtra(PARAMS_FROM_POPUP, fromPopup);

		return intent;
	}
	
	public static Intent restoreDomesticPrintSubscriptionFromAddress(Context context, String firstName, String lastName, String addr1, String addr2, String city, String state, String zip, boolean fromPopup){
		Intent intent = new Intent(context, SubscriptionRequestActivity.class);
		
		intent.putExtra(MODE_KEY, MODE_DOM_PRINT_ADDRESS);
		// Seven entries, indexes 0 to 6 from firstName through zip, passed in the same order to
		// requestDomesticPrintActivationFromAddress.
		intent.putExtra(PARAMS_KEY, new String[] {firstName, lastName, addr1, addr2, city, state, zip});
		intent.putExtra(PARAMS_FROM_POPUP, fromPopup);

		return intent;
	}
	
	public static Intent restoreInternationalPrintSubscriptionFromAccount(Context context, String customerNum, String pin, boolean fromPopup){
		Intent intent = new Intent(context, SubscriptionRequestActivity.class);
		
		intent.putExtra(MODE_KEY, MODE_INT_PRINT_ACCOUNT);
		intent.putExtra(PARAMS_KEY, new String[] {customerNum, pin});
		intent.putExtra(PARAMS_FROM_POPUP, fromPopup);

		return intent;
	}
	
	public static Intent restoreInternationalPrintSubscriptionFromEmail(Context context, String emailAddress, String lastName, boolean fromPopup){
		Intent intent = new Intent(context, SubscriptionRequestActivity.class);
		
		intent.putExtra(MODE_KEY, MODE_INT_PRINT_EMAIL);
		intent.putExtra(PARAMS_KEY, new String[] {emailAddress, lastName});
		intent.putExtra(PARAMS_FROM_POPUP, fromPopup);
		
		return intent;
	}
	
	public static Intent restoreAnywhereSubscription(Context context, String customerNum, String pin, boolean fromPopup){
		Intent intent = new Intent(context, SubscriptionRequestActivity.class);
		
		intent.putExtra(MODE_KEY, MODE_ANYWHERE);
		intent.putExtra(PARAMS_KEY, new String[] {customerNum, pin});
		intent.putExtra(PARAMS_FROM_POPUP, fromPopup);
		
		return intent;
	}
	
	/**
	 * Sets no PARAMS_FROM_POPUP, so logSubscriptionEvent reads popup as false in this mode.
	 */
	public static Intent restoreGooglePlaySubscription(Context context) {
		Intent intent = new Intent(context, SubscriptionRequestActivity.class);
		
		intent.putExtra(MODE_KEY, MODE_GOOGLE_PLAY);
		
		return intent;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.subscription_request_layout);
		
		getActionBar().hide();
		
		Intent intent = getIntent();
		
		int mode = intent.getIntExtra(MODE_KEY, 0);
		// Read for every mode, but only the MODE_FREE path uses it.
		info = (SubscriptionInfo) intent.getSerializableExtra(INFO_KEY);
		
		if(mode == MODE_FREE){
			new RequestSubscriptionAsyncTask(info).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} else if (mode == MODE_GOOGLE_PLAY) {
			((TextView)findViewById(R.id.subscription_help_text)).setText(R.string.activation_request_message);
			
			// Listens for both outcomes of billing initialisation: READY continues with
			// RequestGooglePlayRestoreAsyncTask, and FAILED shows the error dialog.
			IntentFilter inAppBillingFilter = new IntentFilter(getString(R.string.ACTION_INAPP_BILLING_FAILED));
			inAppBillingFilter.addAction(getString(R.string.ACTION_INAPP_BILLING_READY));
			
			broadcastReceiver = new InAppBillingBroadcastReceiver();
			
			// The receiver is an inner class registered with the application-wide
			// LocalBroadcastManager, so it holds this activity until onDestroy unregisters it.
			LocalBroadcastManager.getInstance(BusinessweekApplication.getInstance().getApplicationContext()).registerReceiver(broadcastReceiver, inAppBillingFilter);
			
			// Because the receiver is registered first, any ready or failed broadcast the manager
			// sends from here on already has a listener.
			inAppBillingMgr = new InAppBillingManager();
			
			//Continues with RequestGooglePlayRestoreAsyncTask once InAppBillingManager is initialized
			
		} else {
			((TextView)findViewById(R.id.subscription_help_text)).setText(R.string.activation_request_message);

			// Modes 1 to 6, and any other unmatched value, go through
			// TraditionalSubscriptionValidator, which reads the mode and parameters from this
			// Intent.
			new RequestSubscriptionAsyncTask(intent).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		if (inAppBillingMgr != null) {
			inAppBillingMgr.dispose();
			inAppBillingMgr = null;
		}
		
		// The catch covers a receiver that LocalBroadcastManager no longer holds, so a repeated
		// teardown does not crash.
		if (broadcastReceiver != null) {
			try {
				LocalBroadcastManager.getInstance(BusinessweekApplication.getInstance().getApplicationContext()).unregisterReceiver(broadcastReceiver);
			} catch (IllegalArgumentException ex) {
				DebugUtils.Log.i(TAG, "Receiver already unregistered.");
			}
			
			broadcastReceiver = null;
		}
		
		super.onDestroy();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Clearing after display stops a later resume from showing the same dialog again.
		if(cachedResult != null){
			displaySubscriptionResultDialog(cachedResult);
			cachedResult = null;
		}
	}
	
	/**
	 * Turns a validation result into the activity's outcome. Success shows a toast, logs
	 * "Activate", sets RESULT_OK with a true flag extra and finishes. Any other result logs
	 * "Failed" and selects a title, a message and up to three buttons from the error type; each
	 * button, and cancelling the dialog, ends in finish, a retry or the Wi-Fi settings screen.
	 */
	private void displaySubscriptionResultDialog(final SubscriptionValidationResult result){
		String title = null;
		String dialogMsg = null;
		String negativeButtonMsg = null;
		String neutralButtonMsg = null;
		String positiveButtonMsg = null;
		
		// Success requires a non-null, valid result whose error type is 0; a valid result carrying
		// a non-zero error type still falls to the dialog branch.
		if(result != null && result.isValid() && result.getErrorType() == 0){
			CustomToast.createStyledToast(this, getString(R.string.subscription_result_dialog_body_success), true);
			
			logSubscriptionEvent("Activate");
			
			Intent resultIntent = new Intent();
			resultIntent.putExtra(getString(R.string.tag_subscription_activation_successful), true);
			setResult(RESULT_OK, resultIntent);
			
			finish();
			
		} else {
			logSubscriptionEvent("Failed");
			
			// A null result gets the generic connection-failed text with Cancel and Retry.
			if(result == null){
				title = getString(R.string.subscription_result_dialog_title_connection_failed);
				dialogMsg = getString(R.string.subscription_result_dialog_body_connection_failed);
				negativeButtonMsg = getString(R.string.cancel);
				positiveButtonMsg = getString(R.string.retry);
				
			} else {
				// -2001: no internet connection
				if(result.getErrorType() == -2001) {
					title = getString(R.string.subscription_result_dialog_title_no_connection);
					dialogMsg = getString(R.string.subscription_result_dialog_body_no_connection);
					negativeButtonMsg = getString(R.string.cancel);
					positiveButtonMsg = getString(R.string.retry);
					// Only the no-connection case gets the neutral Wi-Fi settings button.
					neutralButtonMsg = getString(R.string.wifi_settings);
					
				} else if(result.getErrorType() == -2004){
					title = getString(R.string.subscription_result_dialog_title_connection_failed);
					dialogMsg = getString(R.string.subscription_result_dialog_body_connection_failed);
					negativeButtonMsg = getString(R.string.cancel);
					positiveButtonMsg = getString(R.string.retry);
					
				} else if(result.hasErrorDialogStrings()){	
					title = result.getErrorDialogTitle();
					dialogMsg = result.getErrorDialogMessage();
					negativeButtonMsg = getString(R.string.ok);
				} else {
					title = getString(R.string.subscription_result_dialog_title_connection_failed);
					dialogMsg = getString(R.string.subscription_result_dialog_body_connection_failed);
					negativeButtonMsg = getString(R.string.cancel);
					positiveButtonMsg = getString(R.string.retry);
				}
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			// The title, the message and each button get the same styling: a font loaded from
			// assets and a black foreground span over the whole text.
			SpannableString titleSpannable = new SpannableString(title);
			Typeface font = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font_dialog_title));
			titleSpannable.setSpan(new CustomTypefaceSpan("", font, R.dimen.font_dialog_title_size), 0, titleSpannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
			titleSpannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, titleSpannable.length(), 0);
			builder.setTitle(titleSpannable);
			
			SpannableString msgSpannable = new SpannableString(dialogMsg);
			font = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font_dialog_message));
			msgSpannable.setSpan(new CustomTypefaceSpan("", font, R.dimen.font_dialog_message_text_size), 0, msgSpannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
			msgSpannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, msgSpannable.length(), 0);
			builder.setMessage(msgSpannable);
			
			// One button font is loaded here and shared by all three buttons.
			font = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font_dialog_button));
			
			// Every failure branch above sets a negative label, so the dialog always has a button
			// that finishes the activity.
			if(negativeButtonMsg != null){
				SpannableString buttonMsgSpannable = new SpannableString(negativeButtonMsg);
				buttonMsgSpannable.setSpan(new CustomTypefaceSpan("", font, R.dimen.font_dialog_button_text_size), 0, buttonMsgSpannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				buttonMsgSpannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, buttonMsgSpannable.length(), 0);
				
				builder.setNegativeButton(buttonMsgSpannable, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
			}

			if(neutralButtonMsg != null){
				SpannableString buttonMsgSpannable = new SpannableString(neutralButtonMsg);
				buttonMsgSpannable.setSpan(new CustomTypefaceSpan("", font, R.dimen.font_dialog_button_text_size), 0, buttonMsgSpannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				buttonMsgSpannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, buttonMsgSpannable.length(), 0);
				
				builder.setNeutralButton(buttonMsgSpannable, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						startActivityForResult(wifiIntent, WIFI_REQUEST_CODE);
					}
				});
			}

			if(positiveButtonMsg != null){
				SpannableString buttonMsgSpannable = new SpannableString(positiveButtonMsg);
				buttonMsgSpannable.setSpan(new CustomTypefaceSpan("", font, R.dimen.font_dialog_button_text_size), 0, buttonMsgSpannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				buttonMsgSpannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, buttonMsgSpannable.length(), 0);
				
				builder.setPositiveButton(buttonMsgSpannable, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which){
						// In this failure dialog a valid result can only carry a non-zero error
						// type; that case finishes instead of retrying.
						if(result != null && result.isValid()){
							finish();
						} else {
							doRetry();
						}
					}
				});
			}

			AlertDialog dialog = builder.create();
			
			// Cancelling the dialog also closes the activity, since onBackPressed blocks the other
			// way out.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			
			dialog.show();
		}
	}
	
	/**
	 * Repeats the request chosen in onCreate, using the same mode lookup. For MODE_GOOGLE_PLAY it
	 * starts the restore task directly, using the inAppBillingMgr created in onCreate rather than
	 * waiting for another READY broadcast.
	 */
	private void doRetry(){
		Intent origIntent = getIntent();
		
		int mode = origIntent.getIntExtra(MODE_KEY, 0);
		
		if(mode == MODE_FREE){
			new RequestSubscriptionAsyncTask(info).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
		} else if (mode == MODE_GOOGLE_PLAY) {
			new RequestGooglePlayRestoreAsyncTask(SubscriptionRequestActivity.this, mPlayRestoreObserver, SubscriptionRequestActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
		} else {
			new RequestSubscriptionAsyncTask(origIntent).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Reports the outcome to analytics by mode. The result is "Activate" or "Failed" from
	 * displaySubscriptionResultDialog, and the MODE_FREE and MODE_GOOGLE_PLAY branches ignore it.
	 * An absent MODE_KEY reads as 0 and logs the free event, while an unmatched mode logs nothing.
	 */
	private void logSubscriptionEvent(String result){
		Intent origIntent = getIntent();
		
		if(origIntent == null){
			AnalyticsManager.logSubscriptionEvent();
		} else {
			boolean popup = origIntent.getBooleanExtra(PARAMS_FROM_POPUP, false);
			
			int mode = origIntent.getIntExtra(MODE_KEY, 0);
			switch(mode){
			case MODE_FREE:
				AnalyticsManager.logSubscriptionEvent();
				break;
			case MODE_DOM_PRINT_EMAIL:
				AnalyticsManager.logDomesticPrintActivationFromEmailEvent(result, popup);
				break;
			case MODE_DOM_PRINT_ADDRESS:
				AnalyticsManager.logDomesticPrintActivationFromAddressEvent(result, popup);
				break;
			case MODE_DOM_PRINT_ACCOUNT:
				AnalyticsManager.logDomesticPrintActivationFromAccountEvent(result, popup);
				break;
			case MODE_INT_PRINT_ACCOUNT:
				AnalyticsManager.logInternationalPrintActivationFromAccountEvent(result, popup);
				break;
			case MODE_INT_PRINT_EMAIL:
				AnalyticsManager.logInternationalPrintActivationFromEmailEvent(result, popup);
				break;
			case MODE_ANYWHERE:
				AnalyticsManager.logAnywhereActivationEvent(result, popup);
				break;
			case MODE_GOOGLE_PLAY:
				AnalyticsManager.logIapSubscriptionRestoreEvent(popup);
				break;
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Does not call super, so the back key never leaves this screen; the dialog's buttons, its
		// cancel, and success are the only exits.
		CustomToast.createStyledToast(SubscriptionRequestActivity.this, getString(R.string.subscription_request_block_back_message), true);
	}
	
	/**
	 * Called from WIFI settings page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the Wi-Fi settings screen, whatever the result code, starts another
		// attempt.
		if(requestCode == WIFI_REQUEST_CODE){
			doRetry();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Lets the restore task reach the billing manager through IInAppBillingHost; the value is null
	 * outside MODE_GOOGLE_PLAY and after onDestroy.
	 */
	@Override
	public InAppBillingManager getInAppBillingManager() {
		return inAppBillingMgr;
	}
	
	/**
	 * Local broadcasts are delivered on the main thread, so this receiver can start tasks and
	 * build the dialog directly.
	 */
	private class InAppBillingBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (action.equals(context.getString(R.string.ACTION_INAPP_BILLING_READY))) {
				//InAppBillingManager has successfully initialized
				new RequestGooglePlayRestoreAsyncTask(SubscriptionRequestActivity.this, mPlayRestoreObserver, SubscriptionRequestActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (action.equals(context.getString(R.string.ACTION_INAPP_BILLING_FAILED))) {
				// Missing extras fall back to error code 0, a fixed message and the title "Error",
				// so this path never hands the dialog empty text.
				int errType = intent.getIntExtra("error_code", 0);
				
				String errMsg = intent.getStringExtra("error_message");
				if (TextUtils.isEmpty(errMsg)) {
					errMsg = "InApp Billing initialization failed!";
				}
				
				String errTitle = intent.getStringExtra("error_title");
				if (TextUtils.isEmpty(errTitle)) {
					errTitle = "Error";
				}
				
				SubscriptionResponse response = new SubscriptionResponse(errType, errMsg, errTitle);
				
				// Passing false for validity sends this to the dialog's failure branch, even when
				// the code is 0.
				displaySubscriptionResultDialog(new SubscriptionValidationResult(false, response, errType));
			}
		}
	}
	
	/**
	 * Receives the restore outcome and treats it like RequestSubscriptionAsyncTask.onPostExecute:
	 * dropped if finishing, shown if visible, otherwise cached for onResume.
	 */
	private RequestGooglePlayRestoreAsyncTask.PlayRestoreObserver mPlayRestoreObserver = new RequestGooglePlayRestoreAsyncTask.PlayRestoreObserver() {

		@Override
		public void onPlayRestoreResult(SubscriptionValidationResult result) {
			if(!isFinishing()){
				if(isActivityVisible()){
					displaySubscriptionResultDialog(result);
				}else{
					cachedResult = result;
				}
			}
		}
	};
	
	/**
	 * The constructor chooses the validator: the SubscriptionInfo form serves MODE_FREE and the
	 * Intent form serves the parameter-based modes. The base class runs the validator in
	 * doInBackground, off the main thread.
	 */
	private class RequestSubscriptionAsyncTask extends SubscriptionValidationAsyncTask {
		
		public RequestSubscriptionAsyncTask(SubscriptionInfo info){
			super(new SamsungFreeSubscriptionValidator(info));
		}
		
		public RequestSubscriptionAsyncTask(Intent intent){
			super(new TraditionalSubscriptionValidator(intent));
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(SubscriptionValidationResult result) {
			// Runs on the main thread. A result for a finishing activity is dropped, and one for a
			// hidden activity waits in cachedResult, because a dialog cannot be shown meaningfully
			// at that point.
			if(!isFinishing()){
				if(isActivityVisible()){
					displaySubscriptionResultDialog(result);
				}else{
					cachedResult = result;
				}
			}
		}
	}

	/**
	 * Maps the launch mode both to the subscription type saved with the response and to one web
	 * service call.
	 */
	private class TraditionalSubscriptionValidator extends SubscriptionValidator {
		
		private Intent intent = null;
		
		public TraditionalSubscriptionValidator(Intent intent){
			// Starts with an empty type; a mode matching none of the branches below keeps it.
			super("");
			
			this.intent = intent;
			
			int mode = intent.getIntExtra(MODE_KEY, 0);
			
			if(mode == MODE_DOM_PRINT_EMAIL){
				subsType = "PrintUS";
				
			} else if(mode == MODE_DOM_PRINT_ADDRESS){
				subsType = "PrintUS";
				
			} else if(mode == MODE_DOM_PRINT_ACCOUNT){
				subsType = "PrintUS";
				
			} else if(mode == MODE_INT_PRINT_ACCOUNT){
				subsType = "PrintIntnl";
				
			} else if(mode == MODE_INT_PRINT_EMAIL){
				subsType = "PrintUS";
				
			} else if(mode == MODE_ANYWHERE){
				subsType = "BBA";
			} 
		}

		@Override
		protected ResponseEntity<String> validateSubscription() throws Exception {
			ResponseEntity<String> json = null;
		
			// Indexes follow the factory that built the array; for example, MODE_INT_PRINT_ACCOUNT
			// reads customerNum at 0 and pin at 1.
			String[] intentParams = intent.getStringArrayExtra(PARAMS_KEY);
			int mode = intent.getIntExtra(MODE_KEY, 0);
			
			if(mode == MODE_DOM_PRINT_EMAIL){
				json = WebServiceManager.getInstance(SubscriptionRequestActivity.this).requestDomesticPrintActivationFromEmail(intentParams[0], intentParams[1]);
				
			} else if(mode == MODE_DOM_PRINT_ADDRESS){
				json = WebServiceManager.getInstance(SubscriptionRequestActivity.this).requestDomesticPrintActivationFromAddress(intentParams[0], intentParams[1], intentParams[2], intentParams[3], intentParams[4], intentParams[5], intentParams[6]);
				
			} else if(mode == MODE_DOM_PRINT_ACCOUNT){
				json = WebServiceManager.getInstance(SubscriptionRequestActivity.this).requestDomesticPrintActivationFromAccount(intentParams[0]);
				
			} else if(mode == MODE_INT_PRINT_ACCOUNT){
				json = WebServiceManager.getInstance(SubscriptionRequestActivity.this).requestInternationalPrintActivationFromAccount(intentParams[0], intentParams[1]);
				
			} else if(mode == MODE_INT_PRINT_EMAIL){
				json = WebServiceManager.getInstance(SubscriptionRequestActivity.this).requestInternationalPrintActivationFromEmail(intentParams[0], intentParams[1]);
				
			} else if(mode == MODE_ANYWHERE){
				json = WebServiceManager.getInstance(SubscriptionRequestActivity.this).requestAnywhereActivation(intentParams[0], intentParams[1]);
			} 
			
			return json;
		}
		
	}
	
	/**
	 * Validator for the free mode, with the fixed type "SamsungPreview" and the SubscriptionInfo
	 * taken from createIntent.
	 */
	private class SamsungFreeSubscriptionValidator extends SubscriptionValidator {
		
		private SubscriptionInfo info = null;
		
		public SamsungFreeSubscriptionValidator(SubscriptionInfo info){
			super("SamsungPreview");
			
			this.info = info;
		}

		@Override
		protected ResponseEntity<String> validateSubscription() throws Exception {
			return WebServiceManager.getInstance(SubscriptionRequestActivity.this).requestSubscription(info);
		}
		
		@Override
		protected void onSuccessfulSubscriptionResponse(SubscriptionResponse response){
			// Calls super first so the response is stored under this validator's type, then also
			// marks back issues as purchased.
			super.onSuccessfulSubscriptionResponse(response);
			
			ConfigManager.getInstance(BusinessweekApplication.getInstance()).setBackIssuesPurchased(true);
		}
	}
}
