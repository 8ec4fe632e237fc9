/*
 * Checks form input and returns either a ValidationError with a localized message or null when the
 * value passes; isValidEmail gives the plain boolean that validateEmailId builds on.
 */
package core2.maz.com.core2.managers;

import android.text.TextUtils;
import android.util.Patterns;

import core2.maz.com.core2.R;
import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.data.model.ValidationError;

/**
 * Checks of the login and print subscriber form fields; a ValidationError carries the message to
 * show, null means the value is fine.
 */
public class ValidationManager {

    public static boolean isValidEmail(String email) {
        // The address is trimmed before matching, so surrounding spaces do not fail it.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static ValidationError validateEmailId(String email) {
        // A whitespace-only value such as "   " gets the blank-field message rather than the
        // invalid-email one, because this check runs first.
        if (TextUtils.isEmpty(email) || email.trim().isEmpty())
            return new ValidationError(MyApplication.getAppContext().getString(R.string.validation_blank_field_email));
        if (!isValidEmail(email))
            return new ValidationError(MyApplication.getAppContext().getString(R.string.validation_invalid_email_msg));
        return null;
    }

    public static ValidationError validatePrintSubFields(String value) {
        // Only emptiness is checked; any non-blank text passes.
        if (TextUtils.isEmpty(value) || value.trim().isEmpty())
            return new ValidationError(MyApplication.getAppContext().getString(R.string.validation_empty_field));
        return null;
    }
}
