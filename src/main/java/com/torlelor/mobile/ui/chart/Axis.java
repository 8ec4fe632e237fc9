package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.ui.Font;
import com.torlelor.mobile.ui.Path;
import com.torlelor.mobile.ui.Rectangle;
import com.torlelor.mobile.ui.Renderer;
import com.torlelor.mobile.ui.Widget;

import java.util.Vector;

/**
 * An axis that may be drawn along any of the four sides of a chart.
 * 
 */
public class Axis extends Widget implements SelectionListener {
    /**
     * Orientation codes match the values Chart.addAxis switches on. VCENTRE has no case there, so
     * such an axis is never stored by the chart.
     */
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int TOP = 3;
    public static final int BOTTOM = 4;
    public static final int VCENTRE = 5;

    /*
     * Minimum and maximum number of coarse ticks.
     */
    protected static final int MIN_TICK_COUNT = 2;
    protected static final int MAX_TICK_COUNT = 9;

    /**
     * Fixed at construction. It decides which edge the axis line is drawn on and which sides get
     * tick labels.
     */
    private int m_orientation;
    private Font m_font;
    private Vector coarseTicks = new Vector();
    private Vector fineTicks = new Vector();
    /**
     * NaN means nothing is selected. While it holds a number, render draws the red marker at that
     * value.
     */
    private double selectedValue = Double.NaN;
    /**
     * Integer.MIN_VALUE marks "no index selected". Chart passes the plot view's selected index
     * through select().
     */
    private int mSelectedIndex = Integer.MIN_VALUE;

    /**
     * Public Class Constructor.
     * 
     * @param orientation
     *            Axis orientation, LEFT, RIGHT, TOP or BOTTOM;
     * @param font
     *            The font used to render the axis labels.
     */
    public Axis(int orientation, Font font) {
        super();

        m_orientation = orientation;
        m_font = font;
    }

    /**
     * Axis heights are either minimal or defined by the caller.
     */
    public float getPreferredHeight() {
        // A result of -1 means no preference, so the caller decides. Only horizontal axes ask for
        // a minimal height of 1.
        float height = -1;

        switch (m_orientation) {
            case TOP:
            case BOTTOM:
                height = 1;
                break;
        }

        return height;
    }

    /**
     * Axis widths are either minimal or defined by the caller.
     */
    public float getPreferredWidth() {
        // A result of -1 means no preference, so the caller decides. Only vertical axes ask for a
        // minimal width of 1.
        float width = -1;

        switch (m_orientation) {
            case LEFT:
            case RIGHT:
                width = 1;
                break;
        }

        return width;
    }

    /**
     * Return this axis' orientation.
     */
    public int getOrientation() {
        return m_orientation;
    }

    /**
     * Return this axis' font.
     */
    public Font getFont() {
        return m_font;
    }

    /**
     * @see com.torlelor.mobile.ui.chart.SelectionListener.onSelected
     */
    public void onSelected(double value) {
        selectedValue = value;
    }

    /**
     * @see com.torlelor.mobile.ui.chart.SelectionListener.onUnSelected
     */
    public void onUnSelected() {
        this.selectedValue = Double.NaN;
    }

    /**
     * @see com.torlelor.mobile.ui.Widget.render
     */
    public void render(Renderer r) {
        // Fine tick locations are rebuilt on every render, so they always reflect the current
        // view. They are never appended across frames.
        clearCoarseTicks();
        clearFineTicks();
        float tickY;
        Rectangle rectangle = getView();
        r.setColor(0xFFFFFFFF);
        drawAxis(rectangle, r);
        // Draw the tick marks in
        double[] ticks = getTicks();
        String[] tickLabels = getLabels();

        // Both arrays are needed, and labels are indexed by tick position. The labels array must
        // be at least as long as ticks.
        if (ticks == null || tickLabels == null)
            return;

        Font f = getFont();
        float fontHeight = f.getAscent();
        // Half the ascent is used to check that a label's vertical extent overlaps the axis
        // rectangle.
        float middle = fontHeight / 2;

        int i, len = ticks.length;

        for (i = 0; i < len; i++) {

            double tick = ticks[i];
            tickY = getPointY(tick, getMinimum(), getRange(), rectangle.getHeight());

            // Only LEFT and RIGHT axes draw ticks and labels here. TOP and BOTTOM get just the
            // axis line.
            if (LEFT == getOrientation()) {

                // Every tick gets a 2-pixel mark. A tick with an empty or null label keeps only
                // this short mark and records no fine tick location.
                r.drawLine(rectangle.getRight() - 2, rectangle.getTop() + tickY, rectangle.getRight(), rectangle.getTop()
                        + tickY);

                String s = tickLabels[i];
                if (s == null || s.length() == 0)
                {
                    continue;
                }

                // Labelled ticks are lengthened to 4 pixels.
                r.drawLine(rectangle.getRight() - 4, rectangle.getTop() + tickY, rectangle.getRight(), rectangle.getTop()
                        + tickY);
                // Right-aligns the label against the tick, leaving a gap the width of '-'.
                float x = (rectangle.getRight() - 4) - f.getAdvance('-') - f.getAdvance(tickLabels[i]);
                // Shifts the baseline down by half the ascent so the text is vertically centred on
                // the tick.
                float y = rectangle.getTop() + tickY + fontHeight / 2;

                // try to make sure it's within the plot area before rendering
                if (y + middle >= rectangle.getTop() && y - middle <= rectangle.getBottom()) {
                    r.drawString(s, x, y);
                }

                addFineTickLocation(rectangle.getTop() + tickY);

            }
            else if (RIGHT == getOrientation()) {

                r.drawLine(rectangle.getLeft(), rectangle.getTop() + tickY, rectangle.getLeft() + 2, rectangle.getTop()
                        + tickY);

                String s = tickLabels[i];
                if (s == null || s.length() == 0)
                {
                    continue;
                }

                r.drawLine(rectangle.getLeft(), rectangle.getTop() + tickY, rectangle.getLeft() + 4, rectangle.getTop()
                        + tickY);
                // The label starts after the 4-pixel tick plus the width of '-'.
                float x = rectangle.getLeft() + 4 + f.getAdvance('-');
                float y = rectangle.getTop() + tickY + fontHeight / 2;

                // try to make sure it's within the plot area before rendering
                if (y + middle >= rectangle.getTop() && y - middle <= rectangle.getBottom()) {
                    r.drawString(s, x, y);
                }

                addFineTickLocation(rectangle.getTop() + tickY);
            }
        }

        if (!Double.isNaN(this.selectedValue)) {
            r.setColor(0xFFFF0000);
            Path path = new Path();
            // The same value-to-pixel mapping as the ticks, offset to the rectangle's top.
            tickY = getPointY(this.selectedValue, getMinimum(), getRange(), rectangle.getHeight())
                    + rectangle.getTop();
            float x;

            // A filled triangle 10 pixels deep and 10 tall, with its point touching the axis line.
            // On a TOP or BOTTOM axis the path stays empty.
            if (LEFT == getOrientation()) {
                x = rectangle.getRight();
                path.lineTo(x - 10, tickY - 5);
                path.lineTo(x, tickY);
                path.lineTo(x - 10, tickY + 5);
                path.close();
            }
            else if (RIGHT == getOrientation()) {
                x = rectangle.getLeft();
                path.lineTo(x + 10, tickY - 5);
                path.lineTo(x, tickY);
                path.lineTo(x + 10, tickY + 5);
                path.close();
            }

            r.fillPath(path);
        }

    }

