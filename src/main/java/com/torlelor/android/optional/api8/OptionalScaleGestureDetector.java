/*
 * Adapts the platform ScaleGestureDetector to the optional interfaces: touch events go straight to
 * the platform detector, and its three gesture callbacks are relayed to the optional listener.
 */
package com.torlelor.android.optional.api8;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.torlelor.android.optional.interfaces.IOptionalOnScaleGestureListener;
import com.torlelor.android.optional.interfaces.IOptionalScaleGestureDetector;

/**
 * IOptionalScaleGestureDetector over the platform's ScaleGestureDetector (API 8). ChartView loads
 * it by name with the (Context, IOptionalOnScaleGestureListener) constructor.
 */
public class OptionalScaleGestureDetector implements IOptionalScaleGestureDetector {

    private final ScaleGestureDetector mDetector;

    public OptionalScaleGestureDetector(final Context context, final IOptionalOnScaleGestureListener listener) {
        // Each callback passes this wrapper, not the platform detector, so the listener reads
        // focus and span through the optional interface; the booleans from onScaleBegin and
        // onScale go back to the platform detector unchanged.
        mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return listener.onScale(OptionalScaleGestureDetector.this);
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return listener.onScaleBegin(OptionalScaleGestureDetector.this);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                listener.onScaleEnd(OptionalScaleGestureDetector.this);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    @Override
    public float getFocusX() {
        return mDetector.getFocusX();
    }

    @Override
    public float getFocusY() {
        return mDetector.getFocusY();
    }

    @Override
    public float getCurrentSpan() {
        // The span is the distance between the gesture's pointers in pixels; current over previous
        // span gives the scale step, e.g. 300 over 200 is 1.5.
        return mDetector.getCurrentSpan();
    }

    @Override
    public float getPreviousSpan() {
        return mDetector.getPreviousSpan();
    }
}
