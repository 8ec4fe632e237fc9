/*
 * Carries the open, high, low, close, time and optional volume series of a chart, plus trading
 * sessions, in one object whose constructors set every field once and whose getters only read
 * them.
 */
package com.torlelor.mobile.chart;

import com.torlelor.mobile.util.Timeseries;
import com.torlelor.mobile.util.TradingSession;

/**
 * OHLC data and session structure to provide a unified event for incremental and historic
 * timeseries updates.
 */
public class OHLCData {
    private Timeseries mOpens;
    private Timeseries mHighs;
    private Timeseries mLows;
    private Timeseries mCloses;
    private Timeseries mTimes;
    private Timeseries mVolume;
    private TradingSession[] mSessions;

    /**
     * Leaves volume and sessions null, so callers of getVolume and getSessions must handle null
     * for objects built this way.
     */
    public OHLCData(Timeseries opens,
                    Timeseries highs,
                    Timeseries lows,
                    Timeseries closes,
                    Timeseries times) {
        this(opens, highs, lows, closes, times, null);
    }

    /**
     * Delegates to the full constructor with a null sessions array.
     */
    public OHLCData(Timeseries opens,
                    Timeseries highs,
                    Timeseries lows,
                    Timeseries closes,
                    Timeseries times,
                    Timeseries volume) {
        this(opens, highs, lows, closes, times, volume, null);
    }

    /**
     * Stores each argument as given, with no null checks and no check that the series have
     * matching lengths.
     */
    public OHLCData(Timeseries opens,
                    Timeseries highs,
                    Timeseries lows,
                    Timeseries closes,
                    Timeseries times,
                    Timeseries volume,
                    TradingSession[] sessions) {
        mOpens = opens;
        mHighs = highs;
        mLows = lows;
        mCloses = closes;
        mTimes = times;
        mVolume = volume;
        mSessions = sessions;
    }

    public Timeseries getOpens() {
        return mOpens;
    }

    public Timeseries getHighs() {
        return mHighs;
    }

    public Timeseries getLows() {
        return mLows;
    }

    public Timeseries getCloses() {
        return mCloses;
    }

    public Timeseries getVolume() {
        return mVolume;
    }

    public Timeseries getTimes() {
        return mTimes;
    }

    /**
     * Returns the stored array itself, so changes to its elements are seen by every holder of this
     * object.
     */
    public TradingSession[] getSessions() {
        return mSessions;
    }
}
