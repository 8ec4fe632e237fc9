package com.torlelor.mobile.logging;

/**
 * Class to hold the raw data associated with a log entry.
 * Allows subscribers to format the data themselves according to their needs.
 */
public class LogEntry implements Comparable<LogEntry> {
    /**
     * The timestamp of the log event.
     */
    private final Long mTimestamp;
    
    /**
     * The log level of the log event.
     */
    private final LogLevel mLogLevel;
    
    /**
     * The message of the log event.
     */
    private final String mMessage;
    
    /**
     * Stores the timestamp boxed; the level and message are kept exactly as given, including null.
     */
    public LogEntry(long timestamp, LogLevel logLevel, String message) {
        this.mTimestamp = timestamp;
        this.mLogLevel = logLevel;
        this.mMessage = message;
    }
    
    /**
     * Creates an entry from the single-character form of the log level.
     */
    public LogEntry(long timestamp, char logLevel, String message) {
        this(timestamp, LogLevel.createFromChar(logLevel), message);
    }
    
    /**
     * Unboxes the stored timestamp; it is never null because the constructor only accepts a
     * primitive long.
     */
    public long getTimestamp() {
        return mTimestamp;
    }
    
    public LogLevel getLogLevel() {
        return mLogLevel;
    }
    
    public String getMessage() {
        return mMessage;
    }
    
    /**
     * Orders entries by timestamp alone, so two entries logged in the same millisecond compare as
     * equal whatever their level or message.
     */
    @Override
    public int compareTo(LogEntry other) {
        return mTimestamp.compareTo(other.mTimestamp);
    }
}
