package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.ui.Panable;
import com.torlelor.mobile.ui.Point;
import com.torlelor.mobile.ui.Rectangle;
import com.torlelor.mobile.ui.Renderable;
import com.torlelor.mobile.ui.Renderer;
import com.torlelor.mobile.ui.Widget;
import com.torlelor.mobile.ui.Zoomable;

public class Chart extends Widget implements Zoomable, Panable
{
    private Axis mBottomAxis;
    private Axis mLeftAxis;
    private Axis mRightAxis;
    private Axis mTopAxis;
    private Legend mLegend;
    private ChartLayoutManager mLayoutManager;
    private final PlotView mPlotView = new PlotView();

    /**
     * Creates a chart using a specified chart layout manager.
     * 
     * @param layoutManager
     *            the manager for laying out the chart
     */
    public Chart(ChartLayoutManager layoutManager)
    {
        super();
        this.setLayoutManager(layoutManager);
    }

    public Chart()
    {
        this(new SingleChartLayoutManager());
    }

    /**
     * Sets the layout of this chart.
     * 
     * @param view
     *            the new layout of this chart
     */
    public void setView(Rectangle view)
    {
        // The layout is invalidated before the new view is stored, and only when the view actually
        // changes. The legend is then re-placed against the new view.
        if (!view.equals(getView()))
        {
            this.mLayoutManager.invalidateLayout(this);
            
            super.setView(view);
            this.layoutLegend();
        }
    }

    /**
     * Set the object that actually handles the layout of this chart in its window.
     * 
     * @param layoutManager
     *            layoutManager that handles the layout of this chart in its window.
     */
    public void setLayoutManager(ChartLayoutManager layoutManager)
    {
        if (this.mLayoutManager != layoutManager)
        {
            // The incoming manager is told to drop any cached layout before it starts serving this
            // chart.
            layoutManager.invalidateLayout(this);
            this.mLayoutManager = layoutManager;
        }
    }

    /**
     * Returns the chart legend.
     * 
     * @return chart legend
     */
    public Legend getLegend()
    {
        return this.mLegend;
    }

    /**
     * Sets the chart legend.
     * 
     * @param legend
     *            legend to set
     */
    public void setLegend(Legend legend)
    {
        this.mLegend = legend;
    }

    /**
     * Adds a renderable to this chart. If the renderable is an axis, the axis will be added to the appropriate axis of
     * the chart.
     * 
     * @param renderable
     *            the renderable to add
     */
    public void add(Renderable renderable)
    {
        if (renderable instanceof Axis)
        {
            this.addAxis((Axis) renderable);
        }
        else
        {
            // Anything that is not an Axis must be a Widget, or this cast throws.
            this.mPlotView.add((Widget) renderable);
        }
    }

    /**
     * Adds a renderable to this chart at a particular location. If the renderable is an axis, the axis will be added to
     * the appropriate axis of the chart.
     * 
     * @param renderable
     *            the renderable to add
     * @param where
     *            z-index of the renderable.
     */
    public void add(Renderable renderable, int where)
    {
        if (renderable instanceof Axis)
        {
            this.addAxis((Axis) renderable);
        }
        else
        {
            this.mPlotView.add((Widget) renderable, where);
        }
    }

    /**
     * Adds an axis to this chart.
     * 
     * @param axis
     *            the axis to add
     */
    public void addAxis(Axis axis)
    {
        // A later axis with the same orientation replaces the earlier one. Unknown orientations
        // are ignored.
        switch (axis.getOrientation())
        {
            case Axis.LEFT:
                this.mLeftAxis = axis;
                break;

            case Axis.RIGHT:
                this.mRightAxis = axis;
                break;

            case Axis.TOP:
                this.mTopAxis = axis;
                break;

            case Axis.BOTTOM:
                this.mBottomAxis = axis;
                break;
        }
    }

    /**
     * Returns a chart axis.
     * 
     * @param axisOrientation
     *            orientation of the axis to return
     * 
     * @return chart axis in the specified orientation
     */
    public Axis getAxis(int axisOrientation)
    {
        Axis axis = null;

        switch (axisOrientation)
        {
            case Axis.LEFT:
                axis = this.mLeftAxis;
                break;

            case Axis.RIGHT:
                axis = this.mRightAxis;
                break;

            case Axis.TOP:
                axis = this.mTopAxis;
                break;

            case Axis.BOTTOM:
                axis = this.mBottomAxis;
                break;
        }

        return axis;
    }

