/*
 * Draws horizontal grid lines at the vertical axis's tick positions and vertical grid lines at the
 * horizontal axis's tick positions, each spanning the full view. For each axis, fine ticks are
 * drawn first as stippled lines in the fine colour, then coarse ticks as solid lines in the coarse
 * colour, so coarse lines land over fine ones at a shared position. Either axis may be null, and
 * ticks that fall outside the view are skipped.
 */
package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.ui.Rectangle;
import com.torlelor.mobile.ui.Renderer;

// LINE CHECK DISABLED: LineLength

/**
 * Grid lines. This renders plot lines at the given tick locations.
 *
 * @see Axis#getFineTickLocations()
 * @see Axis#getCoarseTickLocations()
 */
public class GridLines extends Plot {

    private final int coarseColour;
    private final int fineColour;

    private final Axis verticalAxis;
    private final Axis horizontalAxis;

    /**
     * The constructor.
     *
     * @param coarseColour The colour for the coarse lines.
     * @param fineColour The colour for the fine lines.
     * @param verticalAxis The vertical axis.
     * @param horizontalAxis The horizontal axis.
     */
    public GridLines(int coarseColour, int fineColour, Axis verticalAxis, Axis horizontalAxis) {
        // No timeseries and a zero range go to the Plot base, because every line position comes
        // from the axes' tick locations instead.
        super(0, 0, null);

        this.coarseColour = coarseColour;
        this.fineColour = fineColour;
        this.verticalAxis = verticalAxis;
        this.horizontalAxis = horizontalAxis;
    }

    @Override
    public void render(Renderer renderer) {
        float top;
        float bottom;

        float left;
        float right;

        int i;
        Rectangle view = getView();

        // Ticks of the vertical axis are y positions, so each gives a horizontal line from the
        // view's left edge to its right edge.
        if (verticalAxis != null) {
            float[] fineTicks = verticalAxis.getFineTickLocations();

            // A null or empty tick array skips the whole group, including the colour change.
            if ((fineTicks != null) && (fineTicks.length != 0)) {
                renderer.setColor(fineColour);

                top = view.getTop();
                bottom = view.getBottom();
                left = view.getLeft();
                right = view.getRight();

                for (i = 0; i < fineTicks.length; i++) {
                    float locn = fineTicks[i];

                    // The bounds are inclusive, so a tick exactly on an edge is still drawn; with
                    // a view from 10 to 110, ticks at 10 and 110 draw and one at 111 does not.
                    if ((locn >= top) && (locn <= bottom)) {
                        renderer.drawStippleLine(left, locn, right, locn);
                    }
                }
            }

            // Coarse ticks come after the fine ones so their solid lines paint over any stippled
            // line at the same position.
            float[] coarseTicks = verticalAxis.getCoarseTickLocations();

            if ((coarseTicks != null) && (coarseTicks.length != 0)) {
                renderer.setColor(coarseColour);

                top = view.getTop();
                bottom = view.getBottom();
                left = view.getLeft();
                right = view.getRight();

                for (i = 0; i < coarseTicks.length; i++) {
                    float locn = coarseTicks[i];

                    if ((locn >= top) && (locn <= bottom)) {
                        renderer.drawLine(left, locn, right, locn);
                    }
                }
            }
        }

        // Ticks of the horizontal axis are x positions, so each gives a vertical line from the
        // view's top edge to its bottom edge.
        if (horizontalAxis != null) {
            float[] fineTicks = horizontalAxis.getFineTickLocations();

            if ((fineTicks != null) && (fineTicks.length != 0)) {
                renderer.setColor(fineColour);

                top = view.getTop();
                bottom = view.getBottom();
                left = view.getLeft();
                right = view.getRight();

                for (i = 0; i < fineTicks.length; i++) {
                    float locn = fineTicks[i];

                    // Here the range check uses left and right, since these ticks run along the x
                    // direction.
                    if ((locn >= left) && (locn <= right)) {
                        renderer.drawStippleLine(locn, top, locn, bottom);
                    }
                }
            }

            float[] coarseTicks = horizontalAxis.getCoarseTickLocations();

            if ((coarseTicks != null) && (coarseTicks.length != 0)) {
                renderer.setColor(coarseColour);

                top = view.getTop();
                bottom = view.getBottom();
                left = view.getLeft();
                right = view.getRight();

                for (i = 0; i < coarseTicks.length; i++) {
                    float locn = coarseTicks[i];

                    if ((locn >= left) && (locn <= right)) {
                        renderer.drawLine(locn, top, locn, bottom);
                    }
                }
            }
        }
    }
}
// LINE CHECK ENABLED: LineLength
