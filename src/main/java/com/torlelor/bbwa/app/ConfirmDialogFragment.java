/*
 * Shows a two-button confirmation dialog and reports the user's choice, along with an optional
 * ActionMode. The title, body and button labels come from string resource ids passed to
 * newInstance. Each text is wrapped in a SpannableString that carries a font-asset
 * CustomTypefaceSpan and black text before it goes to AlertDialog.Builder. Callbacks go to the
 * target fragment when it implements ConfirmDialogListener, and otherwise to the host activity
 * captured in onAttach. A button press reports confirm or cancel, and the dismissal that follows
 * reports dismiss, so a listener gets two calls; a back-key cancel reports only dismiss.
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
import android.view.ActionMode;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.text.CustomTypefaceSpan;

public class ConfirmDialogFragment extends DialogFragment {

    /**
     * Bundle keys under which newInstance stores the four resource ids for onCreateDialog to read
     * back.
     */
    private static final String TITLE = "title";
    private static final String BODY = "body";
    private static final String CONFIRM = "confirm";
    private static final String CANCEL = "cancel";

    /**
     * The ids go in the arguments Bundle rather than in fields, so they are restored with the
     * fragment. Every id must name a string resource, because onCreateDialog passes each one to
     * getString, and an id of 0 makes that lookup fail.
     */
    public static ConfirmDialogFragment newInstance(int resIdTitle, int resIdBody, int resIdConfirmText, int resIdCancelText) {
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putInt(TITLE, resIdTitle);
        args.putInt(BODY, resIdBody);
        args.putInt(CONFIRM, resIdConfirmText);
        args.putInt(CANCEL, resIdCancelText);
        confirmDialogFragment.setArguments(args);
        return confirmDialogFragment;
    }

    /**
     * Each callback receives this fragment and whatever ActionMode was last given to
     * setActionMode, which may be null.
     */
    public interface ConfirmDialogListener {

        public void onConfirmDialog(ConfirmDialogFragment confirmDialogFragment, ActionMode mode);
        public void onCancelDialog(ConfirmDialogFragment confirmDialogFragment, ActionMode mode);
        public void onDismissDialog(ConfirmDialogFragment confirmDialogFragment, ActionMode mode);
    }

    private ConfirmDialogListener confirmDialogListener; // Only used when attached to an activity (not a fragment)
    /**
     * Passed back unchanged in every callback. It lives only in this field and not in the
     * arguments Bundle, so a fragment re-created by the system starts with it null until
     * setActionMode is called again.
     */
    private ActionMode mode;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement the interface leaves the field null; callbacks then
        // reach only a target fragment that implements it.
        if (activity instanceof  ConfirmDialogListener) {
            confirmDialogListener = (ConfirmDialogListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches an activity the fragment has left.
        confirmDialogListener = null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() is null for a fragment made with the bare constructor and never given
        // arguments, and these reads then throw.
        int resIdTitle = getArguments().getInt(TITLE);
        int resIdBody = getArguments().getInt(BODY);
        int resIdConfirm = getArguments().getInt(CONFIRM);
        int resIdCancel = getArguments().getInt(CANCEL);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = getString(resIdTitle);
        SpannableString titleSpannableString = new SpannableString(title);
        // Each font asset path is read from a string resource and loaded anew on every dialog
        // creation.
        Typeface dialogTitleTypeface = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font_dialog_title));
        CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan("", dialogTitleTypeface, R.dimen.font_dialog_title_size);
        // Each text gets the same pair of spans over its whole length: the custom typeface with a
        // size dimension id, then black text color.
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

        String confirm = getString(resIdConfirm);
        SpannableString confirmSpannableString = new SpannableString(confirm);
        Typeface dialogButtonTypeface = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font_dialog_button));
        CustomTypefaceSpan customConfirmTypefaceSpan = new CustomTypefaceSpan("", dialogButtonTypeface, R.dimen.font_dialog_button_text_size);
        confirmSpannableString.setSpan(customConfirmTypefaceSpan, 0, confirmSpannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan confirmColorSpan = new ForegroundColorSpan(Color.BLACK);
        confirmSpannableString.setSpan(confirmColorSpan, 0, confirmSpannableString.length(), 0);
        // Inside the first branch the local listener shadows the field, while the else-if branch
        // reads the field set in onAttach. When both a listening target fragment and a listening
        // activity exist, only the target fragment is told.
        builder.setPositiveButton(confirmSpannableString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (getTargetFragment() instanceof ConfirmDialogFragment.ConfirmDialogListener) {
                    ConfirmDialogListener confirmDialogListener = (ConfirmDialogListener) getTargetFragment();
                    confirmDialogListener.onConfirmDialog(ConfirmDialogFragment.this, mode);
                } else if (confirmDialogListener != null) {
                    confirmDialogListener.onConfirmDialog(ConfirmDialogFragment.this, mode);
                }
            }
        });

        String cancel = getString(resIdCancel);
        SpannableString cancelSpannableString = new SpannableString(cancel);
        // Reuses the button typeface loaded for the confirm label instead of loading the asset
        // again.
        CustomTypefaceSpan customCancelTypefaceSpan = new CustomTypefaceSpan("", dialogButtonTypeface, R.dimen.font_dialog_button_text_size);
        cancelSpannableString.setSpan(customCancelTypefaceSpan, 0, cancelSpannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan cancelColorSpan = new ForegroundColorSpan(Color.BLACK);
        cancelSpannableString.setSpan(cancelColorSpan, 0, cancelSpannableString.length(), 0);
        builder.setNegativeButton(cancelSpannableString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (getTargetFragment() instanceof ConfirmDialogFragment.ConfirmDialogListener) {
                    ConfirmDialogListener confirmDialogListener = (ConfirmDialogListener) getTargetFragment();
                    confirmDialogListener.onCancelDialog(ConfirmDialogFragment.this, mode);
                } else if (confirmDialogListener != null) {
                    confirmDialogListener.onCancelDialog(ConfirmDialogFragment.this, mode);
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        // Taps outside no longer dismiss the dialog, but the back key still cancels it, which
        // reaches onDismiss without either button callback.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    /**
     * Must be called before the user acts on the dialog for the callbacks to carry the mode; a
     * later call replaces it.
     */
    public void setActionMode(ActionMode mode) {
        this.mode = mode;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs after either button's click handler, because AlertDialog dismisses itself once a
        // button is handled. It also runs on a back-key cancel or a dismiss from code, so
        // onDismissDialog is the one callback that every close produces.
        if (getTargetFragment() instanceof ConfirmDialogFragment.ConfirmDialogListener) {
            ConfirmDialogListener confirmDialogListener = (ConfirmDialogListener) getTargetFragment();
            confirmDialogListener.onDismissDialog(this, mode);
        } else if (confirmDialogListener != null) {
            confirmDialogListener.onDismissDialog(this, mode);
        }
        // Calling super last means the listener is notified before DialogFragment's own dismiss
        // handling runs.
        super.onDismiss(dialog);
    }
}
