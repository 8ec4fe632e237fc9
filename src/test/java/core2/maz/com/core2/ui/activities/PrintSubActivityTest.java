package core2.maz.com.core2.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.Core2Views;
import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.managers.PersistentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubs.server.Core2AccountHandler;
import stubs.server.PrintSubHandler;
import stubs.server.StandInServer;

/**
 * Print-subscriber login from the subscription wall's "Account Number" row: the account is posted
 * to the stand-in print-sub server, whose answer the screen shows; a shipped subscriber is stored
 * as an active print subscription, any other account is refused and content stays locked.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintSubActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        Core2ServerRule.resetSingletons();
        server = StandInServer.start(new File("stubs/server/data"), 0);
        Core2AccountHandler.install(server);
        PrintSubHandler.install(server);
        System.setProperty("core2.base.url", server.getAddress() + "/core2-paywall/");
        AppFeedManager.refreshFeed(false);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("core2.base.url");
        Core2ServerRule.resetSingletons();
    }

    /** Taps the login row on the wall, fills in the account and taps Done; returns the answer. */
    private PrintSubActivity logIn(String account) throws InterruptedException {
        Intent wall = new Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity.class).putExtra("position", 0);
        SubscriptionActivity subscription = Robolectric.buildActivity(SubscriptionActivity.class, wall).setup().get();
        Core2Views.tapText(subscription.getWindow().getDecorView(), "Account Number");
        Intent form = shadowOf(subscription).getNextStartedActivityForResult().intent;
        assertEquals(PrintSubActivity.class.getName(), form.getComponent().getClassName());

        PrintSubActivity activity = Robolectric.buildActivity(PrintSubActivity.class, form).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.accNum)).setText(account);
        activity.findViewById(R.id.printSubRightButton).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (!(ShadowDialog.getLatestDialog() instanceof AlertDialog) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    private static AlertDialog answer() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void shippedSubscriberIsWelcomedAndStored() throws Exception {
        PrintSubActivity activity = logIn("PS-100200");
        assertEquals("Your print subscription gives you full access until 12/31/2099.", message(answer()));

        answer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(PurchaseHelper.getInstance().isPrintSubActive());
        assertTrue(PersistentManager.getPrintSubUserInfo().contains("PS-100200"));
    }

    @Test
    public void unknownAccountIsRefusedAndContentStaysLocked() throws Exception {
        PrintSubActivity activity = logIn("PS-999999");
        assertEquals("We could not find a print subscription for these details.", message(answer()));

        answer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertFalse(PurchaseHelper.getInstance().isPrintSubActive());
        assertTrue(PurchaseHelper.getInstance().isLocked(AppFeedManager.getItem("502")));
    }
}
