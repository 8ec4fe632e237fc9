/*
 * Lays out up to four optional axes around one plot view. The left and right axes take their
 * preferred widths at the sides; the top and bottom axes take their preferred heights and span
 * between the side axes. The plot view gets the rectangle that remains, each edge moved in only by
 * the axes present. The layout keeps no state between calls, so invalidateLayout has nothing to
 * reset. Finally, the bottom axis's area is given the plot area's horizontal extent.
 */
package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.ui.Rectangle;

public class SingleChartLayoutManager implements ChartLayoutManager {

    public SingleChartLayoutManager() {
        // nothing to do
    }

    public void invalidateLayout(Chart chart) {
        // nothing to do
    }

    public void layout(Chart chart, Rectangle chartArea) {

        // Slots are placed by use: 1 on the left, 2 on the right, 3 at the top and 4 at the
        // bottom. A null axis leaves that edge to the plot view.
        Axis leftAxis = chart.getAxis(1);
        Axis rightAxis = chart.getAxis(2);
        Axis topAxis = chart.getAxis(3);
        Axis bottomAxis = chart.getAxis(4);

        PlotView plotView = chart.getPlotView();

        Rectangle leftAxisView = null;
        Rectangle rightAxisView = null;
        Rectangle topAxisView = null;
        Rectangle bottomAxisView = null;

        if (leftAxis != null) {
            float left = chartArea.getLeft();
            float top = chartArea.getTop();
            float right = left + leftAxis.getPreferredWidth();
            float bottom = chartArea.getBottom();

            // The side axes stop above the bottom axis, so that corner belongs to the bottom axis
            // alone.
            if (bottomAxis != null) {
                bottom -= bottomAxis.getPreferredHeight();
            }

            leftAxisView = new Rectangle(left, top, right, bottom);

            leftAxis.setView(leftAxisView);
        }

        if (topAxis != null) {
            float left = chartArea.getLeft();
            float top = chartArea.getTop();
            float right = chartArea.getRight();
            float bottom = chartArea.getTop() + topAxis.getPreferredHeight();

            if (leftAxis != null) {
                // The top and bottom axes start one unit before the left axis ends and stop one
                // unit short of the right axis: with a 40-wide left axis at x = 0 and a 30-wide
                // right axis in a 300-wide area, they span 39 to 269.
                left += leftAxis.getPreferredWidth() - 1;
            }

            if (rightAxis != null) {
                right -= rightAxis.getPreferredWidth() + 1;
            }

            topAxisView = new Rectangle(left, top, right, bottom);

            topAxis.setView(topAxisView);
        }

        if (bottomAxis != null) {
            float left = chartArea.getLeft();
            float top = chartArea.getBottom() - bottomAxis.getPreferredHeight();
            float right = chartArea.getRight();
            float bottom = chartArea.getBottom();

            if (leftAxis != null) {
                left += leftAxis.getPreferredWidth() - 1;
            }

            if (rightAxis != null) {
                right -= rightAxis.getPreferredWidth() + 1;
            }

            bottomAxisView = new Rectangle(left, top, right, bottom);

            bottomAxis.setView(bottomAxisView);
        }

        if (rightAxis != null) {
            float left = chartArea.getRight() - rightAxis.getPreferredWidth();
            float top = chartArea.getTop();
            float right = chartArea.getRight();
            float bottom = top + chartArea.getHeight();

            if (bottomAxis != null) {
                bottom -= bottomAxis.getPreferredHeight();
            }

            rightAxisView = new Rectangle(left, top, right, bottom);

            rightAxis.setView(rightAxisView);
        }

        float plotViewLeft = chartArea.getLeft();
        float plotViewTop = chartArea.getTop();
        float plotViewRight = chartArea.getRight();
        float plotViewBottom = chartArea.getBottom();

        if (leftAxisView != null) {
            // The left edge moves in by the left axis view's width plus one, while the right edge
            // moves in by the right axis view's width alone.
            plotViewLeft += leftAxisView.getWidth() + 1;
        }

        if (bottomAxisView != null) {
            plotViewBottom -= bottomAxisView.getHeight();
        }

        if (rightAxisView != null) {
            plotViewRight -= rightAxisView.getWidth();
        }

        if (topAxisView != null) {
            plotViewTop += topAxisView.getHeight();
        }

        Rectangle temp = new Rectangle(plotViewLeft, plotViewTop, plotViewRight, plotViewBottom);
        plotView.setView(temp);

        // The previous area is cleared first so that one from an earlier layout is not kept; if
        // getArea then returns null, the area becomes a copy of the view rectangle.
        plotView.setArea(null);
        Rectangle plotArea = plotView.getArea();

        if (plotArea == null) {
            // full
            plotArea = new Rectangle(temp.getLeft(), temp.getTop(), temp.getRight(), temp.getBottom());
            plotView.setArea(plotArea);
        }

        // The bottom axis keeps its own vertical span but takes the plot area's left and right, so
        // its horizontal scale matches the plot's even when the area differs from the view.
        if (bottomAxisView != null) {
            // lock area X on bottom axis to same area as plot view
            bottomAxis.setArea(new Rectangle(
                    plotArea.getLeft(),
                    bottomAxisView.getTop(),
                    plotArea.getRight(),
                    bottomAxisView.getBottom()));

        }
    }
}
