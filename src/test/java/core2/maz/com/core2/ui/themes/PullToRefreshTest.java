package core2.maz.com.core2.ui.themes;

import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.model.Menu;
import stubs.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** A pull on a section fetches its feed again and shows the changed items. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {
    @Rule
    public FeedScreen screen = new FeedScreen();

    @Test
    public void pullShowsTheChangedItems() throws Exception {
        Fragment theme = screen.showSection(0);
        // Registered after the first load, so only requests made from now on, such as the refresh,
        // can get this answer.
        serve("/core2/1001/items/100.json", "[{\"type\": \"article\", \"identifier\": \"103\", \"title\": \"Breaking: port strike ends\","
                + " \"summary\": \"Dockers return to work.\", \"contentUrl\": \"" + screen.server.getAddress()
                + "/core2/1001/articles/101.html\"}]");

        ((SwipeRefreshLayout.OnRefreshListener) theme).onRefresh();

        // Polling with waitFor picks up the new rows even when they arrive later through the main
        // looper.
        screen.waitFor("the refreshed items", () -> FeedScreen.texts(theme.getView()).contains("Breaking: port strike ends"));
        String shown = FeedScreen.texts(theme.getView());
        assertFalse(shown, shown.contains("Rates hold steady as inflation cools"));
        // Once the new items are shown, the refresh spinner must have stopped.
        assertFalse(((SwipeRefreshLayout) theme.getView().findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }

    @Test
    public void aSubsectionChangedAtNoonIsFetchedAgain() throws Exception {
        Fragment theme = screen.showSection(0);
        // The local copy says 09:00 and the served copy 12:30 on the same day, so the served one
        // is newer and the refresh should fetch items/110.json again.
        AppFeedManager.getItem("110").setModified("2024-01-12 09:00:00");
        String base = screen.server.getAddress() + "/core2/1001/";
        serve("/core2/1001/items/100.json", "[{\"type\": \"menu\", \"identifier\": \"110\", \"title\": \"Economy\", \"layout\": \"list\","
                + " \"modified\": \"2024-01-12 12:30:00\", \"contentUrl\": \"" + base + "items/110.json\"}]");
        serve("/core2/1001/items/110.json", "[{\"type\": \"article\", \"identifier\": \"113\", \"title\": \"Factory orders rise\","
                + " \"contentUrl\": \"" + base + "articles/111.html\"}]");

        ((SwipeRefreshLayout.OnRefreshListener) theme).onRefresh();

        screen.waitFor("the subsection's new items", () -> {
            for (Menu item : AppFeedManager.getMenus("110")) {
                if ("Factory orders rise".equals(item.getTitle())) {
                    return true;
                }
            }
            return false;
        });
    }

    private void serve(String path, String json) {
        // Each call adds a handler that answers the path with status 200 and the given JSON.
        screen.server.addHandler(path, exchange -> StandInServer.sendJson(exchange, 200, json));
    }
}
