/*
 * Adds to a plot view a spread between a DMI study's plus and minus series, filled with 0x80-alpha
 * colours, then opaque lines for plus, minus, ADX and ADXR on one min–max range.
 */
package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.util.studies.DMI;

public class DmiPlotView extends PlotView
{
    public DmiPlotView(double min, double max, DMI dmi)
	{
        int alpha = 0x80000000;
        
        int posColor = alpha + 0x0000ff00;
        int negColor = alpha + 0x00ff0000;

        add(new Spread(posColor, negColor, dmi.getPlus(), dmi.getMinus(), min, max));

        add(new Line(0xff00ff00, dmi.getPlus(), min, max));
        add(new Line(0xffff0000, dmi.getMinus(), min, max));
        add(new Line(0xffffffff, dmi.getADX(), min, max));
        add(new Line(0xffffff00, dmi.getADXR(), min, max));
	}
}
