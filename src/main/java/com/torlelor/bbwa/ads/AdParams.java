/*
 * Carries the ad unit id and optional custom targeting for one DFP request. getTargetParams
 * returns a new empty map when no targeting is set.
 */
package com.torlelor.bbwa.ads;

import java.util.HashMap;
import java.util.Map;

public class AdParams {
    public String adUnitId;
    public Map<String, String> dfpTarget;

    public Map<String, String> getTargetParams() {
        return (dfpTarget != null) ? dfpTarget : new HashMap<String, String>();
    }

    public boolean hasAdUnitId() {
        return (adUnitId != null && adUnitId.length() > 0);
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
