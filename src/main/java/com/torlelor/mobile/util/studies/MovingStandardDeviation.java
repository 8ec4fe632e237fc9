/*
 * Rolling population standard deviation over the last period values. A running sum gives the
 * window mean, and each window's squared deviations are then summed afresh. The first period - 1
 * outputs are NaN.
 */
package com.torlelor.mobile.util.studies;

import com.torlelor.mobile.util.Timeseries;

public class MovingStandardDeviation implements ITimeseriesTransform
{
    private int mPeriod;

    public MovingStandardDeviation(final int period)
    {
        mPeriod = period;
    }

    @Override
    public Timeseries transform(Timeseries series)
    {
        int length = series.length();
        double[] values = new double[length];

        double sum = 0;
        double deviation = Double.NaN;

        for (int i = 0; i < length; ++i)
        {
            // same sum algo as simple moving average
            if (i >= mPeriod)
            {
                // Dropping the value that leaves the window keeps sum equal to the total of the
                // last period inputs.
                sum = sum - series.get(i - mPeriod);
            }

            sum = sum + series.get(i);

            // From here on the window is full, so the mean sum / mPeriod is valid.
            if (i >= mPeriod - 1)
            {
                // standard deviation over the last period values
                double average = sum / mPeriod;
                double squaredSum = 0;

                for (int j = 0; j < mPeriod; ++j)
                {
                    double difference = series.get(i - j) - average;
                    squaredSum += (difference * difference);
                }

                // The sum is divided by period, not period - 1, which gives the population
                // deviation. Example: window 2, 4 has mean 3 and squared sum 2, so the result is
                // sqrt(2 / 2) = 1.
                deviation = Math.sqrt(squaredSum / mPeriod);
            }

            values[i] = deviation;
        }

        return new Timeseries(values);
    }
}
