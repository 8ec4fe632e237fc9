/*
 * Drives playback of an ad group through a view adapter. The constructor registers for group
 * events and activity lifecycle callbacks and queues one ad unit for each ad whose creative has a
 * playable media file. play starts the first unit, and each complete, error or skip event moves to
 * the next while preloading the one after. An empty queue removes the ad and fires group
 * completion. Subclasses hook in through willPresentAd and by overriding observer methods while
 * calling super.
 */
package com.brarevio.v3.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.brarevio.internal.controllers.html.VPAIDAdView;
import com.brarevio.internal.util.Assert;
import com.brarevio.internal.vast.Ad;
import com.brarevio.internal.vast.MediaFile;
import com.brarevio.internal.videoview.VideoAdView;
import com.brarevio.v3.SpotXAd;
import com.brarevio.v3.SpotXAdGroup;

import java.util.ArrayDeque;
import java.util.Map;

public abstract class PresentationController implements SpotXAdGroup.Observer,
    Application.ActivityLifecycleCallbacks
{
    private final View _view;
    private final SpotXAdGroup _adGroup;
    private final SpotXAd.Friend friend = SpotXAd.friend(PresentationController.this);
    private AdUnit _currentAdUnit;
    /**
     * Stays null when the activity was already finishing at construction; the null checks in
     * getNextAdUnit and peekNextAdUnit then yield no unit.
     */
    private ArrayDeque<AdUnit> _adUnitQueue;

    PresentationController(@NonNull SpotXAdGroup adGroup, @NonNull View view)
    {
        Assert.test(view != null, "view must not be null");
        Assert.test(adGroup != null, "adGroup must not be null");

        _view = view;
        _adGroup = adGroup;

        // The view's context must be an Activity, or this cast throws.
        Activity activity = (Activity) view.getContext();
        if (!activity.isFinishing())
        {
            adGroup.registerObserver(this);
            activity.getApplication().registerActivityLifecycleCallbacks(this);
            _adUnitQueue = createAdUnits(adGroup);
        }
    }

    private ArrayDeque<AdUnit> createAdUnits(SpotXAdGroup adGroup)
    {
        ArrayDeque<AdUnit> units = new ArrayDeque<>();

        // Ads with no matching media file get no view and are left out of the queue.
        for (SpotXAd ad : adGroup.ads)
        {
            SpotXAdView adView = createAdViewForAd(ad);
            if (adView != null)
            {
                units.add(new AdUnit(ad, adView));
            }
        }
        return units;
    }

    private SpotXAdView createAdViewForAd(SpotXAd ad)
    {
        SpotXAdView adView = null;

        Activity activity = (Activity) _view.getContext();
        if (!activity.isFinishing())
        {
            Ad vastAd = friend.getVastAd(ad);
            if (vastAd != null)
            {
                // Picks the first media file in map iteration order that is either MP4 video or a
                // VPAID JavaScript file; files of other kinds are passed over.
                for (Map.Entry<String, MediaFile> entry : vastAd.getCreative().mediaFiles.entrySet())
                {
                    MediaFile mediaFile = entry.getValue();
                    if (mediaFile.type.equals("video/mp4"))
                    {
                        adView = new VideoAdView(activity, ad, _adGroup);
                        break;
                    }
                    else if (mediaFile.apiFramework.equals("VPAID") &&
                        mediaFile.type.equals("application/javascript"))
                    {
                        adView = new VPAIDAdView(activity, ad, _adGroup);
                        break;
                    }
                }
            }
        }
        return adView;
    }

    private AdUnit getNextAdUnit(ArrayDeque<AdUnit> units)
    {
        return units != null && units.size() > 0 ? units.removeFirst() : null;
    }

    private AdUnit peekNextAdUnit(ArrayDeque<AdUnit> units)
    {
        return units != null && units.size() > 0 ? units.peekFirst() : null;
    }

    private void playAd(AdUnit adUnit)
    {
        willPresentAd(adUnit.ad, adUnit.view);
        _view.showAd(adUnit.view);
        adUnit.view.play();
    }

    private void playNextAd()
    {
        AdUnit next = getNextAdUnit(_adUnitQueue);
        // With no current unit, group start fires and the first unit begins loading before it is
        // shown below.
        if (_currentAdUnit == null)
        {
            _adGroup.trigger.onGroupStart();
            if (next != null)
            {
                next.view.load();
            }
        }

        if (next != null)
        {
            _currentAdUnit = next;

            playAd(_currentAdUnit);

            // Starts loading the following ad while this one plays, so it is ready when the next
            // event arrives.
            next = peekNextAdUnit(_adUnitQueue);
            if (next != null)
            {
                next.view.load();
            }
        }
        else
        {
            // Queue empty: the current unit is cleared, the ad leaves the view and completion goes
            // out through the group's trigger.
            _currentAdUnit = null;
            _view.removeAd();
            _adGroup.trigger.onGroupComplete();
        }
    }

    protected <T extends View> T getView(Class<T> clazz)
    {
        // Unchecked cast: the class argument only fixes the return type, so callers must name a
        // type the view really implements.
        return (T) _view;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {

    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        // When the interstitial activity goes away during an ad, the queue is emptied before the
        // skip, so the next advance finds nothing left and completes the group.
        if (activity instanceof SpotXActivity)
        {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            if (_currentAdUnit != null)
            {
                _adUnitQueue.clear();
                skip();
            }
        }
        else if (activity == _view.getContext())
        {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
    }

    @Override
    public void onClick(SpotXAd ad)
    {

    }

    @Override
    public void onComplete(SpotXAd ad)
    {
        playNextAd();
    }

    @Override
    public void onError(SpotXAd ad, Error error)
    {
        playNextAd();
    }

    @Override
    public void onGroupComplete()
    {

    }

    @Override
    public void onGroupStart()
    {

    }

    @Override
    public void onSkip(SpotXAd ad)
    {
        playNextAd();
    }

    @Override
    public void onStart(SpotXAd ad)
    {

    }

    @Override
    public void onTimeUpdate(SpotXAd ad, int timeSec)
    {

    }

    public void pause()
    {
        if (_currentAdUnit != null && _currentAdUnit.view != null)
        {
            _currentAdUnit.view.pause();
        }
    }

    /**
     * Resumes the current ad, or with none starts the group; the interstitial activity calls this
     * on every resume.
     */
    public void play()
    {
        if (_currentAdUnit != null && _currentAdUnit.view != null)
        {
            _currentAdUnit.view.play();
        }
        else
        {
            playNextAd();
        }
    }

    public void skip()
    {
        if (_currentAdUnit != null && _currentAdUnit.view != null)
        {
            _currentAdUnit.view.skip();
        }
    }

    protected abstract void willPresentAd(SpotXAd ad, SpotXAdView adView);

    interface View
    {
        @NonNull
        Context getContext();

        void removeAd();

        void showAd(@NonNull SpotXAdView adView);
    }

    /**
     * Pairs an ad with the view built to play it.
     */
    private class AdUnit
    {
        public final SpotXAd ad;
        public final SpotXAdView view;

        public AdUnit(SpotXAd ad, SpotXAdView view)
        {
            this.ad = ad;
            this.view = view;
        }
    }
}
