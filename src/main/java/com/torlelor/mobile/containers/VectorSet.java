/*
 * Set kept in an IVector from the shared container factory; uniqueness is enforced by checking
 * contains before adding, so lookups scan linearly.
 */
package com.torlelor.mobile.containers;

/**
 * An ISet implemented using a Vector.
 */
public class VectorSet implements ISet {
  protected final IVector mSet;

  public VectorSet() {
    mSet = ContainerFactory.factory().newVector();
  }

  /**
   * Copies another set's elements in enumeration order, without duplicate checks; a null set
   * yields an empty set.
   */
  public VectorSet(ISet x) {
    mSet = ContainerFactory.factory().newVector();
    if (x != null) {
      EnumerationWrapper e = x.keys();
      while (e.hasMoreElements()) {
        Object o = e.nextElement();
        mSet.addElement(o);
      }
    }
  }

  @Override
  public boolean erase(Object key) {
    return mSet.removeElement(key);
  }

  public void erase(int i) {
    mSet.removeElementAt(i);
  }

  @Override
  public Object find(Object key) {
    // Returns the stored element equal to the key, not the key itself; null when absent.
    int i = mSet.indexOf(key);
    return i == -1 ? null : mSet.elementAt(i);
  }

  @Override
  public void insert(Object key) {
    if (!mSet.contains(key)) {
      mSet.addElement(key);
    }
  }

  @Override
  public int count(Object key) {
    if (mSet.contains(key)) {
      return 1;
    }
    else {
      return 0;
    }
  }

  @Override
  public void clear() {
    mSet.removeAllElements();
  }

  @Override
  public boolean empty() {
    return mSet.isEmpty();
  }

  @Override
  public EnumerationWrapper keys() {
    return new EnumerationWrapper(mSet.elements());
  }

  @Override
  public Object begin() {
    // Throws NoSuchElementException when the set is empty.
    return mSet.firstElement();
  }

  @Override
  public int size() {
    return mSet.size();
  }

}
