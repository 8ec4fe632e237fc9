/*
 * Reads the downloaded issue on tablet-sized screens set by Robolectric qualifiers. In portrait,
 * tapping a section tab loads that section's story in the small portrait layout. In landscape, the
 * test opens a story, moves to the pager's last page and changes the text size. It then checks
 * that the reader comes back and the activity is not finishing.
 */
package com.torlelor.bbwa.issue;

import static com.torlelor.bbwa.LibraryViews.texts;
import static com.torlelor.bbwa.LibraryViews.withId;
import static com.torlelor.bbwa.LibraryViews.withText;
import static com.torlelor.bbwa.issue.ReaderScreens.storyUrl;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.view.ViewPager;

import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.R;
import com.torlelor.bbwa.config.ConfigManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Read an issue on a tablet: the downloaded issue opens with a tab per section, and a section's
 * tab shows its stories in the tablet reader pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w600dp-h960dp-port")
public class ReadIssueTabletTest {
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    @Test
    public void sectionTabShowsItsStories() {
        Application app = DownloadedIssue.download(server);
        IssueTabletActivity issue = Robolectric.buildActivity(IssueTabletActivity.class,
                IssueTabletActivity.createIntent(app, DownloadedIssue.ISSUE_ID, false)).setup().get();
        server.waitFor("the section tabs", 15000, () -> texts(issue).contains("Economics"));
        assertTrue(texts(issue).toString(), texts(issue).contains("Markets"));

        Taps.tap(withText(issue, "Economics").get(0));
        // s-20240105-3 is the story the Economics tab leads to in the stub issue.
        server.waitFor("the Economics story", 15000, () -> storyUrl(issue).contains("storyID=s-20240105-3"));
        // The layout name in the URL reflects the tablet portrait qualifiers set on the class.
        assertTrue(storyUrl(issue), storyUrl(issue).contains("/Reader/layouts/story-small-portrait.html#issueID=20240105"));
    }

    /**
     * Method-level qualifiers replace the class ones, so this test runs on a landscape tablet.
     */
    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void fontChangeOnTheEndpaperInLandscapeKeepsTheReaderOpen() {
        Application app = DownloadedIssue.download(server);
        IssueTabletActivity issue = Robolectric.buildActivity(IssueTabletActivity.class,
                IssueTabletActivity.createIntent(app, DownloadedIssue.ISSUE_ID, "s-20240105-3", "source.menu")).setup().get();
        server.waitFor("the story", 15000, () -> !withId(issue, R.id.story_view_pager).isEmpty());

        ViewPager pager = (ViewPager) withId(issue, R.id.story_view_pager).get(0);
        // Jumps to the pager's last page without animation, so the font change happens there.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        issue.findViewById(R.id.font_button).performClick();
        server.waitFor("the font panel", 5000, () -> !withId(issue, R.id.small_text).isEmpty());
        int font = ConfigManager.getInstance(app).getDefaultRenderFont();
        // Picks the size that is not the default, so the click is a real change: a default of 0
        // chooses large, anything else chooses small.
        withId(issue, font == 0 ? R.id.large_text : R.id.small_text).get(0).performClick();
        server.waitFor("the reader again", 5000, () -> !withId(issue, R.id.story_view_pager).isEmpty());
        // Checks that the font change rebuilt the reader rather than closing the screen.
        assertFalse(issue.isFinishing());
    }
}
