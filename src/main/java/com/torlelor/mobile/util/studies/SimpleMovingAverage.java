/*
 * Simple moving average that uses a running sum over a sliding window. Outputs before the window
 * first fills are NaN.
 */
package com.torlelor.mobile.util.studies;

import com.torlelor.mobile.util.Timeseries;

public class SimpleMovingAverage extends MovingAverage
{
    public SimpleMovingAverage(final int period)
    {
        super(period);
    }

    @Override
    public Timeseries transform(Timeseries series)
    {
        int period = getPeriod();
        int length = series.length();
        double[] values = new double[length];

        double sum = 0;
        double average = Double.NaN;

        for (int i = 0; i < length; ++i)
        {
            if (i >= period)
            {
                // Subtracting the value that leaves the window keeps the update constant-time per
                // point.
                sum = sum - series.get(i - period);
            }

            sum = sum + series.get(i);

            if (i >= period - 1)
            {
                // Example: period 3 and the series 1, 2, 3, 4 give NaN, NaN, 2, 3.
                average = sum / period;
            }

            values[i] = average;
        }

        return new Timeseries(values);
    }
}
