/*
 * Puts an ads config and a downloaded issue on the server and opens the issue in a landscape
 * tablet configuration. It then taps the Economics tab, waits for that section's story, and checks
 * that no interstitial is pending, no ad activity was started and the story is still the one
 * shown.
 */
package com.torlelor.bbwa.ads;

import static com.torlelor.bbwa.LibraryViews.texts;
import static com.torlelor.bbwa.LibraryViews.withText;
import static com.torlelor.bbwa.issue.ReaderScreens.storyUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.issue.DownloadedIssue;
import com.torlelor.bbwa.issue.IssueTabletActivity;
import com.torlelor.bbwa.issue.Taps;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Interstitials: on a landscape tablet, moving to a new story of a section whose config names an
 * interstitial unit requests a DFP interstitial; nothing fills, so nothing is shown and the
 * story's other ads are not held back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class InterstitialAdTest {
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    @Test
    public void unfilledInterstitialLeavesTheStoryOnScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The config the splash screen fetches on start.
        AdManager.requestConfig(app);
        server.waitFor("the ads config", 15000, () -> AdManager.getAds() != null);
        // Fails early if the config did not map the Economics section to an interstitial unit,
        // since the rest of the test depends on that mapping.
        assertEquals("/bbwa/economics/interstitial", AdManager.getDfpAdParams("Economics", "interstitial").getAdUnitId());
        DownloadedIssue.download(server);

        IssueTabletActivity issue = Robolectric.buildActivity(IssueTabletActivity.class,
                IssueTabletActivity.createIntent(app, DownloadedIssue.ISSUE_ID, false)).setup().get();
        server.waitFor("the section tabs", 15000, () -> texts(issue).contains("Economics"));
        Taps.tap(withText(issue, "Economics").get(0));
        server.waitFor("the Economics story", 15000, () -> storyUrl(issue).contains("storyID=s-20240105-3"));
        // One more idle runs whatever the story change posted to the main thread before the checks
        // below.
        shadowOf(Looper.getMainLooper()).idle();

        // False means the interstitial manager is not holding back the story's other ads.
        assertFalse("no interstitial is in progress", DfpInterstitialAdManager.getInstance().shouldStopLoadingNonInterstitialAd(null));
        assertNull("no ad screen opened", shadowOf(issue).getNextStartedActivity());
        assertTrue(storyUrl(issue), storyUrl(issue).contains("storyID=s-20240105-3"));
    }
}
