package com.torlelor.bbwa.text;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A headline view reused for another story: hidden while it had no text, shown again with the
 * next story's text and media icons.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaIconUtilsTest {
    @Test
    public void textWithMediaIconsShowsAViewHiddenByEmptyText() {
        TextView headline = new TextView(RuntimeEnvironment.getApplication());
        // Empty text hides the view.
        MediaIconUtils.populateTextView(headline, "", false, false);
        assertEquals(View.GONE, headline.getVisibility());

        // The same view given text again must be made visible, not left hidden from before.
        MediaIconUtils.populateTextView(headline, "A New Chip Plant", true, false);
        assertEquals(View.VISIBLE, headline.getVisibility());
    }
}
