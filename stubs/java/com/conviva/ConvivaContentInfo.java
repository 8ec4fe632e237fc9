// Stand-in for the Conviva LivePass SDK (not served by any registry): only the members this app calls.
package com.conviva;

import java.util.HashMap;
import java.util.Map;

/** What a Conviva session reports about the content being played. */
public class ConvivaContentInfo {
    public String assetName;
    public Map<String, String> tags;
    public String defaultReportingCdnName;
    public String streamUrl;
    public boolean isLive;

    public ConvivaContentInfo(String assetName, Map<String, String> tags) {
        this.assetName = assetName;
        this.tags = tags == null ? new HashMap<String, String>() : new HashMap<>(tags);
    }
}
