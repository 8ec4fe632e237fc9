/*
 * Builds Paint objects whose text size is given in density-independent units and scaled by the
 * screen's densityDpi over the 160 dpi baseline.
 */
package com.torlelor.android.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.DisplayMetrics;

public class PaintFactory {
    public static Paint makePaint(Context context, int textSize) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        float dpi = metrics.densityDpi;
        // For example, size 10 at 240 dpi gives 10 * 240 / 160 = 15 pixels.
        float size = textSize * dpi / 160f;
        Paint answer = new Paint();
        answer.setTextSize(size);
        return answer;
    }

    public static Paint makePaint(Context context) {
        return makePaint(context, 10);
    }
}
