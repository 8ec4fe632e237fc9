/*
 * Lazily creates one shared SimpleCache in an audio_cache folder under the app cache directory and
 * returns that same instance to every later caller.
 */
package core2.maz.com.core2.features.audioplayer.audioutils;

import android.content.Context;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * The one player cache of the app, in the app's cache folder.
 */
public class DownloadUtil {
    private static Cache cache;

    public static synchronized Cache getCache(Context context) {
        if (cache == null) {
            File cacheDir = new File(context.getApplicationContext().getCacheDir(), "audio_cache");
            // NoOpCacheEvictor never deletes entries, so the folder keeps growing; synchronized
            // ensures concurrent first calls still build just one instance.
            cache = new SimpleCache(cacheDir, new NoOpCacheEvictor());
        }
        return cache;
    }
}
