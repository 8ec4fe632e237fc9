/*
 * Receives the value at a newly selected point, or notice of deselection.
 */
package com.torlelor.mobile.ui.chart;

public interface SelectionListener {

    void onSelected(double value);

    void onUnSelected();

}
