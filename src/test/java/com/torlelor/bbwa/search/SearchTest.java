/*
 * Drives search from the phone issue screen's menu. The company index test touches a letter in the
 * side index and waits for the company list to move. It then types a query, reads the result rows
 * and clears the query to get the index back. A second test sets a long query and expects it cut
 * to the configured maximum length.
 */
package com.torlelor.bbwa.search;

import static com.torlelor.bbwa.LibraryViews.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.R;
import com.torlelor.bbwa.issue.IssuePhoneActivity;
import com.torlelor.bbwa.issue.ReaderScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Search from the issue's menu: the A-Z index of the issue's companies, a text search over its
 * stories, and an empty query that returns to the index.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    /**
     * Collects the text of every TextView in a row tree depth-first; other views add nothing.
     */
    private static List<String> rowTexts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(rowTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void indexJumpsToALetterAndAQueryListsMatchingStories() {
        IssuePhoneActivity issue = ReaderScreens.openIssue(server);
        shadowOf(issue).clickMenuItem(R.id.menu_search);
        server.waitFor("the company index", 5000, () -> texts(issue).contains("Globex Inc (GLBX)"));
        assertTrue(texts(issue).toString(), texts(issue).contains("Acme Corp (ACME)"));

        ViewGroup sideIndex = (ViewGroup) issue.findViewById(R.id.side_index);
        // The second child of the side index is the letter G, which the next line checks.
        View letterG = sideIndex.getChildAt(1);
        assertEquals("G", ((TextView) letterG).getText().toString());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at x = 1 and at the vertical centre of the letter, in the side
        // index's coordinates, is enough to select G.
        sideIndex.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, letterG.getTop() + letterG.getHeight() / 2, 0));
        // Position 2 is where the company list should sit for G in the stub issue's index.
        server.waitFor("the index at G", 2000, () -> ((ListView) issue.findViewById(R.id.search_companies)).getSelectedItemPosition() == 2);

        EditText query = (EditText) issue.findViewById(R.id.search_keyword);
        // Setting the text alone starts the search, so the test waits for a non-empty result list.
        query.setText("retailers");
        ListView results = (ListView) issue.findViewById(R.id.search_results_list);
        server.waitFor("the search results", 5000, () -> results.isShown() && results.getCount() > 0);
        assertTrue(rowTexts(results).toString(), rowTexts(results).contains("Shoppers Slow Down"));
        // A story that does not match the query must be absent, so the list is filtered and not
        // just filled.
        assertFalse(rowTexts(results).contains("Bonds Find Buyers"));

        // An empty query brings the index back and hides the clear button.
        query.setText("");
        server.waitFor("the index again", 2000, () -> texts(issue).contains("Globex Inc (GLBX)"));
        assertEquals(View.GONE, issue.findViewById(R.id.search_clear).getVisibility());
    }

    @Test
    public void aPastedQueryOverTheLimitIsCutToTheLimit() {
        IssuePhoneActivity issue = ReaderScreens.openIssue(server);
        shadowOf(issue).clickMenuItem(R.id.menu_search);
        server.waitFor("the company index", 5000, () -> texts(issue).contains("Globex Inc (GLBX)"));

        EditText query = (EditText) issue.findViewById(R.id.search_keyword);
        // The limit comes from resources; the pasted text is 51 characters, so substring below
        // throws if the limit ever exceeds that.
        int limit = issue.getResources().getInteger(R.integer.search_max_num_characters);
        String pasted = "retailers and shoppers across the country slow down";
        query.setText(pasted);
        // The whole text is set at once, as a paste would be, and the field keeps only the first
        // limit characters.
        assertEquals(pasted.substring(0, limit), query.getText().toString());
    }
}
