/*
 * Tests saving on the paywall feed with Core2ServerRule and the real main screen. top returns the
 * content fragment inside a section page, and saveIconOfRow returns the visible save icon on the
 * laid-out row that shows a title. The first test signs in by writing PersistentManager fields
 * before the main screen opens. It then saves, waits for the offline file, moves the pager to the
 * last page and removes the item there. The second test stays signed out, follows the sign-up
 * screen the save starts, and hands that screen's result back to the main screen so the pending
 * save completes.
 */
package core2.maz.com.core2.ui.fragments;

import static core2.maz.com.core2.Core2Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.R;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Saved articles on the paywall feed (with user sync): a signed-in reader taps the save icon on a
 * row of the first section; the article
 * is stored for offline reading and the Saved tab lists it; the Saved tab's icon removes it again.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveArticleTest {
    /**
     * Saving the row with this title is expected to add id 501 to the save list and write 501.html
     * to Archive.
     */
    private static final String TITLE = "Free to read";

    @Rule
    public Core2ServerRule server = new Core2ServerRule("core2-paywall");

    @Test
    public void saveIconStoresTheArticleAndTheSavedTabListsIt() {
        // Sign-in state is written before openMain, so the save icon acts for a signed-in reader
        // instead of opening sign-up.
        PersistentManager.setIsUserAuthenticationDone(true);
        PersistentManager.setUserId(7);
        PersistentManager.setAuthToken("token-7");
        MainActivity main = Core2ServerRule.openMain();

        Fragment first = top(main, 0);
        saveIconOfRow(first.getView(), TITLE, R.id.imageViewSave).performClick();
        // The id enters the save list at once on click, while the offline file is written in the
        // background, hence the wait of up to 10000 ms.
        assertTrue(CachingManager.getSaveList().contains("501"));
        File stored = new File(FileManager.getFolderOnExternalDirectory("Archive"), "501.html");
        server.waitFor("the stored article", 10000, stored::exists);

        // Saved is the pager's last page, so its index is one less than the number of section
        // fragments.
        int saved = main.sectionFragment.size() - 1;
        main.viewPager.setCurrentItem(saved);
        shadowOf(Looper.getMainLooper()).idle();
        View savedTab = main.sectionFragment.get(saved).getView();
        assertTrue(main.sectionFragment.get(saved) instanceof SaveFragment);
        assertTrue(texts(savedTab).contains(TITLE));

        // Rows in Saved use the edge layout, whose save icon has its own id.
        saveIconOfRow(savedTab, TITLE, R.id.imageViewEdgeItemSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(texts(savedTab).contains(TITLE));
        assertFalse(CachingManager.getSaveList().contains("501"));
        // Once the list is empty, the no-item message must be among the tab's visible texts.
        assertTrue(texts(savedTab).contains(((TextView) savedTab.findViewById(R.id.textNoItem)).getText().toString()));
    }

    /**
     * Signed out, the save icon opens sign-up (labelled, no view ids shown); once the new account
     * is made the story is saved.
     */
    @Test
    public void saveWhileSignedOutSavesTheStoryAfterSignUp() {
        MainActivity main = Core2ServerRule.openMain();
        saveIconOfRow(top(main, 0).getView(), TITLE, R.id.imageViewSave).performClick();
        // The save starts login for a result. The recorded request supplies the intent that builds
        // LoginActivity and is passed back through receiveResult later.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        LoginActivity signUp = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // Switches the login screen to its sign-up form before the labels are checked.
        signUp.findViewById(R.id.textViewDonotHaveAccount).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (String text : texts(signUp.getWindow().getDecorView())) {
            assertEquals("a label, not a view id", 0, signUp.getResources().getIdentifier(text, "id", signUp.getPackageName()));
        }
        ((EditText) signUp.findViewById(R.id.editTextLoginEmail)).setText("new.reader@example.com");
        ((EditText) signUp.findViewById(R.id.editTextLoginPassword)).setText("secret1");
        signUp.findViewById(R.id.textViewCreateAccount).performClick();
        // The screen finishing marks a completed sign-up, awaited for up to 15000 ms.
        server.waitFor("the sign-up", 15000, signUp::isFinishing);

        // Activities built separately do not pass results to each other, so the sign-up's result
        // code and intent are delivered to the main screen by hand.
        shadowOf(main).receiveResult(login, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PersistentManager.isUserAuthenticationDone());
        // The save list is null-checked first, since it may be unset if the pending save never
        // ran.
        assertTrue(CachingManager.getSaveList() != null && CachingManager.getSaveList().contains("501"));
    }

    private static Fragment top(MainActivity main, int section) {
        // Each section page is a BaseFragment whose content fragment sits in its child manager
        // under sectionContainer.
        BaseFragment page = (BaseFragment) main.sectionFragment.get(section);
        return page.getChildFragmentManager().findFragmentById(R.id.sectionContainer);
    }

    /** The save icon in the row that shows the title (list rows in a section, edge rows in Saved). */
    private static View saveIconOfRow(View root, String title, int iconId) {
        RecyclerView list = root.findViewById(R.id.recyclerView);
        // Only laid-out children are scanned, so the title must be on a row that is bound on
        // screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(title)) {
                View icon = row.findViewById(iconId);
                // A matching row whose icon is hidden fails here instead of returning an icon that
                // cannot be tapped.
                assertTrue(icon.getVisibility() == View.VISIBLE);
                return icon;
            }
        }
        // Reached only when no laid-out row shows the title.
        throw new AssertionError("No row shows " + title);
    }
}
