/*
 * Checks where a tap on a served feed item leads: articles in list, grid and carousel themes start
 * WebViewActivity with the item under "menu", an image starts ImageViewActivity, a PDF starts
 * PdfViewerActivity with the item under "Menu", and a submenu replaces the section's theme until
 * back is pressed. Each test picks its section by page index and its row by the text shown, so
 * both depend on the served data.
 */
package core2.maz.com.core2.ui.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import core2.maz.com.core2.R;

import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.ui.activities.ImageViewActivity;
import core2.maz.com.core2.ui.activities.PdfViewerActivity;
import core2.maz.com.core2.ui.themes.carousel.CarouselFragmentAdapter;
import core2.maz.com.core2.ui.webview.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tap on an item opens the screen for its type. */
@RunWith(RobolectricTestRunner.class)
public class ItemTapRoutingTest {
    /**
     * The rule runs around each test, so every test gets a new server and activity.
     */
    @Rule
    public FeedScreen screen = new FeedScreen();

    @Test
    public void articleOpensTheArticlePager() {
        // A row tap names the item and its row; the pager pages through the item's siblings.
        screen.tapRow(screen.showSection(0), "Chip makers race to add capacity");
        // Takes the first intent the activity started and not yet read; it is null when the tap
        // started nothing, and the next line then throws.
        Intent started = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("102", ((Menu) started.getSerializableExtra("menu")).getIdentifier());
        assertEquals(1, started.getIntExtra("position", -1));
    }

    @Test
    public void imageOpensTheImageViewer() {
        // The image and PDF rows both sit in section 3 and are told apart only by their text.
        screen.tapRow(screen.showSection(3), "Harbour at dawn");
        Intent started = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void pdfOpensThePdfViewer() {
        screen.tapRow(screen.showSection(3), "Quarterly outlook");
        Intent started = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), started.getComponent().getClassName());
        // The PDF viewer's extra key is capitalized, unlike the article pager's "menu"; reading
        // "menu" here would give null.
        assertEquals("402", ((Menu) started.getSerializableExtra("Menu")).getIdentifier());
    }

    @Test
    public void submenuOpensInTheSectionAndBackReturns() {
        screen.tapRow(screen.showSection(0), "Economy");
        // After the tap, sectionContainer holds the submenu, so top returns it rather than the
        // section's list.
        Fragment submenu = screen.top(0);
        assertTrue(FeedScreen.texts(submenu.getView()).contains("Hiring slows in the service sector"));

        // Idle runs what the back press queued before top reads the container again.
        screen.activity.onBackPressed();
        screen.idle();
        assertTrue(FeedScreen.texts(screen.top(0).getView()).contains("Rates hold steady as inflation cools"));
    }

    @Test
    public void gridArticleOpensTheArticlePager() {
        screen.tapRow(screen.showSection(1), "Oil falls on supply outlook");
        Intent started = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("202", ((Menu) started.getSerializableExtra("menu")).getIdentifier());
    }

    @Test
    public void carouselArticleOpensTheArticlePager() {
        // The carousel is not a section of its own; it is reached through the "Photo Essays"
        // submenu row of section 3.
        screen.tapRow(screen.showSection(3), "Photo Essays");
        ViewPager pager = screen.top(3).getView().findViewById(R.id.carouselViewPager);
        ((CarouselFragmentAdapter) pager.getAdapter()).getRegisteredFragment(pager.getCurrentItem()).getView().performClick();
        screen.idle();
        Intent started = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("411", ((Menu) started.getSerializableExtra("menu")).getIdentifier());
    }
}
