package com.sytavik.accountkit.internal.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ExecutorUtils {

    // The kit's own serial queue: account store reads and writes and the simple requests run here
    // one after another, off the UI thread; results reach the UI through CallbackWrapper.
    private static final Executor MAIN = Executors.newSingleThreadExecutor();

    private static final Executor BACKGROUND = Executors.newCachedThreadPool();

    public static Executor mainThread() {
        return MAIN;
    }

    public static Executor background() {
        return BACKGROUND;
    }
}
