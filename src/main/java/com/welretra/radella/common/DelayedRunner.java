/*
 * Runs a callback on the Android main thread after a delay. It emits one empty-string item from a
 * timer observable and calls the callback when that item arrives.
 */
package com.welretra.radella.common;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class DelayedRunner {
    /**
     * The delay is in milliseconds; the emitted value is never read.
     */
    private static Observable<String> timer(int ms) {
        return Observable.just("")
                .delay(ms, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Once scheduled, the pending run cannot be cancelled, because BaseObserver drops the
     * subscription handle. The callback fires once on the main thread, and any error is only
     * printed.
     */
    public static void runDelayed(int delay, Runnable run) {
        timer(delay)
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onNext(String elapsed) {
                        run.run();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }
}
