package com.torlelor.mobile.logging;

/** Log out how long something takes. */
public class TimerLogger {

    /** Start time. */
    private final long mStart = System.currentTimeMillis();

    /** Our logger. */
    private final ILogger mLogger;

    /** A tag to identify the operation being timed. */
    private final CharSequence mTag;

    /**
     * Construct a TimerLogger with an empty tag. Call {@link #log()} to log out the elapsed time in ms.
     * @param logger the logger
     */
    public TimerLogger(ILogger logger) {
        this.mLogger = logger;
        this.mTag = "";
    }

    /**
     * Construct a TimerLogger. Call {@link #log()} to log out the descriptor with its elapsed time in ms.
     * @param logger the logger
     * @param descriptor what is being timed, to use as a logging tag
     */
    public TimerLogger(ILogger logger, CharSequence descriptor) {
        this.mLogger = logger;
        this.mTag = descriptor;
    }

    /**
     * Logs the tag with the time elapsed since construction, in ms, at info level.
     */
    public void log() {
        // With the empty tag the output begins with a space, for example " 42 ms".
        StringBuilder descriptor = new StringBuilder();
        // This is wall-clock time, so a system clock change between construction and log can skew
        // the result or make it negative.
        descriptor.append(mTag).append(' ').append(System.currentTimeMillis() - mStart).append(" ms");
        mLogger.info(descriptor);
    }
}
