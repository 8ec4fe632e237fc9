/*
 * Exposes a ScheduledFuture as an ICancellable, so callers can cancel scheduled work.
 */
package com.torlelor.mobile.command;

import java.util.concurrent.ScheduledFuture;

public class ScheduledFutureCancellableAdapter implements ICancellable {

  private final ScheduledFuture<?> mScheduledFuture;

  public ScheduledFutureCancellableAdapter(ScheduledFuture<?> scheduledFuture) {
    mScheduledFuture = scheduledFuture;
  }

  @Override
  public void cancel() {
    // Passing true also interrupts the task if it is already running.
    mScheduledFuture.cancel(true);
  }

}
