package com.brarevio.internal.vast;

import com.brarevio.internal.util.Collections;

import java.util.Map;
import java.util.Set;

/** A {@code <Linear>} creative: its media files (by type), click-through and tracking URLs. */
public class Creative {
    /** Media files keyed by MIME type; the first file of each type is kept. */
    public final Map<String, MediaFile> mediaFiles = Collections.spaceOptimizedMap();
    /** Tracking URLs by event name ("start", "midpoint", ...); click trackers under "clickTracking". */
    public final Map<String, Set<String>> trackingEvents = Collections.spaceOptimizedMap();
    /**
     * Null when <ClickThrough> is absent or empty.
     */
    public String clickThrough;
    /**
     * Trimmed text; null when there is no <AdParameters>.
     */
    public String adParameters;
    /** The duration in seconds. */
    public double duration;

    /**
     * Creates the event's set on first use; a URL repeated for one event is kept once.
     */
    void addTracking(String event, String url) {
        Set<String> urls = trackingEvents.get(event);
        if (urls == null) {
            urls = Collections.spaceOptimizedSet();
            trackingEvents.put(event, urls);
        }
        urls.add(url);
    }
}
