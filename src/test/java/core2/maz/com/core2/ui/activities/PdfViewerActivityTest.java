/*
 * Opens the PDF item "Quarterly outlook" from the fourth section of the main screen and checks
 * PdfViewerActivity against the rule's server. The section's list lives in a child fragment, so
 * the test finds it through the section's child fragment manager, taps the matching row and builds
 * the viewer from the recorded intent. It then waits until the two-page file is downloaded and the
 * thumbnail adapter is set. After forcing a layout, it waits for the second page's thumbnail file
 * and taps that thumbnail to turn the page.
 */
package core2.maz.com.core2.ui.activities;

import static core2.maz.com.core2.Core2Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.ui.fragments.BaseFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * PDF: a tap on the served PDF item of the fourth section opens the PDF screen, which downloads
 * the 2-page file into Pdfs, shows it with a thumbnail per page, and a thumbnail tap turns to it.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerActivityTest {
    /**
     * A JUnit rule around the test; its waitFor is used below for the downloads.
     */
    @Rule
    public Core2ServerRule server = new Core2ServerRule();

    @Test
    public void pdfItemDownloadsAndShowsItsPages() throws Exception {
        // The feed is loaded before MainActivity is built, so the sections exist when it sets up.
        AppFeedManager.refreshFeed(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.viewPager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // The section's content is a child fragment held in sectionContainer.
        Fragment section = ((BaseFragment) main.sectionFragment.get(3)).getChildFragmentManager().findFragmentById(R.id.sectionContainer);
        RecyclerView list = section.getView().findViewById(R.id.recyclerView);
        // Only attached rows are searched, so the item must be laid out to be tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("Quarterly outlook")) {
                list.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), started.getComponent().getClassName());

        PdfViewerActivity pdf = Robolectric.buildActivity(PdfViewerActivity.class, started).setup().get();
        PDFView pdfView = pdf.findViewById(R.id.pdfView);
        RecyclerView thumbnails = pdf.findViewById(R.id.thumbnailRecycler);
        // Both conditions must hold: the adapter is set and the viewer reports 2 pages.
        server.waitFor("the downloaded PDF", 10000, () -> thumbnails.getAdapter() != null && pdfView.getPageCount() == 2);
        // The file is stored in the Pdfs folder under the item's identifier, as 402.pdf.
        assertTrue(new File(FileManager.getFolderOnExternalDirectory("Pdfs"), "402.pdf").exists());
        assertEquals(View.GONE, pdf.findViewById(R.id.progressBarDialog).getVisibility());
        assertTrue(texts(pdf.findViewById(R.id.toolbar)).contains("Quarterly outlook"));
        assertEquals(2, thumbnails.getAdapter().getItemCount());

        // The raw ints are used as measure specs; with both mode bits zero, 1000 and 400 mean an
        // unspecified mode with those sizes, and the layout then creates the child views.
        thumbnails.measure(1000, 400);
        thumbnails.layout(0, 0, 1000, 400);
        // Page thumbnails are named by their zero-based page index, so the second page is 1.png in
        // Pdfs/thumbnail402.
        File thumbnail = new File(FileManager.getFolderOnExternalDirectory("Pdfs/thumbnail402"), "1.png");
        server.waitFor("the second page's thumbnail", 10000, thumbnail::exists);
        thumbnails.getChildAt(1).findViewById(R.id.thumbnailImage).performClick();
        // Page indexes are zero-based, so tapping the second thumbnail makes page 1 current.
        assertEquals(1, pdfView.getCurrentPage());
    }
}
