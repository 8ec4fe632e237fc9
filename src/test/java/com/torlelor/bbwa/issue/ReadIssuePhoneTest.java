/*
 * Reads the downloaded issue on a phone screen, from the table of contents to a story. A tap on a
 * headline only records an intent, so the test builds the story screen from that intent itself. It
 * then changes the text size and waits for the reader's web view to load a new URL. Finally it
 * swipes to the next story and checks that the share button acts on that story.
 */
package com.torlelor.bbwa.issue;

import static com.torlelor.bbwa.LibraryViews.texts;
import static com.torlelor.bbwa.LibraryViews.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Read an issue on a phone: the downloaded issue opens on its table of contents, a headline opens
 * that story, the text size changes, and a swipe pages on to the next story.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadIssuePhoneTest {
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    @Test
    public void tableOfContentsOpensAStory() {
        Application app = DownloadedIssue.download(server);
        IssuePhoneActivity issue = Robolectric.buildActivity(IssuePhoneActivity.class,
                IssuePhoneActivity.createIntent(app, DownloadedIssue.ISSUE_ID, false)).setup().get();
        // The contents fill in asynchronously, so the test waits for one headline before it checks
        // another.
        server.waitFor("the table of contents", 15000, () -> texts(issue).contains("Rates Hold Steady"));
        assertTrue(texts(issue).toString(), texts(issue).contains("Shoppers Slow Down"));

        Taps.tap(withText(issue, "Rates Hold Steady").get(0));
        // Robolectric starts no activity on a tap; the intent is only recorded, so it is taken
        // here and launched by hand below.
        Intent story = org.robolectric.Shadows.shadowOf(issue).getNextStartedActivity();
        assertEquals(IssuePhoneStoryActivity.class.getName(), story.getComponent().getClassName());

        IssuePhoneStoryActivity reader = Robolectric.buildActivity(IssuePhoneStoryActivity.class, story).setup().get();
        server.waitFor("the story page", 15000, () -> ReaderScreens.storyUrl(reader).contains("storyID=s-20240105-1"));
        // Kept so the wait after the size change can tell a reload from the page already shown.
        String before = ReaderScreens.storyUrl(reader);

        reader.findViewById(R.id.font_button).performClick();
        server.waitFor("the font panel", 5000, () -> texts(reader).contains("Large"));
        Taps.tap(withText(reader, "Large").get(0));
        // The story ID alone would already match, so the URL must also differ from before.
        server.waitFor("the story at the large text size", 5000,
                () -> ReaderScreens.storyUrl(reader).contains("storyID=s-20240105-1") && !ReaderScreens.storyUrl(reader).equals(before));
        // Choosing Large loads the mini story layout with textSize=2 in the URL fragment.
        assertTrue(ReaderScreens.storyUrl(reader), ReaderScreens.storyUrl(reader).contains("/Reader/layouts/story-mini.html#issueID=20240105&storyID=s-20240105-1&textSize=2"));

        // Page on to the next story: the story menu now acts on it.
        ViewPager pages = (ViewPager) reader.findViewById(R.id.story_view_pager);
        // The next adapter position is the next story, s-20240105-2.
        pages.setCurrentItem(pages.getCurrentItem() + 1);
        server.waitFor("the next story", 5000, () -> ReaderScreens.storyUrl(reader).contains("storyID=s-20240105-2"));
        reader.findViewById(R.id.share_button).performClick();
        // The share button starts a chooser whose EXTRA_INTENT holds the actual share intent.
        Intent share = org.robolectric.Shadows.shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("Bonds Find Buyers"));
    }
}
