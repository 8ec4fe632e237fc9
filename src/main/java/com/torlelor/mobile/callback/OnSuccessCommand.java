/*
 * Packages a success result as an ICommand: the constructor stores the callback and result object,
 * and process later passes that object to the callback's onSuccess.
 */
package com.torlelor.mobile.callback;

import com.torlelor.mobile.command.ICommand;

/**
 * Command for executing onSuccess on the corresponding callback.
 */
public class OnSuccessCommand<T> implements ICommand {
    private final ISuccessFailureCallback<T> mCallback;
    private final T mObject;

    public OnSuccessCommand(ISuccessFailureCallback<T> callback, T object) {
        mCallback = callback;
        mObject = object;
    }

    @Override
    public void process() {
        mCallback.onSuccess(mObject);
    }
}
