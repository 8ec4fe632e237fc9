/*
 * Builds an alert dialog that lists the field labels passed in through newInstance. The title,
 * header and button use custom asset fonts in opaque black. The header wording is a plural
 * resource picked by how many labels there are. Each non-empty label becomes a bulleted line, and
 * the single Close button just dismisses the dialog.
 */
package com.torlelor.bbwa.subscription;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.text.CustomTypefaceSpan;

import java.util.ArrayList;

/**
 * This class is used to display an error dialog to inform the user about what entries were missing
 * from the subscription dialog.
 */
public class SubscriptionFormMissingFieldsDialogFragment extends DialogFragment {

    /**
     * Argument key under which the list of labels is stored.
     */
    private static final String MISSING_FIELDS_KEY = "missing_fields_key";

    /**
     * The list goes into the arguments, so a recreated dialog can rebuild the same message.
     */
    public static SubscriptionFormMissingFieldsDialogFragment newInstance(ArrayList<String> missingFields) {
        SubscriptionFormMissingFieldsDialogFragment frag = new SubscriptionFormMissingFieldsDialogFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(MISSING_FIELDS_KEY, missingFields);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<String> missingFields;
        Bundle args = getArguments();
        // Missing arguments give an empty list, so the header is picked for a count of zero and no
        // bullets are shown.
        if (args != null && args.containsKey(MISSING_FIELDS_KEY)) {
            missingFields = args.getStringArrayList(MISSING_FIELDS_KEY);
        } else {
            missingFields = new ArrayList<String>();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Set the title using custom font
        SpannableString title = new SpannableString(
                getString(R.string.subscription_error_mssing_fields_title));
        Typeface titleFont = Typeface.createFromAsset(
                getResources().getAssets(), getString(R.string.font_dialog_title));
        title.setSpan(new CustomTypefaceSpan("", titleFont,
                R.dimen.font_dialog_title_size), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // 0xFF000000 is fully opaque black, used for the title, header, list items and button.
        title.setSpan(new ForegroundColorSpan(0xFF000000), 0, title.length(), 0);
        builder.setTitle(title);

        // The count picks the plural form; for example, two labels select the plural wording of
        // the header.
        String header = getResources().getQuantityString(R.plurals.subscription_error_missing_fields_body_string, missingFields.size());
        // The leading newline adds space under the title; the exclusive spans set next do not grow
        // to cover text appended later.
        SpannableStringBuilder messageStringBuilder = new SpannableStringBuilder("\n" + header);
        messageStringBuilder.setSpan(new CustomTypefaceSpan("", titleFont,
                R.dimen.font_dialog_message_text_size), 0, messageStringBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageStringBuilder.setSpan(new ForegroundColorSpan(0xFF000000), 0, messageStringBuilder.length(), 0);
        messageStringBuilder.append("\n\n");

        Typeface messageFont = Typeface.createFromAsset(
                getResources().getAssets(), getString(R.string.font_dialog_message));
        for (String field : missingFields) {
            // Empty labels are skipped, so they get no bullet line.
            if (!TextUtils.isEmpty(field)) {
                // The leading space is a placeholder that the image span over index 0 to 1
                // replaces with the bullet; e.g. " Email" shows a bullet and then "Email".
                SpannableString spannableString = new SpannableString(" " + field);
                spannableString.setSpan(new ImageSpan(getActivity(), R.drawable.bullet,
                        DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new CustomTypefaceSpan("", messageFont,
                        R.dimen.font_dialog_message_text_size), 0, spannableString.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(0xFF000000), 0, spannableString.length(), 0);
                messageStringBuilder.append(spannableString);
                messageStringBuilder.append("\n");
            }
        }

        // Set the message body using custom font, containing the bulleted list of missing fields
        builder.setMessage(messageStringBuilder);

        // Set the button using custom font
        SpannableString buttonText = new SpannableString(getString(R.string.close));
        Typeface buttonFont = Typeface.createFromAsset(
                getResources().getAssets(), getString(R.string.font_dialog_button));
        buttonText.setSpan(new CustomTypefaceSpan("", buttonFont,
                R.dimen.font_dialog_button_text_size), 0, buttonText.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        buttonText.setSpan(new ForegroundColorSpan(0xFF000000), 0, buttonText.length(), 0);
        // A null listener means tapping Close only dismisses the dialog.
        builder.setNegativeButton(buttonText, null);

        return builder.create();
    }
}
