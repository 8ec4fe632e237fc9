/*
 * Zooms about a Point with separate x and y magnification factors, and zooms out.
 */
package com.torlelor.mobile.ui;

public interface Zoomable {
    public void zoom(Point p, float xMagnify, float yMagnify);
    public void zoomOut();
}
