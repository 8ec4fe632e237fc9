/*
 * Picasso transformation that scales an image to a fixed width when it is landscape, or to a fixed
 * height otherwise, keeping its aspect ratio.
 */
package core2.maz.com.core2.utills;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class BitmapTransformation implements Transformation {

    private final int maxHeight;
    private final int maxWidth;

    public BitmapTransformation(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public String key() {
        // Picasso uses this key to tell transformations apart when caching, so instances with
        // equal bounds share results.
        return maxWidth + "x" + maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int targetWidth, targetHeight;
        double aspectRatio;

        // Only strictly wider images fit by width; square ones take the else branch. Example:
        // 2000x1000 with maxWidth 800 gives 800x400.
        if (source.getWidth() > source.getHeight()) {
            targetWidth = maxWidth;
            aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            targetHeight = (int) (targetWidth * aspectRatio);
        } else {
            targetHeight = maxHeight;
            aspectRatio = (double) source.getWidth() / (double) source.getHeight();
            targetWidth = (int) (targetHeight * aspectRatio);
        }

        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
        // Picasso expects the source to be recycled when a new bitmap is returned. The same object
        // must not be recycled.
        if (result != source) {
            source.recycle();
        }
        return result;

    }

}
