/*
 * Fills the region between two series with upColour where the first is greater and downColour
 * where it is smaller, as a strip of quadrilaterals, one per pair of neighbouring points. render
 * takes the visible range from the Plot base and skips points where either series is NaN. It then
 * walks forward; when the two series swap order within a step, that step is split where their
 * straight segments cross. Both series are read by the same index, so the second needs at least as
 * many entries as the first.
 */
package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.ui.Path;
import com.torlelor.mobile.ui.Rectangle;
import com.torlelor.mobile.ui.Renderer;
import com.torlelor.mobile.util.Timeseries;

public class Spread extends Plot {

    private int upColour;
    private int downColour;
    private Timeseries second;
    private Timeseries first;

    public Spread(int upColour, int downColour, Timeseries first, Timeseries second, double min, double max) {
        super(min, max, first);
        this.upColour = upColour;
        this.downColour = downColour;
        this.first = first;
        this.second = second;
    }

    public void render(Renderer renderer) {

        Rectangle view = getView();
        Rectangle rectangle = getArea();

        float gapWidth = getStep(rectangle);

        float startX = rectangle.getLeft();

        renderer.setAntiAlias(true);

        int findFirstVisiblePointForView = findFirstVisiblePointForView(view);
        int findLastVisiblePointForView = findLastVisiblePointForView(view, first.length());

        // we centralise the bar
        startX += (findFirstVisiblePointForView * gapWidth) + gapWidth / 2;

        // A point is usable only if both series have a value there, and x advances with the index
        // so skipped points keep their slots.
        while((findFirstVisiblePointForView < first.length())
                && (Double.isNaN(first.get(findFirstVisiblePointForView))
                || Double.isNaN(second.get(findFirstVisiblePointForView)))) {
            // increase x and i
            startX += gapWidth;
            findFirstVisiblePointForView++;
        }

        if (findFirstVisiblePointForView >= first.length()) {
            return;
        }

        double value = first.get(findFirstVisiblePointForView);
        double value2 = second.get(findFirstVisiblePointForView);

        float startY1 = getPointY(rectangle, value);
        float startY2 = getPointY(rectangle, value2);

        for (int i = findFirstVisiblePointForView + 1; i <= findLastVisiblePointForView;) {

            // this is the trapezoid boundary
            Path p = new Path();

            double endValue = first.get(i);
            double endValue2 = second.get(i);

            float endX = startX + gapWidth;
            float endY1 = getPointY(rectangle, endValue);
            float endY2 = getPointY(rectangle, endValue2);

            // are we bisecting the cross-over point?
            if ((value < value2 && endValue > endValue2)
             || (value > value2 && endValue < endValue2)) {

                // we need to figure out where the lines intersect
                float gradient1 = (endY1 - startY1) / gapWidth; 
                // Gradients are y change per unit x, and the segments meet at offset (startY2 −
                // startY1) / (gradient1 − gradient2) from startX. Example: with step 10, first
                // going from 10 to 30 and second from 20 to 0, the gradients are 2 and −2, giving
                // offset 10 / 4 = 2.5 and crossing y 15.
                float gradient2 = (endY2 - startY2) / gapWidth;

                float b2 = startY2 - startY1;
                float m = gradient1 - gradient2;

                float tempX = b2 / m;
                float tempY = startY1 + gradient1 * tempX;

                // the first part ends at the intersection
                tempX += startX;
                endX = tempX;
                endY1 = tempY;
                endY2 = tempY;

                // we fill the top trapezoid
                p.lineTo(startX , startY1);
                p.lineTo(endX , endY1);
                p.lineTo(endX , endY2);
                p.lineTo(startX, startY2);
                p.lineTo(startX, startY1);

                // After the first step, this part uses the colour set at the end of the previous
                // step, whose end values are this step's start values, so it matches the order
                // before the crossing.
                renderer.fillPath(p);

                p = new Path();

                // start drawing the rest from the intersection
                startY1 = endY1;
                startY2 = endY2;
                float previousX = startX;
                startX = endX;
                // The remainder runs from the crossing to the original end x, and its end y values
                // are recomputed because they were overwritten with the crossing point.
                endX = previousX + gapWidth;

                endY1 = getPointY(rectangle, endValue);
                endY2 = getPointY(rectangle, endValue2);
            }

            value = endValue;
            value2 = endValue2;

            // The colour follows the order at the step's end; when both values are equal, the
            // previous colour stays.
            if (value > value2) {
                renderer.setColor(upColour);
            } else if (value < value2) {
                renderer.setColor(downColour);
            }

            // we fill the top trapezoid
            p.lineTo(startX , startY1);
            p.lineTo(endX , endY1);
            p.lineTo(endX , endY2);
            p.lineTo(startX, startY2);
            p.lineTo(startX, startY1);

            renderer.fillPath(p);

            startX = endX;
            startY1 = endY1;
            startY2 = endY2;

            // we iterate all points and connect the chain
            i++;
        }
    }

    /**
     * The base range finders reach this override too, so both finding and drawing use one slot per
     * entry of first.
     */
    protected float getStep(Rectangle rectangle) {
        // we want to divide up the entire chart area based on the amount of points in the timeseries
        float pointCount = (float)first.length();
        return rectangle.getWidth() / pointCount;
    }
}
