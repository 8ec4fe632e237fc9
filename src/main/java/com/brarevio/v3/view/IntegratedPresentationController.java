/*
 * Plays an ad group over a host VideoView once its playback reaches an offset in seconds. A daemon
 * Timer ticks every 500 ms and sends a message to a main-looper Handler. Its callback reads the
 * position and, once the video is playing past the offset, pauses it, stops the timer and starts
 * the ads. While ads run, the adapter hides and disables the VideoView and puts the ad view in its
 * parent at its index with its layout params. On group completion the video seeks back to the last
 * polled position and starts again.
 */
package com.brarevio.v3.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.brarevio.internal.util.Assert;
import com.brarevio.v3.SpotXAd;
import com.brarevio.v3.SpotXAdGroup;

import java.util.Timer;
import java.util.TimerTask;

public class IntegratedPresentationController extends PresentationController implements Handler.Callback
{
    private static final String TAG = IntegratedPresentationController.class.getSimpleName();
    /**
     * Both are null when no polling is active; startTimer creates them only while null, so a
     * second call never starts a second timer.
     */
    private Timer _timer;
    private TimerTask _timerTask;
    private Handler _handler;

    private int _offsetSeconds;
    /**
     * Last playback position seen by the poll, in milliseconds; it is also the point the video
     * returns to after the ads.
     */
    private int _lastDuration = 0;
    private VideoView _videoView;

    public IntegratedPresentationController(@NonNull SpotXAdGroup group,
                                            @NonNull VideoView playerView, int offsetSeconds)
    {
        super(group, new IntegratedView(playerView));

        _videoView = playerView;
        _offsetSeconds = offsetSeconds;
        // The Timer runs on its own thread, and this handler brings each tick to the main thread,
        // where the VideoView is read and controlled.
        _handler = new Handler(Looper.getMainLooper(), this);

        // Clamps the offset to the duration, which getDuration gives in milliseconds; a video not
        // yet prepared has no duration (-1) and keeps its offset.
        if (_videoView.getDuration() > 0 && _offsetSeconds > _videoView.getDuration() / 1000)
        {
            _offsetSeconds = _videoView.getDuration() / 1000;
        }

        startTimer();
    }

    private void startTimer()
    {
        // An offset of zero or less plays the ads at once instead of polling.
        if (_offsetSeconds <= 0)
        {
            stopTimer();
            _videoView.pause();
            play();
            return;
        }

        if (_timer == null)
        {
            _timer = new Timer(TAG, true);
            _timerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    _handler.sendEmptyMessage(0);
                }
            };

            // First tick fires immediately, then every 500 ms.
            _timer.scheduleAtFixedRate(_timerTask, 0, 500);
        }
    }

    private void stopTimer()
    {
        if (_timerTask != null)
        {
            _timerTask.cancel();
            _timerTask = null;
        }

        if (_timer != null)
        {
            _timer.cancel();
            _timer = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        int currentPos = _videoView.getCurrentPosition();
        // Ticks where the position has not moved since the last one, as when the video is paused,
        // do nothing.
        if (currentPos != _lastDuration)
        {
            if (_videoView.isPlaying())
            {
                // Rounds to the nearest second: with an offset of 10, a position of 9500 ms gives
                // 9.5, which rounds to 10, so the ads start up to half a second before the offset.
                if (Math.round(currentPos / 1000.0) >= _offsetSeconds)
                {
                    _videoView.pause();
                    stopTimer();
                    play();
                }
            }
            // Updated even when the video is not playing, so the resume point follows the latest
            // position seen.
            _lastDuration = currentPos;
        }

        return true;
    }

    @Override
    public void onGroupComplete()
    {
        super.onGroupComplete();
        stopTimer();
        // Zero means no position was recorded, so the video starts from wherever it stands.
        if (_lastDuration > 0)
        {
            _videoView.seekTo(_lastDuration);
        }
        _videoView.start();
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        super.onActivityDestroyed(activity);
        // A screen left before the offset is reached stops the polling of its VideoView.
        if (activity == _videoView.getContext())
        {
            stopTimer();
        }
    }

    @Override
    public void onGroupStart()
    {
        super.onGroupStart();
    }

    @Override
    public void onTimeUpdate(SpotXAd ad, int time)
    {
        super.onTimeUpdate(ad, time);
    }


    @Override
    protected void willPresentAd(SpotXAd ad, SpotXAdView view)
    {

    }

    private static class IntegratedView implements PresentationController.View
    {
        private final VideoView _videoView;
        private SpotXAdView _adView;

        public IntegratedView(@NonNull VideoView videoView)
        {
            Assert.test(videoView != null, "VideoView must not be null");
            _videoView = videoView;
        }

        @NonNull
        @Override
        public Context getContext()
        {
            return _videoView.getContext();
        }

        @Override
        public void removeAd()
        {
            if (_adView != null)
            {
                // showAd put the ad view into the VideoView's parent, so it is removed from that
                // same parent.
                ViewGroup parent = (ViewGroup) _videoView.getParent();
                parent.removeView(_adView);
                _adView = null;
            }

            _videoView.setVisibility(android.view.View.VISIBLE);
            _videoView.setEnabled(true);
        }

        @Override
        public void showAd(@NonNull SpotXAdView adView)
        {
            this._adView = adView;

            _videoView.setVisibility(android.view.View.GONE);
            _videoView.setEnabled(false);

            ViewGroup parent = (ViewGroup) _videoView.getParent();
            int index = parent.indexOfChild(_videoView);
            // Copying the VideoView's layout params gives the ad the same size and placement rules
            // within the parent.
            this._adView.setLayoutParams(_videoView.getLayoutParams());
            // Added at the VideoView's index, so the ad view takes its place in child order while
            // the video is GONE.
            parent.addView(_adView, index);
        }
    }
}
