package com.torritra.customLayouts.image

import android.graphics.drawable.Drawable

/**
 * Told when a MazImageView load succeeds or fails.
 */
interface ImageLoaderCallbacks {
    /**
     * Both arguments may be null, so implementations must handle null.
     */
    fun onSuccess(resource: Drawable?)

    fun onFailed(e: Exception?)
}
