package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.ui.Rectangle;
import com.torlelor.mobile.ui.Renderer;
import com.torlelor.mobile.util.Timeseries;

/**
 * A series that plots Open/High/Low/Close data points as OHLC bars.
 * 
 */
public class Bars extends Plot
{
    private int upColour;
    private int downColour;
    private Timeseries opens;
    private Timeseries highs;
    private Timeseries lows;
    private Timeseries closes;

    /**
     * Bars creates a new series of OpenHighLowClose data points.
     * 
     * @param upColour
     *            The colour to draw bars where close > open
     * @param downColour
     *            The colour to draw bars where close <= open
     * @param open
     *            The opening prices to include in the series
     * @param high
     *            The high prices to include in the series
     * @param low
     *            The low prices to include in the series
     * @param close
     *            The closing prices to include in the series
     * @param min
     *            The minimum value that this series should be plotted to
     * @param max
     *            The maximum value that this series should be plotted to
     */
    public Bars(int upColour, int downColour, Timeseries open, Timeseries high, Timeseries low, Timeseries close, 
        double min, double max)
    {
        super(min, max, close);
        this.upColour = upColour;
        this.downColour = downColour;
        this.opens = open;
        this.highs = high;
        this.lows = low;
        this.closes = close;
    }

    /**
     * Returns the preferred width to render this series, three units per point.
     * 
     * @return preferred width
     * 
     * @see com.torlelor.mobile.ui.Widget#getPreferredWidth()
     */
    public float getPreferredWidth()
    {
        // Three units per point. For example, 100 points give a preferred width of 300.
        return 3 * opens.length();
    }

    /**
     * Scans the low and high values of the points visible in the view. The preferred area itself is not implemented
     * and <code>null</code> is returned.
     * 
     * @param view
     *            The view of the chart.
     * 
     * @return <code>null</code>
     * 
     * @see com.torlelor.mobile.ui.chart.Plot#getMinimum()
     * @see com.torlelor.mobile.ui.chart.Plot#getMaximum()
     */
    public Rectangle getPreferredAreaForView(Rectangle view)
    {
        int first = findFirstVisiblePointForView(view);
        int last = findLastVisiblePointForView(view, this.opens.length());
        // The starting bounds are crossed (min starts at the maximum, max at the minimum), so any
        // visible low or high narrows them. The computed range is not returned.
        double min = getMaximum();
        double max = getMinimum();
        for (int i = first; i <= last; ++i)
        {
            min = java.lang.Math.min(min, this.lows.get(i));
            max = java.lang.Math.max(max, this.highs.get(i));
        }
        
        return null;
    }

    /**
     * Calculates the x-axis step size.
     * 
     * @param rectangle
     *            the bounding box
     * @return the x-axis step size
     * 
     * @see com.torlelor.mobile.ui.chart.Plot#getStep(Rectangle)
     */
    protected float getStep(Rectangle rectangle)
    {
        BarInfo ci = getCandleInfo(rectangle);
        return ci.width + ci.gap;
    }

    private BarInfo getCandleInfo(Rectangle rectangle)
    {
        // The step from the chosen width and gap always spreads numPoints bars across the
        // rectangle's width.
        float numPoints = this.opens.length();
        // First choice: gap equals width, so each bar gets half its slot. For example, 300 px and
        // 50 points give width 3 and gap 3.
        float width = rectangle.getWidth() / (2 * numPoints);
        float gap = width;

        // If the bars would be under 3 px, a 1-pixel gap is tried. For example, 300 px and 100
        // points give (300 - 100 + 1) / 100 = 2.01.
        if (width < 3)
        {
            width = (rectangle.getWidth() - numPoints + 1) / numPoints;
            gap = 1;
        }

        // Still too thin, so the bars fill the whole slot with no gap. For example, 300 / 100 = 3.
        if (width < 3)
        {
            width = rectangle.getWidth() / numPoints;
            gap = 0;
        }

        return new BarInfo(width, gap);
    }

    /**
     * Plot this series onto a chart.
     * 
     * @param r
     *            the renderer to draw to
     */
    public void render(Renderer r)
    {
        Rectangle view = getView();
        Rectangle area = getArea();
        
        BarInfo ci = getCandleInfo(area);
        float left = area.getLeft();
        float step = ci.width + ci.gap;
        // An even bar width takes a 2-pixel wick and an odd width a 1-pixel wick, so the wick sits
        // centred with equal offsets on both sides.
        float wickWidth = ci.width % 2 == 0 ? 2 : 1;
        float wickOffset = (ci.width - wickWidth) / 2;

        int first = findFirstVisiblePointForView(view);
        int last = findLastVisiblePointForView(view, this.opens.length());

        for (int i = first; i <= last; ++i)
        {
            double open = this.opens.get(i);
            double high = this.highs.get(i);
            double low = this.lows.get(i);
            double close = this.closes.get(i);
            
            r.setColor(close > open ? this.upColour : this.downColour);

            // The half gap centres the bar within its slot of width plus gap.
            float openX1 = (float) (i * step + left + ci.gap / 2);
            float openX2 = (float) openX1 + wickOffset;
            float openY = getPointY(area, open);
            float closeX1 = openX2 + wickWidth;
            float closeX2 = closeX1 + wickOffset;
            float closeY = getPointY(area, close);
            // The open tick runs from the bar's left edge to the wick. The close tick runs from
            // the wick rightwards by the same offset.
            r.drawLine(openX1, openY, openX2, openY);
            r.drawLine(closeX1, closeY, (int) closeX2, (int) closeY);
            
            float x1 = (float) (openX1 + wickOffset);
            float x2 = (float) (x1 + wickWidth);
            float y1 = getPointY(area, high);
            float y2 = getPointY(area, low);
            
            r.drawRectangle(x1, y1, x2, y2);
        }
    }

    /**
     * Stores the state between getCandleInfo and render.
     */
    private static class BarInfo
    {
        float width;
        float gap;

        BarInfo(float width, float gap)
        {
            this.width = width;
            this.gap = gap;
        }
    }
}
