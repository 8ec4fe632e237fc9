package com.torlelor.mobile.util.studies;

import com.torlelor.mobile.util.Timeseries;

/**
 * Chart study that reports the value range it needs plotted.
 */
public abstract class Study
{
    public abstract double getMinimum();
    public abstract double getMaximum();

    /**
     * Wilder smoothing of a series that starts with NaN (the points before its first value):
     * WilderSmooth takes its first average from index 0, so it runs from the first number on and
     * the result is shifted back into place.
     */
    protected static Timeseries wilderSmooth(Timeseries series, int period)
    {
        int start = 0;
        while (start < series.length() && Double.isNaN(series.get(start)))
        {
            start++;
        }
        double[] values = new double[series.length()];
        for (int i = start; i < values.length; i++)
        {
            values[i - start] = series.get(i);
        }
        return new WilderSmooth(period).transform(new Timeseries(values)).shiftRight(start);
    }
}
