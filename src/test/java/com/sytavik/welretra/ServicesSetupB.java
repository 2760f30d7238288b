package com.sytavik.welretra;

import com.sytavik.accountkit.KitFlow;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Shared waits of the app services tests. */
public final class ServicesSetupB {

    private ServicesSetupB() {
    }

    /** The first item of source, running the main looper meanwhile; fails on an error. */
    public static <T> T await(Observable<T> source) {
        TestObserver<T> observer = source.test();
        KitFlow.waitFor(() -> observer.valueCount() > 0 || observer.errorCount() > 0);
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    /** The code of an API answer that must have come. */
    public static int code(Observable<? extends com.sytavik.welretra.response.ApiResponse<?>> call) {
        return await(call).getCode();
    }

    /** Runs a Room query off the main thread (Room refuses the main thread). */
    static <T> T offMain(Callable<T> query) {
        FutureTask<T> task = new FutureTask<>(query);
        new Thread(task).start();
        try {
            return task.get(15, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
