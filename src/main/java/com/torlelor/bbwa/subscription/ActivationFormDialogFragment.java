/*
 * Shows a dialog form for activating an existing subscription through one of six input modes, then
 * passes the entered values to SubscriptionRequestActivity in an intent started for a result. The
 * static sActivationModes table drives the form: switchToAlternateMode reads one entry to set the
 * prompt, the optional label image, the alternate-mode links and which EditTexts in the input
 * container stay visible, and the links move the user between entries of the same family. A
 * factory method stores the family (domestic, international or anywhere) in the arguments, and
 * init picks that family's first entry unless a mode is already chosen. onActivateClicked checks
 * the visible fields, while onConfigurationChanged re-inflates the form and carries typed text
 * through mTextCache and focus through focusedViewId.
 */
package com.torlelor.bbwa.subscription;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BaseActivity;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.app.StyledAlertDialog;
import com.torlelor.bbwa.customviews.CustomFontTextView;
import com.crittercism.app.Crittercism;

import java.util.ArrayList;
import java.util.regex.Matcher;

public class ActivationFormDialogFragment extends DialogFragment {
  /**
   * These six indexes are positions in sActivationModes, Link targets and switch cases, so they
   * must match the order of that array's entries.
   */
  private static final int DOMESTIC_LABEL_MODE_INDEX = 0;
  private static final int DOMESTIC_EMAIL_MODE_INDEX = 1;
  private static final int DOMESTIC_ADDRESS_MODE_INDEX = 2;
  private static final int INTERNATIONAL_LABEL_MODE_INDEX = 3;
  private static final int INTERNATIONAL_EMAIL_MODE_INDEX = 4;
  private static final int ANYWHERE_EMAIL_MODE_INDEX = 5;
  /**
   * Family values stored under MODE_KEY by the factory methods; init maps each one to a starting
   * entry of sActivationModes.
   */
  private static final int MODE_DOMESTIC = 0;
  private static final int MODE_INTERNATIONAL = 1;
  private static final int MODE_ANYWHERE = 2;
  private static final String MODE_KEY = "modeKey";
  private static final String FROM_POPUP_KEY = "fromPopup";
  private static final String SHOW_HIGHLIGHTS_KEY = "show_highlights_key";
  /**
   * Dim level for the activity shown behind the dialog window, applied together with
   * FLAG_DIM_BEHIND.
   */
  private static final float DIALOG_ALPHA_DIM = 0.6f;
  /**
   * Marks that no mode is chosen yet, so init falls back to the family's default entry instead of
   * keeping a previous one.
   */
  private static final int MODE_INDEX_INVALID = -1;

  private ViewGroup mainContainer;
  private ViewGroup inputContainer;
  private CustomFontTextView activationBiLine;
  private ImageView activationImageMailingLabel;
  private EditText activationEditAccountNumber;
  private EditText activationEditEmail;
  private EditText activationEditZipPostalCode;
  private EditText activationEditFirstName;
  private EditText activationEditLastName;
  private EditText activationEditStreetAddress;
  private EditText activationEditMailAddress2;
  private EditText activationEditCity;
  private EditText activationEditState;
  private EditText activationEditInternationalAccountNumber;
  private EditText activationEditInternationalPostalCode;
  private EditText activationEditAnywhereEmail;
  private EditText activationEditAnywherePin;
  private TextView activationHintAlternate;
  private TextView activationAlternate1;
  private TextView activationAlternate2;

  private boolean fromPopup;
  private boolean showHighlights = false;

  /**
   * Id of the last input that gained focus; 0 means none was recorded, and initCommon only
   * restores focus for positive ids.
   */
  private int focusedViewId;

  /**
   * Replaced in initCommon by the account-number field's own hint color, which is what
   * non-highlighted hints are reset to.
   */
  private int hintColor = Color.GRAY;
  /**
   * Maps an EditText id to its text, filled by cacheText just before a re-inflate and read by
   * restoreEditText while the new views are set up.
   */
  private SparseArray<String> mTextCache = new SparseArray<>();
  /**
   * Index of the mode on screen; it outlives a re-inflate, so a configuration change keeps the
   * user's current mode.
   */
  private int mActivationModeIndex = MODE_INDEX_INVALID;

