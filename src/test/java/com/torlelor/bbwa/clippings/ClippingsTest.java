/*
 * Tests clippings for story "s-20240105-1", opened through ReaderScreens against the
 * BbwaServerRule server. The first test toggles the clip button, waits until CacheManager stores
 * the clipping, opens the clippings list from the menu, taps the row, builds ClippingsActivity
 * from the recorded intent, checks that the story loads from the clippings layouts, then toggles
 * again and waits for removal. The second test stores a second clipping while the clippings screen
 * is paused and checks that an update broadcast swaps the pager to two pages once background work
 * and the main looper have run.
 */
package com.torlelor.bbwa.clippings;

import static com.torlelor.bbwa.issue.ReaderScreens.storyUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.R;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.issue.IssuePhoneStoryActivity;
import com.torlelor.bbwa.issue.ReaderScreens;
import com.torlelor.bbwa.issue.Taps;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Clippings: clip the story being read, find it in the clippings list, open it, and unclip it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClippingsTest {
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    /**
     * Text of the newest toast, or null when none has been shown; it expects the toast's view to
     * be a TextView.
     */
    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /** The row title of the clipped story in the list. */
    private static View headline(ViewGroup group) {
        // Depth-first over the child views; the first TextView whose text is exactly "Rates Hold
        // Steady" is returned, and null means the row is not on screen yet.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && "Rates Hold Steady".contentEquals(((TextView) child).getText())) {
                return child;
            }
            if (child instanceof ViewGroup && headline((ViewGroup) child) != null) {
                return headline((ViewGroup) child);
            }
        }
        return null;
    }

    @Test
    public void clipListOpenAndUnclipAStory() {
        IssuePhoneStoryActivity story = ReaderScreens.openStory(server, "s-20240105-1");
        View clip = story.findViewById(R.id.clippings_button);
        clip.performClick();
        assertEquals("Story clipped", lastToast());
        // The button's selected state shows the story is clipped.
        assertTrue(clip.isSelected());
        // The store happens asynchronously, so the cache is polled rather than read once.
        server.waitFor("the stored clipping", 10000,
                () -> CacheManager.getInstance(story).getClippedStory("s-20240105-1") != null);

        shadowOf(story).clickMenuItem(R.id.menu_clippings);
        // The list must exist, be visible and already contain the row before it is tapped.
        server.waitFor("the clippings list", 10000, () -> story.findViewById(R.id.clippings_list_view) != null
                && story.findViewById(R.id.clippings_list_view).isShown()
                && headline((ListView) story.findViewById(R.id.clippings_list_view)) != null);
        Taps.tap(headline((ListView) story.findViewById(R.id.clippings_list_view)));
        Intent open = shadowOf(story).getNextStartedActivity();
        assertEquals(ClippingsActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<ClippingsActivity> clippingScreen = Robolectric.buildActivity(ClippingsActivity.class, open).setup();
        ClippingsActivity clipping = clippingScreen.get();
        server.waitFor("the clipped story", 10000, () -> storyUrl(clipping).contains("storyID=s-20240105-1"));
        // The message shows the actual URL when it does not come from the clippings layouts.
        assertTrue(storyUrl(clipping), storyUrl(clipping).contains("/Clippings/Reader/layouts/"));
        // Closes the clipping screen before unclipping from the story screen.
        clippingScreen.pause().stop().destroy();

        // The same button toggles, so a second click removes the clipping.
        clip.performClick();
        assertEquals("Story removed from clippings", lastToast());
        server.waitFor("the clipping removed", 10000,
                () -> CacheManager.getInstance(story).getClippedStory("s-20240105-1") == null);
    }

    @Test
    public void aClippingsUpdateSwapsThePagesOnTheUiThread() throws Exception {
        IssuePhoneStoryActivity story = ReaderScreens.openStory(server, "s-20240105-1");
        CacheManager cache = CacheManager.getInstance(story);
        // Clips through the cache directly, without the story screen's button.
        cache.processStoryClipped("s-20240105-1", false);
        server.waitFor("the stored clipping", 10000, () -> cache.getClippedStory("s-20240105-1") != null);
        ActivityController<ClippingsActivity> screen = Robolectric.buildActivity(ClippingsActivity.class,
                ClippingsActivity.createIntent(story, "s-20240105-1", null, 0, false, "source.menu")).setup();
        ViewPager pager = (ViewPager) screen.get().findViewById(R.id.story_view_pager);
        // The adapter appears only after the clipped story has loaded.
        server.waitFor("the clipped story", 10000, () -> pager.getAdapter() != null);
        // The second clipping is stored while the screen is paused; the update broadcast is sent
        // only after it resumes.
        screen.pause();
        cache.processStoryClipped("s-20240105-2", false);
        server.waitFor("the second clipping", 10000, () -> cache.getClippedStory("s-20240105-2") != null);
        screen.resume();

        // The synchronous send runs the receivers on this thread before returning.
        LocalBroadcastManager.getInstance(story).sendBroadcastSync(new Intent(story.getString(R.string.ACTION_CLIPPINGS_UPDATED)));
        // The serial executor runs tasks in order, so once this empty task finishes, work queued
        // before it, such as the reload, has finished too.
        FutureTask<Void> afterReload = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(afterReload);
        afterReload.get(10, TimeUnit.SECONDS);
        pager.measure(0, 0);
        // Runs the results posted back to the main thread, where the pages are swapped.
        shadowOf(Looper.getMainLooper()).idle();
        // Two pages, one for each stored clipping.
        assertEquals(2, pager.getAdapter().getCount());
    }
}
