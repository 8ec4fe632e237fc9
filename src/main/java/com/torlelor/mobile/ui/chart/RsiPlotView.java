/*
 * Builds an RSI panel in which two spreads shade beyond 70 and 30, two flat lines mark those
 * levels, and the RSI line is added last. PlotView renders widgets in insertion order, so later
 * layers paint over earlier ones.
 */
package com.torlelor.mobile.ui.chart;

import com.torlelor.bbwa.R;
import com.torlelor.mobile.util.SingleValueTimeseries;
import com.torlelor.mobile.util.Timeseries;
import com.torlelor.mobile.util.studies.RSI;

public class RsiPlotView extends PlotView {

    public RsiPlotView(double min, double max, RSI rsi) {

        int above70Colour = 0x80FF0000; // a colour literal, decompiled as -R.attr.adSize
        int below30Colour = 0x8000FF00;
        int spreadToZeroColour = 0x00000000;

        Timeseries rsiTS = rsi.getRSI();
        // Each level series has as many entries as the RSI series, because Spread reads both
        // series by the same index.
        Timeseries seventy = new SingleValueTimeseries(70.0, rsiTS.length());
        Timeseries thirty = new SingleValueTimeseries(30.0, rsiTS.length());

        // add in order of "depth"
        add(new Spread(above70Colour, spreadToZeroColour, rsiTS, seventy, min, max));
        add(new Spread(spreadToZeroColour, below30Colour, rsiTS, thirty, min, max));

        add(new Line(0xFFFF0000, seventy, min, max));
        add(new Line(0xFF00FF00, thirty, min, max));

        add(new Line(0xFFFFFFFF, rsiTS, min, max));
    }
}
