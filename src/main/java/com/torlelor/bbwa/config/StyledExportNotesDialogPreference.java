/*
 * Defines a confirmation dialog preference that calls NoteUtils.exportNoteFiles when its positive
 * button is pressed. The constructor styles the title and message from its attributes and builds
 * OK and Cancel labels that share one typeface. onCreateView adds a caret to the preference row.
 * onClick(DialogInterface, int) acts on the chosen button, and showDialog shrinks the dialog
 * window to fit its content.
 */
package com.torlelor.bbwa.config;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.note.NoteUtils;
import com.torlelor.bbwa.text.CustomTypefaceSpan;

public class StyledExportNotesDialogPreference extends DialogPreference {

    public StyledExportNotesDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 0 is read as the title and index 1 as the message, following this styleable's
        // declaration order. Both reads must come before the recycle at the end.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.com_torlelor_bbwa_config_StyledExportNotesDialogPreference);

        String dialogTitle = ta.getString(0);
        // Each text attribute is skipped when empty, which leaves the base class value in place.
        if (!TextUtils.isEmpty(dialogTitle)) {
            SpannableString string = new SpannableString(dialogTitle);

            // make sure we update font to type we expect
            Typeface typeface = Typeface.createFromAsset(context.getResources().getAssets(),
                    context.getString(R.string.font_dialog_title));
            CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", typeface, R.dimen.font_dialog_title_size);
            string.setSpan(typefaceSpan, 0, string.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            // make sure we setup text font color
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLACK);
            string.setSpan(foregroundColorSpan, 0, string.length(), 0);

            setDialogTitle(string);
        }

        String dialogMessage = ta.getString(1);
        if (!TextUtils.isEmpty(dialogMessage)) {
            // The message gets the same treatment as the title, but with the message font asset
            // and size resource, plus a black color span.
            SpannableString string = new SpannableString(dialogMessage);

            // make sure we setup text font to type we expect
            Typeface typeface = Typeface.createFromAsset(context.getResources().getAssets(),
                    context.getString(R.string.font_dialog_message));
            CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", typeface, R.dimen.font_dialog_message_text_size);
            string.setSpan(typefaceSpan, 0, string.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            // make sure we setup text font color
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLACK);
            string.setSpan(foregroundColorSpan, 0, string.length(), 0);

            setDialogMessage(string);
        }

        // make sure we update button text font to be type we expect
        Typeface typefaceButton = Typeface.createFromAsset(context.getResources().getAssets(),
                context.getString(R.string.font_dialog_button));

        String okString = context.getString(R.string.ok);
        SpannableString okSpannable = new SpannableString(okString);
        // The dimension resource id is passed as is, not as a resolved pixel size.
        CustomTypefaceSpan okTypefaceSpan = new CustomTypefaceSpan("", typefaceButton, R.dimen.font_dialog_button_text_size);
        okSpannable.setSpan(okTypefaceSpan, 0, okSpannable.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        setPositiveButtonText(okSpannable);

        String cancelString = context.getString(R.string.cancel);
        SpannableString cancelSpannable = new SpannableString(cancelString);
        CustomTypefaceSpan cancelTypefaceSpan = new CustomTypefaceSpan("", typefaceButton, R.dimen.font_dialog_button_text_size);
        cancelSpannable.setSpan(cancelTypefaceSpan, 0, cancelSpannable.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        setNegativeButtonText(cancelSpannable);

        // A null icon keeps the title area free of an image.
        setIcon(null);

        ta.recycle();  // VERY IMPORTANT
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View dialogView = super.onCreateView(parent);

        // Without a widget_frame in the row layout, no caret is added and the row stays as the
        // base class built it.
        ViewGroup widgetFrame = (ViewGroup) dialogView.findViewById(android.R.id.widget_frame);
        if (widgetFrame != null) {
            widgetFrame.setVisibility(View.VISIBLE);

            ImageView imageView = new ImageView(getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.ic_caret);

            widgetFrame.addView(imageView);
        }

        return dialogView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button starts the export; Cancel and any other button index do nothing
        // here.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            NoteUtils.exportNoteFiles(getContext());
        }
    }

    @Override
    protected void showDialog(Bundle state) {
        // super.showDialog creates and shows the dialog first, so getDialog returns it here.
        // Wrap-content sizing keeps this confirmation compact, unlike the full-screen
        // StyledDialogPreference.
        super.showDialog(state);

        // size dialog to its content
        Dialog dialog = getDialog();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
