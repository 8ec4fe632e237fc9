package com.torritra.customLayouts.image

/**
 * The transform MazImageView applies to a loaded image; NONE leaves it as fetched.
 */
enum class TransformImage {
    /**
     * Scaling modes and effects share this enum, so a value names one transform.
     */
    NONE, CENTER_CROP, CENTER_CROP_ROUNDED, OPTIONAL_FIT_CENTER, BLUR, CENTER_INSIDE, FIT_CENTER
}
