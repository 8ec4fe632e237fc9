/*
 * Drives the gallery under Robolectric. tapPhoto finds the reader WebView whose last loaded URL
 * carries the story ID and hands the photo link straight to that WebView's client, as a tap on the
 * page would. The first test takes the intent the story activity started, builds GalleryActivity
 * from it, and waits for the first image. It then checks that the pager and dots show the story's
 * two images, swipes to the second and presses Back. The second test starts the gallery for a
 * story nothing has loaded into the cache and expects it to finish at once.
 */
package com.torlelor.bbwa.issue;

import static com.torlelor.bbwa.LibraryViews.withId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Gallery: a tap on a story's photo opens the gallery of its images, which swipes to the next; Back
 * closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    /** What the story page sends when the reader taps the photo at index. */
    static void tapPhoto(android.app.Activity activity, String storyId, int index) {
        // More than one reader WebView can be in the activity, so the one to tap is chosen by the
        // storyID query in its last loaded URL; a WebView that has loaded nothing yet is skipped.
        for (View view : withId(activity, R.id.reader_web_view)) {
            WebView webView = (WebView) view;
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url != null && url.contains("storyID=" + storyId)) {
                // Calling the client's shouldOverrideUrlLoading directly is how the tap reaches
                // the app; the link carries the story ID and a zero-based index, e.g. index 0 for
                // the first photo.
                shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                        "businessweek:view-gallery/from:" + storyId + "/index:" + index);
                return;
            }
        }
        throw new AssertionError("no page shows " + storyId);
    }

    @Test
    public void photoOpensTheGalleryAndBackClosesIt() {
        IssuePhoneStoryActivity story = ReaderScreens.openStory(server, "s-20240105-1");
        tapPhoto(story, "s-20240105-1", 0);
        Intent intent = shadowOf(story).getNextStartedActivity();
        assertNotNull("the gallery was not started", intent);
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        ImageView image = (ImageView) gallery.findViewById(R.id.gallery_view);
        // The image arrives asynchronously, so the test polls for up to 10 seconds instead of
        // asserting right after setup.
        server.waitFor("the photo", 10000, () -> image.getDrawable() != null);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) gallery.findViewById(R.id.gallery_dot_container)).getChildCount());

        pager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());

        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void storyMissingFromTheCacheClosesTheGallery() {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                GalleryActivity.createIntent(RuntimeEnvironment.getApplication(), "20240105", "s-20240105-1", 0, false)).setup().get();
        assertTrue(gallery.isFinishing());
    }
}
