/*
 * Drives one ad's playback in a VideoView. The constructor picks the ad's "video/mp4" media file,
 * attaches itself as the player's prepared, completion and error listener, and builds a
 * VideoTimeTracker. load() sets the video path, and play() and pause() start and stop both the
 * video and the tracker. Each outcome is reported through the ad group's trigger. Time updates
 * that come back through onTimeUpdate become a single onStart once the video is actually playing.
 */
package com.brarevio.internal.videoview;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.brarevio.internal.beacons.BeaconDumper;
import com.brarevio.internal.controllers.AdController;
import com.brarevio.internal.util.Analytics;
import com.brarevio.internal.vast.Ad;
import com.brarevio.internal.vast.MediaFile;
import com.brarevio.v3.SpotXAd;
import com.brarevio.v3.SpotXAdGroup;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VideoAdViewController extends AdController implements MediaPlayer.OnCompletionListener,
                                                                   MediaPlayer.OnErrorListener,
                                                                   MediaPlayer.OnPreparedListener {

    /**
     * The view must hand out the VideoView it plays into. The constructor reads it once to attach
     * listeners, and every playback method reads it again.
     */
    interface View extends AdController.View {
        VideoView getVideoView();
    }

    private static final String TAG = VideoAdViewController.class.getSimpleName();

    protected final View _videoAdView;
    
    @SuppressWarnings("FieldCanBeLocal")
    private final Ad _vast;
    /**
     * Set by the first qualifying time update and never cleared, so onStart fires at most once per
     * controller.
     */
    private boolean _adStarted;
    private MediaFile _mediaFile;
    /**
     * Playback position in milliseconds, saved by pause(); play() seeks back to it, so the first
     * play starts from 0.
     */
    private int _lastPosition = 0;
    private VideoTimeTracker _timeTracker;

    private final SpotXAd.Friend friend = SpotXAd.friend(this);

    public VideoAdViewController(SpotXAd ad, SpotXAdGroup adGroup, View adView) {
        super(ad, adGroup, adView);

        _videoAdView = adView;
        _vast = friend.getVastAd(ad);
        _adStarted = false;
        // Returns null when the creative has no "video/mp4" entry; the beacon registration and
        // load() below check for that.
        _mediaFile = chooseMediaFile();
        final VideoView videoView = _videoAdView.getVideoView();
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);

        _timeTracker = new VideoTimeTracker(videoView, _adGroup, _ad);
        if (_mediaFile != null) {
            // BeaconDumper takes the media URL, so it is registered as an observer only when a
            // media file was found.
            _adGroup.registerObserver(new BeaconDumper(adGroup.getContext(),  _ad, _mediaFile.url));
        }
    }

    private MediaFile chooseMediaFile() {
        return _vast.getCreative().mediaFiles.get("video/mp4");
    }

    /**
     * Loads the VideoView
     */
    @Override
    public void load() {
        super.load();

        // A creative without an mp4 file is reported as an ad error, and the VideoView is left
        // without a path.
        if (_mediaFile == null) {
            _adGroup.trigger.onError(_ad, new Error("No video/mp4 media file"));
            return;
        }
        _videoAdView.getVideoView().setVideoPath(_mediaFile.url);
    }

    @Override
    public void onClick(SpotXAd ad) {
        super.onClick(ad);
    }

    @Override
    public void onComplete(SpotXAd videoAd) {
        super.onComplete(videoAd);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Clears the info listener before reporting, then stops the tracker so no time updates
        // follow onComplete.
        mp.setOnInfoListener(null);
        _adGroup.trigger.onComplete(_ad);
        _timeTracker.stop();
    }

    @Override
    public void onError(SpotXAd videoAd, Error error) {
        super.onError(videoAd, error);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Detaching the error listener means this player reports at most one error here. For
        // example, what=1 and extra=-1004 format as "Error: 1--1004". Returning true marks the
        // error as handled, which keeps MediaPlayer from then calling onCompletion, so the ad gets
        // onError but not onComplete.
        mp.setOnErrorListener(null);
        Error error = new Error(String.format(Locale.ENGLISH, "Error: %d-%d", what, extra));
        _adGroup.trigger.onError(_ad, error);
        _timeTracker.stop();

        Map<String,String> extras = new HashMap<>();
        extras.put("dimension10", TAG);
        extras.put("dimension9", error.getLocalizedMessage());
        Analytics.track(_adGroup.getContext(), "error", extras);

        return true;
    }

    @Override
    public void onGroupComplete() {
        super.onGroupComplete();
    }

    @Override
    public void onGroupStart() {
        super.onGroupStart();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnPreparedListener(null);
    }

    @Override
    public void onSkip(SpotXAd videoAd) {
        super.onSkip(videoAd);
    }

    @Override
    public void onStart(SpotXAd videoAd) {
        super.onStart(videoAd);
    }

    @Override
    public void onTimeUpdate(SpotXAd ad, int time) {
        super.onTimeUpdate(ad, time);

        // Ignores negative times and ticks taken before the video is playing, such as readings at
        // position 0 while the video is still preparing.
        if ((time >= 0) &&
            _videoAdView.getVideoView().isPlaying() &&
            !_adStarted) {
            _adStarted = true;
            _adGroup.trigger.onStart(ad);
        }
    }

    /**
     * Pauses the VideoView
     */
    @Override
    public void pause() {
        super.pause();

        final VideoView videoView = _videoAdView.getVideoView();
        // Only a playing video saves its position, so a second pause() keeps the first saved
        // value.
        if (videoView.isPlaying()) {
            _lastPosition = videoView.getCurrentPosition();
            videoView.pause();
            _timeTracker.stop();
        }
    }

    /**
     * Plays the VideoView
     */
    @Override
    public void play() {
        super.play();

        final VideoView videoView = _videoAdView.getVideoView();
        // The isPlaying guard keeps a repeated play() from seeking back to the saved position in
        // the middle of playback.
        if (!videoView.isPlaying()) {
            videoView.seekTo(_lastPosition);
            videoView.start();
            _timeTracker.start();
        }
    }

    /**
     * Skip the VideoView
     */
    @Override
    public void skip() {
        super.skip();
        final VideoView videoView = _videoAdView.getVideoView();
        // Playback is stopped before onSkip is posted, and the tracker is then stopped so no
        // further time updates are sent.
        videoView.stopPlayback();
        _adGroup.trigger.onSkip(_ad);
        _timeTracker.stop();
    }
}
