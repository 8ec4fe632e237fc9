package com.torlelor.bbwa.customviews;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;

import java.util.ArrayList;

/**
 * Custom view pager which produces rotation on pages. The view pager do not
 * provide  any actual rotation graphics capability
 * It just changes the view's transformation matrix.
 */
public class RotateViewPager extends ViewPager {
    private Camera camera;
    private float maxRotation = 15;
    private ArrayList<Integer> childViewIds;
    private boolean transformationEnabled;

    private OnPageChangeListener userPageChangeListener;
    /**
     * This wraps the caller's listener so that scroll-state changes can switch the rotation
     * redraws on and off before the state is forwarded.
     */
    private OnPageChangeListener rotatePageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 0 is the idle scroll state, so continuous redraws stop once the pager settles.
            if (state == 0) {
                setTranformationEnabled(false);
            }
            else {
                setTranformationEnabled(true);
            }
            if (userPageChangeListener != null) {
                userPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (userPageChangeListener != null) {
                userPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (userPageChangeListener != null) {
                userPageChangeListener.onPageSelected(position);
            }
        }
    };

    public RotateViewPager(Context context) {
        super(context);
        init();
    }

    public RotateViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        camera = new Camera();
        // Without this, getChildStaticTransformation is never called and no rotation is applied.
        setStaticTransformationsEnabled(true);
        // Passing null installs the internal listener while leaving no user listener.
        setOnPageChangeListener(null);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // if someone is trying to register a onPageChangeListener, save that and register ourselves instead
        userPageChangeListener = listener;
        // The internal listener is always the one registered, so every page event goes through it
        // first.
        super.setOnPageChangeListener(rotatePageChangeListener);
    }

    public void addChildViewIdToTransformation(int viewId) {
        if (childViewIds == null) {
            childViewIds = new ArrayList<Integer>();
        }
        childViewIds.add(viewId);
    }

    /**
     * This removes by value rather than by index, which is why the id is boxed.
     */
    public void removeChildViewIdToTransformation(int viewId) {
        if (childViewIds == null) {
            childViewIds = new ArrayList<Integer>();
        }
        childViewIds.remove(Integer.valueOf(viewId));
    }

    public void setMaxRotation(float degrees) {
        maxRotation = degrees;
    }


    /*
     * Produce the rotation effect through matrix transformation.
     *
     * @see android.support.v4.view.ViewPager#getChildStaticTransformation(android.view.View, android.view.animation.Transformation)
     */
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int childWidth = MeasureSpec.getSize(child.getWidth());
        int childHeight = MeasureSpec.getSize(child.getHeight());

        // Get child position relative to screen center
        int childCenterPosition = child.getLeft() - getScrollX() + (childWidth / 2);
        int distanceFromScreenCenter = (getWidth() / 2) - childCenterPosition;
        // The factor is the distance from the screen centre in child widths; for example, a child
        // one full width to the left gives 1, and the centred child gives 0.
        float rotationFactor = ((float)distanceFromScreenCenter / (float)childWidth);

        // Clamp the factor to [-1, 1]
        if (rotationFactor != 0) {
            if (rotationFactor > 0) {
                rotationFactor = Math.min(rotationFactor, 1);
            }
            else {
                rotationFactor = Math.max(rotationFactor, -1);
            }
        }

        // Fade views as they get closer to 90 degrees
        if (null != childViewIds && childViewIds.size() > 0) {
            // Beyond 90% of the maximum rotation the listed views are hidden completely rather
            // than faded.
            if ((rotationFactor >= 0.90f) || (rotationFactor <= -0.90f)) {
                for (Integer viewId: childViewIds) {
                    View v = child.findViewById(viewId);
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                }
            }
            else {
                for (Integer viewId: childViewIds) {
                    View v = child.findViewById(viewId);
                    if (v != null) {
                        // Make it visible if it was hidden.
                        v.setVisibility(View.VISIBLE);
                        // The alpha falls linearly with the rotation; for example, a factor of 0.5
                        // gives an alpha of 0.5.
                        v.setAlpha(1.0f - Math.abs(rotationFactor));
                    }
                }
            }
        }// if ids for fading

        float rotation = maxRotation * rotationFactor;
        Matrix matrix = t.getMatrix();

        // Save and restore keep each child's rotation from accumulating in the shared Camera.
        camera.save();
        camera.rotateY(rotation);
        camera.getMatrix(matrix);
        camera.restore();

        // center the matrix at the center of the view
        // The rotation takes place along the y axis so the rotation will be a vertical
        // plane. Similarly if the rotation takes along x axis, the rotation will be
        // horizontal plane.
        matrix.preTranslate(-(childWidth / 2), -(childHeight / 2));
        matrix.postTranslate((childWidth / 2), childHeight / 2);

        if (transformationEnabled) {
            // Invalidating each child during a scroll forces the transformation to be recomputed
            // every frame; when idle it is not.
            child.invalidate(); // Refresh the views for transformation.
        }

        // Returning true tells the parent to apply the transformation for every child.
        return true;
    }

    /**
     * Enabling invalidates all children at once so that the rotation starts on the first scroll
     * frame.
     */
    private void setTranformationEnabled(boolean enabled) {
        transformationEnabled = enabled;
        if (transformationEnabled) {
            int childCount = getChildCount();
            for (int i = 0 ; i < childCount; i++) {
                View child = getChildAt(i);
                if (null != child) {
                    child.invalidate();
                }
            }
        }
    }
}
