package com.torlelor.bbwa.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.customviews.AntiAliasedDrawable;
import com.torlelor.bbwa.customviews.MaxScaleImageView;
import com.torlelor.bbwa.debug.DebugUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import uk.co.senab.photoview.PhotoViewAttacher;

public class LoadImage
{
    /*
     * STATICS
     */
    // The max size a bitmap can be before we must chunk it up across multiple ImageViews (can't draw a bitmap larger than this)
    private static final int MAX_BITMAP_DIMENSION = 2048;

    /*
     * DEBUG
     */
    private static final String TAG = LoadImage.class.getSimpleName();

    /*
     * LOADS BITMAP FROM FILE (DECODES & SCALES DOWN) IN BACKGROUND TASK, SETS VIEW WHEN DONE.
     */
    protected static void loadImageAsync(ImageView imageView, String url, String issueId, String storyId, int reqWidth, int reqHeight, final Drawable placeholder, ImageView.ScaleType scaleType, boolean split, boolean clippings, PhotoViewAttacher attacher, LoadImageListener listener)
    {
        // validation checks
        if (imageView == null)
            return;

        // delete URL tag if URL is null, since URL is used to check if view has image
        if (url == null)
            imageView.setTag(R.id.load_image_url, null);

        // A view already showing a bitmap for this URL, or already loading this URL, keeps its
        // current work; otherwise any older task is cancelled and a new one starts.
        if (url == null || loadedWithImage(url, imageView) || !cancelPotentialWork(url, imageView))
            return;

        // save url as a view tag so we know which image was loaded
        imageView.setTag(R.id.load_image_url, url);

        if (scaleType != null)
            imageView.setScaleType(scaleType);

        Resources resources = BusinessweekApplication.getInstance().getResources();

        // create task
        BitmapWorkerTask task = new BitmapWorkerTask(imageView, reqWidth, reqHeight, attacher, resources, split, clippings, false, false, listener);

        // create placeholder screen image
        Bitmap placeholderBitmap = null;
        if (placeholder != null)
        {
            // if placeholder is bitmap drawable, create bitmap out of it
            if (placeholder instanceof BitmapDrawable)
                placeholderBitmap = ((BitmapDrawable) placeholder).getBitmap();
            // else if it's a nine-patch, set it as the view's background and clear it once the image is loaded
            else if (placeholder instanceof NinePatchDrawable)
            {
                // A nine-patch cannot serve as the AsyncDrawable's bitmap, so it goes in the
                // background and the task is told to clear it when its bitmap arrives.
                imageView.setBackgroundDrawable(placeholder);
                task.setClearBackgroundAndPadding();
            }
        }

        // attach bitmap info to view
        AsyncDrawable asyncDrawable = new AsyncDrawable(resources, placeholderBitmap, task);
        // The AsyncDrawable carries a weak link to the task, so later calls and onPostExecute can
        // find which task currently owns this view.
        imageView.setImageDrawable(asyncDrawable);

        // AsyncTasks must be executed on the UI thread. This method must be called from the UI thread.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, issueId, storyId);
    }

    /*
     * LOADS NOTE PREVIEW TASK.
     */
    protected static void loadNotePreviewAsync(ImageView imageView, String imagePath, boolean thumbnail)
    {
        // validation checks
        if (imageView == null)
            return;

        // delete URL tag if URL is null, since URL is used to check if view has image
        if (imagePath == null)
            imageView.setTag(R.id.load_image_url, imagePath);

        // Same guard as loadImageAsync: skip when the path is already shown or already loading,
        // otherwise cancel the older task.
        if (imagePath == null || loadedWithImage(imagePath, imageView) || !cancelPotentialWork(imagePath, imageView))
            return;

        // save url as a view tag so we know which image was loaded
        imageView.setTag(R.id.load_image_url, imagePath);

        Resources resources = BusinessweekApplication.getInstance().getResources();

        // create task
        BitmapWorkerTask task = new BitmapWorkerTask(imageView, 0, 0, null, resources, false, true, true, thumbnail, null);

        // create placeholder screen image
        Bitmap placeholderBitmap = null;

        // attach bitmap info to view
        AsyncDrawable asyncDrawable = new AsyncDrawable(resources, placeholderBitmap, task);
        imageView.setImageDrawable(asyncDrawable);

        // AsyncTasks must be executed on the UI thread. This method must be called from the UI thread.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagePath, null, null);
    }


