package com.torlelor.mobile.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Gives access to shared executors and a factory for single-threaded ones whose tasks run in
 * order.
 */
public interface IThreadPool {
    /**
     * @return A shared executor service for running tasks.
     */
    ExecutorService getExecutorService();

    /**
     * @return A shared scheduler thread for performing deferred work.
     */
    ScheduledThreadPoolExecutor getScheduler();

    /**
     * @return An exclusive executor service for running tasks that depend on ordering.
     */
    ExecutorService makeSingleExecutorService();
}
