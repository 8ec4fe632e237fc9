// Stand-in for AndroidPdfViewer's PDFView (not served by any registry): only the members this app calls.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.shockwave.pdfium.PdfiumCore;

import java.io.File;

/** A page view; this stand-in draws no pages, it only knows how many the loaded file has. */
public class PDFView extends RelativeLayout {
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPageCount() {
        return pageCount;
    }

    private int currentPage;

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public void jumpTo(int page) {
        currentPage = page;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Loads a file: the stand-in only counts its pages, with the Pdfium stand-in. */
    public class Configurator {
        private final File file;

        Configurator(File file) {
            this.file = file;
        }

        /**
         * Counts pages at once on this thread; the library loads in the background.
         */
        public void load() {
            int pages = 0;
            try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)) {
                PdfiumCore core = new PdfiumCore(getContext());
                pages = core.getPageCount(core.newDocument(descriptor));
            } catch (Exception e) {
                // An unreadable file has no pages; a failure to close after reading keeps the count.
            }
            pageCount = pages;
            currentPage = 0;
        }
    }
}
