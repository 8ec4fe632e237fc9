/*
 * Base for moving averages. It only stores the window length that subclasses read through
 * getPeriod.
 */
package com.torlelor.mobile.util.studies;

public abstract class MovingAverage implements ITimeseriesTransform
{
    private int mPeriod;

    MovingAverage(final int period)
    {
        mPeriod = period;
    }

    public int getPeriod()
    {
        return mPeriod;
    }
}
