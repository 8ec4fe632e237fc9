/*
 * Wraps a Config in the private result field, which getConfig returns as is.
 */
package com.torlelor.bbwa.dataobjects;

public class ConfigWrapper {
    private Config result;

    public ConfigWrapper() {
    }

    public Config getConfig() { return result; }
}
