package com.torlelor.bbwa.customviews;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable drawn with anti-aliasing, filtering and dithering, for scaled cover and story images.
 */
public class AntiAliasedDrawable extends BitmapDrawable {

    public AntiAliasedDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        // Filtering and dithering smooth the bitmap when it is drawn scaled to a size other than
        // its own.
        setAntiAlias(true);
        setFilterBitmap(true);
        setDither(true);
    }
}
