/*
 * Drives the app's start path under Robolectric against the server that Core2ServerRule runs:
 * launcher, sponsor screen, data privacy screen, then the main screen. Robolectric records a
 * started activity instead of launching it, so each next screen is built by hand from the intent
 * its predecessor recorded. The privacy screen's result is handed back to the sponsor with
 * receiveResult, and that is what lets the sponsor start the main screen. Consent ends up in
 * PersistentManager, and the tab titles are checked against the served feed.
 */
package core2.maz.com.core2.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.R;
import core2.maz.com.core2.features.gdpr.DataPrivacyActivity;
import core2.maz.com.core2.managers.PersistentManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Start: the core2 launcher fetches the feed, the sponsor screen shows the sponsor's image and
 * moves on when its timer ends, a signed-in user without consent passes the privacy gate, and the
 * main screen shows the feed's sections as tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class Core2StartTest {
    /**
     * A JUnit rule, so it wraps the test; the test also uses its waitFor to poll for asynchronous
     * starts.
     */
    @Rule
    public Core2ServerRule server = new Core2ServerRule();

    @Test
    public void launcherShowsSponsorThenPrivacyGateThenTheFeedsSections() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the launcher is built, so the run follows the signed-in path that the class
        // comment describes.
        PersistentManager.setIsUserAuthenticationDone(true);
        // The same intent a home-screen tap sends: ACTION_MAIN with CATEGORY_LAUNCHER, aimed
        // explicitly at LaunchActivity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LaunchActivity.class);
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();

        // The feed fetch is asynchronous, so the test polls for a recorded start; peek leaves the
        // intent queued for the next line to take.
        server.waitFor("the sponsor screen", 15000, () -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent toSponsor = shadowOf(launcher).getNextStartedActivity();
        // Discards the for-result record of the same start, so the later wait for the sponsor's
        // for-result start cannot be met by this older entry.
        shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(SponsorActivity.class.getName(), toSponsor.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // Built from the recorded intent, so any extras the launcher added reach the sponsor
        // screen.
        SponsorActivity sponsor = Robolectric.buildActivity(SponsorActivity.class, toSponsor).setup().get();
        assertEquals("Presented by our sponsor", ((TextView) sponsor.findViewById(R.id.sponsorHeader)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) sponsor.findViewById(R.id.sponsorLogo)).getDrawable()).getBitmap();
        Bitmap served = BitmapFactory.decodeFile("stubs/server/data/core2/images/sponsor.png");
        // One pixel, at (4, 4), of the displayed bitmap must equal the same pixel of the served
        // sponsor.png, which ties the logo to the served image.
        assertEquals(served.getPixel(4, 4), shown.getPixel(4, 4));

        // The feed's sponsor lasts one second; then the privacy gate asks for consent.
        server.waitFor("the privacy gate", 5000, () -> shadowOf(sponsor).peekNextStartedActivityForResult() != null);
        // A for-result start: the sponsor waits for the privacy screen's answer before moving on.
        ShadowActivity.IntentForResult toPrivacy = shadowOf(sponsor).getNextStartedActivityForResult();
        assertEquals(DataPrivacyActivity.class.getName(), toPrivacy.intent.getComponent().getClassName());
        DataPrivacyActivity privacy = Robolectric.buildActivity(DataPrivacyActivity.class, toPrivacy.intent).setup().get();
        CheckBox partner = privacy.findViewById(R.id.cb_privacy_partner);
        assertEquals("I agree to the privacy policy.", partner.getText().toString());
        // Submit stays disabled until the consent box is checked.
        assertTrue(!privacy.findViewById(R.id.btn_privacy_submit).isEnabled());
        partner.setChecked(true);
        privacy.findViewById(R.id.btn_privacy_submit).performClick();
        assertTrue(privacy.isFinishing());
        assertTrue(PersistentManager.isGdprConsent());
        // Robolectric does not deliver results by itself; passing the privacy screen's result code
        // and intent to the sponsor runs its result handling.
        shadowOf(sponsor).receiveResult(toPrivacy.intent, shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());

        // Taken without polling, because the start to main happens during receiveResult.
        Intent toMain = shadowOf(sponsor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(sponsor.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        System.out.println("core2 main screen sections: " + titles);
        // The first three tabs are the feed's sections in feed order; the last tab is the saved
        // tab from resources. Tabs in between are not checked.
        assertEquals(Arrays.asList("Top Stories", "Markets", "Features"), titles.subList(0, 3));
        assertEquals(main.getString(R.string.saved_tab_title), titles.get(titles.size() - 1));
    }
}
