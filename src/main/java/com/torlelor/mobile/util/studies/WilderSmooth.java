/*
 * Wilder smoothing. The first average is the plain mean of the first period inputs, and after that
 * each new input pulls the average 1/period of the way toward itself. The window is counted from
 * index 0, so earlier outputs are NaN.
 */
package com.torlelor.mobile.util.studies;

import com.torlelor.mobile.util.Timeseries;

public class WilderSmooth implements ITimeseriesTransform
{
    private final int mPeriod;

    public WilderSmooth(final int period)
    {
        mPeriod = period;
    }

    @Override
    public Timeseries transform(Timeseries series)
    {
        int length = series.length();
        double[] values = new double[length];

        double sum = 0;
        double value = Double.NaN;

        for (int i = 0; i < length; ++i)
        {
            // A NaN input makes sum NaN, and the next input then replaces it instead of being
            // added to it.
            if (Double.isNaN(sum))
            {
                // restart the sum once it has become NaN
                sum = series.get(i);
            }
            else
            {
                sum += series.get(i);
            }

            if (i == mPeriod - 1)
            {
                // This seeds the smoothing with the plain mean of inputs 0 to period - 1.
                value = sum / mPeriod;
            }
            else if (i > mPeriod - 1)
            {
                // After this line, sum equals period times the previous average plus the new
                // input. Example: period 3, inputs 3, 6, 9 seed 6. An input of 12 gives sum 18 +
                // 12 - 6 = 24, so the value is 8, which is 6 + (12 - 6) / 3.
                sum -= value;
                value = sum / mPeriod;
            }

            values[i] = value;
        }

        return new Timeseries(values);
    }

}
