/*
 * Signs a new user up through the registration wall, signs them out from the settings screen, then
 * checks the stored session and the settings' log-in and log-out entries. setUp installs
 * Core2AccountHandler on a fresh server before the feed loads, and tearDown stops it and resets
 * singletons. waitFor polls the main looper so that the sign-up and the sign-out, which complete
 * asynchronously, can finish.
 */
package core2.maz.com.core2.features.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.activities.SettingActivity;
import core2.maz.com.core2.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubs.server.Core2AccountHandler;
import stubs.server.StandInServer;

/**
 * A user signed in against the stand-in user-sync server taps "Log out" in the settings: the
 * sign_out call ends the session and the app forgets the signed-in user, so the settings offer
 * "Log in" again.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        Core2ServerRule.resetSingletons();
        server = StandInServer.start(new File("stubs/server/data"), 0);
        // The account handler is installed before any request, so the sign-up and sign_out calls
        // reach it.
        Core2AccountHandler.install(server);
        System.setProperty("core2.base.url", server.getAddress() + "/core2-paywall/");
        AppFeedManager.refreshFeed(false);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("core2.base.url");
        Core2ServerRule.resetSingletons();
    }

    /**
     * Polls for 15 seconds, idling the main looper before each check so callbacks posted by the
     * app run. A condition still false at the deadline throws an AssertionError naming what was
     * awaited.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    @Test
    public void logOutInSettingsClearsTheSignedInUser() throws Exception {
        Intent wall = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isRegistrationWall", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, wall).setup().get();
        // Switches the wall to sign-up before the fields are filled.
        login.findViewById(R.id.textViewDonotHaveAccount).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.editTextLoginEmail)).setText("leaver@example.com");
        ((EditText) login.findViewById(R.id.editTextLoginPassword)).setText("secret1");
        login.findViewById(R.id.textViewCreateAccount).performClick();
        waitFor("the sign-up", login::isFinishing);
        assertTrue(PersistentManager.isUserAuthenticationDone());

        // A settings screen built after sign-up reads the stored session, so Log out is visible.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.textViewSettingLogout).getVisibility());
        settings.findViewById(R.id.textViewSettingLogout).performClick();
        // Sign-out is complete once the stored authentication flag clears; the checks below then
        // expect an empty token and user id 0.
        waitFor("the sign-out", () -> !PersistentManager.isUserAuthenticationDone());

        assertEquals("", PersistentManager.getAuthToken());
        assertEquals(0L, PersistentManager.getUserId());
        // A new settings screen is built because the entries are checked as a freshly created
        // screen lays them out.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.textViewSettingLogIn).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.textViewSettingLogout).getVisibility());
        // With no signed-in user, the helper no longer reports a subscriber.
        assertFalse(PurchaseHelper.getInstance().checkSubscriber());
    }
}
