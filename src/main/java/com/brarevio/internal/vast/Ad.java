package com.brarevio.internal.vast;

import com.brarevio.internal.util.Collections;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** One {@code <Ad>} of a VAST document: an inline ad, or a wrapper pointing to another document. */
public class Ad {
    /**
     * From the id attribute; empty, not null, when it is absent.
     */
    public String id;
    public String title = "";
    /** The duration in seconds of its linear creative. */
    public double duration;
    /**
     * From the first <Pricing> anywhere under the ad's body; 0 when absent or not a number.
     */
    public double price;
    /**
     * Sets, so a URL repeated in the document or inherited from a wrapper is kept once.
     */
    public final Set<String> impressions = Collections.spaceOptimizedSet();
    public final Set<String> errors = Collections.spaceOptimizedSet();
    /** Set for a wrapper: the URL of the VAST document it wraps. */
    public String wrapperUri;
    /**
     * Only linear creatives, in document order.
     */
    final List<Creative> creatives = new ArrayList<>();

    public boolean isWrapper() {
        return wrapperUri != null;
    }

    /** The first linear creative, or null. */
    public Creative getCreative() {
        return creatives.isEmpty() ? null : creatives.get(0);
    }

    /** Adds a wrapper's impression, error and tracking URLs to this ad, which it wraps. */
    void inherit(Ad wrapper) {
        impressions.addAll(wrapper.impressions);
        errors.addAll(wrapper.errors);
        // Without a linear creative of its own, the wrapper's tracking URLs are dropped; its
        // impression and error URLs are still kept.
        Creative mine = getCreative();
        if (mine == null) {
            return;
        }
        // Tracking from all of the wrapper's creatives goes into this ad's first creative.
        for (Creative theirs : wrapper.creatives) {
            for (Map.Entry<String, Set<String>> entry : theirs.trackingEvents.entrySet()) {
                for (String url : entry.getValue()) {
                    mine.addTracking(entry.getKey(), url);
                }
            }
        }
    }
}
