/*
 * Image view that, once setDimensions supplies the image size, sizes itself to that aspect ratio,
 * filling the available width or, after setMaxWidth(false), the available height.
 */
package com.torlelor.bbwa.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaxScaleImageView extends ImageView {

    private int mImageWidth = 0;
    private int mImageHeight = 0;
    private boolean mMaxWidth = true;

    public MaxScaleImageView(Context context) {
        super(context);
    }

    public MaxScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDimensions(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    public void setMaxWidth(boolean isMaxWidth) {
        mMaxWidth = isMaxWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a nonzero size on both sides it measures like a plain ImageView, which also
        // keeps the divisions below from dividing by zero.
        if (mImageWidth == 0 || mImageHeight == 0) {

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        } else {
            int measuredWidth;
            int measuredHeight;

            if (mMaxWidth) {
                measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
                // Multiplies before dividing so integer truncation happens once: a 400x300 image
                // given 800 pixels of width gets height 600.
                measuredHeight = measuredWidth * mImageHeight / mImageWidth;
            } else {
                measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
                measuredWidth = measuredHeight * mImageWidth / mImageHeight;
            }

            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }
}
