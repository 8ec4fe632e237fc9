/*
 * Stacks several Chart children vertically in one view and keeps their axes and plot areas lined
 * up horizontally. Adding charts, clearing, a different view or zoomOut marks the layout stale,
 * and the next render lays out lazily: it splits the view height by integer weights, sizes each
 * child with a SingleChartLayoutManager, then collects the widest left and right axes and the
 * narrowest shared plot span and writes them back to every child. Rendering draws the chart
 * holding a bottom axis first and then the rest. Tracking, pan and zoom are forwarded to every
 * child, and pan results and limits combine the children's extremes.
 */
package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.ui.Panable;
import com.torlelor.mobile.ui.Point;
import com.torlelor.mobile.ui.Rectangle;
import com.torlelor.mobile.ui.Renderer;
import com.torlelor.mobile.ui.Zoomable;

import java.util.Enumeration;
import java.util.Vector;

// STYLE CHECK DISABLED: HiddenField
// STYLE CHECK DISABLED: Indentation

/**
 * Shows multiple charts, arranged vertically.
 */
public class MultiChart extends Chart implements Zoomable, Panable, ChartLayoutManager {

    /**
     * Starts true so the first render lays out; it is set again when charts, the view or the zoom
     * change, and cleared at the end of layout().
     */
    private boolean mNeedsLayout = true;
    /**
     * mCharts and mWeights are parallel: the weight at each index belongs to the chart at the same
     * index, so both are added to and cleared together.
     */
    private Vector mCharts = new Vector();
    private Vector mWeights = new Vector();
    private float mGap;

    // These are computed during rendering of the charts to ensure all charts
    // use the same values.
    private float mLeftAxisViewWidth = 0;
    private float mRightAxisViewWidth = 0;
    private float mRightAxisViewLeft = 0f;
    private float mPlotViewLeft = 0f;
    private float mPlotViewRight = 0f;
    private float mPlotAreaLeft = 0f;
    private float mPlotAreaRight = 0f;
    /**
     * The last chart, in add order, that had axis 4 during layout; it is drawn before the others
     * and reset to null by clear().
     */
    private Chart mBottomAxisChart;

    /**
     * Constructs an instance with the specified gap.
     *
     * @param gap the gap between adjacent charts.
     */
    public MultiChart(float gap) {
        mGap = gap;
    }

    /**
     * Uses a gap of zero.
     */
    public MultiChart() {
        this(0);
    }

    @Override
    public void setView(Rectangle view) {
        Rectangle current = getView();

        // Only a view that differs by equals from the current one triggers a new layout, so
        // repeated identical setView calls keep the existing positions.
        if ((current == null) || !current.equals(view)) {
            mNeedsLayout = true;
            super.setView(view);
        }
    }

    /**
     * Adds a chart with a priority of <code>1</code>.
     *
     * @see MultiChart#addChart(Chart, int)
     */
    public void addChart(Chart chart) {
        addChart(chart, 1);
    }

    /**
     * Adds a chart with the specified priority.
     *
     * @param chart The chart to add.
     * @param priority The weighted priority of the chart. Higher priority charts receive more
     *        space.
     */
    public void addChart(Chart chart, int priority) {
        mNeedsLayout = true;
        // Makes this object the child's layout manager, so any layout call the child makes through
        // its manager goes to the empty layout and invalidateLayout methods below.
        chart.setLayoutManager(this);
        mCharts.addElement(chart);
        mWeights.addElement(new Integer(priority));
    }

    /**
     * Clears all the charts.
     */
    @Override
    public void clear() {
        mNeedsLayout = true;
        mCharts.removeAllElements();
        mWeights.removeAllElements();
        // Dropped here so render does not draw a chart that is no longer in mCharts.
        mBottomAxisChart = null;
    }

    /**
     * Shows the tracking info at the specified location.
     *
     * @param forWhere For where to show the tracking info.
     */
    @Override
    public void showTracking(Point forWhere) {
        // Every child receives the same point unchanged.
        for (Enumeration e = mCharts.elements(); e.hasMoreElements();) {
            Chart chart = (Chart) e.nextElement();

            chart.showTracking(forWhere);
        }
    }

    /**
     * Stops tracking. This turns off tracking for this chart and it's child charts. See
     * {@link #showTracking(Point)}.
     */
    @Override
    public void stopTracking() {
        for (Enumeration e = mCharts.elements(); e.hasMoreElements();) {
            Chart chart = (Chart) e.nextElement();

            chart.stopTracking();
        }
    }

