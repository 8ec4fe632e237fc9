// Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls.
package com.google.android.exoplayer2;

/** A list of windows, one per queued media item; each is a plain, seekable, non-dynamic window. */
public class Timeline {
    private final int windowCount;

    public Timeline(int windowCount) {
        this.windowCount = windowCount;
    }

    public int getWindowCount() {
        return windowCount;
    }

    public Window getWindow(int windowIndex, Window window) {
        // Ignores windowIndex and marks every window seekable and not dynamic; ExoPlayer fills the
        // window from the media.
        window.isSeekable = true;
        window.isDynamic = false;
        return window;
    }

    public static final class Window {
        public boolean isSeekable;
        public boolean isDynamic;
    }
}
