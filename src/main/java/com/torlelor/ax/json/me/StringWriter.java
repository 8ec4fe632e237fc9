package com.torlelor.ax.json.me;

import java.io.Writer;

/**
 * A Writer that collects what is written into a string, returned by <code>toString()</code>.
 */
public class StringWriter extends Writer {
  private final StringBuffer buffer = new StringBuffer();

  @Override
  public void write(char[] chars, int offset, int length) {
    buffer.append(chars, offset, length);
  }

  @Override
  public void flush() {
  }

  /**
   * Close does nothing, so the text stays readable and later writes still append.
   */
  @Override
  public void close() {
  }

  @Override
  public String toString() {
    return buffer.toString();
  }
}
