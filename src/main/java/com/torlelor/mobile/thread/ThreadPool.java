package com.torlelor.mobile.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * Provides a single shared executor service for deferred work.
 */
public class ThreadPool implements IThreadPool {
    /**
     * Created eagerly when the class loads, so its executors exist before any caller asks for
     * them.
     */
    private static final ThreadPool sInstance = new ThreadPool();

    /**
     * One factory is shared by the cached pool, the scheduler and every single executor made here.
     */
    private final ThreadFactory mThreadFactory = new DaemonThreadFactory();
    private final ExecutorService mExecutorService = makeExecutorService(mThreadFactory);
    /**
     * The cast holds because Executors.newScheduledThreadPool returns a
     * ScheduledThreadPoolExecutor; with one core thread, deferred tasks run one at a time.
     */
    private final ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor =
            (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1, mThreadFactory);

    private static ExecutorService makeExecutorService(ThreadFactory threadFactory) {
        // A cached pool creates threads as needed without limit and reuses idle ones.
        return Executors.newCachedThreadPool(threadFactory);
    }

    public static IThreadPool getInstance() {
        return sInstance;
    }

    /**
     * @return the shared executor service.
     */
    public static ExecutorService getPool() {
        // Returns the same object as getInstance().getExecutorService().
        return sInstance.mExecutorService;
    }

    /**
     * Get the shared executor service.
     */
    @Override
    public ExecutorService getExecutorService() {
        return mExecutorService;
    }

    @Override
    public ScheduledThreadPoolExecutor getScheduler() {
        return mScheduledThreadPoolExecutor;
    }

    /**
     * Create a new diminutive executor service. Use this when you need a thread
     * that just lays around until runnables are posted to it and processes each item in
     * sequence. If you post items to the main thread pool it is entirely possible
     * that they would be run out of sequence.
     */
    @Override
    public ExecutorService makeSingleExecutorService() {
        // Each call creates a new executor with its own thread, and callers own shutting it down.
        return Executors.newSingleThreadExecutor(mThreadFactory);
    }

}
