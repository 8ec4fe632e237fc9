package com.torlelor.bbwa.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.debug.DebugUtils;

import java.lang.ref.WeakReference;

/**
 * Receives download cover image broadcasts from the Download Service and load the downloaded cover image
 * into the specified ImageView.
 */
public class DownloadCoverImageReceiver extends BroadcastReceiver {

    /**
     * Tag used for log output from this receiver.
     */
    private static final String TAG = DownloadCoverImageReceiver.class.getSimpleName();

    /**
     * Held weakly so a registered receiver does not keep the view hierarchy alive after its screen
     * is gone; onReceive does nothing once the group is collected.
     */
    private final WeakReference<ViewGroup> viewGroupReference;

//==============================================================================
// Initialization
//==============================================================================

    /**
     * Constructor
     */
    public DownloadCoverImageReceiver(ViewGroup viewGroup) {
        viewGroupReference = new WeakReference<ViewGroup>(viewGroup);
    }

//==============================================================================
// Register and Unregister
//==============================================================================

    /**
     * Registers a download cover image receiver
     */
    public void register() {
        // Registration and unregistration both use the application context, so they reach the same
        // LocalBroadcastManager instance whatever screen created the receiver.
        Context context = BusinessweekApplication.getInstance().getApplicationContext();
        IntentFilter intentFilter = new IntentFilter(context.getString(R.string.ACTION_ISSUE_COVER_IMAGE_DOWNLOADED));
        LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter);
    }

    /**
     * Unregisters the download cover image receiver
     */
    public void unregister() {
        Context context = BusinessweekApplication.getInstance().getApplicationContext();
        try {
            // Can be called more than once; an IllegalArgumentException here is treated as
            // "already unregistered" and is only logged.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            DebugUtils.Log.i(TAG, "Receiver already unregistered.");
        }
    }


//==============================================================================
// On Receive
//==============================================================================

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast carries the cover image's cache url, which is also the tag that
        // DownloadManager put on each waiting ImageView.
        String cacheUrl = intent.getStringExtra(context.getString(R.string.tag_download_issue_cover_image_url));
        if (viewGroupReference != null && cacheUrl != null) {
            // Get ViewGroup
            ViewGroup viewGroup = viewGroupReference.get();
            // Null when the view group has already been garbage collected; the broadcast is then
            // ignored.
            if (viewGroup != null) {
                // Get all ImageViews with the associated tag and load the downloaded cover image
                View imageView = viewGroup.findViewWithTag(cacheUrl);
                // findViewWithTag returns only the first match, so the loop keeps searching until
                // no view carries the url tag. Clearing the found view's tag below is what lets the
                // next search find a different view.
                while (imageView != null) {
                    if (imageView instanceof ImageView) {
                        ImageView coverImageView = (ImageView) imageView;
                        // The current drawable (the placeholder set while waiting) and scale type
                        // are passed on, so the view keeps showing them until the cached image has
                        // loaded.
                        Drawable placeholderDrawable = coverImageView.getDrawable();
                        ImageView.ScaleType scaleType = coverImageView.getScaleType();

                        // Obtain custom requested dimensions for the image view if any.
                        int reqWidth = 0;
                        // Zero means no requested size, matching the default of the
                        // DownloadManager overload without dimensions.
                        int reqHeight = 0;
                        Object objectReqWidth = coverImageView.getTag(R.id.download_cover_image_req_width);
                        Object objectReqHeight = coverImageView.getTag(R.id.download_cover_image_req_height);
                        // The size tags are read only when they hold an Integer; any other value
                        // leaves the size at 0.
                        if (objectReqWidth != null && objectReqWidth instanceof Integer) {
                            reqWidth = (Integer) objectReqWidth;
                        }
                        if (objectReqHeight != null && objectReqHeight instanceof Integer) {
                            reqHeight = (Integer) objectReqHeight;
                        }

                        // Load image from cache
                        CacheManager.getInstance(context).loadImageAsync(coverImageView, cacheUrl, null, null,
                                reqWidth, reqHeight, placeholderDrawable, scaleType);

                        // Clear image view's tag extras
                        coverImageView.setTag(null);
                        // Clearing the url tag first ends this view's part in the loop; the size
                        // tags are cleared too so values from this request are not reused later.
                        coverImageView.setTag(R.id.download_cover_image_req_width, null);
                        coverImageView.setTag(R.id.download_cover_image_req_height, null);
                    } else {
                        imageView.setTag(null);
                    }
                    imageView = viewGroup.findViewWithTag(cacheUrl);
                }
            }
        }
    }
}
