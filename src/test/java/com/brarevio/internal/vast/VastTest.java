package com.brarevio.internal.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarevio.internal.DefaultSPXContext;
import com.brarevio.internal.ads.CountedAdLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

import stubs.server.StandInServer;

/**
 * The ad SDK's VAST 2.0 reading: a wrapper is followed to the inline ad it wraps, which takes
 * over the wrapper's impression and tracking URLs; an unreachable wrapper leaves no ad to play.
 */
@RunWith(RobolectricTestRunner.class)
public class VastTest {
    /**
     * Its own impression and "start" URLs must end up in the resolved ad alongside the inline
     * ad's.
     */
    private static final String WRAPPER = "<VAST version=\"2.0\"><Ad id=\"w1\"><Wrapper>"
            + "<AdSystem>SpotX</AdSystem><VASTAdTagURI><![CDATA[http://ads.local/inline.xml]]></VASTAdTagURI>"
            + "<Impression>http://ads.local/imp/wrapper</Impression>"
            + "<Creatives><Creative><Linear><TrackingEvents>"
            + "<Tracking event=\"start\">http://ads.local/start/wrapper</Tracking>"
            + "</TrackingEvents></Linear></Creative></Creatives></Wrapper></Ad></VAST>";
    /**
     * Two mp4 files of the same type but different sizes, and a duration of 00:00:15.500, which is
     * read as 15.5 seconds.
     */
    private static final String INLINE = "<VAST version=\"2.0\"><Ad id=\"i1\"><InLine>"
            + "<AdSystem>SpotX</AdSystem><AdTitle>Spring sale</AdTitle>"
            + "<Impression>http://ads.local/imp/inline</Impression>"
            + "<Creatives><Creative><Linear><Duration>00:00:15.500</Duration>"
            + "<TrackingEvents><Tracking event=\"start\">http://ads.local/start/inline</Tracking></TrackingEvents>"
            + "<VideoClicks><ClickThrough>http://shop.local/</ClickThrough></VideoClicks>"
            + "<MediaFiles>"
            + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">http://ads.local/a.mp4</MediaFile>"
            + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"1280\" height=\"720\">http://ads.local/b.mp4</MediaFile>"
            + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";

    private static Vast parse(String xml) {
        return Vast.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void wrapperResolvesToThePlayableInlineAd() {
        Vast vast = parse(WRAPPER);
        assertTrue(vast.ads.get(0).isWrapper());
        // The loader returns INLINE only for the wrapper's tag URL and null for any other.
        vast.resolve(url -> "http://ads.local/inline.xml".equals(url) ? INLINE : null, 3);

        assertTrue(vast.validate());
        assertEquals(1, vast.ads.size());
        Ad ad = vast.ads.get(0);
        assertEquals("Spring sale", ad.title);
        assertEquals(15.5, ad.duration, 0.001);
        // Impressions are compared as a set, so the order in which the two ads' URLs were merged
        // does not matter.
        assertEquals(new HashSet<>(Arrays.asList("http://ads.local/imp/inline", "http://ads.local/imp/wrapper")), ad.impressions);
        Creative creative = ad.getCreative();
        assertEquals(new HashSet<>(Arrays.asList("http://ads.local/start/inline", "http://ads.local/start/wrapper")),
                creative.trackingEvents.get("start"));
        assertEquals("http://shop.local/", creative.clickThrough);
        // Media files are keyed by MIME type, so of the two video/mp4 entries the 640-wide one,
        // listed first, stays.
        assertEquals("the first file of a type is kept", "http://ads.local/a.mp4", creative.mediaFiles.get("video/mp4").url);
        assertEquals(640, creative.mediaFiles.get("video/mp4").width);
    }

    @Test
    public void wrapperFetchedFromTheAdServerKeepsItsUtf8Title() throws Exception {
        StandInServer server = StandInServer.start(new File("stubs/server/data"), 0);
        try {
            // The served title contains curly-apostrophe and accented characters encoded as UTF-8,
            // with the charset in the header, so the real loader's decoding is checked.
            server.addHandler("/inline.xml", exchange -> StandInServer.send(exchange, 200, "text/xml; charset=utf-8",
                    INLINE.replace("Spring sale", "Soldes d\u2019\u00e9t\u00e9").getBytes(StandardCharsets.UTF_8)));
            // Points the wrapper's tag URL at the local server in place of the unreachable host.
            Vast vast = parse(WRAPPER.replace("http://ads.local/inline.xml", server.getAddress() + "/inline.xml"));
            vast.resolve(new CountedAdLoader(new DefaultSPXContext(RuntimeEnvironment.getApplication()), "1", null, 1, 0), 3);
            assertEquals("Soldes d\u2019\u00e9t\u00e9", vast.ads.get(0).title);
        } finally {
            server.stop();
        }
    }

    @Test
    public void documentWithADoctypeIsRead() {
        Vast vast = parse("<?xml version=\"1.0\"?><!DOCTYPE VAST>" + INLINE);
        assertTrue(vast.validate());
        assertEquals("Spring sale", vast.ads.get(0).title);
    }

    @Test
    public void unreachableWrapperLeavesNoAd() {
        Vast vast = parse(WRAPPER);
        // A loader that never finds anything removes the wrapper, so no ad is left and validate
        // fails.
        vast.resolve(url -> null, 3);
        assertFalse(vast.validate());
        assertTrue(vast.ads.isEmpty());
    }
}
