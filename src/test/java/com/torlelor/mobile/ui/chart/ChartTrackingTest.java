/*
 * Checks that tracking a touch on a chart whose cross-hairs hold an empty price series, after the
 * chart has been given a view and drawn once, leaves the cross-hairs with no selected index.
 */
package com.torlelor.mobile.ui.chart;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.torlelor.android.pal.ui.AndroidRenderer;
import com.torlelor.mobile.ui.Point;
import com.torlelor.mobile.ui.Rectangle;
import com.torlelor.mobile.util.Timeseries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tracking a touch on a drawn chart whose price series has no bars.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartTrackingTest {
    @Test
    public void trackingOnAChartWithNoBarsSelectsNothing() {
        Chart chart = new Chart();
        // The empty Timeseries gives the cross-hairs no bars at all, so no index exists for the
        // tracked point to select.
        SelectionCrossHairs crossHairs = new SelectionCrossHairs(0xFFFFFFFF, new Timeseries(new double[0]), 0, 1);
        chart.add(crossHairs);
        chart.setView(new Rectangle(0, 0, 599, 399));
        // The view is set and the chart rendered before tracking, so the touch arrives on a chart
        // that has been drawn into the 600 by 400 bitmap.
        chart.render(new AndroidRenderer(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)), new Paint()));

        chart.showTracking(new Point(300, 200));
        assertEquals(Plot.UNSELECTED, crossHairs.getSelectedIndex());
    }
}
