/*
 * Computes directional movement and true range bar by bar from high, low and close series. Each
 * output point compares a bar with the one before it, so index 0 has no value. The up, down and
 * range series are exposed through getters for later smoothing or ratios. The lows and closes are
 * read at every index up to the length of highs, so they must be at least as long.
 */
package com.torlelor.mobile.util.studies;

import com.torlelor.mobile.util.Timeseries;

public class DirectionalMovement
{
    private Timeseries mUp;
    private Timeseries mDown;
    private Timeseries mRange;

    public DirectionalMovement(final Timeseries highs, final Timeseries lows, final Timeseries closes)
    {
        // mUp[i] = (highs[i] - highs[i - 1]) <= max(0, lows[i - 1] - lows[i]) ? 0 : (highs[i] - highs[i - 1])
        // mDown[i] = (lows[i - 1] - lows[i]) <= max(0, highs[i] - highs[i - 1]) ? 0 : (lows[i - 1] - lows[i])
        // mRange[i] = max(highs[i], closes[i - 1]) - min(lows[i], closes[i - 1])

        int length = highs.length();

        double[] upValues = new double[length];
        double[] downValues = new double[length];
        double[] rangeValues = new double[length];

        // These start as NaN and are only set once i > 0, so index 0 of all three outputs is NaN.
        double upValue = Double.NaN;
        double downValue = Double.NaN;
        double rangeValue = Double.NaN;

        for (int i = 0; i < length; ++i)
        {
            double currHigh = highs.get(i);
            double currLow = lows.get(i);

            if (i > 0)
            {
                double prevHigh = highs.get(i - 1);
                double prevLow = lows.get(i - 1);
                double prevClose = closes.get(i - 1);

                double highChange = currHigh - prevHigh;
                double lowChange = prevLow - currLow;

                // Only the larger positive move counts. If the high and low changes are equal,
                // both up and down are 0. Example: highs 10 to 12 and lows 9 to 8 give highChange
                // 2 and lowChange 1, so up is 2 and down is 0.
                if ((highChange <= 0) || (highChange <= lowChange))
                {
                    upValue = 0;
                }
                else
                {
                    upValue = highChange;
                }

                if ((lowChange <= 0) || (lowChange <= highChange))
                {
                    downValue = 0;
                }
                else
                {
                    downValue = lowChange;
                }

                // Using the previous close covers gaps between bars. Example: previous close 7,
                // high 12 and low 8 give 12 - 7 = 5.
                rangeValue = Math.max(currHigh, prevClose) - Math.min(currLow, prevClose);
            }

            upValues[i] = upValue;
            downValues[i] = downValue;
            rangeValues[i] = rangeValue;
        }

        mUp = new Timeseries(upValues);
        mDown = new Timeseries(downValues);
        mRange = new Timeseries(rangeValues);
    }

    public Timeseries getDown()
    {
        return mDown;
    }

    public Timeseries getUp()
    {
        return mUp;
    }

    public Timeseries getTrueRange()
    {
        return mRange;
    }

}
