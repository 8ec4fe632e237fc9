package com.torlelor.android.optional.interfaces;

import android.view.View;

/**
 * Interface that makes the View.setOnDragListener method optional.
 */
public interface IOptionalOnDragListener {
    /**
     * Attaches a drag listener to the given view.
     */
    void setOnDragListener(View v);
}
