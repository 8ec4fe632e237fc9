/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.torlelor.mobile.ui.chart;

class GridLayout {
}
