/*
 * Factory contract for the package's maps, sets, vectors, lists and comparators, letting callers
 * swap the container implementations in use.
 */
package com.torlelor.mobile.containers;

import java.util.Comparator;
import java.util.List;

public interface IContainerFactory {
  IMap newMap();
  IMap newMap(int capacity);
  ISet newSet();
  ISet newSet(ISet set);
  IVector newVector();
  IVector newVector(int capacity);
  @SuppressWarnings("rawtypes")
  List newArrayList();
  @SuppressWarnings("rawtypes")
  List newArrayList(int capacity);
  /**
   * Adapts a package comparator into a java.util.Comparator.
   */
  Comparator newComparator(com.torlelor.mobile.compatible.Comparator compatbileComparator);
}
