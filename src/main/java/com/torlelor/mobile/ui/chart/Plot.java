package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.ui.Point;
import com.torlelor.mobile.ui.Rectangle;
import com.torlelor.mobile.ui.Widget;
import com.torlelor.mobile.util.Timeseries;

/**
 * Base for chart layers that map a timeseries onto the plot area, with values scaled between a
 * fixed minimum and maximum.
 */
public abstract class Plot extends Widget {

    /**
     * Indicates an unselected value
     */
    public static final int UNSELECTED = 0x80000000;

    /**
     * Last selected index
     */
    private int selectedIndex = UNSELECTED;

    /**
     * Minimum plot value
     */
    private final double min;

    /**
     * Maximum plot value
     */
    private final double max;

    /**
     * The backing timeseries
     */
    private final Timeseries timeseries;

    public Plot(double minimum, double maximum, Timeseries timeseries) {
        this.min = minimum;
        this.max = maximum;
        this.timeseries = timeseries;
    }

    /**
     * Returns the minimum value
     */
    public double getMinimum() {
        return min;
    }

    /**
     * Returns the maximum value
     */
    public double getMaximum() {
        return max;
    }

    /**
     * Returns the timeseries to plot
     */
    public Timeseries getTimeseries() {
        return timeseries;
    }

    public double getValueForPoint(Point p) {
        return 0.0;
    }

    /**
     * Maps a touch point to the index of the point slot under it, clamped to the series range.
     */
    public void selectPoint(Point p) {

        // we need to figure out a candle for the point
        p = viewPointToAreaPoint(p);

        // figure out the step, and then the point
        float step = getStep(getArea());	
        // Truncation picks the slot the x falls in, e.g. x 7.5 with step 3 selects index 2.
        selectedIndex = (int)(p.getX() / step);

        Timeseries timeseries = getTimeseries();

        // A plot with no series has nothing to select.
        if (timeseries == null) {
            selectedIndex =  UNSELECTED;
        } else if (selectedIndex >= timeseries.length()) {
            selectedIndex = timeseries.length() - 1;
        } else if (selectedIndex < 0) {
            selectedIndex = 0;
        }
    }

    public void unselectPoint() {
        selectedIndex =  UNSELECTED;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * With no series the step falls back to 1; it is always measured on the plot's own area, not
     * the rectangle passed in.
     */
    protected float getStep(Rectangle rectangle) {

        float step = 1;
        Timeseries timeseries = getTimeseries();

        if (timeseries != null) {
            Rectangle area = getArea();
            step = (area.getWidth()) / (float)timeseries.length();
        }

        return step;
    }

    protected int findFirstVisiblePointForView(Rectangle view) {

        Rectangle area = getArea();

        float step = getStep(area);

        // Gives the index of the slot under the view's left edge, then steps back one so a partly
        // visible segment is included.
        int startAt = (int)((view.getLeft() - area.getLeft()) / step);
        startAt--; // expand back by one

        if (startAt < 0) {
            startAt = 0;
        }

        return startAt;
    }

    protected int findLastVisiblePointForView(Rectangle view, int length) {

        Rectangle area = getArea();

        float step = getStep(area);

        // Gives the index under the view's right edge, then steps forward one, capped at the last
        // index.
        int startAt = (int)((view.getRight() - area.getLeft()) / step);
        startAt++; // expand forward by one

        if (startAt > length - 1) {
            startAt = length - 1;
        }

        return startAt;
    }

    /**
     * Returns the on-screen y co-ordinate for the value in the area
     */
    protected final float getPointY( Rectangle rectangle, double value ) {

        // A range of zero divides by zero here.
        double range = max - min;
        float height = (float)rectangle.getHeight();

        // we use a slightly smaller version for the y pos to make sure it stays within the chart area
        return rectangle.getTop() + (float)(height - 1 - (((value - min) * (height - 1)) / range));
    }
}
