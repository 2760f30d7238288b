/*
 * Observer that ignores every item and completion and only prints the stack trace of an error, for
 * subscriptions whose results are not needed.
 */
package com.welretra.radella.common;

import io.reactivex.Observer;

public class NoOpObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(io.reactivex.disposables.Disposable d) {

    }

    @Override
    public void onNext(T value) {

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {

    }
}
