/*
 * run does its work on the thread that calls it. If the output file already exists it skips
 * rendering; otherwise it opens the PDF read-only with Pdfium, renders the page onto a white
 * bitmap, writes a PNG and closes the document. The listener gets the page and absolute path after
 * a skip or a successful write, but not after an out-of-range page or any exception.
 */
package core2.maz.com.core2.features.pdfviewer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Renders one page of a PDF into a PNG thumbnail file and tells the listener (when there is one)
 * the page and the file path. Pages keep their aspect ratio at THUMBNAIL_WIDTH pixels wide.
 */
public class RenderTask implements Runnable {
    private static final int THUMBNAIL_WIDTH = 200;

    private final int position;
    private final File output;
    private final Uri fileUri;
    private final PdfiumCore pdfiumCore;
    private final ThumbnailAdapter.OnImageLoadedListener imageLoadedListener;
    private final long createdAt;

    public RenderTask(int position, File output, Uri fileUri, PdfiumCore pdfiumCore, ThumbnailAdapter.OnImageLoadedListener imageLoadedListener, long createdAt) {
        this.position = position;
        this.output = output;
        this.fileUri = fileUri;
        this.pdfiumCore = pdfiumCore;
        this.imageLoadedListener = imageLoadedListener;
        this.createdAt = createdAt;
    }

    @Override
    public void run() {
        if (!output.exists()) {
            try {
                ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(fileUri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
                PdfDocument document = pdfiumCore.newDocument(fd);
                try {
                    // Invalid positions return before openPage, and the finally block still closes
                    // the document.
                    if (position < 0 || position >= pdfiumCore.getPageCount(document)) {
                        return;
                    }
                    pdfiumCore.openPage(document, position);
                    int pageWidth = pdfiumCore.getPageWidthPoint(document, position);
                    int pageHeight = pdfiumCore.getPageHeightPoint(document, position);
                    // The height keeps the page's aspect ratio: a 612 by 792 pt page gives
                    // 200*792/612 = 258 px after integer division. A zero width gives a square.
                    int height = pageWidth > 0 ? THUMBNAIL_WIDTH * pageHeight / pageWidth : THUMBNAIL_WIDTH;
                    // Math.max(1, ...) is needed because createBitmap rejects a height of 0, which
                    // a very wide page could produce.
                    Bitmap bitmap = Bitmap.createBitmap(THUMBNAIL_WIDTH, Math.max(1, height), Bitmap.Config.ARGB_8888);
                    // The bitmap is painted white first, so areas the render leaves untouched come
                    // out white in the PNG rather than transparent.
                    bitmap.eraseColor(Color.WHITE);
                    pdfiumCore.renderPageBitmap(document, bitmap, position, 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    // Creates the folder on first use; if that fails, opening the stream throws
                    // and the catch below handles it.
                    output.getParentFile().mkdirs();
                    FileOutputStream outputStream = new FileOutputStream(output);
                    try {
                        // PNG is lossless, so the quality value 100 is ignored.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    } finally {
                        outputStream.close();
                    }
                    bitmap.recycle();
                } finally {
                    pdfiumCore.closeDocument(document);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        if (imageLoadedListener != null) {
            imageLoadedListener.onImageloaded(position, output.getAbsolutePath());
        }
    }
}
