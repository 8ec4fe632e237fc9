/*
 * Exercises the update check that opening an issue triggers, with UpdateHandler answering on the
 * rule's server. UpdateManager keeps its cached info, its pending task and its last request time
 * in static fields. setUp resets these by reflection before each test so no cached answer, running
 * task or request time carries over. It then loads the library so issue 20240112 is cached and
 * marks it downloaded. Each test opens IssuePhoneActivity on that issue and inspects the
 * UpdateDialogFragment it shows, or its absence.
 */
package com.torlelor.bbwa.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.R;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.coverflow.CoverFlowActivity;
import com.torlelor.bbwa.download.DownloadStatus;
import com.torlelor.bbwa.issue.IssuePhoneActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import stubs.server.StandInServer;
import stubs.server.UpdateHandler;

import static com.torlelor.bbwa.LibraryViews.texts;

/**
 * Update check: opening an issue asks the server for update info on the installed version; a newer
 * version shows the update dialog, optional (Remind me) or forced (Exit, and any dismissal ends the
 * screen), and the latest version installed shows none.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    private Application app;

    @Before
    public void setUp() throws Exception {
        // These fields are static, so set is called with a null receiver, and setAccessible lifts
        // their private access.
        for (String name : new String[] {"cachedUpdateInfo", "requestUpdateInfoAsyncTask"}) {
            Field field = UpdateManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Reset to zero alongside the cached info so each test starts with no recorded request.
        Field time = UpdateManager.class.getDeclaredField("lastRequestTime");
        time.setAccessible(true);
        time.setLong(null, 0L);

        app = RuntimeEnvironment.getApplication();
        UpdateHandler.install(server.getServer());
        CacheManager.getInstance(app).initialize();
        CoverFlowActivity library = Robolectric.buildActivity(CoverFlowActivity.class, CoverFlowActivity.createIntent(app)).setup().get();
        server.waitFor("the issue list", 15000, () -> texts(library).contains("January 12, 2024"));
        // Tests open this issue id, so its cache record is set to DOWNLOADED first.
        CacheManager.getInstance(app).updateIssue("20240112", null, DownloadStatus.DOWNLOADED, true, null, null, null);
    }

    /**
     * Returns the dialog and hands the opened activity back through opened[0], so a test can later
     * check whether it is finishing.
     */
    private AlertDialog openIssueAndWaitForUpdateDialog(IssuePhoneActivity[] opened) {
        IssuePhoneActivity issue = Robolectric.buildActivity(IssuePhoneActivity.class,
                IssuePhoneActivity.createIntent(app, "20240112", false)).setup().get();
        opened[0] = issue;
        String tag = UpdateDialogFragment.class.getSimpleName();
        server.waitFor("the update dialog", 15000, () -> issue.getFragmentManager().findFragmentByTag(tag) != null);
        // The fragment's dialog is cast to AlertDialog so its buttons can be read by
        // DialogInterface constants.
        return (AlertDialog) ((UpdateDialogFragment) issue.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void newerVersionShowsOptionalUpdate() {
        IssuePhoneActivity[] issue = new IssuePhoneActivity[1];
        AlertDialog dialog = openIssueAndWaitForUpdateDialog(issue);

        assertEquals("A new version of the app is available.", String.valueOf(shadowOf(dialog).getMessage()));
        assertEquals(app.getString(R.string.update_dialog_remind_button), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the click's posted work run on the main looper before the activity's state is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("Remind me keeps the issue open", !issue[0].isFinishing());
    }

    @Test
    public void latestVersionInstalledGetsNoDialog() {
        // Setting the installed version name to the served latest version leaves no newer version
        // to offer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "99.0"; // as served
        IssuePhoneActivity issue = Robolectric.buildActivity(IssuePhoneActivity.class,
                IssuePhoneActivity.createIntent(app, "20240112", false)).setup().get();
        // Waiting for the stored update info to carry the served version proves the check
        // finished. Without this wait, the null-fragment check could pass before any answer
        // arrived.
        server.waitFor("the update info", 15000, () -> "99.0".equals(ConfigManager.getInstance(app).getUpdateInfo().getLatestVersion()));
        assertFalse(ConfigManager.getInstance(app).getUpdateInfo().updateExists());
        assertNull(issue.getFragmentManager().findFragmentByTag(UpdateDialogFragment.class.getSimpleName()));
    }

    @Test
    public void forcedUpdateBlocksTheScreen() {
        // Replaces the default answer with one that sets userMustUpdate, which turns the negative
        // button into Exit.
        server.getServer().addHandler("/bbwa/update.json", exchange -> StandInServer.sendJson(exchange, 200,
                "{\"updateExists\":true,\"userMustUpdate\":true,\"latestVersion\":\"99.0\",\"downloadUrl\":\"market://details?id=com.torlelor.bbwa\","
                        + "\"doNag\":true,\"nagFrequency\":60,\"nagMessage\":\"This version is no longer supported.\"}"));
        IssuePhoneActivity[] issue = new IssuePhoneActivity[1];
        AlertDialog dialog = openIssueAndWaitForUpdateDialog(issue);

        assertEquals(app.getString(R.string.update_dialog_exit_button), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // cancel() closes the dialog without touching a button, showing that any way of closing
        // ends the screen.
        dialog.cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("a forced update ends the screen however the dialog closes", issue[0].isFinishing());
    }
}
