/*
 * Checks that sections open in the theme their feed layout names: section 0 as a RecyclerFragment
 * with a ListViewAdapter, section 1 as a GridFragment, and section 3's "Photo Essays" submenu as a
 * CarouselFragment whose title goes to the action bar. The last test then puts each child feed of
 * menu 420 into section 3 with replaceFragment and checks that its first item's title is shown.
 */
package core2.maz.com.core2.ui.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.ui.fragments.BaseFragment;
import core2.maz.com.core2.ui.themes.carousel.CarouselFragment;
import core2.maz.com.core2.ui.themes.grid.GridFragment;
import core2.maz.com.core2.ui.themes.recycler.RecyclerFragment;
import core2.maz.com.core2.ui.themes.recycler.adapters.ListViewAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Each section shows its items in the theme its feed's layout names. */
@RunWith(RobolectricTestRunner.class)
public class SectionThemeTest {
    @Rule
    public FeedScreen screen = new FeedScreen();

    @Test
    public void listSectionShowsItsItemsAsAList() {
        Fragment theme = screen.showSection(0);
        assertTrue(theme instanceof RecyclerFragment);
        RecyclerView list = theme.getView().findViewById(R.id.recyclerView);
        assertTrue(list.getAdapter() instanceof ListViewAdapter);
        String shown = FeedScreen.texts(list);
        assertTrue(shown, shown.contains("Rates hold steady as inflation cools"));
        assertTrue(shown, shown.contains("Chip makers race to add capacity"));
    }

    @Test
    public void gridSectionShowsItsItemsAsAGrid() {
        Fragment theme = screen.showSection(1);
        // String.valueOf(theme) as the message names the fragment that was actually found.
        assertTrue(String.valueOf(theme), theme instanceof GridFragment);
        String shown = FeedScreen.texts(theme.getView());
        assertTrue(shown, shown.contains("Stocks edge higher in quiet trading"));
    }

    @Test
    public void carouselSubmenuOpensAsACarousel() {
        screen.tapRow(screen.showSection(3), "Photo Essays");
        Fragment theme = screen.top(3);
        assertTrue(String.valueOf(theme), theme instanceof CarouselFragment);
        String shown = FeedScreen.texts(theme.getView());
        assertTrue(shown, shown.contains("Life along the canal"));
        // Opening the submenu also puts its title in the action bar.
        assertEquals("Photo Essays", screen.activity.getSupportActionBar().getTitle());
    }

    /** The served "Layouts" feed has one submenu per theme; each opens as its submenu row would open it. */
    @Test
    public void everyThemeShowsItsItems() {
        screen.showSection(3);
        BaseFragment section = (BaseFragment) screen.activity.sectionFragment.get(3);
        // Each pass replaces the theme on top of section 3, and idle lets the new theme show
        // before top reads it.
        for (Menu feed : AppFeedManager.getMenus("420")) {
            ArrayList<Menu> items = AppFeedManager.getMenus(feed.getIdentifier());
            section.replaceFragment(feed.getTitle(), 3, items, feed.getLayout(), feed.getIdentifier());
            screen.idle();
            String shown = FeedScreen.texts(screen.top(3).getView());
            // Only the first item is checked, and a feed with no items would throw at
            // items.get(0); the message names the layout, so a failure shows which theme broke.
            assertTrue(feed.getLayout() + " shows: " + shown, shown.contains(items.get(0).getTitle()));
        }
    }
}
