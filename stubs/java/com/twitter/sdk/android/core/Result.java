// Stand-in for Twitter Kit (not served by any registry): only the members this app calls.
package com.twitter.sdk.android.core;

/** A successful Twitter Kit call's data. */
public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
