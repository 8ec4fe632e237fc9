/*
 * Base for text drawers that hold one Renderer; drawString passes text straight to it, and
 * subclasses may override it.
 */
package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.ui.Renderer;

// package private
abstract class StringDrawer {

    /**
     * Renderer
     */
    protected final Renderer mRenderer;

    /**
     * Constructor
     */
    StringDrawer(Renderer renderer) {
        this.mRenderer = renderer;
    }

    /**
     * Draws at x, y
     */
    void drawString(String what, float x, float y) {
        mRenderer.drawString(what, x, y);
    }
}
