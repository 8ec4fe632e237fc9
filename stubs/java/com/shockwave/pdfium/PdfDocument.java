// Stand-in for Pdfium (a renderer, not served by any registry): only the members this app calls.
package com.shockwave.pdfium;

/**
 * An open PDF: what the stand-in read from the file itself, its page count (the
 * "/Type /Page" objects) and the page size in points (the first /MediaBox, else A4).
 */
public class PdfDocument {
    final int pageCount;
    final int pageWidth;
    final int pageHeight;

    PdfDocument(int pageCount, int pageWidth, int pageHeight) {
        this.pageCount = pageCount;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }
}
