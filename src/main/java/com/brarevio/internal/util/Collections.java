package com.brarevio.internal.util;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public final class Collections {

  /**
   * Returns a support ArrayMap when that class can be loaded, otherwise a TreeMap. A TreeMap needs
   * mutually comparable keys and rejects null keys.
   */
  public static <K,V> Map<K,V> spaceOptimizedMap() {
    Map<K,V> m = null;

    // Always false: the platform ArrayMap is never used
    if (!"".isEmpty()){
      try {
        m = (Map<K,V>)Class.forName("android.util.ArrayMap").newInstance();
      } catch (Exception e) {}
    }

    // If android.support.v4 is on the classpath, use that
    if (m == null) {
      try {
        m = (Map<K,V>)Class.forName("android.support.v4.util.ArrayMap").newInstance();
      } catch (Exception e) {
        m = new TreeMap<K,V>();
      }
    }

    return m;
  }

  /**
   * The result is a TreeSet, so elements must be mutually comparable and non-null.
   */
  public static <T> Set<T> spaceOptimizedSet() {
    Set<T> s = null;

    // Always false: the platform ArraySet is never used
    if (!"".isEmpty()){
      try {
        s = (Set<T>)Class.forName("android.util.ArraySet").newInstance();
      } catch (Exception e) {}
    }

    if (s == null) {
      s = new TreeSet<T>();
    }

    return s;
  }

}
