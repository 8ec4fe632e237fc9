/*
 * Shades out-of-session stretches: this plot's series holds times, and each run of consecutive
 * times outside every trading session becomes a filled band spanning the view's height, with a
 * stipple line at each transition. render walks the visible times and keeps one open Path. It
 * opens the path where a session ends and fills it where the next begins; a band still open after
 * the last visible point closes at the view's right edge. The 0-to-1 range given to the base is
 * not used for placement.
 */
package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.ui.Path;
import com.torlelor.mobile.ui.Rectangle;
import com.torlelor.mobile.ui.Renderer;
import com.torlelor.mobile.util.Timeseries;
import com.torlelor.mobile.util.TradingSession;

public class SessionBands extends Plot {

    private final int mOutOfSessionColour;
    private final TradingSession[] mSessions;

    public SessionBands(int outOfSessionColour, Timeseries times, TradingSession[] sessions) {
        super(0, 1, times);
        mOutOfSessionColour = outOfSessionColour;
        mSessions = sessions;
    }

    public float getPreferredWidth() {
        return getTimeseries().length() * 1;
    }

    public void render(Renderer renderer) {

        Rectangle view = getView();
        Rectangle rectangle = getArea();
        Timeseries timeseries = getTimeseries();

        float gapWidth = getStep(rectangle);

        float startX = rectangle.getLeft();

        renderer.setAntiAlias(true);

        renderer.setColor(mOutOfSessionColour);

        int findFirstVisiblePointForView = findFirstVisiblePointForView(view);
        int findLastVisiblePointForView = findLastVisiblePointForView(view, timeseries.length());

        // The base finder already steps back one index; this steps back once more so a band
        // entering from the left is still started.
        if (findFirstVisiblePointForView != 0) {
            findFirstVisiblePointForView--;
        } else {
            findFirstVisiblePointForView = 0;
        }

        float startY = view.getTop() + 1;
        float endY = view.getBottom() - 1;

        // When drawing starts at index 0, the band begins at the area's left edge rather than half
        // a step in, so the first slot is shaded whole.
        if (findFirstVisiblePointForView == 0) {
            // the first band starts at the left edge of the area
            startX = rectangle.getLeft();
        } else {
            // we centralise the bar
            startX += (findFirstVisiblePointForView * gapWidth) + gapWidth / 2;
        }

        // NaN times are skipped with x advancing one step each; if all remaining times are NaN
        // there is nothing to shade.
        while((findFirstVisiblePointForView < timeseries.length()) && Double.isNaN(timeseries.get(findFirstVisiblePointForView))) {
            // increase x and i
            startX += gapWidth;
            findFirstVisiblePointForView++;
        }

        if (findFirstVisiblePointForView >= timeseries.length()) {
            return;
        }

        boolean lastDrawn = false;

        // This band only gets filled if the first point is out of session; an in-session start has
        // it replaced at the first in-to-out transition.
        Path p = new Path();
        p.lineTo(startX + 1 , startY);
        p.lineTo(startX + 1 , endY);

        boolean mLastWasInSession = isInSession((long)timeseries.get(findFirstVisiblePointForView));

        for (int i = findFirstVisiblePointForView + 1; i <= findLastVisiblePointForView; ++i) {

            if (mLastWasInSession && !isInSession((long)timeseries.get(i))) {

                // Time transition from in-session to non-session, draw a stipple line and start a new band

                long time = (long)timeseries.get(i);

                // The new band opens at the centre of point i, the first out-of-session time: with
                // step 4 and i = 10 that is left + 42.
                startX = (i * gapWidth) + gapWidth / 2 + rectangle.getLeft();

                p = new Path();
                p.lineTo(startX + 1, startY);
                p.lineTo(startX + 1, endY);

                lastDrawn = false;
                renderer.setColor(0xFFFFFFFF);
                renderer.drawStippleLine(startX, startY, startX, endY);

                mLastWasInSession = false;

            } else if (!mLastWasInSession && isInSession((long)timeseries.get(i))) {

                // Time transition from non-session to in-session, fill the band and stipple it

                startX = ((i > 0) ? (i - 1) : i) * gapWidth + gapWidth / 2 + rectangle.getLeft();

                // The band closes at the centre of point i − 1, the last out-of-session time, and
                // is then filled.
                p.lineTo(startX, endY);
                p.lineTo(startX, startY);
                p.close();

                renderer.setColor(mOutOfSessionColour);
                renderer.fillPath(p);

                lastDrawn = true;

                renderer.setColor(0xFFFFFFFF);
                renderer.drawStippleLine(startX, startY, startX, endY);

                mLastWasInSession = true;
                p = null;
            }
        }

        // Here p is never null, because it is cleared only when the state turns in-session and
        // recreated whenever it turns out again.
        if (!lastDrawn && !mLastWasInSession) {
            // draw closing part
            p.lineTo(view.getRight(), endY);
            p.lineTo(view.getRight(), startY);
            p.close();
            renderer.setColor(mOutOfSessionColour);
            renderer.fillPath(p);
        }
    }

    protected float getStep(Rectangle rectangle) {
        // we want to divide up the entire chart area based on the amount of points in the timeseries
        float pointCount = (float)getTimeseries().length();
        return rectangle.getWidth() / pointCount;
    }

    /**
     * A time equal to a session's start counts as out; with no sessions the whole visible span
     * becomes one band.
     */
    private boolean isInSession(long time) {

        for (int i = 0; i < mSessions.length; ++i) {

            TradingSession session = mSessions[i];

            if (time > session.getStart() && time <= session.getEnd()) {

                return true;
            }
        }

        return false;
    }
}
