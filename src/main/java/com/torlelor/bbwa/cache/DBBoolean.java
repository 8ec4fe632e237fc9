/*
 * Pairs each boolean value with the integer code, 0 or 1, that getStatusCode returns.
 */
package com.torlelor.bbwa.cache;

public enum DBBoolean {
    FALSE(0),
    TRUE(1);

    private int statusCode;

    DBBoolean(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
