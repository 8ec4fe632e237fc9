/*
 * Plays a queue of audio items in a background Android service using ExoPlayer, with a media
 * notification, timed metering for locked feeds and analytics logging. A client binds to get the
 * service or the player, registers callbacks and an activity, then sends commands as start intents
 * keyed by "key_player". The IDENTIFIER command releases any current player and builds a new queue
 * from a feed's siblings, the saved list or search results. The `menus` list is shared state:
 * after preparation its indexes line up with player window indexes, and the notification adapter,
 * track-change handler, remember-spot code and countdown timer all read the current item through
 * it. Local broadcasts let other components pause, query or stop playback.
 */
package core2.maz.com.core2.features.audioplayer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import core2.maz.com.core2.R;
import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.data.model.MenuAccess;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.audioplayer.audioutils.AudioEventLogger;
import core2.maz.com.core2.features.audioplayer.audioutils.AudioUtil;
import core2.maz.com.core2.features.audioplayer.audioutils.DownloadUtil;
import core2.maz.com.core2.features.audioplayer.model.AudioConstants;
import core2.maz.com.core2.features.audioplayer.model.CurrentAudio;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.features.usersync.RememberSpot;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.utills.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Class responsible to work as a controller to play any audio content from audio list in background.
 */

public class AudioPlayerService extends Service implements Player.EventListener {

    public static final String TAG = AudioPlayerService.class.getSimpleName();
    /**
     * EMPTY, LOCKED and EXPIRED are the stored unlock-time values that showCounterForLockedFeed
     * matches; any other stored value is read as the remaining countdown in milliseconds.
     */
    public static final String EMPTY = "";
    public static final String LOCKED = "Locked";
    public static final String EXPIRED = "Expired";
    /**
     * One binder instance is returned from onBind for every bind.
     */
    private AudioServiceBinder audioServiceBinder = new AudioServiceBinder();
    private PlayerNotificationManager playerNotificationManager;
    private AudioServiceCallbacks audioServiceCallbacks;
    private SimpleExoPlayer player;
    private Context context;
    private MediaSessionCompat mediaSession;
    /**
     * Set from the PLAY and PAUSE intents and by RESTART; while true, the next SYNC_PROGRESS
     * command skips the seek to the remembered spot, and that command then clears it.
     */
    private boolean isRestart = false;
    /**
     * Cached large icon for the current item; cleared on each track change and on each new queue
     * so the next item's image is loaded.
     */
    private Bitmap notificationBackground;
    /**
     * Source of the queue: "isSave", "isSearch", or empty for a feed's siblings; passed to every
     * log call and changes how track changes are handled.
     */
    private String saveSearchValue;
    /**
     * The last notification id and notification reported by the notification listener, reused by
     * the startForeground calls in onStartCommand; before any notification starts they hold 0 and
     * null.
     */
    private int notificationIdGlobal;
    private Notification notificationGlobal;
    private FeedCountDown feedCountDown;
    /**
     * Remaining countdown milliseconds from the last timer tick; stored as the parent feed's
     * unlock time when the player is released so the countdown can resume later.
     */
    private long mPersistTime;
    /**
     * Passed to the metering check in onTracksChanged and cleared in onDestroy.
     */
    private Activity mActivity;
    /**
     * The playback queue; after prepareAudioPlayer, index i is the item in player window i.
     */
    private ArrayList<Menu> menus;
    /**
     * -1 means no skip is pending; the NEXT command stores the played percentage here so
     * onTracksChanged logs it for the skipped item instead of 100, then resets it.
     */
    private int skippedPercentage = -1;

    /**
     * returning object of this service so that client can access properties and methods from this class
     */

    public class AudioServiceBinder extends Binder {

        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }

        /**
         * Returns the current player, which is null before the first IDENTIFIER command or after a
         * release, and is a new instance each time the queue is rebuilt.
         */
        public SimpleExoPlayer getExoPlayerInstance() {
            return player;
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept as a field because the player factory, Glide, the media session and RememberSpot
        // all need a Context.
        context = this;
    }

    /**
     * taking local broadcast receiver to comunicate between service and player view (it can be UI or notification)
     */

