package core2.maz.com.core2.utills;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text conversions with a given SimpleDateFormat pattern.
 */
public class DateUtils {

    public static String getCurrentDateTime(String format) {
        // Locale.US keeps digits and month names in English whatever the device language. Times
        // are in the device's time zone.
        return new SimpleDateFormat(format, Locale.US).format(new Date());
    }

    public static String convertLongToDate(long millis, String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date(millis));
    }

    /**
     * The date in millis, or 0 when the text does not match the pattern.
     */
    public static long getDateConversionToLong(String date, String format) {
        Date parsed = getDateObject(date, format);
        // An epoch-zero date also gives 0, so a result of 0 cannot be told apart from a failure.
        return parsed == null ? 0 : parsed.getTime();
    }

    /**
     * The parsed date, or null when the text is null or does not match the pattern.
     */
    public static Date getDateObject(String date, String format) {
        if (date == null)
            return null;
        try {
            // parse reads from the start of the text and ignores anything after a match.
            return new SimpleDateFormat(format, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
