/*
 * Checks the phone issue's overflow menu and the stories tooltip. One issue screen opens search
 * through the overflow menu. A first story screen shows the tooltip, and the test reads its text
 * and dismisses it. A second story screen then shows no tooltip.
 */
package com.torlelor.bbwa.issue;

import static com.torlelor.bbwa.LibraryViews.texts;
import static com.torlelor.bbwa.LibraryViews.withText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;

import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.R;
import com.torlelor.bbwa.tooltips.TooltipDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The issue's overflow menu reaches its panels; a tooltip shows the first time only.
 */
@RunWith(RobolectricTestRunner.class)
public class OverflowAndTooltipsTest {
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    /**
     * Finds the tooltip by the tag it is added under, the simple class name of
     * TooltipDialogFragment; null while none is shown.
     */
    private static DialogFragment tooltip(Activity activity) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(TooltipDialogFragment.class.getSimpleName());
    }

    /**
     * Collects every TextView's text depth-first, in child order; views that are neither text nor
     * groups add nothing.
     */
    private static java.util.List<String> textsIn(android.view.View view) {
        java.util.List<String> texts = new java.util.ArrayList<String>();
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(textsIn(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void overflowOpensSearchAndATooltipShowsOnce() {
        IssuePhoneActivity issue = ReaderScreens.openIssue(server);
        // Robolectric's shadow clicks the menu item directly, without opening the action bar's
        // menu.
        shadowOf(issue).clickMenuItem(R.id.menu_overflow);
        server.waitFor("the overflow menu", 5000, () -> texts(issue).contains("Clippings") && texts(issue).contains("Search"));
        Taps.tap(withText(issue, "Search").get(0));
        server.waitFor("the search panel", 5000, () -> issue.findViewById(R.id.search_keyword) != null
                && issue.findViewById(R.id.search_keyword).isShown());

        IssuePhoneStoryActivity story = ReaderScreens.openStory(server, "s-20240105-1");
        server.waitFor("the stories tooltip", 5000, () -> tooltip(story) != null);
        // The tooltip is a dialog, so its texts are read from the dialog's own window, not from
        // the activity's views.
        java.util.List<String> shown = textsIn(tooltip(story).getDialog().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Stories"));
        tooltip(story).dismiss();
        // Runs the main looper's pending work so the dismissal finishes before the next story
        // screen is built.
        shadowOf(Looper.getMainLooper()).idle();

        // A fresh screen for the same story; since the tooltip was already shown once, none may
        // appear now.
        IssuePhoneStoryActivity again = Robolectric.buildActivity(IssuePhoneStoryActivity.class,
                IssuePhoneStoryActivity.createIntent(story, DownloadedIssue.ISSUE_ID, "s-20240105-1", false, "source.menu")).setup().get();
        // Waits for the page so the screen has fully set up before the null check means anything.
        server.waitFor("the story page", 15000, () -> ReaderScreens.storyUrl(again).contains("storyID=s-20240105-1"));
        assertNotNull(again);
        assertNull(tooltip(again));
    }
}
