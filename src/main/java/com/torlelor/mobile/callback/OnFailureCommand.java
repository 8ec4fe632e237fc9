/*
 * Packages a failure report as an ICommand: the constructor captures the callback, error code and
 * message, and process later hands those same values to the callback's onFailure.
 */
package com.torlelor.mobile.callback;

import com.torlelor.mobile.command.ICommand;

/**
 * Command for executing onFailure on the corresponding callback.
 */
public class OnFailureCommand<T> implements ICommand {
    private final ISuccessFailureCallback<T> mCallback;
    private final int mErrorCode;
    private final String mErrorMessage;

    public OnFailureCommand(ISuccessFailureCallback<T> callback, int errorCode, String errorMessage) {
        mCallback = callback;
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    @Override
    public void process() {
        mCallback.onFailure(mErrorCode, mErrorMessage);
    }
}
