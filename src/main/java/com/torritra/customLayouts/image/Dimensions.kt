package com.torritra.customLayouts.image

/**
 * A fixed pixel size that overrides the size taken from the view's layout.
 */
data class Dimensions(val width: Int, val height: Int)
