package core2.maz.com.core2.ui.themes;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.fragments.BaseFragment;
import core2.maz.com.core2.ui.themes.grid.GridFragment;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/**
 * The core2 main screen on the served feed: the stand-in server, the feed tree loaded as the
 * launcher loads it, and MainActivity showing its sections.
 */
class FeedScreen extends ExternalResource {
    StandInServer server;
    MainActivity activity;
    private ActivityController<MainActivity> controller;

    @Override
    protected void before() throws Throwable {
        server = StandInServer.start(new File("stubs/server/data"), 0);
        // Set before refreshFeed and the activity start, so it is already in place for any code
        // they run that reads it.
        System.setProperty("core2.base.url", server.getAddress() + "/core2/");
        AppFeedManager.refreshFeed(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the tasks queued on the main looper during setup, so the first page's fragments
        // have their views.
        idle();
    }

    @Override
    protected void after() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        // Cleared so that code run after this test cannot read the stopped server's address.
        System.clearProperty("core2.base.url");
    }

    /** Shows the section's page and returns the theme fragment on top of its stack. */
    Fragment showSection(int index) {
        // Switching the page queues work on the main looper, so idle runs it before top looks up
        // the fragment.
        activity.viewPager.setCurrentItem(index);
        idle();
        return top(index);
    }

    /**
     * Returns whatever fragment sits in the section's sectionContainer now: the section's own
     * theme, or a submenu opened on top of it.
     */
    Fragment top(int index) {
        BaseFragment section = (BaseFragment) activity.sectionFragment.get(index);
        return section.getChildFragmentManager().findFragmentById(R.id.sectionContainer);
    }

    /** Taps the row of the section's list that shows the text. */
    void tapRow(Fragment theme, String text) {
        RecyclerView list = theme.getView().findViewById(theme instanceof GridFragment ? R.id.gridRecycler : R.id.recyclerView);
        // Only rows that are laid out are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                // When the row has a gridImage view, the click goes to that view instead of to the
                // row.
                View cover = list.getChildAt(i).findViewById(R.id.gridImage);
                (cover != null ? cover : list.getChildAt(i)).performClick();
                idle();
                return;
            }
        }
        fail("No row shows " + text + " in " + texts(list));
    }

    /**
     * Walks the tree depth first, adding one line for each visible TextView; an INVISIBLE or GONE
     * view hides its whole subtree. Example: a visible row with title "A" and a GONE summary gives
     * "A\n".
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 50 ms for up to 10 s, idling the main looper before each check so results posted
     * to it are delivered; fails naming what on timeout.
     */
    void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("Timed out waiting for " + what);
    }
}
