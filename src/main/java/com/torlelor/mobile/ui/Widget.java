package com.torlelor.mobile.ui;

/**
 * Area and view start out null, so they must be set before viewPointToAreaPoint or any rendering
 * uses them.
 */
public abstract class Widget implements Renderable {

    private Rectangle area;
    private Rectangle view;

    public Rectangle getArea() {
        return area;
    }

    public void setArea(Rectangle area) {
        this.area = area;
    }

    public Rectangle getView() {
        return view;
    }

    public void setView(Rectangle view) {
        this.view = view;
    }

    /** @return desired height. -1 if not applicable. */
    public float getPreferredHeight() {
        return -1;
    }

    /** @return desired width. -1 if not applicable. */
    public float getPreferredWidth() {
        return -1;
    }

    /**
     * Some convenience widgets have no view concept so do not override this.
     */
    protected Point viewPointToAreaPoint(Point viewPoint) {
        Rectangle area = getArea();

        // The area's top-left corner is subtracted, so a view point (15,20) with the area at
        // (10,5) maps to (5,15).
        return new Point(viewPoint.getX() - area.getLeft(), viewPoint.getY()
                - area.getTop());
    }
}
