/*
 * Drives search through the real screen chain under Robolectric. The main screen's search click
 * only records an intent, and that intent is replayed to build SearchActivity. Each query is then
 * typed into the box and the keyboard's search action is fired on it. After a real query the main
 * looper is idled, so results posted back to the main thread reach the list before rows are read.
 * Core2ServerRule wraps each test and serves the feed the matches come from.
 */
package core2.maz.com.core2.ui.activities;

import static core2.maz.com.core2.Core2Views.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.R;
import core2.maz.com.core2.adapter.SearchListViewAdapter;
import core2.maz.com.core2.ui.webview.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Search, from the main screen's search icon: an empty query asks for text; a query lists the
 * served items that match in the search result rows, and a tap on a result opens it. Stories of a
 * module-layout section are found too.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * JUnit applies the rule around each test method, so both tests start from the state it sets
     * up.
     */
    @Rule
    public Core2ServerRule server = new Core2ServerRule();

    @Test
    public void queryListsMatchesAndOpensOne() {
        MainActivity main = Core2ServerRule.openMain();
        main.findViewById(R.id.iv_search).performClick();
        // Robolectric records the click's startActivity instead of launching it.
        // getNextStartedActivity pops that intent, so the built SearchActivity receives the same
        // extras the main screen sent.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText box = activity.findViewById(R.id.searchEditText);
        TextView empty = activity.findViewById(R.id.searchEmpty);
        RecyclerView list = activity.findViewById(R.id.searchList);

        // Two spaces rather than an empty string, so the check must treat whitespace-only text as
        // an empty query and show the ask-for-text message.
        box.setText("  ");
        // Firing IME_ACTION_SEARCH on the box acts like pressing the keyboard's search key.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.search_empty_query), empty.getText().toString());

        box.setText("chip makers");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The blank query's message is checked with no idle, so it is shown at once. Here the idle
        // lets results posted to the main looper reach the adapter before anything is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, empty.getVisibility());
        assertTrue(list.getAdapter() instanceof SearchListViewAdapter);
        // getChildCount counts laid-out rows, so one child means this query produced exactly one
        // visible match.
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Chip makers race to add capacity", ((TextView) row.findViewById(R.id.textViewArticleText)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageViewSave).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageViewShare).getVisibility());

        // A tap on the result title must start WebViewActivity, which the search activity's shadow
        // reports as its next started intent.
        tapText(list, "Chip makers race to add capacity");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** From the main screen's search button: a story of the module-layout section is found. */
    @Test
    public void moduleSectionStoryIsFound() {
        MainActivity main = Core2ServerRule.openMain();
        main.findViewById(R.id.iv_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText box = search.findViewById(R.id.searchEditText);
        box.setText("shipping routes");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = search.findViewById(R.id.searchList);
        // The count is taken from the adapter, not from laid-out children, so it holds even for
        // rows that are not on screen.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Inside the new shipping routes", ((TextView) list.getChildAt(0).findViewById(R.id.textViewArticleText)).getText().toString());
    }
}
