/*
 * Launches SplashScreenActivity twice with the same launcher intent while BbwaServerRule serves
 * the app's requests. The first launch is checked at once for a hidden ad view, then the test
 * waits until it is finishing and reads which activity it started. The second launch is built only
 * after that wait, so it starts with whatever the first launch stored. Its main looper is drained
 * before the ad flipper is read.
 */
package com.torlelor.bbwa.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.R;
import com.torlelor.bbwa.app.SplashScreenActivity;
import com.torlelor.bbwa.coverflow.CoverFlowActivity;
import com.torlelor.bbwa.customviews.AdViewFlipper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Splash ad: the first launch fetches the served config, which names a splash-screen ad unit; on
 * the next launch the splash requests that DFP ad, nothing fills, and the house ad shows instead.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    @Test
    public void splashShowsTheHouseAdWhenTheConfiguredAdDoesNotFill() {
        Application app = RuntimeEnvironment.getApplication();
        // The same intent is reused for both launches, so the two runs differ only in what the
        // first one left behind.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashScreenActivity.class);
        SplashScreenActivity first = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // This is read right after setup, before the test waits on the server for anything.
        assertEquals("no ad before any config", View.GONE, first.findViewById(R.id.splash_ad_view).getVisibility());
        // The second launch depends on the first having finished its work, so the test must not go
        // on until this activity is finishing.
        server.waitFor("the first launch to open the library", 15000, first::isFinishing);
        // getNextStartedActivity returns the first intent this activity started, and its component
        // must be the library.
        assertEquals(CoverFlowActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        SplashScreenActivity second = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // Runs every task queued on the main looper, so work posted during setup has run before
        // the flipper is read.
        shadowOf(Looper.getMainLooper()).idle();
        AdViewFlipper ad = (AdViewFlipper) second.findViewById(R.id.splash_ad_view);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The flipper's shown child must be the house ad, and it must have a background to
        // display.
        assertEquals(R.id.house_ad, ad.getCurrentView().getId());
        assertNotNull(ad.getCurrentView().getBackground());
        assertTrue("the unfilled DFP view is not kept", ad.getDfpAdUnitId() == null);
    }
}
