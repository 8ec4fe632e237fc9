package com.torlelor.bbwa.audio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.dataobjects.Podcast;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.download.DownloadStatus;
import com.torlelor.bbwa.notifications.BloombergNotificationManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class PodcastService extends Service implements MediaPlayer.OnPreparedListener,
                                                       AudioManager.OnAudioFocusChangeListener,
                                                       MediaPlayer.OnErrorListener,
                                                       MediaPlayer.OnCompletionListener {
    private static String TAG = PodcastService.class.getSimpleName();
    private static PodcastService instance = null;
    private static MediaPlayer mediaPlayer = null;
    private static PowerManager.WakeLock wakeLock;
    private static Podcast podcast = null;
    private static String filename = null;
    private static boolean resumeAudioOnFocusGain = false;

    private AudioBroadcastReceiver audioBroadcastReceiver = null;

    private static boolean isPreparing = false;
    private static boolean restoreState = false;
    private static boolean isInErrorState = false;
    private static int lastPodcastOffset = 0;
    private static int lastDuration = 0;

    protected static boolean isRunning = false;

    public static enum PLAYER_STATE {
        // The player needs initialization
        UNINITIALIZED,
        // The player is currently preparing for playback
        INITIALIZING,
        // The player is currently playing
        PLAYING,
        // The player is currently paused
        PAUSED,
        // The player is in an error state
        ERROR
    };

    /**
     * Order matters: no player means UNINITIALIZED; any playing player is PLAYING no matter the
     * other flags.
     */
    public static PLAYER_STATE getPlayerState() {
        PLAYER_STATE result;
        if(mediaPlayer == null) {
            result = PLAYER_STATE.UNINITIALIZED;
        } else if(mediaPlayer.isPlaying()) {
            result = PLAYER_STATE.PLAYING;
        } else if(isPreparing && !mediaPlayer.isPlaying()) {
            result = PLAYER_STATE.INITIALIZING;
        } else if(isInErrorState) {
            isInErrorState = false;
            result = PLAYER_STATE.ERROR;
        } else {
            result = PLAYER_STATE.PAUSED;
        }

        return result;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugUtils.Log.i(TAG, "Start intent received");

        isRunning = true;

        instance = this;

        // Register for the audio becoming noisy broadcast
        if(audioBroadcastReceiver == null) {
            IntentFilter intentFilter;
            intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            audioBroadcastReceiver = new AudioBroadcastReceiver();
            registerReceiver(audioBroadcastReceiver, intentFilter);
        }

        // Prepare the wake lock if needed
        if(wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            // Not reference counted, so a single release() drops the lock however many times
            // acquire() ran, and extra acquires never pile up.
            wakeLock.setReferenceCounted(false);
        }

        // If the activity is sending a position, it is from the last saved session
        int restorePosition = intent.getIntExtra(getString(R.string.tag_restore_podcast_position), -1);
        if(restorePosition == -1) {
            // This was called from a new start, so get the ongoing play status from podcast manager
            play(PodcastService.this);
        } else {
            // Restore the saved position once the player is prepared
            lastPodcastOffset = restorePosition;

            // Setup is the same as new start. Get the data needed for a new player
            PodcastManager pm = PodcastManager.getInstance();
            Podcast newPodcast = pm.getCurrentPodcast();

            // Only set up a new player if the podcast changed or there is no player
            if(podcast == null || !podcast.getUrl().equals(newPodcast.getUrl()) || mediaPlayer == null) {
                // Makes onPrepared seek to lastPodcastOffset instead of starting, so a restored
                // session comes back paused at its old spot.
                restoreState = true;

                podcast = newPodcast;
                filename = pm.getCurrentPodcastFilename();

                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                // Prepare the player in async mode
                try {
                    preparePlayer(filename);
                } catch(FileNotFoundException fnf) {
                    // In case there is no 'filename' data, then execute onCompletion() handler of
                    // media player, which will skip the podcast (if valid) otherwise it will execute
                    // the stop method (if no valid podcast to skip to).
                    instance.onCompletion(mediaPlayer);
                } catch(Exception e) {
                    DebugUtils.Log.i(TAG, "Failed to start playback");
                    e.printStackTrace();

                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    isPreparing = false;
                }
            }
        }

        // We don't want this started as sticky
        return Service.START_NOT_STICKY;
    }

    /**
     * Static so that callers without a reference to the service can tear everything down; it also
     * runs from the focus-loss and completion handlers.
     */
    public static void stopService() {
        DebugUtils.Log.i(TAG, "Service stopped");
        isRunning = false;
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Released before the instance check, so the wake lock is dropped even when no service
        // instance exists.
        releaseWakeLock();

        if(instance != null) {
            AudioManager audioManager =(AudioManager) instance.getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(instance);

            // Unregister the audio becoming noisy receiver
            if(instance.audioBroadcastReceiver != null) {
                instance.unregisterReceiver(instance.audioBroadcastReceiver);
                instance.audioBroadcastReceiver = null;
            }

            instance.removeNotification();

            // instance is cleared after stopSelf, so onDestroy may run later and find it already
            // null.
            instance.stopSelf();
            instance = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        DebugUtils.Log.i(TAG, "onDestroy");
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        removeNotification();

        releaseWakeLock();

        instance = null;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        DebugUtils.Log.e(TAG, "Error received: what=" + what + " extra=" + extra);

        // When an error occurs we should reset the player
        if (mp != null) {
            mp.reset();
            // Abandon audio focus since we stopped playing now
            AudioManager audioManager =(AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(this);
            removeNotification();
            releaseWakeLock();
        }

        // Returning false lets MediaPlayer also call onCompletion, which moves to the next track
        // or stops the service.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        DebugUtils.Log.i(TAG, "onPrepared callback entered");

        // We got the callback to start play, so request audio focus and start play
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // In restore mode the player is only positioned, not started, so no notification is
            // posted.
            if(restoreState) {
                mp.seekTo(lastPodcastOffset);
            } else {
                DebugUtils.Log.i(TAG, "Start player");
                mp.start();
                postNotification();
            }
            // isPreparing stays true if focus is refused, but the player is released;
            // getPlayerState then reports UNINITIALIZED because the null check comes first.
            isPreparing = false;
        } else {
            DebugUtils.Log.e(TAG, "Failed to get audio focus");
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        // Cleared whether or not focus was granted, so a failed restore does not leave the next
        // start in seek-only mode.
        restoreState = false;

        // Notify the UI that the player state changed
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                new Intent(getString(R.string.ACTION_PODCAST_SERVICE_STATE_CHANGED)));
    }

    protected static boolean isPlaying() {
        boolean result = false;
        // A player that is still preparing counts as playing, so a pending start is not seen as
        // stopped.
        if((mediaPlayer != null && mediaPlayer.isPlaying()) || isPreparing) {
            result = true;
        }

        return result;
    }

    protected static boolean isPaused() {
        boolean result = false;
        // True for a player that is still preparing as well, since a preparing player is not yet
        // playing.
        if(mediaPlayer != null && !mediaPlayer.isPlaying()) {
            result = true;
        }

        return result;
    }

    /**
     * Acquires the wake lock first; the early returns below call stopService, which releases it.
     */
    protected static void play(Context context) {
        PodcastManager pm = PodcastManager.getInstance();
        Podcast newPodcast = pm.getCurrentPodcast();

        acquireWakeLock();

        // In play-all mode, tracks that are not downloaded are skipped until a downloaded one is
        // found or no track is left to skip to.
        if(pm.isPlayAll()) {
            // Allow only downloaded tracks in play all mode
            while (true) {
                if (newPodcast == null) {
                    stopService();
                    return;
                }
                if (CacheManager.getInstance(context).getPodcastStatus(newPodcast.getUrl()).equals(DownloadStatus.DOWNLOADED)) {
                    break;
                } else {
                    if(!pm.skipCurrentTrack(context)) {
                        // No more podcasts to skip to
                        stopService();
                        return;
                    }

                    // After skipping, get the new current
                    newPodcast = pm.getCurrentPodcast();
                }
            }
        }

        // newPodcast can only be null here when play-all is off; the while loop returns on null in
        // play-all mode.
        if(podcast != null && podcast.getUrl().equals(newPodcast.getUrl()) && mediaPlayer != null) {
            // We were playing before and now we are resuming play
            if(!mediaPlayer.isPlaying() && !isPreparing) {
                DebugUtils.Log.i(TAG, "Resume podcast: " + podcast.getHeadline());
                mediaPlayer.start();
            } else {
                DebugUtils.Log.i(TAG, "Already playing podcast: " + podcast.getHeadline());
            }

            if(instance != null) {
                instance.postNotification();
            }
        } else {
            // It's a new podcast, so prep for new playback
            podcast = newPodcast;
            filename = pm.getCurrentPodcastFilename();

            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }

            // Prepare the player in async mode
            try {
                DebugUtils.Log.i(TAG, "Play all: " + pm.isPlayAll());
                DebugUtils.Log.i(TAG, "Play podcast: " + podcast.getHeadline());
                DebugUtils.Log.i(TAG, "HasNext: " + pm.hasNext(context) + " HasPrev: " + pm.hasPrev(context));
                preparePlayer(filename);
            } catch(FileNotFoundException fnf) {
                // In case there is no 'filename' data, then execute onCompletion() handler of
                // media player, which will skip the podcast (if valid) otherwise it will execute
                // the stop method (if no valid podcast to skip to).
                DebugUtils.Log.i(TAG, "Podcast: " + podcast.getHeadline() + " was not found on disk!");
                // A null instance would throw here, so play must only run while the service is
                // alive.
                instance.onCompletion(mediaPlayer);
                // Returns early so the state-changed broadcast below is skipped; onCompletion
                // sends its own broadcast or starts the next track.
                return;
            } catch(Exception e) {
                DebugUtils.Log.i(TAG, "Failed to start playback");
                e.printStackTrace();

                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                isPreparing = false;
            }
        }

        if(instance != null ) {
            // Notify the UI that the player state changed
            LocalBroadcastManager.getInstance(instance.getApplicationContext()).sendBroadcast(
                    new Intent(instance.getString(R.string.ACTION_PODCAST_SERVICE_STATE_CHANGED)));
        }

    }

    /**
     * Returns true only if something was playing; the focus handler relies on this to know whether
     * playback should resume later.
     */
    protected static boolean pause() {
        DebugUtils.Log.i(TAG, "Playback paused");
        boolean result = false;
        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();

            if(instance != null) {
                instance.removeNotification();
            }

            result = true;
        }

        if(instance != null ) {
            // Notify the UI that the player state changed
            LocalBroadcastManager.getInstance(instance.getApplicationContext()).sendBroadcast(
                    new Intent(instance.getString(R.string.ACTION_PODCAST_SERVICE_STATE_CHANGED)));
        }

        // Released even when nothing was paused, so a pause on an idle player still drops the
        // lock.
        releaseWakeLock();

        return result;
    }

    protected static boolean resume() {
        DebugUtils.Log.i(TAG, "Playback resumed");
        boolean result = false;
        if(mediaPlayer != null && !mediaPlayer.isPlaying() && !isPreparing) {
            acquireWakeLock();
            mediaPlayer.start();

            if(instance != null) {
                instance.postNotification();
            }

            result = true;
        }

        if(instance != null ) {
            // Notify the UI that the player state changed
            LocalBroadcastManager.getInstance(instance.getApplicationContext()).sendBroadcast(
                    new Intent(instance.getString(R.string.ACTION_PODCAST_SERVICE_STATE_CHANGED)));
        }

        return result;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // We lost audio focus, but we can "duck" since its safe
                DebugUtils.Log.i(TAG, "Duckable loss of audio focus");
                if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // Lowered to 40% while another app is playing; the volume is set back to full
                    // in the AUDIOFOCUS_GAIN branch.
                    mediaPlayer.setVolume(0.4f, 0.4f);
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // We lost audio focus, but we will regain it. In this case, we should pause
                DebugUtils.Log.i(TAG, "Temporarily lost audio focus");
                if(pause()) {
                    // Only set when playback really was paused here, so a user's own earlier pause
                    // is not undone when focus comes back.
                    resumeAudioOnFocusGain = true;
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // We lost audio focus for unknown period. In this case, we should fully release
                // the player resources and stop the service
                DebugUtils.Log.i(TAG, "Lost audio focus");
                if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // The state is saved before the player is released, because release loses the
                    // playback position.
                    PodcastManager.getInstance().saveCurrentState();

                    mediaPlayer.release();
                    mediaPlayer = null;

                    // Abandon audio focus since we stopped playing now
                    AudioManager audioManager =(AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager.abandonAudioFocus(this);
                }

                removeNotification();

                // Notify the UI that the player state changed
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                        new Intent(getString(R.string.ACTION_PODCAST_SERVICE_STATE_CHANGED)));

                // Stop the service
                stopService();
                break;

            case AudioManager.AUDIOFOCUS_GAIN:
                // We returned to our app and should resume playback if needed
                DebugUtils.Log.i(TAG, "Gained audio focus");
                // Restore full volume after any loss; resume only when a transient loss paused us.
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(1.0f, 1.0f);
                }
                if (mediaPlayer != null && !mediaPlayer.isPlaying() && resumeAudioOnFocusGain) {
                    acquireWakeLock();
                    mediaPlayer.start();
                    resumeAudioOnFocusGain = false;
                    if(instance != null) {
                        // Notify the UI that the player state changed
                        LocalBroadcastManager.getInstance(instance).sendBroadcast(
                                new Intent(instance.getString(R.string.ACTION_PODCAST_SERVICE_STATE_CHANGED)));
                    }
                }
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // podcast must not be null here, but the missing-file path in onStartCommand or play can
        // call this after podcast was cleared.
        DebugUtils.Log.i(TAG, "Podcast playback completed: " + podcast.getHeadline());
        podcast = null;
        filename = null;

        // Release audio focus after play is completed
        AudioManager audioManager =(AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(this);

        PodcastManager pm = PodcastManager.getInstance();

        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Check the play all setting and if true, play next result
        if(pm.isPlayAll() && pm.hasNext(this) && (pm.getNextTrackPosition(this) != pm.getPlayAllStartingTrack())) {
            // The service stays alive across tracks; playNext is expected to start the next one
            // through play().
            pm.playNext(instance);
        } else {
            // After the last (all-played) track we should finally stop.
            // This is also the single play case (after one play -- nothing else happens)

            // Notify the UI that the player state changed
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent(getString(R.string.ACTION_PODCAST_SERVICE_STATE_CHANGED)));

            // Stop this service
            stopService();
        }
    }

    protected static int getProgress() {
        int result = 0;

        // Position is 0 while preparing, because a player that is not yet prepared cannot report
        // its position.
        if(mediaPlayer != null && !isPreparing) {
            result = mediaPlayer.getCurrentPosition();
        }

        return result;
    }

    /**
     * Returns false while preparing or with no player; seek errors are caught and reported as
     * false.
     */
    protected static boolean setProgress(int position) {
        boolean result = false;
        if(mediaPlayer != null && !isPreparing) {
            try {
                mediaPlayer.seekTo(position);
                result = true;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    protected static int getDuration() {
        int result;
        if(mediaPlayer != null && !isPreparing) {
            // Cached so callers still get the last duration, for example during the next track's
            // preparation or after release.
            lastDuration = mediaPlayer.getDuration();
            result = lastDuration;
        } else {
            // Return the last known duration while the player is unavailable
            result = lastDuration;
        }

        return result;
    }

    protected void postNotification() {
        PodcastManager pm = PodcastManager.getInstance();
        // Uses the static podcast, so it must only be called while a podcast is set.
        BloombergNotificationManager.getInstance(instance).postAudioPlaybackNotification(
                podcast.getHeadline(),
                podcast.getId(),
                pm.getPlaylistIssueId(),
                podcast.getSection(),
                pm.isClippedAudio());
    }

    private void removeNotification() {
        BloombergNotificationManager.getInstance(instance).removeAudioPlaybackNotification();
    }

    private static void acquireWakeLock() {
        if(wakeLock != null) {
            wakeLock.acquire();
        }
    }

    private static void releaseWakeLock() {
        if(wakeLock != null) {
            wakeLock.release();
        }
    }

    /**
     * Sets isPreparing only after prepareAsync returns, so a failure in any earlier step leaves
     * the flag unchanged. The new player is assigned before anything else, so on failure callers
     * must release it.
     */
    private static void preparePlayer(String filename) throws Exception {
        mediaPlayer = new MediaPlayer();

        File podcastFile = new File(filename);
        FileInputStream inputStream = new FileInputStream(podcastFile);
        mediaPlayer.setDataSource(inputStream.getFD());
        // Closing the stream here is fine because setDataSource has already taken the file
        // descriptor.
        inputStream.close();

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Listeners point to the static instance, so the service must be running before a player
        // is prepared.
        mediaPlayer.setOnPreparedListener(instance);
        mediaPlayer.setOnErrorListener(instance);
        mediaPlayer.setOnCompletionListener(instance);

        // Prepare the player in async mode
        mediaPlayer.prepareAsync();

        isPreparing = true;

        DebugUtils.Log.i(TAG, "Wait for prepared callback");
    }

    private class AudioBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handle the AUDIO_BECOMING_NOISY (Bluetooth off, headphone jack out actions)
            if(intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                // Pauses when headphones or a Bluetooth output disconnect, so the audio does not
                // switch to the speaker.
                pause();
            }
        }
    }
}
