package com.torlelor.mobile.util.studies;

import com.torlelor.mobile.util.Timeseries;

/**
 * Wilder's Relative Strength Index. The first value comes once period changes are known, at index
 * period; the points before it are NaN.
 */
public class RSI extends Study
{
    private Timeseries mRSI;

    public RSI(final Timeseries closes, final int period)
    {
        // change[i] = closes[i] - closes[i - 1], NaN at index 0
        // gain = max(change, 0), loss = max(-change, 0), written so that NaN stays NaN
        // rsi[i] = 100 * avgGain[i] / (avgGain[i] + avgLoss[i]), the averages Wilder smoothed
        Timeseries change = new Momentum(1).transform(closes);
        // (c + |c|) / 2 keeps a rise and zeroes a fall: a change of 2 gives 2, and -3 gives 0.
        Timeseries gain = change.add(change.abs()).multiply(0.5);
        // (|c| - c) / 2 is the mirror image: a change of -3 gives 3, and 2 gives 0.
        Timeseries loss = change.abs().subtract(change).multiply(0.5);

        Timeseries averageGain = wilderSmooth(gain, period);
        // Average gain 2 and average loss 1 give 100 * 2 / 3 = 66.7.
        Timeseries averageLoss = wilderSmooth(loss, period);

        // With no move at all over the window both averages are 0 and the value is NaN.
        mRSI = averageGain.multiply(100.0).divide(averageGain.add(averageLoss));
    }

    public Timeseries getRSI()
    {
        return mRSI;
    }

    /**
     * RSI always lies between 0 and 100, and the chart shows that whole scale with its 30 and 70
     * levels.
     */
    @Override
    public double getMinimum()
    {
        // A fixed scale instead of the data's range, so the levels stay in the same place.
        return 0.0;
    }

    @Override
    public double getMaximum()
    {
        return 100.0;
    }
}
