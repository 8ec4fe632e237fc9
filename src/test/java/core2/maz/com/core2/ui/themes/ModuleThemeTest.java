/*
 * Shows section 2 through FeedScreen, checks it is a ModularFragment, and reads its
 * themeListRecycler: first the first module's title, story and byline, then, after scrolling, the
 * second module's title, stories and a formatted date.
 */
package core2.maz.com.core2.ui.themes;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.ui.themes.modular.ModularFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A section whose feed layout is "module" shows its modules' titles and stories. */
@RunWith(RobolectricTestRunner.class)
public class ModuleThemeTest {
    @Rule
    public FeedScreen screen = new FeedScreen();

    @Test
    public void featuresSectionShowsItsModuleStories() {
        Fragment theme = screen.showSection(2);
        assertTrue(String.valueOf(theme), theme instanceof ModularFragment);
        RecyclerView list = theme.getView().findViewById(R.id.themeListRecycler);
        String shown = FeedScreen.texts(list);
        assertTrue(shown, shown.contains("This Week"));
        assertTrue(shown, shown.contains("Inside the new shipping routes"));
        assertTrue(shown, shown.contains("By Staff"));

        // texts reads only laid-out rows, so the second module must be scrolled into view and the
        // looper idled before its text can be found.
        list.scrollToPosition(1);
        screen.idle();
        shown = FeedScreen.texts(list);
        assertTrue(shown, shown.contains("In Brief"));
        assertTrue(shown, shown.contains("Ports clear their backlog"));
        assertTrue(shown, shown.contains("November 14, 2023"));
        assertTrue(shown, shown.contains("Freight rates ease"));
        assertTrue(shown, shown.contains("Canal traffic recovers"));
    }
}
