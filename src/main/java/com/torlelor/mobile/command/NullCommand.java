/*
 * Command whose process does nothing, usable wherever a command is required.
 */
package com.torlelor.mobile.command;

public class NullCommand implements ICommand {

  @Override
  public void process() {

  }

}
