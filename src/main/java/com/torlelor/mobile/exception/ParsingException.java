package com.torlelor.mobile.exception;

/**
 * Exception that encapsulates a parsing error situation, with optional details.
 */
public class ParsingException extends BloombergException {
    /**
     * Fixed serialization id; keep it unchanged so serialized instances stay compatible across
     * builds.
     */
    private static final long serialVersionUID = 7562041998264034657L;

    /**
     * Stays null when the single-argument constructor is used, so callers of getDetails must allow
     * for null.
     */
    private String mDetails;

    public ParsingException(String message) {
        super(message);
    }

    public ParsingException(String message, String details) {
        super(message);
        mDetails = details;
    }

    public String getDetails() {
        return mDetails;
    }
}