    /********************************************************************************/


    /*
     * BITMAP CLASS
     */
    private static class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap>
    {
        private final WeakReference<ImageView> imageViewReference;
        private int reqWidth;
        private int reqHeight;
        private boolean clearBackgroundAndPadding;
        private PhotoViewAttacher attacher;
        private Resources resources;
        private boolean split;
        private String url;
        private String issueId;
        private String storyId;
        private boolean clippings;
        private boolean notePreview;
        private boolean noteThumbnail;
        private LoadImageListener listener;

        public BitmapWorkerTask(ImageView imageView, int reqWidth, int reqHeight, PhotoViewAttacher attacher, Resources resources, boolean split, boolean clippings, boolean notePreview, boolean noteThumbnail, LoadImageListener listener)
        {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.attacher = attacher;
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
            this.resources = resources;
            this.split = split; // flag for if large image should be split across multiple ImageViews
            this.clippings = clippings;
            this.notePreview = notePreview;
            this.noteThumbnail = noteThumbnail;
            this.listener = listener;
        }

        public void setClearBackgroundAndPadding()
        {
            this.clearBackgroundAndPadding = true;
        }

        @Override
        protected Bitmap doInBackground(String... params)
        {
            // Decode bitmap in background
            this.url = params[0];
            this.issueId = params[1];
            this.storyId = params[2];

            Bitmap bitmap = null;

            if (this.notePreview && !TextUtils.isEmpty(this.url))
            {
                File file = new File(this.url);
                if (file.exists())
                {
                    Bitmap fullBitmap = BitmapFactory.decodeFile(url);
                    if (noteThumbnail)
                    {
                        if (fullBitmap != null)
                        {
                            // A thumbnail keeps only the top quarter of the image, e.g. a
                            // 1200x1600 file yields a 1200x400 bitmap.
                            bitmap = Bitmap.createBitmap(fullBitmap, 0, 0, fullBitmap.getWidth(), fullBitmap.getHeight() / 4);
                        }
                    }
                    else {
                        bitmap = fullBitmap;
                    }
                }
            }
            else if (!TextUtils.isEmpty(this.url))
            {
                String filepath = getFilepath(this.url, this.issueId, this.storyId, this.clippings);
                bitmap = decodeSampledBitmapFromPath(filepath, this.reqWidth, this.reqHeight, this.split);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            // A cancelled task still delivers its result here, so the bitmap is dropped to keep it
            // off the view.
            if (isCancelled())
                bitmap = null;

            if (this.imageViewReference != null && bitmap != null)
            {
                ImageView imageView = imageViewReference.get();
                BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
                // Only the task that the view's AsyncDrawable still points to may set the image; a
                // view reused for another URL will reference a newer task.
                if (this == bitmapWorkerTask && imageView != null)
                {
                    // Remove background and padding for passed-in drawables
                    if (this.clearBackgroundAndPadding)
                    {
                        // In portrait the padding sits on the parent, in landscape on the view
                        // itself, so each orientation clears a different one.
                        if (BusinessweekApplication.isPortrait())
                        {
                            ViewParent parent = imageView.getParent();
                            if (parent instanceof ViewGroup)
                            {
                                parent = (ViewGroup) parent;
                                ((ViewGroup) parent).setPadding(0, 0, 0, 0);
                            }
                        }
                        else {
                            imageView.setPadding(0, 0, 0, 0);
                        }

                        imageView.setBackgroundDrawable(null);
                    }

                    int bitmapHeight = bitmap.getHeight();

                    // Bitmaps larger than the cutoff need to be split up and redistributed across multiple ImageViews
                    if (this.split && bitmapHeight > MAX_BITMAP_DIMENSION)
                    {
                        int remainingHeight = bitmapHeight;
                        int bitmapWidth = bitmap.getWidth();

                        // Chunk count rounds up, e.g. a height of 5000 gives ceil(5000 / 2048) = 3
                        // chunks of 2048, 2048 and 904 rows.
                        int numOfChunks = (int) Math.ceil(bitmapHeight / (float) MAX_BITMAP_DIMENSION);

                        ViewParent parent = imageView.getParent();

                        // application context used to create the extra ImageViews for the remaining chunks
                        Context context = BusinessweekApplication.getInstance().getApplicationContext();

                        // for each chunk, create or use a view to put bitmap into
                        for (int i = 0; i < numOfChunks; i ++)
                        {
                            int chunkHeight = remainingHeight > MAX_BITMAP_DIMENSION ? MAX_BITMAP_DIMENSION : remainingHeight;

                            // Chunk i starts at row i * 2048; chunkHeight caps the last one at the
                            // rows that remain, so the source rectangle stays inside the bitmap.
                            Bitmap bitmapChunk = Bitmap.createBitmap(bitmap, 0, i * MAX_BITMAP_DIMENSION, bitmapWidth, chunkHeight);

                            AntiAliasedDrawable background = new AntiAliasedDrawable(this.resources, bitmapChunk);

                            // remainingHeight may go negative after the last chunk; it is not read
                            // again after that.
                            remainingHeight -= MAX_BITMAP_DIMENSION;

                            // if first chunk, use the original viewLayout provided
                            if (i == 0)
                            {
                                imageView.setImageDrawable(background);

                                if (imageView instanceof MaxScaleImageView) {
                                    ((MaxScaleImageView) imageView).setDimensions(bitmapWidth, chunkHeight);
                                }
                            }
                            // else create new viewlayout
                            else if (parent instanceof ViewGroup)
                            {
                                // Chunks after the first go into new views appended to the parent,
                                // so the parent must lay them out below the original view; without
                                // a ViewGroup parent they are dropped.
                                MaxScaleImageView newImage = new MaxScaleImageView(context);
                                newImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                newImage.setAdjustViewBounds(true);
                                newImage.setDimensions(bitmapWidth, chunkHeight);
                                newImage.setImageDrawable(background);

                                ((ViewGroup) parent).addView(newImage);
                            }
                        }
                    }
                    // Default case
                    else
                    {
                        AntiAliasedDrawable background = new AntiAliasedDrawable(this.resources, bitmap);
                        imageView.setImageDrawable(background);

                        // If attacher exist, must be updated (bitmap must be set!)
                        if (attacher != null)
                            attacher.update();
                    }
                }

                // The listener runs whenever a bitmap was decoded, even if the view was gone or
                // taken over by a newer task.
                if (listener != null)
                {
                    listener.onLoadComplete();
                }
            }
        }
    }

