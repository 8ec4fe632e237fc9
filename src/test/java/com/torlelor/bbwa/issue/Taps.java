package com.torlelor.bbwa.issue;

import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;

/**
 * A tap on a view: a click if the view handles clicks, else an item click on the list row that
 * holds it.
 */
public final class Taps {
    private Taps() {
    }

    /**
     * Climbs from view to the first ancestor with a click listener and clicks it, stopping below
     * any AdapterView. If nothing below the list is clickable, the list's direct child gets an
     * item click with its position and id. Outside any list, view itself is clicked.
     */
    public static void tap(View view) {
        View row = view;
        ViewParent parent = view.getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            if (row.hasOnClickListeners()) {
                row.performClick();
                return;
            }
            row = (View) parent;
            parent = parent.getParent();
        }
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }
}
