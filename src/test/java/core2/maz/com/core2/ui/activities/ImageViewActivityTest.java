/*
 * Tests ImageViewActivity against a StandInServer serving stubs/server/data, with core2.base.url
 * pointed at it and the feed refreshed before each test. The first test sets up an image search
 * result the way the class comment describes: the result list goes into CachingManager, and the
 * intent carries the item, its position and isSearch. It then polls until the pager page shows a
 * drawable. The second test opens the viewer from the fourth section of MainActivity, then opens
 * and leaves a submenu, and checks that the section's items are listed again.
 */
package core2.maz.com.core2.ui.activities;

import static core2.maz.com.core2.Core2Views.tapText;
import static core2.maz.com.core2.Core2Views.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Menu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import stubs.server.StandInServer;

/**
 * Image: an image search result opens ImageViewActivity, as BaseActivity.launchActivity builds
 * the intent, and shows the served image full-screen. Opened from a section, it leaves the
 * section's items in place.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {
    /**
     * Started in setUp and stopped in tearDown for each test.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(new File("stubs/server/data"), 0);
        // Cleared in tearDown, so a later test does not inherit this server's port.
        System.setProperty("core2.base.url", "http://localhost:" + server.getPort() + "/core2/");
        AppFeedManager.refreshFeed(false);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("core2.base.url");
    }

    @Test
    public void imageResultShowsFullScreen() throws Exception {
        Menu image = new Menu();
        image.setIdentifier("601");
        image.setType("image");
        image.setTitle("Chart of the day");
        image.setContentUrl("http://localhost:" + server.getPort() + "/core2/images/cover.png");
        ArrayList<Menu> results = new ArrayList<>();
        results.add(image);
        // The viewer is given the search results; position 0 below indexes into this one-item
        // list.
        CachingManager.setSearchResult(results);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("menu", image);
        intent.putExtra("position", 0);
        intent.putExtra("isSearch", true);
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();

        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // idleFor moves the looper clock on by 50 ms, so delayed posts run as well as those
            // already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The page view is found by its tag "myview0"; it is null until the pager has built
            // it.
            View page = activity.findViewById(android.R.id.content).findViewWithTag("myview0");
            ImageView imageView = page == null ? null : page.findViewById(R.id.imageView);
            // A drawable appears only once the served image has been loaded into the view.
            if (imageView != null && imageView.getDrawable() != null) {
                assertFalse(activity.isFinishing());
                return;
            }
            Thread.sleep(50);
        }
        fail("the image was not shown");
    }

    /** Opening the viewer from the Media section leaves the section's items in place. */
    @Test
    public void viewerKeepsTheSectionsItems() {
        MainActivity main = Core2ServerRule.openMain();
        // Index 3 is the fourth section, the Media section according to the method comment.
        main.viewPager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        tapText(main.sectionFragment.get(3).getView(), "Harbour at dawn");
        // The viewer is built so its lifecycle runs while the main screen stays in place.
        Robolectric.buildActivity(ImageViewActivity.class, shadowOf(main).getNextStartedActivity()).setup();

        // Back from a submenu the section is shown again from the feed.
        tapText(main.sectionFragment.get(3).getView(), "Layouts");
        // Idling lets the submenu show before back is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // "Quarterly outlook" is one of the section's own items, so finding it shows that the
        // section is listed again after the viewer and the submenu.
        assertTrue(texts(main.sectionFragment.get(3).getView()).contains("Quarterly outlook"));
    }
}
