/*
 * Warns that the issue whose id is passed to newInstance lacks storage space. It offers a button
 * that opens CoverFlowActivity and a plain Close button. The issue id travels in the arguments
 * Bundle and is formatted into the body string. The title, body and both labels get a font-asset
 * CustomTypefaceSpan and black text before reaching AlertDialog.Builder. The class keeps no
 * listener and overrides neither onAttach nor onDismiss, so closing the dialog notifies nobody.
 */
package com.torlelor.bbwa.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.coverflow.CoverFlowActivity;
import com.torlelor.bbwa.text.CustomTypefaceSpan;

public class LowOnSpaceDialogFragment extends DialogFragment {

    /**
     * Bundle key for the issue id, which is stored as a string.
     */
    private static final String ISSUE_ID = "issue_id";

    /**
     * Keeping the id in the arguments Bundle lets a fragment re-created by the system show the
     * same issue in its message.
     */
    public static LowOnSpaceDialogFragment newInstance(String issueId) {
        LowOnSpaceDialogFragment lowOnSpaceDialogFragment = new LowOnSpaceDialogFragment();
        Bundle args = new Bundle();
        args.putString(ISSUE_ID, issueId);
        lowOnSpaceDialogFragment.setArguments(args);
        return lowOnSpaceDialogFragment;
    }

    /**
     * No-argument constructor the framework needs for re-creation.
     */
    public LowOnSpaceDialogFragment() {
    }

    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs the arguments from newInstance; with the bare constructor getArguments() returns
        // null and this read throws.
        String issueId = getArguments().getString(ISSUE_ID);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = getString(R.string.dialog_title_low_on_space);
        SpannableString titleSpannableString = new SpannableString(title);
        Typeface dialogTitleTypeface = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font_dialog_title));
        CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan("", dialogTitleTypeface, R.dimen.font_dialog_title_size);
        titleSpannableString.setSpan(customTypefaceSpan, 0, titleSpannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLACK);
        titleSpannableString.setSpan(foregroundColorSpan, 0, titleSpannableString.length(), 0);
        builder.setTitle(titleSpannableString);

        // The issue id is substituted into the resource's format string by String.format, so that
        // resource must hold a placeholder the id can fill.
        String body = String.format(getString(R.string.dialog_body_log_on_space), issueId);
        SpannableString bodySpannableString = new SpannableString(body);
        Typeface dialogMessageTypeface = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font_dialog_message));
        CustomTypefaceSpan customBodyTypefaceSpan = new CustomTypefaceSpan("", dialogMessageTypeface, R.dimen.font_dialog_message_text_size);
        bodySpannableString.setSpan(customBodyTypefaceSpan, 0, bodySpannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan bodyColorSpan = new ForegroundColorSpan(Color.BLACK);
        bodySpannableString.setSpan(bodyColorSpan, 0, bodySpannableString.length(), 0);
        builder.setMessage(bodySpannableString);


        SpannableString manageIssuesSpannableString = new SpannableString(getString(R.string.manage_issues));
        Typeface dialogButtonTypeface = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font_dialog_button));
        CustomTypefaceSpan customManageIssuesTypefaceSpan = new CustomTypefaceSpan("", dialogButtonTypeface, R.dimen.font_dialog_button_text_size);
        manageIssuesSpannableString.setSpan(customManageIssuesTypefaceSpan, 0, manageIssuesSpannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan manageIssuesColorSpan = new ForegroundColorSpan(Color.BLACK);
        manageIssuesSpannableString.setSpan(manageIssuesColorSpan, 0, manageIssuesSpannableString.length(), 0);
        // This action goes in the negative slot and Close in the positive slot, so the platform's
        // button layout, not the order of these calls, decides where each appears.
        builder.setNegativeButton(manageIssuesSpannableString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Take the user to the cover flow so issues can be managed.
                Intent mainIntent = CoverFlowActivity.createIntent(getActivity(), true);
                // Started from the fragment. AlertDialog then dismisses itself after the click, so
                // the dialog closes as the new activity opens.
                startActivity(mainIntent);
            }
        });

        SpannableString closeButtonSpannableString = new SpannableString(getString(R.string.close));
        // Loads the same button font asset a second time into the same variable, and the close
        // label gets its own span built from it.
        dialogButtonTypeface = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font_dialog_button));
        CustomTypefaceSpan customCloseButtonTypefaceSpan = new CustomTypefaceSpan("", dialogButtonTypeface, R.dimen.font_dialog_button_text_size);
        closeButtonSpannableString.setSpan(customCloseButtonTypefaceSpan, 0, closeButtonSpannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan closeButtonColorSpan = new ForegroundColorSpan(Color.BLACK);
        closeButtonSpannableString.setSpan(closeButtonColorSpan, 0, closeButtonSpannableString.length(), 0);
        // A null listener means Close only dismisses the dialog.
        builder.setPositiveButton(closeButtonSpannableString, null);

        AlertDialog alertDialog = builder.create();
        // Outside touches are ignored, but the back key can still close the dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

}
