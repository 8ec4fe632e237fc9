/*
 * Flips between two ads: child 0 is a house image from the inflated layout and child 1 is an
 * online ad view added later, with a fade for each switch. showHouseAd picks the house image by
 * matching the position string set through setAdDetails, so setAdDetails must be called first or
 * nothing is shown. setOnlineDfpAd replaces whatever sits after child 0. removeOnlineDfpAd removes
 * the ad only if it is the view given, notifies an optional tracker host and falls back to the
 * house ad.
 */
package com.torlelor.bbwa.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.ads.moat.IMoatTrackerHost;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class AdViewFlipper extends ViewFlipper {
    /**
     * Child indexes used by setDisplayedChild, addView and getChildAt.
     */
    private static final int HOUSE_AD = 0;
    private static final int ONLINE_DFP_AD = 1;

    private ImageView houseAd;
    private String adPosition;
    private String adSectionName;

    /**
     * Only stored and reported by hasAlternateUnitId; nothing here reads it.
     */
    private boolean alternateUnitId;

    /**
     * Optional; only told when the online ad is removed.
     */
    private IMoatTrackerHost mMoatTrackerHost = null;

    public AdViewFlipper(Context context) {
        super(context);
        init();
    }

    public AdViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.ad_view_flipper_layout, this, true);
        houseAd = (ImageView) findViewById(R.id.house_ad);
        setInAnimation(getContext(), android.R.anim.fade_in);
        setOutAnimation(getContext(), android.R.anim.fade_out);
    }

    public void setAdDetails(String adPosition, String adSectionName) {
        this.adPosition = adPosition;
        this.adSectionName = adSectionName;
    }

    public void setAlternateUnitId(boolean alternateUnitId) {
        this.alternateUnitId = alternateUnitId;
    }

    public boolean hasAlternateUnitId() {
        return alternateUnitId;
    }

    /**
     * Does nothing while adPosition is null. Matching ignores case. A position that matches no
     * case keeps whatever background was set before, but the house ad is still shown. The two
     * section banner positions change the background only when adSectionName is non-null; e.g.
     * ad_story_banner_landscape gets house_ad_default.
     */
    public void showHouseAd() {
        Resources res = getResources();

        if (null != adPosition) {
            if (adPosition.equalsIgnoreCase(res.getString(R.string.ad_weekly_portrait))
                    || adPosition.equalsIgnoreCase(res.getString(R.string.ad_weekly_landscape))
                    || adPosition.equalsIgnoreCase(res.getString(R.string.ad_quarterly_portrait))
                    || adPosition.equalsIgnoreCase(res.getString(R.string.ad_quarterly_landscape))) {
                houseAd.setBackgroundResource(R.drawable.house_ad_section_interstitial);
            }
            else if (adPosition.equalsIgnoreCase(res.getString(R.string.ad_related_logo))) {
                houseAd.setBackgroundResource(R.drawable.house_ad_related_logo);
            }
            else if (adPosition.equalsIgnoreCase(res.getString(R.string.ad_story_banner_portrait))) {
                houseAd.setBackgroundResource(R.drawable.house_ad_story_banner_port);
            }
            else if (adPosition.equalsIgnoreCase(res.getString(R.string.ad_story_banner_landscape))) {
                houseAd.setBackgroundResource(R.drawable.house_ad_default);
            }
            else if ((adPosition.equalsIgnoreCase(res.getString(R.string.ad_section_banner_portrait))
                    || adPosition.equalsIgnoreCase(res.getString(R.string.ad_section_banner_landscape)))
                    && null != adSectionName) {
                houseAd.setBackgroundResource(R.drawable.house_ad_default);
            }

            // Show the right child view.
            setVisibility(VISIBLE);
            setDisplayedChild(HOUSE_AD);
        }
    }

    public void showOnlineDfpAd() {
        setVisibility(VISIBLE);
        setDisplayedChild(ONLINE_DFP_AD);
    }

    /**
     * Sets an online DFP ad, replacing any previously set online ad view.
     *
     * @param dfpAdView
     */
    public void setOnlineDfpAd(PublisherAdView dfpAdView) {
        // A null ad is ignored and the current children stay.
        if (null != dfpAdView) {
            // There should only ever be 2 child views: the HOUSE AD and ONLINE DFP AD, so remove all other views:
            while (getChildCount() > 1) {
                removeViewAt(1);
            }

            // The ad size is in density-independent units and is converted to pixels for the
            // layout params.
            int height = BusinessweekApplication.convertDensityIndependentToPixels(dfpAdView.getAdSize().getHeight());
            int width = BusinessweekApplication.convertDensityIndependentToPixels(dfpAdView.getAdSize().getWidth());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
            addView(dfpAdView, ONLINE_DFP_AD, layoutParams);
        }
    }

    public boolean removeOnlineDfpAd(PublisherAdView dfpAdView) {
        boolean isOk = true;
        // Returns false and changes nothing unless this exact view is the child at index 1.
        if ((null != dfpAdView) && (getChildCount() > 1) && (getChildAt(ONLINE_DFP_AD) == dfpAdView)) {
            if(mMoatTrackerHost != null) {
                mMoatTrackerHost.onBannerAdTrackingStopped(this);
            }
            removeViewAt(ONLINE_DFP_AD);
            // ViewAnimator wraps a negative index to the last child, which after the removal is
            // the house ad.
            setDisplayedChild(-1);
        } else {
            isOk = false;
        }
        return isOk;
    }

    public IMoatTrackerHost getMoatTrackerHost() {
        return mMoatTrackerHost;
    }

    public void setMoatTrackerHost(IMoatTrackerHost moatTrackerHost) {
        mMoatTrackerHost = moatTrackerHost;
    }

    /**
     * Null when there is no second child or it is not a PublisherAdView.
     */
    public String getDfpAdUnitId() {
        if (getChildCount() > ONLINE_DFP_AD) {
            View child = getChildAt(ONLINE_DFP_AD);
            if (child instanceof PublisherAdView) {
                return ((PublisherAdView) child).getAdUnitId();
            }
        }
        return null;
    }
}
