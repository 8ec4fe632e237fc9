/*
 * Full-screen activity that hosts an interstitial ad group. onCreate takes the group queued by the
 * interstitial show method, or finishes at once if none is waiting, and builds the controller with
 * itself as the view. Each ad view the controller shows becomes the whole content view. Back
 * presses are ignored, so the screen closes when the controller calls finish at group end.
 */
package com.brarevio.v3.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brarevio.v3.SpotXAdGroup;

import java.util.ArrayDeque;
import java.util.Deque;

public class SpotXActivity extends Activity implements InterstitialPresentationController.View
{
    public static final String TAG = SpotXActivity.class.getSimpleName();
    /**
     * Shared by all instances: show adds to it and onCreate polls from its head, so groups are
     * taken in the order queued.
     */
    public static final Deque<SpotXAdGroup> ads = new ArrayDeque<>(1);
    private SpotXAdView _currentAdView;
    private InterstitialPresentationController _controller;

    private int fullscreenVisibilityFlags()
    {
        if (Build.VERSION.SDK_INT >= 19)
        {
            return View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        else
        {
            return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
    }

    @Override
    public void finish()
    {
        super.finish();
    }

    @NonNull
    @Override
    public Context getContext()
    {
        return this;
    }

    @Override
    public void onBackPressed()
    {
        // no-op
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (_currentAdView != null)
        {
            // Redraws the current ad after a configuration change.
            _currentAdView.invalidate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requested before any content is set, as requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // poll gives null on an empty deque, for example when the activity is created again after
        // the group was already taken.
        SpotXAdGroup adGroup = ads.poll();
        if (adGroup == null)
        {
            finish();
        }
        else
        {
            _controller = new InterstitialPresentationController(adGroup, this);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The first resume starts the group's first ad; later resumes continue the current one.
        _controller.play();
    }

    @Override
    public void removeAd()
    {
        // Only forgets the ad; its view stays as content until the activity finishes.
        _currentAdView = null;
    }

    @Override
    public void showAd(@NonNull SpotXAdView adView)
    {
        _currentAdView = adView;
        setContentView(_currentAdView);
    }
}
