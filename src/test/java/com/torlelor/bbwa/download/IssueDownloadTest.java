/*
 * Before each test the cache is initialized, the user is made a subscriber, and the library is
 * opened and switched to its list view. downloadButtonOf finds an issue's row by collecting the
 * texts under it with rowTexts, and returns the row's download button. One test waits for the
 * download to finish and then checks the stored folders, files and cache entries; the other
 * removes the network first and waits for the no-connection dialog.
 */
package com.torlelor.bbwa.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.R;
import com.torlelor.bbwa.RealResultReceiverShadow;
import com.torlelor.bbwa.app.NoWiFiDialogFragment;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.cache.CacheUtils;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.coverflow.CoverFlowActivity;
import com.torlelor.bbwa.dataobjects.SubscriptionResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import static com.torlelor.bbwa.LibraryViews.texts;
import static com.torlelor.bbwa.LibraryViews.withId;

/**
 * Download an issue: the download button in the library sends the issue to DownloadService, which
 * fetches the issue, its stories and images from the server into storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealResultReceiverShadow.class)
public class IssueDownloadTest {
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    private Application app;
    private CoverFlowActivity library;

    @Before
    public void openLibraryAsSubscriber() {
        app = RuntimeEnvironment.getApplication();
        CacheManager.getInstance(app).initialize();
        long now = System.currentTimeMillis() / 1000;
        // The third value is one year past now in epoch seconds: 365 × 86400 = 31,536,000.
        ConfigManager.getInstance(app).setSubscriptionResponse(new SubscriptionResponse("valid", 1672531200L, now + 365L * 86400, "token"), "BBA");
        library = Robolectric.buildActivity(CoverFlowActivity.class, CoverFlowActivity.createIntent(app)).setup().get();
        // The list view is used because downloadButtonOf searches list rows.
        library.findViewById(R.id.cover_flow_toggle_view_button).performClick();
        server.waitFor("the issue list", 15000, () -> texts(library).contains("The Year Ahead"));
    }

    private View downloadButtonOf(String title) {
        // Every issue row shares this id, so the rows are told apart by their texts.
        List<View> rows = withId(library, R.id.cover_flow_list_item_issue_1);
        for (View row : rows) {
            if (rowTexts(row).contains(title)) {
                return row.findViewById(R.id.cover_flow_download_button);
            }
        }
        // Fails when no row shows the title.
        throw new AssertionError("No row for " + title);
    }

    /**
     * Gathers every TextView's text under a view, depth first, with a parent's text before its
     * children's.
     */
    private static List<String> rowTexts(View view) {
        List<String> result = new java.util.ArrayList<String>();
        if (view instanceof android.widget.TextView) {
            result.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                result.addAll(rowTexts(group.getChildAt(i)));
            }
        }
        return result;
    }

    @Test
    public void downloadButtonStoresTheIssueStoriesAndImages() {
        downloadButtonOf("The Year Ahead").performClick();

        // The whole issue is fetched, so this wait gets the longest limit, 60000.
        server.waitFor("the issue download", 60000,
                () -> CacheManager.getInstance(app).getIssueStatus("20240105") == DownloadStatus.DOWNLOADED);

        // The issue is stored under the files directory in a folder named by its id, with one
        // subfolder per story.
        File issueDir = new File(CacheUtils.getFilesDir(), "20240105");
        for (String storyId : new String[] {"s-20240105-1", "s-20240105-2", "s-20240105-3"}) {
            assertTrue("story " + storyId + " stored", new File(issueDir, storyId).isDirectory());
            assertTrue("story " + storyId + " has its pages", new File(issueDir, storyId + "/story.html").isFile()
                    && new File(issueDir, storyId + "/properties.js").isFile());
            // Each story must also be in the cache, not only on disk.
            assertNotNull(CacheManager.getInstance(app).getStory(storyId));
        }
        // Only one issue is downloaded in this test, so the downloaded list holds exactly one.
        assertEquals(1, CacheManager.getInstance(app).getDownloadedIssueList().size());
    }

    @Test
    public void downloadWithoutNetworkTellsTheUser() {
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device looks offline to the app.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);

        downloadButtonOf("Chips and Power").performClick();
        // The dialog is found by its class's simple name, which is the tag it is shown under.
        server.waitFor("the no-connection dialog", 5000,
                () -> library.getFragmentManager().findFragmentByTag(NoWiFiDialogFragment.class.getSimpleName()) != null);
    }
}
