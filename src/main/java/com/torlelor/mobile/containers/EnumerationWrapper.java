package com.torlelor.mobile.containers;

import java.util.Enumeration;

/** The enumeration wrapper can be used in lieu of java.util.Enumeration.
 */
public class EnumerationWrapper implements Enumeration
{
  /**
   * Pure pass-through: order and exceptions are those of the wrapped enumeration.
   */
  private final Enumeration mEnumeration;

  public EnumerationWrapper(Enumeration enumeration)
  {
    mEnumeration = enumeration;
  }

  @Override
  public boolean hasMoreElements()
  {
    return mEnumeration.hasMoreElements();
  }

  @Override
  public Object nextElement()
  {
    return mEnumeration.nextElement();
  }
}
