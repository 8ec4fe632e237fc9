/*
 * Builds the settings screen from the preferences XML, removes rows the device cannot use, and
 * adds a subscription header and a version footer to the list. onAttach keeps the host as a
 * PanelListener when it implements one; onCreateView uses it on phones to set the panel title, and
 * onDetach clears it. Each onResume rebuilds the sign-in row summary from AccountManager. Row
 * clicks are matched by title text to open the login screen, show a legal dialog or log an
 * analytics event, and are then passed to the superclass.
 */
package com.torlelor.bbwa.config;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BaseActivity;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.dataobjects.SubscriptionResponse;
import com.torlelor.bbwa.login.BloombergLoginActivity;
import com.torlelor.bbwa.note.NoteUtils;
import com.torlelor.bbwa.panel.PanelListener;
import com.torlelor.bbwa.subscription.SubscriptionLegalDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A {@link PreferenceFragment} that inflates {@link android.preference.Preference}s onto the container to allow
 * users to edit settings and preferences.
 */
public class BloombergPreferenceFragment extends PreferenceFragment {

	/**
	 * This is null when the host does not implement PanelListener and after detach, so every use
	 * has to check for null first.
	 */
	private PanelListener panelListener;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		// validate the panel listener that allows this fragment to interact with the panel container
		if (activity instanceof PanelListener) {
			panelListener = (PanelListener) activity;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onDetach()
	 */
	@Override
	public void onDetach() {
		super.onDetach();

		// Clearing the field means the fragment keeps no reference to an activity it is no longer
		// attached to.
		panelListener = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.preference.PreferenceFragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.preferences);

		// pm is the TelephonyManager. Together with the PackageManager it decides whether the
		// device has cellular telephony at all.
		final TelephonyManager pm = (TelephonyManager) this.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		final PackageManager packageManager = this.getActivity().getPackageManager();

		// Make sure that a user has a phone that can make a call or receive a cellular network data connection.
		final boolean isPhoneDevice = (pm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE && packageManager
				.hasSystemFeature(PackageManager.FEATURE_TELEPHONY));

		// Rows can only be removed through this parent category; if the category or a row is not
		// found, nothing is removed.
		PreferenceCategory prefCategory = (PreferenceCategory) this
				.findPreference(getString(R.string.pref_key_settings));

		// A device without telephony has no cellular data connection, so the
		// auto-download-over-cellular row is removed.
		if (!isPhoneDevice) {
			Preference autoDownloadPref = this.findPreference(getString(R.string.pref_key_auto_download_over_cellular_data));
			if (autoDownloadPref != null && prefCategory != null) {
				prefCategory.removePreference(autoDownloadPref);
			}
		}

		// The spen features row stays only when NoteUtils reports that it is initialized.
		if (!NoteUtils.isInitialized()) {
			Preference spenFeaturesPref = this.findPreference(getString(R.string.pref_key_spen_features));
			if (spenFeaturesPref != null && prefCategory != null) {
				prefCategory.removePreference(spenFeaturesPref);
			}
		}

		// The export-notes row is removed unconditionally, so it never appears on this screen.
		Preference exportNotePref = this.findPreference(getString(R.string.pref_key_export_notes));
		if (exportNotePref != null && prefCategory != null) {
			prefCategory.removePreference(exportNotePref);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		final Resources res = BusinessweekApplication.getInstance().getApplicationContext().getResources();
		// The superclass view already holds the ListView with id android.R.id.list. It is restyled
		// here before the header and footer are attached.
		final View v = super.onCreateView(inflater, container, savedInstanceState);
		final ListView list = (ListView) v.findViewById(android.R.id.list);
		list.setBackgroundColor(getResources().getColor(R.color.White));
		list.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		list.setDivider(null);
		list.setPadding(0, 0, 0, 0);

		// create the header and footer layouts for settings activity
		final ViewGroup header = (ViewGroup) inflater.inflate(R.layout.settings_header_layout, list, false);
		final ViewGroup footer = (ViewGroup) inflater.inflate(R.layout.settings_footer_layout, list, false);

		header.setOnClickListener(null);
		footer.setOnClickListener(null);

		// initialize the application version in footer layout
		try {
			// If reading the version or finding the TextView fails, the error is logged and the
			// footer text is left unset, but the footer is still added.
			final String appVersion = BusinessweekApplication.getApplicationVersionName();
			final int appVersionCode = BusinessweekApplication.getApplicationBuildNumber();
			final String appVersionFormat = res.getString(R.string.settings_app_version);
			final TextView appVersionText = (TextView) footer.findViewById(R.id.settings_app_version_text);
			// The settings_app_version format string takes the version name and the build number
			// as its two arguments, in that order.
			appVersionText.setText(String.format(appVersionFormat, appVersion, appVersionCode));
		} catch (final Exception e) {
			e.printStackTrace();
		}

		// intialize the subscription details in header layout
		final SubscriptionResponse subscription = ConfigManager.getInstance(v.getContext()).getSubscriptionResponse();
		// The subscription header appears only for a valid subscription that has an end date. In
		// every other case the list shows only the footer.
		if (subscription != null && subscription.isValid()) {
			final Date endDate = subscription.getEndDate();
			if (endDate != null) {
				final SimpleDateFormat dateFormatter = new SimpleDateFormat(res.getString(R.string.settings_subscription_simple_date_format),
						Locale.US);
				final String strEndDate = dateFormatter.format(endDate);

				final Date currentDate = new Date();
				// The status reads valid only while the end date is still in the future. An end
				// date equal to or before now reads expired.
				final String strEndDateStatus = (endDate.after(currentDate) ? res.getString(R.string.settings_subscription_status_valid_string)
						: res.getString(R.string.settings_subscription_status_expired_string));

				final TextView subStatusString = (TextView) header.findViewById(R.id.subscription_status_string);
				subStatusString.setText(strEndDateStatus);

				final TextView subStatusDate = (TextView) header.findViewById(R.id.subscription_status_date);
				subStatusDate.setText(strEndDate);

				// On API 13 and below the header is attached as a footer instead. It is added
				// before the version footer, so it sits above it.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
					list.addFooterView(header);
				} else {
					list.addHeaderView(header);
				}
			}
		}

		list.addFooterView(footer);
		// On phones, when a panel listener exists, this sets the panel title and disables the up
		// button. Tablets skip this step.
		if (!BusinessweekApplication.isTablet() && panelListener != null) {
			panelListener.setPanelTitle(getString(R.string.settings));
			panelListener.setPanelUpButtonEnabled(false);
		}

		return v;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Running on every resume lets the summary pick up sign-in changes made while the screen
		// was hidden, such as on return from the login screen.
		updateSignInText();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.preference.PreferenceFragment#onPreferenceTreeClick(android.preference.PreferenceScreen
	 * , android.preference.Preference)
	 */
	@Override
	@SuppressLint("NewApi")
	public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference) {
		// Rows are identified by their displayed title, not by key, so changing a title string
		// changes which branch a row falls into.
		if (preference != null) {
			final CharSequence title = preference.getTitle();
			final Activity activity = getActivity();

			if (title != null) {

				// Sign In
				if (title.equals(getString(R.string.pref_title_sign_in_with_bloomberg_account))) {
					if (activity != null) {
						final Intent intent = BloombergLoginActivity.createIntent(activity);
						startActivity(intent);
					}
				}

				// Auto Archive
				else if (title.equals(getString(R.string.pref_title_auto_archive))) {
					// The auto-archive row may be either a checkbox or a switch. Any other
					// preference type logs false.
					boolean enabled = false;
					// respond to checkbox changes
					if (preference instanceof StyledCheckBoxPreference) {
						enabled = ((StyledCheckBoxPreference) preference).isChecked();
					}
					// respond to onoff switch changes
					else if (preference instanceof StyledSwitchPreference) {
						enabled = ((StyledSwitchPreference) preference).isChecked();
					}
					AnalyticsManager.logAboutAutoArchive(enabled);
				}

				// Tell a Friend
				else if (title.equals(getString(R.string.pref_title_tell_a_friend))) {
					AnalyticsManager.logAboutEvent("Tell a Friend", "info.tellafriend");
				}

				// Report a Problem
				else if (title.equals(getString(R.string.pref_title_report_a_problem))) {
					AnalyticsManager.logAboutEvent("Report a Problem", "info.reportproblem");
				}

				// Feedback and questions
				else if (title.equals(getString(R.string.pref_title_questions_or_feedback))) {
					AnalyticsManager.logAboutEvent("Feedback", "info.feedback");
				}

				// Advertising with Bloomberg Businessweek
				else if (title.equals(getString(R.string.pref_title_advertise))) {
					AnalyticsManager.logAboutEvent("Advertise", "info.advertise");
				}

				// Businessweek Mobile Products
				else if (title.equals(getString(R.string.pref_title_bloomberg_mobile))) {
					AnalyticsManager.logAboutEvent("Mobile Products", null);
				}

				// Terms of Service
				else if (title.equals(getString(R.string.pref_title_terms_of_service))) {
					// A dialog is shown only in a visible BaseActivity that is not finishing, and
					// only when no dialog with this tag is already present. This keeps repeated
					// taps from stacking dialogs; the event is logged only when a dialog is
					// actually shown.
					if (activity != null && activity instanceof BaseActivity && ((BaseActivity) activity).isActivityVisible()
							&& !activity.isFinishing()) {
						final Fragment fragment = (Fragment) activity.getFragmentManager().findFragmentByTag(
								SubscriptionLegalDialogFragment.class.getSimpleName());
						if (fragment == null) {
							// The terms-of-service branch passes 0 to newInstance, and the
							// privacy-policy branch below passes 1.
							SubscriptionLegalDialogFragment.newInstance(0).show(
									activity.getFragmentManager(), SubscriptionLegalDialogFragment.class.getSimpleName());
							AnalyticsManager.logAboutEvent("Terms of Service", "info.termsofservice");
						}
					}
				}

				// Privacy Policy
				else if (title.equals(getString(R.string.pref_title_privacy_policy))) {
					if (activity != null && activity instanceof BaseActivity && ((BaseActivity) activity).isActivityVisible()
							&& !activity.isFinishing()) {
						final Fragment fragment = (Fragment) activity.getFragmentManager().findFragmentByTag(
								SubscriptionLegalDialogFragment.class.getSimpleName());
						if (fragment == null) {
							SubscriptionLegalDialogFragment.newInstance(1).show(
									activity.getFragmentManager(), SubscriptionLegalDialogFragment.class.getSimpleName());
							AnalyticsManager.logAboutEvent("Privacy Policy", "info.privacypolicy");
						}
					}
				}
			}

		}

		// Every click, whether handled above or not, still goes to the superclass, and its result
		// is what this method returns.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * Shows who is signed in (name and email, or the email alone) under the sign-in row.
	 */
	private void updateSignInText() {

		final Context context = getActivity();
		final Preference signInPref = findPreference(getString(R.string.pref_key_sign_in));
		// The summary is cleared first, so a signed-out state never shows a name left over from an
		// earlier resume.
		signInPref.setSummary(null);

		final AccountManager accountManager = AccountManager.get(context);
		final Account[] accounts = accountManager.getAccountsByType(context.getString(R.string.auth_account_type));

		Account account;
		String token;
		// Only the first account of the app's account type is read; any further accounts are
		// ignored.
		if (accounts.length > 0) {
			account = accounts[0];

			// get the auth token for comments
			token = accountManager.peekAuthToken(account, context.getString(R.string.auth_comment_token_type));

			// read the user details only when signed in
			if (!TextUtils.isEmpty(token)) {
				final String email = account.name;
				final String firstName = accountManager.getUserData(account, "FIRST_NAME");
				final String lastName = accountManager.getUserData(account, "LAST_NAME");
				String signedIn = email;
				// When both names are stored the summary reads "First Last (email)". If either
				// name is missing, only the account email is shown.
				if (firstName != null && lastName != null) {
					final String name = firstName + " " + lastName;
					signedIn = name + " (" + email + ")";
				}
				signInPref.setSummary(getString(R.string.pref_summary_signed_in, signedIn));
			}
		}
	}

}
