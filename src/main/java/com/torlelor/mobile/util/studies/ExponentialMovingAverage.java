/*
 * Exponential moving average in which each point blends the new input with the previous average.
 * Every index gets a value, and the first one is simply the first input.
 */
package com.torlelor.mobile.util.studies;

import com.torlelor.mobile.util.Timeseries;

public class ExponentialMovingAverage extends MovingAverage
{
    public ExponentialMovingAverage(final int period)
    {
        super(period);
    }

    @Override
    public Timeseries transform(Timeseries series)
    {
        // latest[i] = (series[i] * c) + (latest[i - 1] * (1 - c))
        // c = 2 / (period + 1)
        double c = 2.0 / (getPeriod() + 1);
        int length = series.length();

        double[] values = new double[length];
        // The seed is the first input, so the series needs at least one value.
        double latest = series.get(0);
        values[0] = latest;

        for (int i = 1; i < length; ++i)
        {
            // Example: period 9 gives c = 0.2. With a previous average of 10 and an input of 15,
            // the result is 3 + 8 = 11.
            latest = (series.get(i) * c) + (latest * (1 - c));
            values[i] = latest;
        }

        return new Timeseries(values);
    }
}
