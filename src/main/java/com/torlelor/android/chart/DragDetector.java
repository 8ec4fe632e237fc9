package com.torlelor.android.chart;

import android.view.MotionEvent;

/**
 * Detects user drag gestures.
 */
public class DragDetector {
    /**
     * Receives every drag callback. It must be non-null, because it is called without a check.
     */
    private final OnDragListener mListener;
    private boolean mDragging;

    /**
     * Callback interface that is invoked when user is dragging
     */
    public interface OnDragListener {
        public void onStartDrag(MotionEvent event);

        public void onDrag(MotionEvent event);

        public void onEndDrag(MotionEvent event);
    }

    /**
     * Constructor
     *
     * @param listener called when drag events are detected
     */
    public DragDetector(OnDragListener listener) {
        mListener = listener;
    }

    /**
     * Pass {@link MotionEvent} data to this method so that we can detect a drag action
     *
     * @param me movement event
     * @return true if consumed this event
     */
    public boolean onTouchEvent(MotionEvent me) {
        // Start and end are not detected here. The caller decides them through startDrag and
        // endDrag, and this method only forwards ACTION_MOVE while a drag is active.
        boolean consumed = false;
        if (mDragging) {
            switch (me.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    mListener.onDrag(me);
                    consumed = true;
                    break;
                default:
                    break;
            }
        }
        return consumed;
    }

    /**
     * Begin dragging.
     *
     * @param e motion event when user started dragging
     */
    public void startDrag(MotionEvent e) {
        // The flag is set before the callback, so the listener already sees isDragging() as true.
        mDragging = true;
        mListener.onStartDrag(e);
    }

    /**
     * We have ended the drag action
     *
     * @param e motion event when user stopped dragging
     */
    public void endDrag(MotionEvent e) {
        // The flag is cleared before onEndDrag, so later move events are no longer forwarded.
        mDragging = false;
        mListener.onEndDrag(e);
    }

    /**
     * User interface to query if there has been a drag action
     *
     * @return true if drag has started, otherwise false
     */
    public boolean isDragging() {
        return mDragging;
    }

}
