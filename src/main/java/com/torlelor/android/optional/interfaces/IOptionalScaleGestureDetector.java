package com.torlelor.android.optional.interfaces;

import android.view.MotionEvent;

/**
 * A scale gesture detector whose implementation is loaded by name, so callers have no
 * compile-time dependency on the platform's ScaleGestureDetector.
 */
public interface IOptionalScaleGestureDetector {

    /**
     * Passes a touch event to the detector.
     *
     * @param event The touch event.
     * @return Whether the event was handled.
     */
    public boolean onTouchEvent(MotionEvent event);

    /** @return The x coordinate of the gesture's focal point. */
    public float getFocusX();

    /** @return The y coordinate of the gesture's focal point. */
    public float getFocusY();

    /** @return The current distance between the fingers of the gesture, in pixels. */
    public float getCurrentSpan();

    /** @return The distance between the fingers at the previous event, in pixels. */
    public float getPreviousSpan();
}
