package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.ui.Rectangle;
import com.torlelor.mobile.util.Timeseries;

/*
 * Plots that draw a bit (like a bar or candle) at each data point.
 */

public abstract class DiscretePlot extends Plot
{
	public DiscretePlot(double min, double max, Timeseries timeseries)
	{
        super(min, max, timeseries);
    }

    /* Returns null -- let subclasses override */
	protected BitInfo getBitInfo(Rectangle view)
	{
	    return null;
	}

    @Override
    protected float getStep(Rectangle view)
    {
        // Fails with a null BitInfo unless a subclass overrides getBitInfo.
        BitInfo bi = getBitInfo(view);

        // Step between bits is the bit width plus the gap after it.
        return bi.getWidth() + bi.getGap();
    }

    /* Draws the bit */
    protected abstract void drawBit();

    /**
     * Width of one bit and the gap that follows it, in pixels.
     */
    protected static class BitInfo
    {
        BitInfo(float w, float g)
        {
            mWidth = w;
            mGap = g;
        }

        public float getWidth()
        {
            return mWidth;
        }

        public float getGap()
        {
            return mGap;
        }

        private float mWidth;
        private float mGap;
    }
}