    @Override
    public synchronized void render(Renderer renderer) {
        // With no charts nothing is drawn and no layout runs.
        if (mCharts.size() != 0) {
            // layout() does nothing unless mNeedsLayout is set; it must run before drawing because
            // it assigns each child's view.
            layout();

            // The chart holding the bottom axis is drawn first.

            if (mBottomAxisChart != null) {
                mBottomAxisChart.render(renderer);
            }

            // The bottom-axis chart was already drawn above, so it is skipped here to draw it
            // once; the other charts paint over it.
            for (Enumeration e = mCharts.elements(); e.hasMoreElements();) {
                Chart chart = (Chart) e.nextElement();

                if (chart != mBottomAxisChart) {
                    chart.render(renderer);
                }
            }
        }
    }

    @Override
    public synchronized float pan(int points) {
        float result = 0f;

        for (Enumeration e = mCharts.elements(); e.hasMoreElements();) {
            Chart chart = (Chart) e.nextElement();
            // Every child is panned by the same amount, whatever earlier children returned.
            float panResult = chart.pan(points);

            // A forward pan keeps the largest child result and any other pan keeps the most
            // negative; results 3 and 5 give 5, while for points -4 results -2 and -4 give -4.
            // Starting from 0, a forward pan never reports below 0 and other pans never above 0.
            if (points > 0) {
                result = Math.max(panResult, result);
            } else {
                result = Math.min(panResult, result);
            }
        }

        return result;
    }

    @Override
    public synchronized void zoom(Point where, float factor, float duration) {
        for (Enumeration e = mCharts.elements(); e.hasMoreElements();) {
            Chart chart = (Chart) e.nextElement();

            chart.zoom(where, factor, duration);
        }
    }

    @Override
    public synchronized void zoomOut() {
    	// Children are not told; this only forces the next render to recompute every child's view
    	// and the shared alignment.
    	mNeedsLayout = true;
    }
    
    @Override
    public int getMaxPan() {
        // Starting at 0 keeps the combined maximum from going negative even if every child reports
        // less.
        int result = 0;

        for (Enumeration e = mCharts.elements(); e.hasMoreElements();) {
            Chart chart = (Chart) e.nextElement();

            if (chart.getMaxPan() > result) {
                result = chart.getMaxPan();
            }
        }

        return result;
    }

    @Override
    public int getMinPan() {
        // Starting at 0 keeps the combined minimum from going positive.
        int result = 0;

        for (Enumeration e = mCharts.elements(); e.hasMoreElements();) {
            Chart chart = (Chart) e.nextElement();

            if (chart.getMinPan() < result) {
                result = chart.getMinPan();
            }
        }

        return result;
    }