    private void registerReciever() {
        // Called at the end of every prepareAudioPlayer run; releasePlayer and onDestroy
        // unregister the same receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("player_pause");
        intentFilter.addAction("player_kill");
        intentFilter.addAction("player_resume");
        intentFilter.addAction("player_state");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            if (actionName != null) {
                switch (actionName) {
                    case "player_pause":
                        // Stores whether the player was set to play in the application's
                        // to-be-resumed flag before pausing, so the earlier state is not lost.
                        MyApplication.setIsToBeResumed(player.getPlayWhenReady());
                        pauseAudio();
                        if (audioServiceCallbacks != null)
                            audioServiceCallbacks.getPlayerState(false);
                        break;
                    // A resume broadcast is accepted by the filter but changes nothing here.
                    case "player_resume":
                        break;
                    case "player_state":
                        if (player != null)
                            MyApplication.setIsToBeResumed(player.getPlayWhenReady());
                        break;
                    case "player_kill":
                        // With no "keyIdentifier" extra the player always stops; with one, it
                        // stops only when the identifier matches the current item, compared
                        // without case.
                        String keyIdentifier = intent.getStringExtra("keyIdentifier");
                        if (AppUtils.isEmpty(keyIdentifier)) {
                            if (audioServiceCallbacks != null)
                                audioServiceCallbacks.removePlayerView(false);
                            // Calling onDestroy directly runs the full teardown: player release,
                            // timer cancel, foreground stop and notification removal.
                            onDestroy();
                            return;
                        }
                        if (keyIdentifier.equalsIgnoreCase(menus.get(player.getCurrentWindowIndex()).getIdentifier())) {
                            if (audioServiceCallbacks != null)
                                audioServiceCallbacks.removePlayerView(false);
                            onDestroy();
                        }
                        break;
                }
            }
        }
    };

    /**
     * Method to prepare concatenate list for exoplayer methods and preparing notification controls for user
     *
     * @param context    Context
     * @param identifier String
     * @param position   int
     */

    private void prepareAudioPlayer(Context context, String identifier, int position, String saveSearch) {
        // An empty saveSearch takes the siblings under the parent of identifier from position on;
        // "isSave" and "isSearch" take the cached saved list or search results, trimmed by
        // AudioUtil; any other value leaves menus as it was.
        if (AppUtils.isEmpty(saveSearch)) {
            // Returning here leaves no player; after the IDENTIFIER command's release, player
            // stays null and the command handlers skip their work.
            if (identifier == null) return;
            Menu parent = AppFeedManager.getParent(identifier);
            if (parent == null) return;
            menus = AppFeedManager.getMenus(parent.getIdentifier());
            if (!AppUtils.isEmpty(menus)) {
                // The queue starts at the chosen item: with 10 siblings and position 3, menus
                // holds items 3 through 9, and player window 0 is menus index 3. Items that add
                // no media source are dropped below, so window indexes map straight to menus.
                List<Menu> temp = menus.subList(position, menus.size());
                // Copies the sublist into its own list so the queue is not a view over the list
                // AppFeedManager returned.
                menus = new ArrayList<>(temp);
            }
        } else if ("isSave".equalsIgnoreCase(saveSearch)) {
            menus = CachingManager.getSaveItemList();
            if (!AppUtils.isEmpty(menus)) {
                menus = AudioUtil.getSaveAudioMenus(menus, position);
            }
        } else if ("isSearch".equalsIgnoreCase(saveSearch)) {
            menus = CachingManager.getSearchResult();
            if (!AppUtils.isEmpty(menus)) {
                menus = AudioUtil.getSearchAudioMenus(menus, position);
            }
        }

        // Each preparation builds a new player; media reads go through the DownloadUtil cache
        // backed by the network source, and FLAG_IGNORE_CACHE_ON_ERROR makes reads bypass the
        // cache after a cache error.
        TrackSelector trackSelector = new DefaultTrackSelector();
        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
        String userAgent = Util.getUserAgent(this, getString(R.string.app_name));
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, userAgent);
        Cache cache = DownloadUtil.getCache(context);
        CacheDataSourceFactory cacheDataSourceFactory = new CacheDataSourceFactory(cache, dataSourceFactory, CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
        // Prepare the player with the concatenating media source
        ConcatenatingMediaSource concatenatingMediaSource = new ConcatenatingMediaSource();

        // Collects exactly the items that got a media source, in the same order, so it can replace
        // menus and keep index i equal to window i.
        ArrayList<Menu> queuedMenus = new ArrayList<>();
        // Online, each item streams from its content URL; offline, each item is looked up as a
        // downloaded file instead.
        if (AppUtils.isInternetAvailableOnDevice()) {
            if (!AppUtils.isEmpty(menus)) {
                for (Menu menu : menus) {
                    if (!AppUtils.isEmpty(menu.getContentUrl())) {
                        concatenatingMediaSource.addMediaSource(new ExtractorMediaSource.Factory(cacheDataSourceFactory).createMediaSource(Uri.parse(menu.getContentUrl())));
                        queuedMenus.add(menu);
                    }
                }
            }
        } else {
            if (!AppUtils.isEmpty(menus)) {
                for (Menu menu : menus) {
                    if (!AppUtils.isEmpty(menu.getContentUrl())) {
                        String url = menu.getContentUrl();
                        // The file extension is the text after the URL's last dot: identifier
                        // "a12" with URL ".../ep1.mp3" gives "Audios/a12.mp3"; a URL with no dot
                        // makes lastIndexOf return -1, so the whole URL becomes the extension.
                        String extension = url.substring(url.lastIndexOf(".") + 1);
                        File audioFile = FileManager.getFileOnExternalDirectory("Audios" + File.separator + menu.getIdentifier() + "." + extension);
                        // Items with no file found are left out of both the player and the queue.
                        if (audioFile != null) {
                            concatenatingMediaSource.addMediaSource(new ExtractorMediaSource.Factory(cacheDataSourceFactory).createMediaSource(Uri.fromFile(audioFile)));
                            queuedMenus.add(menu);
                        }
                    }
                }
            }
        }
        // A null menus stays null, so the checks that follow see no items.
        if (menus != null)
            menus = queuedMenus;
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.CONTENT_TYPE_MUSIC).build();
        // Passing true lets the player handle audio focus for media playback itself.
        player.setAudioAttributes(audioAttributes, true);
        player.prepare(concatenatingMediaSource);
        player.addListener(this);
        player.setPlayWhenReady(true);
        // Marks the application-wide playing flags at once, before playback actually starts.
        MyApplication.setIsAudioPlaying(true);
        MyApplication.setAudioPlay(true);

        // The first item is handled here: locked flag, internal event, view count and timed
        // metering; later items are handled in onTracksChanged.
        if (!AppUtils.isEmpty(menus) && menus.size() > 0) {
            MyApplication.setIsLockedAudioPlaying(AudioUtil.isLocked(menus.get(0).getIdentifier()));
            // Track audio item for metering.
            AudioEventLogger.logMazInternalEvent(menus.get(0));
            updateViewCounter(menus.get(0));
            startTimeMetering(menus.get(0));
        }

        // Cleared so the icon of the new queue's first item is loaded instead of the previous
        // queue's.
        notificationBackground = null;
        // Uses the "playback_channel" channel and notification id 1; every adapter method reads
        // the current item from menus by window index.
        playerNotificationManager = PlayerNotificationManager.createWithNotificationChannel(context, "playback_channel", R.string.app_name, 1, new PlayerNotificationManager.MediaDescriptionAdapter() {
            @Override
            public String getCurrentContentTitle(Player player) {
                return menus.get(player.getCurrentWindowIndex()).getTitle();
            }

            @Nullable
            @Override
            public PendingIntent createCurrentContentIntent(Player player) {
                // When the first queued item is locked, the notification gets no content intent,
                // so tapping it opens nothing.
                if (AudioUtil.isLocked(menus.get(0).getIdentifier()))
                    return null;
                MyApplication.setIsAudioPlaying(player.getPlayWhenReady());
                // Opens MainActivity with the current item's identifier; SINGLE_TOP reuses an
                // activity already on top, and FLAG_UPDATE_CURRENT with request code 0 replaces
                // the extras of any earlier pending intent.
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("notificationIdentifier", menus.get(player.getCurrentWindowIndex()).getIdentifier());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                return PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }

            @Nullable
            @Override
            public String getCurrentContentText(Player player) {
                return menus.get(player.getCurrentWindowIndex()).getSummary();
            }

            @Nullable
            @Override
            public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
                // With no cached bitmap, starts a 600x200 Glide load and returns null now; when
                // the load finishes, the bitmap is cached and handed to the callback so the
                // notification redraws with it.
                if (notificationBackground == null) {
                    // The bounds check keeps the icon request from reading past the queue.
                    if (menus != null && player.getCurrentWindowIndex() < menus.size() && AppUtils.isNotEmpty(menus.get(player.getCurrentWindowIndex()).getImage())) {
                        Glide.with(context).asBitmap().load(menus.get(player.getCurrentWindowIndex()).getImage()).apply(new RequestOptions().override(600, 200).placeholder(R.drawable.img_placeholder).error(R.drawable.img_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL)).into(new SimpleTarget<Bitmap>(600, 200) {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                notificationBackground = resource;
                                callback.onBitmap(notificationBackground);
                            }
                        });
                    }
                }
                return notificationBackground;
            }
        });

        // Starting the notification promotes the service to foreground and records the id and
        // notification for later startForeground calls.
        playerNotificationManager.setNotificationListener(new PlayerNotificationManager.NotificationListener() {

            @Override
            public void onNotificationStarted(int notificationId, Notification notification) {
                notificationIdGlobal = notificationId;
                notificationGlobal = notification;
                startForeground(notificationIdGlobal, notificationGlobal);
            }

            @Override
            public void onNotificationCancelled(int notificationId) {
                Log.d(TAG, "onNotificationCancelled: ");
                // Promotes once more with the stored notification, then asks the service to stop.
                startForeground(notificationIdGlobal, notificationGlobal);
                stopSelf();
            }
        });

        // Runs after the player and notification manager exist, because it attaches the player to
        // the notification.
        settingNotificationControls();
        registerReciever();
    }

    /**
     * Hiding audio control buttons from notification controls if audio feed is locked
     * and required notification controls is set to exoplayer.
     */

    private void settingNotificationControls() {
        // With an empty queue no player is attached to the notification and no media session is
        // made, so no playback notification appears.
        if (menus == null || menus.size() == 0) {
            return;
        }
        boolean isLockedAudio = AudioUtil.isLocked(menus.get(0).getIdentifier());
        hideNotificationControllers(isLockedAudio);
        playerNotificationManager.setPlayer(player);
        // A new media session is made for each queue; its token lets the notification expose
        // system media controls, and releasePlayer releases it.
        mediaSession = new MediaSessionCompat(context, "audio_player");
        mediaSession.setActive(true);
        playerNotificationManager.setMediaSessionToken(mediaSession.getSessionToken());
    }

    /**
     * For a locked item, navigation and play/pause buttons are hidden; the zero fast-forward and
     * rewind increments and the null stop action remove those buttons for every item.
     */
    private void hideNotificationControllers(boolean isLockedAudio) {
        if (playerNotificationManager != null) {
            playerNotificationManager.setUseNavigationActions(!isLockedAudio);
            playerNotificationManager.setFastForwardIncrementMs(0);
            playerNotificationManager.setRewindIncrementMs(0);
            playerNotificationManager.setStopAction(null);
            playerNotificationManager.setUsePlayPauseActions(!isLockedAudio);
        }
    }

    /**
     * Seeks the current item to its saved spot: a saved 42.5 seconds seeks to 42500 ms; a saved
     * percentage of 1 or more restarts from 0, and a time of 0 leaves the position alone.
     */
    private void getRememberSpot() {
        if (player != null) {
            RememberSpot rememberSpot = RememberSpot.getInstance(context);
            float rememberTime = rememberSpot.getCurrentTimeInSeconds(menus.get(player.getCurrentWindowIndex()));
            if (rememberSpot.getPercentage(menus.get(player.getCurrentWindowIndex())) >= 1) {
                rememberTime = 0;
            }
            if (rememberTime > 0)
                seekAudio((long) (rememberTime * 1000));
        }
    }

    /**
     * Saves seconds for the given item, or the current one when menu is null; atEnd stores the
     * duration as the position so the item reads as fully played. Position 90500 ms with duration
     * 180000 ms saves 90.5 of 180. Nothing is saved at position 0 or when the window index is
     * outside the queue.
     */
    private void setRememberSpot(boolean atEnd, Menu menu) {
        if (player != null && player.getCurrentPosition() > 0 && player.getCurrentWindowIndex() < menus.size()) {
            if (menu == null) {
                menu = menus.get(player.getCurrentWindowIndex());
            }
            RememberSpot rememberSpot = RememberSpot.getInstance(context);
            rememberSpot.setRememberSpotForItem(menu, (float) (atEnd ?
                            player.getDuration() : player.getCurrentPosition()) / 1000,
                    (float) player.getDuration() / 1000, menu.getIdentifier());
        }
    }

    /**
     * Called by the system and also directly from the receiver, commands, unbind, task removal and
     * track changes; releasePlayer runs before the foreground stop so progress and unlock time are
     * saved while the player still exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        LocalBroadcastManager.getInstance(AudioPlayerService.this).unregisterReceiver(receiver);
        if (playerNotificationManager != null)
            playerNotificationManager.setOngoing(false);
        releasePlayer(true);
        cancelFeedCountTimer();
        MyApplication.setAudioPlay(false);
        stopForeground(true);
        stopSelf();
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only the player's.
        notificationManager.cancelAll();
        if (notificationBackground != null) {
            notificationBackground = null;
        }
        mActivity = null;
    }

    /**
     * Method to release exoplayer resources when audio player is cancelled by user or any activity.
     */

    private void releasePlayer(boolean sendLog) {
        setRememberSpot(false, null);
        if (mediaSession != null)
            mediaSession.release();

        if (player != null) {
            persistTimeOnSharedPreference(player.getCurrentWindowIndex());
            // STATE_ENDED passes false because it has already logged the final item at 100%.
            if (sendLog) {
                Menu menu = menus.get(player.getCurrentWindowIndex());
                AudioEventLogger.logAudioEndTimedEvent(menu, player.getCurrentWindowIndex(), menus.size() != 1, saveSearchValue);
                // Logging played percentage.
                AudioEventLogger.logAudioPlayedInPercentageEvent(menu, getPercentage(), saveSearchValue);
            }
            player.setPlayWhenReady(false);
            player.removeListener(this);
            LocalBroadcastManager.getInstance(AudioPlayerService.this).unregisterReceiver(receiver);
            if (playerNotificationManager != null) {
                playerNotificationManager.setPlayer(null);
                playerNotificationManager.setNotificationListener(null);
                // Cleared so the next prepareAudioPlayer builds a new notification manager; until
                // then updateNotification does nothing.
                playerNotificationManager = null;
            }
            player.stop();
            player.release();
            player = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return audioServiceBinder;
    }

    /**
     * Handles player commands: play, pause, speed, skip, seek, refresh, remember spot, cancel, current audio data and next.
     */

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Commands arrive as start intents with an int "key_player"; a missing extra reads as -1
        // and matches no case. START_STICKY asks the system to recreate the service if it is
        // killed.
        if (intent != null) {
            switch (intent.getIntExtra("key_player", -1)) {
                case AudioConstants.PLAY: // play
                    isRestart = intent.getBooleanExtra("key_restart", false);
                    // Promotes to foreground again with the last stored notification before acting
                    // on the command.
                    startForeground(notificationIdGlobal, notificationGlobal);
                    playAudio();
                    break;
                case AudioConstants.PAUSE: // pause
                    isRestart = intent.getBooleanExtra("key_restart", false);
                    startForeground(notificationIdGlobal, notificationGlobal);
                    pauseAudio();
                    break;
                case AudioConstants.SPEED: // speed
                    float speed = intent.getFloatExtra("key_speed", 1f);
                    speedAudio(speed);
                    break;
                case AudioConstants.SKIP: // skip
                    // Adds "key_skip" milliseconds to the current position: 30000 ms plus 15000
                    // seeks to 45000 ms.
                    int skipTime = intent.getIntExtra("key_skip", 0);
                    if (player != null)
                        seekAudio(player.getCurrentPosition() + skipTime);
                    break;
                case AudioConstants.SEEK: // seek to percentage
                    int percentage = intent.getIntExtra("key_seek", 0);
                    // Multiplying the long duration before dividing keeps precision: 200000 ms at
                    // 25 seeks to 50000 ms.
                    if (player != null)
                        seekAudio((player.getDuration() * percentage) / 100);
                    break;
                case AudioConstants.IDENTIFIER:
                    // Refreshing audio player.
                    String identifier = intent.getStringExtra("key_identifier");
                    int position = intent.getIntExtra("key_position", 0);
                    saveSearchValue = intent.getStringExtra("key_save_search");
                    // Releasing with logging records the end of the item that was playing before
                    // the new queue replaces it.
                    releasePlayer(true);
                    prepareAudioPlayer(context, identifier, position, saveSearchValue);
                    // Refresh the notification after a short delay.
                    final Handler handler = new Handler();
                    // The Handler posts to the thread running onStartCommand, so the redraw
                    // happens there one second after the new queue starts.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateNotification();
                        }
                    }, 1000);
                    break;
                case AudioConstants.SYNC_PROGRESS: // restore remembered spot
                    if (!isRestart)
                        getRememberSpot();
                    isRestart = false;
                    break;
                case AudioConstants.RELEASE: // cancel
                    // RELEASE tears the service down in the same way as the kill broadcast.
                    startForeground(notificationIdGlobal, notificationGlobal);
                    onDestroy();
                    break;
                case AudioConstants.RESTART: // send current audio data
                    startForeground(notificationIdGlobal, notificationGlobal);
                    // After the UI asks for the current audio, the next SYNC_PROGRESS command keeps the
                    // current position and does not jump to the remembered spot.
                    isRestart = true;
                    if (audioServiceCallbacks != null && player != null) {
                        Menu menu = menus.get(player.getCurrentWindowIndex());
                        String assetId = menu.getIdentifier();
                        String title = menu.getTitle();
                        String imageUrl = menu.getImage();
                        String dateLabel = AudioUtil.getDateLabel(menu);
                        audioServiceCallbacks.setAudioModel(new CurrentAudio(assetId, title, imageUrl, dateLabel));
                    }
                    break;
                case AudioConstants.NEXT: // seek to next
                    // Saves progress and the played percentage before seeking, so onTracksChanged
                    // logs the skip at that percentage instead of 100.
                    if (player != null && player.getNextWindowIndex() != C.INDEX_UNSET) {
                        setRememberSpot(false, null);
                        skippedPercentage = getPercentage();
                        player.seekTo(player.getNextWindowIndex(), 0);
                    }
                    break;
            }
        }
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding tears down playback; the default super.onUnbind returns false, so onRebind is
        // not called for later binds.
        onDestroy();
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app's task from recents stops playback the same way.
        onDestroy();
    }

    /**
     * Changes the speed of every item that follows as well, since the parameters stay on the
     * player.
     */
    private void speedAudio(float speed) {
        if (player != null) {
            PlaybackParameters playbackParameters = new PlaybackParameters(speed);
            player.setPlaybackParameters(playbackParameters);
        }
    }

    private void seekAudio(long time) {
        if (player != null) {
            player.seekTo(time);
        }
    }

    /**
     * Both play and pause redraw the notification so its play/pause button matches the new state.
     */
    private void playAudio() {
        if (player != null) {
            player.setPlayWhenReady(true);
            MyApplication.setIsAudioPlaying(true);
            updateNotification();
        }
    }

    private void pauseAudio() {
        if (player != null) {
            player.setPlayWhenReady(false);
            MyApplication.setIsAudioPlaying(false);
            updateNotification();
        }
    }

    private void updateNotification() {
        if (playerNotificationManager != null)
            playerNotificationManager.invalidate();
    }

    /**
     * Position over duration, truncated to an int: 45000 ms of 180000 ms gives 25.
     */
    private int getPercentage() {
        if (player != null) {
            return (int) (((float) player.getCurrentPosition() / (player.getDuration())) * 100);
        }
        return 0;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
    }

    /**
     * Used as the item-change signal: it restores the new item's remembered spot, logs the end of
     * the previous item, skips unsaved items in save mode, checks metering, then updates the UI
     * and start logs.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Log.d(TAG, "onTracksChanged: ");
        if (menus == null || player == null)
            return;
        getRememberSpot();
        notificationBackground = null;
        Log.d("AudioSessionList", "onTracksChanged: " + player.getCurrentWindowIndex());
        // When the window index goes above 0, the previous item ended or was skipped; an ended
        // item is saved as fully played and logged at 100%, a skipped one at its played percentage.
        if (player.getCurrentWindowIndex() > 0) {
            Menu menu = menus.get(player.getCurrentWindowIndex() - 1);
            Log.d("AudioSessionList", "Menu: " + menu.getTitle());
            // In save mode the previous item is logged only if it is still in the saved list; an
            // empty saved list leaves logging on.
            boolean shouldLog = true;
            if ("isSave".equalsIgnoreCase(saveSearchValue)) {
                ArrayList<String> saveList = CachingManager.getSaveList();
                if (!AppUtils.isEmpty(saveList)) {
                    shouldLog = saveList.contains(menu.getIdentifier());
                }
            }
            if (shouldLog) {
                // Only an item that ended on its own is saved as played to the end; a skipped one
                // was already saved at its position by NEXT.
                if (skippedPercentage < 0)
                    setRememberSpot(true, menu);
                AudioEventLogger.logAudioEndTimedEvent(menu, player.getCurrentWindowIndex() - 1, player.getCurrentWindowIndex() - 1 != 0, saveSearchValue);
                // Logging played percentage.
                AudioEventLogger.logAudioPlayedInPercentageEvent(menu, skippedPercentage < 0 ? 100 : skippedPercentage, saveSearchValue);
            }
        }
        // Reset so the next change counts as a natural end unless another NEXT sets it.
        skippedPercentage = -1;
        // If the audio service is save audios and it is not in save list anymore then it will play the next audio in the list.
        if ("isSave".equalsIgnoreCase(saveSearchValue)) {
            ArrayList<String> saveList = CachingManager.getSaveList();
            if (!AppUtils.isEmpty(saveList)) {
                boolean isSaved = saveList.contains(menus.get(player.getCurrentWindowIndex()).getIdentifier());
                if (!isSaved) {
                    if (player.getNextWindowIndex() != C.INDEX_UNSET) {
                        // Before auto-advancing past an unsaved item, the item before it, if still
                        // saved, is stored and logged as fully played.
                        Menu menu = player.getCurrentWindowIndex() > 0 ? menus.get(player.getCurrentWindowIndex() - 1) : null;
                        if (menu != null && !AppUtils.isEmpty(saveList)) {
                            isSaved = saveList.contains(menu.getIdentifier());
                            if (isSaved) {
                                setRememberSpot(true, menu);
                                AudioEventLogger.logAudioEndTimedEvent(menu, player.getCurrentWindowIndex() - 1, player.getCurrentWindowIndex() - 1 != 0, saveSearchValue);
                                // Logging played percentage.
                                AudioEventLogger.logAudioPlayedInPercentageEvent(menu, 100, saveSearchValue);
                            }
                        }
                        // The seek makes this method run again for the next item, where it is
                        // checked the same way.
                        player.seekTo(player.getNextWindowIndex(), 0);
                    } else {
                        // An unsaved item with nothing after it ends playback and removes the
                        // player view.
                        if (audioServiceCallbacks != null)
                            audioServiceCallbacks.removePlayerView(false);
                        onDestroy();
                        return;
                    }
                }
            }
        }

        // UI updates, start logs and view counts run only while a callback is registered.
        if (audioServiceCallbacks != null) {
            Menu menu = menus.get(player.getCurrentWindowIndex());
            // A locked item that fails the metering check is paused and the full player collapsed,
            // returning before the item is shown or logged.
            if (AudioUtil.isLocked(menu.getIdentifier())) {
                if (MeteringManager.isMeteringExist() &&
                        !AudioUtil.isMeteringConditionVerify(mActivity, menu.getIdentifier(),
                                player.getCurrentWindowIndex(), menu.getType())) {
                    pauseAudio();
                    if (audioServiceCallbacks != null) {
                        audioServiceCallbacks.collapseFullPlayerView();
                    }
                    return;
                }
            }
            String assetId = menu.getIdentifier();
            String title = menu.getTitle();
            String imageUrl = menu.getImage();
            String dateLabel = AudioUtil.getDateLabel(menu);
            audioServiceCallbacks.setAudioModel(new CurrentAudio(assetId, title, imageUrl, dateLabel));
            // In save mode start events and view counts are recorded only for items still in the
            // saved list.
            if ("isSave".equalsIgnoreCase(saveSearchValue)) {
                ArrayList<String> saveList = CachingManager.getSaveList();
                if (!AppUtils.isEmpty(saveList)) {
                    boolean isSaved = saveList.contains(menu.getIdentifier());
                    if (isSaved) {
                        AudioEventLogger.logAudioStartTimedEvent(menu, player.getCurrentWindowIndex(), player.getCurrentWindowIndex() != 0, saveSearchValue);
                        // Track sub audio item for metering.
                        AudioEventLogger.logScreenEvents(menu, saveSearchValue);
                        updateViewCounter(menu);
                    }
                }
            } else {
                AudioEventLogger.logAudioStartTimedEvent(menu, player.getCurrentWindowIndex(), player.getCurrentWindowIndex() != 0, saveSearchValue);
                // Track sub audio item for metering.
                AudioEventLogger.logScreenEvents(menu, saveSearchValue);
                updateViewCounter(menu);
            }
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }


    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // READY reports the play state to the UI; when paused, stopForeground(false) leaves the
        // notification up but the service leaves foreground, and setOngoing(false) lets the user
        // dismiss it.
        switch (playbackState) {
            case Player.STATE_READY:
                if (audioServiceCallbacks != null)
                    audioServiceCallbacks.getPlayerState(playWhenReady);
                if (!playWhenReady) {
                    stopForeground(false);
                    playerNotificationManager.setOngoing(false);
                } else {
                    playerNotificationManager.setOngoing(true);
                }
                break;
            case Player.STATE_ENDED:
                // ENDED comes after the last window finishes, so the last queue item is the one
                // saved and logged as complete.
                Menu menu = menus.get(menus.size() - 1);
                setRememberSpot(true, null);
                AudioEventLogger.logAudioEndTimedEvent(menu, menus.size() - 1, menus.size() != 1, saveSearchValue);
                // Logging played percentage.
                AudioEventLogger.logAudioPlayedInPercentageEvent(menu, 100, saveSearchValue);
                // Logging is off here since the final item was just logged; the service itself
                // keeps running after the view is removed.
                releasePlayer(false);
                if (audioServiceCallbacks != null)
                    audioServiceCallbacks.removePlayerView(false);

                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.e(TAG, "onPlayerError: ", error);
    }


    // Register AudioServiceCallbacks
    public void setCallbacks(AudioServiceCallbacks callbacks) {
        // Callbacks receive the current item, play state, view metering and lock events.
        audioServiceCallbacks = callbacks;
    }

    // Activity used for metering checks.
    public void setActivity(Activity activity) {
        // Passed to AudioUtil's metering check when a locked item starts.
        mActivity = activity;
    }

    private void updateViewCounter(Menu menu) {
        // Counts the view with MeteringManager and lets the UI show the new count.
        MeteringManager.updateViewCount(menu.getIdentifier());
        if (audioServiceCallbacks != null)
            audioServiceCallbacks.updateViewMetering(menu);
    }

    // Show counter if full or recuring metering is on.
    private void startTimeMetering(Menu menu) {
        // Timed metering starts only for a locked item when MeteringManager reports no metering;
        // the countdown is kept per parent feed.
        MeteringManager.resetDate(context);

        // Logic to check that timed metering option or recuring metering is on.
        if (AudioUtil.isLocked(menu.getIdentifier()) && !MeteringManager.isMeteringExist()) {
            // Checking if current feed is under parent feed.
            Menu parent = AppFeedManager.getParent(menu.getIdentifier());
            showCounterForLockedFeed(parent);
        }
    }

    // Show counter for full and recurring if feed is not expired and not yet opened.
    private void showCounterForLockedFeed(Menu menu) {
        // The stored unlock time picks the branch. Empty or "Locked" starts from the feed's timed
        // seconds: 300 becomes "300000", is stored, and counts down 300000 ms in 1-second ticks; 0
        // stores "Locked" and starts nothing. "Expired" does nothing. Any other value is resumed
        // as remaining milliseconds.
        if (AppUtils.isEmpty(menu))
            return;

        // Getting last saved time from shared preferences.
        String unlockedTimeOnPref = PersistentManager.getFeedUnLockedTime(menu.getIdentifier());
        //Getting metering type details from Menu.
        MenuAccess menuAccess = menu.getMenuAccess();
        //Condition for checking last saved time.
        String unlockedTime;
        switch (unlockedTimeOnPref) {
            case EMPTY:
            case LOCKED:
                if (menuAccess != null) {
                    // Getting Lock time from MenueAccess
                    unlockedTime = String.valueOf(menuAccess.getTimed() * 1000);
                    if (!unlockedTime.equals("0")) {
                        PersistentManager.setFeedUnLockedTime(menu.getIdentifier(), unlockedTime);
                        long time = Long.valueOf(unlockedTime);
                        // Reuse the existing countdown if there is one.
                        if (feedCountDown == null)
                            feedCountDown = new FeedCountDown(time, 1000);
                        // If a timer already exists, start() restarts it from the duration it was
                        // built with, not from the value just computed.
                        feedCountDown.start();
                    } else {
                        PersistentManager.setFeedUnLockedTime(menu.getIdentifier(), LOCKED);
                    }
                }
                break;
            case EXPIRED:
                break;
            default:
                if (player != null && menus != null) {
                    GoogleAnalyaticHandler.meteringStartLogEvent(menu, menus.get(player.getCurrentWindowIndex()));
                }
                // The stored string must be a number here; it was written by this method or by
                // persistTimeOnSharedPreference.
                long time = Long.valueOf(unlockedTimeOnPref);
                if (feedCountDown == null)
                    feedCountDown = new FeedCountDown(time, 1000);
                feedCountDown.start();
                break;
        }
    }

    // CountDownTimer for full access metering.
    private class FeedCountDown extends CountDownTimer {

        FeedCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mPersistTime = millisUntilFinished;
        }

        @Override
        public void onFinish() {
            cancelFeedCountTimer();
            // Defaults to window 0 when the player or queue is missing, and that index is also
            // used for the lock callback.
            int currentWindow = 0;
            if (player != null && menus != null && !menus.isEmpty() && menus.size() > player.getCurrentWindowIndex()) {
                currentWindow = player.getCurrentWindowIndex();
                PersistentManager.setFeedUnLockedTime(AppFeedManager.getParent(menus.get(currentWindow).getIdentifier()).getIdentifier(), EXPIRED);
                GoogleAnalyaticHandler.meteringExpiredLogEvent(menus.get(currentWindow));
            }
            pauseAudio();
            setRememberSpot(false, null);
            if (audioServiceCallbacks != null) {
                audioServiceCallbacks.collapseFullPlayerView();
                audioServiceCallbacks.lockPlayer(menus.get(currentWindow));
            }
        }


    }

    // Upadting last played time on sharedpref to init when feed will open again.
    private void persistTimeOnSharedPreference(int currentWindowIndex) {
        // Saves the countdown only for a locked, unexpired parent feed: started at 300000 ms and
        // released after about 120 ticks, about 180000 is stored and resumed by
        // showCounterForLockedFeed's default branch.
        if (menus == null || menus.isEmpty() || currentWindowIndex >= menus.size()) {
            return;
        }
        Menu parent = AppFeedManager.getParent(menus.get(currentWindowIndex).getIdentifier());
        if (parent != null && parent.isLocked()) {
            // The timer is stopped first so mPersistTime no longer changes while it is written.
            cancelFeedCountTimer();
            if (!AppUtils.isExpired(parent, PurchaseHelper.getInstance())) {
                PersistentManager.setFeedUnLockedTime(parent.getIdentifier(), String.valueOf(mPersistTime));
            }
        }
    }

    // Cancel countdown timer.
    private void cancelFeedCountTimer() {
        // Nulling the field makes the next start build a new timer with a fresh duration.
        if (feedCountDown != null) {
            feedCountDown.cancel();
            feedCountDown = null;
        }
    }
}
