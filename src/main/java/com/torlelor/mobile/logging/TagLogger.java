package com.torlelor.mobile.logging;

import com.torlelor.mobile.logging.formatter.ILogFormatter;

/**
 * Logger with a pre-set tag that delegates to another logger.
 * Until {@link #initialise(ILogger)} is called, messages are discarded.
 */
public class TagLogger implements ILogger {
    /** Our internal indentation string. */
    private static final String INDENTATION = "  ";

    /** Maximum line length, including prefix and indentation. */
    private static final int MAX_LINE_LENGTH = 4000;

    /**
     * This default logger is used until the logger is properly initialised.
     * We'll lose logs before then, but at least there'll be no nullable checking
     * around each logger call.
     */
    private ILogger mLogger = new NullLogger();

    /** The tag assigned to this logger. */
    private final String mPrefix;

    /**
     * The length (not including prefix and indentation) to break
     * log lines into.
     */
    private final int mLineLength;

    /** Construct directly using a tag. Use {@link #initialise(ILogger)} to set the delegate logger. */
    public TagLogger(String tag) {
        // The trailing space separates the tag from the message text.
        this.mPrefix = tag + " ";
        // Leaves room for the prefix and the indentation so every broken line stays within
        // MAX_LINE_LENGTH. For tag "Net" the prefix is 4 characters, so the line length is 4000 -
        // 4 - 2 = 3994.
        this.mLineLength = MAX_LINE_LENGTH - mPrefix.length() - INDENTATION.length();  // breaking point
    }

    public TagLogger(String tag, ILogger mother) {
        this(tag);
        initialise(mother);
    }

    /**
     * The source must not be null, because buildTag calls getClass on it.
     */
    public TagLogger(Object source, ILogger logger) {
        this(buildTag(source).toString(), logger);
    }

    public TagLogger(Object source, Object postfix, ILogger logger) {
        this(buildTag(source).append('.').append(postfix).toString(), logger);
    }

    private static StringBuilder buildTag(Object source) {
        StringBuilder tag = new StringBuilder();
        tag.append(source.getClass().getSimpleName())
                .append('@')
                .append(Integer.toHexString(System.identityHashCode(source)));
        return tag;
    }

    /** Sets the delegate logger. */
    public void initialise(ILogger mother) {
        // Sharing the parent's underlying logger rather than the parent itself stops messages from
        // being prefixed with both tags.
        if (mother instanceof TagLogger) {
            // We share the instance but not the tag.
            mLogger = ((TagLogger) mother).mLogger;
        } else {
            mLogger = mother;
        }
    }

    /** Trace the supplied message. */
    public void trace(CharSequence message) {
        mLogger.trace(tagAndBreak(message));
    }

    /** Debug the supplied message. */
    public void debug(CharSequence message) {
        mLogger.debug(tagAndBreak(message));
    }

    /** Info the supplied message. */
    public void info(CharSequence message) {
        mLogger.info(tagAndBreak(message));
    }

    /** Warn the supplied message. */
    public void warn(CharSequence message) {
        mLogger.warn(tagAndBreak(message));
    }

    /** Error the supplied message. */
    public void error(CharSequence message) {
        mLogger.error(tagAndBreak(message));
    }

    @Override
    public void debug(StackTraceElement[] stack) {
        mLogger.debug(stack);
    }

    @Override
    public void debug(Throwable exception) {
        mLogger.debug(exception);
    }

    @Override
    public void error(StackTraceElement[] stack) {
        mLogger.error(stack);
    }

    /**
     * The exception must not be null. Its text is tagged, but the stack trace is passed on
     * untagged.
     */
    @Override
    public void error(Throwable exception) {
        error(exception.toString());
        error(exception.getStackTrace());
    }

    // Pass these through directly to the delegate logger.

    @Override
    public void setLogLevel(LogLevel logLevel) {
        mLogger.setLogLevel(logLevel);
    }
    
    @Override
    public LogLevel getLogLevel() {
        return mLogger.getLogLevel();
    }

    @Override
    public void setLogCapacity(int capacity) {
        mLogger.setLogCapacity(capacity);
    }

    @Override
    public CharSequence getLogs(ILogFormatter formatter, int levelMask) {
        return mLogger.getLogs(formatter, levelMask);
    }

    @Override
    public int getLogCapacity() {
        return mLogger.getLogCapacity();
    }

    /** Deal with the prefixing, indenting and line-breaking. */
    private CharSequence tagAndBreak(final CharSequence input) {
        final CharSequence result;

        // A null message is passed through as null rather than being given a prefix.
        if (input == null) {
            result = null;
        } else {
            final int length = input.length();
            if (length <= mLineLength) {
                result = new StringBuilder(mPrefix).append(input).toString();
            } else {
                // For an 8000-character message with a line length of 3994, this emits lines
                // 0-3994 and 3994-7988, and then a tail of 7988-8000. Every line after the first
                // is indented.
                int i = 0;
                final StringBuilder sb = new StringBuilder();
                result = sb;
                do {
                    sb.append(mPrefix);
                    if (i > 0) {
                        sb.append(INDENTATION);
                    }
                    sb.append(input.subSequence(i, i + mLineLength)).append('\n');
                    i += mLineLength;
                } while (i + mLineLength < length);
                sb.append(mPrefix).append(INDENTATION);
                sb.append(input.subSequence(i, length));
            }
        }

        return result;
    }
}
