package com.torritra.customLayouts.image

/**
 * Load priority carried by ImageOptions.
 */
enum class Priority {
    /**
     * Only two levels exist; there is no normal or low priority.
     */
    HIGH, IMMEDIATE
}
