package com.torlelor.mobile.util;

/**
 * One trading session, in the same time units as the chart's time series. The chart counts a time
 * as in session when start < time <= end.
 */
public class TradingSession
{
    private final long mStart;
    private final long mEnd;

    /**
     * Neither bound is checked. start == end gives a session that holds no time, since start
     * itself is excluded.
     */
    public TradingSession(long start, long end)
    {
        mStart = start;
        mEnd = end;
    }

    public long getStart()
    {
        return mStart;
    }

    public long getEnd()
    {
        return mEnd;
    }
}
