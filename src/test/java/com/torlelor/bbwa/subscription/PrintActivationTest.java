/*
 * Drives print-subscriber activation under Robolectric against the rule's server, with
 * ActivationHandler installed on it. setUp opens the library and waits for the served issue list.
 * Each test then calls activateWithAccountNumber. That helper clicks through the choice list and
 * the form, takes the intent the library tries to start, and builds the request screen from it.
 * Tests wait for that screen to finish, check stored state through ConfigManager and
 * SubscriptionHelper, and resume the paused library to see whether the subscription bar is gone.
 */
package com.torlelor.bbwa.subscription;

import static com.torlelor.bbwa.LibraryViews.texts;
import static com.torlelor.bbwa.LibraryViews.withId;
import static com.torlelor.bbwa.LibraryViews.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.R;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.coverflow.CoverFlowActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.ActivationHandler;

/**
 * Print-subscriber activation from the library: the U.S. account number of the subscriber the
 * server knows activates the subscription (downloads offered, end date in settings); a wrong one
 * is refused with the server's message and the library stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintActivationTest {
    /**
     * Supplies the server the app talks to and the waitFor helper used for every wait; as a JUnit
     * rule it wraps each test.
     */
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    private Application app;
    /**
     * Kept so tests can pause the library while the request screen runs and resume it afterwards.
     */
    private ActivityController<CoverFlowActivity> controller;
    private CoverFlowActivity library;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The cache and the server handler are prepared before the activity is built, because
        // setup() runs the library through onResume and the wait below needs no further action for
        // the list to load.
        CacheManager.getInstance(app).initialize();
        ActivationHandler.install(server.getServer());
        controller = Robolectric.buildActivity(CoverFlowActivity.class, CoverFlowActivity.createIntent(app)).setup();
        library = controller.get();
        // The served issue's date appearing means the list and its buttons exist before a test
        // clicks anything.
        server.waitFor("the issue list", 15000, () -> texts(library).contains("January 12, 2024"));
    }

    /** Activate, U.S. print subscriber, account number: runs the request screen it starts until it closes. */
    private Activity activateWithAccountNumber(int activateButtonId, String accountNumber) {
        // Clears older dialogs so the check below only succeeds on the choice dialog this click
        // opens.
        ShadowAlertDialog.reset();
        library.findViewById(activateButtonId).performClick();
        server.waitFor("the activation choices", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Picking the first choice opens the form fragment, which is looked up by its class's
        // simple name used as tag.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        String tag = ActivationFormDialogFragment.class.getSimpleName();
        server.waitFor("the activation form", 5000, () -> library.getFragmentManager().findFragmentByTag(tag) != null);
        // The form's fields live in the dialog's own window, so they are found through its decor
        // view rather than through the library's views.
        View form = ((DialogFragment) library.getFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.activation_edit_account_number)).setText(accountNumber);
        form.findViewById(R.id.activation_activate_button).performClick();

        // Robolectric only records an activity started for result without launching it, so the
        // intent is read here and the screen is built by hand on the return line.
        Intent request = shadowOf(library).getNextStartedActivityForResult().intent;
        assertEquals(SubscriptionRequestActivity.class.getName(), request.getComponent().getClassName());
        // Pausing models the library being covered by the request screen; the later
        // controller.resume() runs the library's resume path, where the tests expect the refresh.
        controller.pause();
        // Cleared again so that a refusal dialog from the request screen is the latest one seen.
        ShadowAlertDialog.reset();
        return Robolectric.buildActivity(SubscriptionRequestActivity.class, request).setup().get();
    }

    @Test
    public void shippedAccountNumberActivatesPrintSubscription() {
        // Lowercase with surrounding spaces still activates; the list-view test enters the same
        // number in uppercase without spaces.
        Activity request = activateWithAccountNumber(R.id.activate_button, " bwk-1000-2000 ");
        // The request screen finishing marks the end of the activation.
        server.waitFor("the activation", 15000, request::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(request).getResultCode());
        assertTrue(SubscriptionHelper.hasValidSubscription(app));
        assertEquals("PrintUS", ConfigManager.getInstance(app).getSubscriptionType());

        controller.resume();
        // The subscription bar's container turning GONE is the sign the library now treats the
        // user as paid.
        server.waitFor("the library to refresh", 5000, () -> library.findViewById(R.id.subscription_button_container).getVisibility() == View.GONE);
        // Requiring at least one flipper keeps the loop below from passing on an empty list.
        assertFalse(withId(library, R.id.cover_flow_download_view_flipper).isEmpty());
        for (View flipper : withId(library, R.id.cover_flow_download_view_flipper)) {
            assertEquals(View.VISIBLE, flipper.getVisibility());
        }

        library.findViewById(R.id.cover_flow_overflow_button).performClick();
        server.waitFor("the overflow menu", 5000, () -> !withText(library, library.getString(R.string.settings)).isEmpty());
        ((View) withText(library, library.getString(R.string.settings)).get(0).getParent()).performClick();
        server.waitFor("the subscription end date in settings", 5000, () -> texts(library).contains("December 31, 2099"));
    }

    @Test
    public void activationFromTheListViewHidesItsBar() {
        // The list view has its own activate control, R.id.activation_button, which this test
        // passes to the helper.
        library.findViewById(R.id.cover_flow_toggle_view_button).performClick();
        server.waitFor("the list", 15000, () -> texts(library).contains("The Year Ahead"));
        Activity request = activateWithAccountNumber(R.id.activation_button, "BWK-1000-2000");
        server.waitFor("the activation", 15000, request::isFinishing);
        controller.resume();
        server.waitFor("the list to refresh", 5000, () -> library.findViewById(R.id.subscription_button_container).getVisibility() == View.GONE);
    }

    @Test
    public void unknownAccountNumberIsRefused() {
        Activity request = activateWithAccountNumber(R.id.activate_button, "BWK-9999-0000");
        server.waitFor("the refusal", 15000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Subscription not found", String.valueOf(shadowOf(dialog).getTitle()));
        assertEquals("We could not find a print subscription for these details.", String.valueOf(shadowOf(dialog).getMessage()));
        // Closing the refusal with its negative button is what ends the request screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        server.waitFor("the request screen to close", 5000, request::isFinishing);

        // A refused number leaves no stored response, so the library stays unpaid after resuming.
        assertNull(ConfigManager.getInstance(app).getSubscriptionResponse());
        assertFalse(SubscriptionHelper.hasValidSubscription(app));
        controller.resume();
        assertEquals(View.VISIBLE, library.findViewById(R.id.subscription_button_container).getVisibility());
    }
}
