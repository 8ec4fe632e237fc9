/*
 * Checks two ways a locked paywall item opens. The first is timed access, through AppUtils and the
 * stored unlock time. The second is a secret code that LaunchActivity checks with the server's
 * SecretUnlockHandler. setUp resets singletons, starts the server with that handler, points the
 * base URL at the paywall feed and loads it; tearDown stops the server and resets again.
 */
package core2.maz.com.core2.features.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.secretunlock.SecretUnlock;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.activities.LaunchActivity;
import core2.maz.com.core2.ui.activities.SponsorActivity;
import core2.maz.com.core2.utills.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.server.SecretUnlockHandler;
import stubs.server.StandInServer;

/**
 * Paywall item 506 is locked with five minutes of timed access: it stays open while its time runs
 * and closes once expired. A stored secret code, checked with the server at each start, opens every
 * locked item, special ones included, while the server accepts it; a refused code is revoked.
 */
@RunWith(RobolectricTestRunner.class)
public class TimedAndSecretUnlockTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        Core2ServerRule.resetSingletons();
        server = StandInServer.start(new File("stubs/server/data"), 0);
        SecretUnlockHandler.install(server);
        System.setProperty("core2.base.url", server.getAddress() + "/core2-paywall/");
        AppFeedManager.refreshFeed(false);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("core2.base.url");
        Core2ServerRule.resetSingletons();
    }

    @Test
    public void timedItemIsOpenUntilItsTimeExpires() {
        PurchaseHelper helper = PurchaseHelper.getInstance();
        Menu timed = AppFeedManager.getItem("506");
        // A bare TextView receives the counter text, so the message can be read without any
        // screen.
        TextView counter = new TextView(RuntimeEnvironment.getApplication());
        assertTrue(helper.isLocked(timed));

        AppUtils.showCounterForLockedFeed(timed, counter, RuntimeEnvironment.getApplication());
        // Before any unlock time is stored, the locked item offers the full five minutes and is
        // not expired.
        assertEquals("You have 5 minutes of free access.", counter.getText().toString());
        assertFalse(AppUtils.isExpired(timed, helper));

        // Storing the value "Expired" as the item's unlock time makes both the counter and
        // isExpired report the time as used up.
        PersistentManager.setFeedUnLockedTime("506", "Expired");
        AppUtils.showCounterForLockedFeed(timed, counter, RuntimeEnvironment.getApplication());
        assertEquals("Access expired", counter.getText().toString());
        assertTrue(AppUtils.isExpired(timed, helper));
    }

    @Test
    public void secretCodeCheckedAtStartUnlocksEverythingOnlyWhenAccepted() throws Exception {
        assertTrue(PurchaseHelper.getInstance().isLocked(AppFeedManager.getItem("502")));

        // Only storing the code opens nothing; it takes effect once launch has checked it with the
        // server.
        new SecretUnlock(RuntimeEnvironment.getApplication()).setSecretCode("reader-code");
        launch();
        assertFalse(PurchaseHelper.getInstance().isLocked(AppFeedManager.getItem("502")));
        // 503 has its own purchase, yet the accepted code opens it too.
        assertFalse(PurchaseHelper.getInstance().isLocked(AppFeedManager.getItem("503")));

        // Replacing the code and launching again has the server refuse it, so the code is marked
        // invalid and the locks return.
        new SecretUnlock(RuntimeEnvironment.getApplication()).setSecretCode("not-a-code");
        launch();
        assertFalse(new SecretUnlock(RuntimeEnvironment.getApplication()).isCodeValid());
        assertTrue(PurchaseHelper.getInstance().isLocked(AppFeedManager.getItem("503")));
    }

    /** Starts the launcher and waits until it opens the sponsor screen. */
    private static void launch() throws InterruptedException {
        // The launcher checks the code during start-up; polling until it starts its next screen
        // lets that check complete.
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(launcher).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The next started screen must be the sponsor screen.
        assertEquals(SponsorActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
