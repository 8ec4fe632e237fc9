/*
 * Presents an ad group inside a FrameLayout that the caller supplies. The public constructor wraps
 * the container in a private view adapter, and the base controller calls its showAd and removeAd
 * as ads start and the group ends. Each ad shown fills the container at match-parent size and
 * replaces whatever the container held before.
 */
package com.brarevio.v3.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.brarevio.internal.util.Assert;
import com.brarevio.v3.SpotXAd;
import com.brarevio.v3.SpotXAdGroup;

public class InlinePresentationController extends PresentationController
{
    public InlinePresentationController(@NonNull SpotXAdGroup group,
                                        @NonNull FrameLayout container)
    {
        this(group, new View(container));
    }

    /**
     * Lets subclasses supply their own view adapter in place of the container wrapper.
     */
    protected InlinePresentationController(SpotXAdGroup group, View view)
    {
        super(group, view);
    }

    /**
     * Inline presentation needs no extra step before an ad is shown.
     */
    @Override
    protected void willPresentAd(SpotXAd ad, SpotXAdView view)
    {

    }

    private static class View implements PresentationController.View
    {
        private final FrameLayout _container;
        private SpotXAdView _adView;

        public View(@NonNull FrameLayout container)
        {
            Assert.test(container != null, "container must not be null");
            _container = container;
        }

        @NonNull
        @Override
        public Context getContext()
        {
            return _container.getContext();
        }

        @Override
        public void removeAd()
        {
            // Does nothing when no ad is shown, so a second removal is harmless.
            if (_adView != null)
            {
                _container.removeView(_adView);
                _adView = null;
            }
        }

        @Override
        public void showAd(@NonNull SpotXAdView adView)
        {
            this._adView = adView;
            this._adView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
            // Removes every child, not just the previous ad, so the ad becomes the container's
            // only content.
            _container.removeAllViews();
            _container.addView(_adView);
        }
    }
}
