/*
 * Builds its own fixture instead of using FeedScreen: the base URL points at the /core2-paywall/
 * feed, the app's singletons are reset around the test, and the metering CTA cache is cleared. The
 * test then shows the second section's grid and reads its second cell, checking the subscribe
 * texts, the free-view count "3" in its own view and the price's color.
 */
package core2.maz.com.core2.ui.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.fragments.BaseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import stubs.server.StandInServer;

/**
 * On the paywall feed's "Members" grid the locked (non-featured) item shows the subscribe row and the metering
 * line built from the feed's ctaMetadata (fullText with the free views, bgColor on the price).
 */
@RunWith(RobolectricTestRunner.class)
public class LockedItemCtaTest {
    private StandInServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Runs before the server starts and the feed is refreshed, and again in tearDown, so these
        // singletons are reset on both sides of the test.
        Core2ServerRule.resetSingletons();
        server = StandInServer.start(new File("stubs/server/data"), 0);
        System.setProperty("core2.base.url", server.getAddress() + "/core2-paywall/");
        AppFeedManager.refreshFeed(false);
        // Cleared after the refresh, through the application context.
        MeteringManager.clearCtaCahce(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty("core2.base.url");
        // Reset after the server stops, so this feed's state does not stay for the tests that
        // follow.
        Core2ServerRule.resetSingletons();
    }

    @Test
    public void lockedGridItemShowsTheFeedsCallToAction() {
        // Built inside the test, after setUp has refreshed the paywall feed.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.viewPager.setCurrentItem(1);
        // Runs the queued main-looper work so the grid fragment and its cells exist before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment grid = ((BaseFragment) activity.sectionFragment.get(1)).getChildFragmentManager().findFragmentById(R.id.sectionContainer);
        RecyclerView list = grid.getView().findViewById(R.id.gridRecycler);
        // getChildAt counts laid-out cells, so index 1 is the second visible cell, which is
        // position 1 only while the grid is unscrolled.
        View cell = list.getChildAt(1);

        // texts skips views that are not visible, so a hidden subscribe row makes these checks
        // fail.
        String shown = FeedScreen.texts(cell);
        assertTrue(shown, shown.contains("Members annual"));
        assertTrue(shown, shown.contains("Subscribe"));
        assertTrue(shown, shown.contains("Read"));
        assertTrue(shown, shown.contains("free articles this month"));
        assertEquals("3", ((TextView) cell.findViewById(R.id.tv_time_view_price_text)).getText().toString());
        TextView price = cell.findViewById(R.id.textViewSubsPrice);
        assertEquals(View.VISIBLE, price.getVisibility());
        // Color.parseColor gives an opaque ARGB int, compared with the color the price text uses
        // now.
        assertEquals(Color.parseColor("#C0392B"), price.getCurrentTextColor());
    }
}