  /**
   * Only records gains of focus, so focusedViewId keeps the last focused field even after focus
   * leaves the form.
   */
  private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      if (hasFocus) {
        focusedViewId = v.getId();
      }
    }
  };

  /**
   * Each entry gives the prompt text, a label image (0 for none), the ids of the fields to show,
   * the prompt above the links (0 hides it) and up to two links. The domestic entries link among
   * the first three, the international entries link only to each other, and the anywhere entry has
   * no links, so the user can never leave the family picked by the factory method.
   */
  private static ActivationMode[] sActivationModes = new ActivationMode[]
      {
          new ActivationMode(R.string.activation_subscription_prompt, R.drawable.mailing_label_domestic,
              new int[]{R.id.activation_edit_account_number}, R.string.activation_help_account_number, new Link[]
              {
                  new Link(DOMESTIC_EMAIL_MODE_INDEX, R.string.activation_help_format_1, R.string.activation_help_account_alternate_1),
                  new Link(DOMESTIC_ADDRESS_MODE_INDEX, R.string.activation_help_format_2, R.string.activation_help_account_alternate_2)
              }),
          new ActivationMode(R.string.activation_registration_prompt, 0, new int[]{
              R.id.activation_edit_email, R.id.activation_edit_zip_postal_code},
              R.string.activation_help_email, new Link[]
              {
                  new Link(DOMESTIC_ADDRESS_MODE_INDEX, R.string.activation_help_format_1, R.string.activation_help_email_alternate_1),
                  new Link(DOMESTIC_LABEL_MODE_INDEX, R.string.activation_help_format_3, R.string.activation_help_email_alternate_2)
              }),
          new ActivationMode(R.string.activation_address_prompt, 0, new int[]
              {
                  R.id.activation_edit_first_name, R.id.activation_edit_last_name, R.id.activation_edit_street_address,
                  R.id.activation_edit_mail_address_2, R.id.activation_edit_city, R.id.activation_edit_state,
                  R.id.activation_edit_zip_postal_code
              },
              R.string.activation_help_mail, new Link[]
              {
                  new Link(DOMESTIC_EMAIL_MODE_INDEX, R.string.activation_help_format_1, R.string.activation_help_mail_alternate_1),
                  new Link(DOMESTIC_LABEL_MODE_INDEX, R.string.activation_help_format_3, R.string.activation_help_mail_alternate_2)
              }),
          new ActivationMode(R.string.activation_subscription_prompt, R.drawable.mailing_label_international,
              new int[]{R.id.activation_edit_international_account_number, R.id.activation_edit_international_postal_code}, R.string.activation_help_int_account_number, new Link[]
              {
                  new Link(INTERNATIONAL_EMAIL_MODE_INDEX, R.string.activation_help_format_1, R.string.activation_help_int_account_alternate),
              }),
          new ActivationMode(R.string.activation_subscription_prompt, 0, new int[]{R.id.activation_edit_email,
              R.id.activation_edit_international_postal_code}, R.string.activation_help_int_email, new Link[]
              {
                  new Link(INTERNATIONAL_LABEL_MODE_INDEX, R.string.activation_help_format_1, R.string.activation_help_int_email_alternate),
              }),
          new ActivationMode(R.string.activation_anywhere_prompt, 0, new int[]{
              R.id.activation_edit_anywhere_email, R.id.activation_edit_anywhere_pin}, 0, null)
      };

  /**
   * All three factory methods differ only in the family stored under MODE_KEY; the fromPopup flag
   * is passed on to the request intents and the cancel analytics.
   */
  public static ActivationFormDialogFragment newDomesticInstance(boolean fromPopup) {
    ActivationFormDialogFragment fragment = new ActivationFormDialogFragment();
    Bundle args = new Bundle();
    args.putInt(MODE_KEY, MODE_DOMESTIC);
    args.putBoolean(FROM_POPUP_KEY, fromPopup);
    fragment.setArguments(args);
    return fragment;
  }

  public static ActivationFormDialogFragment newInternationalInstance(boolean fromPopup) {
    ActivationFormDialogFragment fragment = new ActivationFormDialogFragment();
    Bundle args = new Bundle();
    args.putInt(MODE_KEY, MODE_INTERNATIONAL);
    args.putBoolean(FROM_POPUP_KEY, fromPopup);
    fragment.setArguments(args);
    return fragment;
  }

  public static ActivationFormDialogFragment newAnywhereInstance(boolean fromPopup) {
    ActivationFormDialogFragment fragment = new ActivationFormDialogFragment();
    Bundle args = new Bundle();
    args.putInt(MODE_KEY, MODE_ANYWHERE);
    args.putBoolean(FROM_POPUP_KEY, fromPopup);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Runs before onCreateView, so fromPopup and showHighlights are set before the fields are built.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The dialog style has to be set here, before the dialog is created, to take effect.
    setStyle(STYLE_NO_TITLE, R.style.AppTheme);

    // Only the highlight flag comes back from saved state; on a first launch it stays false, so
    // empty fields start with normal hints.
    if(savedInstanceState != null) {
      showHighlights = savedInstanceState.getBoolean(SHOW_HIGHLIGHTS_KEY, false);
    }

    Bundle args = getArguments();
    // Missing arguments give false rather than an exception.
    fromPopup = (args != null && args.getBoolean(FROM_POPUP_KEY, false));
  }

  /**
   * The outer container is inflated once and kept in mainContainer, so onConfigurationChanged can
   * clear it and inflate only the inner form again.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Crittercism.leaveBreadcrumb("ActivationFormDialogFragment.onCreateView()");
    mainContainer = (ViewGroup) inflater.inflate(R.layout.subscription_form_container_layout, container, false);
    // Inflated with mainContainer as the root, so the form is attached to it and init finds its
    // views there.
    inflater.inflate(R.layout.activation_form_layout, mainContainer);
    init(mainContainer);
    return mainContainer;
  }

  /**
   * Reads the family from the arguments the factory methods set.
   */
  private void init(View view) {
    initCommon(view);
    int mode = getArguments().getInt(MODE_KEY, MODE_DOMESTIC);
    if (mode == MODE_DOMESTIC) {
      // A mode already chosen (for example before a re-inflate) wins over the family's default;
      // the three branches differ only in the default entry.
      switchToAlternateMode(mActivationModeIndex != MODE_INDEX_INVALID ? mActivationModeIndex : DOMESTIC_LABEL_MODE_INDEX);
    } else if (mode == MODE_INTERNATIONAL) {
      switchToAlternateMode(mActivationModeIndex == MODE_INDEX_INVALID ? INTERNATIONAL_LABEL_MODE_INDEX : mActivationModeIndex);
    } else {
      switchToAlternateMode(mActivationModeIndex == MODE_INDEX_INVALID ? ANYWHERE_EMAIL_MODE_INDEX : mActivationModeIndex);
    }
  }

  /**
   * Must run before switchToAlternateMode, which uses the views found here. Every call rebinds the
   * fields to newly inflated views and rebuilds their listeners, text, spans and window layout.
   */
  private void initCommon(View view) {
    inputContainer = (ViewGroup) view.findViewById(R.id.activation_container);
    activationBiLine = (CustomFontTextView) view.findViewById(R.id.activation_biline);
    activationImageMailingLabel = (ImageView) view.findViewById(R.id.activation_image_mailing_label);
    activationEditAccountNumber = (EditText) view.findViewById(R.id.activation_edit_account_number);
    activationEditEmail = (EditText) view.findViewById(R.id.activation_edit_email);
    activationEditZipPostalCode = (EditText) view.findViewById(R.id.activation_edit_zip_postal_code);
    activationEditFirstName = (EditText) view.findViewById(R.id.activation_edit_first_name);
    activationEditLastName = (EditText) view.findViewById(R.id.activation_edit_last_name);
    activationEditStreetAddress = (EditText) view.findViewById(R.id.activation_edit_street_address);
    activationEditMailAddress2 = (EditText) view.findViewById(R.id.activation_edit_mail_address_2);
    activationEditCity = (EditText) view.findViewById(R.id.activation_edit_city);
    activationEditState = (EditText) view.findViewById(R.id.activation_edit_state);
    activationEditInternationalAccountNumber = (EditText) view.findViewById(R.id.activation_edit_international_account_number);
    activationEditInternationalPostalCode = (EditText) view.findViewById(R.id.activation_edit_international_postal_code);
    activationEditAnywhereEmail = (EditText) view.findViewById(R.id.activation_edit_anywhere_email);
    activationEditAnywherePin = (EditText) view.findViewById(R.id.activation_edit_anywhere_pin);
    activationHintAlternate = (TextView) view.findViewById(R.id.activation_hint_alternate);
    activationAlternate1 = (TextView) view.findViewById(R.id.activation_alternate_1);
    activationAlternate2 = (TextView) view.findViewById(R.id.activation_alternate_2);
    // Read before any hint is turned red, so it holds the layout's normal hint color.
    hintColor = activationEditAccountNumber.getCurrentHintTextColor();

    // Each call attaches the focus listener, puts back cached text and applies the red-hint
    // highlight; the order of these calls has no effect.
    initEditText(activationEditAccountNumber);
    initEditText(activationEditEmail);
    initEditText(activationEditZipPostalCode);
    initEditText(activationEditFirstName);
    initEditText(activationEditLastName);
    initEditText(activationEditStreetAddress);
    initEditText(activationEditMailAddress2);
    initEditText(activationEditCity);
    initEditText(activationEditState);
    initEditText(activationEditInternationalAccountNumber);
    initEditText(activationEditInternationalPostalCode);
    initEditText(activationEditAnywhereEmail);
    initEditText(activationEditAnywherePin);

    // These links are only visible when the current mode has at least one or two links, so the
    // array reads below stay in range.
    activationAlternate1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reads mActivationModeIndex when clicked, so the link always leads from the mode
        // currently shown.
        switchToAlternateMode(sActivationModes[mActivationModeIndex].links[0].indexOfAlternate);
      }
    });
    activationAlternate2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switchToAlternateMode(sActivationModes[mActivationModeIndex].links[1].indexOfAlternate);
      }
    });

    // Input types are set here rather than in the layout; the suggestion flag stops the keyboard
    // from offering words for account numbers, names and codes.
    activationEditAccountNumber.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    activationEditEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    activationEditFirstName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    activationEditLastName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    activationEditZipPostalCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    activationEditStreetAddress.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    activationEditMailAddress2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    activationEditCity.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    activationEditState.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    // The international account number gets a numeric keyboard, while the domestic one accepts
    // text.
    activationEditInternationalAccountNumber.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    activationEditInternationalPostalCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    activationEditAnywhereEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    activationEditAnywherePin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

    TextView termsOfServiceTextView = (TextView) view.findViewById(R.id.activation_terms_of_service_text);
    String termsOfServiceBoldString = getString(R.string.subscription_label_terms_of_service_bold_text);
    // The format string takes the bold text as its one argument, and setSubstringUnderline then
    // underlines that same text inside the result.
    String termsOfServiceString = String.format(getString(R.string.subscription_label_terms_of_service), termsOfServiceBoldString);
    termsOfServiceTextView.setText(setSubstringUnderline(termsOfServiceString, termsOfServiceBoldString));
    termsOfServiceTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Shows nothing when there is no BaseActivity, it is not visible or it is finishing, so no
        // dialog is shown through a state that cannot host it.
        Activity a = getActivity();
        if (a == null || !(a instanceof BaseActivity) || !((BaseActivity) a).isActivityVisible() || a.isFinishing())
          return;
        // Looking the legal dialog up by tag stops repeated taps from stacking copies; the
        // analytics event is logged only when a new one is shown.
        Fragment fragment = a.getFragmentManager().findFragmentByTag(SubscriptionLegalDialogFragment.class.getSimpleName());
        if (fragment == null) {
          SubscriptionLegalDialogFragment.newInstance(0)
              .show(a.getFragmentManager(), SubscriptionLegalDialogFragment.class.getSimpleName());
          AnalyticsManager.logSubscriptionEvent("TOS", "info.termsofservice");
        }
      }
    });

    TextView privacyTextView = (TextView) view.findViewById(R.id.activation_privacy_text);
    String privacyBoldString = getString(R.string.subscription_label_privacy_bold_text);
    String privacyString = String.format(getString(R.string.subscription_label_privacy), privacyBoldString);
    privacyTextView.setText(setSubstringUnderline(privacyString, privacyBoldString));
    privacyTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Activity a = getActivity();
        if (a == null || !(a instanceof BaseActivity) || !((BaseActivity) a).isActivityVisible() || a.isFinishing())
          return;
        Fragment fragment = a.getFragmentManager().findFragmentByTag(SubscriptionLegalDialogFragment.class.getSimpleName());
        if (fragment == null) {
          SubscriptionLegalDialogFragment.newInstance(1)
              .show(a.getFragmentManager(), SubscriptionLegalDialogFragment.class.getSimpleName());
          AnalyticsManager.logSubscriptionEvent("Privacy", "info.privacypolicy");
        }
      }
    });

    // Puts focus back on the field focused before a re-inflate, found by the id saved in
    // focusedViewId.
    if (focusedViewId > 0) {
      View focusedView = view.findViewById(focusedViewId);
      if (focusedView != null) {
        focusedView.requestFocus();
      }
    }

    View activation_activate_button = view.findViewById(R.id.activation_activate_button);
    activation_activate_button.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        onActivateClicked();
      }
    });

    // Dimensions come from the application context, and the screen sizes are read on each call, so
    // a re-inflate after rotation sizes the window to the new screen.
    Context appContext = BusinessweekApplication.getInstance().getApplicationContext();
    Window window = getDialog().getWindow();
    int sideMargin = appContext.getResources().getDimensionPixelSize(R.dimen.subscription_dialog_outside_left_right_margin);
    int topBottomMargin = appContext.getResources().getDimensionPixelSize(R.dimen.subscription_dialog_outside_top_bottom_margin);

    // On tablets the fixed size is capped by the screen minus margins: with a screen width of 800,
    // a side margin of 40 and a dimension of 900, the width becomes min(800 - 80, 900) = 720.
    if (BusinessweekApplication.isTablet() == true) {
      int width = appContext.getResources().getDimensionPixelSize(R.dimen.activation_dialog_width);
      int height = appContext.getResources().getDimensionPixelSize(R.dimen.activation_dialog_height);
      width = Math.min(BusinessweekApplication.getScreenWidth() - sideMargin * 2, width);
      height = Math.min(BusinessweekApplication.getScreenHeight() - topBottomMargin * 2, height);

      window.setLayout(width, height);
    } else {
      // On phones the dialog fills the screen except for the margins on each side.
      window.setLayout(BusinessweekApplication.getScreenWidth() - sideMargin * 2, BusinessweekApplication.getScreenHeight() - topBottomMargin * 2);
    }
    // The dim amount is changed on the window's attributes, and FLAG_DIM_BEHIND turns the dimming
    // on.
    window.getAttributes().dimAmount = DIALOG_ALPHA_DIM;
    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    // Asks for the soft keyboard to be shown whenever the window gets focus.
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
  }

  /**
   * Called once for each field during initCommon, after all field references are bound.
   */
  private void initEditText(EditText editText) {
    editText.setOnFocusChangeListener(onFocusChangeListener);
    restoreEditText(editText);
    updateEditTextHintHighlightStatus(editText);
  }

  /**
   * Updates the shared index first, so the link click handlers and onActivateClicked follow the
   * new mode.
   */
  private void switchToAlternateMode(int indexOfMode) {
    mActivationModeIndex = indexOfMode;
    ActivationMode mode = sActivationModes[mActivationModeIndex];

    String biLine = getString(mode.biLineResId);
    // The bold span covers the whole prompt, since the same string is passed as both arguments
    // (start 0, end its length).
    activationBiLine.setText(setSubstringBold(biLine, biLine));

    if (mode.imageResId != 0) {
      activationImageMailingLabel.setImageResource(mode.imageResId);
      activationImageMailingLabel.setVisibility(View.VISIBLE);
    } else {
      activationImageMailingLabel.setVisibility(View.GONE);
    }

    // The anywhere entry has no links and a 0 prompt id, so this prompt is hidden there.
    if (mode.links == null || mode.links.length == 0 || mode.linkBiLineResId == 0) {
      activationHintAlternate.setVisibility(View.GONE);
    } else {
      activationHintAlternate.setVisibility(View.VISIBLE);
      String linkBiLine = getString(mode.linkBiLineResId);
      activationHintAlternate.setText(setSubstringBold(linkBiLine, linkBiLine));
    }

    // Each link view is filled from a format string with the hint text as its argument, and only
    // that hint part is underlined.
    if (mode.links == null || mode.links.length < 1) {
      activationAlternate1.setVisibility(View.GONE);
    } else {
      String hintUnderlineString = getString(mode.links[0].hintResId);
      String hintString = String.format(getString(mode.links[0].formatResId), hintUnderlineString);
      activationAlternate1.setText(setSubstringUnderline(hintString, hintUnderlineString));
      activationAlternate1.setVisibility(View.VISIBLE);
    }

    if (mode.links == null || mode.links.length < 2) {
      activationAlternate2.setVisibility(View.GONE);
    } else {
      String hintUnderlineString = getString(mode.links[1].hintResId);
      String hintString = String.format(getString(mode.links[1].formatResId), hintUnderlineString);
      activationAlternate2.setText(setSubstringUnderline(hintString, hintUnderlineString));
      activationAlternate2.setVisibility(View.VISIBLE);
    }

    // Walks only the direct children of the input container: each EditText in the mode's id list
    // is shown with its hint reset to hintColor, and every other EditText is hidden. Views that
    // are not EditTexts keep their visibility. Because the hint is reset here after initEditText
    // ran, a red hint on a visible field goes back to the normal color when the mode is set.
    int childCount = inputContainer.getChildCount();
    for (int i = 0; i < childCount; i++) {
      Class<EditText> c = EditText.class;
      View child = inputContainer.getChildAt(i);
      if (c.isInstance(child)) {
        int visibility = View.GONE;
        for (int visibleId : mode.editViewResId) {
          if (visibleId == child.getId()) {
            visibility = View.VISIBLE;
            ((EditText) child).setHintTextColor(hintColor);
            break;
          }
        }
        child.setVisibility(visibility);
      }
    }
  }

  /**
   * Checks the mode's fields in order: first empty required fields, then the email format, and
   * only when both pass does it build the request intent.
   */
  private void onActivateClicked() {
    ArrayList<String> missingFields = new ArrayList<>();
    ActivationMode mode = sActivationModes[mActivationModeIndex];
    int childCount = inputContainer.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = inputContainer.getChildAt(i);
      // Children with id 0 are skipped; the others are matched against the current mode's field
      // ids.
      if (child.getId() != 0) {
        for (int visibleId : mode.editViewResId) {
          if (visibleId == child.getId()) {
            // The second address line is optional
            if (child.getId() == R.id.activation_edit_mail_address_2)
              continue;

            // An EditText is a TextView, so each matched field passes this check.
            if (TextView.class.isInstance(child)) {
              TextView textView = (TextView) child;
              if (TextUtils.isEmpty(textView.getText())) {
                textView.setHintTextColor(getResources().getColor(R.color.Red));
                // The field's hint is used as its name in the missing-fields dialog.
                missingFields.add(textView.getHint().toString());
              } else {
                textView.setHintTextColor(hintColor);
              }
            }
            break;
          }
        }
      }
    }
    // The missing-fields dialog needs a visible, non-finishing BaseActivity, but showHighlights is
    // set either way, so later re-inflates keep marking empty fields red.
    if (missingFields.size() > 0) {
      Activity a = getActivity();
      if (a != null && a instanceof BaseActivity && ((BaseActivity) a).isActivityVisible() && !a.isFinishing()) {
        SubscriptionFormMissingFieldsDialogFragment.newInstance(missingFields)
            .show(a.getFragmentManager(), SubscriptionFormMissingFieldsDialogFragment.class.getSimpleName());
      }
      showHighlights = true;
    } else if (activationEditEmail.getVisibility() == View.VISIBLE && !validateEmailAddress(activationEditEmail.getText().toString())) {
      StyledAlertDialog.show(getActivity(), R.string.subscription_error_dialog_title_invalid_email,
          R.string.subscription_error_dialog_body_invalid_email, R.string.close, 0, 0, null);
    } else {
      // Without an activity nothing is started; each mode passes only the fields it shows, plus
      // fromPopup.
      Activity activity = getActivity();
      if (activity != null) {
        Intent intent = null;
        switch (mActivationModeIndex) {
          case DOMESTIC_LABEL_MODE_INDEX:
            intent = SubscriptionRequestActivity.restoreDomesticPrintSubscriptionFromAccount(activity,
                activationEditAccountNumber.getText().toString(), fromPopup);
            break;
          case DOMESTIC_EMAIL_MODE_INDEX:
            intent = SubscriptionRequestActivity.restoreDomesticPrintSubscriptionFromEmail(activity,
                activationEditEmail.getText().toString(), activationEditZipPostalCode.getText().toString(), fromPopup);
            break;
          case DOMESTIC_ADDRESS_MODE_INDEX:
            intent = SubscriptionRequestActivity.restoreDomesticPrintSubscriptionFromAddress(activity,
                activationEditFirstName.getText().toString(),
                activationEditLastName.getText().toString(),
                activationEditStreetAddress.getText().toString(),
                activationEditMailAddress2.getText().toString(),
                activationEditCity.getText().toString(),
                activationEditState.getText().toString(),
                activationEditZipPostalCode.getText().toString(),
                fromPopup);
            break;
          case INTERNATIONAL_LABEL_MODE_INDEX:
            intent = SubscriptionRequestActivity.restoreInternationalPrintSubscriptionFromAccount(
                activity, activationEditInternationalAccountNumber.getText().toString(),
                activationEditInternationalPostalCode.getText().toString(),
                fromPopup);
            break;
          case INTERNATIONAL_EMAIL_MODE_INDEX:
            intent = SubscriptionRequestActivity.restoreInternationalPrintSubscriptionFromEmail(
                activity, activationEditEmail.getText().toString(),
                activationEditInternationalPostalCode.getText().toString(),
                fromPopup);
            break;
          case ANYWHERE_EMAIL_MODE_INDEX:
            intent = SubscriptionRequestActivity.restoreAnywhereSubscription(activity, activationEditAnywhereEmail.getText().toString(),
                activationEditAnywherePin.getText().toString(), fromPopup);
            break;
          default:
            break;
        }
        // The result comes back to the hosting activity under ACTIVATION_REQUEST_CODE, not to this
        // fragment.
        activity.startActivityForResult(intent, SubscriptionRequestActivity.ACTIVATION_REQUEST_CODE);
      }
    }
  }

  /**
   * Rebuilds the inner form in place, keeping this fragment, its current mode and its cached text,
   * rather than recreating the dialog.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);


    Activity a = getActivity();
    // Nothing to rebuild if the fragment is detached or its view was never created.
    if (a == null || mainContainer == null)
      return;

    // The field references still point to the removed views, so their text can still be read by
    // the caching calls below.
    mainContainer.removeAllViews();
    // Caching must happen before init, because initEditText reads mTextCache while the new fields
    // are set up.
    cacheText(activationEditAccountNumber);
    cacheText(activationEditEmail);
    cacheText(activationEditZipPostalCode);
    cacheText(activationEditFirstName);
    cacheText(activationEditLastName);
    cacheText(activationEditStreetAddress);
    cacheText(activationEditMailAddress2);
    cacheText(activationEditCity);
    cacheText(activationEditState);
    cacheText(activationEditInternationalAccountNumber);
    cacheText(activationEditInternationalPostalCode);
    cacheText(activationEditAnywhereEmail);
    cacheText(activationEditAnywherePin);

    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Only the inner form is inflated again; mainContainer itself is reused.
    inflater.inflate(R.layout.activation_form_layout, mainContainer);
    init(mainContainer);
  }

  /**
   * append stores the text under the view's id, so after restore the newly inflated field with the
   * same id gets it.
   */
  private void cacheText(EditText view) {
    mTextCache.append(view.getId(), view.getText().toString());
  }

  /**
   * Fields with no cached entry keep whatever the layout gives them, which is the case on the
   * first inflate.
   */
  private void restoreEditText(EditText editText) {
    if (editText != null) {
      String cachedText = mTextCache.get(editText.getId(), null);
      if (cachedText != null) {
        editText.setText(cachedText);
      }
    }
  }

  /**
   * Empty or null input gives false; otherwise the whole string must match the platform's email
   * pattern, not just part of it.
   */
  private static boolean validateEmailAddress(String address) {
    boolean result = false;
    if (!TextUtils.isEmpty(address)) {
      Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(address);
      result = matcher.matches();
    }
    return result;
  }

  /**
   * Only the highlight flag is written here, matching what onCreate reads back.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean(SHOW_HIGHLIGHTS_KEY, showHighlights);
  }

  /**
   * Logs a "Back" event for the mode on screen when the dialog is cancelled, with the fromPopup
   * flag; an unknown index logs nothing.
   */
  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    switch (mActivationModeIndex) {
      case DOMESTIC_LABEL_MODE_INDEX:
        AnalyticsManager.logDomesticPrintActivationFromAccountEvent("Back", fromPopup);
        break;
      case DOMESTIC_EMAIL_MODE_INDEX:
        AnalyticsManager.logDomesticPrintActivationFromEmailEvent("Back", fromPopup);
        break;
      case DOMESTIC_ADDRESS_MODE_INDEX:
        AnalyticsManager.logDomesticPrintActivationFromAddressEvent("Back", fromPopup);
        break;
      case INTERNATIONAL_LABEL_MODE_INDEX:
        AnalyticsManager.logInternationalPrintActivationFromAccountEvent("Back", fromPopup);
        break;
      case INTERNATIONAL_EMAIL_MODE_INDEX:
        AnalyticsManager.logInternationalPrintActivationFromEmailEvent("Back", fromPopup);
        break;
      case ANYWHERE_EMAIL_MODE_INDEX:
        AnalyticsManager.logAnywhereActivationEvent("Back", fromPopup);
        break;
      default:
        break;
    }
  }

  /**
   * Only turns hints red; it never resets them, leaving that to switchToAlternateMode and
   * onActivateClicked.
   */
  private void updateEditTextHintHighlightStatus(EditText editText){
    if(showHighlights && TextUtils.isEmpty(editText.getText())){
      editText.setHintTextColor(getResources().getColor(R.color.Red));
    }
  }

  /**
   * Underlines the first occurrence of substring: for "ab XY cd" and "XY", start is 3 and end is 3
   * + 2 = 5.
   */
  private Spannable setSubstringUnderline(String wholeString, String substring) {
    int substringStart = wholeString.indexOf(substring);
    int substringEnd = substringStart + substring.length();
    Spannable span = new SpannableString(wholeString);
    span.setSpan(new UnderlineSpan(), substringStart, substringEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    return span;
  }

  /**
   * Same span math as setSubstringUnderline, but with a bold style; callers here pass the whole
   * string, so all of it turns bold.
   */
  private Spannable setSubstringBold(String wholeString, String substring) {
    int substringStart = wholeString.indexOf(substring);
    int substringEnd = substringStart + substring.length();
    Spannable span = new SpannableString(wholeString);
    span.setSpan(new StyleSpan(Typeface.BOLD), substringStart, substringEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    return span;
  }

  /**
   * One row of sActivationModes; a 0 image or link-prompt id means that element is hidden.
   */
  private static class ActivationMode{
    int biLineResId;
    int imageResId;
    /**
     * Ids of the input-container EditTexts shown in this mode and checked on activate; any
     * EditText in the container that is not listed is hidden.
     */
    int[] editViewResId;
    /**
     * Only the first two links are shown, through activationAlternate1 and activationAlternate2.
     */
    int linkBiLineResId;
    Link[] links;

    ActivationMode(int _biLineResId, int _imageResId, int[] _editViewResId, int _linkBiLineResId, Link[] _links) {
      biLineResId = _biLineResId;
      imageResId = _imageResId;
      editViewResId = _editViewResId;
      linkBiLineResId = _linkBiLineResId;
      links = _links;
    }
  }

  /**
   * A link from one mode to another, shown as formatted text whose hint part is underlined.
   */
  private static class Link {
    /**
     * Position in sActivationModes opened when the link is tapped.
     */
    int indexOfAlternate;
    /**
     * Format string with one argument, filled with the hint text named by hintResId.
     */
    int formatResId;
    int hintResId;

    Link(int indexOfAlternate, int formatResId, int hintResId) {
      this.indexOfAlternate = indexOfAlternate;
      this.formatResId = formatResId;
      this.hintResId = hintResId;
    }
  }
}
