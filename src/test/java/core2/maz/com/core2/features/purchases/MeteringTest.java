/*
 * Exercises MeteringManager's counters directly, with no screens, against a fresh server on the
 * paywall feed. setUp resets singletons, starts the server and points the app's base URL at it
 * through a system property. It then loads the feed and clears the cached meter. tearDown stops
 * the server, clears the property and resets again.
 */
package core2.maz.com.core2.features.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.managers.MeteringManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.server.StandInServer;

/**
 * The paywall feed meters locked items with freeViews 3 and registerAfter 2: each locked item
 * opened counts once toward the registration wall and then the subscription wall.
 */
@RunWith(RobolectricTestRunner.class)
public class MeteringTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset before the server starts, so state they hold from an earlier test
        // does not carry in.
        Core2ServerRule.resetSingletons();
        server = StandInServer.start(new File("stubs/server/data"), 0);
        // The base URL is set before the feed is refreshed, because refreshFeed loads from it.
        System.setProperty("core2.base.url", server.getAddress() + "/core2-paywall/");
        AppFeedManager.refreshFeed(false);
        // Clearing the meter makes the remaining free count start at the feed's full three.
        MeteringManager.clearCtaCahce(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("core2.base.url");
        Core2ServerRule.resetSingletons();
    }

    @Test
    public void viewsOfLockedItemsCountTowardTheWalls() {
        assertTrue(PurchaseHelper.getInstance().isLocked(AppFeedManager.getItem("502")));
        assertEquals(3, MeteringManager.getRemaningFreeAccessCount());

        // Trace with freeViews 3 and registerAfter 2: 502 twice leaves 3 − 1 = 2. 504 makes two
        // counted items and reaches the registration wall. 505 makes three, reaching the
        // subscription wall with 0 left.
        MeteringManager.updateViewCount("502");
        MeteringManager.updateViewCount("502");
        assertEquals("a second view of the same item is not counted", 2, MeteringManager.getRemaningFreeAccessCount());
        assertFalse(MeteringManager.isViewedCountEqualToRegisterAfter());

        MeteringManager.updateViewCount("504");
        assertTrue("registration wall", MeteringManager.isViewedCountEqualToRegisterAfter());
        assertFalse(MeteringManager.isViewedCountEqualToFreeViews());

        MeteringManager.updateViewCount("505");
        assertTrue("subscription wall", MeteringManager.isViewedCountEqualToFreeViews());
        assertEquals(0, MeteringManager.getRemaningFreeAccessCount());
        // With the walls reached, saving and sharing stay allowed for 504, an item already
        // counted, but not for 503, which was never opened.
        assertTrue(MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(true, "504"));
        assertFalse(MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(true, "503"));
    }
}
