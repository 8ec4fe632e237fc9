/*
 * Pans by integer increments, returning a float, and reports integer minimum and maximum pan.
 */
package com.torlelor.mobile.ui;

public interface Panable {
    public float pan(int increments);
    public int getMinPan();
    public int getMaxPan();
}