    /**
     * Lays out all the children.
     */
    // LINE CHECK DISABLED: LocalVariableName
    private void layout() {
        if (mNeedsLayout) {
            // STYLE CHECK DISABLED: MagicNumber
            mLeftAxisViewWidth = 0;
            mRightAxisViewWidth = 0;
            // Float.MAX_VALUE lets the first Math.min adopt a real value; the right-axis left edge
            // is only written back to charts that have a right axis, which is also when it gets
            // updated.
            mRightAxisViewLeft = Float.MAX_VALUE;
            mPlotViewLeft = 0f;
            mPlotViewRight = Float.MAX_VALUE;
            mPlotAreaLeft = 0f;
            mPlotAreaRight = 0f;

            Rectangle viewport = getView();
            float H = viewport.getHeight();
            float top = viewport.getTop();

            float[] heights = new float[mCharts.size()];
            int totalWeight = 0;

            Enumeration enumWeights = mWeights.elements();

            while (enumWeights.hasMoreElements()) {
                totalWeight += ((Integer) enumWeights.nextElement()).intValue();
            }

            for (int idx = 0; idx < heights.length; idx++) {
                // Each chart gets a share of the full viewport height in proportion to its weight;
                // weights 2 and 1 with H = 300 give heights 200 and 100.
                heights[idx] = ((Integer) mWeights.get(idx)).intValue() * (H / totalWeight);
            }

            int chartIdx = 0;

            for (Enumeration e = mCharts.elements(); e.hasMoreElements();) {
                float height = heights[chartIdx];
                Rectangle chartView = new Rectangle(viewport.getLeft(), top, viewport.getRight(), top + height);

                // The next chart starts one pixel below this one, so with a viewport top of 0 and
                // heights 200 and 100 the views run 0-200 and 201-301.
                top = top + height + 1;

                Chart chart = (Chart) e.nextElement();

                chart.setView(chartView);

                // Each child is first sized on its own within its view; the values collected below
                // then override its horizontal layout.
                SingleChartLayoutManager chartLayoutManager = new SingleChartLayoutManager();

                chartLayoutManager.layout(chart, chartView);

                Axis axis4Positioner = chart.getAxis(1); // left axis

                if (axis4Positioner != null) {
                    // The widest left axis over all charts is kept so every left axis can later be
                    // given the same width.
                    mLeftAxisViewWidth = Math.max(mLeftAxisViewWidth, axis4Positioner.getView().getWidth());
                }

                axis4Positioner = chart.getAxis(2); // right axis

                if (axis4Positioner != null) {
                    mRightAxisViewWidth = Math.max(mRightAxisViewWidth, axis4Positioner.getView().getWidth());
                    // Right axes share the widest width and the leftmost starting x.
                    mRightAxisViewLeft = Math.min(mRightAxisViewLeft, axis4Positioner.getView().getLeft());
                }

                axis4Positioner = chart.getAxis(4); // bottom axis

                if (axis4Positioner != null) {
                    Rectangle axisView = axis4Positioner.getView();
                    Rectangle axisArea = axis4Positioner.getArea();

                    // The shared plot span narrows to the overlap of all views seen: the greatest
                    // left edge and the smallest right edge.
                    mPlotViewLeft = Math.max(mPlotViewLeft, axisView.getLeft());
                    mPlotViewRight = Math.min(mPlotViewRight, axisView.getRight());
                    mPlotAreaLeft = Math.min(mPlotAreaLeft, axisArea.getLeft());
                    mPlotAreaRight = Math.max(mPlotAreaRight, axisArea.getRight());

                    // Reassigned for every chart with a bottom axis, so the last such chart in add
                    // order is kept.
                    mBottomAxisChart = chart;
                }

                chart.getAxis(3);

                Rectangle plotViewView = chart.getPlotView().getView();
                Rectangle plotViewArea = chart.getPlotView().getArea();

                // Every chart's plot view narrows the shared span too, even when the chart has no
                // bottom axis.
                mPlotViewLeft = Math.max(mPlotViewLeft, plotViewView.getLeft());
                mPlotViewRight = Math.min(mPlotViewRight, plotViewView.getRight());
                mPlotAreaLeft = Math.min(mPlotAreaLeft, plotViewArea.getLeft());
                mPlotAreaRight = Math.max(mPlotAreaRight, plotViewArea.getRight());

                chartIdx++;
            }

            // Second pass: with all charts measured, the shared values are applied so axes and
            // plot areas line up vertically across the charts.
            for (Enumeration e = mCharts.elements(); e.hasMoreElements();) {
                Chart chart = (Chart) e.nextElement();
                Axis axis4Positioner = chart.getAxis(1); // left axis

                if (axis4Positioner != null) {
                    axis4Positioner.getView().setWidth(mLeftAxisViewWidth);
                }

                axis4Positioner = chart.getAxis(2); // right axis

                if (axis4Positioner != null) {
                    // Right axes move to the shared left edge and take the shared width.
                    axis4Positioner.getView().setLeft(mRightAxisViewLeft);
                    axis4Positioner.getView().setWidth(mRightAxisViewWidth);
                }

                axis4Positioner = chart.getAxis(4); // bottom axis

                if (axis4Positioner != null) {
                    Rectangle area = axis4Positioner.getArea();

                    // The bottom axis area matches the shared plot span exactly, while its view
                    // extends one pixel further on each side.
                    area.setLeft(mPlotViewLeft);
                    area.setRight(mPlotViewRight);

                    area = axis4Positioner.getView();
                    area.setLeft(mPlotViewLeft - 1f);
                    area.setRight(mPlotViewRight + 1f);
                }

                axis4Positioner = chart.getAxis(3);

                // Axis 3, when present, gets the same view span as the bottom axis, one pixel
                // wider than the plot span on each side.
                if (axis4Positioner != null) {
                    Rectangle view = axis4Positioner.getView();

                    view.setLeft(mPlotViewLeft - 1f);
                    view.setRight(mPlotViewRight + 1f);
                }

                Rectangle plotViewArea = chart.getPlotView().getArea();

                // The plot view's area and view both take the shared span, matching the bottom
                // axis area.
                plotViewArea.setLeft(mPlotViewLeft);
                plotViewArea.setRight(mPlotViewRight);

                Rectangle plotViewView = chart.getPlotView().getView();

                plotViewView.setLeft(mPlotViewLeft);
                plotViewView.setRight(mPlotViewRight);
            }

            // Cleared only after both passes, so later renders reuse these positions until a new
            // view, a chart change or zoomOut sets it again.
            mNeedsLayout = false;
        }
    }

    /**
     * Children are laid out only by the private layout() during render, so a layout request
     * arriving here changes nothing.
     */
    @Override
    public void layout(Chart chart, Rectangle view) {
        // Do nothing
    }

    /**
     * Invalidation by a child does not set mNeedsLayout; only this class's own changes trigger a
     * new layout.
     */
    @Override
    public void invalidateLayout(Chart chart) {
        // do nothing
    }
}
// STYLE CHECK ENABLED: HiddenField
// STYLE CHECK ENABLED: Indentation
// LINE CHECK ENABLED: LocalVariableName
