/*
 * Tests CoverActivity, the cover of an hpub issue, against a StandInServer that serves
 * stubs/server/data on a fresh port for each test. setUp points core2.base.url at that port and
 * refreshes the feed. Each test then builds the issue Menu by hand and passes it under "menu", or
 * opens the cover by tapping the issue in the main screen's Markets grid. Tapping coverAction
 * starts the download. The tests wait for the chapter list's adapter to appear as the sign that
 * the zip was fetched and unpacked, or for the button to be enabled again after a refused
 * download.
 */
package core2.maz.com.core2.ui.activities;

import static core2.maz.com.core2.Core2Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.ui.webview.WebViewActivity;
import core2.maz.com.core2.utills.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.server.StandInServer;

/**
 * Hpub issue: the cover offers the download; the served zip is fetched with the URL signature,
 * unpacked, and the chapters of its book.json are listed; a chapter opens from the unpacked issue.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverActivityTest {
    /**
     * One server per test, started in setUp and stopped in tearDown.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; getPort reports the chosen one, so every URL
        // is built after start.
        server = StandInServer.start(new File("stubs/server/data"), 0);
        // Cleared in tearDown, so a later test does not inherit the port of a stopped server.
        System.setProperty("core2.base.url", "http://localhost:" + server.getPort() + "/core2/");
        // The feed is loaded before any activity is built.
        AppFeedManager.refreshFeed(false);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("core2.base.url");
    }

    @Test
    public void downloadedIssueListsItsChapters() throws Exception {
        Menu issue = new Menu();
        issue.setIdentifier("401");
        issue.setType("hpub");
        issue.setTitle("Spring issue");
        // The identifier 401 matches the zip name on the same server.
        issue.setHpubUrl("http://localhost:" + server.getPort() + "/core2/1001/hpubs/401.zip");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoverActivity.class);
        intent.putExtra("menu", issue);
        CoverActivity activity = Robolectric.buildActivity(CoverActivity.class, intent).setup().get();
        View download = activity.findViewById(R.id.coverAction);
        ListView chapters = activity.findViewById(R.id.chapterList);
        // Before any download, the action is offered.
        assertEquals(View.VISIBLE, download.getVisibility());

        download.performClick();
        // Polls for up to 15 seconds. Each pass runs the queued main-thread work so the download's
        // callbacks reach the views, then sleeps 50 ms to let other threads progress.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The adapter exists only once chapters are listed. The assertions run on the first
            // pass that sees it, and the method then returns; a timeout falls through to fail.
            if (chapters.getAdapter() != null) {
                assertEquals(View.GONE, download.getVisibility());
                assertEquals(2, chapters.getAdapter().getCount());
                // Chapter order follows the issue's book.json: "Cover story" first, then
                // "Letters".
                assertEquals("Cover story", chapters.getAdapter().getItem(0));
                assertEquals("Letters", chapters.getAdapter().getItem(1));
                return;
            }
            Thread.sleep(50);
        }
        fail("the chapters were not listed");
    }

    /** A download that the server refuses ends, and the cover offers the download again. */
    @Test
    public void failedDownloadCanBeStartedAgain() {
        Menu issue = new Menu();
        issue.setIdentifier("402");
        issue.setType("hpub");
        issue.setTitle("Summer issue");
        // The issue with identifier 402, whose zip the server refuses according to the comment
        // above.
        issue.setHpubUrl("http://localhost:" + server.getPort() + "/core2/1001/hpubs/402.zip");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoverActivity.class);
        intent.putExtra("menu", issue);
        CoverActivity activity = Robolectric.buildActivity(CoverActivity.class, intent).setup().get();
        View download = activity.findViewById(R.id.coverAction);

        download.performClick();
        // Disabled while the download runs, so a second tap cannot start another.
        assertFalse(download.isEnabled());
        Core2ServerRule.waitFor("the download offered again", 15000, download::isEnabled);
        // After the refusal the action is both enabled and visible again.
        assertEquals(View.VISIBLE, download.getVisibility());
    }

    /** Once the issue is downloaded from its cover, its articles count as stored on the device. */
    @Test
    public void downloadedIssuesArticlesAreAvailableOffline() {
        CoverActivity cover = openSpringIssueCover();
        // Checked before the tap, so the later true can only come from this download.
        assertFalse(AppUtils.isHpubAvailLocally("2031"));
        cover.findViewById(R.id.coverAction).performClick();
        ListView chapters = cover.findViewById(R.id.chapterList);
        // The chapter list appearing marks the unpack as done.
        Core2ServerRule.waitFor("the chapters", 15000, () -> chapters.getAdapter() != null);

        assertTrue(AppUtils.isHpubAvailLocally("2031"));
    }

    /** The issue in the Markets grid: once downloaded, its chapters open from the unzipped issue. */
    @Test
    public void downloadedIssuesChapterOpensFromTheIssue() {
        CoverActivity cover = openSpringIssueCover();
        cover.findViewById(R.id.coverAction).performClick();
        ListView chapters = cover.findViewById(R.id.chapterList);
        Core2ServerRule.waitFor("the chapters", 15000, () -> chapters.getAdapter() != null);

        // Position 1 is "Letters", the second chapter in book.json.
        shadowOf(chapters).performItemClick(1);
        WebViewActivity article = Robolectric.buildActivity(WebViewActivity.class, shadowOf(cover).getNextStartedActivity()).setup().get();
        // The page is the WebView tagged with the selected item's identifier.
        WebView page = article.findViewById(android.R.id.content).findViewWithTag(article.getSelectedMenu().getIdentifier());
        // The expected folder is Hpubs/ followed by the identifier of the article's parent in the
        // feed, which is the issue.
        File issue = FileManager.getFolderOnExternalDirectory("Hpubs/" + AppFeedManager.getParent(article.getSelectedMenu().getIdentifier()).getIdentifier());
        // A file URI inside the unzipped issue shows the chapter was loaded from disk and not from
        // the server.
        assertEquals(Uri.fromFile(new File(issue, "letters.html")).toString(), shadowOf(page).getLastLoadedUrl());
    }

    /** Opens the cover of the issue in the Markets grid, as a tap on its image does. */
    private static CoverActivity openSpringIssueCover() {
        MainActivity main = Core2ServerRule.openMain();
        // Page 1 of the pager is the Markets section, the second tab in the feed.
        main.viewPager.setCurrentItem(1);
        // Idling lets the pager attach the section's view before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = main.sectionFragment.get(1).getView().findViewById(R.id.gridRecycler);
        // Only children that are currently attached are searched, so the issue must be laid out on
        // screen for the tap to happen.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).contains("Spring issue")) {
                grid.getChildAt(i).findViewById(R.id.gridImage).performClick();
            }
        }
        // The tap on the image records the cover's start, which is built here.
        return Robolectric.buildActivity(CoverActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }
}
