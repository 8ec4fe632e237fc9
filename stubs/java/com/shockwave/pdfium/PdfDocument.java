// Stand-in for Pdfium (a renderer, not served by any registry): only the members this app calls.
package com.shockwave.pdfium;

import android.graphics.pdf.PdfRenderer;

/**
 * An open PDF; the stand-in keeps the platform renderer that PdfiumCore draws its pages with.
 */
public class PdfDocument {
    final PdfRenderer renderer;

    PdfDocument(PdfRenderer renderer) {
        this.renderer = renderer;
    }
}
