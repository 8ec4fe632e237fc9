/*
 * Shows a fixed language disclaimer with one acknowledge button, and records acceptance in
 * ConfigManager when that button is pressed. The title, body and label come from fixed string
 * resources and are styled with a font-asset CustomTypefaceSpan and black text. Pressing the
 * button writes the accepted flag before AlertDialog dismisses itself, so onDismiss reports to a
 * DialogFragmentDismissListener host after the setter has been called. Closing with the back key
 * skips the write but still reports the dismissal.
 */
package com.torlelor.bbwa.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.text.CustomTypefaceSpan;

public class LanguageDisclaimerDialogFragment extends DialogFragment {

    /**
     * Takes no arguments, since every string the dialog shows is a fixed resource.
     */
    public static LanguageDisclaimerDialogFragment newInstance() {
        return new LanguageDisclaimerDialogFragment();
    }

    /**
     * Public no-argument constructor the system uses to re-create the fragment.
     */
    public LanguageDisclaimerDialogFragment() {
    }

    /**
     * Set in onAttach only when the host activity implements the interface, and reset to null in
     * onDetach.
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

        dismissListener = null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = getString(R.string.language_disclaimer_title);
        SpannableString titleSpannableString = new SpannableString(title);
        Typeface dialogTitleTypeface = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font_dialog_title));
        CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan("", dialogTitleTypeface, R.dimen.font_dialog_title_size);
        titleSpannableString.setSpan(customTypefaceSpan, 0, titleSpannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLACK);
        titleSpannableString.setSpan(foregroundColorSpan, 0, titleSpannableString.length(), 0);
        builder.setTitle(titleSpannableString);

        String body = getString(R.string.language_disclaimer_body);
        SpannableString bodySpannableString = new SpannableString(body);
        Typeface dialogMessageTypeface = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font_dialog_message));
        CustomTypefaceSpan customBodyTypefaceSpan = new CustomTypefaceSpan("", dialogMessageTypeface, R.dimen.font_dialog_message_text_size);
        bodySpannableString.setSpan(customBodyTypefaceSpan, 0, bodySpannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan bodyColorSpan = new ForegroundColorSpan(Color.BLACK);
        bodySpannableString.setSpan(bodyColorSpan, 0, bodySpannableString.length(), 0);
        builder.setMessage(bodySpannableString);

        String ok = getString(R.string.language_disclaimer_ok);
        SpannableString okSpannableString = new SpannableString(ok);
        Typeface dialogButtonTypeface = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font_dialog_button));
        CustomTypefaceSpan customCancelTypefaceSpan = new CustomTypefaceSpan("", dialogButtonTypeface, R.dimen.font_dialog_button_text_size);
        okSpannableString.setSpan(customCancelTypefaceSpan, 0, okSpannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan cancelColorSpan = new ForegroundColorSpan(Color.BLACK);
        okSpannableString.setSpan(cancelColorSpan, 0, okSpannableString.length(), 0);
        // Acceptance is recorded only from this button. A back-key cancel dismisses without
        // setting the flag, so code that checks the flag sees it unchanged.
        builder.setPositiveButton(okSpannableString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Accept disclaimer
                ConfigManager.getInstance(getActivity()).setLanguageDisclaimerAccepted(true);
            }
        });

        AlertDialog alertDialog = builder.create();
        // Touches outside the dialog are ignored, which leaves the button or the back key as the
        // ways to close it.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The host is told on every close, whether or not the disclaimer was accepted, so it must
        // read ConfigManager itself if it needs to know which.
        if (dismissListener != null) {
            dismissListener.onDialogDismissed();
        }
        super.onDismiss(dialog);
    }
}
