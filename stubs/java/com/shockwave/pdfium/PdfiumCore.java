// Stand-in for Pdfium (a renderer, not served by any registry): only the members this app calls.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the page count and page size from the PDF file itself; it draws no page content, so a
 * rendered page stays as blank as the bitmap it is given.
 */
public class PdfiumCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    private final Context context;

    public PdfiumCore(Context context) {
        this.context = context;
    }

    /** Reads the whole file; one that does not start with "%PDF-" is refused, as Pdfium does. */
    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FileInputStream in = new FileInputStream(fd.getFileDescriptor());
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("File not in PDF format or corrupted.");
        }
        int pages = 0;
        for (Matcher page = PAGE.matcher(text); page.find(); ) {
            pages++;
        }
        Matcher box = MEDIA_BOX.matcher(text);
        if (box.find()) {
            return new PdfDocument(pages, Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                    Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2))));
        }
        return new PdfDocument(pages, 595, 842);
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pageCount;
    }

    /**
     * Pdfium returns a native page pointer; here it is the index itself.
     */
    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    /**
     * Ignores index: every page gets the first /MediaBox size, where Pdfium gives each page's own.
     */
    public int getPageWidthPoint(PdfDocument doc, int index) {
        return doc.pageWidth;
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        return doc.pageHeight;
    }

    /** Draws no content: the page shows as the bitmap's own (blank) pixels. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY) {
    }

    public void closeDocument(PdfDocument doc) {
    }
}
