/*
 * Static logging front for the app. DebugUtils.Log mirrors android.util.Log: v and d check the
 * debug flag on every call, while i, w and e pass straight through. Each message goes through
 * String.valueOf, so a null message is logged as the text null.
 */
package com.torlelor.bbwa.debug;

/**
 * Logging for the app. Debug and verbose messages are written only in debug builds; info, warnings
 * and errors always go to the Android log.
 */
public class DebugUtils {

    /**
     * The constructor is private because the class only groups static methods.
     */
    private DebugUtils() {
    }

    private static boolean isDebug() {
        // Read on each call rather than cached, so it follows whatever the application reports at
        // that moment.
        return com.torlelor.bbwa.app.BusinessweekApplication.isDebugBuild();
    }

    public static class Log {

        public static void v(String tag, String msg) {
            if (isDebug()) {
                android.util.Log.v(tag, String.valueOf(msg));
            }
        }

        public static void d(String tag, String msg) {
            if (isDebug()) {
                android.util.Log.d(tag, String.valueOf(msg));
            }
        }

        public static void i(String tag, String msg) {
            android.util.Log.i(tag, String.valueOf(msg));
        }

        public static void w(String tag, String msg) {
            android.util.Log.w(tag, String.valueOf(msg));
        }

        public static void w(String tag, String msg, Throwable tr) {
            android.util.Log.w(tag, String.valueOf(msg), tr);
        }

        public static void e(String tag, String msg) {
            android.util.Log.e(tag, String.valueOf(msg));
        }

        public static void e(String tag, String msg, Throwable tr) {
            android.util.Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
