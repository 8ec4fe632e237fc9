/*
 * Turns incoming FCM data messages into notifications. onMessageReceived reads "l_url" and
 * "message" from the data payload and picks a route. Web urls, item links with an embedded item
 * JSON and other menu links each go to a NotificationManager helper in this package. A message
 * with no url becomes a plain notification built here, whose tap fires a broadcast to
 * NotificationEventServiceReciever with the message text. That notification uses the "maz_channel"
 * channel, which is created first on Android O and later.
 */
package core2.maz.com.core2.features.notification;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import core2.maz.com.core2.R;
import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.data.api.ParseManager;
import core2.maz.com.core2.data.model.ItemNotification;
import core2.maz.com.core2.utills.exception.CoreException;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages without a data payload, for example those with only a notification section,
        // produce nothing here.
        if (remoteMessage != null && remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {

            try {
                String url = remoteMessage.getData().get("l_url");
                String message = remoteMessage.getData().get("message");

                if (!TextUtils.isEmpty(url)) {
                    // The "http" prefix also matches "https" links.
                    if (url.startsWith("http")) {
                        NotificationManager.showNotificationForUrl(url, message, this);
                    } else {
                        // Any url that doesn't start with "http" but contains "item" counts as an
                        // article link. Its "item" JSON is parsed into ItemNotification, and
                        // malformed JSON throws a CoreException, which is caught below, so no
                        // notification appears.
                        if (url.contains("item")) {
                            ItemNotification notification = (ItemNotification) ParseManager.prepareWebServiceResponseObject(ItemNotification.class, remoteMessage.getData().get("item"));
                            NotificationManager.showNotificationForSaveArticle(notification, message, this, url);
                        } else {
                            // Every other non-web url is passed unchanged as a menu-type target.
                            NotificationManager.showNotificationForMenuType(message, this, url);
                        }
                    }
                } else {
                    // Reached when "l_url" is missing or empty; a null message just gives a
                    // notification with no text.
                    sendNotification(message);
                }

            } catch (CoreException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * These extras travel to the broadcast receiver: a flag marking the launch as coming from a
     * notification, and the message text.
     */
    private Bundle getBundleObject(String message) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("notification", true);
        bundle.putString("notification_msg", message);
        return bundle;
    }

    private void sendNotification(String messageBody) {


        // The cast requires app_logo to resolve to a BitmapDrawable; any other drawable type would
        // throw ClassCastException here.
        Bitmap largeIcon = ((BitmapDrawable) getDrawable(R.mipmap.app_logo)).getBitmap();

        Intent resultIntent = new Intent(this, NotificationEventServiceReciever.class);
        resultIntent.putExtras(getBundleObject(messageBody));
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With request code 0 the same PendingIntent is reused each time. UPDATE_CURRENT swaps in
        // the latest message's extras, ONE_SHOT allows a single send, and IMMUTABLE stops other
        // senders from changing it.
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(MyApplication.getAppContext().getString(R.string.kAppName))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(contentIntent)
                .setLargeIcon(largeIcon)
                .setChannelId("maz_channel");

        if (getResources().getBoolean(R.bool.isNotificationIcon)) {
            notificationBuilder.setSmallIcon(R.drawable.notification);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.notification);
        }

        android.app.NotificationManager notificationManager =
                (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists with this id leaves it unchanged, so doing it for
        // every message does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "maz_channel", getString(R.string.app_name),
                    android.app.NotificationManager.IMPORTANCE_HIGH);
            notificationManager
                    .createNotificationChannel(notificationChannel);
        }
        // The fixed id 1 makes each plain notification replace the previous one instead of
        // stacking.
        notificationManager.notify(1, notificationBuilder.build());
    }

}