    /*
     * CUSTOM DRAWABLE CLASS TO ATTACH ASYNC TASK TO DRAWABLE
     */
    static private class AsyncDrawable extends AntiAliasedDrawable
    {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask)
        {
            super(res, bitmap);
            // A weak reference so the drawable does not keep a finished or cancelled task alive.
            bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask()
        {
            return bitmapWorkerTaskReference.get();
        }
    }


    /*
     * HELPER METHODS
     */

    private static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight, boolean split)
    {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight without allocating pixels; inSampleSize
        // is chosen from them before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        if (split)
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, true);
        else
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, false);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, options);
    }

    private static String getFilepath(String url, String issueId, String storyId, boolean clippings)
    {
        String filepath = null;

        if (url != null)
        {
            String filename = CacheUtils.getMediaFilename(url);

            // Layout is files dir, then an optional Clippings folder, then issueId and storyId
            // folders when given, then the media filename; storyId is ignored without issueId.
            filepath = CacheUtils.getFilesDir() + File.separator;

            if (clippings)
                filepath += "Clippings" + File.separator;

            if (issueId != null && storyId != null)
                filepath += issueId + File.separator + storyId + File.separator + filename;
            else if (issueId != null)
                filepath += issueId + File.separator + filename;
            else
                filepath += filename;
        }

        return filepath;
    }

    /*
     * Convenience function - @param widthConstrained If true, will scale based on width. Otherwise, will use the greater ratio of width or height.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, boolean widthConstrained)
    {
        // Raw height and width of image
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;

        // if reqWidth and reqHeight weren't passed, use screen size
        if (reqWidth == 0 || reqHeight == 0)
        {
            int screenWidth = BusinessweekApplication.getScreenWidth();
            int screenHeight = BusinessweekApplication.getScreenHeight();

            float widthRatio = (float) width / (float) screenWidth;
            float heightRatio = (float) height / (float) screenHeight;

            // widthConstrained uses only the width ratio, so tall split images are sampled by
            // width and their height is handled by chunking.
            float maxRatio = widthConstrained ? widthRatio : Math.max(widthRatio, heightRatio);

            // down-sample in powers of 2 once the image is at least 1.5x the screen size
            if (maxRatio >= 1.5f)
            {
                // E.g. a 4000-pixel-wide image on a 1080-wide screen gives ratio 3.7, so
                // inSampleSize 4.
                if (maxRatio >= 6.0f)
                    inSampleSize = 8;
                else if (maxRatio >= 3.0f)
                    inSampleSize = 4;
                else if (maxRatio >= 1.5f)
                    inSampleSize = 2;
            }

            DebugUtils.Log.i(TAG, "imageWidth=" + options.outWidth + " / screenWidth=" + screenWidth + ", imageHeight=" + options.outHeight + " / screenHeight=" + screenHeight + ", maxRatio=" + maxRatio + ", inSampleSize=" + inSampleSize);

        }
        else if (width > reqWidth || height > reqHeight)
        {
            // Rounded ratios of the image size to the requested size
            int halfWidth = Math.round((float) width / (float) reqWidth);
            int halfHeight = Math.round((float) height / (float) reqHeight);

            // Use the width ratio if width constrained, otherwise the smaller of the two ratios
            inSampleSize = widthConstrained || halfWidth < halfHeight ? halfWidth : halfHeight;

            // a ratio rounded down to 0 would never grow below
            if (inSampleSize < 1)
                inSampleSize = 1;

            // while the width (or, unless width constrained, the height) is still above the max, double the sample size
            while ((float) width / (float) inSampleSize > (float) MAX_BITMAP_DIMENSION || (!widthConstrained && (float) height / (float) inSampleSize > (float) MAX_BITMAP_DIMENSION))
                inSampleSize *= 2;

            DebugUtils.Log.i(TAG, "imageWidth=" + width + " / reqWidth=" + reqWidth + ", imageHeight=" + height + " / reqHeight=" + reqHeight + ", inSampleSize=" + inSampleSize);
        }

        return inSampleSize;
    }

    /*
     * Returns true and cancels task if the view's bitmap has a different URL than the new image being loaded.
     */
    private static boolean cancelPotentialWork(String url, ImageView imageView)
    {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null)
        {
            final String taskUrl = bitmapWorkerTask.url;
            // If task's URL is null or different, allow loading.
            // Return false if the URL is the same so we don't reload something already being loaded
            if (taskUrl != null && taskUrl.equalsIgnoreCase(url))
                return false;
            // Cancel previous task since its URL doesn't match what we're trying to load
            else
                bitmapWorkerTask.cancel(true);
        }

        return true;
    }

    /*
     * Returns true if the url in the view's tag matches the new URL and if the view's drawable isn't null
     */
    private static boolean loadedWithImage(String url, ImageView imageView)
    {
        // pull URL tag
        String urlTag = (String) imageView.getTag(R.id.load_image_url);

        // pull drawable and bitmap associated with view
        Drawable drawable = imageView.getDrawable();
        Bitmap bitmap = null;
        if (drawable != null && drawable instanceof BitmapDrawable)
            bitmap = ((BitmapDrawable) drawable).getBitmap();

        // If our new target URL matches the view's tagged URL and the new URL isn't null and the imageView has a bitmap, then we assume it's
        // already been loaded with the same image
        return (urlTag != null && urlTag.equalsIgnoreCase(url) && drawable != null && bitmap != null);
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView)
    {
        if (imageView != null)
        {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable)
            {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                // Returns null once the task has been collected, which callers treat as no pending
                // work.
                return asyncDrawable.getBitmapWorkerTask();
            }
        }

        return null;
    }
}
