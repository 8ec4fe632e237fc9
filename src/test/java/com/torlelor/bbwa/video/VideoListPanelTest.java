/*
 * Checks the video tab of an issue's media panel against the rule's server.
 * downloadIssueAsSubscriber stores a valid subscription, fetches the issue list and downloads
 * issue 20240112, so IssuePhoneActivity can open it. The test then opens the media panel from the
 * menu, picks the video tab, waits for the served video's title and taps the first row. It checks
 * that the started intent targets VideoActivity and carries the issue's embed codes.
 */
package com.torlelor.bbwa.video;

import static com.torlelor.bbwa.LibraryViews.texts;
import static com.torlelor.bbwa.LibraryViews.withId;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.R;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.dataobjects.SubscriptionResponse;
import com.torlelor.bbwa.download.DownloadManager;
import com.torlelor.bbwa.download.DownloadSource;
import com.torlelor.bbwa.download.DownloadStatus;
import com.torlelor.bbwa.issue.IssuePhoneActivity;
import com.torlelor.bbwa.issue.ReaderPages;
import com.torlelor.bbwa.reader.ReaderManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Video list: the issue's media panel fetches the issue's video data from the server, lists the
 * videos, and a tap on one opens VideoActivity with the issue's playlist.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListPanelTest {
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    @Test
    public void mediaPanelListsTheIssuesVideosAndATapPlaysOne() {
        Application app = RuntimeEnvironment.getApplication();
        downloadIssueAsSubscriber(app, server);

        IssuePhoneActivity issue = Robolectric.buildActivity(IssuePhoneActivity.class,
                IssuePhoneActivity.createIntent(app, "20240112", false)).setup().get();
        server.waitFor("the table of contents", 15000, () -> texts(issue).contains("Grid Upgrades"));
        // The panel opens on the tab used last, so the video button is clicked once it exists.
        shadowOf(issue).clickMenuItem(R.id.menu_media);
        // The panel reopens on the tab used last; the user picks Video.
        server.waitFor("the media panel", 15000, () -> !withId(issue, R.id.video_button).isEmpty());
        withId(issue, R.id.video_button).get(0).performClick();
        server.waitFor("the video in the media panel", 30000, () -> {
            // Each poll advances the main looper by 100 ms so the panel's work posted there can
            // run before the text is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return texts(issue).contains("Inside the New Chip Plant (1:35)");
        });

        ListView list = (ListView) withId(issue, R.id.video_list_view).get(0);
        // The list is measured and laid out by hand because without a layout it has no child views
        // and getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent started = shadowOf(issue).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        // The served issue has exactly one video, so the playlist holds one embed code.
        assertArrayEquals(new String[] { "v-20240112-1" }, started.getStringArrayExtra(app.getString(R.string.tag_video_embed_codes)));
    }

    /** A subscriber downloads the served issue 20240112; returns the app's cache. */
    static CacheManager downloadIssueAsSubscriber(Application app, BbwaServerRule server) {
        // ReaderManager gets a main-looper handler before any download starts.
        ReaderManager.getInstance(app).initialize(new Handler(Looper.getMainLooper()));
        CacheManager cacheManager = CacheManager.getInstance(app);
        cacheManager.initialize();
        long now = System.currentTimeMillis() / 1000;
        // Start is a fixed past time in seconds and end is a year after now, so the subscription
        // counts as valid while the download runs.
        ConfigManager.getInstance(app).setSubscriptionResponse(new SubscriptionResponse("valid", 1672531200L, now + 365L * 86400, "token"), "BBA");
        DownloadManager.getInstance(app).downloadIssueList(null);
        server.waitFor("the issue list", 15000, () -> cacheManager.getIssue("20240112") != null);
        DownloadManager.getInstance(app).downloadIssue("20240112", null, DownloadSource.COVERFLOW, false, "Chips and Power", "January 12, 2024");
        server.waitFor("the issue download", 60000, () -> {
            // Pending cache requests are answered on every poll, and the issue counts as
            // downloaded once the cache reports DOWNLOADED for it.
            ReaderPages.answerCacheRequests();
            return cacheManager.getIssueStatus("20240112") == DownloadStatus.DOWNLOADED;
        });
        return cacheManager;
    }
}
