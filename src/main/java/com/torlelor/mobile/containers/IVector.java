package com.torlelor.mobile.containers;

import java.util.Enumeration;

/**
 * Interface that mimics a Vector define in java.util <br/>
 * All methods are declared in order alphabetically defined in the class Vector.
 */

public interface IVector {

  void addElement(Object obj);
  boolean contains(Object elem);
  /**
   * The array must already hold at least size() elements; Vector.copyInto throws otherwise.
   */
  void copyInto(Object[] anArrayOfTheCorrectSize);
  Object elementAt(int index);
  Enumeration elements();
  /**
   * firstElement and lastElement throw on an empty vector rather than returning null.
   */
  Object firstElement();
  Object get(int index);
  int indexOf(Object elem);
  void insertElementAt(Object obj, int index);
  boolean isEmpty();
  Object lastElement();
  void removeAllElements();
  boolean removeElement(Object obj);
  void removeElementAt(int index);
  void setElementAt(Object obj, int index);
  void setSize(int newSize);
  int size();

}
