/*
 * Declares one no-argument startDrag call for implementations to supply.
 */
package com.torlelor.android.optional.interfaces;

public interface IOptionalDragShadowBuilder {
    void startDrag();
}
