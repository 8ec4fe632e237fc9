/*
 * Implements IVector by forwarding each call to a java.util.Vector, so ordering, index rules and
 * exceptions are Vector's.
 */
package com.torlelor.mobile.containers;

import java.util.Enumeration;
import java.util.Vector;

public class VectorVector implements IVector {

  private final Vector mVector;

  public VectorVector() {
    mVector = new Vector();
  }

  /**
   * The argument is the initial capacity, not a size; the vector starts empty.
   */
  public VectorVector(int intialSize) {
    mVector = new Vector(intialSize);
  }

  @Override
  public void addElement(Object obj) {
    mVector.addElement(obj);
  }

  @Override
  public boolean removeElement(Object obj) {
    return mVector.removeElement(obj);
  }

  @Override
  public boolean contains(Object elem) {
    return mVector.contains(elem);
  }

  @Override
  public void removeAllElements() {
    mVector.removeAllElements();
  }

  @Override
  public boolean isEmpty() {
    return mVector.isEmpty();
  }

  @Override
  public Object firstElement() {
    // Throws NoSuchElementException when empty; lastElement behaves the same.
    return mVector.firstElement();
  }

  @Override
  public Enumeration elements() {
    return mVector.elements();
  }

  @Override
  public int size() {
    return mVector.size();
  }

  @Override
  public void removeElementAt(int index) {
    mVector.removeElementAt(index);
  }

  @Override
  public int indexOf(Object elem) {
    return mVector.indexOf(elem);
  }

  @Override
  public Object elementAt(int index) {
    return mVector.elementAt(index);
  }

  @Override
  public void copyInto(Object[] anArrayOfTheCorrectSize) {
    // The array must be at least size() long, or Vector throws an IndexOutOfBoundsException.
    mVector.copyInto(anArrayOfTheCorrectSize);
  }

  @Override
  public void setElementAt(Object obj, int index) {
    mVector.setElementAt(obj, index);
  }

  @Override
  public void setSize(int newSize) {
    // Growing pads with null elements; shrinking discards elements at and beyond newSize.
    mVector.setSize(newSize);
  }

  @Override
  public Object lastElement() {
    return mVector.lastElement();
  }

  @Override
  public Object get(int index) {
    return mVector.get(index);
  }

  @Override
  public void insertElementAt(Object obj, int index) {
    // Shifts the element at index and those after it one place right; index may equal size() to
    // append.
    mVector.insertElementAt(obj, index);
  }

  @Override
  public String toString() {
    return mVector.toString();
  }

  @Override
  public int hashCode() {
    // Hash depends only on the backing vector's contents, matching equals below.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((mVector == null) ? 0 : mVector.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    // Exact class check, so a subclass instance never equals a VectorVector.
    if (getClass() != obj.getClass()) return false;
    VectorVector other = (VectorVector) obj;
    if (mVector == null) {
      if (other.mVector != null) return false;
    }
    else if (!mVector.equals(other.mVector)) {
      return false;
    }
    return true;
  }

}
