package com.torlelor.mobile.containers;

/**
 * Interface that mimics a Set, with the calls VectorSet implements.
 */
public interface ISet {

  boolean erase(Object key);
  Object find(Object key);
  void insert(Object key);
  int count(Object key);
  void clear();
  boolean empty();
  EnumerationWrapper keys();
  Object begin();
  int size();

}
