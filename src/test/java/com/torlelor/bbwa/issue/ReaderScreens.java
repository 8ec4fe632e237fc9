package com.torlelor.bbwa.issue;

import static com.torlelor.bbwa.LibraryViews.texts;
import static com.torlelor.bbwa.LibraryViews.withId;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.webkit.WebView;

import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.R;

import org.robolectric.Robolectric;

/**
 * Opens the screens a reader reaches from the library for the downloaded issue.
 */
public final class ReaderScreens {
    private ReaderScreens() {
    }

    /** The phone issue screen, once its table of contents shows. */
    public static IssuePhoneActivity openIssue(BbwaServerRule server) {
        // Each call downloads the issue again, so every test starts from a freshly downloaded
        // issue.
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
        // Returns only after a shown web view has loaded this story.
        server.waitFor("the story page", 15000, () -> storyUrl(story).contains("storyID=" + storyId));
        return story;
    }

    /** The pages the story web views (reader or clippings) show: the current story and its neighbours. */
    public static String storyUrl(Activity activity) {
        // URLs are space-separated, so callers test them with contains. The result is an empty
        // string when nothing is loaded, which makes contains false rather than throwing.
        StringBuilder urls = new StringBuilder();
        java.util.List<View> webViews = withId(activity, R.id.reader_web_view);
        webViews.addAll(withId(activity, R.id.clippings_reader_web_view));
        for (View view : webViews) {
            // Hidden web views and those with nothing loaded are left out.
            if (view.isShown() && shadowOf((WebView) view).getLastLoadedUrl() != null) {
                urls.append(shadowOf((WebView) view).getLastLoadedUrl()).append(' ');
            }
        }
        return urls.toString();
    }
}
