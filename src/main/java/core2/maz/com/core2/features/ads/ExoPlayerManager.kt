/*
 * Builds ExoPlayer media sources for video playback and an IMA ads loader that wraps them with
 * video ads. createAdLoader must run before buildAdsMediaSource, because the ads source reads the
 * lateinit adsLoader field that only createAdLoader sets. The ad tag URI comes from the cached app
 * feed's videoAds entry, with a vid value from the menu's videoAdTag map appended when one is
 * present. buildMediaSource chooses a DASH, SmoothStreaming, HLS or progressive source from an
 * inferred content type, and the data source factories share one bandwidth meter and one user
 * agent. pausePlayer and playPlayer post their playWhenReady changes to the main looper.
 */
package core2.maz.com.core2.features.ads

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util

import core2.maz.com.core2.data.api.responsemodel.VideoAds
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler

class ExoPlayerManager(val context: Context) {
    val TAG: String = "AdTagUrl"
    private lateinit var adsLoader: ImaAdsLoader
    /**
     * One meter is shared by every factory built with useBandwidthMeter true, so all of those data
     * sources feed the same bandwidth estimate.
     */
    private val BANDWIDTH_METER = DefaultBandwidthMeter()
    val mUserAgent: String

    /**
     * The user agent is computed once at construction and reused by every HTTP factory this
     * instance builds.
     */
    init {
        this.mUserAgent =
            Util.getUserAgent(context, "ExoPlayerDemo")
    }


    /**
     * Each call replaces adsLoader with a loader for the current menu's tag. The callback only
     * logs an event when an ad plays and invalidates the player overlay when an ad ends.
     */
    fun createAdLoader(menu : Menu, simpleExoPlayerView: PlayerView?) {
        adsLoader = ImaAdsLoader(context, getAdTagUri(menu))

        adsLoader!!.addCallback(object : VideoAdPlayer.VideoAdPlayerCallback {
            override fun onVolumeChanged(i: Int) {
            }

            override fun onResume() {
            }

            override fun onLoaded() {
            }

            override fun onPlay() {
                GoogleAnalyaticHandler.logEventToGA("Ads","Video Ad Play", "AdTag")
            }

            override fun onPause() {
            }

            // Ending an ad only invalidates the overlay; removeAdView is the call that removes the
            // overlay's child views.
            override fun onEnded() {
                clearAdView(simpleExoPlayerView)
            }

            override fun onError() {
            }
        })
    }

    fun clearAdView(simpleExoPlayerView: PlayerView?) {
        simpleExoPlayerView?.overlayFrameLayout?.invalidate()
    }

    fun removeAdView(simpleExoPlayerView: PlayerView?) {
        simpleExoPlayerView?.overlayFrameLayout?.removeAllViews()
    }

    /**
     * Worked case: with android tag "T?x=1", vidParameter "id" and a menu map {"id": "42"}, the
     * parsed URI is "T?x=1&vid=42". If the map lacks "id" or holds a non-String there, the result
     * is "T?x=1".
     */
    private fun getAdTagUri(menu : Menu): Uri {

        val appFeed = CachingManager.getAppFeed()
        val vmap: VideoAds? = appFeed.videoAds

        if (vmap !== null && vmap?.android !== null) {
            val map = menu?.videoAdTag
            val vidParameter = vmap.vidParameter
            // The vid parameter is appended only when both the menu's tag map and the feed's
            // vidParameter exist and the map holds a String for it; otherwise the bare tag is used.
            if (map != null && vidParameter != null && map.get(vidParameter) is String) {
                // The map entry for vidParameter is known to be a String here.
                val adMapString = map.get(vidParameter) as String
                val adUrl = vmap.android + "&vid="+ adMapString
                Log.d(TAG, adUrl)
                val uri = Uri.parse(adUrl)
                return uri
            } else {
                val adUrl = vmap.android
                Log.d(TAG, adUrl)
                val uri = Uri.parse(adUrl)
                return uri
            }
        }
        val uri = Uri.parse("");
        return uri;
    }

