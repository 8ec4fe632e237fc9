/*
 * Tests app start-up under Robolectric against the BbwaServerRule server. The first test launches
 * the splash screen as the launcher does, accepts the data-use dialog, follows the recorded intent
 * into CoverFlowActivity, and polls until the server's issue titles, date and 30-pixel-wide cover
 * bitmaps are shown. The second test shows the splash task completes on a background thread while
 * the switch to the library waits for the main looper.
 */
package com.torlelor.bbwa.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.R;
import com.torlelor.bbwa.coverflow.CoverFlowActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static com.torlelor.bbwa.LibraryViews.texts;
import static com.torlelor.bbwa.LibraryViews.withId;

/**
 * Start: the launcher opens the splash screen, which fetches the config, asks once about data use
 * on a phone with a mobile network, and opens the issue library with the server's issues.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashToLibraryTest {
    /**
     * Serves the test data; its waitFor polls a condition until it holds or the timeout in
     * milliseconds ends, naming what was awaited.
     */
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    @Test
    public void launcherAsksAboutDataUseThenListsTheServersIssuesWithCovers() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashScreenActivity.class);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();

        server.waitFor("the data-usage disclaimer", 15000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's positive button accepts the disclaimer.
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main thread, so the next activity has been started before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Returns the intent the splash screen started, which then builds the library screen.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CoverFlowActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        CoverFlowActivity library = Robolectric.buildActivity(CoverFlowActivity.class, next).setup().get();
        library.findViewById(R.id.cover_flow_toggle_view_button).performClick();
        // Titles load asynchronously, so they are polled for up to 15 seconds.
        server.waitFor("the server's issues", 15000, () -> texts(library).contains("Chips and Power"));
        assertTrue(texts(library).contains("The Year Ahead"));
        assertTrue(texts(library).contains("January 12, 2024"));

        // The covers are the server's 30x40 images, not the 8x8 placeholder.
        server.waitFor("the covers", 15000, () -> {
            for (View view : withId(library, R.id.cover_flow_issue_image)) {
                Drawable cover = ((ImageView) view).getDrawable();
                // A placeholder, any other drawable type or any width other than 30 keeps the wait
                // going.
                if (!(cover instanceof BitmapDrawable) || ((BitmapDrawable) cover).getBitmap().getWidth() != 30) {
                    return false;
                }
            }
            // Also needs at least one cover view, so an empty list cannot pass the loop above.
            return !withId(library, R.id.cover_flow_issue_image).isEmpty();
        });
        System.out.println("Issue library shows: " + texts(library));
    }

    @Test
    public void theSplashWaitEndsOnTheUiThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashScreenActivity.class);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();

        ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(splash, "splashScreenTask")).get(30, TimeUnit.SECONDS);
        // The background work alone does not finish the splash screen; the switch is still waiting
        // on the main thread.
        assertFalse("left from the background thread", splash.isFinishing());
        // Running the main looper performs the posted switch, after which the splash is finishing
        // and the library has been started.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertEquals(CoverFlowActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
