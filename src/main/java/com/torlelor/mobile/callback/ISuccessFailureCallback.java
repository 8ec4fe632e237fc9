package com.torlelor.mobile.callback;

/**
 * Definition of an asynchronous call back that notifies the caller when an operation succeeds or
 * fails.
 */
public interface ISuccessFailureCallback<T> {
    void onSuccess(T object);
    /**
     * The meaning of the error code is left to each caller.
     */
    void onFailure(int error, String message);
}
