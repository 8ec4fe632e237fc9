// Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Collections;
import java.util.List;

/** One sample file of a known format at a URI, such as a side-loaded caption file. */
public final class SingleSampleMediaSource extends BaseMediaSource {
    private final Format format;

    public SingleSampleMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Format format, long durationUs) {
        // durationUs is ignored here, while ExoPlayer uses it for the timeline.
        super(uri);
        this.format = format;
    }

    @Override
    public List<Format> getSampleFormats() {
        return Collections.singletonList(format);
    }
}
