package com.torlelor.mobile.logging;

import com.torlelor.mobile.logging.formatter.ILogFormatter;

/**
 * Our standard logger interface. Method descriptions describe the intended usage.
 */
public interface ILogger {

    /**
     * Logs a trace message that should help us work out exactly what's going on in the code at a lower level than we
     * might usually care about.
     */
    void trace(CharSequence messageToLog);

    /**
     * Logs a debug message that should tell us things we need to know when investigating and fixing some relatively
     * subtle bugs.
     */
    void debug(CharSequence messageToLog);

    /**
     * Logs an info message that might be of general interest in normal usage.
     */
    void info(CharSequence messageToLog);

    /**
     * Logs a warning message that is less bad than the kind of error that will drop you out of the application, but
     * still not ideal.
     */
    void warn(CharSequence messageToLog);

    /**
     * Logs an error message that might drop you out of the application.
     */
    void error(CharSequence messageToLog);

    /**
     * Version of debug that allows the caller to pass the stack trace directly.
     */
    void debug(StackTraceElement[] stack);

    /**
     * Version of debug that allows the caller to pass the exception directly.
     */
    void debug(Throwable exception);

    /**
     * Version of error that allows the caller to pass the stack trace directly.
     */
    void error(StackTraceElement[] stack);

    /**
     * Version of error that allows the caller to pass the exception directly.
     */
    void error(Throwable exception);

    /**
     * Set the log level.
     */
    void setLogLevel(LogLevel logLevel);

    /**
     * Set the maximum size of the log history.
     */
    void setLogCapacity(int capacity);
    
    /**
     * Get a string containing the log entries in the specified format.
     */
    CharSequence getLogs(ILogFormatter formatter, int levelMask);

    /**
     * Get the current maximum size of the log history.
     */
    int getLogCapacity();

    /** Returns the current log level. */
    LogLevel getLogLevel();
}
