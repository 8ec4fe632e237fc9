/*
 * Each test starts from an initialized cache and opens the library through openLibrary, which
 * waits until an issue date shows. The tests vary the subscription and the cache state, then check
 * the subscribe container, the download flippers and the texts in the pager and list views. The
 * last test opens the library twice with a back-dated issue in between, and waits for the issue to
 * become archived.
 */
package com.torlelor.bbwa.coverflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ViewFlipper;

import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.R;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.dataobjects.SubscriptionResponse;
import com.torlelor.bbwa.download.DownloadStatus;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.torlelor.bbwa.LibraryViews.texts;
import static com.torlelor.bbwa.LibraryViews.withId;

/**
 * Browse the library: the cover pager and the list show the server's issues; downloads are offered
 * only as SubscriptionHelper allows, and a downloaded issue shows "Downloaded" instead; with
 * auto-archive on, the library's start archives an old issue left unopened for a month.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueLibraryTest {
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, so each library opens with an initialized cache.
        CacheManager.getInstance(app).initialize();
    }

    /**
     * Each call builds a new activity, so calling it twice runs the library's start twice.
     */
    private CoverFlowActivity openLibrary() {
        CoverFlowActivity library = Robolectric.buildActivity(CoverFlowActivity.class, CoverFlowActivity.createIntent(app)).setup().get();
        server.waitFor("the issue dates in the pager", 15000, () -> texts(library).contains("January 12, 2024"));
        return library;
    }

    @Test
    public void unpaidUserSeesSubscribeButtonAndNoDownloads() {
        CoverFlowActivity library = openLibrary();

        assertEquals(View.VISIBLE, library.findViewById(R.id.subscription_button_container).getVisibility());
        // Every download flipper in the pager stays hidden when no subscription has been set.
        for (View flipper : withId(library, R.id.cover_flow_download_view_flipper)) {
            assertEquals(View.GONE, flipper.getVisibility());
        }

        // Toggling switches from the pager to the list, and the list waits for an issue title
        // rather than a date.
        library.findViewById(R.id.cover_flow_toggle_view_button).performClick();
        server.waitFor("the issue titles in the list", 15000, () -> texts(library).contains("The Year Ahead"));
        assertEquals(View.VISIBLE, library.findViewById(R.id.subscription_button_container).getVisibility());
    }

    @Test
    public void subscriberSeesDownloadButtonsExceptForDownloadedIssues() {
        long now = System.currentTimeMillis() / 1000;
        // Makes the user a subscriber before the library opens; the third value is one year past
        // now in epoch seconds.
        ConfigManager.getInstance(app).setSubscriptionResponse(new SubscriptionResponse("valid", 1672531200L, now + 365L * 86400, "token"), "BBA");
        CoverFlowActivity library = openLibrary();

        assertEquals(View.GONE, library.findViewById(R.id.subscription_button_container).getVisibility());
        List<View> flippers = withId(library, R.id.cover_flow_download_view_flipper);
        assertFalse(flippers.isEmpty());
        for (View flipper : flippers) {
            assertEquals(View.VISIBLE, flipper.getVisibility());
            // Child 0 is the state the check below counts as offering a download.
            assertEquals(0, ((ViewFlipper) flipper).getDisplayedChild());
        }

        // Marks 20240112 as downloaded straight in the cache; the list is opened afterwards, so
        // its rows read the new status.
        CacheManager.getInstance(app).updateIssue("20240112", null, DownloadStatus.DOWNLOADED, true, null, null, null);
        library.findViewById(R.id.cover_flow_toggle_view_button).performClick();
        server.waitFor("the list", 15000, () -> texts(library).contains("Chips and Power"));
        int shown = 0;
        for (View flipper : withId(library, R.id.cover_flow_download_view_flipper)) {
            // A flipper counts only when it is visible and showing child 0.
            shown += (flipper.getVisibility() == View.VISIBLE && ((ViewFlipper) flipper).getDisplayedChild() == 0) ? 1 : 0;
        }
        assertEquals("only the issue that is not downloaded offers a download", 1, shown);
        // The downloaded issue shows the downloaded label, and the other issue still shows its
        // title.
        assertTrue(texts(library).contains(library.getString(R.string.cover_flow_downloaded)));
        assertTrue(texts(library).contains("The Year Ahead"));
    }

    @Test
    public void libraryStartAutoArchivesIssuesUnopenedForAMonth() {
        openLibrary();
        // Only a downloaded issue is back-dated, so the archive check has something to act on.
        CacheManager.getInstance(app).updateIssue("20240112", null, DownloadStatus.DOWNLOADED, true, null, null, null);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("Businessweek.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Moves last_accessed back 31 days: 31 × 86,400,000 ms = 2,678,400,000 ms before now,
        // which is past a month.
        db.execSQL("UPDATE Issue SET last_accessed = ? WHERE issue_id = ?", new Object[] {System.currentTimeMillis() - 31L * 86400000, "20240112"});
        // The handle is closed before the library opens the database again.
        db.close();

        // A second library start runs the archive check; this test never changes auto-archive, so
        // it runs with the setting's starting value.
        openLibrary();
        server.waitFor("the auto-archive", 15000, () -> CacheManager.getInstance(app).getIssueStatus("20240112") == DownloadStatus.ARCHIVED);
    }
}
