package com.torlelor.mobile.util.studies;

import com.torlelor.mobile.util.Timeseries;

/**
 * Wilder's Directional Movement Index: +DI, -DI, ADX and ADXR, each NaN until it has a full period
 * behind it (+DI and -DI from index period, ADX from 2 * period - 1, ADXR from 3 * period - 1).
 */
public class DMI extends Study
{
    private Timeseries mPlus;
    private Timeseries mMinus;
    private Timeseries mADX;
    private Timeseries mADXR;

    public DMI(final Timeseries highs, final Timeseries lows, final Timeseries closes, final int period)
    {
        // +DI = 100 * smooth(up) / smooth(true range), -DI = 100 * smooth(down) / smooth(true range)
        // DX = 100 * |+DI - -DI| / (+DI + -DI), ADX = smooth(DX)
        // ADXR[i] = (ADX[i] + ADX[i - period]) / 2
        DirectionalMovement movement = new DirectionalMovement(highs, lows, closes);
        // Smoothed once and shared, so +DI and -DI always divide by the same range.
        Timeseries range = wilderSmooth(movement.getTrueRange(), period);

        mPlus = wilderSmooth(movement.getUp(), period).divide(range).multiply(100.0);
        mMinus = wilderSmooth(movement.getDown(), period).divide(range).multiply(100.0);

        // DX is NaN wherever +DI or -DI is, so smoothing it delays ADX: with period 14, +DI starts
        // at 14 and ADX at 27.
        Timeseries dx = mPlus.subtract(mMinus).abs().multiply(100.0).divide(mPlus.add(mMinus));
        mADX = wilderSmooth(dx, period);
        // shiftRight(period) puts ADX[i - period] at i, so ADXR waits a further period: with
        // period 14 it starts at 41.
        mADXR = mADX.add(mADX.shiftRight(period)).multiply(0.5);
    }

    public Timeseries getPlus()
    {
        return mPlus;
    }

    public Timeseries getMinus()
    {
        return mMinus;
    }

    public Timeseries getADX()
    {
        return mADX;
    }

    public Timeseries getADXR()
    {
        return mADXR;
    }

    @Override
    public double getMinimum()
    {
        // The minimum is taken over all four lines so they share one vertical scale.
        return Math.min(Math.min(mPlus.getMinValue(), mMinus.getMinValue()),
                Math.min(mADX.getMinValue(), mADXR.getMinValue()));
    }

    @Override
    public double getMaximum()
    {
        return Math.max(Math.max(mPlus.getMaxValue(), mMinus.getMaxValue()),
                Math.max(mADX.getMaxValue(), mADXR.getMaxValue()));
    }
}
