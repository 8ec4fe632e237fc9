/*
 * Accepts commands to run now or after a millisecond delay.
 */
package com.torlelor.mobile.command;

public interface ICommandQueuer {
  void enqueue(ICommand command);
  ICancellable enqueueDelayed(ICommand command, long delayInMilliseconds);
}