    /**
     * Returns the plot view for this chart.
     * 
     * @return the plot view for this chart
     */
    public PlotView getPlotView()
    {
        return this.mPlotView;
    }

    /**
     * Resets the chart to a new, empty state.
     */
    public void clear()
    {
        this.mPlotView.clear();
        this.mLeftAxis = null;
        this.mBottomAxis = null;
        this.mRightAxis = null;
        this.mTopAxis = null;
    }

    /**
     * select part of the data set.
     * 
     * @param forWhere
     *            The point to select.
     */
    public void showTracking(Point forWhere)
    {
        if (this.isLaidOut())
        {
            this.mPlotView.selectPoint(forWhere);
            this.layoutLegend();
            if (this.mBottomAxis != null)
            {
                this.mBottomAxis.select(this.mPlotView.getSelectedIndex());
            }
        }
    }

    /**
     * Unselect the data set.
     */
    public void stopTracking()
    {
        if (this.isLaidOut())
        {
            this.mPlotView.unselectPoint();
            if (this.mLegend != null)
            {
                // Re-sends the selected index, which is now cleared, so the legend and axis drop
                // their highlight.
                this.mLegend.select(this.mPlotView.getSelectedIndex());
            }
            if (this.mBottomAxis != null)
            {
                this.mBottomAxis.select(this.mPlotView.getSelectedIndex());
            }
        }
    }

    /**
     * Renders this chart to the specified renderer.
     * 
     * @param renderer
     *            renderer to use
     * 
     * @see com.torlelor.mobile.ui.Widget#render(Renderer)
     */
    public void render(Renderer renderer)
    {
        // Workspace
        Rectangle rectangle = getView();

        // Layout the coordinate systems
        this.layout(rectangle);

        // Draw the elements of the chart around the outside
        // and render the centers of the charts
        this.safeRender(this.mLeftAxis, renderer);
        this.safeRender(this.mBottomAxis, renderer);
        this.safeRender(this.mRightAxis, renderer);
        this.safeRender(this.mTopAxis, renderer);
        this.safeRender(this.mPlotView, renderer);
        
        if (this.mLegend != null)
        {
            this.mLegend.render(renderer);
        }
    }

    /**
     * Pans this chart.
     * 
     * @param dx
     *            number of points to pan
     * @return number of points panned
     * 
     * @see com.torlelor.mobile.ui.Panable#pan(int)
     */
    public float pan(int dx)
    {
        float pan;

        if (!this.isLaidOut())
        {
            pan = 0;
        }
        else
        {
            // The pan direction is inverted relative to dx.
            pan = -dx;
            
            Rectangle area = this.mPlotView.getArea();
            Rectangle view = this.mPlotView.getView();
            float minX = area.getLeft();
            float maxX = area.getRight();

            // Clamps the move so the area's edge never passes the view's edge. For example, with
            // view.right 100, area.right 120 and pan -30, the pan becomes -20.
            if (pan < 0 && view.getRight() <= maxX)
            {
                float extremePoint = (view.getRight() - maxX);
                pan = java.lang.Math.min(0, java.lang.Math.max(extremePoint, pan));
            }
            else if (pan > 0 && view.getLeft() >= minX)
            {
                float extremePoint = (view.getLeft() - minX);
                pan = java.lang.Math.max(0, java.lang.Math.min(extremePoint, pan));
            }

            // The bottom axis moves with the plot area so its labels stay aligned with the data.
            if (this.mBottomAxis != null)
            {
                this.mBottomAxis.getArea().move(pan, 0);
            }

            area.move(pan, 0);
        }

        return pan;
    }

    /**
     * Returns the minimum pan position; always 0.
     * 
     * @return 0
     * 
     * @see com.torlelor.mobile.ui.Panable#getMinPan()
     */
    public int getMinPan()
    {
        return 0;
    }

    /**
     * Returns the maximum pan position; always 0.
     * 
     * @return 0
     * 
     * @see com.torlelor.mobile.ui.Panable#getMaxPan()
     */
    public int getMaxPan()
    {
        return 0;
    }

