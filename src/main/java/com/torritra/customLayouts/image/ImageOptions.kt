/*
 * Holds the settings for one image load: the primary constructor takes only the transform, and
 * each secondary constructor delegates to it and then fills a few of the nullable fields.
 * MazImageView.buildRequestOption reads every field and applies only those that are non-null, so
 * any field left null keeps Glide's default.
 */
package com.torritra.customLayouts.image

import android.graphics.drawable.Drawable

data class ImageOptions @JvmOverloads constructor(
    var transform: TransformImage
) {

    var placeHolder: Drawable? = null
    /**
     * Resource id placeholder; if placeHolder is also set, buildRequestOption applies this one
     * after it.
     */
    var placeHolderInt: Int? = null
    var errorPlaceHolder: Int? = null
    /**
     * Only CacheStrategy.SOURCE is mapped by buildRequestOption; any other non-null value makes it
     * throw NoWhenBranchMatchedException.
     */
    var diskStrategy: CacheStrategy? = null
    var dimensions: Dimensions? = null
    var priority: Priority? = null


    // place holder
    constructor(placeHolder: Drawable? = null, transform: TransformImage, errorPlaceHolder: Int? = null) : this(transform) {
        this.placeHolder = placeHolder
        this.errorPlaceHolder = errorPlaceHolder
    }

    // priority
    constructor(priority: Priority?, transform: TransformImage) : this(transform) {
        this.priority = priority
    }

    constructor(placeHolder: Int? = null, transform: TransformImage, errorPlaceHolder: Int? = null) : this(transform) {
        this.placeHolderInt = placeHolder
        this.errorPlaceHolder = errorPlaceHolder
    }

    constructor(diskDiskCacheStrategyStrategy: CacheStrategy?, transform: TransformImage) : this(transform) {
        this.diskStrategy = diskDiskCacheStrategyStrategy
    }

    constructor(diskDiskCacheStrategyStrategy: CacheStrategy?, transform: TransformImage, errorPlaceHolder: Int? = null) : this(transform) {
        this.diskStrategy = diskDiskCacheStrategyStrategy
        this.errorPlaceHolder = errorPlaceHolder
    }

    constructor(diskDiskCacheStrategyStrategy: CacheStrategy?, transform: TransformImage, dimensions: Dimensions?) : this(transform) {
        this.diskStrategy = diskDiskCacheStrategyStrategy
        this.dimensions = dimensions
    }
}
