package com.sytavik.welretra;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sytavik.accountkit.KitFlow;

import io.reactivex.observers.TestObserver;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Shared setup of the B6 to B10 tests. */
final class ServicesSetupB {

    private ServicesSetupB() {
    }

    /**
     * KitFlow.waitFor that also lets the clock run on (10 ms a round), so the delayed posts of the
     * app's worker threads (HandlerThread loopers on Robolectric's clock) come due.
     */
    static void waitFor(BooleanSupplier condition) {
        KitFlow.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        });
    }

    /** Waits for the one answer of an API-backed call; fails on an error. */
    static <T> T await(TestObserver<T> observer) {
        waitFor(() -> observer.isTerminated() || observer.valueCount() > 0);
        observer.assertNoErrors();
        return observer.values().get(0);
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
