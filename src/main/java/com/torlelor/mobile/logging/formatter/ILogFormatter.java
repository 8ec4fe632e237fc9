package com.torlelor.mobile.logging.formatter;

import com.torlelor.mobile.logging.LogEntry;

/**
 * Interface which specifies a method by which log entries can be formatted into a CharSequence.
 */
public interface ILogFormatter {
    /** Formats the specified LogEntry with specific time and line formatting.
     *
     * @param entry entry to format
     * @return formatted log entry
     */
    public CharSequence format(LogEntry entry);
}
