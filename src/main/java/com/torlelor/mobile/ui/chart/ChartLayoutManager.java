package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.ui.Rectangle;

/**
 * This interface is used to measure and lay out a chart's bounds.
 * 
 */
public interface ChartLayoutManager
{
    /**
     * Lays out the chart within the given rectangle.
     * 
     * @param chart
     *            The chart being laid out.
     * @param rectangle
     *            The area to lay the chart out in.
     */
    void layout(Chart chart, Rectangle rectangle);

    /**
     * This function is called when the layout of the chart area has been invalidated and the layoutManager should
     * reset/undo any kind of assumptions and calculations it has made about the layout.
     * 
     * @see com.torlelor.mobile.ui.chart.ChartLayoutManager#layout(Chart, Rectangle)
     */
    void invalidateLayout(Chart chart);

}
