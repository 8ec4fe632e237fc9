/*
 * Receives data pushes and turns each one into a notification. onMessageReceived reads the l_url
 * and message keys and picks a display path from l_url; an empty l_url falls back to
 * sendNotification, which posts a plain notification that starts NotificationEventService when
 * tapped. A CoreException thrown while handling a push is printed and not rethrown.
 */
package core2.maz.com.core2.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import core2.maz.com.core2.R;
import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.exception.CoreException;
import core2.maz.com.core2.managers.ParseManager;
import core2.maz.com.core2.model.ItemNotification;
import core2.maz.com.core2.service.NotificationEventService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Tap extras for the plain path: notification = true and the message text only; no l_url is
     * included.
     */
    private Bundle getBundleObject(String notification_msg) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("notification", true);
        bundle.putString("notification_msg", notification_msg);

        return bundle;
    }

    /**
     * Uses the fixed notify id 0 and request code 0, so each plain notification replaces the
     * previous one, and FLAG_UPDATE_CURRENT writes the new extras into the existing PendingIntent.
     */
    private void sendNotification(String messageBody) {
        Bitmap appImage = ((BitmapDrawable)getDrawable(R.mipmap.app_logo)).getBitmap();
        Intent intent = new Intent(this, NotificationEventService.class);
        intent.putExtras(getBundleObject(messageBody));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // The default notification sound of the device plays with this notification.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(MyApplication.getAppContext().getString(R.string.app_name))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setLargeIcon(appImage);
        if (getResources().getBoolean(R.bool.isNotificationIcon)) {
            notificationBuilder.setSmallIcon(R.drawable.notification);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.notification);
        }
        android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only pushes with a non-empty data map are handled; a null message, a null map or an
        // empty map is dropped silently.
        if (remoteMessage != null && remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            try {
                String lurl,messageBody;
                lurl = remoteMessage.getData().get("l_url");
                messageBody = remoteMessage.getData().get("message");

                // Order matters: the http test runs first, so an l_url starting with http takes
                // the URL path even when it also contains item. Only values that don't start with
                // http but contain item are treated as items, and any other non-empty value takes
                // the menu path. Example: "item/42" takes the item path, "menu/7" the menu path.
                if(!TextUtils.isEmpty(lurl)) {
                    if(lurl.startsWith("http")) {
                        NotificationManager.showNotificationForUrl(lurl, messageBody, this);
                    } else if(lurl.contains("item")) {
                        // The item is read as a JSON string from the separate item data key, not
                        // from l_url, and parsed into ItemNotification before it is shown.
                        ItemNotification itemNotification = (ItemNotification) ParseManager.prepareWebServiceResponseObject(ItemNotification.class, remoteMessage.getData().get("item"));
                        NotificationManager.showNotificationForSaveArticle(itemNotification, messageBody, this, lurl);
                    } else {
                        NotificationManager.showNotificationForMenuType(messageBody, this, lurl);
                    }
                } else{
                    sendNotification(messageBody);
                }
            } catch (CoreException coreException) {
                coreException.printStackTrace();
            }
        }
    }
}
