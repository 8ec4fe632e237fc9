/*
 * Shows a full-width subscription form dialog whose Activate button validates three text fields
 * and either reports the gaps or starts SubscriptionRequestActivity. onCreateView inflates an
 * outer container and puts the form layout inside it. init wires every view, restores saved text,
 * focus and red hints, and sizes and dims the dialog window. onConfigurationChanged copies the
 * typed text into fields, clears the container, re-inflates the form and runs init again. The
 * showHighlights flag, set after a failed submit, survives recreation through the saved state, so
 * empty fields stay red. When the fragment was created as blocking, dismissing it ends the host
 * activity.
 */
package com.torlelor.bbwa.subscription;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BaseActivity;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.app.StyledAlertDialog;
import com.torlelor.bbwa.dataobjects.SubscriptionInfo;
import com.torlelor.bbwa.text.CustomTypefaceSpan;
import com.crittercism.app.Crittercism;

import java.util.ArrayList;
import java.util.List;

/**
 * This dialog contains a subscription request form, displays any error dialogs resulting from form
 * entry errors, displays terms of service and privacy policy links, and displays a legal
 * information dialog when the links are clicked.
 */
public class SubscriptionFormDialogFragment extends DialogFragment {

    /**
     * Argument key for whether dismissing the dialog also ends the host activity.
     */
    private static final String BLOCKING_KEY = "blocking";
    /**
     * Argument key for the flag that is passed on to the subscription request intent.
     */
    private static final String FROM_POPUP_KEY = "fromPopup";
    /**
     * Saved-state key for showHighlights, the only form state written to the Bundle.
     */
    private static final String SHOW_HIGHLIGHTS_KEY = "show_highlights_key";

    /**
     * These three are rebound to the new views each time init runs.
     */
    private EditText firstName;
    private EditText lastName;
    private EditText emailAddress;

    /**
     * Outer view kept so the form alone can be cleared and re-inflated into it on a configuration
     * change.
     */
    private ViewGroup mainContainer;

    // Text of the form fields saved across a configuration change
    private String firstNameText;
    /**
     * Like firstNameText, these stay null until the first configuration change.
     */
    private String lastNameText;
    private String emailAddressText;

    // Track the View id which has focus so it can be restored after an orientation change
    private int focusedViewId;

    /**
     * Built only when every field passes validation, then handed to SubscriptionRequestActivity.
     */
    private SubscriptionInfo info;

    /**
     * Fraction by which the content behind the dialog is darkened.
     */
    private static final float DIALOG_ALPHA_DIM = 0.6f;

    // Indicates whether all views should be highlighted in red as having missing entries
    private boolean showHighlights = false;

    /**
     * Read from the arguments in onCreate and passed unchanged to
     * SubscriptionRequestActivity.createIntent.
     */
    private boolean fromPopup;

    /**
     * When true, onDismiss ends the host activity, so closing the form leaves the screen.
     */
    private boolean isBlocking;

    /**
     * Created in onCreateView; restoreSpinnerPosition posts to it and needs onCreateView to have
     * run first.
     */
    private Handler handler;

