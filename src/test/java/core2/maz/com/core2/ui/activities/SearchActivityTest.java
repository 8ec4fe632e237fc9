package core2.maz.com.core2.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.ui.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubs.server.StandInServer;

/**
 * Search: an empty query asks for text; a query lists the served items that match, and a tap on
 * a result opens it. Stories of a module-layout section are found too.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(new File("stubs/server/data"), 0);
        System.setProperty("core2.base.url", "http://localhost:" + server.getPort() + "/core2/");
        AppFeedManager.refreshFeed(false);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("core2.base.url");
    }

    @Test
    public void queryListsMatchesAndOpensOne() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = activity.findViewById(R.id.searchEditText);
        TextView empty = activity.findViewById(R.id.searchEmpty);
        ListView list = activity.findViewById(R.id.searchList);

        box.setText("  ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.search_empty_query), empty.getText().toString());

        box.setText("chip makers");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Chip makers race to add capacity", list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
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
        ListView list = search.findViewById(R.id.searchList);
        assertEquals(1, list.getCount());
        assertEquals("Inside the new shipping routes", list.getItemAtPosition(0));
    }
}
