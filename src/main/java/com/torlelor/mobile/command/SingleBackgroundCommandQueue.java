package com.torlelor.mobile.command;

import com.torlelor.mobile.logging.ILogger;
import com.torlelor.mobile.thread.IThreadPool;

public class SingleBackgroundCommandQueue extends BackgroundCommandQueue {
  /**
   * Creates a new instance of the SingleBackgroundCommandQueue class.
   *
   * @param threadPool A ThreadPool instance used to create a single-threaded executor service.
   * @param logger Logger
   */
  public SingleBackgroundCommandQueue(IThreadPool threadPool, ILogger logger) {
    // Commands run one at a time on a single-threaded executor. Delayed scheduling still uses the
    // pool's shared scheduler.
    super(threadPool.makeSingleExecutorService(), threadPool.getScheduler(), logger);
  }

}
