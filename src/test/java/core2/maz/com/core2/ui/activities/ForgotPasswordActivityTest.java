package core2.maz.com.core2.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.R;
import core2.maz.com.core2.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubs.server.Core2AccountHandler;
import stubs.server.StandInServer;

/**
 * "Forgot password?" on the login screen opens the reset screen with the typed email; it posts to
 * the stand-in user-sync server and the login screen shows the answer, or the reset screen shows
 * the server's error for an email it does not know.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {
    /**
     * Started in setUp and stopped in tearDown for each test.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Reset both before and after each test, so singleton state does not carry over between
        // tests.
        Core2ServerRule.resetSingletons();
        server = StandInServer.start(new File("stubs/server/data"), 0);
        // Installed before the registration request below, which goes to the account endpoint.
        Core2AccountHandler.install(server);
        System.setProperty("core2.base.url", server.getAddress() + "/core2/");
        HttpURLConnection register = (HttpURLConnection) new URL(server.getAddress() + "/user_sync/api/v2/app_users").openConnection();
        register.setRequestMethod("POST");
        register.setDoOutput(true);
        try (OutputStream out = register.getOutputStream()) {
            out.write("{\"app_user\":{\"email\":\"ada@example.com\",\"password\":\"secret1\"}}".getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the answer; asserting 200 stops setup on
        // a failed registration instead of letting it show up later as a wrong answer.
        assertEquals(200, register.getResponseCode());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("core2.base.url");
        Core2ServerRule.resetSingletons();
    }

    /**
     * Polls for up to 15 seconds, running the main looper's queued work and then sleeping 20 ms on
     * each pass; on timeout it throws an AssertionError naming what was awaited.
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

    private static String message(Dialog dialog) {
        // Reads the text of the dialog's standard message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Opens the login wall, types the email and taps "Forgot password?". */
    private static ShadowActivity.IntentForResult forgot(LoginActivity login, String email) {
        login.findViewById(R.id.textViewHaveAccount).performClick();
        // Idling lets the login form show before the email field is filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.editTextLoginEmail)).setText(email);
        login.findViewById(R.id.textViewEmailForgotPassword).performClick();
        // Taken from the for-result queue, because the login screen expects the reset screen's
        // answer.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(ForgotPasswordActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    private static LoginActivity openLogin() {
        // Opened as the registration wall, with isRegistrationWall set to true.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isRegistrationWall", true);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void registeredEmailGetsTheResetAnswer() throws Exception {
        LoginActivity login = openLogin();
        ShadowActivity.IntentForResult started = forgot(login, "ada@example.com");
        ForgotPasswordActivity reset = Robolectric.buildActivity(ForgotPasswordActivity.class, started.intent).setup().get();
        // The typed email is carried over into the reset form.
        assertEquals("ada@example.com", ((EditText) reset.findViewById(R.id.forgotEmail)).getText().toString());

        reset.findViewById(R.id.forgotSubmit).performClick();
        // The reset screen finishes only after the server's answer arrives.
        waitFor("the reset answer", reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());

        // Robolectric does not return results by itself, so the reset's result is handed to the
        // login screen here; the idle that follows lets its answer dialog appear.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(reset).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(R.string.forgot_password_sent), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void unknownEmailShowsTheServerError() throws Exception {
        ShadowActivity.IntentForResult started = forgot(openLogin(), "nobody@example.com");
        ForgotPasswordActivity reset = Robolectric.buildActivity(ForgotPasswordActivity.class, started.intent).setup().get();

        reset.findViewById(R.id.forgotSubmit).performClick();
        waitFor("the error", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("No account was found for this email.", message(ShadowDialog.getLatestDialog()));
        // On an error the reset screen stays open and hides its progress indicator.
        assertFalse(reset.isFinishing());
        assertTrue(reset.findViewById(R.id.progressBarDialog).getVisibility() != android.view.View.VISIBLE);
    }
}
