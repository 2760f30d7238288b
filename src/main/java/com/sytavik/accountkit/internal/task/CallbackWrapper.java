/*
 * Wraps a callback so results reach it on the main thread. Calls already on the main looper run
 * inline, and calls from other threads are posted through a main-looper Handler. Exceptions thrown
 * by the callback are printed, not passed back to the caller.
 */
package com.sytavik.accountkit.internal.task;

import android.os.Handler;
import android.os.Looper;

import com.sytavik.accountkit.common.Callback;

public class CallbackWrapper<T> implements Callback<T> {

    public static <T> Callback<T> wrap(Callback<T> cb) {
        return new CallbackWrapper<>(cb);
    }

    private Callback<T> callback;

    private CallbackWrapper(Callback<T> cb) {
        this.callback = cb;
    }

    @Override
    public void onResult(final int code, final String msg, final T result) {
        // A null callback makes the wrapper do nothing.
        if (this.callback == null) {
            return;
        }
        // True when the caller is off the main thread, which means the result must be posted.
        boolean runInMain = Looper.myLooper() != Looper.getMainLooper();
        if (runInMain) {
            postToMain(code, msg, result);
            return;
        }
        try {
            this.callback.onResult(code, msg, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postToMain(final int code, final String msg, final T result) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onResult(code, msg, result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
