/*
 * Delivers Firebase data messages by starting MyFirebaseMessagingService with an
 * ACTION_MESSAGING_EVENT intent whose extras carry l_url, message and item, then reads what
 * NotificationManager holds. Each posted notification's PendingIntents are unwrapped with
 * getSavedIntent to check the component they start and the extras they carry. The Cancel action is
 * followed through ShowPushNotificationService: its job must be pending, and then onHandleWork is
 * called directly with the same intent to clear the notification.
 */
package core2.maz.com.core2.features.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/**
 * Push: Firebase delivers a data message to MyFirebaseMessagingService; an item message posts a
 * notification with the message text and Cancel and Save actions; Cancel clears it through
 * ShowPushNotificationService. A web-link message and a menu message post notifications whose tap
 * hands the link to NotificationEventServiceReciever.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void itemMessagePostsSaveableNotification() {
        Application app = RuntimeEnvironment.getApplication();
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        message.putExtra("l_url", "item/101");
        message.putExtra("message", "Rates hold steady as inflation cools");
        // The item extra is a JSON object, and its identifier 101 is what the Save action later
        // carries as articleId.
        message.putExtra("item", "{\"identifier\":\"101\",\"title\":\"Rates hold steady\",\"type\":\"article\","
                + "\"contentUrl\":\"http://localhost:8080/core2/1001/articles/101.html\"}");

        // The asserts follow startCommand without idling the looper, so the notification is
        // already posted when it returns.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);

        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Rates hold steady as inflation cools",
                String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertNotNull(notification.actions);
        // Actions are checked by position: Cancel at index 0, Save at index 1.
        assertEquals("Cancel", String.valueOf(notification.actions[0].title));
        assertEquals("Save", String.valueOf(notification.actions[1].title));
        // getSavedIntent gives the Intent the PendingIntent would fire, so its target and extras
        // can be read without sending it.
        Intent save = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        assertEquals(ShowPushNotificationService.class.getName(), save.getComponent().getClassName());
        assertEquals("101", save.getStringExtra("articleId"));

        // Cancel: the action starts ShowPushNotificationService, which queues its job; the job
        // clears the notification.
        Intent cancel = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        ServiceController<ShowPushNotificationService> service =
                Robolectric.buildService(ShowPushNotificationService.class, cancel).create();
        service.startCommand(0, 1);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The scheduler does not run the job here; the test only checks that it is pending under
        // JOB_ID, then runs the work itself on the next line.
        assertNotNull("the action is queued as a job", jobs.getPendingJob(ShowPushNotificationService.JOB_ID));
        service.get().onHandleWork(cancel);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void urlAndMenuMessagesPostTheirNotifications() {
        Application app = RuntimeEnvironment.getApplication();
        // One message links a full web URL and one a menu path; both are sent under l_url.
        String[][] cases = {
                {"http://localhost:8080/core2/1001/articles/101.html", "Read the full report"},
                {"menu/100", "New in Top Stories"},
        };
        for (String[] c : cases) {
            Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
            message.putExtra("l_url", c[0]);
            message.putExtra("message", c[1]);
            Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        }

        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // Both messages post, so two notifications; each is found by its text below rather than by
        // its position in the list.
        assertEquals(cases.length, posted.size());
        for (String[] c : cases) {
            Notification notification = null;
            // The last notification whose text matches is kept.
            for (Notification n : posted) {
                if (c[1].equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                    notification = n;
                }
            }
            assertNotNull(c[1], notification);
            // Tapping either kind starts NotificationEventServiceReciever, with the link under
            // notification_lurl and the text under notification_msg.
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(NotificationEventServiceReciever.class.getName(), tap.getComponent().getClassName());
            assertEquals(c[0], tap.getStringExtra("notification_lurl"));
            assertEquals(c[1], tap.getStringExtra("notification_msg"));
        }
    }

    @Test
    public void aSecondPlainMessageIsTheOneItsTapDelivers() {
        Application app = RuntimeEnvironment.getApplication();
        // Both messages carry only text, with no l_url or item.
        for (String text : new String[]{"Markets open higher", "Markets close lower"}) {
            Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
            message.putExtra("message", text);
            Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        }

        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // After both messages only one notification remains: the second replaced the first, and
        // its tap carries the second text.
        assertEquals(1, posted.size());
        assertEquals("Markets close lower", String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals("Markets close lower", tap.getStringExtra("notification_msg"));
    }
}
