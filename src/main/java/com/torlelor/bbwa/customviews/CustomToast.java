package com.torlelor.bbwa.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.text.CustomTypefaceSpan;

public class CustomToast {

    /**
     * Creates and shows a styled toast with app fonts and colors.
     * 
     * @param context The application context
     * @param message The toast message
     * @param longToast If this toast should be long vs short.
     * @return The toast
     */
    public static Toast createStyledToast(Context context, String message, boolean longToast) {
        SpannableString spannableString = new SpannableString(message);

        // Reads the typeface from assets again on every call, without the CustomFonts cache.
        Typeface toastTypeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_toast));
        spannableString.setSpan(
                new CustomTypefaceSpan("", toastTypeface, R.dimen.font_toast_text_size),
                0,
                spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannableString.length(), 0);

        int toastLength = longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;

        TextView tv = new TextView(context);
        tv.setText(spannableString);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(R.drawable.toast_frame_holo);

        // Builds the toast around a custom view, shows it at once and returns it, so callers can
        // cancel it.
        Toast toast = new Toast(context);
        toast.setDuration(toastLength);
        toast.setView(tv);
        toast.show();

        return toast;
    }
}
