/*
 * Immutable result of a subscription check. The dialog getters read the title and message straight
 * from the wrapped SubscriptionResponse, so both return null when no response was received.
 */
package com.torlelor.bbwa.dataobjects;

import android.text.TextUtils;

/**
 * The outcome of a subscription check: whether it passed, the server's response if any, and an
 * error type (0 when there is none).
 */
public class SubscriptionValidationResult {
    private final boolean valid;
    private final SubscriptionResponse response;
    private final int errorType;

    public SubscriptionValidationResult(boolean valid, SubscriptionResponse response, int errorType) {
        this.valid = valid;
        this.response = response;
        this.errorType = errorType;
    }

    public boolean isValid() {
        return valid;
    }

    public SubscriptionResponse getResponse() {
        return response;
    }

    public boolean hasResponse() {
        return response != null;
    }

    public int getErrorType() {
        return errorType;
    }

    /**
     * True only when both title and message are non-empty; for example, an error with a title but
     * an empty message gives false.
     */
    public boolean hasErrorDialogStrings() {
        return response != null && !TextUtils.isEmpty(response.getErrorTitle()) && !TextUtils.isEmpty(response.getErrorMessage());
    }

    public String getErrorDialogTitle() {
        return (response != null) ? response.getErrorTitle() : null;
    }

    public String getErrorDialogMessage() {
        return (response != null) ? response.getErrorMessage() : null;
    }
}
