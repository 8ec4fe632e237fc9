/*
 * Draws one vertical bar per visible point of a timeseries, from the y-position of a fixed mid
 * value to the y-position of the point's value. The bar is coloured with the up colour when the
 * value is at or above mid, and with the down colour otherwise. Bar width and the gap between bars
 * come from getCandleInfo, which splits the area's width evenly across all points of the series.
 * getStep returns the same width plus gap, so x positions derived from the step match the bars
 * that render draws.
 */
package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.ui.Rectangle;
import com.torlelor.mobile.ui.Renderer;
import com.torlelor.mobile.util.Timeseries;

public class UpDownHistogram
        extends DiscretePlot
{
    /**
     * The up color.
     */
    private final int mUpColor;
    /**
     * The down color.
     */
    private final int mDownColor;
    /**
     * The mid value.
     */
    private final double mMid;

    /**
     * Constructs an up-down histogram.
     * 
     * @param upColor The up color.
     * @param downColor The down color.
     * @param values The timeseries.
     * @param rangeMin The range minimum.
     * @param rangeMax The range maximum.
     * @param mid The middle value.
     */
    public UpDownHistogram(
            int upColor, 
            int downColor,
            Timeseries values,
            double rangeMin,
            double rangeMax, 
            double mid)
    {
        super(rangeMin, rangeMax, values);
        
        mUpColor = upColor;
        mDownColor = downColor;
        mMid = mid;
    }

    @Override
    public float getPreferredWidth()
    {
        // One unit of width per point in the series.
        return getTimeseries().length() * 1; 
    }

    public Rectangle getPreferredAreaForView(Rectangle view)
    {
        findFirstVisiblePointForView(view);
        findLastVisiblePointForView(view, getTimeseries().length());
        getMaximum();
        getMinimum();
        return null;
    }

    @Override
    protected float getStep(Rectangle rectangle)
    {
        // Recomputed from the given rectangle on each call, so the step follows any change of the
        // area's width.
        CandleInfo ci = getCandleInfo(rectangle);
        return ci.width + ci.gap;
    }

    private CandleInfo getCandleInfo(Rectangle rectangle)
    {
        // With the area width W and n points, bar and gap start equal at W/(2n). If that is under
        // 1, the gap shrinks to 1; if the width is still under 1, the gap is dropped. Example:
        // W=199, n=100 gives 0.995, then (199-100+1)/100 = 1.0 with gap 1, so the step is 2.
        float pointCount = getTimeseries().length();
        float width = rectangle.getWidth() / (2 * pointCount);
        float gap = width;

        // set gap to 1 and calculate width
        if (width < 1.0f)
        {
            width = (rectangle.getWidth() - pointCount + 1.0f) / pointCount;
            gap = 1.0f;
        }

        // can't even fit the gaps
        if (width < 1.0f)
        {
            width = rectangle.getWidth() / pointCount;
            gap = 0.0f;
        }

        return new CandleInfo(width, gap);
    }

    @Override
    public void render(Renderer r)
    {
        Timeseries values = getTimeseries();
        Rectangle view = getView();
        Rectangle rectangle = getArea();
        CandleInfo ci = getCandleInfo(rectangle);
        float left = rectangle.getLeft();
        float step = ci.width + ci.gap;

        // identify first visible point
        int firstVisiblePoint = findFirstVisiblePointForView(view);
        int lastVisiblePoint = findLastVisiblePointForView(view, values.length());

        // Every bar shares this baseline, so values below mid extend the bar to the other side of
        // it.
        float midY = getPointY(rectangle, mMid);
        float xLeft, xRight, yTop, yBottom;        
        for (int j = firstVisiblePoint; j <= lastVisiblePoint; j++)
        {
            double val = values.get(j);
            // A value exactly equal to mid counts as up.
            if (val < mMid)
            {
                r.setColor(mDownColor);
            }
            else
            {
                r.setColor(mUpColor);                
            }
            // The half gap centres the bar in its slot. Example: step 3, gap 1.5, left 0, j=10
            // gives xLeft 30.75 and xRight 32.25.
            xLeft = j * step + left + ci.gap / 2.0f;
            xRight = xLeft + ci.width;
            yTop = getPointY(rectangle, val);
            yBottom = midY;
            r.drawRectangle(xLeft, yTop, xRight, yBottom);
        }
    }
    
    @Override
    protected void drawBit()
    {
    }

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
