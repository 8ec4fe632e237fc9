/*
 * Cancellable whose cancel does nothing, for when nothing needs cancelling.
 */
package com.torlelor.mobile.command;

public class NullCancellable implements ICancellable {

  @Override
  public void cancel() {

  }

}
