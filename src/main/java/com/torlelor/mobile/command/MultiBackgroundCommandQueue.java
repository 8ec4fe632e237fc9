package com.torlelor.mobile.command;

import com.torlelor.mobile.logging.ILogger;
import com.torlelor.mobile.thread.IThreadPool;

public class MultiBackgroundCommandQueue extends BackgroundCommandQueue {

  /**
   * Creates a new instance of the MultiBackgroundCommandQueue class.
   *
   * @param threadPool A ThreadPool instance used to obtain a multi-threaded executor service.
   * @param logger Logger
   */
  public MultiBackgroundCommandQueue(IThreadPool threadPool, ILogger logger) {
    // The pool's shared executor service is used here, so unlike SingleBackgroundCommandQueue, no
    // one-at-a-time processing is implied.
    super(threadPool.getExecutorService(), threadPool.getScheduler(), logger);
  }

}
