package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.ui.Point;
import com.torlelor.mobile.ui.Rectangle;
import com.torlelor.mobile.ui.Renderer;
import com.torlelor.mobile.util.Timeseries;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Draws dashed horizontal and vertical lines through the selected point and reports the selected
 * value to listeners.
 */
public class SelectionCrossHairs extends Plot {

    private int color;
    private Vector listeners = new Vector();

    public SelectionCrossHairs(int color, Timeseries timeseries, double min, double max) {
        super(min, max, timeseries);
        this.color = color;

    }

    public void selectPoint(Point p) {

        // The parent clamps the index to the series range first, so the lookup below stays in
        // bounds while the series is not empty; an empty or missing series leaves nothing selected.
        super.selectPoint(p);

        Timeseries timeseries = getTimeseries();
        int selectedIndex = getSelectedIndex();
        if (timeseries == null || selectedIndex < 0 || UNSELECTED == selectedIndex) {
            unselectPoint();
            return;
        }
        double value = timeseries.get(selectedIndex);

        for(Enumeration e = listeners.elements(); e.hasMoreElements();) {
            SelectionListener listener = (SelectionListener)e.nextElement();
            // Listeners are called in the order they were added.
            listener.onSelected(value);
        }
    }

    public void unselectPoint() {

        super.unselectPoint();

        for(Enumeration e = listeners.elements(); e.hasMoreElements();) {
            SelectionListener listener = (SelectionListener)e.nextElement();
            listener.onUnSelected();
        }
    }

    public void addSelectionListener(SelectionListener listener) {
        listeners.addElement(listener);
    }

    public void removeSelectionListener(SelectionListener listener) {
        listeners.removeElement(listener);
    }

    public void render(Renderer renderer) {

        int selectedIndex = getSelectedIndex();
        Timeseries timeseries = getTimeseries();

        // Draws nothing until a point has been selected.
        if (UNSELECTED != selectedIndex) {

            Rectangle area = getArea();
            Rectangle view = getView();

            float step = getStep(area);
            double value = timeseries.get(selectedIndex);

            // Places the vertical line at the middle of the selected point's slot, matching where
            // the line layers put their points.
            float x = area.getLeft() + (selectedIndex * step) + step / 2;
            float y = getPointY(area, value);

            // we draw a line from the y-pos horizontally across and a vertical for x up and down
            renderer.setColor(color);
            // Both lines span the whole view, not just the plot area.
            renderer.drawStippleLine(x, view.getTop(), x, view.getBottom());
            renderer.drawStippleLine(view.getLeft(), y, view.getRight(), y);
        }
    }
}
