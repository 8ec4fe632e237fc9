package com.torlelor.bbwa.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;

import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.R;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.coverflow.CoverFlowActivity;
import com.torlelor.bbwa.subscription.SubscriptionLegalDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.torlelor.bbwa.LibraryViews.texts;
import static com.torlelor.bbwa.LibraryViews.withId;
import static com.torlelor.bbwa.LibraryViews.withText;

/**
 * Settings: the overflow menu opens the settings panel; the auto-archive switch persists, the
 * feedback entry opens a mail composer, and Terms of Service shows the legal text.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPanelTest {
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    private CoverFlowActivity library;

    /** Taps the settings row with this title, as a user does (scrolled into view or not). */
    private void tapSetting(int titleResId) {
        String title = library.getString(titleResId);
        ListView list = (ListView) withId(library, android.R.id.list).get(0);
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            Object item = list.getAdapter().getItem(position);
            if (item instanceof Preference && title.contentEquals(((Preference) item).getTitle())) {
                list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No setting " + title);
    }

    @Test
    public void settingsPersistAndFireTheirIntents() {
        Application app = RuntimeEnvironment.getApplication();
        CacheManager.getInstance(app).initialize();
        library = Robolectric.buildActivity(CoverFlowActivity.class, CoverFlowActivity.createIntent(app)).setup().get();
        server.waitFor("the issue list", 15000, () -> texts(library).contains("January 12, 2024"));

        library.findViewById(R.id.cover_flow_overflow_button).performClick();
        server.waitFor("the overflow menu", 5000, () -> !withText(library, library.getString(R.string.settings)).isEmpty());
        ((View) withText(library, library.getString(R.string.settings)).get(0).getParent()).performClick();
        server.waitFor("the settings panel", 5000, () -> texts(library).contains(library.getString(R.string.pref_title_auto_archive)));

        assertTrue(ConfigManager.getInstance(app).getAutoArchiveSetting());
        tapSetting(R.string.pref_title_auto_archive);
        assertFalse("the switch is stored", ConfigManager.getInstance(app).getAutoArchiveSetting());

        tapSetting(R.string.pref_title_questions_or_feedback);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertNotNull(chooser);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        tapSetting(R.string.pref_title_terms_of_service);
        server.waitFor("the terms of service", 5000,
                () -> library.getFragmentManager().findFragmentByTag(SubscriptionLegalDialogFragment.class.getSimpleName()) != null);
    }
}
