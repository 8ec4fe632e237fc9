/*
 * Interpolates one layout dimension linearly between two pixel sizes, writing it into the view's
 * layout params on each frame.
 */
package com.torlelor.bbwa.issue;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's height (or width) from start to end pixels by changing its layout params.
 */
public class ResizeAnimation extends Animation {

    private final View view;
    private final int start;
    private final int end;
    private final boolean vertical;

    public ResizeAnimation(View view, int start, int end, boolean vertical) {
        this.view = view;
        this.start = start;
        this.end = end;
        this.vertical = vertical;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, start 100 and end 300 at interpolatedTime 0.25 give 100 + 200 * 0.25 = 150;
        // the cast truncates toward zero.
        int size = (int) (start + (end - start) * interpolatedTime);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (vertical) {
            params.height = size;
        } else {
            params.width = size;
        }
        // Changing the params alone does not re-measure the view, so a layout pass is requested on
        // every frame.
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the framework that this animation changes the view's bounds.
        return true;
    }
}
