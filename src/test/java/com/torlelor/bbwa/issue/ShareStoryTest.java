/*
 * Opens a story on the phone and presses share. It then checks the chooser intent, the ACTION_SEND
 * intent it wraps, and the shared text, which must name the headline and the story's URL on the
 * stub server.
 */
package com.torlelor.bbwa.issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Share a story: the share button offers the story's headline and URL as text.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareStoryTest {
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    @Test
    public void shareCarriesTheStoryUrl() {
        IssuePhoneStoryActivity story = ReaderScreens.openStory(server, "s-20240105-1");
        story.findViewById(R.id.share_button).performClick();

        // The tap only records the started intent in Robolectric; nothing is actually shown.
        Intent chooser = shadowOf(story).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The URL is built from the stub server's own address, so it matches whatever port the
        // rule chose.
        assertTrue(text, text.contains("Rates Hold Steady")
                && text.contains(server.getServer().getAddress() + "/bbwa/story/s-20240105-1.json"));
    }
}
