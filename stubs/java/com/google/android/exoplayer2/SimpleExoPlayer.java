// Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain player over {@link MediaPlayer}: one window per queued URI, played one after another.
 * Listeners of both API generations are told of state, track (window) and position changes.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private final Context context;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ExoPlayer.EventListener> oldListeners = new CopyOnWriteArrayList<>();
    private List<Uri> uris = Collections.emptyList();
    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
    private MediaPlayer mediaPlayer;
    private boolean mediaPrepared;
    private int windowIndex;
    private long pendingPositionMs;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f);
    private float volume = 1f;
    private AudioAttributes audioAttributes;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void addListener(ExoPlayer.EventListener listener) {
        oldListeners.add(listener);
    }

    @Override
    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void removeListener(ExoPlayer.EventListener listener) {
        oldListeners.remove(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        uris = new ArrayList<>(mediaSource.getUris());
        List<TrackGroup> groups = new ArrayList<>();
        for (Format format : mediaSource.getSampleFormats()) groups.add(new TrackGroup(format));
        trackGroups = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
        if (resetPosition || windowIndex >= uris.size()) {
            windowIndex = 0;
            pendingPositionMs = 0;
        }
        Timeline timeline = getCurrentTimeline();
        // Listeners get the full timeline, with one window per URI, inside prepare itself, while
        // ExoPlayer reports it later, once the source has prepared.
        for (Player.EventListener l : listeners) l.onTimelineChanged(timeline, null, TIMELINE_CHANGE_REASON_PREPARED);
        for (ExoPlayer.EventListener l : oldListeners) l.onTimelineChanged(timeline, null);
        openWindow(windowIndex);
    }

    private void openWindow(int index) {
        releaseMediaPlayer();
        windowIndex = index;
        if (index >= uris.size()) {
            setPlaybackState(STATE_ENDED);
            return;
        }
        setPlaybackState(STATE_BUFFERING);
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                if (player == mediaPlayer) onMediaPrepared();
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if (player == mediaPlayer) onMediaCompleted();
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                if (player == mediaPlayer) fail(new RuntimeException("MediaPlayer error " + what + "/" + extra));
                return true;
            }
        });
        try {
            if (audioAttributes != null) {
                mp.setAudioAttributes(new android.media.AudioAttributes.Builder()
                        .setUsage(audioAttributes.usage).setContentType(audioAttributes.contentType).build());
            }
            mp.setDataSource(context, uris.get(index));
            mp.prepareAsync();
        } catch (Exception e) {
            fail(e);
        }
    }

    private void onMediaPrepared() {
        mediaPrepared = true;
        mediaPlayer.setVolume(volume, volume);
        if (pendingPositionMs > 0) {
            mediaPlayer.seekTo((int) pendingPositionMs);
        }
        pendingPositionMs = 0;
        for (Player.EventListener l : listeners) l.onTracksChanged(trackGroups, new TrackSelectionArray());
        for (ExoPlayer.EventListener l : oldListeners) l.onTracksChanged(trackGroups, new TrackSelectionArray());
        setPlaybackState(STATE_READY);
        if (playWhenReady && mediaPlayer != null) {
            startMedia();
        }
    }

    private void onMediaCompleted() {
        if (windowIndex + 1 < uris.size()) {
            pendingPositionMs = 0;
            for (Player.EventListener l : listeners) l.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
            for (ExoPlayer.EventListener l : oldListeners) l.onPositionDiscontinuity();
            openWindow(windowIndex + 1);
        } else {
            setPlaybackState(STATE_ENDED);
        }
    }

    private void fail(Exception cause) {
        releaseMediaPlayer();
        ExoPlaybackException error = new ExoPlaybackException("Playback failed", cause);
        for (Player.EventListener l : listeners) l.onPlayerError(error);
        for (ExoPlayer.EventListener l : oldListeners) l.onPlayerError(error);
        setPlaybackState(STATE_IDLE);
    }

    private void startMedia() {
        mediaPlayer.start();
        // Below API 23 a speed other than 1 is never applied, though getPlaybackParameters still
        // returns it, while ExoPlayer changes speed on every API level it supports.
        if (playbackParameters.speed != 1f && Build.VERSION.SDK_INT >= 23) {
            try {
                mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(playbackParameters.speed));
            } catch (RuntimeException e) {
                // The platform player may refuse a speed; playback goes on at normal speed.
            }
        }
    }

    private void setPlaybackState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyStateChanged();
        }
    }

    private void notifyStateChanged() {
        for (Player.EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, playbackState);
        for (ExoPlayer.EventListener l : oldListeners) l.onPlayerStateChanged(playWhenReady, playbackState);
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            MediaPlayer mp = mediaPlayer;
            mediaPlayer = null;
            mediaPrepared = false;
            mp.release();
        }
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        boolean changed = this.playWhenReady != playWhenReady;
        this.playWhenReady = playWhenReady;
        if (mediaPrepared && mediaPlayer != null) {
            if (playWhenReady && playbackState == STATE_READY && !mediaPlayer.isPlaying()) {
                startMedia();
            } else if (!playWhenReady && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        if (changed) {
            notifyStateChanged();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekToDefaultPosition(int windowIndex) {
        seekTo(windowIndex, 0);
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    /**
     * Unlike ExoPlayer, no IllegalSeekPositionException is thrown for a bad window index: opening
     * a window past the last one ends playback, and opening a negative one ends in onPlayerError.
     */
    @Override
    public void seekTo(int windowIndex, long positionMs) {
        long position = positionMs == C.TIME_UNSET ? 0 : Math.max(0, positionMs);
        if (uris.isEmpty() || mediaPlayer == null && playbackState == STATE_IDLE) {
            this.windowIndex = windowIndex;
            pendingPositionMs = position;
        } else if (windowIndex != this.windowIndex || playbackState == STATE_ENDED) {
            pendingPositionMs = position;
            for (Player.EventListener l : listeners) l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
            for (ExoPlayer.EventListener l : oldListeners) l.onPositionDiscontinuity();
            openWindow(windowIndex);
        } else if (mediaPrepared) {
            mediaPlayer.seekTo((int) position);
        } else {
            pendingPositionMs = position;
        }
        for (Player.EventListener l : listeners) l.onSeekProcessed();
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        this.playbackParameters = playbackParameters == null ? new PlaybackParameters(1f) : playbackParameters;
        if (mediaPrepared && mediaPlayer != null && mediaPlayer.isPlaying()) {
            startMedia();
        }
        for (Player.EventListener l : listeners) l.onPlaybackParametersChanged(this.playbackParameters);
    }

    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    /**
     * handleAudioFocus is ignored, and the attributes reach only the MediaPlayer of the next
     * window opened, while ExoPlayer handles audio focus when that flag is true and applies the
     * attributes to current playback.
     */
    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
        this.audioAttributes = audioAttributes;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public void stop() {
        pendingPositionMs = getCurrentPosition();
        releaseMediaPlayer();
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public void release() {
        releaseMediaPlayer();
        listeners.clear();
        oldListeners.clear();
        playbackState = STATE_IDLE;
    }

    /** The side-loaded tracks of the source prepared last (real ExoPlayer also lists the media's own). */
    public TrackGroupArray getCurrentTrackGroups() {
        return trackGroups;
    }

    @Override
    public Timeline getCurrentTimeline() {
        return new Timeline(uris.size());
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public int getNextWindowIndex() {
        return windowIndex + 1 < uris.size() ? windowIndex + 1 : C.INDEX_UNSET;
    }

    @Override
    public long getDuration() {
        return mediaPrepared && mediaPlayer != null ? mediaPlayer.getDuration() : C.TIME_UNSET;
    }

    @Override
    public long getCurrentPosition() {
        if (mediaPrepared && mediaPlayer != null) {
            return playbackState == STATE_ENDED ? mediaPlayer.getDuration() : mediaPlayer.getCurrentPosition();
        }
        return pendingPositionMs;
    }
}
