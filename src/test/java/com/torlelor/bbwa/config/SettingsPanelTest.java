/*
 * Two tests reach the settings panel through openSettings, which initializes the cache, opens the
 * library, waits for the issues, and then taps the overflow button and the Settings entry.
 * tapSetting then finds a row in the panel's list by its title string and clicks it. The first
 * test signs up a new user on the login screen first, with LoginHandler answering on the server,
 * so the panel has a name to show. The second test taps the settings in turn and reads back the
 * stored switch, the started intents, the legal dialog fragment, the export toast and the logged
 * events.
 */
package com.torlelor.bbwa.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.R;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.coverflow.CoverFlowActivity;
import com.torlelor.bbwa.login.BloombergLoginActivity;
import com.torlelor.bbwa.subscription.SubscriptionLegalDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.server.LoginHandler;

import static com.torlelor.bbwa.LibraryViews.texts;
import static com.torlelor.bbwa.LibraryViews.withId;
import static com.torlelor.bbwa.LibraryViews.withText;

/**
 * Settings: the overflow menu opens the settings panel, which shows the app's version and who is
 * signed in; the auto-archive switch persists, the feedback entry opens a mail composer, Terms of
 * Service shows the legal text, the store link searches the store for the developer, and Export
 * notes copies the notes out; the taps are logged through the analytics stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPanelTest {
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    /**
     * Set by openSettings and read by tapSetting, so openSettings must run before any tap.
     */
    private CoverFlowActivity library;

    /** Taps the settings row with this title, as a user does (scrolled into view or not). */
    private Preference tapSetting(int titleResId) {
        String title = library.getString(titleResId);
        ListView list = (ListView) withId(library, android.R.id.list).get(0);
        // Goes through the adapter's items rather than the list's child views, so every row has a
        // position whether or not it has a view.
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            Object item = list.getAdapter().getItem(position);
            // contentEquals compares against the title as a CharSequence, which can be styled text
            // rather than a String; the first matching row wins.
            if (item instanceof Preference && title.contentEquals(((Preference) item).getTitle())) {
                // performItemClick needs a row view, so one is built from the adapter for this
                // position.
                list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
                // Idles the main looper so work the click posted, such as dialogs or fragments,
                // has run before the caller checks.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return (Preference) item;
            }
        }
        throw new AssertionError("No setting " + title);
    }

    private void openSettings(Application app) {
        // The cache is initialized before the library reads it.
        CacheManager.getInstance(app).initialize();
        library = Robolectric.buildActivity(CoverFlowActivity.class, CoverFlowActivity.createIntent(app)).setup().get();
        server.waitFor("the issue list", 15000, () -> texts(library).contains("January 12, 2024"));

        library.findViewById(R.id.cover_flow_overflow_button).performClick();
        server.waitFor("the overflow menu", 5000, () -> !withText(library, library.getString(R.string.settings)).isEmpty());
        ((View) withText(library, library.getString(R.string.settings)).get(0).getParent()).performClick();
        // The auto-archive title showing up marks the panel as open.
        server.waitFor("the settings panel", 5000, () -> texts(library).contains(library.getString(R.string.pref_title_auto_archive)));
    }

    @Test
    public void settingsShowTheVersionAndWhoIsSignedIn() {
        Application app = RuntimeEnvironment.getApplication();
        // Installed on the rule's server, so the registration request below gets an answer.
        LoginHandler.install(server.getServer());
        BloombergLoginActivity login = Robolectric.buildActivity(BloombergLoginActivity.class).setup().get();
        // Switches the login screen to its registration form.
        login.findViewById(R.id.login_register_new_account_text).performClick();
        // Fields and values are paired by index; both arrays have five entries.
        int[] fields = {R.id.login_register_email, R.id.login_register_password, R.id.login_register_verify_password,
                R.id.login_register_first_name, R.id.login_register_last_name};
        String[] values = {"ada@example.com", "secret1", "secret1", "Ada", "Reader"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) login.findViewById(fields[i])).setText(values[i]);
        }
        // Registration is followed by agreeing to the terms, and the sign-in counts as done once
        // the login activity is finishing.
        login.findViewById(R.id.login_register_button).performClick();
        login.findViewById(R.id.login_terms_of_service_agree_button).performClick();
        server.waitFor("the sign-in", 15000, login::isFinishing);

        openSettings(app);
        assertTrue(texts(library).toString(), texts(library).contains(app.getString(R.string.pref_summary_signed_in, "Ada Reader (ada@example.com)")));
        ListView list = (ListView) withId(library, android.R.id.list).get(0);
        // The version text sits in the adapter's last item, so that view is built directly.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        String version = ((TextView) footer.findViewById(R.id.settings_app_version_text)).getText().toString();
        // "Version 1.2.3 (45)" would match; the number in parentheses must not start with 0.
        assertTrue(version, version.matches("Version [0-9][0-9.]* \\([1-9][0-9]*\\)"));
    }

    @Test
    public void settingsPersistAndFireTheirIntents() {
        Application app = RuntimeEnvironment.getApplication();
        openSettings(app);

        // Auto-archive starts on, and one tap must turn it off in the stored settings.
        assertTrue(ConfigManager.getInstance(app).getAutoArchiveSetting());
        tapSetting(R.string.pref_title_auto_archive);
        assertFalse("the switch is stored", ConfigManager.getInstance(app).getAutoArchiveSetting());

        tapSetting(R.string.pref_title_questions_or_feedback);
        // Feedback starts a chooser, and its EXTRA_INTENT holds the mail intent.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertNotNull(chooser);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        tapSetting(R.string.pref_title_terms_of_service);
        // The legal dialog is looked up by its class's simple name, which is the tag it is shown
        // under.
        server.waitFor("the terms of service", 5000,
                () -> library.getFragmentManager().findFragmentByTag(SubscriptionLegalDialogFragment.class.getSimpleName()) != null);

        tapSetting(R.string.pref_title_bloomberg_mobile);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=" + app.getString(R.string.pref_play_store_developer), store.getDataString());

        // The panel drops Export notes on every device, so the entry is put back as preferences.xml
        // declares it; tapped, it asks first, and OK copies the notes out and says how many.
        String exportTitle = library.getString(R.string.pref_title_export_notes);
        // Confirms the entry is missing before it is added.
        assertFalse(texts(library).contains(exportTitle));
        BloombergPreferenceFragment panel = null;
        // getFragments lists the attached fragments, and the panel is the one of type
        // BloombergPreferenceFragment.
        for (android.app.Fragment fragment : library.getFragmentManager().getFragments()) {
            if (fragment instanceof BloombergPreferenceFragment) {
                panel = (BloombergPreferenceFragment) fragment;
            }
        }
        // The attributes point at the same string resources the lookups use, so tapSetting finds
        // the row by its title.
        StyledExportNotesDialogPreference export = new StyledExportNotesDialogPreference(library, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.title, "@string/pref_title_export_notes")
                .addAttribute(android.R.attr.dialogTitle, "@string/pref_title_export_notes")
                .addAttribute(android.R.attr.dialogMessage, "@string/pref_dialog_message_export_notes").build());
        ((PreferenceCategory) panel.findPreference(library.getString(R.string.pref_key_settings))).addPreference(export);
        // Idles so the list shows the added row before it is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tapSetting(R.string.pref_title_export_notes);
        // For a dialog preference the tap opens its dialog, which is the confirmation.
        AlertDialog confirm = (AlertDialog) export.getDialog();
        assertTrue(confirm.isShowing());
        // Pressing OK runs the export, and idling lets its posted results run.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The export makes a "Businessweek+ Notes" folder under external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Businessweek+ Notes").isDirectory());
        // No notes were saved in this test, so the toast reports 0.
        assertEquals("Exported 0 note(s).", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        // The taps were logged through the analytics stand-in.
        List<String> events = new ArrayList<String>();
        // Every FlurryAgent message is gathered, and the failure messages print them all.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            events.add(item.msg);
        }
        // The feedback tap and the store tap each log an About event with their own page view
        // type.
        assertTrue(events.toString(), events.contains("event About {Page View Type=Feedback}"));
        assertTrue(events.toString(), events.contains("event About {Page View Type=Mobile Products}"));
    }
}
