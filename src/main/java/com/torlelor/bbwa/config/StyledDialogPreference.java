/*
 * Defines a DialogPreference whose dialog shows a styled title, a message rendered from an HTML
 * file in the app's assets, and a single styled close button. The constructor reads the title and
 * the asset name from its styleable attributes, wraps them in spans and hands them to the base
 * class. readHtmlFile turns the asset into a Spanned. onCreateView adds a caret image to the
 * preference row, and showDialog stretches the window to fill the screen once the base class has
 * shown it.
 */
package com.torlelor.bbwa.config;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.text.CustomTypefaceSpan;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StyledDialogPreference extends DialogPreference {

    public StyledDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute indexes 0 and 1 below follow the styleable's declaration order, and both must
        // be read before the recycle at the end of the constructor.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.com_torlelor_bbwa_config_StyledDialogPreference);

        String dialogTitle = ta.getString(0);
        // A null or empty title leaves the base class title untouched instead of setting an empty
        // span.
        if (!TextUtils.isEmpty(dialogTitle)) {
            SpannableString string = new SpannableString(dialogTitle);

            // make sure we update font to type we expect
            Typeface typeface = Typeface.createFromAsset(context.getResources().getAssets(),
                    context.getString(R.string.font_dialog_title));
            // The third argument is the dimension resource id itself, not a resolved pixel size,
            // and CustomTypefaceSpan receives it as given.
            CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", typeface, R.dimen.font_dialog_title_size);
            string.setSpan(typefaceSpan, 0, string.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            // make sure we setup text font color
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLACK);
            string.setSpan(foregroundColorSpan, 0, string.length(), 0);

            setDialogTitle(string);
        }

        // Any failure while opening, decoding or parsing the asset falls back to an empty message,
        // so a missing file gives a blank dialog body and inflation of the preference does not
        // fail.
        String dialogAsset = ta.getString(1);
        if (!TextUtils.isEmpty(dialogAsset)) {
            try {
                // read in the html text and convert to a spanned
                Spanned spanned = readHtmlFile(context, dialogAsset);
                setDialogMessage(spanned);
            } catch (Exception e) {
                setDialogMessage("");
            }
        }

        // make sure we update button text font to be type we expect
        Typeface typeface = Typeface.createFromAsset(context.getResources().getAssets(),
                context.getString(R.string.font_dialog_button));
        String closeString = context.getString(R.string.close);
        SpannableString string = new SpannableString(closeString);
        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", typeface, R.dimen.font_dialog_button_text_size);
        string.setSpan(typefaceSpan, 0, string.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        setNegativeButtonText(string);
        // Clearing the positive text leaves the close button as the only button, and a null icon
        // keeps the title area free of an image.
        setPositiveButtonText(null);
        setIcon(null);

        ta.recycle();  // VERY IMPORTANT
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View dialogView = super.onCreateView(parent);

        // widget_frame is the framework's slot for a row's trailing widget; if the layout has
        // none, the row gets no caret.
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
    protected void showDialog(Bundle state) {
        super.showDialog(state);

        // force dialog to be full screen
        Dialog dialog = getDialog();
        // This runs after super.showDialog because the dialog is created there; before that call
        // getDialog has no window to resize.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Reads the asset as UTF-8 line by line, joins the lines with no separator and then parses the
     * whole text as HTML. Line breaks in the file therefore carry no meaning, and any IO error
     * propagates to the constructor's catch.
     */
    private static Spanned readHtmlFile(Context context, String filename) throws Exception {
        InputStream input = context.getAssets().open(filename);
        BufferedReader r = new BufferedReader(new InputStreamReader(input, "UTF8"));
        StringBuffer total = new StringBuffer();
        for (String line = r.readLine(); line !=  null; line = r.readLine()) {
            total.append(line);
        }

        return Html.fromHtml(total.toString());
    }
}
