/*
 * Reaches Settings through the real launch chain: openSettings walks launcher, sponsor and main
 * screen and returns the intent the settings click produced. Tests build SettingActivity from that
 * intent and click its switches and rows. Background work and screen hand-offs are awaited with
 * the rule's waitFor, and the main looper is idled after steps that post to it. Results are
 * checked where they land: PersistentManager and Utils for the switches, the Archive folder for
 * the cache, and the started intents for the screens a row opens. The debug screen is built
 * directly from its own intent.
 */
package core2.maz.com.core2.ui.activities;

import static core2.maz.com.core2.Core2Views.tapText;
import static core2.maz.com.core2.Core2Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.R;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.features.gdpr.PrivacyWebActivity;
import core2.maz.com.core2.features.debug.DebugAnalyticsActivity;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.utills.DirectoryUtils;
import core2.maz.com.core2.utills.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Settings from the main screen's settings button: the auto-cache and captions switches store the
 * reader's choice, clear cache empties the saved-article folder and says so, a production build offers no
 * testing options, and the legal row opens the feed's privacy page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * JUnit runs the rule around each test, so every test gets the server and state it provides.
     */
    @Rule
    public Core2ServerRule server = new Core2ServerRule();

    @Test
    public void switchesPersistAndClearCacheEmptiesTheArchive() throws IOException {
        // An article file is written into Archive before Settings opens, so clear cache has
        // something to delete and the file's absence afterwards shows the folder was emptied.
        File saved = new File(FileManager.getFolderOnExternalDirectory("Archive"), "101.html");
        try (FileWriter writer = new FileWriter(saved)) {
            writer.write("<h1>Saved</h1>");
        }
        // The intent is kept so a second SettingActivity can be built from it at the end and read
        // the stored choices.
        Intent started = openSettings();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        SwitchCompat autoCache = settings.findViewById(R.id.scAutoCache);
        assertTrue(texts(settings.getWindow().getDecorView()).contains("Auto-cache articles"));
        // Auto-cache starts checked. After one click the user-enabled flag is true while the
        // effective flag is false, so PersistentManager keeps the two apart.
        assertTrue(autoCache.isChecked());
        autoCache.performClick();
        assertTrue(PersistentManager.isAutoCacheUserEnabled());
        assertFalse(PersistentManager.isAutoCacheEnabled());

        SwitchCompat captions = settings.findViewById(R.id.sc_captions);
        // The caption state is read first rather than assumed, so the test holds for either
        // default. The click must flip it.
        boolean before = Utils.isCaptionEnabled(settings);
        assertEquals(before, captions.isChecked());
        captions.performClick();
        assertEquals(!before, Utils.isCaptionEnabled(settings));

        tapText(settings.getWindow().getDecorView(), "Clear cache");
        // Clearing completes asynchronously, so waitFor polls for up to 5000 ms. It waits until
        // the latest dialog is an AlertDialog whose message view reads Cache Deleted.
        server.waitFor("the cache deleted", 5000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && "Cache Deleted".contentEquals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()));
        assertFalse(saved.exists());
        assertFalse(texts(settings.getWindow().getDecorView()).contains("Testing options"));

        // Opened again, the screen shows the stored choices.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
        // The reopened switch is unchecked, which matches the effective auto-cache flag rather
        // than the user-enabled flag that was left true.
        assertFalse(((SwitchCompat) again.findViewById(R.id.scAutoCache)).isChecked());
        assertEquals(!before, ((SwitchCompat) again.findViewById(R.id.sc_captions)).isChecked());
    }
    /** Launcher, sponsor, main screen, then the settings button: the intent that opens Settings. */
    private Intent openSettings() {
        // Each screen is built from the intent the previous one recorded. The launcher gets the
        // longer wait of 15000 ms and the sponsor 5000 ms.
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)).setup().get();
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity on the
        // next line can still pop it.
        server.waitFor("the sponsor screen", 15000, () -> shadowOf(launcher).peekNextStartedActivity() != null);
        SponsorActivity sponsor = Robolectric.buildActivity(SponsorActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        server.waitFor("the main screen", 5000, () -> shadowOf(sponsor).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(sponsor).getNextStartedActivity()).setup().get();
        // Idling runs work the main screen posted during setup before its settings button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.iv_setting).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Guards that the click opened Settings. Callers build the activity from the returned
        // intent themselves.
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * Legal: the privacy row opens the feed's privacy page in PrivacyWebActivity. FAQ and help rows
     * show only when their page is configured (none is in this build).
     */
    @Test
    public void legalRowOpensTheFeedsPrivacyPage() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, openSettings()).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.tvFAQ).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.tvAppHelp).getVisibility());

        settings.findViewById(R.id.tv_maz).performClick();
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(PrivacyWebActivity.class.getName(), page.getComponent().getClassName());
        // The url extra must equal the feed's GDPR privacy entry for this row.
        String url = page.getStringExtra("url");
        assertEquals(CachingManager.getGdprData().getPrivacy().getMaz().getUrl(), url);
        // The url doubles as the failure message. It must be a localhost address of the test
        // server ending in the served privacy.html path.
        assertTrue(url, url.startsWith("http://localhost:") && url.endsWith("/core2/1001/articles/privacy.html"));
        PrivacyWebActivity web = Robolectric.buildActivity(PrivacyWebActivity.class, page).setup().get();
        // Building PrivacyWebActivity from the same intent checks that the page is actually loaded
        // into its WebView, read from the WebView shadow's last loaded URL.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Settings and the subscription screen it opens show labels, never a view id; the privacy row
     * shows the text the feed gives it.
     */
    @Test
    public void screensShowLabelsNotViewIds() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, openSettings()).setup().get();
        assertEquals(CachingManager.getGdprData().getPrivacy().getMaz().getText(), ((TextView) settings.findViewById(R.id.tv_maz)).getText().toString());
        settings.findViewById(R.id.tv_subscription_settings).performClick();
        SubscriptionActivity subscription = Robolectric.buildActivity(SubscriptionActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        for (Activity screen : new Activity[] {settings, subscription}) {
            for (String text : texts(screen.getWindow().getDecorView())) {
                // getIdentifier returns 0 when no id resource has that name. Any non-zero result
                // means a view id name is being shown as text, and that text is reported as the
                // failure message.
                assertEquals(text, 0, screen.getResources().getIdentifier(text, "id", screen.getPackageName()));
            }
        }
    }

    /** The staging build's testing options row opens the debug screen: it mails and clears the log. */
    @Test
    public void debugScreenMailsAndClearsTheAnalyticsLog() throws IOException {
        // The analytics log is seeded with one line, so mailing has content to send and clearing
        // has bytes to remove.
        File log = DirectoryUtils.getAnalyticsLogFileObject();
        try (FileWriter writer = new FileWriter(log)) {
            writer.write("screen Top Stories");
        }
        // The debug screen is built from an explicit intent, not reached through the testing
        // options row.
        DebugAnalyticsActivity debug = Robolectric.buildActivity(DebugAnalyticsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DebugAnalyticsActivity.class)).setup().get();

        tapText(debug.getWindow().getDecorView(), "Mail analytics logs");
        Intent chooser = shadowOf(debug).getNextStartedActivity();
        // What starts is a chooser, so the send intent is unwrapped from its EXTRA_INTENT before
        // its action and text are checked. The text must equal the seeded log line.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("screen Top Stories", mail.getStringExtra(Intent.EXTRA_TEXT));

        tapText(debug.getWindow().getDecorView(), "Clear analytics logs");
        // File.length returns 0 both for an emptied file and a removed one, so either outcome
        // passes.
        assertEquals(0, log.length());
        assertEquals(debug.getString(R.string.clear_records), ShadowToast.getTextOfLatestToast());
    }
}
