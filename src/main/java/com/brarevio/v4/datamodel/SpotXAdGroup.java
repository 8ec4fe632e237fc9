package com.brarevio.v4.datamodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The ads a v4 player loaded; backed by the v3 ad group. */
public class SpotXAdGroup {
    public final List<SpotXAd> ads;
    private final com.brarevio.v3.SpotXAdGroup _group;

    public SpotXAdGroup(com.brarevio.v3.SpotXAdGroup group) {
        _group = group;
        List<SpotXAd> list = new ArrayList<>();
        for (com.brarevio.v3.SpotXAd ad : group.ads) {
            list.add(new SpotXAd(ad));
        }
        // Built once and unmodifiable, so find() returns the same instances across callbacks.
        ads = Collections.unmodifiableList(list);
    }

    public com.brarevio.v3.SpotXAdGroup getV3Group() {
        return _group;
    }

    /** The v4 ad that wraps the given v3 ad, or a new wrapper. */
    public SpotXAd find(com.brarevio.v3.SpotXAd ad) {
        for (SpotXAd wrapped : ads) {
            // Compared by identity, not equals.
            if (wrapped._ad == ad) {
                return wrapped;
            }
        }
        // A new wrapper on every call, so it never equals an earlier one by identity.
        return new SpotXAd(ad);
    }
}
