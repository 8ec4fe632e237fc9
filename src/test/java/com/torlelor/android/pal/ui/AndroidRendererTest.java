/*
 * Checks with real native drawing that AndroidRenderer.fillPath fills only the polygon through the
 * path's points, not a shape that reaches back to the origin.
 */
package com.torlelor.android.pal.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.torlelor.mobile.ui.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The chart renderer fills a path through its points only, from the first point on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AndroidRendererTest {
    @Test
    public void fillPathStartsAtTheFirstPoint() {
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        Path triangle = new Path();
        triangle.lineTo(10, 20);
        triangle.lineTo(20, 10);
        triangle.lineTo(20, 20);

        new AndroidRenderer(new Canvas(bitmap), paint).fillPath(triangle);

        // (16,18) is inside: 16+18 > 30 puts it on the (20,20) side of the edge x+y=30, and within
        // x,y ≤ 20.
        assertEquals("inside the triangle", Color.RED, bitmap.getPixel(16, 18));
        // A new bitmap is transparent, so 0 means nothing was painted here.
        assertEquals("between the origin and the first point", 0, bitmap.getPixel(5, 8));
    }
}
