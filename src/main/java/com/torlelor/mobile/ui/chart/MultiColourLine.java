/*
 * Draws a series as a polyline whose segments switch between two colours, depending on whether the
 * matching entry of a parallel times series falls inside any trading session. render gets the
 * visible index range from the Plot base, backs up one more point and skips leading NaN values. It
 * then draws one segment per point, using getStep for spacing and isInSession for colour. Both
 * series are read by the same index.
 */
package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.ui.Rectangle;
import com.torlelor.mobile.ui.Renderer;
import com.torlelor.mobile.util.Timeseries;
import com.torlelor.mobile.util.TradingSession;

public class MultiColourLine extends Plot {

    private final Timeseries mTimes;
    private final int mInSessionColour;
    private final int mOutOfSessionColour;
    private final TradingSession[] mSessions;

    public MultiColourLine(int inSessionColour, int outOfSessionColour, Timeseries timeseries, Timeseries times,
                TradingSession[] sessions, double min, double max) {
        super(min, max, timeseries);
        mInSessionColour = inSessionColour;
        mOutOfSessionColour = outOfSessionColour;
        mTimes = times;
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

        int findFirstVisiblePointForView = findFirstVisiblePointForView(view);
        int findLastVisiblePointForView = findLastVisiblePointForView(view, timeseries.length());

        // The base finder already steps back one index; this steps back once more so that a
        // segment entering from the left edge is drawn, stopping at zero.
        if (findFirstVisiblePointForView != 0) {
            findFirstVisiblePointForView--;
        } else {
            findFirstVisiblePointForView = 0;
        }

        // we centralise the bar
        startX += (findFirstVisiblePointForView * gapWidth) + gapWidth / 2;

        // Leading NaN values have no y position, so x advances with the index past them. If every
        // remaining value is NaN, nothing is drawn.
        while((findFirstVisiblePointForView < timeseries.length()) && Double.isNaN(timeseries.get(findFirstVisiblePointForView))) {
            // increase x and i
            startX += gapWidth;
            findFirstVisiblePointForView++;
        }

        if (findFirstVisiblePointForView >= timeseries.length()) {
            return;
        }

        double value = timeseries.get(findFirstVisiblePointForView);
        float startY = getPointY(rectangle, value);

        for (int i = findFirstVisiblePointForView + 1; i <= findLastVisiblePointForView; ++i) {

            // Each segment takes its colour from the time at its right-hand point.
            if (isInSession((long)mTimes.get(i))) {
                renderer.setColor(mInSessionColour);
            } else {
                renderer.setColor(mOutOfSessionColour);
            }

            value = timeseries.get(i);
        	
            // With a 300-wide area and 100 points the step is 3, so point i is centred at left +
            // 3i + 1.5.
            float endX = startX + gapWidth;
            float endY = getPointY(rectangle, value);

            renderer.drawLine(startX, startY, endX, endY);

            startX = endX;	
            startY = endY;				
        }
    }

    @Override
    protected float getStep(Rectangle rectangle) {
        // we want to divide up the entire chart area based on the amount of points in the timeseries
        float pointCount = (float)getTimeseries().length();
        return rectangle.getWidth() / pointCount;
    }


    private boolean isInSession(long time) {

        for (int i = 0; i < mSessions.length; ++i) {

            TradingSession session = mSessions[i];

            // Start is exclusive and end inclusive: for a session from 100 to 200, time 100 is out
            // and 200 is in. With no sessions, every segment is out of session.
            if (time > session.getStart() && time <= session.getEnd()) {
                return true;
            }
        }

        return false;

    }
}
