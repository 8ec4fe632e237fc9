package com.torlelor.bbwa.subscription.inappbilling.util;

/**
 * Thrown by the synchronous IabHelper calls when an operation fails; carries the IabResult.
 */
public class IabException extends Exception {
    /**
     * The exception's message is this result's message.
     */
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        // The message is taken from the result, so it already includes the response description.
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() {
        return mResult;
    }
}
