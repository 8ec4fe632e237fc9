package com.torlelor.mobile.ui.chart;

import com.torlelor.bbwa.R;
import com.torlelor.mobile.util.Timeseries;
import com.torlelor.mobile.util.studies.MACD;

// LINE CHECK DISABLED: LineLength

/**
 * Displays a MacdPlotView. This does not do any calculations itself.  Instead, it is given
 * precalculated timeseries of the MACD, signal and diff.
 */
public class MacdPlotView extends PlotView {
    /**
     * The constructor.
     *
     * @param min The minimum that the MACD timeseries could have.
     * @param max The maximum that the MACD timeseries could have.
     * @param macd The MACD.
     */
    public MacdPlotView(double min, double max, MACD macd) {
        super();

        // Add the plots here.  We want:
        //
        //  * The spread to be filled.
        //  * The MACD line.
        //  * The signal line.
        //  * The difference between the MACD and signal.

        int upColour = 0x80FFFFFF;
        int downColour = 0x80FF0000; // a colour literal, decompiled as -R.attr.adSize

        Timeseries macdTimeseries = macd.getMACD();
        Timeseries signalTimeseries = macd.getSignal();
        Timeseries diffTimeseries = macd.getDiff();

        // The spread is added before the lines and the histogram, following the order listed
        // above.
        add(new Spread(upColour, downColour, macdTimeseries, signalTimeseries, min, max));
        add(new Line(0xFFFFFFFF, macdTimeseries, min, max));
        add(new Line(0xFFFF0000, signalTimeseries, min, max));
        // The same colour is passed for both colour arguments.
        add(new UpDownHistogram(0xFF00FF00, 0xFF00FF00, diffTimeseries, min, max, 0));
    }
}
// LINE CHECK ENABLED: LineLength
