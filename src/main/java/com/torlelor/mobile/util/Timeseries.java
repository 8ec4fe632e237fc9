package com.torlelor.mobile.util;

import java.util.Arrays;

/**
 * Represents generic time series object. 
 *
 */
public class Timeseries
{
    /**
     * The bounds start inverted, so a series that is empty or all NaN reports min MAX_VALUE and
     * max -MAX_VALUE.
     */
    private double min = Double.MAX_VALUE;
    
    private double max = -Double.MAX_VALUE; 

    /**
     * the array of values.
     */
    private double[] mValues;
    
    /**
     * Constructs a timeseries using the specified values.
     * 
     * @param values The values.
     */
    public Timeseries(double[] values)
    {
        setValues(values);
    }
    
    /**
     * Returns the minimum value.
     * 
     * @return The minimum value.
     */
    public double getMinValue()
    {
        return min;
    }
    
    /**
     * Returns the maximum value.
     * 
     * @return The maximum value.
     */
    public double getMaxValue()
    {
        return max;
    }
    
    /**
     * Returns min - max range.
     * 
     * @return The range height.
     */
    public double getRange()
    {
        return Math.abs(getMaxValue() - getMinValue());
    }
    
    /**
     * Returns data point.
     * 
     * @param i index of value.
     * @return The value at the specified index.
     */
    public double get(int i)
    {
        return mValues[i];
    }
    
    /**
     * Returns the current length.
     * 
     * @return length of the timeseries.
     */
    public int length()
    {
        return mValues.length;
    }
    
    /**
     * Creates new inverted Timeseries from this. 
     * 
     * @return A reversed copy of this timeseries.
     */
    public Timeseries reverse()
    {
        double[] v = new double[mValues.length];
        
        for (int i = mValues.length-1, y = 0; i >= 0; i--, y++)
        {
            v[y] = mValues[i];
        }

        return new Timeseries(v);
    }
   
    public Timeseries add(double what)
    {
        double[] v = new double[mValues.length];
        
        for (int i = 0; i < mValues.length; i++)
        {
            v[i] = mValues[i] + what;            
        }
        
        return new Timeseries(v);
    }

    public Timeseries add(Timeseries other)
    {
        double[] v = new double[mValues.length];
        
        for (int i = 0; i < mValues.length; i++)
        {
            // This assumes other is at least as long as this; extra entries in other are ignored.
            v[i] = mValues[i] + other.get(i);            
        }
        
        return new Timeseries(v);
    }

    public Timeseries subtract(double what)
    {
        return add(-what);
    }

    public Timeseries subtract(Timeseries other)
    {
        double[] v = new double[mValues.length];
        
        for (int i = 0; i < mValues.length; i++)
        {
            v[i] = mValues[i] - other.get(i);
        }
        
        return new Timeseries(v);
    }
        
    public Timeseries multiply(double what)
    {
        double[] v = new double[mValues.length];
        
        for (int i = 0; i < mValues.length; i++)
        {
            v[i] = mValues[i] * what;            
        }
        
        return new Timeseries(v);
    }
    
    public Timeseries divide(Timeseries other)
    {
        double[] values = new double[mValues.length];

        for (int i = 0; i < mValues.length; i++)
        {
            values[i] = mValues[i]/other.get(i);
        }

        return new Timeseries(values);
    }

    /**
     * Performs left pad (this is used to align value series next to each other with different lengths).
     * If this series is shorter than max length, left will be padded with default value.
     * 
     * @param maxLength to pad up to.
     * @param defaultValue a default value to use.
     */
    public void lpad(int maxLength, double defaultValue)
    {
        // Existing values are right-aligned in the new array and the first diff slots hold
        // defaultValue. Padding [1,2] to 4 with 9 gives [9,9,1,2]. A maxLength at or below the
        // current length does nothing.
        int diff = maxLength - mValues.length;
        if (diff > 0)
        {
            double[] v = new double[maxLength];
            // pad with value unless it is 0 as arrays are initialised with 0 by default
            if (defaultValue != 0)
            {
                Arrays.fill(v, 0, diff, defaultValue);
            }
            // copy values 
            for (int i = diff; i < maxLength; i++)
            {
                v[i] = mValues[i - diff];
            }
            // min and max are only widened here, never reset, so the padding value joins them.
            setValues(v);
        }
    }

    public Timeseries abs()
    {
        double[] values = new double[mValues.length];

        for (int i = 0; i < mValues.length; i++)
        {
            values[i] = Math.abs(mValues[i]);
        }

        return new Timeseries(values);
    }

    public Timeseries shiftRight(int pos)
    {
        double[] values = new double[mValues.length];

        int i = 0;
        // The first pos slots become NaN and later values shift right; values past the end are
        // dropped. A pos of 0 copies the series and a negative pos is not guarded.
        for (i = 0; i < pos && i < values.length; i++)
        {
            values[i] = Double.NaN;
        }

        for ( ; i < values.length; i++)
        {
            values[i] = mValues[i - pos];
        }

        return new Timeseries(values);
    }

    public Timeseries mid(Timeseries other)
    {
        double[] values = new double[mValues.length];

        for (int i = 0; i < mValues.length; i++)
        {
            values[i] = (mValues[i] +  other.get(i)) / 2.0;
        }

        return new Timeseries(values);
    }

    public Timeseries floor(double floor)
    {
        double[] values = new double[mValues.length];

        for (int i = 0; i < mValues.length; i++)
        {
            double v = mValues[i];
            // NaN is replaced by the floor value.
            values[i] = (v < floor || Double.isNaN(v)) ? floor : mValues[i]; 
        }

        return new Timeseries(values);
    }

    public Timeseries ceil(double ceil)
    {
        double[] values = new double[mValues.length];

        for (int i = 0; i < mValues.length; i++)
        {
            double v = mValues[i];
            // NaN is replaced by the ceiling value.
            values[i] = (v > ceil || Double.isNaN(v)) ? ceil : mValues[i];
        }

        return new Timeseries(values);
    }

    private void setValues(double[] values)
    {
        if (values == null)
        {
            throw new NullPointerException("values == null");
        }

        // The array is kept by reference, not copied, so later changes to it bypass min and max.
        mValues = values;
        for (int i = 0; i < values.length; i++)
        {
            double value = values[i];
            // NaN entries are left out of min and max.
            if ( !Double.isNaN(value))
            {
                min = Math.min(value, min);
                max = Math.max(value, max);
            }
        }
    }
}
