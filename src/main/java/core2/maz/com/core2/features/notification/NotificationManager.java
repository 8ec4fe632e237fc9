/*
 * Builds and posts system notifications for push messages, and cancels or hides them again. Each
 * show method loads the app logo as the large icon, takes a pseudo-random id from
 * getRandomNotificationId, and uses that id as the notify id and as the request code of its
 * PendingIntents, so intents of different notifications are kept apart. Tapping a shown
 * notification sends a broadcast with the message extras to NotificationEventServiceReciever. The
 * menu and save-article variants also start ShowPushNotificationService when the notification is
 * removed, and the save-article variant adds Cancel and Save buttons that start that service as
 * well; all methods are static and share no state.
 */
package core2.maz.com.core2.features.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.model.ItemNotification;
import core2.maz.com.core2.utills.exception.CoreException;

import java.util.Random;

public class NotificationManager {

    /**
     * Removes the notification posted under this id, using the notification system service reached
     * through the application context.
     */
    public static void clearNotification(int notificationId, Context context)
    {
        android.app.NotificationManager notificationManager = (android.app.NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * Sends the ACTION_CLOSE_SYSTEM_DIALOGS broadcast to ask the system to collapse the open
     * notification shade.
     */
    public static void closeNotificationDrawer(Context context) {
        Intent closeNotificationIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(closeNotificationIntent);
    }

    /**
     * Java's % keeps the sign of nextInt(), so the remainder lies in -8000..8000 and the result in
     * -7000..9000, negatives included. Example: nextInt() = 16005 gives 16005 % 8001 = 3, plus
     * 1000 = 1003; nextInt() = -8005 gives -4 + 1000 = 996. Ids can repeat, and posting under a
     * repeated id replaces the earlier notification.
     */
    public static int getRandomNotificationId() {
        Random random = new Random();
        return  random.nextInt() % 8001 + 1000;
    }

    /**
     * Intent to ShowPushNotificationService carrying the notification id and a true
     * KEY_IS_DISMISS_NOTIFICATION flag, which marks it as a dismissal rather than a save.
     */
    private static PendingIntent prepareDismissPendingIntent(final int notificationId, Context context) {
        Intent dismissIntent = new Intent(context, ShowPushNotificationService.class);
        dismissIntent.putExtra("KEY_NOTIFICATION_ID", notificationId);
        dismissIntent.putExtra("KEY_IS_DISMISS_NOTIFICATION", true);
        // Request code notificationId + 1 keeps this PendingIntent distinct from the save intent,
        // which targets the same service with request code notificationId; PendingIntent matching
        // ignores extras, so a shared code would let FLAG_UPDATE_CURRENT overwrite one intent's
        // extras with the other's.
        PendingIntent pendingDismissIntent = PendingIntent.getService(context, notificationId+1, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return pendingDismissIntent;
    }

    /**
     * Builds the Save button's service intent with the notification id, the article identifier and
     * the push title as extras, under request code notificationId.
     */
    private static PendingIntent prepareSaveArticlePendingIntent(final int notificationId, Context context, String identifier, String lurl, final String message, final String url, final String pushTitle) {
        Intent saveArticleIntent = new Intent(context, ShowPushNotificationService.class);
        saveArticleIntent.putExtra("KEY_NOTIFICATION_ID", notificationId);
        saveArticleIntent.putExtra("articleId", identifier);
        saveArticleIntent.putExtra("title", pushTitle);
        PendingIntent pendingSaveArticleIntent = PendingIntent.getService(context, notificationId, saveArticleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return pendingSaveArticleIntent;
    }

    /**
     * Posts a notification whose tap broadcasts notification = true, the message and the lurl to
     * NotificationEventServiceReciever, and whose removal fires the dismiss intent.
     */
    public static void showNotificationForMenuType(String notificationMessage, Context context, String notification_lurl) throws CoreException {
        // The cast requires app_logo to resolve to a BitmapDrawable; any other drawable type
        // throws ClassCastException here.
        Bitmap appImage = ((BitmapDrawable)context.getDrawable(R.mipmap.app_logo)).getBitmap();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(notificationMessage)
                .setLargeIcon(appImage);
        if (context.getResources().getBoolean(R.bool.isNotificationIcon)) {
            notificationBuilder.setSmallIcon(R.drawable.notification);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.notification);
        }
        int notificationId = NotificationManager.getRandomNotificationId();
        // Auto-cancel takes the notification out of the shade once the user taps it.
        notificationBuilder.setAutoCancel(true);
        Intent intent = new Intent(context, NotificationEventServiceReciever.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("notification", true);
        bundle.putString("notification_msg", notificationMessage);
        bundle.putString("notification_lurl", notification_lurl);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the tap intent fire only once, and FLAG_IMMUTABLE stops holders of
        // the PendingIntent from changing its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setDeleteIntent(prepareDismissPendingIntent(notificationId, context));
        android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Works like the menu variant, but the tap extras also carry the item's identifier, a content
     * URL and the whole ItemNotification, and two action buttons, Cancel and Save, are added.
     */
    public static void showNotificationForSaveArticle(ItemNotification itemNotification, String notificationMessage, Context context, String notification_lurl) throws CoreException {
        Bitmap appImage = ((BitmapDrawable)context.getDrawable(R.mipmap.app_logo)).getBitmap();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(notificationMessage)
                .setLargeIcon(appImage);
        if (context.getResources().getBoolean(R.bool.isNotificationIcon)) {
            notificationBuilder.setSmallIcon(R.drawable.notification);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.notification);
        }
        int notificationId = NotificationManager.getRandomNotificationId();
        notificationBuilder.setAutoCancel(true);
        Intent intent = new Intent(context, NotificationEventServiceReciever.class);
        String contentUrl;
        // A null or empty content URL from the item is turned into "", so the content_url extra is
        // never null.
        if (TextUtils.isEmpty(itemNotification.getContentUrl())) {
            contentUrl = "";
        } else {
            contentUrl = itemNotification.getContentUrl();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("notification", true);
        bundle.putString("notification_msg", notificationMessage);
        bundle.putString("notification_lurl", notification_lurl);
        bundle.putString("articleId", itemNotification.getIdentifier());
        bundle.putString("content_url", contentUrl);
        // The whole item travels as a Serializable extra under payload_item, so the receiver can
        // rebuild it without another lookup.
        bundle.putSerializable("payload_item", itemNotification);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setDeleteIntent(prepareDismissPendingIntent(notificationId, context));
        // Cancel builds the same intent as the delete intent, with the same request code and
        // extras, so both resolve to one PendingIntent.
        notificationBuilder.addAction(R.drawable.dismiss_notification_icon, "Cancel", prepareDismissPendingIntent(notificationId, context));
        // Save carries the item's identifier and title; its request code is notificationId, one
        // below the dismiss intent's.
        notificationBuilder.addAction(R.drawable.save_notification_icon, "Save", prepareSaveArticlePendingIntent(notificationId, context, itemNotification.getIdentifier(), notification_lurl, notificationMessage, contentUrl, itemNotification.getTitle()));
        android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * URL variant: the tap broadcast carries only the flag, the message and the lurl, no delete
     * intent or buttons are set, and FLAG_UPDATE_CURRENT replaces FLAG_ONE_SHOT, so the tap intent
     * is not limited to a single use.
     */
    public static void showNotificationForUrl(String notification_lurl, String message, Context context) throws CoreException {
        Bitmap appImage = ((BitmapDrawable)context.getDrawable(R.mipmap.app_logo)).getBitmap();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setLargeIcon(appImage);
        if (context.getResources().getBoolean(R.bool.isNotificationIcon)) {
            notificationBuilder.setSmallIcon(R.drawable.notification);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.notification);
        }
        notificationBuilder.setAutoCancel(true);
        int notificationId = NotificationManager.getRandomNotificationId();
        Intent intent = new Intent(context, NotificationEventServiceReciever.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("notification", true);
        bundle.putString("notification_msg", message);
        bundle.putString("notification_lurl", notification_lurl);
        intent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(pendingIntent);
        android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, notificationBuilder.build());
    }
}
