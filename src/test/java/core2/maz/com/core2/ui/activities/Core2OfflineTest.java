/*
 * Runs the app from the launcher with the server rule's default data and stops the server at
 * chosen points to see what the app serves without it. start walks the real launch chain from
 * launcher to sponsor to main screen, building each screen from the intent the one before started,
 * and waits on the rule between steps. The kept-feed test loads once, resets singletons so the
 * second start cannot reuse in-memory state, and only then stops the server.
 */
package core2.maz.com.core2.ui.activities;

import static core2.maz.com.core2.Core2Views.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.R;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.ui.webview.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Offline: with the server down the launcher falls back to the feed kept by the last load; with
 * none kept, the main screen says there is no connection and closes when dismissed. Articles
 * cached at launch open with the server down.
 */
@RunWith(RobolectricTestRunner.class)
public class Core2OfflineTest {
    @Rule
    public Core2ServerRule server = new Core2ServerRule();

    @Test
    public void serverDownOnAFreshInstallShowsTheNoConnectionAlert() {
        // A fresh install with the server down: nothing kept, so the no-connection alert.
        server.stopServer();
        // With nothing kept, the main screen shows the alert and no tabs, and its positive button
        // finishes the screen.
        MainActivity empty = start();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(empty.getString(R.string.no_internet_msg), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, ((TabLayout) empty.findViewById(R.id.tabs)).getTabCount());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void serverDownAfterALoadShowsTheKeptSections() {
        start();
        // Resetting singletons after the first load drops in-memory state, so the second start
        // must use what the last load kept.
        Core2ServerRule.resetSingletons();
        server.stopServer();
        TabLayout tabs = start().findViewById(R.id.tabs);
        assertEquals("Top Stories", String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals("Markets", String.valueOf(tabs.getTabAt(1).getText()));
        // No dialog was shown at all, so the kept sections were used without the alert.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /** The launch caches the sections' articles, so one opens from the cache with the server down. */
    @Test
    public void autoCachedArticleOpensWithTheServerDown() throws Exception {
        MainActivity main = start();
        // Launch caches article 101 as 101.html in the external Archive folder; the test waits for
        // that file before stopping the server, so the tap does not race the download.
        File cached = new File(FileManager.getFolderOnExternalDirectory("Archive"), "101.html");
        server.waitFor("the cached article", 10000, cached::exists);
        server.stopServer();

        tapText(main.sectionFragment.get(0).getView(), "Rates hold steady as inflation cools");
        WebViewActivity article = Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView page = article.findViewById(android.R.id.content).findViewWithTag("101");
        // The page loads the file URI of the cached copy, not the server URL, and that copy
        // contains the article's headline.
        assertEquals(Uri.fromFile(cached).toString(), shadowOf(page).getLastLoadedUrl());
        assertTrue(new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8).contains("Rates hold steady as inflation cools"));
    }

    private MainActivity start() {
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)).setup().get();
        // Allows up to 15 seconds for the launcher, which loads the feed, then 5 for the sponsor
        // screen to hand over.
        server.waitFor("the sponsor screen", 15000, () -> shadowOf(launcher).peekNextStartedActivity() != null);
        SponsorActivity sponsor = Robolectric.buildActivity(SponsorActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        server.waitFor("the main screen", 5000, () -> shadowOf(sponsor).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(sponsor).getNextStartedActivity()).setup().get();
        // Idling after creation lets the sections' fragments attach before callers read them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
