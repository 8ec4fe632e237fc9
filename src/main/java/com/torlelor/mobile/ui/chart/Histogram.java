package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.ui.Rectangle;
import com.torlelor.mobile.ui.Renderer;
import com.torlelor.mobile.util.Timeseries;

/**
 * Represents a histogram.
 */
public class Histogram extends DiscretePlot {
    private int mColor;

    /**
     * The constructor.
     *
     * @param color The color of the histogram.
     * @param values The data to plot.
     * @param min The minimum value the timeseries could have.
     * @param max The maximum value the timeseries could have.
     */
    public Histogram(int color, Timeseries values, double min, double max) {
        // STYLE CHECK DISABLED: MagicNumber
        super(min, max, values);

        mColor = color;
    }

    @Override
    public float getPreferredWidth() {
        // STYLE CHECK ENABLED: MagicNumber
        return getTimeseries().length() * 1;
    }

    public Rectangle getPreferredAreaForView(Rectangle view) {
        int startIndex = findFirstVisiblePointForView(view);
        int endIndex = findLastVisiblePointForView(view, getTimeseries().length());

        double maxVal = getMaximum();
        double minVal = getMinimum();

        return null;
    }

    @Override
    protected float getStep(Rectangle area) {
        CandleInfo ci = getCandleInfo(area);

        // The step is one bar plus one gap, which matches the spacing used in render.
        return ci.width + ci.gap;
    }

    private CandleInfo getCandleInfo(Rectangle area) {
        // STYLE CHECK DISABLED: MagicNumber
        Timeseries values = getTimeseries();
        float number = values.length();
        // By default each bar and each gap take half a slot. For example, 100 pixels and 10 points
        // give a width of 5 and a gap of 5.
        float width = area.getWidth() / (2f * number);
        float gap = width;

        // We want each candle to be at least 1 pixel wide so they are
        // visible.  If that is not the case, we try thinner columns
        // and finally just touching columns.

        if (width < 1) {
            // try first with a 1 pixel gap.
            width = (area.getWidth() - number + 1f) / number;
            // This fits number - 1 one-pixel gaps between the bars. For example, 39 pixels and 20
            // points give 0.975 at first, then (39 - 20 + 1) / 20 = 1.
            gap = 1;
        }

        if (width < 1) {
            // try next with no gap.
            width = area.getWidth() / number;
            // As a last resort the bars touch. The width may still be below one pixel here.
            gap = 0;
        }

        // STYLE CHECK ENABLED: MagicNumber
        CandleInfo ci = new CandleInfo(width, gap);

        return ci;
    }

    @Override
    public void render(Renderer renderer) {
        Timeseries values = getTimeseries();
        Rectangle view = getView();
        Rectangle area = getArea();
        CandleInfo ci = getCandleInfo(area);

        float nextLeft = area.getLeft(); // the left edge of the area
        float step = ci.width + ci.gap;

        int firstPointToDraw = findFirstVisiblePointForView(view);
        int lastPointToDraw = findLastVisiblePointForView(view, values.length());

        renderer.setColor(mColor);

        for (int idx = firstPointToDraw; idx <= lastPointToDraw; idx++) {
            double value = values.get(idx);

            // Half the gap sits on each side of a bar, so every bar is centred in its slot.
            float left = (idx * step) + nextLeft + ci.gap / 2;
            float right = left + ci.width;
            float top = getPointY(area, value);
            // The bottom is one pixel below the area, so the bar covers the area's bottom edge.
            float bottom = area.getBottom() + 1f;

            renderer.drawRectangle(left, top, right, bottom);
        }

        // STYLE CHECK DISABLED: HiddenField
        int selectedIndex = getSelectedIndex();

        // Integer.MIN_VALUE means nothing is selected. Any other index is redrawn in white over
        // its bar, so it must lie within the timeseries.
        if (Integer.MIN_VALUE != selectedIndex) {
            double value = values.get(selectedIndex);
            float left = (selectedIndex * step) + area.getLeft() + ci.gap / 2;
            float right = left + ci.width;
            float top = getPointY(area, value);
            float bottom = area.getBottom() + 1f;

            // STYLE CHECK ENABLED: HiddenField
            renderer.setColor(0xFFFFFFFF); // white
            renderer.drawRectangle(left, top, right, bottom);
        }
    }

    @Override
    protected void drawBit() {
    }

    private static class CandleInfo {
        float width;
        float gap;

        CandleInfo(float width, float gap) {
            this.width = width;
            this.gap = gap;
        }
    }
}
