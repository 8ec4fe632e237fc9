package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.util.Timeseries;

/**
 * A plot view that shows the area between two bands.
 */
public class BollingerBandPlotView extends PlotView
{
    /**
     * Creates a plot view which contains a spread between an upper and
     * lower bollinger band.
     * 
     * @param min the minimum value to use when plotting the series
     * @param max the maximum value to use when plotting the series
     * @param upper the upper bollinger band
     * @param low the lower bollinger band
     * 
     * @see Spread
     */
    public BollingerBandPlotView(double min, double max, Timeseries upper, Timeseries low)
    {
        super();
        // The alpha byte of 0x80 makes the band fill half-transparent white. Both bands share the
        // colour.
        final int upper_colour = 0x80FFFFFF;
        final int lower_colour = upper_colour;
        add(new Spread(upper_colour, lower_colour, upper, low, min, max));
    }
}
