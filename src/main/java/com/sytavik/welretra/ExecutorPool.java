/*
 * Holds the executors the app shares: a fixed pool of three threads for network work, a cached
 * pool, a main-thread executor and a single-thread executor. The single-thread executor runs tasks
 * one at a time in submission order. The public constructor builds all of them once, so callers
 * should share one instance rather than create pools repeatedly.
 */
package com.sytavik.welretra;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ExecutorPool {

    private final Executor networkExecutor;

    private final Executor cachedExecutor;

    private final Executor mainExecutor;

    /**
     * Runs tasks strictly one after another on one thread, so work submitted here never overlaps.
     */
    private final Executor serialExecutor;


    private ExecutorPool(Executor networkExecutor, Executor cachedExecutor, Executor mainExecutor, Executor serialExecutor) {
        this.networkExecutor = networkExecutor;
        this.cachedExecutor = cachedExecutor;
        this.mainExecutor = mainExecutor;
        this.serialExecutor = serialExecutor;
    }

    public ExecutorPool() {
        this(Executors.newFixedThreadPool(3),
                Executors.newCachedThreadPool(),
                new MainThreadExecutor(),
                Executors.newSingleThreadExecutor());
    }

    public Executor getNetworkExecutor() {
        return networkExecutor;
    }

    public Executor getMainExecutor() {
        return mainExecutor;
    }

    public Executor getSerialExecutor() {
        return serialExecutor;
    }

    /**
     * Runs each command on the main thread by posting it to a Handler bound to the main Looper, so
     * execute returns at once and the command runs later from the main message queue.
     */
    private static class MainThreadExecutor implements Executor {

        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }
}
