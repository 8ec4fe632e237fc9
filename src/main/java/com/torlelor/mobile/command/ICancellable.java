/*
 * Handle through which a scheduled or pending action can be cancelled.
 */
package com.torlelor.mobile.command;

public interface ICancellable {
  void cancel();
}
