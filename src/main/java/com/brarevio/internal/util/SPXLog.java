/*
 * Thin static front for android.util.Log: each method passes its tag, message and optional
 * throwable unchanged to the matching Log level.
 */
package com.brarevio.internal.util;

import android.util.Log;

/** SDK logging, tagged per class, through android.util.Log. */
public final class SPXLog {
    /**
     * Private so the class holds only static methods and is never instantiated.
     */
    private SPXLog() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
