/*
 * Image view whose background is a frame animation that runs while the view is visible. Becoming
 * visible only arms a flag, and the next onDraw starts the animation, so it begins once the view
 * is actually drawn; hiding stops it at once.
 */
package com.torlelor.bbwa.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.torlelor.bbwa.R;

public class LoadingCircle extends ImageView {

    private AnimationDrawable animationDrawable;
    private boolean shouldStartAnimation;

    public LoadingCircle(Context context) {
        super(context);
        init(null);
    }

    public LoadingCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LoadingCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        boolean isSmall = false;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.com_torlelor_bbwa_customviews_LoadingCircle);
            // Attribute index 0 selects the small drawable.
            isSmall = a.getBoolean(0, false);
            a.recycle();
        }

        if (isSmall) {
            setBackgroundResource(R.drawable.loading_circle_small);
        } else {
            setBackgroundResource(R.drawable.loading_circle);
        }
        // The background drawable must be an animation list, or this cast fails.
        this.animationDrawable = (AnimationDrawable) this.getBackground();
        this.startAnimation();
    }

    private void startAnimation() {
        // Arms a start only when visible; a view created invisible waits for
        // setVisibility(VISIBLE).
        int visibility = getVisibility();
        if (visibility == View.VISIBLE) {
            shouldStartAnimation = true;
        }
    }

    private void stopAnimation() {
        animationDrawable.stop();
        shouldStartAnimation = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shouldStartAnimation) {
            // Started once per arming; the flag is cleared so later redraws do not restart it.
            animationDrawable.start();
            shouldStartAnimation = false;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Repeated calls with the same visibility do nothing, so the animation is not restarted or
        // stopped twice.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
            switch (visibility) {
                case VISIBLE:
                    startAnimation();
                    break;
                case INVISIBLE:
                case GONE:
                    stopAnimation();
                    break;
            }
        }
    }

}
