/*
 * Tests email sign-in against a stub login server installed before each test. Each test first
 * creates an account through the register form and terms screen, and waits for that screen to
 * finish. It then opens a new sign-in screen. The tests cover a successful sign-in that stores one
 * Android account, a blocked empty password, a wrong password, and a password reset. Dialog text
 * is read from Robolectric's latest alert dialog.
 */
package com.torlelor.bbwa.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.widget.EditText;

import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.R;
import com.torlelor.bbwa.config.ConfigManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.LoginHandler;

/**
 * Sign-in: create an account on the sign-in screen, then sign in with it by email; the Android
 * account is stored. A wrong password shows the invalid-credentials error, an empty field does
 * nothing, and a reset is sent for a known email.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailSignInTest {
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Adds the login endpoints to this test's server; it runs before every test, as each gets
        // a fresh server from the rule.
        LoginHandler.install(server.getServer());
    }

    /**
     * Builds and runs the sign-in screen through its full setup, a new instance on each call.
     */
    private BloombergLoginActivity open() {
        return Robolectric.buildActivity(BloombergLoginActivity.class).setup().get();
    }

    private static void type(BloombergLoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Only accounts of the app's own type count, so other accounts on the device are ignored.
     */
    private Account[] accounts() {
        return AccountManager.get(app).getAccountsByType(app.getString(R.string.auth_account_type));
    }

    /**
     * Switches the screen to its register form, fills both password fields with the same value and
     * a first name, submits, and accepts the terms. The screen finishing marks success; otherwise
     * the wait times out after 15 seconds.
     */
    private void createAccount(String email, String password) {
        BloombergLoginActivity activity = open();
        activity.findViewById(R.id.login_register_new_account_text).performClick();
        type(activity, R.id.login_register_email, email);
        type(activity, R.id.login_register_password, password);
        type(activity, R.id.login_register_verify_password, password);
        type(activity, R.id.login_register_first_name, "Ada");
        activity.findViewById(R.id.login_register_button).performClick();
        activity.findViewById(R.id.login_terms_of_service_agree_button).performClick();
        server.waitFor("the new account", 15000, activity::isFinishing);
    }

    /**
     * Null when no dialog has been shown since the last reset; otherwise the message as a string.
     */
    private String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void createdAccountSignsInByEmailAndIsStored() {
        createAccount("ada@example.com", "secret1");
        // Removes the stored account and clears the signed-in flag, so the account stored
        // afterwards can only come from the email sign-in below.
        AccountManager.get(app).removeAccountExplicitly(accounts()[0]);
        ConfigManager.getInstance(app).setUserSignedIn(false);

        BloombergLoginActivity activity = open();
        type(activity, R.id.login_sign_in_email, "ada@example.com");
        type(activity, R.id.login_sign_in_password, "secret1");
        activity.findViewById(R.id.login_sign_in_button).performClick();
        server.waitFor("the sign-in", 15000, activity::isFinishing);

        // Exactly one account proves the sign-in stored one and did not duplicate it.
        assertEquals(1, accounts().length);
        assertEquals("ada@example.com", accounts()[0].name);
        assertTrue(ConfigManager.getInstance(app).isUserSignedIn());
    }

    @Test
    public void wrongPasswordShowsInvalidCredentialsAndEmptyFieldDoesNothing() {
        createAccount("bob@example.com", "secret2");
        BloombergLoginActivity activity = open();
        // Clears dialogs left from account creation, so only this screen's dialogs are seen.
        ShadowAlertDialog.reset();

        type(activity, R.id.login_sign_in_email, "bob@example.com");
        activity.findViewById(R.id.login_sign_in_button).performClick();
        // Runs pending main-thread work so any dialog would already be showing; none means the
        // empty password sent nothing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull("an empty password sends nothing", latestDialogMessage());

        type(activity, R.id.login_sign_in_password, "wrong-password");
        activity.findViewById(R.id.login_sign_in_button).performClick();
        // The server's answer arrives asynchronously, so the test polls for the dialog before
        // reading its text.
        server.waitFor("the error dialog", 15000, () -> latestDialogMessage() != null);
        assertEquals(app.getString(R.string.login_dialog_body_invalid_credentials), latestDialogMessage());
    }

    @Test
    public void resetPasswordForKnownEmailTellsTheUserTheEmailWasSent() {
        createAccount("cy@example.com", "secret3");
        BloombergLoginActivity activity = open();
        // Clears earlier dialogs so the first one seen is the reset confirmation.
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.login_forgot_password_text).performClick();
        type(activity, R.id.login_forgot_password_email, "cy@example.com");
        activity.findViewById(R.id.login_forgot_password_button).performClick();
        server.waitFor("the confirmation", 15000, () -> latestDialogMessage() != null);
        assertEquals(app.getString(R.string.login_dialog_body_email_sent), latestDialogMessage());
    }
}
