/*
 * Chart period constants, each tied to an integer code from 0 to 7; getValue gives a constant's
 * code and fromInt maps a code back to its constant.
 */
package com.torlelor.mobile.chart;

/**
 * Bloomberg for Android
 *
 * Enum for exposing chart period constant
 */
public enum ChartPeriod {
    ONE_DAY(0),
    THREE_DAYS(1),
    ONE_MONTH(2),
    SIX_MONTHS(3),
    YEAR_TO_DATE(4),
    ONE_YEAR(5),
    FIVE_YEARS(6),
    CUSTOM(7);

    private int mValue;

    private ChartPeriod(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public static ChartPeriod fromInt(int value) {
        ChartPeriod chartPeriod;
        switch (value) {
        case 0: chartPeriod = ONE_DAY; break;
        case 1: chartPeriod = THREE_DAYS; break;
        case 2: chartPeriod = ONE_MONTH; break;
        case 3: chartPeriod = SIX_MONTHS; break;
        case 4: chartPeriod = YEAR_TO_DATE; break;
        case 5: chartPeriod = ONE_YEAR; break;
        case 6: chartPeriod = FIVE_YEARS; break;
        case 7: chartPeriod = CUSTOM; break;
        // Codes outside 0 to 7 fall back to ONE_YEAR, so fromInt(8) or fromInt(-1) yields
        // ONE_YEAR.
        default: chartPeriod = ONE_YEAR;
        }
        return chartPeriod;
    }
}
