package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.ui.Rectangle;
import com.torlelor.mobile.ui.Renderer;
import com.torlelor.mobile.util.Timeseries;

/**
 * A series that plots Open/High/Low/Close data points as candlesticks.
 * 
 */
public class CandleSticks extends Plot
{
    private int upColour;
    private int downColour;
    private Timeseries opens;
    private Timeseries highs;
    private Timeseries lows;
    private Timeseries closes;

    /**
     * CandleSticks creates a new series of OpenHighLowClose data points.
     * 
     * @param upColour
     *            The colour to draw candlesticks where close > open
     * @param downColour
     *            The colour to draw candlesticks where close <= open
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
    public CandleSticks(int upColour, int downColour, Timeseries open, Timeseries high, Timeseries low, Timeseries close, 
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
        // The starting bounds are crossed, so any visible low or high narrows them. The computed
        // range is not returned.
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
        CandleInfo ci = getCandleInfo(rectangle);
        return ci.width + ci.gap;
    }

    private CandleInfo getCandleInfo(Rectangle rectangle)
    {
        float numPoints = this.opens.length();
        // Gap equals width at first. For example, 300 px and 50 points give width 3 and gap 3.
        float width = rectangle.getWidth() / (2 * numPoints);
        float gap = width;

        // If the bars would be under 3 px, a 1-pixel gap is tried instead.
        if (width < 3)
        {
            width = (rectangle.getWidth() - numPoints + 1) / numPoints;
            gap = 1;
        }

        // Still too thin, so the bars fill the whole slot with no gap.
        if (width < 3)
        {
            width = rectangle.getWidth() / numPoints;
            gap = 0;
        }

        return new CandleInfo(width, gap);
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
        
        CandleInfo ci = getCandleInfo(area);
        float left = area.getLeft();
        float step = ci.width + ci.gap;

        // An even body width takes a 2-pixel wick and an odd width a 1-pixel wick, so the wick
        // centres inside the body.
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

            float bodyX1 = (float) (i * step + left + ci.gap / 2);
            float bodyX2 = (float) bodyX1 + ci.width;
            float bodyY1 = getPointY(area, open);
            float bodyY2 = getPointY(area, close);

            // The body spans open to close. The wick, drawn afterwards, spans high to low over it.
            r.drawRectangle(bodyX1, bodyY1, bodyX2, bodyY2);

            float wickX1 = (float) (bodyX1 + wickOffset);
            float wickX2 = (float) (wickX1 + wickWidth);
            float wickY1 = getPointY(area, high);
            float wickY2 = getPointY(area, low);

            r.drawRectangle(wickX1, wickY1, wickX2, wickY2);
        }
    }

    /**
     * Stores the state between getCandleInfo and render.
     */
    private static class CandleInfo
    {
        float width;
        float gap;

        CandleInfo(float width, float gap)
        {
            this.width = width;
            this.gap = gap;
        }
    }
}
