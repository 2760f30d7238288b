package com.welretra.radella.common;

import io.reactivex.Observer;

/**
 * Empty bodies for two callbacks. The handle passed to onSubscribe(...) is dropped, so subclasses cannot
 * cancel.
 */
public abstract class BaseObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(io.reactivex.disposables.Disposable d) {

    }

    @Override
    public void onComplete() {

    }
}
