package com.torlelor.mobile.exception;

/**
 * Base class for exceptions in Bloomberg mobile code.
 */
public class BloombergException extends RuntimeException {

    /**
     * Fixed serialization id; keep it unchanged so serialized instances of this unchecked
     * exception stay compatible.
     */
    private static final long serialVersionUID = -5537019771670548050L;

    public BloombergException() {
        super();
    }

    public BloombergException(String message) {
        super(message);
    }

}
