package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.ui.Path;
import com.torlelor.mobile.ui.Rectangle;
import com.torlelor.mobile.ui.Renderer;
import com.torlelor.mobile.util.Timeseries;

// LINE CHECK DISABLED: LineLength

/**
 * A Gradient plot.
 *
 * The area between the line and the bottom of the view is filled with a
 * gradient, regardless of what the minimum is.
 */
public class Gradient extends Plot {

    private int startColor;
    private int endColor;

    /**
     * The constructor. The startColor is used at the top of the chart. The endColor is used at the
     * bottom.
     *
     * @param startColor The start color.
     * @param endColor The end color.
     * @param timeseries The timeseries.
     * @param min The minimum value the data can have.
     * @param max The maximum value the data can have.
     */
    public Gradient(int startColor, int endColor, Timeseries timeseries, double min, double max) {
        // STYLE CHECK DISABLED: MagicNumber
        super(min, max, timeseries);

        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public float getPreferredWidth() {
        // STYLE CHECK ENABLED: MagicNumber
        return getTimeseries().length() * 1;
    }

    @Override
    public void render(Renderer renderer) {
        Timeseries timeseries = getTimeseries();
        Rectangle view = getView();
        Rectangle area = getArea();
        float step = getStep(area);
        float nextLeft = area.getLeft();
        float bottom = view.getBottom();

        renderer.setColor(startColor);
        renderer.setAntiAlias(true);

        int firstPointToDraw = findFirstVisiblePointForView(view);
        int lastPointToDraw = findLastVisiblePointForView(view, timeseries.length());

        // x of the first visible point is its slot index times the step plus the area's left edge,
        // plus half a step so the point sits in the centre of its slot. For example, step 4, index
        // 10 and left 0 give x = 42.
        float x1 = firstPointToDraw * step + nextLeft + step / 2;
        float y1 = getPointY(area, timeseries.get(firstPointToDraw));

        // This sets up a polygon that fills area between the line and the
        // bottom of the Rectangle.

        Path path = new Path();

        // The path starts on the bottom edge of the view below the first point, so the fill
        // reaches down to the view bottom rather than to the data minimum.
        path.lineTo(x1, bottom);
        path.lineTo(x1, y1);

        // Each later point is exactly one step to the right, so x is accumulated rather than
        // recomputed from the index.
        for (int idx = firstPointToDraw + 1; idx <= lastPointToDraw; idx++) {
            double value = timeseries.get(idx);
            x1 = x1 + step;
            y1 = getPointY(area, value);

            path.lineTo(x1, y1);
        }

        // The path drops back to the bottom below the last point before closing, so the polygon
        // spans from the line down to the bottom edge.
        path.lineTo(x1, bottom);
        path.close();

        // The gradient runs vertically over the whole view height, so the colour at a given y does
        // not depend on the data values.
        renderer.gradientFillPath(path, startColor, endColor, 0, view.getTop(), 0, view.getBottom());
    }

    @Override
    protected float getStep(Rectangle area) {
        // Should we adjust the step to ensure that the plot is at least
        // one pixel wide???

        float points = getTimeseries().length();
        // There is one slot per point across the area width. For example, 200 pixels and 50 points
        // give a step of 4. An empty timeseries divides by zero, which gives infinity in float.
        float step = area.getWidth() / points;

        return step;
    }
}
// LINE CHECK ENABLED: LineLength
