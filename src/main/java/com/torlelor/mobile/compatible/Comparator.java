package com.torlelor.mobile.compatible;

/**
 * Interface equivalent to java.util.Comparator.
 */
public interface Comparator {
  /**
   * Same contract as java.util.Comparator: a negative, zero or positive result for less, equal or
   * greater.
   */
  int compare(Object left, Object right);
}
