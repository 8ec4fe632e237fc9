/*
 * Loads a cover image into a MazImageView with a placeholder, starting from the small URL. When
 * loading fails, it posts a retry with the two URLs swapped, so the other one is tried.
 * getBestImageUrl picks a width from a list of available pixel sizes for the screen scale, and
 * prepareNewUrl writes that width into the file name.
 */
package core2.maz.com.core2.utills;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.torritra.customLayouts.image.Dimensions;
import com.torritra.customLayouts.image.ImageLoaderCallbacks;
import com.torritra.customLayouts.image.ImageOptions;
import com.torritra.customLayouts.image.MazImageView;
import com.torritra.customLayouts.image.TransformImage;

import core2.maz.com.core2.R;
import core2.maz.com.core2.application.MyApplication;

import org.jetbrains.annotations.Nullable;

public class ImageCoverHandler {

    /**
     * A null small URL stops loading before anything is requested; in a retry, a null large URL
     * ends the chain the same way because it arrives as smallUrl. Width and height are passed to
     * the loader as target dimensions.
     */
    public static void loadImage(String largeUrl, String smallUrl, MazImageView imageView, int width, int height) {
        if (smallUrl == null) {
            return;
        }
        ImageOptions imageOptions = new ImageOptions(R.drawable.img_placeholder, TransformImage.NONE, R.drawable.img_placeholder);
        imageOptions.setDimensions(new Dimensions(width, height));
        imageView.loadImage(smallUrl, imageOptions, new ImageLoaderCallbacks() {
            @Override
            public void onSuccess(@Nullable Drawable resource) {
            }

            @Override
            public void onFailed(@Nullable Exception e) {
                try {
                    // The arguments are swapped, so the retry requests what was the large URL; new
                    // Handler() throws on a thread without a Looper, which the catch absorbs.
                    Handler mainHandler = new Handler();
                    mainHandler.post(() -> loadImage(smallUrl, largeUrl, imageView, width, height));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as the sized overload, but no dimensions are set on the options.
     */
    public static void loadImage(String largeUrl, String smallUrl, MazImageView imageView) {
        if (smallUrl == null) {
            return;
        }

        ImageOptions imageOptions = new ImageOptions(R.drawable.img_placeholder, TransformImage.NONE, R.drawable.img_placeholder);

        imageView.loadImage(smallUrl, imageOptions, new ImageLoaderCallbacks() {
            @Override
            public void onSuccess(@Nullable Drawable resource) {
            }

            @Override
            public void onFailed(@Nullable Exception e) {
                try {
                    Handler mainHandler = new Handler();
                    mainHandler.post(() -> loadImage(smallUrl, largeUrl, imageView));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }


    /**
     * The requested width is multiplied by MyApplication's scale, and the first copied size at
     * least that wide is chosen. Example: pixels {320, 640, 1200}, width 300 and scale 2 need 600;
     * 320 and 640 are copied, 1200 stops the copy, and 640 is the first fit, so "img.jpg" becomes
     * "img-640.jpg". With width 400 the need is 800, nothing fits and 640 is used.
     */
    public static String getBestImageUrl(int[] pixels, int width, String imageUrl) {
        String newUrl = null;
        int perfectFitWidthIndex = 0;
        float scale = MyApplication.getScale();
        int widthNeeded = (int) (width * scale);
        int finalWidthNeeded = widthNeeded;
        int[] sizes = new int[pixels != null ? pixels.length : 0];
        // Sizes of 1000 or more, and everything after the first of them, are dropped. The buffer
        // is as long as pixels, so every size under 1000 fits.
        if (pixels != null && pixels.length > 0) {
            // copy sizes until the first one of 1000 or more
            int i = 0;
            for (; i < pixels.length && pixels[i] < 1000; i++) {
                sizes[i] = pixels[i];
            }
            if (sizes.length > 0) {
                for (int j = 0; j < sizes.length; j++) {
                    // Slots past the copied sizes stay 0 and only match when the needed width is 0
                    // or less.
                    if (finalWidthNeeded <= sizes[j]) {
                        perfectFitWidthIndex = sizes[j];
                        break;
                    }
                }
                // When no size fits, the last copied size is used.
                if (perfectFitWidthIndex == 0 && i > 0) {
                    perfectFitWidthIndex = sizes[i - 1];
                }
            }
            // With no size copied, the plain URL is kept.
            newUrl = perfectFitWidthIndex != 0 ? prepareNewUrl(imageUrl, perfectFitWidthIndex) : imageUrl;
        } else {
            newUrl = imageUrl;
        }
        return newUrl;
    }

    /**
     * Inserts "-" and the size before the last dot, e.g. "a/b.jpg" with 640 gives "a/b-640.jpg"; a
     * null, empty or dotless URL yields an empty string rather than the input.
     */
    public static String prepareNewUrl(String imgUrl, int bestSize) {
        StringBuilder resultImageUrl = new StringBuilder();
        if (imgUrl != null && imgUrl.length() > 0) {
            int lastDotIndex = imgUrl.lastIndexOf(".");
            if (lastDotIndex != -1) {
                resultImageUrl = new StringBuilder(imgUrl);
                resultImageUrl.insert(lastDotIndex, "-" + bestSize);
            }
        }
        return resultImageUrl.toString();
    }
}
