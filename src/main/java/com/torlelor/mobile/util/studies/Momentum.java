/*
 * Momentum as the difference between each value and the value period steps earlier. Indices below
 * period have no earlier value and stay NaN.
 */
package com.torlelor.mobile.util.studies;

import com.torlelor.mobile.util.Timeseries;

public class Momentum implements ITimeseriesTransform
{
    private final int mPeriod;

    public Momentum(final int period)
    {
        mPeriod = period;
    }

    @Override
    public Timeseries transform(Timeseries series)
    {
        int length = series.length();
        double[] values = new double[length];
        // Example: period 3 and the series 1, 2, 4, 7 give NaN, NaN, NaN, 6.
        double difference = Double.NaN;

        // difference[i] = series[i] - series[i - period]

        for (int i = 0; i < length; ++i)
        {
            if (i >= mPeriod)
            {
                difference = series.get(i) - series.get(i - mPeriod);
            }

            values[i] = difference;
        }

        return new Timeseries(values);
    }
}
