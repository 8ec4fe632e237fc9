/*
 * Acts as a constant series: it stores one value, returns it for every index, and reports the
 * length it was given.
 */
package com.torlelor.mobile.util;

public class SingleValueTimeseries extends Timeseries
{
    private final int mLength;

    
    public SingleValueTimeseries(double value, int length)
    {
        super(new double[]{value});
        mLength = length;
    }

    @Override
    public double get(int i)
    {
        return super.get(0);
    }

    @Override
    public int length()
    {
        return mLength;
    }
}
