// Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;

import java.util.Collections;
import java.util.List;

public interface MediaSource {
    /** Stand-in only: the media URIs this source plays, in order (one per player window). */
    List<Uri> getUris();

    /** Stand-in only: the formats of the side-loaded samples this source adds as tracks. */
    default List<Format> getSampleFormats() {
        return Collections.emptyList();
    }
}
