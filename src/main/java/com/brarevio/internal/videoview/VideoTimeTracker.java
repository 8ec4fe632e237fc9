/*
 * Polls a VideoView's position every 500 ms while started and reports each changed position to the
 * ad group as a time update. A daemon Timer thread only posts an empty message. The position is
 * read and reported in handleMessage on the main looper, where the VideoView widget belongs.
 * start() and stop() create and cancel the single repeating task.
 */
package com.brarevio.internal.videoview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.VideoView;

import com.brarevio.v3.SpotXAd;
import com.brarevio.v3.SpotXAdGroup;

import java.util.Timer;
import java.util.TimerTask;

/**
 * VideoTimeTracker
 */
class VideoTimeTracker implements Handler.Callback {

    private static final String TAG = VideoTimeTracker.class.getSimpleName();

    /**
     *  The handler to handle tracker messages
     */
    private final Handler _handler = new Handler(Looper.getMainLooper(), this);

    /**
     * The SpotXAdGroup
     */
    private final SpotXAdGroup _adGroup;

    /**
     * The SpotXAd to update
     */
    private final SpotXAd _ad;

    /**
     * The VideoView to watch
     */
    private final VideoView _videoView;

    /**
     * The last duration
     */
    private double _lastDuration;

    /**
     * The tracker timer
     */
    private final Timer _timer;

    /**
     * The tracker task
     */
    private TimerTask _task;

    /**
     * Ctor
     */
    public VideoTimeTracker(VideoView videoView, SpotXAdGroup adGroup, SpotXAd ad) {
        _videoView = videoView;
        _adGroup = adGroup;
        _ad = ad;

        // Starting at -1 means the first reading of 0 or more is always reported.
        _lastDuration = -1;
        _timer = new Timer(TAG, true);
        _task = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        final int currentPosition = _videoView.getCurrentPosition();
        // Unchanged positions are dropped: readings 0, 0, 480 send only 0 and 480. The last value
        // survives stop(), so after a resume nothing is sent until the position moves.
        if (currentPosition != _lastDuration) {
            _adGroup.trigger.onTimeUpdate(_ad, currentPosition);
            _lastDuration = currentPosition;
        }

        return true;
    }

    public void start() {
        if (_task == null) {
            // A cancelled TimerTask cannot be scheduled again, so each start() builds a fresh one.
            // The null check keeps a second start() from adding a second task.
            _task = new TimerTask() {
                @Override
                public void run() {
                    _handler.sendEmptyMessage(0);
                }
            };

            _timer.scheduleAtFixedRate(_task, 0, 500);
        }
    }

    public void stop() {
        if (_task != null) {
            _task.cancel();
            _task = null;
        }
    }
}
