package com.torlelor.mobile.containers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ContainerFactory implements IContainerFactory {
  /**
   * Process-wide default. Every later factory() call returns whatever setFactory last stored,
   * including the vectors VectorSet creates internally.
   */
  private static IContainerFactory sFactory = new ContainerFactory();

  /**
   * Gets the factory being used to create containers and collections.
   *
   * @return The factory being used to create SDK containers and collections.
   */
  public static IContainerFactory factory() {
    return sFactory;
  }

  /**
   * Sets the factory being used to create containers and collections.
   *
   * @param factory The factory to use for creating SDK containers and collections.
   */
  public static void setFactory(IContainerFactory factory) {
    // Affects only containers created after the call. Existing containers keep their backing.
    sFactory = factory;
  }

  // Default implementations use java.util. Override methods if you are using a different implementation.

  @Override
  public IMap newMap() {
    // Hashtable-backed, so null keys or values throw NullPointerException.
    return new HashtableMap();
  }
  @Override
  public IMap newMap(int capacity) {
    return new HashtableMap(capacity);
  }
  @Override
  public ISet newSet() {
    // Vector-backed set, so membership checks are linear scans.
    return new VectorSet();
  }

  @Override
  public ISet newSet(ISet set) {
    return new VectorSet(set);
  }

  @Override
  public IVector newVector() {
    return new VectorVector();
  }

  @Override
  public IVector newVector(int capacity) {
    return new VectorVector(capacity);
  }

  @Override
  @SuppressWarnings("rawtypes")
  public List newArrayList() {
    return new ArrayList();
  }

  @Override
  @SuppressWarnings("rawtypes")
  public List newArrayList(int capacity) {
    return new ArrayList(capacity);
  }

  /**
   * Adapts the compatible Comparator to java.util.Comparator by forwarding compare unchanged.
   */
  private static class ComparatorProxy implements Comparator {

    private final com.torlelor.mobile.compatible.Comparator mImpl;

    public ComparatorProxy(com.torlelor.mobile.compatible.Comparator implComparator) {
      mImpl = implComparator;
    }

    @Override
    public int compare(Object o1, Object o2) {
      return mImpl.compare(o1, o2);
    }

  }

  @Override
  public Comparator newComparator(
      com.torlelor.mobile.compatible.Comparator compatbileComparator) {
    return new ComparatorProxy(compatbileComparator);
  }

}
