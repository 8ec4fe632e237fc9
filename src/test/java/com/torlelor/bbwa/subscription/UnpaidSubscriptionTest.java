/*
 * Checks the unpaid paths of subscribing, using the rule's server and UnpaidBillingService bound
 * in place of the Play billing service. The @Before method initializes the cache and registers
 * that service for the billing bind intent. Tests that need stored config, such as a subscription
 * response or the free-subscription flag, write it before openLibrary builds the library. Results
 * are read from AlertDialogs through ShadowAlertDialog, from tagged dialog fragments, from
 * ConfigManager and SubscriptionHelper, and from the subscription bar's visibility.
 */
package com.torlelor.bbwa.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;
import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.R;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.coverflow.CoverFlowActivity;
import com.torlelor.bbwa.dataobjects.SubscriptionResponse;
import com.torlelor.bbwa.dataobjects.SubscriptionValidationResult;
import com.torlelor.bbwa.subscription.inappbilling.InAppBillingManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.torlelor.bbwa.LibraryViews.texts;
import static com.torlelor.bbwa.LibraryViews.withId;

/**
 * Subscriptions: the free form reports missing fields; with Play billing answering unpaid,
 * Subscribe offers nothing to buy, a restore finds no purchase, a back-issue purchase is refused
 * with the billing error shown, and content stays gated; an expired subscription does not count.
 */
@RunWith(RobolectricTestRunner.class)
public class UnpaidSubscriptionTest {
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    private Application app;

    @Before
    public void bindUnpaidBilling() {
        app = RuntimeEnvironment.getApplication();
        CacheManager.getInstance(app).initialize();
        // The ResolveInfo makes the billing bind action in the Play package resolvable. The
        // component mapping then hands UnpaidBillingService to any bindService for that component,
        // so billing calls reach it instead of failing to bind.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), new UnpaidBillingService());
    }

    /**
     * Builds a fresh library per call and returns only once the served issue date is shown.
     */
    private CoverFlowActivity openLibrary() {
        CoverFlowActivity library = Robolectric.buildActivity(CoverFlowActivity.class, CoverFlowActivity.createIntent(app)).setup().get();
        server.waitFor("the issue list", 15000, () -> texts(library).contains("January 12, 2024"));
        return library;
    }

    @Test
    public void freeSubscriptionFormReportsMissingFields() {
        CoverFlowActivity library = openLibrary();
        // The free-subscription flag is left alone here, so Subscribe opens the free form rather
        // than going to Play.
        library.findViewById(R.id.subscription_button).performClick();
        String form = SubscriptionFormDialogFragment.class.getSimpleName();
        server.waitFor("the subscription form", 5000, () -> library.getFragmentManager().findFragmentByTag(form) != null);
        View formView = ((DialogFragment) library.getFragmentManager().findFragmentByTag(form)).getDialog().getWindow().getDecorView();
        ((EditText) formView.findViewById(R.id.subscription_edit_first_name)).setText("Ada");
        formView.findViewById(R.id.subscription_activate_button).performClick();

        String missing = SubscriptionFormMissingFieldsDialogFragment.class.getSimpleName();
        server.waitFor("the missing-fields dialog", 5000, () -> library.getFragmentManager().findFragmentByTag(missing) != null);
        // The missing-fields dialog's texts are gathered recursively from its window, since they
        // sit in nested views.
        List<String> shown = textsOf(((DialogFragment) library.getFragmentManager().findFragmentByTag(missing)).getDialog().getWindow().getDecorView());
        String all = String.join("\n", shown);
        // The joined texts serve as the failure message, so a failing run prints what the dialog
        // showed.
        assertTrue(all, all.contains(app.getString(R.string.subscription_hint_last_name)) && all.contains(app.getString(R.string.subscription_hint_email)));
        assertFalse(all, all.contains(app.getString(R.string.subscription_hint_first_name)));
    }

    @Test
    public void playSubscribeOffersNothingAndRestoreFindsNoPurchase() {
        // As the served config says: no free subscription, so Subscribe goes to Play.
        ConfigManager.getInstance(app).setFreeSubscriptionAvailable(false);
        CoverFlowActivity library = openLibrary();
        // Cleared so the dialog awaited below is the one the Subscribe click opens.
        ShadowAlertDialog.reset();

        library.findViewById(R.id.subscription_button).performClick();
        server.waitFor("the subscribe dialog", 30000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.cover_flow_no_subscription_options), String.valueOf(shadowOf(dialog).getMessage()));

        InAppBillingManager billing = library.getInAppBillingManager();
        SubscriptionValidationResult[] restored = new SubscriptionValidationResult[1];
        // The one-element array carries the result out of the lambda, which may only capture
        // effectively final locals. The restore runs on its own thread and is awaited by polling
        // isAlive.
        Thread restore = new Thread(() -> restored[0] = SubscriptionHelper.restorePlaySubscription(app, billing));
        restore.start();
        server.waitFor("the restore", 30000, () -> !restore.isAlive());
        // If the restore thread threw, restored[0] stays null and this line fails with a
        // NullPointerException rather than an assertion message.
        assertFalse(restored[0].isValid());
        assertEquals(app.getString(R.string.activation_play_restore_no_subscription_body), restored[0].getErrorDialogMessage());

        assertNull(ConfigManager.getInstance(app).getSubscriptionResponse());
        assertFalse(SubscriptionHelper.hasValidSubscription(app));
        assertEquals(View.VISIBLE, library.findViewById(R.id.subscription_button_container).getVisibility());
    }

    @Test
    public void refusedBackIssuePurchaseShowsTheBillingError() {
        // Subscribed since yesterday: the served issues are back issues, sold with the archive.
        long now = System.currentTimeMillis() / 1000;
        // Times are in seconds. For example, with now = 1,000,000 the start is 913,600, a day
        // earlier, and the end is 1,000,000 + 31,536,000 = 32,536,000, a year ahead.
        ConfigManager.getInstance(app).setSubscriptionResponse(new SubscriptionResponse("valid", now - 86400, now + 365L * 86400, "token"), "BBA");
        CoverFlowActivity library = openLibrary();
        ShadowAlertDialog.reset();

        View locked = withId(library, R.id.cover_flow_locked_button).get(0);
        locked.performClick(); // the first tap explains the purchase
        // Advances the main looper clock by three seconds so work posted or delayed by the first
        // tap runs before the second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        locked.performClick();
        server.waitFor("the billing error", 30000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.subscription_error_billing_failed_title), String.valueOf(shadowOf(dialog).getTitle()));
        // Only the message's start is checked, not its full text.
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).startsWith("Unable to buy item"));
        // The refused purchase must leave the back-issue flag unset.
        assertFalse(ConfigManager.getInstance(app).getBackIssuesPurchased());
    }

    /**
     * Walks the tree depth-first, adding a view's own text before its children's texts; views that
     * are neither TextView nor ViewGroup add nothing.
     */
    private static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void expiredSubscriptionKeepsContentGated() {
        long now = System.currentTimeMillis() / 1000;
        // The response says "valid", but its end lies 35 days before now, so hasValidSubscription
        // must still report false.
        ConfigManager.getInstance(app).setSubscriptionResponse(
                new SubscriptionResponse("valid", now - 400L * 86400, now - 35L * 86400, "token"), "BBA");
        assertFalse(SubscriptionHelper.hasValidSubscription(app));

        CoverFlowActivity library = openLibrary();
        assertEquals(View.VISIBLE, library.findViewById(R.id.subscription_button_container).getVisibility());
    }
}
