package com.brarevio.v4;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** What a v4 player asks for: a channel and custom key/values, sent as v3 request parameters. */
public class SpotXAdRequest {
    public String channel;
    /**
     * Insertion order is kept, so parameters go out in the order they were first put.
     */
    final Map<String, Object> custom = new LinkedHashMap<>();

    public void putCustom(String key, Object value) {
        // A repeated key replaces the value but keeps the key's first position.
        custom.put(key, value);
    }

    public JSONObject getCustomJSON() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : custom.entrySet()) {
            Object value = entry.getValue();
            // Collections become JSON arrays; other values go in as they are, and a null value
            // removes the key.
            json.put(entry.getKey(), value instanceof Collection ? new JSONArray((Collection<?>) value) : value);
        }
        return json;
    }
}