    /**
     * Set the zoom level of the chart.
     * 
     * @param centre
     *            The center of the zoom.
     * @param horizontalZoom
     *            Level of horizontal zoom.
     * @param verticalZoom
     *            Level of vertical zoom.
     * 
     * 
     * @see com.torlelor.mobile.ui.Zoomable#zoom(Point, float, float)
     */
    public void zoom(Point centre, float horizontalZoom, float verticalZoom)
    {
        if (this.isLaidOut())
        {
            Rectangle area = this.mPlotView.getArea();
            Rectangle view = this.mPlotView.getView();
            Point scaledCentre = this.viewPointToAreaPoint(centre);

            // A zoom that would shrink the area below the width left after the side axes is
            // ignored.
            float p = area.getWidth() + horizontalZoom;

            if (!(p < this.getMinimumWidth()))
            {
                // Scales the zoom to the area's current magnification so each step feels the same
                // at any zoom level.
                horizontalZoom = horizontalZoom * (area.getWidth() / view.getWidth());
                float centreX = scaledCentre.getX() / area.getWidth();

                // Splits the growth around the centre's relative position. For example, a centre
                // at 0.25 of the width with zoom 8 gives 2 on the left and 6 on the right.
                float minX = horizontalZoom * (1 - centreX);
                float maxX = (horizontalZoom * centreX);
                
                area.inflate(-maxX, -verticalZoom / 2, minX, verticalZoom / 2);
    
                if (this.mBottomAxis != null && this.mBottomAxis.getArea() != null)
                {
                    this.mBottomAxis.getArea().inflate(-maxX, -verticalZoom / 2, minX, verticalZoom / 2);
                }
            }
        }
    }

    /**
     * Sets the zoom to none and clears the previously set chart and bottom axis areas.
     * 
     * @see com.torlelor.mobile.ui.Zoomable#zoomOut()
     */
    public void zoomOut()
    {
        // A null area makes isLaidOut false until the layout manager sets a new one.
        this.setArea(null);
        this.mPlotView.setArea(null);
        
        if (this.mBottomAxis != null)
        {
            this.mBottomAxis.setArea(null);
        }
    }

    private void safeRender(Widget w, Renderer r)
    {
        if (w != null)
        {
            try
            {
                // save and restore isolate each part's renderer state. Exceptions are swallowed so
                // one failing part does not stop the rest from drawing.
                r.save();
                w.render(r);
            }
            catch (Exception ex)
            {
            }
            finally
            {
                r.restore();
            }
        }
    }

    /**
     * The chart width minus the left and right axes. When an axis has no view yet, its preferred
     * width is used instead.
     */
    private float getMinimumWidth()
    {
        float width = this.getView().getWidth();
        Rectangle axisArea;

        // left axis area
        if (this.mLeftAxis != null)
        {
            axisArea = this.mLeftAxis.getView();

            if (axisArea == null)
            {
                width -= this.mLeftAxis.getPreferredWidth();

            }
            else
            {
                width -= axisArea.getWidth();
            }
        }

        // right axis area
        if (this.mRightAxis != null)
        {
            axisArea = this.mRightAxis.getView();

            if (axisArea == null)
            {
                width -= this.mRightAxis.getPreferredWidth();

            }
            else
            {
                width -= axisArea.getWidth();
            }
        }

        return width;
    }
    
    private void layout(Rectangle rectangle)
    {
        this.mLayoutManager.layout(this, rectangle);
    }

    private boolean isLaidOut()
    {
        return this.mPlotView.getArea() != null && this.mPlotView.getView() != null;
    }

    private void layoutLegend()
    {
        if (this.mLegend != null)
        {
            // place our legend at the top-left of this chart
            // and make sure we update it with the tracking point
            Rectangle view = this.getView();
            // Insets the legend by a tenth of the chart's width and height from the top-left
            // corner.
            float x = view.getWidth() / 10;
            float y = view.getHeight() / 10;

            this.mLegend.setLeft(view.getLeft() + x);
            this.mLegend.setTop(view.getTop() + y);
            this.mLegend.select(this.mPlotView.getSelectedIndex());
        }
    }

    /*
     * Converts a view point into coordinates relative to the plot area.
     */
    protected Point viewPointToAreaPoint(Point viewPoint)
    {
        Rectangle rectangle = this.mPlotView.getArea();
        
        float finalX = viewPoint.getX() - rectangle.getLeft();
        float finalY = viewPoint.getY() - rectangle.getTop(); 

        return new Point(finalX, finalY);
    }
}
