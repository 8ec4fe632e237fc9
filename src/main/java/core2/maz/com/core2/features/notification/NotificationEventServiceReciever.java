package core2.maz.com.core2.features.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.ui.activities.SponsorActivity;

/**
 * Receives the tap on a push notification and opens the app with the notification's extras
 * ("notification", "notification_msg", "notification_lurl", "articleId", "content_url"), which
 * SponsorActivity passes on to MainActivity.
 */
public class NotificationEventServiceReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("notification_msg");
        // A missing message is logged with an empty label.
        GoogleAnalyaticHandler.logEventToGA("Notifications", "Notification Open", message == null ? "" : message);
        NotificationManager.closeNotificationDrawer(context);
        Intent launch = new Intent(context, SponsorActivity.class);
        if (intent.getExtras() != null) {
            launch.putExtras(intent.getExtras());
        }
        // NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP removes
        // activities above an existing SponsorActivity in the task.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(launch);
    }
}
