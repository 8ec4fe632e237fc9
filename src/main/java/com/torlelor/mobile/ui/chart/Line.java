package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.ui.Rectangle;
import com.torlelor.mobile.ui.Renderer;
import com.torlelor.mobile.util.Timeseries;

// STYLE CHECK DISABLED: Indentation
// STYLE CHECK DISABLED: MagicNumber

/**
 * Represents a line chart.
 */
public class Line extends Plot {

    private final int color;

    /**
     * The constructor.
     *
     * @param color The line color.
     * @param timeseries The timeseries.
     * @param min The minimum value the timeseries could have.
     * @param max The maximum value the timeseries could have.
     */
    public Line(int color, Timeseries timeseries, double min, double max) {
        super(min, max, timeseries);

        this.color = color;
    }

    @Override
    public float getPreferredWidth() {
        return getTimeseries().length() * 1;
    }

    @Override
    public void render(Renderer renderer) {
        Rectangle view = getView();
        Rectangle area = getArea();
        Timeseries timeseries = getTimeseries();
        float step = getStep(area); // The horizontal distance between
        // adjacent points.
        float nextLeft = area.getLeft();

        renderer.setColor(color);
        renderer.setAntiAlias(true);

        int firstPointToDraw = findFirstVisiblePointForView(view);
        int lastPointToDraw = findLastVisiblePointForView(view, timeseries.length());

        // Drawing starts one point before the first visible one, so the segment entering the view
        // from the left edge is drawn.
        if (firstPointToDraw != 0) {
            firstPointToDraw = firstPointToDraw - 1;
        } else {
            firstPointToDraw = 0;
        }

        // After this position is found, leading NaN values are skipped and x advances one step for
        // each. The line then starts at the first real value.
        float x1 = (firstPointToDraw * step) + nextLeft + step / 2;

        // Skip leading missing (NaN) values.
        for (; firstPointToDraw < timeseries.length() && Double.isNaN(timeseries.get(firstPointToDraw)); firstPointToDraw++) {
            x1 += step;
        }

        if (firstPointToDraw >= timeseries.length()) {
            return;
        }

        float y1 = getPointY(area, timeseries.get(firstPointToDraw));

        // Each segment joins the previous point to the next one. NaN values after the first real
        // one are passed to getPointY as they are.
        for (int idx = firstPointToDraw + 1; idx <= lastPointToDraw; idx++) {
            double value = timeseries.get(idx);
            float x2 = x1 + step;
            float y2 = getPointY(area, value);

            renderer.drawLine(x1, y1, x2, y2);

            x1 = x2;
            y1 = y2;
        }
    }

    @Override
    protected float getStep(Rectangle area) {
        float points = getTimeseries().length();
        // For example, 300 pixels and 100 points give a step of 3.
        float step = area.getWidth() / points; // Should we adjust the step to ensure that the plot
                                               // is at least
                                               // one pixel wide???

        return step;
    }
}

// STYLE CHECK ENABLED: Indentation
// STYLE CHECK ENABLED: MagicNumber
