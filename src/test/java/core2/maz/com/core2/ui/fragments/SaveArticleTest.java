package core2.maz.com.core2.ui.fragments;

import static core2.maz.com.core2.Core2Views.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.R;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.activities.LaunchActivity;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.activities.SponsorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Saved articles: a signed-in reader taps the save icon on a row of the first section; the article
 * is stored for offline reading and the Saved tab lists it; the Saved tab's icon removes it again.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveArticleTest {
    private static final String TITLE = "Rates hold steady as inflation cools";

    @Rule
    public Core2ServerRule server = new Core2ServerRule();

    @Test
    public void saveIconStoresTheArticleAndTheSavedTabListsIt() {
        PersistentManager.setIsUserAuthenticationDone(true);
        PersistentManager.setUserId(7);
        PersistentManager.setAuthToken("token-7");
        MainActivity main = openMain(server);

        Fragment first = top(main, 0);
        saveIconOfRow(first.getView(), TITLE, R.id.imageViewSave).performClick();
        assertTrue(CachingManager.getSaveList().contains("101"));
        File stored = new File(FileManager.getFolderOnExternalDirectory("Archive"), "101.html");
        server.waitFor("the stored article", 10000, stored::exists);

        int saved = main.sectionFragment.size() - 1;
        main.viewPager.setCurrentItem(saved);
        shadowOf(Looper.getMainLooper()).idle();
        View savedTab = main.sectionFragment.get(saved).getView();
        assertTrue(main.sectionFragment.get(saved) instanceof SaveFragment);
        assertTrue(texts(savedTab).contains(TITLE));

        saveIconOfRow(savedTab, TITLE, R.id.imageViewEdgeItemSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(texts(savedTab).contains(TITLE));
        assertFalse(CachingManager.getSaveList().contains("101"));
        assertTrue(texts(savedTab).contains(((TextView) savedTab.findViewById(R.id.textNoItem)).getText().toString()));
    }

    public static MainActivity openMain(Core2ServerRule server) {
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)).setup().get();
        server.waitFor("the sponsor screen", 15000, () -> shadowOf(launcher).peekNextStartedActivity() != null);
        SponsorActivity sponsor = Robolectric.buildActivity(SponsorActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        server.waitFor("the main screen", 5000, () -> shadowOf(sponsor).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(sponsor).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static Fragment top(MainActivity main, int section) {
        BaseFragment page = (BaseFragment) main.sectionFragment.get(section);
        return page.getChildFragmentManager().findFragmentById(R.id.sectionContainer);
    }

    /** The save icon in the row that shows the title (list rows in a section, edge rows in Saved). */
    private static View saveIconOfRow(View root, String title, int iconId) {
        RecyclerView list = root.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(title)) {
                View icon = row.findViewById(iconId);
                assertTrue(icon.getVisibility() == View.VISIBLE);
                return icon;
            }
        }
        throw new AssertionError("No row shows " + title);
    }
}
