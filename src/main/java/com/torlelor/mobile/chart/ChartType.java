/*
 * Chart style constants with integer codes 0 to 2; fromInt turns a code back into its constant.
 */
package com.torlelor.mobile.chart;

/**
 * Bloomberg for Android
 *
 * All chart types enumerations
 */
public enum ChartType {
    LINE(0), BARS(1), CANDLE_STICKS(2);

    private int mValue;

    private ChartType(int value) {
        mValue = value;
    }

    public static ChartType fromInt(int chartType) {
        // Starting at LINE makes any unmatched code, such as 5, return LINE.
        ChartType type = LINE;
        switch(chartType) {
        case 0: type = LINE; break;
        case 1: type = BARS; break;
        case 2: type = CANDLE_STICKS; break;
        }
        return type;
    }

    public int getValue() {
        return mValue;
    }
}
