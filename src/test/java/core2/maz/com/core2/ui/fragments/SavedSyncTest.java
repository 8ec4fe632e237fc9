/*
 * Checks that saved articles come back from the server. The class runs its own StandInServer on
 * the core2 feed and polls with a local waitFor. A reader signs up through a registration-wall
 * LoginActivity, opens the main screen, saves a row in the first section and waits for its archive
 * file. That main screen is then destroyed. Singletons are reset and the stored save file and
 * every archive file are deleted, so a second main screen can list the article only from the
 * account's saved items on the server.
 */
package core2.maz.com.core2.ui.fragments;

import static core2.maz.com.core2.Core2Views.texts;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConfig;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubs.server.Core2AccountHandler;
import stubs.server.StandInServer;

/**
 * Saved articles synced with the user-sync server: a reader who signed up saves an article; with
 * the app's local copy gone (memory, saved file and archive), the Saved tab lists what the server
 * holds for the account.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedSyncTest {
    private static final String TITLE = "Rates hold steady as inflation cools";
    /**
     * Started in setUp and stopped in tearDown for every test.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        Core2ServerRule.resetSingletons();
        server = StandInServer.start(new File("stubs/server/data"), 0);
        Core2AccountHandler.install(server);
        // Set before any screen or feed call, so every request in the test goes to this server's
        // core2 path.
        System.setProperty("core2.base.url", server.getAddress() + "/core2/");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("core2.base.url");
        Core2ServerRule.resetSingletons();
    }

    @Test
    public void savedArticleComesBackFromTheServer() throws Exception {
        // The extras open login as the registration wall at position 0. Clicking the no-account
        // link then switches it to the sign-up form.
        LoginActivity wall = Robolectric.buildActivity(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("isRegistrationWall", true).putExtra("position", 0)).setup().get();
        wall.findViewById(R.id.textViewDonotHaveAccount).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) wall.findViewById(R.id.editTextLoginEmail)).setText("saver@example.com");
        ((EditText) wall.findViewById(R.id.editTextLoginPassword)).setText("secret9");
        wall.findViewById(R.id.textViewCreateAccount).performClick();
        // Sign-up is complete once the wall finishes, so the save below runs for the new account.
        waitFor("the sign-up", wall::isFinishing);

        ActivityController<MainActivity> first = openMain();
        View row = rowShowing(top(first.get(), 0).getView(), TITLE);
        row.findViewById(R.id.imageViewSave).performClick();
        File archive = FileManager.getFolderOnExternalDirectory("Archive");
        // The saved row's article is stored as 101.html. Waiting for the file means the save has
        // finished before the screen is torn down.
        waitFor("the stored article", () -> new File(archive, "101.html").exists());
        // The first main screen is taken through pause, stop and destroy in order, so its
        // lifecycle ends before singletons are reset.
        first.pause().stop().destroy();

        Core2ServerRule.resetSingletons();
        // Deleting the private file named Save plus the app id, every archive file and the
        // singletons leaves no local record of the save.
        RuntimeEnvironment.getApplication().deleteFile("Save" + AppConfig.AppId);
        for (File file : archive.listFiles()) {
            file.delete();
        }
        MainActivity main = openMain().get();
        int saved = main.sectionFragment.size() - 1;
        // The pager first moves to the page before Saved, and the test waits until CachingManager
        // holds a non-empty saved item list. Only then is Saved opened, so it is built from that
        // list.
        main.viewPager.setCurrentItem(saved - 1);
        waitFor("the server's saved list", () -> CachingManager.getSaveItemList() != null && !CachingManager.getSaveItemList().isEmpty());
        main.viewPager.setCurrentItem(saved);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.sectionFragment.get(saved) instanceof SaveFragment);
        assertTrue(texts(main.sectionFragment.get(saved).getView()).contains(TITLE));
    }

    private static ActivityController<MainActivity> openMain() throws Exception {
        // The feed is refreshed before each build, so each main screen starts from the server's
        // feed.
        AppFeedManager.refreshFeed(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static Fragment top(MainActivity main, int section) {
        return ((BaseFragment) main.sectionFragment.get(section)).getChildFragmentManager().findFragmentById(R.id.sectionContainer);
    }

    /**
     * Returns the first laid-out row whose texts include the title. Rows that are not bound on
     * screen are not searched.
     */
    private static View rowShowing(View root, String title) {
        RecyclerView list = root.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row shows " + title);
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is fixed at 15000 ms from the first call.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The main looper is idled before each check, so conditions that depend on posted
            // callbacks can become true.
            if (condition.getAsBoolean()) return;
            // Sleeping 20 ms between polls gives background threads time to progress. Passing the
            // deadline throws with the awaited step's name.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
