package com.torlelor.android.optional.interfaces;

import android.view.View;

/**
 * Interface definition for a callback to be invoked when a drag event is dispatched to a view.
 */
public interface IOptionalOnDragListenerDelegate {

    /**
     * Platform-independent names for the drag event kinds. Implementations pass one of these to
     * the delegate instead of a platform drag event.
     */
    public enum Event {
        ACTION_DRAG_STARTED, ACTION_DRAG_ENTERED, ACTION_DRAG_LOCATION, ACTION_DRAG_EXITED,
        ACTION_DROP, ACTION_DRAG_ENDED,
    }

    /**
     * Called when a drag event is dispatched to a view.
     *
     * @param v     The View that the drag event was dispatched to.
     * @param event The kind of drag event.
     * @return true if the listener has consumed the event, false otherwise.
     */
    boolean onDrag(View v, Event event);
}
