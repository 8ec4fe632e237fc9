package com.torlelor.mobile.containers;

/**
 * Interface that mimics a Map, with the calls HashtableMap implements.
 */
public interface IMap {

  Object insert(Object key, Object value);
  Object erase(Object key);
  EnumerationWrapper keys();
  EnumerationWrapper elements();
  void clear();
  Object find(Object key);
  int size();

}
