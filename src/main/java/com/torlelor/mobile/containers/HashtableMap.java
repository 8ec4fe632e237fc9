/*
 * Implements IMap over java.util.Hashtable, mapping insert, erase and find onto put, remove and
 * get.
 */
package com.torlelor.mobile.containers;

import java.util.Hashtable;

/**
 * The HashtableMap class can be used in lieu of java.util.Map.
 */
public class HashtableMap implements IMap {

  /**
   * Protected, so subclasses can work with the backing table directly.
   */
  protected final Hashtable mMap;

  public HashtableMap() {
    mMap = new Hashtable();
  }

  public HashtableMap(int intialCapacity) {
    mMap = new Hashtable(intialCapacity);
  }

  @Override
  public Object insert(Object key, Object value) {
    // Returns the value previously stored for the key, or null if there was none; Hashtable throws
    // NullPointerException for a null key or value.
    return mMap.put(key, value);
  }

  @Override
  public Object erase(Object key) {
    return mMap.remove(key);
  }

  @Override
  public EnumerationWrapper keys() {
    return new EnumerationWrapper(mMap.keys());
  }

  @Override
  public EnumerationWrapper elements() {
    return new EnumerationWrapper(mMap.elements());
  }

  @Override
  public void clear() {
    mMap.clear();
  }

  @Override
  public Object find(Object key) {
    return mMap.get(key);
  }

  @Override
  public int size() {
    return mMap.size();
  }

}
