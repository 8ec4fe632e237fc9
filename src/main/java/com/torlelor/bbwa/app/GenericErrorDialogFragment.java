/*
 * Shows an error dialog with a resource-supplied title and body and a single Close button, then
 * tells the host activity when the dialog goes away. The title, body and button label are each
 * wrapped in a SpannableString with a font-asset CustomTypefaceSpan and black text before being
 * handed to AlertDialog.Builder. The host is reached through DialogFragmentDismissListener, which
 * is picked up in onAttach and dropped in onDetach. onDismiss calls it whether the dialog was
 * closed by the button, the back key or code.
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
import com.torlelor.bbwa.text.CustomTypefaceSpan;

public class GenericErrorDialogFragment extends DialogFragment {

    /**
     * Bundle keys for the title and body resource ids, written by newInstance and read in
     * onCreateDialog.
     */
    private static final String TITLE = "title";
    private static final String BODY = "body";

    /**
     * Both ids must name string resources. They are kept in the arguments Bundle so a re-created
     * fragment rebuilds the same dialog.
     */
    public static GenericErrorDialogFragment newInstance(int resIdTitle, int resIdBody) {
        GenericErrorDialogFragment genericErrorDialogFragment = new GenericErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(TITLE, resIdTitle);
        args.putInt(BODY, resIdBody);
        genericErrorDialogFragment.setArguments(args);
        return genericErrorDialogFragment;
    }

    /**
     * The public no-argument constructor lets the system re-create the fragment, with its
     * arguments restored from saved state.
     */
    public GenericErrorDialogFragment() {
    }

    /**
     * Null when the host activity does not implement the interface, in which case the dismissal
     * goes unreported.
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

        // Cleared so a detached fragment no longer calls into its former activity.
        dismissListener = null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs the arguments set by newInstance; a fragment made with the bare constructor has
        // none, and these reads throw.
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

        // The button label is always the shared close string, not a value passed in.
        SpannableString closeButtonSpannableString = new SpannableString(getString(R.string.close));
        Typeface dialogButtonTypeface = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font_dialog_button));
        CustomTypefaceSpan customButtonTypefaceSpan = new CustomTypefaceSpan("", dialogButtonTypeface, R.dimen.font_dialog_button_text_size);
        closeButtonSpannableString.setSpan(customButtonTypefaceSpan, 0, closeButtonSpannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan buttonColorSpan = new ForegroundColorSpan(Color.BLACK);
        closeButtonSpannableString.setSpan(buttonColorSpan, 0, closeButtonSpannableString.length(), 0);
        // A null click listener still closes the dialog, because AlertDialog dismisses itself
        // after any button press, so onDismiss is where the close is seen.
        builder.setPositiveButton(closeButtonSpannableString, null);

        AlertDialog alertDialog = builder.create();
        // Outside taps are ignored, but the back key can still cancel the dialog, which also
        // reaches onDismiss.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is told before super.onDismiss runs the fragment's own dismiss handling.
        if (dismissListener != null) {
            dismissListener.onDialogDismissed();
        }
        super.onDismiss(dialog);
    }
}
