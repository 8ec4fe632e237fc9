/*
 * Stores JSON objects as the bytes of their text form and parses them back, using the platform
 * default charset both ways. Parse errors propagate to the caller.
 */
package com.torlelor.mobile.cache.generic;

import com.torlelor.ax.json.me.JSONObject;
import com.torlelor.mobile.cache.ICacheValueFormatter;

public class JSONFormatter implements ICacheValueFormatter<JSONObject> {

    @Override
    public JSONObject fromCacheValue(byte[] cachedObjectAsBytes)
            throws Exception {
        JSONObject obj = new JSONObject(new String(cachedObjectAsBytes));
        return obj;
    }

    @Override
    public byte[] toCacheValue(JSONObject objectToCache) {
        return objectToCache.toString().getBytes();
    }

}
