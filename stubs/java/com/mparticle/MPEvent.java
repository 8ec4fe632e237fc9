// Stand-in for the mParticle SDK (not served by any registry): only the members this app calls.
package com.mparticle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** A named event with a type, category, attributes and, for timed events, start and end. */
public class MPEvent {
    private final String name;
    private final MParticle.EventType type;
    private final String category;
    private final Map<String, String> info;
    private final long startTime;
    private final long endTime;

    private MPEvent(Builder b) {
        name = b.name;
        type = b.type;
        category = b.category;
        info = b.info;
        startTime = b.startTime;
        endTime = b.endTime;
    }

    public long getLength() {
        return startTime > 0 && endTime >= startTime ? endTime - startTime : 0;
    }

    @Override
    public String toString() {
        return name + " (" + type + ", " + category + ") " + info + (getLength() > 0 ? " length=" + getLength() + "ms" : "");
    }

    public static class Builder {
        private String name;
        private MParticle.EventType type;
        private String category;
        private Map<String, String> info;
        private long startTime;
        private long endTime;

        public Builder(String name, MParticle.EventType type) {
            this.name = name;
            this.type = type;
        }

        public Builder info(Map<String, String> info) {
            this.info = info == null ? null : new HashMap<>(info);
            return this;
        }

        public Builder category(String category) {
            this.category = category;
            return this;
        }

        public Builder startTime() {
            startTime = System.currentTimeMillis();
            return this;
        }

        public Builder endTime() {
            endTime = System.currentTimeMillis();
            return this;
        }

        public MPEvent build() {
            return new MPEvent(this);
        }

        /** The builder as a JSON string that parseString turns back into a builder. */
        @Override
        public String toString() {
            try {
                JSONObject o = new JSONObject();
                o.put("name", name);
                o.put("type", type == null ? null : type.name());
                o.put("category", category);
                o.put("startTime", startTime);
                o.put("endTime", endTime);
                if (info != null) {
                    o.put("info", new JSONObject(info));
                }
                return o.toString();
            } catch (JSONException e) {
                return super.toString();
            }
        }

        public static Builder parseString(String builderString) {
            try {
                JSONObject o = new JSONObject(builderString);
                String typeName = o.optString("type", null);
                Builder b = new Builder(o.optString("name", null),
                        typeName == null ? MParticle.EventType.Other : MParticle.EventType.valueOf(typeName));
                b.category = o.optString("category", null);
                b.startTime = o.optLong("startTime");
                b.endTime = o.optLong("endTime");
                JSONObject info = o.optJSONObject("info");
                if (info != null) {
                    b.info = new HashMap<>();
                    for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        b.info.put(key, info.optString(key));
                    }
                }
                return b;
            } catch (JSONException | IllegalArgumentException e) {
                return null;
            }
        }
    }
}
