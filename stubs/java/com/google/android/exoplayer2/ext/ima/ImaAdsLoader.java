// Stand-in for the ExoPlayer IMA extension (not served by any registry): only the members this app calls.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.source.ads.AdsLoader;

import java.util.ArrayList;
import java.util.List;

/** Holds the ad tag and the ad player callbacks; ads never fill, so no callback is ever called. */
public final class ImaAdsLoader implements AdsLoader {
    private final Uri adTagUri;
    private final List<VideoAdPlayer.VideoAdPlayerCallback> callbacks = new ArrayList<>();

    /**
     * Only stores the tag; ExoPlayer's loader requests ads from it.
     */
    public ImaAdsLoader(Context context, Uri adTagUri) {
        this.adTagUri = adTagUri;
    }

    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        callbacks.add(callback);
    }

    public void release() {
        callbacks.clear();
    }
}
