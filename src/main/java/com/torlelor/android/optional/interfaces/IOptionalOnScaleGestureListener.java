package com.torlelor.android.optional.interfaces;

/**
 * The listener that is used to notify when a scale gesture occurs with the Optional
 * ScaleGestureDetector.
 */
public interface IOptionalOnScaleGestureListener {
    /**
     * Responds to scaling events for a gesture in progress.
     *
     * @param detector The detector reporting the event.
     * @return Whether or not the detector should consider this event as handled.
     */
    public boolean onScale(IOptionalScaleGestureDetector detector);

    /**
     * Responds to the beginning of a scaling gesture.
     *
     * @param detector The detector reporting the event.
     * @return Whether or not the detector should continue recognizing this gesture.
     */
    public boolean onScaleBegin(IOptionalScaleGestureDetector detector);

    /**
     * Responds to the end of a scale gesture.
     *
     * @param detector The detector reporting the event.
     */
    public void onScaleEnd(IOptionalScaleGestureDetector detector);
}
