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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Print-subscriber login from the launcher: main screen, settings, subscription, then a login row
 * under "Already a print subscriber?" ("Account Number" first): the account is posted
 * to the stand-in print-sub server, whose answer the screen shows; a shipped subscriber is stored
 * as an active print subscription, any other account is refused and content stays locked.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintSubActivityTest {
    @Rule
    public Core2ServerRule server = new Core2ServerRule("core2-paywall");

    /**
     * Taps the login row named on the wall, types each value into the form field of the id before
     * it, taps Done and waits for the answer dialog; returns the form.
     */
    private PrintSubActivity logIn(String row, Object... fields) throws InterruptedException {
        MainActivity main = Core2ServerRule.openMain();
        main.findViewById(R.id.iv_setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Core2Views.tapText(settings.getWindow().getDecorView(), settings.getString(R.string.setting_subscription_options));
        SubscriptionActivity subscription = Robolectric.buildActivity(SubscriptionActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Core2Views.tapText(subscription.getWindow().getDecorView(), row);
        // The form is started for a result, which the subscription screen reads when the form
        // closes.
        Intent form = shadowOf(subscription).getNextStartedActivityForResult().intent;
        assertEquals(PrintSubActivity.class.getName(), form.getComponent().getClassName());

        PrintSubActivity activity = Robolectric.buildActivity(PrintSubActivity.class, form).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Fields come in id/value pairs. Ids must be Integer and values String, and an odd count
        // throws on the missing value.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) activity.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        // The dialog shown before Done is remembered, so the wait ends only on a new AlertDialog,
        // not on one left from an earlier step.
        Object before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.printSubRightButton).performClick();
        long end = System.currentTimeMillis() + 15000;
        // Waits up to 15 s. On timeout it still returns, and the caller's cast in answer() or its
        // message check then fails.
        while ((ShadowDialog.getLatestDialog() == before || !(ShadowDialog.getLatestDialog() instanceof AlertDialog))
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    private static AlertDialog answer() {
        // The cast fails if the latest dialog is not an AlertDialog, for example when no answer
        // arrived.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void shippedSubscriberIsWelcomedAndStored() throws Exception {
        PrintSubActivity activity = logIn("Account Number", R.id.accNum, "PS-100200");
        assertEquals("Your print subscription gives you full access until 12/31/2099.", message(answer()));

        // Confirming a successful answer finishes the form with RESULT_OK and stores the
        // subscription.
        answer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(PurchaseHelper.getInstance().isPrintSubActive());
        assertTrue(PersistentManager.getPrintSubUserInfo().contains("PS-100200"));
    }

    @Test
    public void unknownAccountIsRefusedAndContentStaysLocked() throws Exception {
        PrintSubActivity activity = logIn("Account Number", R.id.accNum, "PS-999999");
        assertEquals("We could not find a print subscription for these details.", message(answer()));

        answer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A refused account leaves the form open for another try.
        assertFalse(activity.isFinishing());
        assertFalse(PurchaseHelper.getInstance().isPrintSubActive());
        // Item "502" must stay locked when no print subscription is active.
        assertTrue(PurchaseHelper.getInstance().isLocked(AppFeedManager.getItem("502")));
    }

    /**
     * Every other login type the feed offers: its form's answer is shown and a known subscriber
     * unlocks content (then signs out of print). The email-and-password type signs in at the
     * account server, which knows no such publisher account: refused, content stays locked.
     */
    @Test
    public void eachLoginTypeShowsTheServersAnswer() throws Exception {
        // Each row holds the wall's row label, the expected answer, and the id/value pairs for
        // that form.
        Object[][] rows = {
                {"Email & Password", "Invalid email or password.",
                        new Object[]{R.id.email, "print.reader@example.com", R.id.password6, "secret"}},
                {"Email & Zip", "Your print subscription gives you full access until 12/31/2099.",
                        new Object[]{R.id.email2, "print.reader@example.com", R.id.zipCode2, "10001"}},
                {"Mailing Address", "Your home delivery subscription gives you full access until 06/30/2098.",
                        new Object[]{R.id.firstName, "Pat", R.id.lastName, "Reader", R.id.address1, "1 Main Street",
                                R.id.address2, "Apt 2", R.id.city, "Springfield", R.id.state, "IL",
                                R.id.zipCode, "62701", R.id.email3, "pat.reader@example.com"}},
                {"User Name & Password", "Your digital replica subscription gives you full access until 03/31/2097.",
                        new Object[]{R.id.user, "printreader", R.id.password, "paper-2026"}},
        };
        for (Object[] row : rows) {
            logIn((String) row[0], (Object[]) row[2]);
            // The row label is the assertion message, so a failure names the login type.
            assertEquals((String) row[0], row[1], message(answer()));
            answer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Only the email-and-password type is refused. Every other row must unlock item "502".
            boolean refused = row[0].equals("Email & Password");
            assertEquals((String) row[0], !refused, PurchaseHelper.getInstance().isPrintSubActive());
            assertEquals((String) row[0], refused, PurchaseHelper.getInstance().isLocked(AppFeedManager.getItem("502")));
            PurchaseHelper.getInstance().logOutPrintSub(); // signs out of print, so the wall offers every type again
        }
    }
}
