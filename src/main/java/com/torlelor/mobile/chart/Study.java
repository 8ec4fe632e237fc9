/*
 * Technical study constants with integer codes 0 to 6; getValue gives a constant's code and
 * fromInt maps a code back.
 */
package com.torlelor.mobile.chart;

/**
 * Bloomberg for Android
 *
 * Currently supported studies enumeration
 */
public enum Study {
    NONE            (0),
    MACD            (1),
    DMI             (2),
    STOCHASTICS     (3),
    CMCI            (4),
    RSI             (5),
    BOLLINGER_BANDS (6);

    private int mValue;
    private Study(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public static Study fromInt(int study) {
        // Defaulting to NONE means any code outside 0 to 6, such as 7 or -1, selects no study
        // instead of failing.
        Study selectedStudy = NONE;
        switch (study) {
        case 0: selectedStudy = NONE; break;
        case 1: selectedStudy = MACD; break;
        case 2: selectedStudy = DMI; break;
        case 3: selectedStudy = STOCHASTICS; break;
        case 4: selectedStudy = CMCI; break;
        case 5: selectedStudy = RSI; break;
        case 6: selectedStudy = BOLLINGER_BANDS; break;
        }
        return selectedStudy;
    }
}
