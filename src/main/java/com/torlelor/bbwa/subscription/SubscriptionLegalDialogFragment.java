package com.torlelor.bbwa.subscription;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.WindowManager;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.text.CustomTypefaceSpan;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Dialog that shows the terms of service or the privacy policy, read from an HTML asset.
 */
public class SubscriptionLegalDialogFragment extends DialogFragment {

    public static final int TERMS_TYPE = 0;
    public static final int PRIVACY_TYPE = 1;
    public static final String DIALOG_TYPE_KEY = "type";

    /**
     * Creates new instance of the fragment
     *
     * @param type type of the fragment - terms or privacy policy
     * @return new instance of the fragment
     */
    public static SubscriptionLegalDialogFragment newInstance(int type) {
        SubscriptionLegalDialogFragment frag = new SubscriptionLegalDialogFragment();
        Bundle args = new Bundle();
        args.putInt(DIALOG_TYPE_KEY, type);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = "";
        String fileName = "";

        // Defaults to terms when no type was passed. An unknown type leaves the title and file
        // name empty, so the dialog shows only the Close button.
        int type = TERMS_TYPE;
        Bundle args = getArguments();
        if ((args != null) && args.containsKey(DIALOG_TYPE_KEY)) {
            type = args.getInt(DIALOG_TYPE_KEY);
        }

        //Get title and HTML file name based on the dialog type
        if (type == TERMS_TYPE) {
            title = getString(R.string.dialog_title_terms_of_service);
            fileName = "eula.html";
        } else if (type == PRIVACY_TYPE) {
            title = getString(R.string.dialog_title_privacy_policy);
            fileName = "privacy.html";
        }

        // Set dialog title
        if (!TextUtils.isEmpty(title)) {
            // Set new typeface for title text
            SpannableString boldTitle = new SpannableString(title);
            Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font_dialog_title));
            // The span covers the whole title, from 0 to its length.
            boldTitle.setSpan(new CustomTypefaceSpan("", typeface, R.dimen.font_dialog_title_size), 0, boldTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            boldTitle.setSpan(new ForegroundColorSpan(Color.BLACK), 0, boldTitle.length(), 0);
            builder.setTitle(boldTitle);
        }

        // Set dialog body
        if (!TextUtils.isEmpty(fileName)) {
            // Any read or parse failure shows an empty body instead of closing the dialog.
            try {
                builder.setMessage(readHtmlFile(getActivity(), fileName));
            } catch (Exception e) {
                builder.setMessage("");
            }
        }

        // Close dialog on "Close" button
        SpannableString buttonText = new SpannableString(getString(R.string.close));
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font_dialog_button));
        buttonText.setSpan(new CustomTypefaceSpan("", typeface, R.dimen.font_dialog_button_text_size), 0, buttonText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        buttonText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, buttonText.length(), 0);
        // A null listener means the button only dismisses the dialog.
        builder.setNegativeButton(buttonText, null);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onResume() {
        // make dialog fill the whole screen
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        super.onResume();
    }

    /**
     * Reads HTML file content as string
     *
     * @param context  {@link android.content.Context} instance
     * @param fileName File name
     * @return {@link Spanned} instance
     * @throws Exception if the file can not be read
     */
    private static Spanned readHtmlFile(Context context, String fileName) throws Exception {
        InputStream inputStream = context.getAssets().open(fileName);
        BufferedReader buffReader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"));
        String currentLine;
        StringBuffer stringBuffer = new StringBuffer();
        currentLine = buffReader.readLine();
        while (currentLine != null) {
            // Line breaks are dropped. This is harmless for HTML, where layout comes from the
            // tags.
            stringBuffer.append(currentLine);
            currentLine = buffReader.readLine();
        }

        return Html.fromHtml(stringBuffer.toString());
    }
}
