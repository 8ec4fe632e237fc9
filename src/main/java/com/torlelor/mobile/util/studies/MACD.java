package com.torlelor.mobile.util.studies;

import com.torlelor.mobile.util.Timeseries;

/**
 * Moving Average Convergence/Divergence. Like ExponentialMovingAverage, the averages start from
 * the first value, so no point is left out.
 */
public class MACD extends Study
{
    private Timeseries mMACD;
    private Timeseries mSignal;
    private Timeseries mDiff;

    public MACD(final Timeseries series, final int fastPeriod, final int slowPeriod, final int signalPeriod)
    {
        // macd[i] = ema(fast)[i] - ema(slow)[i]
        // signal[i] = ema(signal) of macd
        // diff[i] = macd[i] - signal[i]
        mMACD = new ExponentialMovingAverage(fastPeriod).transform(series)
                .subtract(new ExponentialMovingAverage(slowPeriod).transform(series));
        // Averaged from the MACD line, not from the prices, so it trails the MACD line.
        mSignal = new ExponentialMovingAverage(signalPeriod).transform(mMACD);
        // Positive while MACD is above its signal, e.g. 1.5 - 1.2 = 0.3.
        mDiff = mMACD.subtract(mSignal);
    }

    public Timeseries getMACD()
    {
        return mMACD;
    }

    public Timeseries getSignal()
    {
        return mSignal;
    }

    public Timeseries getDiff()
    {
        return mDiff;
    }

    @Override
    public double getMinimum()
    {
        // diff goes below zero whenever MACD drops under its signal, so the minimum is often
        // negative.
        return Math.min(Math.min(mMACD.getMinValue(), mSignal.getMinValue()), mDiff.getMinValue());
    }

    @Override
    public double getMaximum()
    {
        return Math.max(Math.max(mMACD.getMaxValue(), mSignal.getMaxValue()), mDiff.getMaxValue());
    }
}
