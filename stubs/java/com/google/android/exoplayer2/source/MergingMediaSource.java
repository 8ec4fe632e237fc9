// Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the sources side by side: the first one gives the windows, every source adds its tracks.
 */
public final class MergingMediaSource implements MediaSource {
    private final List<MediaSource> sources;

    public MergingMediaSource(MediaSource... mediaSources) {
        sources = Arrays.asList(mediaSources);
    }

    @Override
    public List<Uri> getUris() {
        // There is no period-count check here; ExoPlayer rejects a merge whose period counts
        // differ.
        return sources.get(0).getUris();
    }

    @Override
    public List<Format> getSampleFormats() {
        List<Format> formats = new ArrayList<>();
        for (MediaSource source : sources) {
            formats.addAll(source.getSampleFormats());
        }
        return formats;
    }
}
