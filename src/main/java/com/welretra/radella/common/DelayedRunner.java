package com.welretra.radella.common;

import io.b.n;

import java.util.concurrent.TimeUnit;

public class DelayedRunner {
    private static n<String> timer(int ms) {
        // The empty string is only a tick; its value is never read.
        return n.b("")
                .d(ms, TimeUnit.MILLISECONDS)
                .b(io.b.h.a_2.b())
                .a(io.b.a.b.a_2.a());
    }

    /**
     * Runs run once after delay milliseconds. BaseObserver drops the subscription handle, so the
     * run cannot be cancelled.
     */
    public static void runDelayed(int delay, Runnable run) {
        timer(delay)
                .b(new BaseObserver<String>() {
                    @Override
                    public void a_(String elapsed) {
                        run.run();
                    }

                    @Override
                    public void a(Throwable e) {
                        // On error, the trace is printed and run is not called.
                        e.printStackTrace();
                    }
                });
    }
}
