/*
 * Runtime checks that fail by throwing RuntimeException with the caller's message.
 */
package com.brarevio.internal.util;

import android.support.annotation.NonNull;

public class Assert {

  public static void classpath(@NonNull String claZZ, @NonNull String failureMsg) {
    try {
      // Class.forName throws instead of returning null, so a missing class reaches the catch
      // below.
      test(Class.forName(claZZ) != null, failureMsg);
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(failureMsg, e);
    }
  }

  public static void test(boolean condition, @NonNull String failureMsg) {
    if (!condition) {
      throw new RuntimeException("Assertion Failed: " + failureMsg);
    }
  }
}
