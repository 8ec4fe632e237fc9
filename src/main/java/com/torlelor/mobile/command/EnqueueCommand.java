/*
 * Runnable that, when run, hands its stored command to a queuer's enqueue, then drops its own
 * reference to it.
 */
package com.torlelor.mobile.command;

public class EnqueueCommand implements Runnable {

  private ICommand mCommand;
  private final ICommandQueuer mQueuer;

  public EnqueueCommand(ICommand command, ICommandQueuer queuer) {
    mCommand = command;
    mQueuer = queuer;
  }

  @Override
  public void run() {
    mQueuer.enqueue(mCommand);
    mCommand = null;
  }

}
