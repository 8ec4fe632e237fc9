package com.torlelor.android.optional.interfaces;

/**
 * Interface that makes StrictMode method enable optional.
 */
public interface IOptionalStrictMode {

    /**
     * Turns on StrictMode checks through the implementation.
     */
    void enable();
}