    void clearCoarseTicks() {
        coarseTicks.clear();
    }

    void addCoarseTickLocation(float where) {
        coarseTicks.add(new Float(where));
    }

    float[] getCoarseTickLocations() {
        float[] ticks = new float[coarseTicks.size()];
        for (int i = 0; i < ticks.length; ++i) {
            ticks[i] = ((Float) coarseTicks.elementAt(i)).floatValue();
        }
        return ticks;
    }

    void clearFineTicks() {
        fineTicks.clear();
    }

    void addFineTickLocation(float where) {
        fineTicks.add(new Float(where));
    }

    float[] getFineTickLocations() {
        float[] ticks = new float[fineTicks.size()];
        for (int i = 0; i < ticks.length; ++i) {
            ticks[i] = ((Float) fineTicks.elementAt(i)).floatValue();
        }
        return ticks;
    }

    /**
     * Draw the axis itself
     * 
     * @param rectangle
     *            Area to draw the axis.
     * @param r
     *            The renderer to use.
     */
    protected void drawAxis(Rectangle rectangle, Renderer r) {
        switch (m_orientation) {
            case LEFT:
                r.drawLine(rectangle.getRight() - 1, rectangle.getTop(), rectangle.getRight() - 1, rectangle.getBottom());
                break;
            case RIGHT:
                r.drawLine(rectangle.getLeft(), rectangle.getTop(), rectangle.getLeft(), rectangle.getBottom());
                break;
            case TOP:
                r.drawLine(rectangle.getLeft(), rectangle.getBottom(), rectangle.getRight(), rectangle.getBottom());
                break;
            case BOTTOM:
                r.drawLine(rectangle.getLeft(), rectangle.getTop() + 1, rectangle.getRight(), rectangle.getTop() + 1);
                break;
        }
    }

    /**
     * Given values and an area, return the center point corresponding to the values
     */
    protected float getPointY(double y, double min, double delta, double height) {
        // Maps min to pixel height-1 (the bottom) and min+delta to 0 (the top). For example, with
        // height 101, min 0 and delta 4, the value 2 gives 100 - 50 = 50.
        return (float) (height - 1 - ((y - min) * (height - 1) / delta));
    }

    /**
     * Returns the minimum value that should be used with this axis.
     * 
     * @return Minimum for the axis.
     */
    public double getMinimum() {
        return 0;
    }

    /**
     * Returns the maximum value that should be used with this axis.
     * 
     * @return Maximum for the axis.
     */
    public double getMaximum() {
        return 3;
    }

    /**
     * Returns the range of values that should be used with this axis.
     * 
     * @return Range of the Axis.
     */
    public double getRange() {
        return 4;
    }

    /**
     * Returns the tick values that should be drawn for the axis.
     * 
     * @return Tick values for the axis.
     */
    protected double[] getTicks() {
        return null;
    }

    /**
     * Returns the labels that should be drawn for each tick of the axis.
     * 
     * @return Tick labels for the axis.
     */
    protected String[] getLabels() {
        return null;
    }

    /**
     * Return the padding for this axis.
     * 
     * @return Padding for the axis.
     */
    protected double getPadding() {
        return 0;
    }

    /**
     * Stores the index only. Rendering here does not use it.
     */
    public void select(int point) {
        mSelectedIndex = point;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }
}
