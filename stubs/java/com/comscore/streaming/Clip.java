// Stand-in for the comScore streaming SDK (not served by any registry): only the members this app calls.
package com.comscore.streaming;

import java.util.HashMap;
import java.util.Map;

/** One measured clip and its labels. */
public class Clip {
    private final Map<String, String> labels = new HashMap<>();

    Clip(Map<String, String> labels) {
        if (labels != null) {
            this.labels.putAll(labels);
        }
    }

    public void setLabel(String name, String value) {
        if (value == null) {
            labels.remove(name);
        } else {
            labels.put(name, value);
        }
    }

    public String getLabel(String name) {
        return labels.get(name);
    }
}
