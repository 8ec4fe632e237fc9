/*
 * Wraps an ImageView so that callers can load images through Glide with a cross-fade. Each
 * loadImage overload builds one request into this view. The overloads taking ImageOptions turn
 * them into Glide RequestOptions through buildRequestOption. The overloads taking
 * ImageLoaderCallbacks also forward the outcome to the caller. roundedRadius is the only shared
 * state, and it is read when a request is built, so it must be set before loadImage is called.
 * clear stops this view's current request.
 */
package com.torritra.customLayouts.image

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import core2.maz.com.core2.utills.customviews.image.BlurTransformation

import java.io.File

open class MazImageView : ImageView {
    private val DAFAULT_RADIUS = 20
    /**
     * Corner radius in pixels for CENTER_CROP_ROUNDED; changing it after loadImage does not affect
     * a request already built.
     */
    var roundedRadius = DAFAULT_RADIUS


    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Glide.with(view).clear(view) cancels any pending load for this view and releases the
     * resource it holds.
     */
    fun clear() {
        val imageView = this
        Glide.with(imageView).clear(imageView)
    }

    /**
     * A null url starts no request, so whatever image is already shown stays.
     */
    fun loadImage(url: String?) {
        if (url != null) {
            Glide.with(context)
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(this)
        }
    }

    fun loadImage(url: String?, imageOptions: ImageOptions) {
        if (url != null) {
            val imageRequest = Glide.with(context)
                .load(url)
                .apply(buildRequestOption(imageOptions))
                .transition(DrawableTransitionOptions.withCrossFade())
            imageRequest.into(this)
        }
    }

    /**
     * Unlike the String overloads, there is no null check here because File is non-nullable.
     */
    fun loadImage(url: File, imageOptions: ImageOptions) {
        Glide.with(context).load(url).apply(buildRequestOption(imageOptions))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(this)
    }

    /**
     * No ImageOptions are applied, so Glide's defaults hold apart from the cross-fade.
     */
    fun loadImage(url: String, imageLoaderCallbacks: ImageLoaderCallbacks) {
        Glide.with(context)
            .load(url)
            .listener(object : RequestListener<Drawable?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    imageLoaderCallbacks.onFailed(e)
                    // Returning false lets Glide go on to handle the failure on the target itself,
                    // so an error drawable is still shown if one is set.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    imageLoaderCallbacks.onSuccess(resource)
                    // Returning false keeps Glide setting the drawable on this view; the callback
                    // only observes.
                    return false
                }
            })
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(this)
    }

    fun loadImage(url: String, imageOptions: ImageOptions, imageLoaderCallbacks: ImageLoaderCallbacks) {
        // Options are applied before the listener, so placeholders and the transform work as in
        // the callback-free overloads.
        Glide.with(context).load(url).apply(buildRequestOption(imageOptions)).listener(object : RequestListener<Drawable?> {
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    imageLoaderCallbacks.onSuccess(resource)
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    imageLoaderCallbacks.onFailed(e)
                    return false
                }
            })
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(this)
    }

    /**
     * Starts from empty RequestOptions and applies each non-null field in a fixed order:
     * placeholders, priority, disk cache, transform, size, error. Transform is a single enum
     * value, so at most one transform branch matches. For example, CENTER_CROP_ROUNDED with the
     * default radius gives a center crop followed by 20 px corners.
     */
    fun buildRequestOption(imageOptions: ImageOptions): RequestOptions {
        val requestOptions = RequestOptions()

        if (imageOptions.placeHolder != null) {
            requestOptions.placeholder(imageOptions.placeHolder)
        }

        if (imageOptions.placeHolderInt != null) {
            requestOptions.placeholder(imageOptions.placeHolderInt!!)
        }

        if (imageOptions.priority != null) {
            // Only HIGH and IMMEDIATE are mapped; any other Priority value throws.
            when (imageOptions.priority) {
                Priority.HIGH -> requestOptions.priority(com.bumptech.glide.Priority.HIGH)
                Priority.IMMEDIATE -> requestOptions.priority(com.bumptech.glide.Priority.IMMEDIATE)
                else -> throw NoWhenBranchMatchedException()
            }
        }

        if (imageOptions.diskStrategy != null) {
            when (imageOptions.diskStrategy) {
                CacheStrategy.SOURCE -> {
                    // SOURCE maps to DATA, which caches the unmodified retrieved data rather than
                    // the transformed result.
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA)
                }

                else -> throw NoWhenBranchMatchedException()
            }
        }

        if (imageOptions.transform == TransformImage.CENTER_CROP) {
            requestOptions.centerCrop()
        }

        // center crop rounded
        if (imageOptions.transform == TransformImage.CENTER_CROP_ROUNDED) {
            // The crop runs first, so the corners are rounded on the cropped bounds.
            requestOptions.transforms(CenterCrop(), RoundedCorners(roundedRadius))
        }

        if (imageOptions.transform == TransformImage.OPTIONAL_FIT_CENTER) {
            requestOptions.optionalFitCenter()
        }

        if (imageOptions.transform == TransformImage.BLUR) {
            requestOptions.transform(BlurTransformation(5, 2))
        }

        if (imageOptions.transform == TransformImage.CENTER_INSIDE) {
            requestOptions.centerInside()
        }

        if (imageOptions.transform == TransformImage.FIT_CENTER) {
            requestOptions.fitCenter()
        }

        if (imageOptions.dimensions != null) {
            // Forces the decoded size to these pixel dimensions instead of the view's measured
            // size.
            requestOptions.override(imageOptions.dimensions!!.width, imageOptions.dimensions!!.height)
        }

        if (imageOptions.errorPlaceHolder != null) {
            // This resource is shown when the load fails.
            requestOptions.error(imageOptions.errorPlaceHolder!!)
        }

        return requestOptions
    }
}
