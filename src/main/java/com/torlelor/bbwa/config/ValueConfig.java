package com.torlelor.bbwa.config;

import com.torlelor.bbwa.app.BusinessweekApplication;

/**
 * Looks up string resources by name at runtime.
 */
public class ValueConfig {

    /**
     * Get the String value for a given key
     *
     * @param key The name of the string resource that you want to fetch
     * @return the string value for a given key, or null if not found
     */
    public static String getString(String key) {
        String value = null;
        BusinessweekApplication app = BusinessweekApplication.getInstance();
        // getIdentifier returns 0 when no string of that name exists, which leaves the result
        // null.
        int id = app.getResources().getIdentifier(key, "string", app.getPackageName());
        if (0 != id) {
            try {
                // Lookup failures are swallowed so callers only ever see null.
                value = app.getString(id);
            } catch (Exception e) { }
        }

        return value;
    }

}