    /**
     * The content type comes from the override extension when one is given, otherwise from the
     * URI's last path segment, and that type picks which source class is built.
     */
    fun buildMediaSource(
        uri: Uri?,
        overrideExtension: String?,
        mediaDataSourceFactory: DataSource.Factory,
        mainHandler : Handler
    ): MediaSource {
        // A null URI, or one with no path segment to infer a type from, is rejected before any
        // source is built.
        if (uri == null || uri?.lastPathSegment == null) {
            throw IllegalStateException("Unsupported type")
        }
        var type = ""

        // A dot is prepended so the extension looks like a file suffix to inferContentType, e.g.
        // "m3u8" becomes ".m3u8" and selects HLS.
        if (!TextUtils.isEmpty(overrideExtension)) {
            type = ".$overrideExtension"
        } else {
            type = uri.lastPathSegment!!
        }
        @C.ContentType val contentType = Util.inferContentType(type)
        return when (contentType) {
            // DASH and SmoothStreaming load their manifests through a new factory without the
            // bandwidth meter, and their chunks through the factory that was passed in.
            C.TYPE_DASH -> DashMediaSource(uri, buildDataSourceFactory(false), DefaultDashChunkSource.Factory(
                mediaDataSourceFactory
            ), mainHandler, null)
            C.TYPE_SS -> SsMediaSource(uri, buildDataSourceFactory(false), DefaultSsChunkSource.Factory(
                mediaDataSourceFactory
            ), mainHandler, null)
            C.TYPE_HLS -> HlsMediaSource.Factory(mediaDataSourceFactory)
                .createMediaSource(uri, mainHandler, null)
            // TYPE_OTHER is played as a progressive file through the default extractors; any other
            // type reaches the else branch and throws.
            C.TYPE_OTHER -> ExtractorMediaSource(uri, mediaDataSourceFactory, DefaultExtractorsFactory(), mainHandler, null)
            else -> throw IllegalStateException("Unsupported type: $contentType")
        }

    }

    fun buildAdsMediaSource(
        mediaSource: MediaSource,
        mediaDataSourceFactory: DataSource.Factory,
        viewGroup: ViewGroup
    ): AdsMediaSource {
        // Throws if createAdLoader has not run first, since adsLoader is still uninitialized then.
        return AdsMediaSource(mediaSource, mediaDataSourceFactory, adsLoader!!, viewGroup)
    }

    fun buildDataSourceFactory(useBandwidthMeter: Boolean): DataSource.Factory {
        // DefaultDataSourceFactory wraps the HTTP factory, so file, asset and content URIs can be
        // read as well as network URLs.
        return DefaultDataSourceFactory(
            context, if (useBandwidthMeter) BANDWIDTH_METER else null,
            buildHttpDataSourceFactory(useBandwidthMeter)
        )
    }

    fun buildHttpDataSourceFactory(useBandwidthMeter: Boolean): HttpDataSource.Factory {
        return DefaultHttpDataSourceFactory(
            mUserAgent,
            if (useBandwidthMeter) BANDWIDTH_METER else null,
            DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
            DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
            true
        )
    }

    fun pausePlayer(mPlayer: SimpleExoPlayer?) {
        // The change is posted rather than applied directly, so it takes effect later on the main
        // thread even when called from another thread; a null player is ignored.
        val mHandler = android.os.Handler(Looper.getMainLooper())
        mHandler.post { mPlayer?.playWhenReady = false }
    }

    fun playPlayer(mPlayer: SimpleExoPlayer?) {
        val mHandler = android.os.Handler(Looper.getMainLooper())
        mHandler.post { mPlayer?.playWhenReady = true }
    }

    fun isAutoPlayCheck(currentItem: Int, defaultInitialPosition: Int): Boolean {
        // For example, item 2 with default position 0 gives true, and item 0 gives false.
        return currentItem != defaultInitialPosition
    }

}
