/*
 * Adapts a typed Callback into a Callback<Nothing>. onResult first passes the code, error and data
 * to the subclass's onSuccess, then forwards the code and error with Nothing.VALUE. onSuccess runs
 * for every code, not just success.
 */
package com.sytavik.accountkit.internal.task;

import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;

public abstract class ResultCallback<T> implements Callback<T> {

    protected Callback<Nothing> callback;

    public ResultCallback(Callback<Nothing> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(int code, String error, T data) {
        onSuccess(code, error, data);
        callback.onResult(code, error, Nothing.VALUE);
    }

    protected abstract void onSuccess(int code, String error, T data);
}
