/*
 * Runs a Callable that produces a Result, either on the calling thread or on a supplied Executor,
 * and hands the result's code, message and data to a Callback. The setters are chained before
 * execute. cancel only sets a volatile flag: the task is skipped if the flag is set before the
 * task starts, and the callback is skipped if it is set before delivery, but a running task is not
 * interrupted.
 */
package com.sytavik.accountkit.internal.task;

import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Result;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class Cancelable<T> {

    private Executor executor;
    private volatile boolean cancelled = false;
    private Callback<T> callback;
    private Callable<Result<T>> task;

    public Cancelable setExecutor(Executor exec) {
        this.executor = exec;
        return this;
    }

    public Cancelable setTask(Callable<Result<T>> task) {
        this.task = task;
        return this;
    }

    public Cancelable setCallback(Callback<T> callback) {
        this.callback = callback;
        return this;
    }

    public void cancel() {
        this.cancelled = true;
    }

    /**
     * With no executor, the task and its callback run synchronously on the caller's thread.
     */
    public void execute() {
        if (executor == null) {
            runTask();
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    runTask();
                }
            });
        }
    }

    private void runTask() {
        Result<T> result;
        try {
            if (cancelled) {
                return;
            }
            result = task.call();
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(e.getMessage());
            return;
        }
        // A null result produces no callback at all.
        if (result != null) {
            notifyResult(result.code, result.data, result.message);
        }
    }

    private void notifyError(String msg) {
        // An exception reaches the callback with code Integer.MIN_VALUE, null data and the
        // exception message.
        notifyResult(Integer.MIN_VALUE, null, msg);
    }

    private void notifyResult(int retCode, T result, String error) {
        if (cancelled || callback == null) {
            return;
        }
        callback.onResult(retCode, error, result);
    }

}
