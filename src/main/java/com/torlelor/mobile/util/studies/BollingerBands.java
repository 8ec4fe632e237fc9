/*
 * Builds Bollinger Bands from one price series. A simple moving average forms the middle band, and
 * a moving standard deviation, scaled separately by factorUp and factorDown, is added above it and
 * subtracted below it. Two derived series are also kept: band width as a percentage of the middle
 * band, and %B, which places each price within its bands. Everything is computed once in the
 * constructor, and the getters return the stored series.
 */
package com.torlelor.mobile.util.studies;

import com.torlelor.mobile.util.Timeseries;

public class BollingerBands extends Study
{
    private Timeseries mUpperBand;
    private Timeseries mMiddleBand;
    private Timeseries mLowerBand;

    private Timeseries mBandWidth;
    private Timeseries mPercentB;

    public BollingerBands(final Timeseries series, final int period,
        final double factorUp, final double factorDown)
    {
        // Both the deviation and the middle band hold NaN for the first period - 1 points, because
        // neither has a full window there.
        Timeseries deviation = new MovingStandardDeviation(period).transform(series);
        mMiddleBand = new SimpleMovingAverage(period).transform(series);
        mUpperBand = mMiddleBand.add(deviation.multiply(factorUp));
        mLowerBand = mMiddleBand.subtract(deviation.multiply(factorDown));

        Timeseries difference = mUpperBand.subtract(mLowerBand);
        // Example: upper 110, lower 90 and middle 100 give (110 - 90) * 100 / 100 = 20.
        mBandWidth = mUpperBand.subtract(mLowerBand).multiply(100.0).divide(mMiddleBand);
        // Example: price 95 with bands 90 and 110 gives (95 - 90) / 20 = 0.25, where 0 means on
        // the lower band and 1 on the upper band.
        mPercentB = series.subtract(mLowerBand).divide(difference);
    }

    public Timeseries getUpperBand()
    {
        return mUpperBand;
    }

    public Timeseries getMiddleBand()
    {
        return mMiddleBand;
    }

    public Timeseries getLowerBand()
    {
        return mLowerBand;
    }

    public Timeseries getBandWidth()
    {
        return mBandWidth;
    }

    public Timeseries getPercentB()
    {
        return mPercentB;
    }

    @Override
    public double getMinimum()
    {
        // The chart range runs from the lowest point of the lower band to the highest point of the
        // upper band.
        return mLowerBand.getMinValue();
    }

    @Override
    public double getMaximum()
    {
        return mUpperBand.getMaxValue();
    }
}
