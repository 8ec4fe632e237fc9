package com.torritra.customLayouts.image

/**
 * Disk cache strategy for MazImageView requests. SOURCE keeps the original fetched data.
 */
enum class CacheStrategy {
    /**
     * The only strategy, so every request caches the original fetched data.
     */
    SOURCE
}
