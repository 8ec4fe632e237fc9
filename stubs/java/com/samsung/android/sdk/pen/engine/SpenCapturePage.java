// Stand-in for the Samsung Pen SDK (not served by any registry): only the members this app calls.
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

/** Renders a page into a bitmap. */
public class SpenCapturePage {

    private SpenPageDoc page;

    public SpenCapturePage(Context context) {
    }

    public void setPageDoc(SpenPageDoc page) {
        this.page = page;
    }

    public Bitmap captureRect(RectF rect) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) rect.width()), Math.max(1, (int) rect.height()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-rect.left, -rect.top);
        if (page != null) {
            page.draw(canvas);
        }
        return bitmap;
    }

    public void close() {
        page = null;
    }
}
