// Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

/** A cache folder; the stand-in player streams without writing to it. */
public final class SimpleCache implements Cache {
    private final File cacheDir;

    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public File getCacheDir() {
        return cacheDir;
    }

    /**
     * Empty here; ExoPlayer's release frees the folder lock and saves the index.
     */
    @Override
    public void release() {
    }
}
