package com.torlelor.bbwa.issue;

import static com.torlelor.bbwa.LibraryViews.texts;

import android.app.Application;

import com.torlelor.bbwa.BbwaServerRule;

import org.robolectric.Robolectric;

/**
 * Opens the screens a reader reaches from the library for the downloaded issue.
 */
public final class ReaderScreens {
    private ReaderScreens() {
    }

    /** The phone issue screen, once its table of contents shows. */
    public static IssuePhoneActivity openIssue(BbwaServerRule server) {
        Application app = DownloadedIssue.download(server);
        IssuePhoneActivity issue = Robolectric.buildActivity(IssuePhoneActivity.class,
                IssuePhoneActivity.createIntent(app, DownloadedIssue.ISSUE_ID, false)).setup().get();
        server.waitFor("the table of contents", 15000, () -> texts(issue).contains("Rates Hold Steady"));
        return issue;
    }

    /** The phone story screen for a story of the issue, as the table of contents opens it. */
    public static IssuePhoneStoryActivity openStory(BbwaServerRule server, String storyId) {
        Application app = DownloadedIssue.download(server);
        IssuePhoneStoryActivity story = Robolectric.buildActivity(IssuePhoneStoryActivity.class,
                IssuePhoneStoryActivity.createIntent(app, DownloadedIssue.ISSUE_ID, storyId, false, "source.menu")).setup().get();
        server.waitFor("the story page", 15000, () -> ReadIssuePhoneTest.storyUrl(story).contains("storyID=" + storyId));
        return story;
    }
}
