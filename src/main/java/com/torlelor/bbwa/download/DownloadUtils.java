/*
 * Converts publication dates written like "January 20, 2012" into other forms: a short month
 * label, an eight-digit numeric date, a month and year pair, and epoch milliseconds. Each
 * converter parses with the same full-month pattern held in a shared static formatter, then
 * reformats the result with a second one. Empty or unparsable input gives null, or 0 for the
 * millisecond value.
 */
package com.torlelor.bbwa.download;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utility functions that helps in download management
 *
 */
public class DownloadUtils {

    /**
     * Input pattern for every parsing method here; Locale.US makes English month names parse
     * regardless of device language.
     */
    private static SimpleDateFormat pubDateText = new SimpleDateFormat("MMMM d, yyyy", Locale.US);// January 20, 2012
    private static SimpleDateFormat pubDateTextShortVer = new SimpleDateFormat("MMM. d, yyyy", Locale.US);// Jan. 20, 2012
    private static SimpleDateFormat pubDateNumerical = new SimpleDateFormat("yyyyMMdd", Locale.US);

    public static String getShortDate(String date) {
        String pubDate = null;
        if (!TextUtils.isEmpty(date)) {
            Date parsedDate = null;
            try {
                parsedDate = pubDateText.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (parsedDate != null) {
                // Example: "January 20, 2012" parses and becomes "Jan. 20, 2012".
                pubDate = pubDateTextShortVer.format(parsedDate);
            }
        }
        return pubDate;
    }

    public static String getNumericalDate(String date) {
        String pubDate = null;
        if (!TextUtils.isEmpty(date)) {
            Date parsedDate = null;
            try {
                parsedDate = pubDateText.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (parsedDate != null) {
                // Example: "January 20, 2012" becomes "20120120".
                pubDate = pubDateNumerical.format(parsedDate);
            }
        }
        return pubDate;
    }

    public static String[] getMonthYear(String date) {
        final String[] monthYear = new String[2];
        if (!TextUtils.isEmpty(date)) {
            try {
                String[] components = date.split(" ");
                // "January 20, 2012" splits into "January", "20," and "2012", giving {"January",
                // "2012"}; any other word count leaves both slots null.
                if (components.length == 3) {
                    monthYear[0] = components[0];//month
                    monthYear[1] = components[2];//year
                }
            } catch (Exception ignored) {
            }
        }
        return monthYear;
    }

    /**
     * Get time in milliseconds from a date string
     * @return default value of 0 if date cannot be parsed
     **/
    public static long getTime(String date) {
        // Stays 0 when the date is empty or fails to parse, so callers cannot tell that apart from
        // the epoch itself.
        long time = 0;
        if (!TextUtils.isEmpty(date)) {
            Date parsedDate = null;
            try {
                parsedDate = pubDateText.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (parsedDate != null) {
                time = parsedDate.getTime();
            }
        }
        return time;
    }

}
