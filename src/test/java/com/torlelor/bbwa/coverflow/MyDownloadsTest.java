/*
 * Opens the library and marks one issue as downloaded in the cache, then opens My Downloads,
 * removes that issue through the long-press menu and the confirmation dialog, and waits until both
 * the cache and the panel show no downloads.
 */
package com.torlelor.bbwa.coverflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.R;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.download.DownloadStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static com.torlelor.bbwa.LibraryViews.texts;
import static com.torlelor.bbwa.LibraryViews.withId;
import static com.torlelor.bbwa.LibraryViews.withText;

/**
 * My Downloads: the panel lists the downloaded issues, and removing one (long press, Remove,
 * Confirm) takes it off the device and off the list.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDownloadsTest {
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    @Test
    public void listsDownloadedIssuesAndRemovesOne() {
        Application app = RuntimeEnvironment.getApplication();
        CacheManager cacheManager = CacheManager.getInstance(app);
        cacheManager.initialize();
        CoverFlowActivity library = Robolectric.buildActivity(CoverFlowActivity.class, CoverFlowActivity.createIntent(app)).setup().get();
        server.waitFor("the issue list", 15000, () -> texts(library).contains("January 12, 2024"));
        // Only 20240105 is marked downloaded; the downloaded list is rebuilt so the panel reads
        // the change.
        cacheManager.updateIssue("20240105", null, DownloadStatus.DOWNLOADED, true, null, null, null);
        cacheManager.initDownloadedIssueList();

        library.findViewById(R.id.cover_flow_my_downloads_button).performClick();
        server.waitFor("the downloaded issue", 5000, () -> texts(library).contains("The Year Ahead"));
        // 20240112 was never downloaded, so its title must not appear in the panel.
        assertFalse(texts(library).contains("Chips and Power"));

        ListView list = (ListView) withId(library, android.R.id.list).get(0);
        // The only downloaded issue fills the first row, so that row is long-pressed.
        list.getChildAt(0).performLongClick();
        server.waitFor("the Remove action", 5000, () -> texts(library).contains(library.getString(R.string.my_downloads_archive)));
        // The my_downloads_archive string is the label of the Remove action.
        withText(library, library.getString(R.string.my_downloads_archive)).get(0).performClick();
        server.waitFor("the confirmation", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The positive button confirms the removal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The wait ends only when the cache's list is empty and the panel shows its no-issues
        // text.
        server.waitFor("the issue to leave the list", 15000, () -> cacheManager.getDownloadedIssueList().isEmpty()
                && texts(library).contains(library.getString(R.string.my_downloads_no_issues)));
        // The issue only has to be no longer DOWNLOADED; the test does not require any particular
        // new status.
        assertTrue(cacheManager.getIssueStatus("20240105") != DownloadStatus.DOWNLOADED);
    }
}
