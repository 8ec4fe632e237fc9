package core2.maz.com.core2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.ApplicationCache;
import core2.maz.com.core2.features.secretunlock.SecretUnlock;
import core2.maz.com.core2.ui.activities.LaunchActivity;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.activities.SponsorActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import stubs.server.Core2AccountHandler;
import stubs.server.PrintSubHandler;
import stubs.server.StandInServer;

/**
 * Runs the stand-in server on a free port over stubs/server/data, with its account and print-sub
 * handlers, points core2 at a feed folder of it (core2 unless named), and clears the feed held in
 * memory so each test starts like a fresh install.
 */
public class Core2ServerRule extends ExternalResource {
    private final String feed;
    private StandInServer server;

    public Core2ServerRule() {
        this("core2");
    }

    public Core2ServerRule(String feed) {
        this.feed = feed;
    }

    @Override
    protected void before() throws Throwable {
        // Also cleared before the test, so state left by a test that did not use this rule cannot
        // leak in.
        resetSingletons();
        // Port 0 lets the system pick a free port.
        server = StandInServer.start(new File("stubs/server/data"), 0);
        Core2AccountHandler.install(server);
        PrintSubHandler.install(server);
        // The base URL is <address>/<feed>/, and it must end with a slash.
        System.setProperty("core2.base.url", server.getAddress() + "/" + feed + "/");
    }

    public String getAddress() {
        return server.getAddress();
    }

    @Override
    protected void after() {
        // Null after stopServer, which has already stopped it.
        if (server != null) {
            server.stop();
        }
        // Cleared so later tests do not point at a server that has stopped.
        System.clearProperty("core2.base.url");
        resetSingletons();
    }

    /** Takes the server down, as when the device is offline. */
    public void stopServer() {
        server.stop();
        // Set to null so after does not stop it a second time.
        server = null;
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        // The timeout is measured on the wall clock. Sleeping between passes lets the server's
        // threads answer.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the waiting and reports a timeout.
                break;
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** Starts the app as a user does (launcher, sponsor, main screen) on the server core2.base.url names. */
    public static MainActivity openMain() {
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)).setup().get();
        // peek leaves the intent in place for getNextStartedActivity below.
        waitFor("the sponsor screen", 15000, () -> shadowOf(launcher).peekNextStartedActivity() != null);
        SponsorActivity sponsor = Robolectric.buildActivity(SponsorActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        waitFor("the main screen", 5000, () -> shadowOf(sponsor).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(sponsor).getNextStartedActivity()).setup().get();
        // Runs the work MainActivity posted on startup before returning it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Forgets the feed held in memory, as when the app process is started again. */
    public static void resetSingletons() {
        try {
            Field instance = ApplicationCache.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            Field secretUnlock = SecretUnlock.class.getDeclaredField("mInstance");
            secretUnlock.setAccessible(true);
            secretUnlock.set(null, null);
            // These maps are replaced with new empty ones.
            for (String name : new String[] {"childrenMap", "parentMap", "moduleMap"}) {
                Field f = AppFeedManager.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, new HashMap<>());
            }
        } catch (ReflectiveOperationException e) {
            // A renamed field makes every test fail loudly instead of keeping stale state.
            throw new IllegalStateException(e);
        }
        AppFeedManager.myMap = new HashMap<>();
    }
}
