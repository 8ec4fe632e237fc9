package core2.maz.com.core2.features.pdfviewer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs thumbnail renders one at a time, in the order asked, off the main thread. A page whose
 * thumbnail file already exists is not rendered again; its listener is still told.
 */
public class RenderManager {
    /**
     * There is one worker thread, so renders from this manager never overlap and never use a
     * shared PdfiumCore at the same time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void runRenderingThumbnail(RenderTask renderTask) {
        // Returns at once. The task runs after those already queued.
        executor.execute(renderTask);
    }
}
