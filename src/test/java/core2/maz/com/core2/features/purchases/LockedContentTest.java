package core2.maz.com.core2.features.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.server.Core2AccountHandler;
import stubs.server.StandInServer;

/**
 * The paywall feed of the stand-in server (items 501 free, 502 locked, 503 special with its own
 * IAP): an unpaid user, even signed in, reads only the free item, and a store result that was not
 * signed with the licence key unlocks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LockedContentTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        Core2ServerRule.resetSingletons();
        server = StandInServer.start(new File("stubs/server/data"), 0);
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

    private static boolean locked(String identifier) {
        return PurchaseHelper.getInstance().isLocked(AppFeedManager.getItem(identifier));
    }

    @Test
    public void signedInUnpaidUserReadsOnlyTheFreeItem() throws Exception {
        Intent wall = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isRegistrationWall", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, wall).setup().get();
        login.findViewById(R.id.textViewDonotHaveAccount).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.editTextLoginEmail)).setText("reader@example.com");
        ((EditText) login.findViewById(R.id.editTextLoginPassword)).setText("secret1");
        login.findViewById(R.id.textViewCreateAccount).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (!login.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(PersistentManager.isUserAuthenticationDone());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(locked("501"));
        assertTrue(locked("502"));
        assertTrue(locked("503"));
    }

    @Test
    public void purchaseResultNotSignedWithTheLicenceKeyUnlocksNothing() {
        Intent result = new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"stand_in.special_report\",\"purchaseTime\":1,\"purchaseToken\":\"t\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");

        assertFalse(PurchaseHelper.getInstance().handleActivityResultForGoogle(1001, Activity.RESULT_OK, result, RuntimeEnvironment.getApplication()));
        assertTrue(locked("503"));
        assertEquals("", PurchaseHelper.getInstance().checkDatabase("stand_in.special_report"));
    }
}
