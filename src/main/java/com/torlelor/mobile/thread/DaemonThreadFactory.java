package com.torlelor.mobile.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Makes daemon threads, so the shared pools never keep the process alive.
 */
public class DaemonThreadFactory implements ThreadFactory {
    private final ThreadFactory mDefaultFactory = Executors.defaultThreadFactory();

    @Override
    public Thread newThread(Runnable r) {
        final Thread thread = mDefaultFactory.newThread(r);
        // Must be set before the thread starts. Daemon threads are stopped at exit without
        // finishing their work.
        thread.setDaemon(true);
        return thread;
    }
}
