/*
 * Tells the user that Wi-Fi is needed and offers a button that opens the device's Wi-Fi settings,
 * plus a Close button. It reports each dismissal to the host activity. The title and body come
 * from resource ids kept in the arguments Bundle, and a no-argument newInstance fills in the
 * default no-Wi-Fi strings. Every text is wrapped in a SpannableString with a font-asset
 * CustomTypefaceSpan and black text before going to AlertDialog.Builder. The host is reached
 * through DialogFragmentDismissListener, which is captured in onAttach, cleared in onDetach and
 * called from onDismiss however the dialog closes.
 */
package com.torlelor.bbwa.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.text.CustomTypefaceSpan;

public class NoWiFiDialogFragment extends DialogFragment {

    /**
     * Bundle keys shared by newInstance, which writes the resource ids, and onCreateDialog, which
     * reads them.
     */
    private static final String TITLE = "title";
    private static final String BODY = "body";

    /**
     * Delegates to the two-argument factory with the default title and body, so both paths store
     * their arguments the same way.
     */
    public static NoWiFiDialogFragment newInstance() {
        return newInstance(R.string.dialog_title_no_wifi, R.string.dialog_body_no_wifi);
    }

    /**
     * Lets callers reuse this dialog with other texts. Both ids must name string resources, or
     * getString fails in onCreateDialog.
     */
    public static NoWiFiDialogFragment newInstance(int resIdTitle, int resIdBody) {
        NoWiFiDialogFragment noWiFiDialogFragment = new NoWiFiDialogFragment();
        Bundle args = new Bundle();
        args.putInt(TITLE, resIdTitle);
        args.putInt(BODY, resIdBody);
        noWiFiDialogFragment.setArguments(args);
        return noWiFiDialogFragment;
    }

    /**
     * Public no-argument constructor the framework uses for re-creation; the arguments come back
     * from saved state.
     */
    public NoWiFiDialogFragment() {
    }

    /**
     * Null unless the host activity implements the interface.
     */
    private DialogFragmentDismissListener dismissListener;

    /** Gets a reference to an activity that needs to be notified when the dialog is dismissed */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof DialogFragmentDismissListener) {
            dismissListener = (DialogFragmentDismissListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the reference stops dismiss callbacks from reaching a detached activity.
        dismissListener = null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs the arguments set by newInstance; otherwise getArguments() is null and these reads
        // throw.
        int resIdTitle = getArguments().getInt(TITLE);
        int resIdBody = getArguments().getInt(BODY);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String title = getString(resIdTitle);
        SpannableString titleSpannableString = new SpannableString(title);
        Typeface dialogTitleTypeface = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font_dialog_title));
        CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan("", dialogTitleTypeface, R.dimen.font_dialog_title_size);
        titleSpannableString.setSpan(customTypefaceSpan, 0, titleSpannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLACK);
        titleSpannableString.setSpan(foregroundColorSpan, 0, titleSpannableString.length(), 0);
        builder.setTitle(titleSpannableString);

        String body = getString(resIdBody);
        SpannableString bodySpannableString = new SpannableString(body);
        Typeface dialogMessageTypeface = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font_dialog_message));
        CustomTypefaceSpan customBodyTypefaceSpan = new CustomTypefaceSpan("", dialogMessageTypeface, R.dimen.font_dialog_message_text_size);
        bodySpannableString.setSpan(customBodyTypefaceSpan, 0, bodySpannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan bodyColorSpan = new ForegroundColorSpan(Color.BLACK);
        bodySpannableString.setSpan(bodyColorSpan, 0, bodySpannableString.length(), 0);
        builder.setMessage(bodySpannableString);

        // The settings and Close labels are fixed resources; only the title and body vary per
        // instance.
        SpannableString wifiSettingsSpannableString = new SpannableString(getString(R.string.wifi_settings));
        Typeface dialogButtonTypeface = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font_dialog_button));
        CustomTypefaceSpan customWifiSettingsButtonTypefaceSpan = new CustomTypefaceSpan("", dialogButtonTypeface, R.dimen.font_dialog_button_text_size);
        wifiSettingsSpannableString.setSpan(customWifiSettingsButtonTypefaceSpan, 0, wifiSettingsSpannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan wifiSettingsButtonColorSpan = new ForegroundColorSpan(Color.BLACK);
        wifiSettingsSpannableString.setSpan(wifiSettingsButtonColorSpan, 0, wifiSettingsSpannableString.length(), 0);
        // Placed in the negative slot while Close is positive, so the platform layout, not the
        // order of the calls, decides where each button appears.
        builder.setNegativeButton(wifiSettingsSpannableString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Navigate to WiFi settings on device
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // setFlags replaces any existing flags with FLAG_ACTIVITY_NEW_TASK alone. The
                // click still dismisses the dialog, so the host is notified through onDismiss even
                // though the user went to settings.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        SpannableString closeButtonSpannableString = new SpannableString(getString(R.string.close));
        // The button typeface is loaded from the asset again instead of reusing the one above,
        // which gives a second span over the same font.
        dialogButtonTypeface = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font_dialog_button));
        CustomTypefaceSpan customCloseButtonTypefaceSpan = new CustomTypefaceSpan("", dialogButtonTypeface, R.dimen.font_dialog_button_text_size);
        closeButtonSpannableString.setSpan(customCloseButtonTypefaceSpan, 0, closeButtonSpannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan closeButtonColorSpan = new ForegroundColorSpan(Color.BLACK);
        closeButtonSpannableString.setSpan(closeButtonColorSpan, 0, closeButtonSpannableString.length(), 0);
        // With no listener, Close just dismisses the dialog, which still reaches onDismiss.
        builder.setPositiveButton(closeButtonSpannableString, null);

        AlertDialog alertDialog = builder.create();
        // Outside taps are ignored, but the back key still cancels the dialog and reaches
        // onDismiss.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for the settings button, Close, the back key and a dismiss from code alike, so this
        // call cannot tell the host which of them closed the dialog.
        if (dismissListener != null) {
            dismissListener.onDialogDismissed();
        }
        super.onDismiss(dialog);
    }
}
