/*
 * Unit of work whose process method runs the work when called.
 */
package com.torlelor.mobile.command;

public interface ICommand {
  void process();
}
