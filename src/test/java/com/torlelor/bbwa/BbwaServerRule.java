/*
 * Gives each test its own StandInServer, fresh app singletons and helpers that drive asynchronous
 * work. before() clears singletons, fakes free disk space, starts the server and publishes its URL
 * through a system property, and after() undoes these steps. Tests call waitFor to pump the main
 * looper and hand recorded service starts to a single DownloadService until their condition holds.
 */
package com.torlelor.bbwa;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import android.support.v4.content.LocalBroadcastManager;

import com.torlelor.bbwa.ads.AdManager;
import com.torlelor.bbwa.ads.DfpInterstitialAdManager;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.cache.DBAdapter;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.download.DownloadManager;
import com.torlelor.bbwa.download.DownloadService;
import com.torlelor.bbwa.reader.ReaderManager;
import com.torlelor.bbwa.webservices.WebServiceManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/**
 * Runs the stand-in server on a free port over stubs/server/data, points the app at it, and
 * clears the app's singletons so each test starts like a fresh install.
 */
public class BbwaServerRule extends ExternalResource {
    private StandInServer server;
    /**
     * Created on the first DownloadService start and reused for later ones, so every start in a
     * test reaches the same instance; after() destroys it.
     */
    private ServiceController<DownloadService> downloadService;

    @Override
    protected void before() throws Throwable {
        // Clearing here as well means the test starts from null singletons whatever ran earlier in
        // the same JVM.
        resetSingletons();
        // Robolectric's disks report no space until told: give the device 400 MB free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // Port 0 lets the system choose a free port; the address is read back from the server.
        server = StandInServer.start(new File("stubs/server/data"), 0);
        System.setProperty(WebServiceManager.BASE_URL_PROPERTY, server.getAddress() + "/bbwa/");
    }

    @Override
    protected void after() {
        // Null when the test never started a DownloadService.
        if (downloadService != null) {
            downloadService.destroy();
        }
        server.stop();
        System.clearProperty(WebServiceManager.BASE_URL_PROPERTY);
        resetSingletons();
    }

    public StandInServer getServer() {
        return server;
    }

    /**
     * Delivers the services the app started (Robolectric only records them) to one DownloadService.
     */
    public void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        int startId = 1;
        // getNextStartedService removes each intent as it returns it, so a later call sees only
        // newer starts; intents for other services are consumed and dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
                if (downloadService == null) {
                    downloadService = Robolectric.buildService(DownloadService.class, intent).create();
                }
                // startId restarts at 1 on each call and counts the starts delivered in this call.
                downloadService.withIntent(intent).startCommand(0, startId++);
            }
        }
    }

    /**
     * Runs the main looper and the started services until the condition holds.
     */
    public void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Each round first runs whatever was posted to the main thread, then delivers newly
            // recorded service starts; the condition is read only after both.
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the test fails as a timeout.
                break;
            }
        }
        fail("Timed out waiting for " + what);
    }

    private static void resetSingletons() {
        clear(CacheManager.class, "cacheManager");
        clear(DBAdapter.class, "dbAdapter");
        clear(DownloadManager.class, "downloadManager");
        clear(ConfigManager.class, "configManager");
        clear(ReaderManager.class, "readerManager");
        clear(AdManager.class, "config");
        clear(DfpInterstitialAdManager.class, "mInstance");
        // Receivers of an earlier test's screens must not hear this test's broadcasts.
        clear(LocalBroadcastManager.class, "mInstance");
    }

    /**
     * Sets a static field to null by name; a field name that does not exist throws
     * IllegalStateException, so setup fails at once instead of leaving an old instance in place.
     */
    private static void clear(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
