package com.brarevio.internal.videoview;

import android.content.Context;
import android.widget.VideoView;

import com.brarevio.v3.SpotXAd;
import com.brarevio.v3.SpotXAdGroup;
import com.brarevio.v3.view.SpotXAdView;

/**
 * A {@link SpotXAdView} implementation that plays a {@link SpotXAd}
 * utilizing the {@link android.widget.VideoView} class under-the-hood.
 */
public class VideoAdView extends SpotXAdView implements VideoAdViewController.View {

    private final VideoAdViewController _controller;
    private final VideoView _video;

    public VideoAdView(Context context, SpotXAd ad, SpotXAdGroup adGroup) {
        super(context, ad, adGroup);

        // The controller is built after the video view exists and is installed, because its
        // constructor fetches the view through getVideoView() and attaches its listeners.
        _video = new SPXVideoView(context);
        setContentView(_video);
        _controller = new VideoAdViewController(ad, adGroup, this);
    }

    @Override
    public void dispose() {
        // Only detaches child views; playback and the time tracker are stopped by skip(), pause()
        // or completion, never here.
        removeAllViews();
    }

    /**
     * @return the VideoView video view
     */
    @Override
    public VideoView getVideoView() {
        return _video;
    }

    /**
     * Tells the view to load the ad it's been configured to display
     */
    @Override
    public void load() {
        _controller.load();
    }

    /**
     * Tells the view to pause the ad it's been configured to display
     */
    @Override
    public void pause() {
        _controller.pause();
    }

    /**
     * Tells the view to play the ad it's been configured to display
     */
    @Override
    public void play() {
        _controller.play();
    }

    /**
     * Tells the view to set the visibility of the close button
     */
    @Override
    public void setCloseButtonVisible(boolean isVisible) {
        showCloseButton(isVisible);
    }

    /**
     * Tells the view to skip the ad it's been configured to display
     */
    @Override
    public void skip() {
        _controller.skip();
    }

}
