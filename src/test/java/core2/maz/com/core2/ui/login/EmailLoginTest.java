/*
 * Drives LoginActivity, opened as the registration wall, through its email sign-up and sign-in
 * forms against a StandInServer with Core2AccountHandler installed, then checks what
 * PersistentManager stored. setUp resets the singletons, starts the server and points the
 * core2.base.url system property at it; tearDown undoes those steps so the next test starts from a
 * clean state. submit opens a fresh activity, switches the form with a mode link, types the
 * credentials and presses the mode's submit button without waiting. waitFor then pumps the main
 * looper until the network reply has been handled. The Facebook case calls
 * LoginAndRegistrationManger directly instead of going through the screen.
 */
package core2.maz.com.core2.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.LoginAndRegistrationManger;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.utills.exception.CoreException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.function.BooleanSupplier;

import stubs.server.Core2AccountHandler;
import stubs.server.StandInServer;

/**
 * The registration wall's email form against the stand-in user-sync server: sign up, then sign in
 * with the same account; a wrong password or a malformed email shows the error and stays.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        Core2ServerRule.resetSingletons();
        // Port 0 is passed here, so the real address is read back from the server rather than
        // assumed.
        server = StandInServer.start(new File("stubs/server/data"), 0);
        Core2AccountHandler.install(server);
        // Set only after the server has started, because the URL carries the server's address; the
        // trailing "/core2/" is the base the app appends its paths to.
        System.setProperty("core2.base.url", server.getAddress() + "/core2/");
    }

    @After
    public void tearDown() {
        // The singletons are reset again so login state cached by this test cannot reach the next
        // one.
        server.stop();
        System.clearProperty("core2.base.url");
        Core2ServerRule.resetSingletons();
    }

    /** The login screen as the metering wall opens it. */
    private LoginActivity openWall() {
        // These extras reproduce how the metering wall launches the screen: registration-wall
        // mode, at position 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("isRegistrationWall", true).putExtra("position", 0);
        // setup() runs the activity through create, start and resume, so its views exist before
        // any click.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Polls for at most 15000 ms. Each round idles the main looper so posted callbacks run, then
     * checks the condition, then sleeps 20 ms so the network thread can progress, which gives
     * roughly 750 rounds. On timeout it throws an AssertionError naming what was awaited.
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

    private LoginActivity submit(boolean signUp, String email, String password) throws InterruptedException {
        LoginActivity activity = openWall();
        // For sign-up the "don't have an account" link switches the form; for sign-in the "have an
        // account" link does.
        activity.findViewById(signUp ? R.id.textViewDonotHaveAccount : R.id.textViewHaveAccount).performClick();
        // Idling lets the form switch settle before the fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, R.id.editTextLoginEmail, email);
        type(activity, R.id.editTextLoginPassword, password);
        // The submit button also differs by mode. The method returns right after the click, so
        // callers have to waitFor the result.
        activity.findViewById(signUp ? R.id.textViewCreateAccount : R.id.textViewLogInWithEmail).performClick();
        return activity;
    }

    @Test
    public void signUpThenSignInStoresTheLoggedInUser() throws Exception {
        LoginActivity signUp = submit(true, "ada@example.com", "secret1");
        waitFor("the sign-up", signUp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        assertTrue(PersistentManager.isUserAuthenticationDone());

        // The flag is cleared so the assertion after sign-in proves that sign-in set it again, not
        // the earlier sign-up.
        PersistentManager.setIsUserAuthenticationDone(false);
        LoginActivity signIn = submit(false, "ada@example.com", "secret1");
        waitFor("the sign-in", signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertTrue(PersistentManager.isUserAuthenticationDone());
        assertTrue(PersistentManager.getUserId() > 0);
        assertNotNull(PersistentManager.getAuthToken());
    }

    @Test
    public void wrongPasswordShowsTheServerErrorAndStays() throws Exception {
        // The account is created first, so the wrong password is checked against a user that
        // exists.
        waitFor("the sign-up", submit(true, "bob@example.com", "secret2")::isFinishing);
        PersistentManager.setIsUserAuthenticationDone(false);
        // The toast history is cleared so the wait below sees only the error produced by this
        // sign-in.
        ShadowToast.reset();

        LoginActivity activity = submit(false, "bob@example.com", "wrong-password");
        waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid email or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(PersistentManager.isUserAuthenticationDone());
    }

    /** A Facebook sign-in the server answers with success false reports its error and signs no one in. */
    @Test
    public void refusedFacebookSignInLeavesTheUserSignedOut() throws Exception {
        // The URL is fixed when AppConstants loads, perhaps with the port of an earlier test's server.
        URL signOn = new URL(AppConstants.URL_EMAIL_FACEBOOK_SIGNUP);
        // If AppConstants holds this test's port, the current server is reused. Otherwise a second
        // server is started on the port baked into the URL, so the request still reaches a
        // handler.
        StandInServer refusing = signOn.getPort() == server.getPort() ? server : StandInServer.start(new File("stubs/server/data"), signOn.getPort());
        // The handler answers HTTP 200 but with success false, so the refusal has to come from the
        // response body.
        refusing.addHandler(signOn.getPath(), exchange ->
                StandInServer.sendJson(exchange, 200, "{\"success\":false,\"error\":\"Facebook sign-in failed.\"}"));
        try {
            LoginAndRegistrationManger.loginWithFacebook();
            fail("the refused sign-in is reported");
        } catch (CoreException e) {
            assertEquals("Facebook sign-in failed.", e.getExceptionMessage());
        } finally {
            // Only the extra server is stopped here; the shared one is stopped in tearDown.
            if (refusing != server) refusing.stop();
        }
        assertFalse(PersistentManager.isUserAuthenticationDone());
    }

    @Test
    public void malformedEmailShowsTheValidationMessage() throws Exception {
        // The email is rejected locally without a network call, so a single idle is enough to show
        // the dialog.
        LoginActivity activity = submit(false, "not-an-email", "secret3");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.message is the message TextView of the framework's alert dialog layout.
        assertEquals(activity.getString(R.string.validation_invalid_email_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
    }
}