    /**
     * An OnFocusChangeListener used to keep track of which view has focus so we can set it again
     * after a configuration change.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only focus gain is recorded, so the id of the last view that gained focus stays
            // stored after it loses focus.
            if (hasFocus) {
                focusedViewId = v.getId();
            }
        }
    };

    /**
     * Both flags go into the arguments so they survive recreation of the fragment.
     */
    public static SubscriptionFormDialogFragment newInstance(boolean isBlocking, boolean fromPopup) {
        SubscriptionFormDialogFragment frag = new SubscriptionFormDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(BLOCKING_KEY, isBlocking);
        args.putBoolean(FROM_POPUP_KEY, fromPopup);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog has no title bar and uses the app theme; setStyle has to be called before the
        // dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme);

        // Only the highlight flag comes back from saved state; typed text is kept only across
        // onConfigurationChanged in the same instance.
        if (savedInstanceState != null) {
            showHighlights = savedInstanceState.getBoolean(SHOW_HIGHLIGHTS_KEY, false);
        }

        Bundle args = getArguments();
        // With no arguments both flags are false; with arguments but no blocking key, isBlocking
        // defaults to true.
        fromPopup = args != null && args.getBoolean(FROM_POPUP_KEY, false);
        isBlocking = args != null && args.getBoolean(BLOCKING_KEY, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Crittercism.leaveBreadcrumb("SubscriptionFormDialogFragment.onCreateView()");

        // Inflated without attaching to the parent; the form goes into it on the next line,
        // attached, so the form can later be cleared on its own.
        mainContainer = (ViewGroup) inflater.inflate(R.layout.subscription_form_container_layout, container, false);

        inflater.inflate(R.layout.subscription_form_layout, mainContainer);
        handler = new Handler();

        init(mainContainer);

        return mainContainer;
    }

    /**
     * Called from onCreateView and again after each configuration change. It calls
     * getDialog().getWindow(), so it needs the dialog to exist.
     */
    public void init(View layout) {

        firstName = (EditText)layout.findViewById(R.id.subscription_edit_first_name);
        // Name fields capitalise each word and turn off suggestions; the email field keeps the
        // input type from its layout.
        firstName.setInputType(
            InputType.TYPE_CLASS_TEXT |
            InputType.TYPE_TEXT_FLAG_CAP_WORDS |
            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
            InputType.TYPE_TEXT_VARIATION_FILTER);
        SubscriptionFormDialogFragment.this.firstName.setOnFocusChangeListener(onFocusChangeListener);
        // Text is restored before the highlight check, so a restored non-empty field does not turn
        // red.
        restoreEditText(firstName, firstNameText);
        updateEditTextHintHighlightStatus(firstName);

        lastName = (EditText)layout.findViewById(R.id.subscription_edit_last_name);
        lastName.setInputType(
            InputType.TYPE_CLASS_TEXT |
            InputType.TYPE_TEXT_FLAG_CAP_WORDS |
            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
            InputType.TYPE_TEXT_VARIATION_FILTER);
        SubscriptionFormDialogFragment.this.lastName.setOnFocusChangeListener(onFocusChangeListener);
        restoreEditText(lastName, lastNameText);
        updateEditTextHintHighlightStatus(lastName);

        emailAddress = (EditText)layout.findViewById(R.id.subscription_email_address);
        SubscriptionFormDialogFragment.this.emailAddress.setOnFocusChangeListener(onFocusChangeListener);
        restoreEditText(emailAddress, emailAddressText);
        updateEditTextHintHighlightStatus(emailAddress);

        TextView termsOfServiceTextView = (TextView)layout.findViewById(R.id.subscription_terms_of_service_text);
        // The bold phrase is put into the label template, then only its first occurrence in the
        // result is underlined.
        String termsOfServiceBoldString =
                getString(R.string.subscription_label_terms_of_service_bold_text);
        String termsOfServiceString =
                String.format(getString(R.string.subscription_label_terms_of_service),
                        termsOfServiceBoldString);
        termsOfServiceTextView.setText(setSubstringUnderline(termsOfServiceString,
                termsOfServiceBoldString));
        termsOfServiceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity currentActivity = getActivity();
                // The legal dialog is shown only while the host is a BaseActivity that is visible
                // and not finishing.
                if (currentActivity != null &&
                        currentActivity instanceof BaseActivity &&
                        ((BaseActivity)currentActivity).isActivityVisible() &&
                        !currentActivity.isFinishing()) {
                    // The tag lookup keeps repeated taps from stacking a second legal dialog, and
                    // the analytics event is logged only when a dialog is actually shown.
                    Fragment f = currentActivity.getFragmentManager().findFragmentByTag(SubscriptionLegalDialogFragment.class.getSimpleName());
                    if (f == null) {
                        // The two links differ only in the argument given to
                        // SubscriptionLegalDialogFragment (0 here, 1 below) and in the analytics
                        // event.
                        SubscriptionLegalDialogFragment.newInstance(0).show(currentActivity.getFragmentManager(), SubscriptionLegalDialogFragment.class.getSimpleName());
                        AnalyticsManager.logSubscriptionEvent("TOS", "info.termsofservice");
                    }
                }
            }
        });

        TextView privacyTextView = (TextView)layout.findViewById(R.id.subscription_privacy_text);
        String privacyBoldString =
                getString(R.string.subscription_label_privacy_bold_text);
        String privacyString =
                String.format(getString(R.string.subscription_label_privacy),
                        privacyBoldString);
        privacyTextView.setText(setSubstringUnderline(privacyString,
                privacyBoldString));
        privacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity currentActivity = getActivity();
                if (currentActivity != null &&
                        currentActivity instanceof BaseActivity &&
                        ((BaseActivity)currentActivity).isActivityVisible() &&
                        !currentActivity.isFinishing()) {
                    Fragment f = currentActivity.getFragmentManager().findFragmentByTag(SubscriptionLegalDialogFragment.class.getSimpleName());
                    if (f == null) {
                        SubscriptionLegalDialogFragment.newInstance(1).show(currentActivity.getFragmentManager(), SubscriptionLegalDialogFragment.class.getSimpleName());
                        AnalyticsManager.logSubscriptionEvent("Privacy", "info.privacypolicy");
                    }
                }
            }
        });

        // Zero is the default and means no field has gained focus yet; the re-inflated views reuse
        // the same ids, so the lookup finds the new view.
        if (focusedViewId > 0) {
            View focusView = layout.findViewById(focusedViewId);
            if (focusView != null) {
                focusView.requestFocus();
            }
        }

        // Set Listeners
        View activateButton = layout.findViewById(R.id.subscription_activate_button);
        activateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Validate the form and then either submit it or display a dialog describing
                // what entries were missing
                ArrayList<String> missingFieldsList = new ArrayList<String>();
                // All three fields are checked with no early exit; for example, empty first name
                // and email give a two-entry list and two red hints.
                if (TextUtils.isEmpty(firstName.getText())) {
                    missingFieldsList.add(getString(R.string.subscription_hint_first_name));
                    firstName.setHintTextColor(getResources().getColor(R.color.Red));
                }
                if (TextUtils.isEmpty(lastName.getText())) {
                    missingFieldsList.add(getString(R.string.subscription_hint_last_name));
                    lastName.setHintTextColor(getResources().getColor(R.color.Red));
                }
                if (TextUtils.isEmpty(emailAddress.getText())) {
                    missingFieldsList.add(getString(R.string.subscription_hint_email));
                    emailAddress.setHintTextColor(getResources().getColor(R.color.Red));
                }

                // Any missing field stops the submit; the email format is checked only when all
                // three fields have text.
                if (missingFieldsList.size() > 0) {
                    // Display an error dialog detailing the missing fields
                    Activity currentActivity = getActivity();
                    if (currentActivity != null &&
                            currentActivity instanceof BaseActivity &&
                            ((BaseActivity)currentActivity).isActivityVisible() &&
                            !currentActivity.isFinishing()) {
                        SubscriptionFormMissingFieldsDialogFragment.newInstance(missingFieldsList).show(currentActivity.getFragmentManager(), SubscriptionFormMissingFieldsDialogFragment.class.getSimpleName());
                    }
                    // Set even if the error dialog could not be shown, so later re-inflation and
                    // recreation keep empty fields red.
                    showHighlights = true;
                } else if (!validateEmailAddress(emailAddress.getText().toString())) {

                    // Show invalid e-mail format error dialog
                    StyledAlertDialog.show(v.getContext(), R.string.subscription_error_dialog_title_invalid_email,
                             R.string.subscription_error_dialog_body_invalid_email,
                             R.string.close, 0, 0, null);
                }
                else {
                    // Collect the form entries and device details
                    info = new SubscriptionInfo();
                    info.firstname = firstName.getText().toString();
                    info.lastname = lastName.getText().toString();
                    info.emailaddress = emailAddress.getText().toString();

                    // Each Build value that is null is replaced with the text "Unavailable" before
                    // it is sent.
                    info.guid = Build.SERIAL;
                    if (info.guid == null) {
                        info.guid = "Unavailable";
                    }
                    info.manufacturer = Build.MANUFACTURER;
                    if (info.manufacturer == null) {
                        info.manufacturer = "Unavailable";
                    }
                    info.model = Build.MODEL;
                    if (info.model == null) {
                        info.model = "Unavailable";
                    }
                    info.display = Build.DISPLAY;
                    if (info.display == null) {
                        info.display = "Unavailable";
                    }
                    info.OS = Build.VERSION.RELEASE;
                    if (info.OS == null) {
                        info.OS = "Unavailable";
                    }
                    // Any failure while reading the package version leaves appversion as an empty
                    // string and the submit goes ahead.
                    try {
                        Context context = BusinessweekApplication.getInstance().getApplicationContext();
                        info.appversion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

                    } catch (Exception e) {
                        info.appversion = "";
                    }

                    Activity currentActivity = getActivity();
                    // The activity is started from the host activity, so the host receives the
                    // result under ACTIVATION_REQUEST_CODE.
                    if (currentActivity != null) {
                        // Start the activity that submits the subscription request
                        Intent intent = SubscriptionRequestActivity.createIntent(currentActivity, info, fromPopup);
                        currentActivity.startActivityForResult(intent, SubscriptionRequestActivity.ACTIVATION_REQUEST_CODE);
                    }
                }
            }
        });

        // Save a reference to the context
        Context context = BusinessweekApplication.getInstance().getApplicationContext();

        // Size the dialog from dimension resources on tablets and from the screen size on phones
        Window window = getDialog().getWindow();

        // The same side margin is taken off both edges in both layout branches.
        final int dialogOuterLeftRightMargin = context.getResources().getDimensionPixelSize(
                R.dimen.subscription_dialog_outside_left_right_margin);

        // Tablets get a fixed size from dimension resources; e.g. a width of 600 with a margin of
        // 20 gives 600 - 40 = 560.
        if (BusinessweekApplication.isTablet()) {
            int containerWidth = context.getResources().getDimensionPixelSize(R.dimen.subscription_dialog_width);
            int containerHeight = context.getResources().getDimensionPixelSize(R.dimen.subscription_dialog_height);

            int outerDialogWidth = containerWidth - dialogOuterLeftRightMargin * 2;
            window.setLayout(outerDialogWidth, containerHeight);
        } else {
            int topBottomMargin = context.getResources().getDimensionPixelSize(
                    R.dimen.subscription_dialog_outside_top_bottom_margin);

            // Phones fill the screen minus both margins; e.g. a screen width of 1080 with a margin
            // of 40 gives 1000, and height is worked out the same way.
            int height = BusinessweekApplication.getScreenHeight() - topBottomMargin * 2;

            int width = BusinessweekApplication.getScreenWidth() - dialogOuterLeftRightMargin * 2;
            window.setLayout(width, height);
        }

        // Set background to dim existing content
        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        // The dim amount only takes effect together with FLAG_DIM_BEHIND, added on the next line.
        windowLayoutParams.dimAmount = DIALOG_ALPHA_DIM;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Keeps the soft keyboard shown whenever the dialog window has focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Activity currentActivity = getActivity();
        if (currentActivity != null && mainContainer != null) {
            mainContainer.removeAllViews();
            // Keep the entered text and re-inflate the form for the new configuration
            firstNameText = firstName.getText().toString();
            lastNameText = lastName.getText().toString();
            emailAddressText = emailAddress.getText().toString();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.subscription_form_layout, mainContainer);
            init(mainContainer);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only a blocking form takes the host down; a BaseActivity closes through endActivity and
        // any other activity through finish.
        if (isBlocking) {
            Activity activity = getActivity();
            if (activity != null) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity)activity).endActivity();
                } else {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Empty or null input returns false before the pattern is applied.
     */
    private static boolean validateEmailAddress(String address)
    {
        return !TextUtils.isEmpty(address) && Patterns.EMAIL_ADDRESS.matcher(address).matches();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Guards against a null Bundle before the highlight flag is written.
        if (outState == null) {
            outState = new Bundle();
        }
        outState.putBoolean(SHOW_HIGHLIGHTS_KEY, showHighlights);
        super.onSaveInstanceState(outState);
    }

    /**
     * Selection is posted instead of set directly, so it is applied after the current message; on
     * KitKat and later it is delayed by 10 ms.
     */
    private void restoreSpinnerPosition(final Spinner spinner, final int position) {
        // Post the selection to the handler, with a short delay on KitKat and later
        int millisDelay = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            millisDelay = 10;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null spinner is skipped when the posted task runs.
                if (spinner != null) {
                    spinner.setSelection(position);
                }
            }
        }, millisDelay);
    }

    /**
     * Red is applied only after a failed submit, and only while the spinner still shows the hint
     * at position 0.
     */
    private void updateSpinnerHintHighlightStatus(Spinner spinner, CustomFontWithHintSpinnerAdapter adapter) {
        if (showHighlights && spinner.getSelectedItemPosition() == 0) {
            // If the selected position is still the hint (0), highlight the hint
            adapter.setHintHighlight();
        }
    }

    /**
     * A null EditText is ignored; savedText is null until a configuration change has copied the
     * text.
     */
    private void restoreEditText(EditText editText, String savedText) {
        if (editText != null) {
            editText.setText(savedText);
        }
    }

    /**
     * This only ever sets the red hint color; it does not restore the normal color.
     */
    private void updateEditTextHintHighlightStatus(EditText editText) {
        if (showHighlights && TextUtils.isEmpty(editText.getText())) {
            editText.setHintTextColor(getResources().getColor(R.color.Red));
        }
    }

    /**
     * The substring has to occur in entireString, or indexOf returns -1 and setSpan gets an
     * invalid range. Example: "Read our Terms of Service" with "Terms of Service" underlines
     * indices 9 to 25, and only the first occurrence is underlined.
     */
    private Spannable setSubstringUnderline(String entireString, String substring) {
        int startIndex = entireString.indexOf(substring);
        int endIndex = startIndex + substring.length();

        Spannable termsOfServiceSpannable = new SpannableString(entireString);
        termsOfServiceSpannable.setSpan(new UnderlineSpan(),
                startIndex,
                endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return termsOfServiceSpannable;
    }

    /**
     * The first string in the array becomes the hint item; a null or empty array gives an empty
     * list.
     */
    private ArrayList<SpinnerItem> getSpinnerItemsFromResource(int resourceId) {
        ArrayList<SpinnerItem> spinnerItemList = new ArrayList<SpinnerItem>();

        Context context = BusinessweekApplication.getInstance().getApplicationContext();
        String[] spinnerStrings = context.getResources().getStringArray(resourceId);
        if (spinnerStrings != null && spinnerStrings.length > 0) {
            for (int k=0; k<spinnerStrings.length; k++) {
                // The first entry acts as the hint
                if (k == 0) {
                    spinnerItemList.add(new SpinnerItem(spinnerStrings[k], true));
                } else {
                    spinnerItemList.add(new SpinnerItem(spinnerStrings[k], false));
                }
            }
        }

        return spinnerItemList;
    }

    /**
     * Spinner adapter that treats position 0 as a hint. In the drop-down list the hint row
     * collapses to zero height; in the closed spinner it is drawn in the hint color, or in red
     * once setHintHighlight is called.
     */
    private class CustomFontWithHintSpinnerAdapter extends BaseAdapter {
        ArrayList<SpinnerItem> objects = new ArrayList<SpinnerItem>();
        int widthDimenResId = 0;
        boolean hintHighlight = false;

        public CustomFontWithHintSpinnerAdapter (List<SpinnerItem> objects) {
            // The list is cast, so it has to be an ArrayList; any other List type throws
            // ClassCastException.
            this.objects = (ArrayList<SpinnerItem>) objects;
        }

        public CustomFontWithHintSpinnerAdapter (List<SpinnerItem> objects, int widthDimenResId) {
            this.objects = (ArrayList<SpinnerItem>) objects;
            this.widthDimenResId = widthDimenResId;
        }

        @Override
        public SpinnerItem getItem(int position) {
            return objects.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public int getCount() {
            return objects.size();
        }

        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {
            SpinnerItem item = getItem(position);

            TextView view = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = (TextView) inflater.inflate(
                android.R.layout.simple_spinner_dropdown_item, parent, false);
            // A resource id of 0 means no fixed width is set on drop-down rows.
            if (widthDimenResId != 0) {
                view.setWidth(parent.getContext().getResources().getDimensionPixelSize(widthDimenResId));
            }

            // Hide the hint entry at position 0 by giving it a height of 0
            if (position == 0) {
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
                view.setHeight(0);
            } else {
                view.setText(item.getText());
            }

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SpinnerItem item = getItem(position);

            TextView view = (TextView)View.inflate(parent.getContext(), android.R.layout.simple_spinner_item, null);
            view.setText(item.getText());

            // Only the hint item is recolored; other items keep the color from the platform
            // layout.
            if (item.isHint()) {
                if (hintHighlight) {
                    view.setTextColor(parent.getContext().getResources().getColor(R.color.Red));
                } else {
                    view.setTextColor(parent.getContext().getResources().getColor(R.color.hint_text_color));
                }
            }

            return view;
        }

        public int getHintPosition() {
            return objects.size() - 1;
        }

        /**
         * notifyDataSetChanged makes the spinner redraw, so getView runs again and paints the hint
         * red.
         */
        public void setHintHighlight() {
            hintHighlight = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Immutable label plus a flag that marks the entry used as the spinner hint.
     */
    private static class SpinnerItem {

        private final String text;
        private final boolean isHint;

        public SpinnerItem(String text, boolean isHint) {
            this.text = text;
            this.isHint = isHint;
        }

        public boolean isHint() {
            return isHint;
        }

        /**
         * Each call loads the typeface from the asset named by a string resource and spans it over
         * the whole text with the hint size dimension.
         */
        public CharSequence getText() {
            Context context =
                    BusinessweekApplication.getInstance().getApplicationContext();
            Spannable formattedText = new SpannableString(text);

            Typeface font = Typeface.createFromAsset(context.getResources().getAssets(),
                    context.getString(R.string.font_subscription_hint));
            formattedText.setSpan(new CustomTypefaceSpan("", font,
                    R.dimen.font_subscription_hint_size), 0, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            return formattedText;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
