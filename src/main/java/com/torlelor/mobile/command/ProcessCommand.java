/*
 * Runnable adapter that calls the wrapped command's process when run.
 */
package com.torlelor.mobile.command;

import com.torlelor.mobile.logging.ILogger;

public class ProcessCommand implements Runnable {

  private ICommand mCommand;
  private ILogger mLogger;

  public ProcessCommand(ICommand command, ILogger logger) {
    mCommand = command;
    mLogger = logger;
  }

  @Override
  public void run() {

    mCommand.process();
    // Drops the reference once processed so the command can be collected.
    mCommand = null;

  }

}
