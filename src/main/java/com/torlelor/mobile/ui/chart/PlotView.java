package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.ui.Point;
import com.torlelor.mobile.ui.Renderable;
import com.torlelor.mobile.ui.Renderer;
import com.torlelor.mobile.ui.Widget;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Internally we use our widgets as plots in order to not have to
 * concern ourselves with the margin.  As such, since a plot
 * is derived from a widget, this makes PlotView a plot! :)
 */
public class PlotView extends Plot {

    /**
     * Child layers, drawn in insertion order so later ones paint over earlier ones.
     */
    private Vector mWidgets;

    public PlotView() {

        // Has no series or value range of its own; it only forwards work to its children.
        super(0.0, 0.0, null);
        mWidgets = new Vector();

    }

    /**
     * Tallest preferred height of any child, or -1 when there are none.
     */
    public float getPreferredHeight() {

        float height =-1;

        for (Enumeration e = mWidgets.elements(); e.hasMoreElements();) {

            Widget plot = (Widget)e.nextElement();
            height = Math.max(height, plot.getPreferredHeight());
        }

        return height;
    }

    /**
     * Every child must be a Plot here, or the cast fails.
     */
    public void selectPoint(Point p) {

        for (Enumeration e = mWidgets.elements(); e.hasMoreElements();) {

            Plot plot = (Plot)e.nextElement();
            plot.selectPoint(p);
        }
    }

    public void unselectPoint( ) {

        for (Enumeration e = mWidgets.elements(); e.hasMoreElements();) {

            Plot plot = (Plot)e.nextElement();
            plot.unselectPoint();
        }
    }

    /**
     * Returns the first index above 0 reported by a child; otherwise the last child's value, or
     * UNSELECTED when empty.
     */
    public int getSelectedIndex() {

        int selectedAt = UNSELECTED;

        for (Enumeration e = mWidgets.elements(); e.hasMoreElements();) {

            Plot plot = (Plot)e.nextElement();
            selectedAt = plot.getSelectedIndex();
            if (selectedAt != UNSELECTED && selectedAt > 0) {
                break;
            }
        }

        return selectedAt;
    }

    /**
     * Widest preferred width of any child, or -1 when there are none.
     */
    public float getPreferredWidth() {

        float width =-1;

        for (Enumeration e = mWidgets.elements(); e.hasMoreElements();) {

            Widget plot = (Widget)e.nextElement();
            width = Math.max(width, plot.getPreferredWidth());
        }

        return width;
    }

    /**
     * Adds a Plot within this view
     */
    public void add(Widget plot) {
        mWidgets.addElement(plot);
    }

    /**
     * Adds a Plot within this view at the specified index
     */
    public void add(Widget plot, int position) {

        // Positions out of range are clamped to the front or the end rather than throwing.
        if (position < 0) {
            mWidgets.insertElementAt(plot, 0);
        } else if (position > mWidgets.size()) {
            add(plot);
        } else {
            mWidgets.insertElementAt(plot, position);
        }
    }

    /**
     * Clear all plots
     */
    public void clear() {
        mWidgets.removeAllElements();
    }

    public void render(Renderer renderer) {

        renderer.save();

        try {

            // Every child shares this view and area, so all layers line up on the same point
            // slots.
            renderer.setClippingRectangle(getView());

            for (Enumeration e = mWidgets.elements(); e.hasMoreElements();) {

                Widget plot = (Widget)e.nextElement();

                plot.setView(getView());
                plot.setArea(getArea());
                safeRender(plot, renderer);				
            }

        } finally {
            // Restored in finally so the clip and paint state do not leak even if a step above
            // throws.
            renderer.restore();
        }
    }

    private void safeRender(Renderable p, Renderer r) {

        // A child that throws is skipped so the remaining layers still render.
        if (p != null) {
            try {
                p.render(r);
            } catch (Exception e) {
                // we do this to not crash on a plot as it might bomb us
                // completely down the road
            }
        }
    }
}
