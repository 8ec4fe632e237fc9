// Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls.
package com.google.android.exoplayer2.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

/**
 * Posts one media notification for a player: title, text, icon and content intent come from the
 * {@link MediaDescriptionAdapter}; it is updated on player state changes and {@link #invalidate()}.
 */
public class PlayerNotificationManager {

    public interface MediaDescriptionAdapter {
        String getCurrentContentTitle(Player player);

        PendingIntent createCurrentContentIntent(Player player);

        String getCurrentContentText(Player player);

        Bitmap getCurrentLargeIcon(Player player, BitmapCallback callback);
    }

    public interface NotificationListener {
        void onNotificationStarted(int notificationId, Notification notification);

        void onNotificationCancelled(int notificationId);
    }

    public final class BitmapCallback {
        public void onBitmap(final Bitmap bitmap) {
            if (bitmap != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (player != null) {
                            startOrUpdateNotification(bitmap);
                        }
                    }
                });
            }
        }
    }

    private final Context context;
    private final String channelId;
    private final int notificationId;
    private final MediaDescriptionAdapter mediaDescriptionAdapter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final NotificationManagerCompat notificationManager;
    private NotificationListener notificationListener;
    private Player player;
    private boolean isNotificationStarted;
    private boolean ongoing = true;
    private boolean useNavigationActions = true;
    private boolean usePlayPauseActions = true;
    /**
     * Kept but never read here, since this stub adds no fast-forward or rewind action; ExoPlayer
     * adds those actions when the increment is above zero.
     */
    private long fastForwardMs = 15000;
    private long rewindMs = 5000;
    /**
     * Not added to the notification here; ExoPlayer adds a stop action when this is set.
     */
    private String stopAction;
    /**
     * Not applied here; ExoPlayer sets this token on the notification's media style to link the
     * notification to the session.
     */
    private MediaSessionCompat.Token mediaSessionToken;
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            startOrUpdateNotification(null);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            startOrUpdateNotification(null);
        }
    };

    public PlayerNotificationManager(Context context, String channelId, int notificationId,
                                     MediaDescriptionAdapter mediaDescriptionAdapter) {
        this.context = context.getApplicationContext();
        this.channelId = channelId;
        this.notificationId = notificationId;
        this.mediaDescriptionAdapter = mediaDescriptionAdapter;
        this.notificationManager = NotificationManagerCompat.from(this.context);
    }

    public static PlayerNotificationManager createWithNotificationChannel(Context context, String channelId,
                                                                          int channelName, int notificationId,
                                                                          MediaDescriptionAdapter mediaDescriptionAdapter) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(channelName),
                    android.app.NotificationManager.IMPORTANCE_LOW);
            ((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(channel);
        }
        return new PlayerNotificationManager(context, channelId, notificationId, mediaDescriptionAdapter);
    }

    public void setNotificationListener(NotificationListener notificationListener) {
        this.notificationListener = notificationListener;
    }

    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(playerListener);
            if (player == null) {
                stopNotification();
            }
        }
        this.player = player;
        if (player != null) {
            player.addListener(playerListener);
            startOrUpdateNotification(null);
        }
    }

    public void setUseNavigationActions(boolean useNavigationActions) {
        this.useNavigationActions = useNavigationActions;
        invalidate();
    }

    public void setUsePlayPauseActions(boolean usePlayPauseActions) {
        this.usePlayPauseActions = usePlayPauseActions;
        invalidate();
    }

    public void setFastForwardIncrementMs(long fastForwardMs) {
        this.fastForwardMs = fastForwardMs;
        invalidate();
    }

    public void setRewindIncrementMs(long rewindMs) {
        this.rewindMs = rewindMs;
        invalidate();
    }

    public void setStopAction(String stopAction) {
        this.stopAction = stopAction;
        invalidate();
    }

    public void setMediaSessionToken(MediaSessionCompat.Token token) {
        this.mediaSessionToken = token;
        invalidate();
    }

    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
        invalidate();
    }

    public void invalidate() {
        if (isNotificationStarted && player != null) {
            startOrUpdateNotification(null);
        }
    }

    private void startOrUpdateNotification(Bitmap largeIcon) {
        if (player == null) {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(mediaDescriptionAdapter.getCurrentContentTitle(player))
                .setContentText(mediaDescriptionAdapter.getCurrentContentText(player))
                .setContentIntent(mediaDescriptionAdapter.createCurrentContentIntent(player))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(ongoing && player.getPlayWhenReady());
        Bitmap icon = largeIcon != null ? largeIcon : mediaDescriptionAdapter.getCurrentLargeIcon(player, new BitmapCallback());
        if (icon != null) {
            builder.setLargeIcon(icon);
        }
        if (usePlayPauseActions) {
            // Actions get a null intent here, so tapping them does nothing; ExoPlayer sends each
            // action on to the player.
            builder.addAction(player.getPlayWhenReady() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                    player.getPlayWhenReady() ? "Pause" : "Play", null);
        }
        if (useNavigationActions) {
            // Only a next action is added here; ExoPlayer's navigation actions also include
            // previous.
            builder.addAction(android.R.drawable.ic_media_next, "Next", null);
        }
        Notification notification = builder.build();
        notificationManager.notify(notificationId, notification);
        if (!isNotificationStarted) {
            isNotificationStarted = true;
            if (notificationListener != null) {
                notificationListener.onNotificationStarted(notificationId, notification);
            }
        }
    }

    private void stopNotification() {
        if (isNotificationStarted) {
            notificationManager.cancel(notificationId);
            isNotificationStarted = false;
            if (notificationListener != null) {
                notificationListener.onNotificationCancelled(notificationId);
            }
        }
    }
}
