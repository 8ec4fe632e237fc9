/*
 * Drives push handling end to end. Each test builds the intent GCM would broadcast, and deliver()
 * sends it, runs the receiver on the main looper and starts the service the receiver requested.
 * The test then uses the rule's waitFor until the app's asynchronous work shows up as a posted
 * notification or as a record on the server. The rule gives each test a fresh server and fresh app
 * singletons.
 */
package com.torlelor.bbwa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.download.DownloadManager;
import com.torlelor.bbwa.download.DownloadStatus;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.GcmRegistrationHandler;

/**
 * Push: GCM delivers its broadcast to BloombergGCMBroadcastReceiver, which hands it to
 * GCMIntentService. A new issue posts a notification for an unpaid user, a podcast alert fetches
 * the issue's podcasts and tells the user, and a registration id is sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // JUnit runs the rule's before(), which nulls the CacheManager singleton, ahead of this
        // method, so getInstance here builds and initializes a fresh cache for each test.
        CacheManager.getInstance(app).initialize();
    }

    /** The broadcast as GCM sends it; returns the service start the receiver asked for. */
    private Intent deliver(Intent gcmIntent) {
        // The receiver runs only once the main looper is idled, and its service start is only
        // recorded, so the service is built and started here by hand with startId 1.
        app.sendOrderedBroadcast(gcmIntent, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the receiver starts the GCM service", started);
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
        return started;
    }

    @Test
    public void newIssueMessagePostsNotification() {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        message.putExtra("type", "NEW_ISSUE");
        message.putExtra("issueid", "20240119");
        message.putExtra("title", "Markets in Motion");
        message.putExtra("date", "January 19, 2024");
        deliver(message);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted after background work, so the test polls for up to 15 seconds
        // instead of checking once.
        server.waitFor("the new-issue notification", 15000, () -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        String text = String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertTrue(text, text.contains("Markets in Motion") && text.contains("January 19, 2024"));
    }

    @Test
    public void podcastAlertForDownloadedIssuePostsNotification() {
        CacheManager cacheManager = CacheManager.getInstance(app);
        // Fills the cache with the server's issue list, then marks one issue as downloaded,
        // because the alert under test concerns a downloaded issue.
        DownloadManager.getInstance(app).downloadIssueList(null);
        server.waitFor("the issue list", 15000, () -> cacheManager.getIssue("20240112") != null);
        cacheManager.updateIssue("20240112", null, DownloadStatus.DOWNLOADED, true, null, null, null);

        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        message.putExtra("type", "PODCASTALERTS");
        message.putExtra("issueid", "20240112");
        deliver(message);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        server.waitFor("the new-podcasts notification", 15000, () -> !shadowOf(nm).getAllNotifications().isEmpty());
        String text = String.valueOf(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
        // The expected text comes from the app's own format string with the podcast title filled
        // in, so only the inserted title is tied to the server data.
        assertEquals(app.getString(R.string.notification_podcast_list_available, "Chips and Power"), text);
    }

    @Test
    public void registrationSendsTheIdToTheServer() {
        // Installs a handler on this test's server that records each registration id it receives.
        GcmRegistrationHandler registrations = GcmRegistrationHandler.install(server.getServer());

        Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        registration.putExtra("registration_id", "reg-123");
        deliver(registration);

        server.waitFor("the registration on the server", 15000, () -> registrations.getRegisteredTokens().contains("reg-123"));
        // The flag is polled separately, with up to 5 more seconds, after the server already has
        // the id.
        server.waitFor("the registered-on-server flag", 5000,
                () -> com.google.android.gcm.GCMRegistrar.isRegisteredOnServer(app));
    }
}
