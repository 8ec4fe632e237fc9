/*
 * Implements every ILogger operation as a no-op, so code can hold a logger reference and call it
 * without null checks before a real logger exists.
 */
package com.torlelor.mobile.logging;

import com.torlelor.mobile.logging.formatter.ILogFormatter;

/** Logger that discards everything. */
public class NullLogger implements ILogger {

    @Override
    public void trace(CharSequence messageToLog) { }

    @Override
    public void debug(CharSequence messageToLog) { }

    @Override
    public void info(CharSequence messageToLog) { }

    @Override
    public void warn(CharSequence messageToLog) { }

    @Override
    public void error(CharSequence messageToLog) { }

    @Override
    public void debug(StackTraceElement[] stack) { }

    @Override
    public void debug(Throwable exception) { }

    @Override
    public void error(StackTraceElement[] stack) {  }

    @Override
    public void error(Throwable exception) { }

    @Override
    public void setLogLevel(LogLevel currentLogLevel) { }

    @Override
    public void setLogCapacity(int capacity) { }

    @Override
    public CharSequence getLogs(ILogFormatter formatter, int levelMask) {
        // Empty text rather than null, so callers can append or display the result without
        // checking.
        return "";
    }

    @Override
    public int getLogCapacity() {
        // Zero capacity, since no history is ever kept.
        return 0;
    }

    @Override
    public LogLevel getLogLevel() {
        // Always reports ERROR, the last level in declaration order, because setLogLevel is
        // ignored.
        return LogLevel.ERROR;
    }
}
