package com.torlelor.mobile.command;

import com.torlelor.mobile.logging.ILogger;
import com.torlelor.mobile.logging.TagLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Immediate commands run on the executor service. Delayed commands wait on the scheduler and then
 * re-enter through enqueue.
 */
public abstract class BackgroundCommandQueue implements ICommandQueuer {
  private final ExecutorService mExecutorService;
  private final ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor;
  private final ILogger mLogger;

  private static final boolean DEBUG = false;

  /**
   * Creates a new instance of the BackgroundCommandQueue class.
   *
   * @param executorService The executor service the commands will run on.
   * @param scheduledThreadPoolExecutor ScheduledThreadPoolExecutor interface used for scheduling.
   * @param logger Logger
   */
  public BackgroundCommandQueue(
      ExecutorService executorService,
      ScheduledThreadPoolExecutor scheduledThreadPoolExecutor,
      ILogger logger) {
    mExecutorService = executorService;
    mScheduledThreadPoolExecutor = scheduledThreadPoolExecutor;
    mLogger = new TagLogger(this, logger);
  }

  @Override
  public void enqueue(ICommand command) {
    mExecutorService.execute(new ProcessCommand(command, mLogger));
  }

  @Override
  public ICancellable enqueueDelayed(ICommand command, long delayInMilliseconds) {
    // The scheduler only hands the command back to enqueue once the delay ends, so processing
    // still happens on the executor service and not on the scheduler thread.
    return new ScheduledFutureCancellableAdapter(mScheduledThreadPoolExecutor.schedule(new EnqueueCommand(command, this), delayInMilliseconds, TimeUnit.MILLISECONDS));
  }
}
