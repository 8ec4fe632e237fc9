// Stand-in for Pdfium (a renderer, not served by any registry): only the members this app calls.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class PdfiumCore {
    private final Context context;

    public PdfiumCore(Context context) {
        this.context = context;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return new PdfDocument(new PdfRenderer(fd));
    }

    public int getPageCount(PdfDocument doc) {
        return doc.renderer.getPageCount();
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    public int getPageWidthPoint(PdfDocument doc, int index) {
        PdfRenderer.Page page = doc.renderer.openPage(index);
        try {
            return page.getWidth();
        } finally {
            page.close();
        }
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        PdfRenderer.Page page = doc.renderer.openPage(index);
        try {
            return page.getHeight();
        } finally {
            page.close();
        }
    }

    /** Draws the page scaled into the given area of the bitmap. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY) {
        PdfRenderer.Page page = doc.renderer.openPage(pageIndex);
        try {
            Matrix matrix = new Matrix();
            matrix.postScale((float) drawSizeX / page.getWidth(), (float) drawSizeY / page.getHeight());
            matrix.postTranslate(startX, startY);
            page.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        } finally {
            page.close();
        }
    }

    public void closeDocument(PdfDocument doc) {
        doc.renderer.close();
    }
}
