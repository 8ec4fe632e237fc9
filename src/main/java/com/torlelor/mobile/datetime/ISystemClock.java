package com.torlelor.mobile.datetime;

/**
 * Clock that ThrottledCommand reads, so a test or platform can supply its own time source.
 */
public interface ISystemClock {
  /**
   * @return milliseconds since some fixed point, never going backwards.
   */
  long elapsedRealtime();
}
