/*
 * Pre-renders PNG thumbnails for the first pages of a PDF into a per-item folder, and reports
 * whether that folder holds any files. saveThumbnails caps the page count at 100 and passes it to
 * downloadThumbnails. downloadThumbnails stores the file URI, the target folder and a new
 * PdfiumCore in static fields, then calls checkThumbnail for each page index. checkThumbnail reads
 * those fields and queues a RenderTask only for pages whose PNG is missing. The static fields are
 * shared across calls, and each call replaces them.
 */
package core2.maz.com.core2.features.pdfviewer;

import android.net.Uri;

import com.github.barteksc.pdfviewer.PDFView;
import com.shockwave.pdfium.PdfiumCore;

import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.managers.FileManager;

import java.io.File;

public class PdfUtils {
    private static Uri fileUri;

    private static RenderManager renderManager;
    private static PdfiumCore pdfiumCore;
    private static File folder;

    public static void saveThumbnails(PDFView pdfview, Menu menu, File pdfFile, int currentPage, RenderManager renderManager) {
        PdfUtils.renderManager = renderManager;
        int value = pdfview.getPageCount();
        // Limits pre-rendering to at most 100 pages, so a 250-page PDF gets thumbnails for indexes
        // 0 to 99 only.
        if (value >= 100) {
            value = 100;
        }

        downloadThumbnails(value, Uri.fromFile(pdfFile), menu.getIdentifier(), 0, false);
    }

    private static void downloadThumbnails(int totalCount, Uri fileUri, String identifier, int currentPage, boolean isFromPdfView) {
        PdfUtils.fileUri = fileUri;
        String folderName = "thumbnail" + identifier;
        folder = FileManager.getFolderOnExternalDirectory("Pdfs/" + folderName);

        pdfiumCore = new PdfiumCore(MyApplication.getAppContext());
        for (int index = 0; index < totalCount; index++) {
            checkThumbnail(index);
        }
    }

    private static void checkThumbnail(int index) {
        File output = new File(folder, index + ".png");
        // Existing PNGs are never re-rendered, and nothing is queued when no RenderManager was
        // supplied. The null listener means these tasks report back to no caller.
        if (!output.exists() && renderManager != null) {
            RenderTask renderTask = new RenderTask(index, output, fileUri, pdfiumCore, null, System.currentTimeMillis());
            renderManager.runRenderingThumbnail(renderTask);
        }
    }


    /**
     * Estimates 250 ms per page below 100 pages and 25 seconds otherwise. For example, 40 pages
     * gives 10000, while a null view or 100 or more pages gives 25000.
     */
    private int getPdfDownloadTime(PDFView pdfView) {
        if (pdfView != null) {
            int currentPageCount = pdfView.getPageCount();
            if (currentPageCount < 100) {
                return currentPageCount * 250;
            }
        }
        return 25 * 1000;
    }


    public static boolean areThumbnailsPresent(String identifier) {
        String folderName = "thumbnail" + identifier;
        File folder = FileManager.getFolderOnExternalDirectory("Pdfs/" + folderName);
        // True only if the folder exists, is a directory and lists at least one file. It does not
        // check that every page has a thumbnail.
        if (folder.exists() && folder.isDirectory()) {
            if (folder.listFiles() != null && folder.listFiles().length > 0) {
                return true;

            } else {
                return false;
            }
        } else {
            return false;
        }

    }
}
