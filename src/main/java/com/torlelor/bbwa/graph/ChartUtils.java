/*
 * Provides helpers for parseResponse that turn row fields into New York time dates and into
 * numbers.
 */
package com.torlelor.bbwa.graph;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ChartUtils {
    private static final TimeZone tzNewYork = TimeZone.getTimeZone("America/New_York");

    /**
     * Parses either a yyyyMMdd date or a numeric time value, in New York time.
     */
    public static Date getDateFromGraphTime(String val) {
        GregorianCalendar calendar = new GregorianCalendar(tzNewYork);
        if (val.length() == 8) {
            int year = Integer.parseInt(val.substring(0, 4));
            // Calendar months start at 0, hence the minus one. This set call leaves the time of
            // day as taken from the current moment.
            int month = Integer.parseInt(val.substring(4, 6)) - 1;
            int day = Integer.parseInt(val.substring(6));
            calendar.set(year, month, day);
        } else {
            int time = Integer.parseInt(val);
            // Repeated division by 60 splits the value on the current New York day: 3600 gives
            // minute 0, hour 1 and second 0.
            time = time / 60;
            int m = time % 60;
            time = time / 60;
            int h = time % 60;
            time = time / 60;
            calendar.set(Calendar.HOUR_OF_DAY, h);
            calendar.set(Calendar.MINUTE, m);
            calendar.set(Calendar.SECOND, time);
        }
        return calendar.getTime();
    }

    public static double getDoubleVal(String str) {
        // Null or blank text gives 0, while other non-numeric text throws NumberFormatException.
        return (str == null || "".equals(str.trim())) ? 0 : Double.parseDouble(str);
    }
}
