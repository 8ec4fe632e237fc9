/*
 * Shows a full-screen splash dialog that the user cannot cancel: it fades the logo in over 750 ms
 * and shows an ad in an AdViewFlipper. onCreateView requests a publisher ad through AdManager, and
 * dfpAdListener either hands the loaded view to the flipper or destroys it and shows a house ad.
 * The dialog dismisses itself through a Handler timer that onResume starts at 4000 ms and onPause
 * cancels. The ad view is resumed, paused and destroyed along with the fragment.
 */
package com.torlelor.bbwa.app;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.ads.AdManager;
import com.torlelor.bbwa.ads.AdParams;
import com.torlelor.bbwa.customviews.AdViewFlipper;
import com.crittercism.app.Crittercism;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class SplashDialogFragment extends DialogFragment {

    private AdViewFlipper adFlipper;
    private Handler uiThreadHandler;
    private PublisherAdView dfpAdView;

    /**
     * On failure the view is torn down and nulled first, so the pause, resume and destroy calls
     * skip it before the house ad replaces it.
     */
    private AdListener dfpAdListener = new AdListener() {

        @Override
        public void onAdFailedToLoad(int errorCode) {

            if (dfpAdView != null) {

                dfpAdView.setAdListener(null);
                dfpAdView.destroy();
                dfpAdView = null;
            }

            AdManager.displayHouseAd(adFlipper);
        }

        @Override
        public void onAdLoaded() {

            AdManager.displayDfpAd(adFlipper, dfpAdView);
        }
    };

    public SplashDialogFragment() {

    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Crittercism.leaveBreadcrumb("SplashDialogFragment.onCreateView()");

        // The back button cannot close the splash; only dismissDialogRunnable dismisses it.
        setCancelable(false);

        // A no-frame style with the app theme makes the dialog cover the screen like an activity.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup superContainer, Bundle savedInstanceState) {

        Crittercism.leaveBreadcrumb("SplashDialogFragment.onCreateView()");

        View view = layoutInflater.inflate(R.layout.splash_screen_layout, null);

        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(750);

        View logoScreen = view.findViewById(R.id.splash_screen_logo);
        logoScreen.setAnimation(anim);

        adFlipper = (AdViewFlipper) view.findViewById(R.id.splash_ad_view);

        // dynamically sets layout and inflates ad
        setInlineAd();

        // Created on the thread running onCreateView, the main thread, so the dismiss runnable
        // runs there too; it must exist before onResume posts to it.
        uiThreadHandler = new Handler();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Crittercism.leaveBreadcrumb("SplashDialogFragment.onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();

        Crittercism.leaveBreadcrumb("SplashDialogFragment.onStop()");
    }

    @Override
    public void onResume() {
        super.onResume();

        Crittercism.leaveBreadcrumb("SplashDialogFragment.onResume()");

        if (dfpAdView != null) {

            dfpAdView.resume();
        }

        // The timer restarts on every resume: a pause at 3 s followed by a resume waits another
        // full 4000 ms.
        uiThreadHandler.postDelayed(dismissDialogRunnable, 4000);
    }

    @Override
    public void onPause() {
        super.onPause();

        Crittercism.leaveBreadcrumb("SplashDialogFragment.onPause()");

        if (dfpAdView != null) {

            dfpAdView.pause();
        }

        // Cancelling here means the dialog is never dismissed while the fragment is paused.
        uiThreadHandler.removeCallbacks(dismissDialogRunnable);
    }



    @Override
    public void onDestroy() {
        Crittercism.leaveBreadcrumb("SplashDialogFragment.onDestroy()");

        if (dfpAdView != null) {

            // The listener is cleared before destroy so no ad callback reaches the fragment once
            // it is destroyed.
            dfpAdView.setAdListener(null);
            dfpAdView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Returns without creating an ad view when there is no activity, no parameters for the splash
     * ad type, or no ad unit ID. In those cases the flipper is left as inflated.
     */
    public void setInlineAd() {

        Activity activity = getActivity();

        if (activity == null) {

            return;
        }

        String splashAdType = activity.getString(R.string.ad_splashscreen);

        AdParams dfpAdParams = AdManager.getDfpAdParams(splashAdType, splashAdType);

        if (dfpAdParams == null || !dfpAdParams.hasAdUnitId()) {

            return;
        }

        if (adFlipper != null) {

            dfpAdView = AdManager.createDfpAdView(adFlipper.getContext());
            adFlipper.setAdDetails(splashAdType, null);

            Resources res = adFlipper.getResources();
            // Width and height come from integer resources for the medium ad size and are passed
            // on to AdManager with the listener.
            int adWidth = res.getInteger(R.integer.std_ad_width_medium_int);
            int adHeight = res.getInteger(R.integer.std_ad_height_medium_int);

            AdManager.populateDfpAdView(getActivity(), dfpAdView, dfpAdParams, adWidth, adHeight, dfpAdListener);
        }
    }

    /**
     * As an instance field initialiser it is assigned when the fragment is constructed, before any
     * lifecycle method posts or removes it.
     */
    final Runnable dismissDialogRunnable = new Runnable() {

        @Override
        public void run() {

            Crittercism.leaveBreadcrumb("SplashDialogFragment.dismissDialogRunnable.Run()");

            dismiss();
        }
    };
}
