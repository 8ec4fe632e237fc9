/*
 * Callback receiving the issue index at the top of the scrolled list.
 */
package com.torlelor.bbwa.coverflow;

public interface CoverFlowListener {
    void onPositionSelected(int position);
}
